/*
 * Renders a view into an ARGB bitmap, and writes bitmaps as JPEG files into an image folder under
 * the application's root path.
 */
package cn.com.pelrara.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.pelrara.mobilepark.PelraraApplication;

/**
 * 视图截图和保存
 */
public class BMapUtil {

	private static final String TAG = BMapUtil.class.getSimpleName();

	/**
	 * 把视图画成位图（未布局的视图先按其内容测量）
	 */
	public static Bitmap getBitmapFromView(View view) {
		// A view that has not been laid out is measured with no size limits and laid out at its
		// measured size, so drawing has real bounds.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// Clamped to at least 1x1, because Bitmap.createBitmap rejects zero sizes.
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 保存到应用目录下 image 文件夹
	 *
	 * @return 保存成功
	 */
	public static boolean saveBitmap2Local(Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(PelraraApplication.getRootPath(), "image");
		// The result is ignored; if the folder is missing, opening the file fails and false is
		// returned.
		dir.mkdirs();
		// Files are named by the current milliseconds, so two saves in the same millisecond use
		// the same name.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100; the method returns compress's own success flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			Log.e(TAG, "saveBitmap2Local", e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
