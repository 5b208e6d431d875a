/*
 * Gives plain screens shared helpers for the common title bar from layout/base_title, for short
 * toasts and for registering broadcast receivers. Each title-bar helper looks its view up by id
 * and does nothing when the current layout lacks that view, so subclasses can call them after
 * setContentView whatever layout they use. The static registerAppReceiver is also called by
 * BaseFragmentActivity, so both base classes register receivers the same way.
 */
package cn.com.pelrara.mobilepark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.util.view.CustomProgressDialog;

/**
 * 界面基类：标题栏（layout/base_title）和提示
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Progress dialog that subclasses create and show; BasePageListActivity creates it in initList
	 * and dismisses it in onDestroy.
	 */
	protected CustomProgressDialog pd;

	/**
	 * 标题栏返回键，点击调用 goBack(View)
	 */
	public void initGoBack() {
		// The back arrow is made visible only if the layout has one, and clicks go through goBack
		// so a subclass can override what going back means.
		View back = findViewById(R.id.base_title_back);
		if (back != null) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack(v);
				}
			});
		}
	}

	public void goBack(View v) {
		finish();
	}

	public void setPageTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.base_title_text);
		if (tv != null) {
			tv.setText(title);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 注册只接收本应用广播的接收器（Android 13 起不导出）
	 */
	protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		registerAppReceiver(this, receiver, filter);
	}

	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so other apps cannot
		// send to it; older versions have no such flag and use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 标题栏右侧图片按钮
	 */
	public void setBtnRight(int drawableRes, View.OnClickListener listener) {
		ImageView iv = (ImageView) findViewById(R.id.base_title_right_img);
		if (iv != null) {
			iv.setImageResource(drawableRes);
			iv.setOnClickListener(listener);
			iv.setVisibility(View.VISIBLE);
		}
	}

	public void setBtnRightVisible(int visibility) {
		View iv = findViewById(R.id.base_title_right_img);
		if (iv != null) {
			iv.setVisibility(visibility);
		}
	}

	/**
	 * 标题栏右侧文字按钮
	 */
	public void setBtnRightBtn(String text, View.OnClickListener listener) {
		Button btn = (Button) findViewById(R.id.base_title_right_btn);
		if (btn != null) {
			btn.setText(text);
			btn.setOnClickListener(listener);
			btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the two-argument form, this keeps whatever click listener the button already has.
	 */
	public void setBtnRightBtn(String text) {
		Button btn = (Button) findViewById(R.id.base_title_right_btn);
		if (btn != null) {
			btn.setText(text);
			btn.setVisibility(View.VISIBLE);
		}
	}

	public void setBtnRightBtnVisible(int visibility) {
		View btn = findViewById(R.id.base_title_right_btn);
		if (btn != null) {
			btn.setVisibility(visibility);
		}
	}

	/**
	 * 设置右侧文字按钮的文字和状态（保存在按钮的tag中）
	 */
	public void setBtnRightText(String text, int state) {
		Button btn = (Button) findViewById(R.id.base_title_right_btn);
		if (btn != null) {
			btn.setText(text);
			// The state is boxed into the view tag, so code reading it back must cast getTag() to
			// Integer; a layout without the button skips both the text and the tag.
			btn.setTag(state);
		}
	}
}
