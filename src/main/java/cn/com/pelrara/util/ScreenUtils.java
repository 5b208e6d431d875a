/*
 * Looks up the platform's status_bar_height dimension by name and returns 0 when that resource is
 * not found.
 */
package cn.com.pelrara.util;

import android.content.Context;

/**
 * 屏幕相关
 */
public class ScreenUtils {

	/**
	 * 状态栏高度（像素）
	 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
