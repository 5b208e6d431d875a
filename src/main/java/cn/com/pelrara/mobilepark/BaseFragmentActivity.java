/*
 * Gives screens that host fragments the same title-bar and toast helpers as BaseActivity, plus
 * calls that switch the right side of the title bar between the image button and the text button.
 * Each helper looks its view up by id and skips it when the layout lacks it. Receiver registration
 * goes through BaseActivity's static method, so API 33 and later get the non-exported flag.
 */
package cn.com.pelrara.mobilepark;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 含Fragment界面的基类：标题栏（layout/base_title）和提示
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	public void initGoBack() {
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

	protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		BaseActivity.registerAppReceiver(this, receiver, filter);
	}

	public void setBtnRight(int drawableRes, View.OnClickListener listener) {
		ImageView iv = (ImageView) findViewById(R.id.base_title_right_img);
		if (iv != null) {
			iv.setImageResource(drawableRes);
			iv.setOnClickListener(listener);
			iv.setVisibility(View.VISIBLE);
		}
	}

	public void setBtnRightBtn(String text, View.OnClickListener listener) {
		Button btn = (Button) findViewById(R.id.base_title_right_btn);
		if (btn != null) {
			btn.setText(text);
			btn.setOnClickListener(listener);
			btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏右侧图片按钮和文字按钮
	 */
	public void setRightInVisible() {
		setVisible(R.id.base_title_right_img, View.GONE);
		setVisible(R.id.base_title_right_btn, View.GONE);
	}

	/**
	 * 恢复初始状态：显示右侧图片按钮，隐藏文字按钮
	 */
	public void setbackSate() {
		setVisible(R.id.base_title_right_img, View.VISIBLE);
		setVisible(R.id.base_title_right_btn, View.GONE);
	}

	/**
	 * 在右侧图片按钮和文字按钮之间切换
	 */
	public void switchSate() {
		View iv = findViewById(R.id.base_title_right_img);
		// The choice rests on the image button alone. If it is visible, the text button is shown
		// in its place; otherwise, including when the layout has no image button, setbackSate
		// restores the image.
		if (iv != null && iv.getVisibility() == View.VISIBLE) {
			setVisible(R.id.base_title_right_img, View.GONE);
			setVisible(R.id.base_title_right_btn, View.VISIBLE);
		} else {
			setbackSate();
		}
	}

	/**
	 * Shared by the three state methods; a view missing from the layout is skipped.
	 */
	private void setVisible(int id, int visibility) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}
}
