/*
 * Checks QR handling in both directions. The scan screen must decode a synthetic camera preview
 * frame and return its text as a result. The my-QR-code screen must draw a code that decodes and
 * decrypts to data containing the logged-in phone number. The scan test reads the camera and
 * preview size from CameraManager by reflection so the frame matches the preview. The image test
 * decodes the shown bitmap with ZXing and decrypts it with the app's DES helper and key.
 */
package cn.com.pelrara.mobilepark.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.zxing.CameraManager;
import cn.com.pelrara.util.DES;

/** The general scanner decodes a camera frame; my own QR code. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Reads a private field declared on the object's own class by reflection; a field declared
     * only in a superclass is not found and throws.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void scannerReturnsTheDecodedText() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        final CaptureActivity activity = controller.get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        // surfaceCreated is called by hand so the camera setup runs before the test reads the
        // camera and preview size through CameraManager.
        activity.surfaceCreated(preview.getHolder());
        Camera camera = (Camera) field(CameraManager.get(), "camera");
        android.graphics.Point size = (android.graphics.Point) field(CameraManager.get(), "previewSize");

        // one preview frame (its Y plane) showing a QR code on white
        int side = Math.min(size.x, size.y) * 3 / 4;
        // The code is three quarters of the shorter side, e.g. 360 for a 640x480 preview, leaving
        // a white margin around it.
        BitMatrix qr = new QRCodeWriter().encode("COUPON-20250301-0001", BarcodeFormat.QR_CODE, side, side);
        // A YUV 4:2:0 frame holds width*height luminance bytes plus half as many chroma bytes, so
        // a 640x480 preview needs 460800; only the luminance plane is drawn.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // Every byte starts at 0xff, so the background is white before the dark modules are set.
        java.util.Arrays.fill(frame, (byte) 0xff);
        // Centring offsets for 640x480 with a 360 code: (640-360)/2 = 140 and (480-360)/2 = 60.
        int left = (size.x - side) / 2;
        int top = (size.y - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) {
                    // Dark modules become 0 in the Y plane, indexed row-major by preview width at
                    // row top+y and column left+x.
                    frame[(top + y) * size.x + left + x] = 0;
                }
            }
        }
        // Delivering the frame through the preview callback feeds the decoder the way a camera
        // frame would arrive.
        shadowOf(camera).invokePreviewCallback(frame);
        TestSupport.waitFor(() -> activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("COUPON-20250301-0001", result.getStringExtra("parserInfo"));
        controller.pause().stop().destroy(); // the decode thread and camera stop with the screen
    }

    @Test
    public void myQrCodeCarriesTheUser() throws Exception {
        support.login("13800000015");
        Intent intent = new Intent().putExtra("type", "userQRCode");
        CreateQRImageActivity activity = Robolectric.buildActivity(CreateQRImageActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.test_iv);
        assertNotNull(image.getDrawable());
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The image text is DES-encrypted; decrypting it with the app's key must yield JSON
        // containing the logged-in number, and the JSON is printed if the check fails.
        String json = DES.decrypt(text, DES.getKey());
        assertTrue(json, json.contains("13800000015"));
    }
}
