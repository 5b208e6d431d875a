/*
 * Checks the two indoor map screens without any server. Each screen builds its page address from a
 * base URL stored under SP_SYSCONFIG before the activity starts, and loads it into its WebView. A
 * separate test runs the detail screen through its whole lifecycle with Bluetooth already on, and
 * checks that it is still on afterwards.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;

/** The indoor maps of a space load their page from the configured address; no beacon is found. */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapTest {
    /**
     * Local addresses used only as prefixes: the tests compare the WebView's last loaded URL
     * against them.
     */
    static final String DETAIL_PAGE = "http://127.0.0.1/indoor-detail/index.html";
    static final String MAP_PAGE = "http://127.0.0.1/indoor-map/index.html";

    @Before
    public void setUp() {
        SharedPrefTool.setValue("SP_SYSCONFIG", "INDOOR_DETAIL_MAP_URL", DETAIL_PAGE);
        SharedPrefTool.setValue("SP_SYSCONFIG", "INDOOR_MAP_URL", MAP_PAGE);
    }

    @Test
    public void spaceDetailMapShowsMySpace() {
        ParkSpaceIndoorDetailActivity detail = Robolectric.buildActivity(ParkSpaceIndoorDetailActivity.class,
                new Intent().putExtra("parkName", "万达广场").putExtra("regionName", "B1")
                        .putExtra("parkingSpaceCode", "B1-021").putExtra("type", 1)).setup().get();
        // The page is not loaded during setup, so the main looper's clock is moved 2.1 seconds
        // ahead to run the posted work before the WebView's last URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        // The detail page gets its data as a json query parameter, and that parameter must include
        // the space code B1-021.
        assertTrue(url, url.startsWith(DETAIL_PAGE + "?json="));
        assertTrue(url, url.contains("B1-021"));
    }

    @Test
    public void leavingTheSpaceMapLeavesBluetoothOnThatWasOnBefore() {
        // Declaring the Bluetooth feature and enabling the adapter first means Bluetooth was on
        // before the screen opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter bluetooth = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        bluetooth.enable();
        Robolectric.buildActivity(ParkSpaceIndoorDetailActivity.class,
                new Intent().putExtra("parkingSpaceCode", "B1-021").putExtra("type", 1))
                .setup().pause().stop().destroy();
        assertTrue(bluetooth.isEnabled());
    }

    @Test
    public void parkMapOpensThePage() {
        ParkSpaceIndoorMapActivity map = Robolectric.buildActivity(ParkSpaceIndoorMapActivity.class,
                new Intent().putExtra("regionName", "B1").putExtra("parkingSpaceCode", "B1-021")
                        .putExtra("type", 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        String url = shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl();
        // For the park map only the prefix is checked; its query is not asserted.
        assertTrue(url, url.startsWith(MAP_PAGE));
    }
}
