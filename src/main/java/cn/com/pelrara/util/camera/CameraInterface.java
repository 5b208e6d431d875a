/*
 * Wraps one shared legacy Camera: it opens the camera, previews on a surface at the preview size
 * whose aspect best matches a given ratio, saves a JPEG into the picture folder, and releases the
 * camera. The singleton's camera and previewing fields are the shared state. The expected order is
 * doOpenCamera, doStartPreview, doTakePicture, then doStopCamera or destory. A shot is only taken
 * while previewing, and taking one clears the flag, so the next shot needs doStartPreview again.
 */
package cn.com.pelrara.util.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;

/**
 * 相机：打开、预览、拍照、关闭
 */
@SuppressWarnings("deprecation")
public class CameraInterface {

	private static final String TAG = CameraInterface.class.getSimpleName();

	public interface CamOpenOverCallback {
		void cameraHasOpened(boolean success);
	}

	public interface PictureListener {
		/**
		 * @param path 照片文件路径，失败为 null
		 */
		void onCallback(String path);
	}

	/**
	 * Created lazily by getInstance and cleared by destory, so the next getInstance builds a fresh
	 * object.
	 */
	private static CameraInterface instance;
	private Camera camera;
	/**
	 * True only after startPreview succeeded; doTakePicture reports null while it is false.
	 */
	private boolean previewing = false;

	public static synchronized CameraInterface getInstance() {
		if (instance == null) {
			instance = new CameraInterface();
		}
		return instance;
	}

	public boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * Opens only if no camera is held, so repeated calls reuse the same camera. The callback runs
	 * on the caller's thread each time, with true if a camera is held after the attempt.
	 * Camera.open() returns null when there is no back-facing camera, which also reports false.
	 */
	public void doOpenCamera(CamOpenOverCallback callback) {
		try {
			if (camera == null) {
				camera = Camera.open();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "doOpenCamera", e);
			camera = null;
		}
		callback.cameraHasOpened(camera != null);
	}

	/**
	 * @param previewRate 屏幕高宽比，选最接近的预览尺寸
	 */
	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		if (camera == null) {
			return;
		}
		// A running preview is stopped before parameters change, because the preview size should
		// not be changed while a preview runs.
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}
		try {
			Camera.Parameters params = camera.getParameters();
			Camera.Size best = null;
			if (params.getSupportedPreviewSizes() != null) {
				for (Camera.Size size : params.getSupportedPreviewSizes()) {
					// Picks the size whose width/height ratio is nearest to previewRate, and ties
					// keep the earlier size. For example, for 1.78, 1920x1080 (1.78) beats
					// 1280x960 (1.33). Camera sizes are landscape, so a portrait screen's
					// height/width ratio lines up with them.
					if (best == null || Math.abs((float) size.width / size.height - previewRate) < Math
							.abs((float) best.width / best.height - previewRate)) {
						best = size;
					}
				}
			}
			if (best != null) {
				params.setPreviewSize(best.width, best.height);
				camera.setParameters(params);
			}
			// Rotates only the on-screen preview by 90 degrees; the JPEG bytes handed to the
			// picture callback are not rotated.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			previewing = true;
		} catch (Exception e) {
			// Failures are only logged. previewing then stays false, so doTakePicture reports
			// null.
			Log.e(TAG, "doStartPreview", e);
		}
	}

	public void doTakePicture(final PictureListener listener) {
		if (camera == null || !previewing) {
			listener.onCallback(null);
			return;
		}
		// The callback arrives later. The preview has stopped by the time of capture, which is why
		// previewing is cleared inside it.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				previewing = false;
				// The path is the picture folder followed by the current time in milliseconds and
				// ".jpg".
				String path = FileUtil.initPath_pic() + System.currentTimeMillis() + ".jpg";
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(path);
					out.write(data);
				} catch (Exception e) {
					Log.e(TAG, "doTakePicture", e);
					// After a write failure the listener receives null, just as when no picture
					// could be taken.
					path = null;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception ignored) {
						}
					}
				}
				listener.onCallback(path);
			}
		});
	}

	/**
	 * Does nothing when no camera is held. Afterwards, doOpenCamera must run again before any
	 * preview.
	 */
	public void doStopCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	/**
	 * Also drops the singleton, so the next getInstance call creates a new one.
	 */
	public void destory() {
		doStopCamera();
		instance = null;
	}
}
