/*
 * Reads the display's pixel size and derives its height-to-width ratio. For example, 1080x1920
 * gives about 1.78, and a zero width yields 0 instead of dividing.
 */
package cn.com.pelrara.util.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DisplayUtil {

	/**
	 * 屏幕宽高（像素）
	 */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 屏幕高宽比
	 */
	public static float getScreenRate(Context context) {
		Point p = getScreenMetrics(context);
		return p.x == 0 ? 0 : (float) p.y / (float) p.x;
	}
}
