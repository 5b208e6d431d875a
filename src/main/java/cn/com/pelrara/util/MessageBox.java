/*
 * Shows alert dialogs with fixed Chinese title and button captions, either a one-button notice or
 * a confirm box with separate OK and cancel callbacks.
 */
package cn.com.pelrara.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框
 */
public class MessageBox {

	public static void showMessage(Context context, String msg) {
		// With a null listener, tapping the button still closes the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	public static void showMessage(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * 确认框：确定执行 ok，取消执行 cancel
	 */
	public static void showMessage(Context context, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", ok)
				.setNegativeButton("取消", cancel).show();
	}
}
