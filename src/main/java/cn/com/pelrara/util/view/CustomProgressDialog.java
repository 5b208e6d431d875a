package cn.com.pelrara.util.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;

/**
 * 带文字的等待框
 */
public class CustomProgressDialog extends Dialog {

	private TextView tvMsg;

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_dialog);
		tvMsg = (TextView) findViewById(R.id.tv_custom_progress_msg);
	}

	public void show(String msg) {
		tvMsg.setText(msg);
		show();
	}

	/**
	 * @param cancelable 能否按返回键取消
	 */
	public void show(String msg, boolean cancelable) {
		setCancelable(cancelable);
		show(msg);
	}
}
