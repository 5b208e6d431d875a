/*
 * Opens a borderless dialog at offset x,y from the bottom-left of the screen, with no dimming, and
 * gives callers a LinearLayout content area to add a keyboard view to. cancel dismisses the
 * dialog.
 */
package cn.com.pelrara.util.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.pelrara.mobilepark.R;

/**
 * 输入车牌主键盘显示层
 */
public class KeyboardDialog {

	Dialog dialog;
	LinearLayout view;

	public KeyboardDialog(Context context, int x, int y) {
		dialog = new Dialog(context, R.style.dialogDim);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// With LEFT | BOTTOM gravity, x and y are measured from the left and bottom screen edges.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		layoutParams.x = x;
		layoutParams.y = y;
		layoutParams.alpha = 1.0f;
		layoutParams.dimAmount = 0.0f;
		window.setAttributes(layoutParams);
		// The dialog is shown inside the constructor, so creating this object displays it at once.
		// Background and content are applied after it appears.
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.keyboard_alert, null);
		dialog.setContentView(view);
		dialog.setCancelable(true);
	}

	public void addView(View viewKeyboard) {
		if (view != null) {
			view.addView(viewKeyboard);
		}
	}

	public void cancel() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
