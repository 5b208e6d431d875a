/*
 * Runs a background looper thread that turns raw preview frames into ZXing results. The
 * constructor builds the decode hints. run() creates the reader and a handler bound to this
 * thread, then releases a latch, so getHandler, called from other threads, blocks until that
 * handler exists. Each DECODE message carries the frame bytes in obj, with width and height in
 * arg1 and arg2. The outcome is posted back to the result handler as DECODE_SUCCEEDED or
 * DECODE_FAILED, and QUIT ends the loop.
 */
package cn.com.pelrara.mobilepark.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import cn.com.pelrara.mobilepark.qrcode.BaseScanActivity;

/**
 * 解码线程：收到一帧预览数据就用 ZXing 解码，成功或失败都告诉 CaptureActivityHandler。
 */
final class DecodeThread extends Thread {
    /**
     * Bundle key for the thumbnail attached to a success message; CaptureActivityHandler reads it
     * with the same constant.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final Hashtable<DecodeHintType, Object> hints;
    private final Handler resultHandler;
    /**
     * Counted down once, right after handler is assigned in run().
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(final BaseScanActivity activity, Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.resultHandler = resultHandler;
        hints = new Hashtable<DecodeHintType, Object>();
        // With no formats given, the reader is limited to these four.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
            decodeFormats.add(BarcodeFormat.DATA_MATRIX);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.CODE_128);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Candidate points found while decoding are forwarded to the viewfinder for drawing; this
        // callback runs on the decode thread.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                if (activity.getViewfinderView() != null) {
                    activity.getViewfinderView().addPossibleResultPoint(point);
                }
            }
        });
    }

    Handler getHandler() {
        try {
            // Blocks until run() has created the handler; if interrupted, the wait ends early and
            // the returned handler may still be null.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The reader is created and used only on this thread, so it needs no locking.
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == CaptureActivityHandler.DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == CaptureActivityHandler.QUIT) {
                    // Quitting the looper makes Looper.loop() return so run() and the thread
                    // finish, which quitSynchronously waits for.
                    Looper.myLooper().quit();
                }
            }
        };
        handlerInitLatch.countDown();
        Looper.loop();
    }

    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        // A buffer shorter than width*height cannot hold the luminance plane, so it is reported as
        // a failure without decoding; for example, a 640x480 frame needs at least 307200 bytes.
        if (data != null && data.length >= width * height) {
            source = CameraManager.get().buildLuminanceSource(data, width, height);
            try {
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // 本帧没有二维码
            } finally {
                // Clears reader state between frames, whether or not decoding succeeded.
                reader.reset();
            }
        }
        if (rawResult != null) {
            Message message = Message.obtain(resultHandler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            // source is non-null here, because a result can only come from the decoding branch.
            bundle.putParcelable(BARCODE_BITMAP, toBitmap(source));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(resultHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }

    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        // renderThumbnail returns packed ARGB pixels row by row, so the stride passed to setPixels
        // equals the thumbnail width.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
