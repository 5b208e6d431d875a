/*
 * Declares the four things a scan screen must supply: its viewfinder view, its Handler, a way to
 * redraw the viewfinder, and the delivery of a decoded result with its bitmap.
 */
package cn.com.pelrara.mobilepark.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

import cn.com.pelrara.mobilepark.zxing.ViewfinderView;

/**
 * 扫码界面的基类：CaptureActivityHandler 通过这些方法取取景框、回传解码结果。
 */
public abstract class BaseScanActivity extends Activity {

    public abstract ViewfinderView getViewfinderView();

    public abstract Handler getHandler();

    public abstract void drawViewfinder();

    public abstract void handleDecode(Result rawResult, Bitmap barcode);
}
