/*
 * Exercises background parts without a screen. The location and update services report through
 * broadcasts, caught by a receiver registered on the application. Other receivers are driven by
 * calling onReceive directly. A TestSupport server is started and stopped around each test. Each
 * test then checks a broadcast extra, a stored config value, a started activity or a toast.
 */
package cn.com.pelrara.mobilepark.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.bo.AppVersion;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import stubserver.Store;

/** Location, the daily version check, and the receivers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private TestSupport support;
    /**
     * A one-element array lets the anonymous receiver store the last broadcast intent where the
     * tests can poll it.
     */
    private final Intent[] received = new Intent[1];
    private final BroadcastReceiver catcher = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received[0] = intent;
        }
    };

    @Before
    public void setUp() throws Exception {
        support = new TestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void locationServiceReportsTheFix() throws Exception {
        // The receiver is registered before the service starts so the first location broadcast is
        // not missed.
        app().registerReceiver(catcher, new IntentFilter("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION"));
        Intent start = new Intent(app(), LocationService.class).putExtra("scanSpan", 5000);
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        TestSupport.waitFor(() -> received[0] != null);
        // The reported latitude must match within 1e-6, and the current city must also be stored
        // in UserConfig.
        assertEquals(31.815, received[0].getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("常州市", UserConfig.getCurrentCity());
    }

    @Test
    public void updateServiceAnnouncesANewerVersion() throws Exception {
        Store.AppVersion version = new Store.AppVersion();
        // A version code of 9999 is meant to be newer than the app's, so the service should
        // broadcast this version.
        version.versionCode = 9999;
        version.versionName = "9.9.9";
        version.fileSize = 10.0;
        version.downloadUrl = support.server.baseUrl() + "app.apk";
        support.server.store.versions.add(version);
        app().registerReceiver(catcher, new IntentFilter("cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VERSION"));
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        TestSupport.waitFor(() -> received[0] != null);
        assertEquals("9.9.9", ((AppVersion) received[0].getSerializableExtra("appVersion")).getVersionName());
        service.onDestroy();
    }

    @Test
    public void wxPayFinishOpensLoginWhenLoggedOut() {
        // With no user logged in, the WeChat pay-finish broadcast starts the login screen from the
        // application context.
        new WXBackReceiver().onReceive(app(), new Intent("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void downloadCompleteIgnoresOtherDownloadsAndSdkErrorsAreShown() {
        // The remembered download id is 7 but the broadcast reports 8, so the receiver must start
        // nothing.
        ApkDownloadComplete.setDownLoadID(7);
        new ApkDownloadComplete().onReceive(app(), new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 8L));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An intent whose action is the network-error string makes the map SDK receiver show its
        // network-error toast.
        new BaiduSDKReceiver().onReceive(app(), new Intent("network error"));
        assertEquals("网络出错，地图功能暂不可用", ShadowToast.getTextOfLatestToast());
    }
}
