/*
 * Resolves the picture folder under the application's root path, creating it on demand, and writes
 * bitmaps there as JPEG files. CameraInterface saves its captures into the folder that
 * initPath_pic returns.
 */
package cn.com.pelrara.util.camera;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.pelrara.mobilepark.PelraraApplication;

/**
 * 图片文件目录和保存
 */
public class FileUtil {

	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * 图片目录（以"/"结尾），不存在时创建
	 */
	public static String initPath_pic() {
		File dir = new File(PelraraApplication.getRootPath(), "pic");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The "/" is appended so that callers can add a file name directly.
		return dir.getPath() + "/";
	}

	/**
	 * 以 name.jpg 保存到图片目录
	 *
	 * @return 文件路径，失败为 null
	 */
	public static String saveBitmap(Bitmap bitmap, String name) {
		// An existing file with the same name is overwritten.
		String path = initPath_pic() + name + ".jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// JPEG at quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return path;
		} catch (Exception e) {
			Log.e(TAG, "saveBitmap", e);
			return null;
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
