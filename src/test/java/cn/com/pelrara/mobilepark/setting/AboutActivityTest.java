/*
 * Drives the about screen against a TestSupport server started and stopped around each test. The
 * update test first clicks the update row with no newer version in the server's store and expects
 * the up-to-date toast. It then adds version 9999, clicks again and expects the update popup,
 * which the screen keeps in its updateWidow field. The phone test checks that the support row
 * starts a dial intent for the configured number.
 */
package cn.com.pelrara.mobilepark.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.R;
import stubserver.Store;

/** Version, update check against the server's versions, call support. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void upToDateThenNewerVersionPopup() throws Exception {
        final AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label must start with the app name followed by V.
        assertTrue(((TextView) activity.findViewById(R.id.tv_version)).getText().toString().startsWith("常州停车 V"));

        activity.findViewById(R.id.rl_update).performClick();
        // The version check answers asynchronously, so the test polls for the toast.
        TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        Store.AppVersion version = new Store.AppVersion();
        version.versionCode = 9999;
        version.versionName = "9.9.9";
        version.remark = "修复了一些问题";
        version.fileSize = 12.5;
        version.downloadUrl = support.server.baseUrl() + "app.apk";
        support.server.store.versions.add(version);
        activity.findViewById(R.id.rl_update).performClick();
        // updateWidow stays null until a newer version is found, so the wait checks both that it
        // exists and that it is showing.
        TestSupport.waitFor(() -> activity.updateWidow != null && activity.updateWidow.isShowing());
        TextView name = activity.updateWidow.getContentView().findViewById(R.id.tv_version_name);
        // The popup shows the new version name after a fixed label.
        assertEquals("最新版本:9.9.9", name.getText().toString());
    }

    @Test
    public void telephoneRowDialsSupport() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.rl_tel).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertNotNull(dial);
        // ACTION_DIAL opens the dialer with the number filled in without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the service_phone string resource, sent as a tel: URI.
        assertEquals("tel:" + activity.getString(R.string.service_phone), dial.getDataString());
    }
}
