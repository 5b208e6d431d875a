/*
 * Shows an image in an ImageView from a local file, downloading it first when needed. load sets
 * the placeholder, then either shows an existing file at once or queues a download on a
 * three-thread pool. A download is written to a temporary file, renamed into place and then shown
 * through a main-looper handler. One shared instance is created lazily; release shuts down its
 * pool and drops it, so the next getInstance starts a new one.
 */
package cn.com.pelrara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：先看本地缓存文件，没有时下载到该文件再显示。
 * ImageView 的 tag 为 OnFinishListener 时，图片显示后回调它。
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();

	/**
	 * 图片显示完成的回调，放在 ImageView 的 tag 中
	 */
	public interface OnFinishListener {
		void onFinish();
	}

	private static ImageLoader instance;

	/**
	 * Three threads, so at most three downloads run at once while the others wait in the queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 停止所有加载
	 */
	public static synchronized void release() {
		if (instance != null) {
			// shutdownNow interrupts running downloads and discards queued ones.
			instance.executor.shutdownNow();
			instance = null;
		}
	}

	public void load(ImageView imageView, int defaultRes, String url, String localPath) {
		load(imageView, defaultRes, url, localPath, 0, 0, false);
	}

	/**
	 * @param width  大于0时按此宽高缩放
	 * @param reload 为 true 时即使有缓存也重新下载
	 */
	public void load(final ImageView imageView, int defaultRes, final String url, final String localPath,
			final int width, final int height, final boolean reload) {
		// The placeholder stays if nothing is shown later, for example when the URL is empty or
		// the download fails.
		imageView.setImageResource(defaultRes);
		final File file = localPath == null ? null : new File(localPath);
		if (file != null && file.exists() && !reload) {
			show(imageView, file, width, height);
			return;
		}
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Without a local path, the image goes to the system temp directory under the
				// URL's hash code, so equal URLs share one file.
				final File target = file != null ? file : new File(System.getProperty("java.io.tmpdir"),
						String.valueOf(url.hashCode()));
				if (download(url, target)) {
					// Views may only be changed on the main thread, hence the post.
					handler.post(new Runnable() {
						@Override
						public void run() {
							show(imageView, target, width, height);
						}
					});
				}
			}
		});
	}

	private void show(ImageView imageView, File file, int width, int height) {
		// A file that does not decode leaves the placeholder and skips the listener.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			return;
		}
		// Scaling needs both dimensions positive; otherwise the decoded size is used.
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		imageView.setImageBitmap(bitmap);
		Object tag = imageView.getTag();
		if (tag instanceof OnFinishListener) {
			((OnFinishListener) tag).onFinish();
		}
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Only status 200 counts as success; a redirect or any other status returns false.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Writing to a .tmp sibling and then renaming means the target appears only after a
			// complete download, so the exists check in load never sees a partial file.
			File tmp = new File(file.getPath() + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				// Closes both streams even if copying throws; the exception then reaches the outer
				// catch.
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.e(TAG, "download " + url, e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
