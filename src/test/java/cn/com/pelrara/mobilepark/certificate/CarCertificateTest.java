/*
 * Fills the owner-certificate form for the first car of the logged-in user and submits it. A first
 * submit without licence photos must be refused with a toast. The test then feeds two camera
 * results with small generated JPEGs and submits again, and checks the stored certificate: its
 * state, the brand and both uploaded images.
 */
package cn.com.pelrara.mobilepark.certificate;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import stubserver.Store;

/** The owner certificate form, with the licence photos the camera returns, uploaded as pending. */
@RunWith(RobolectricTestRunner.class)
public class CarCertificateTest {
    /**
     * A new parking-space fixture per test, started and logged in by setUp.
     */
    private ParkSpaceTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ParkSpaceTestSupport().start();
        support.login();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Writes a 40 by 30 JPEG into the activity's cache directory and returns its absolute path,
     * the value the camera's path extra carries; the name keeps the two licence files apart.
     */
    private static String photo(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void uploadsTheFormWithBothLicences() throws Exception {
        final CarCertificateActivity form = Robolectric.buildActivity(CarCertificateActivity.class,
                new Intent().putExtra("plate", ParkSpaceTestSupport.PLATE).putExtra("carID", support.user.cars.get(0).carID))
                .setup().get();
        ((EditText) form.findViewById(R.id.et_car_brand)).setText("大众");
        form.findViewById(R.id.btn_ok).performClick();
        // With only the brand filled in, the form stops at the missing licence photo and sends
        // nothing.
        assertEquals("请上传行驶证照片。", ShadowToast.getTextOfLatestToast());

        // onActivityResult is called directly with the form's own request codes, one per licence
        // photo.
        form.onActivityResult(CarCertificateActivity.TAKE_PHOTO_FROM_VEHICLE_LICENCE, Activity.RESULT_OK,
                new Intent().putExtra("path", photo(form, "v")));
        form.onActivityResult(CarCertificateActivity.TAKE_PHOTO_FROM_DRIVE, Activity.RESULT_OK,
                new Intent().putExtra("path", photo(form, "d")));
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets the next click through after a frame
        form.findViewById(R.id.btn_ok).performClick();
        waitFor(form::isFinishing); // the server's answer came, so the stored form is complete
        // The certificate just uploaded is the only one in the store, hence index 0.
        Store.CarCertificate cert = support.store.certificates.get(0);
        assertEquals(2, cert.certificateState);
        assertEquals("大众", cert.carBrand);
        // Each image path in the certificate is a key into the store's uploads, so a non-null
        // lookup shows the file reached the server, and a positive length shows it was not empty.
        assertNotNull(support.store.uploads.get(cert.licenseNoImagepath));
        assertNotNull(support.store.uploads.get(cert.drivingLicenseImagepath));
        assertTrue(support.store.uploads.get(cert.licenseNoImagepath).length > 0);
    }
}
