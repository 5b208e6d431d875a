/*
 * Encodes text as a QR code with ZXing and turns the module matrix into a black-on-white ARGB
 * bitmap, 400 by 400 pixels unless a size is given.
 */
package cn.com.pelrara.mobilepark.qrcode;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码图片（ZXing）
 */
public class CreateQRImage {
    private static final String TAG = CreateQRImage.class.getSimpleName();
    private static final int QR_WIDTH = 400;
    private static final int QR_HEIGHT = 400;

    public static Bitmap createQRCode(String text) {
        return createQRCode(text, QR_WIDTH, QR_HEIGHT);
    }

    /**
     * 内容为空或编码失败时返回 null
     */
    public static Bitmap createQRCode(String text, int width, int height) {
        // Null or empty text, or a size below one pixel, returns null before ZXing is called.
        if (text == null || "".equals(text) || width < 1 || height < 1) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // The UTF-8 hint lets non-Latin text such as Chinese be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row: the pixel at (x, y) sits at y * width + x, so with
            // width 400 the point (3, 2) lands at index 803.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.e(TAG, "[createQRCode]", e);
            return null;
        }
    }
}
