/*
 * Runs on the thread that creates it and drives the scan loop. The constructor starts a
 * DecodeThread and the camera preview, then asks the camera for one preview frame addressed to the
 * decoder's handler. The decoder answers with DECODE_SUCCEEDED or DECODE_FAILED. A failure
 * requests the next frame. A success hands the result to the activity and requests no more frames
 * until RESTART_PREVIEW arrives. The state field gates this loop, and quitSynchronously sets DONE,
 * stops the preview and ends the decoder.
 */
package cn.com.pelrara.mobilepark.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import cn.com.pelrara.mobilepark.qrcode.BaseScanActivity;

/**
 * 扫码界面的主线程 Handler：开预览、把帧交给解码线程、把结果交回界面。
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * Message codes shared with DecodeThread; DECODE and QUIT are handled by the decoder's
     * handler, the others by this one.
     */
    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int RESTART_PREVIEW = 5;
    static final int QUIT = 6;

    private final BaseScanActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureActivityHandler(BaseScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, this, decodeFormats, characterSet);
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard and switch to PREVIEW on
        // this first call.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                if (state == State.PREVIEW) {
                    // Autofocus re-arms itself only while previewing, so after a success or quit
                    // the focus cycle lapses.
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                // The bitmap is optional; a message without data passes null to the activity.
                Bitmap barcode = message.getData() == null ? null
                        : (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                state = State.PREVIEW;
                // Asks for exactly one more frame; the loop continues only through this request.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms for the decoder's looper to exit; an interrupt just ends the
            // wait.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops results the decoder already queued, so none reaches the activity after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Acts only after a success or at startup, so repeated RESTART_PREVIEW messages while
        // previewing don't queue extra frame requests.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }
}
