/*
 * Keeps one process-wide camera object: init creates the singleton with the application context,
 * openDriver opens the camera and picks a preview size, startPreview and stopPreview switch
 * preview, and closeDriver releases it. Frames and focus results arrive as one-shot Handler
 * messages: each request stores a handler, and the camera callback sends one message and clears
 * it, so every frame or focus cycle needs a new request. stopPreview clears both stored handlers,
 * so callbacks that arrive later send nothing. The order of use is init, openDriver, startPreview,
 * then requests.
 */
package cn.com.pelrara.mobilepark.zxing;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头：打开、预览、取一帧预览数据交给解码线程、自动对焦。
 */
public final class CameraManager {
    /**
     * Lower and upper bounds in pixels for the side of the square viewfinder.
     */
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 675;
    /**
     * Delay in milliseconds before a focus result message reaches its handler.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Null until init runs; get() returns null before that.
     */
    private static CameraManager cameraManager;

    /**
     * Application context, so the singleton does not hold on to an activity.
     */
    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private Point previewSize;
    /**
     * Requests for frames or focus are ignored while this is false.
     */
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // 预览尺寸取不超过屏幕的最大支持尺寸
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The long screen side is matched against width, since camera preview sizes are given
            // in landscape.
            int screenMax = Math.max(dm.widthPixels, dm.heightPixels);
            int screenMin = Math.min(dm.widthPixels, dm.heightPixels);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // Picks the largest area that fits the screen; for a 1920 x 1080 screen with
                    // sizes 2560x1440, 1920x1080 and 1280x720, the first is too wide and 1920x1080
                    // wins over 1280x720.
                    if (size.width <= screenMax && size.height <= screenMin
                            && (best == null || size.width * size.height > best.width * best.height)) {
                        best = size;
                    }
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
                camera.setParameters(parameters);
                previewSize = new Point(best.width, best.height);
            } else {
                // With no fitting size the camera keeps its default preview size, and previewSize
                // records the screen dimensions.
                previewSize = new Point(screenMax, screenMin);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // Preview is stopped first, so the stored handlers are dropped before the camera is
            // released.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Removing the one-shot callback before stopping keeps a pending frame from being
            // delivered.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据，以 (message, width, height, data) 发给 handler
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // Ignored unless the camera is open and previewing; the caller then gets no message.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (previewHandler != null && previewSize != null) {
                        // The message carries the preview width in arg1, the height in arg2 and
                        // the raw frame bytes as obj.
                        previewHandler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
                        previewHandler = null;
                    }
                }
            });
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (autoFocusHandler != null) {
                            // The result reaches the handler 1500 ms later, with the success flag
                            // as obj.
                            autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
                            autoFocusHandler = null;
                        }
                    }
                });
            } catch (RuntimeException e) {
                autoFocusHandler = null;
            }
        }
    }

    /**
     * 取景框：屏幕中间的正方形
     */
    public Rect getFramingRect() {
        // Computed once and cached, so a later screen size change keeps the first rectangle.
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // For a 1080 x 1920 screen, side = 1080 * 3 / 4 = 810, clamped to 675; left = (1080 -
            // 675) / 2 = 202 and top = (1920 - 675) / 2 = 622, giving the rect (202, 622, 877,
            // 1297).
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
            side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 整帧的亮度数据（YUV 的 Y 平面）
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Wraps the whole frame with no crop and no horizontal flip; data must begin with a width
        // * height luminance plane, as NV21 preview frames do.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
