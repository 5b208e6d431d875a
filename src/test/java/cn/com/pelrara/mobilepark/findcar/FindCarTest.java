/*
 * Drives the find-car flow under Robolectric against the server that TestSupport starts, whose
 * Store each test fills first. setUp logs a user in, zips a one-page map viewer, and registers
 * park 41 with a one-floor map and one point. syncMap runs each NetAccessService intent the home
 * screen starts on the calling thread and idles the main looper after each, so replies are handled
 * in order. The tests then check the downloaded files, mark and find the car through
 * ScanOptionActivity, decode a drawn QR frame in Scan4FindCarActivity, and follow the home card to
 * the map and the scanner.
 */
package cn.com.pelrara.mobilepark.findcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.bo.FindCarInfo;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.netaccess.NetAccessService;
import cn.com.pelrara.mobilepark.zxing.CameraManager;
import stubserver.Store;

/**
 * The park's indoor map is checked and downloaded from the server (MD5-checked, unzipped),
 * the car's place is marked after a scan, and the way to it opens on the park map.
 */
@RunWith(RobolectricTestRunner.class)
public class FindCarTest {
    /**
     * Park ID as a string for FindCarUtil and intent extras. The Store keys the same park by the
     * int 41, so both must change together.
     */
    private static final String PARK = "41";
    /**
     * Created and started in setUp and stopped in tearDown, so no server state carries over
     * between tests.
     */
    private TestSupport support;

    /** Runs NetAccessService's work at once (the app starts it as a service). */
    public static class NetAccessNow extends NetAccessService {
        /**
         * Calls onHandleIntent on the calling thread, so each request has finished before syncMap
         * polls the next started service.
         */
        void run(Intent intent) {
            onHandleIntent(intent);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Chained because start() returns the TestSupport itself. The phone number picks the user
        // whose ID later keys the stored car info.
        support = new TestSupport().start();
        support.login("13800000014");
        Store store = support.server.store;
        // Builds the map page archive in memory with a single index.html entry. Its showMap(p)
        // only writes p.parkID into the body, which is enough for the download, unzip and
        // existence checks.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("<html><body><script>function showMap(p){document.body.innerText=p.parkID;}</script></body></html>"
                .getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        // close() writes the zip's central directory, so it must come before toByteArray; without
        // it the bytes would not read as a complete archive.
        out.close();
        store.mapPageZip = zip.toByteArray();
        // Park 41's map. The test later expects map.json in the park's own folder, and each entry
        // of points is one scannable point.
        Store.ParkMap map = new Store.ParkMap();
        map.mapJson = "{\"floors\":[\"B1\"]}".getBytes(StandardCharsets.UTF_8);
        // LinkedHashMap keeps the keys in insertion order. urlContext P41-7 is the code the scans
        // use to reach this point, named A07 on floor B1 with ID 7.
        Map<String, Object> point = new LinkedHashMap<String, Object>();
        point.put("urlContext", "P41-7");
        point.put("x", 12);
        point.put("y", 30);
        point.put("floor", "B1");
        point.put("pointName", "A07");
        point.put("pointID", 7);
        map.points.add(point);
        // Keyed by the int park ID, matching PARK.
        store.parkMaps.put(41, map);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Downloads the map through the home screen: the service replies reach HomeFragment's receiver. */
    private Activity syncMap() throws Exception {
        // The service intents are started from this activity, so shadowOf(home) is where the test
        // reads them.
        V3HomeActivity home = support.open(V3HomeActivity.class, null);
        // Robolectric only records startService calls. This one created instance is where they
        // actually run.
        NetAccessNow service = Robolectric.buildService(NetAccessNow.class).create().get();
        // The park ID is set before the version check, and getMapVersion starts the first request.
        FindCarUtil.setParkID(PARK);
        FindCarUtil.getMapVersion(home, PARK);
        Intent next;
        // Keeps draining until nothing is left, so requests started while earlier replies are
        // handled also run.
        while ((next = shadowOf(home).getNextStartedService()) != null) {
            // Services of other classes are taken off the queue but not run.
            if (NetAccessService.class.getName().equals(next.getComponent().getClassName())) {
                service.run(next);
            }
            // Runs whatever the request posted to the main looper, such as reply handling, before
            // the next started service is polled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    @Test
    public void mapIsDownloadedCarMarkedAndFound() throws Exception {
        // After syncMap every queued request has run.
        Activity host = syncMap();
        assertTrue(FindCarUtil.isMapDownOK(PARK));
        // index.html lands in the shared find-car folder and map.json in the park's folder, which
        // are the two getFilePathFindCar overloads.
        assertTrue(new File(FindCarUtil.getFilePathFindCar(), "index.html").exists());
        assertTrue(new File(FindCarUtil.getFilePathFindCar(PARK), "map.json").exists());

        // a scanned code of the park's point list opens the options at point A07; the car's place is marked
        assertTrue(FindCarUtil.getLocal2DCodeInfo(host, "P41-7", PARK, "苏D12345"));
        // getLocal2DCodeInfo returned true and started ScanOptionActivity, which is read here off
        // the host's queue of started activities.
        Intent scan = shadowOf(host).getNextStartedActivity();
        assertEquals(ScanOptionActivity.class.getName(), scan.getComponent().getClassName());
        // setup() runs create, start and resume and makes the layout visible, so the click below
        // reaches its handler.
        ScanOptionActivity mark = Robolectric.buildActivity(ScanOptionActivity.class, scan).setup().get();
        mark.findViewById(R.id.rl_find_car).performClick();
        assertEquals("已记录", ShadowToast.getTextOfLatestToast());
        // The label joins floor and point name: B1 and A07 give B1-A07.
        assertEquals("停车位置：B1-A07", ((TextView) mark.findViewById(R.id.tv_car_location)).getText().toString());
        // The record is looked up by user ID, park 41 and plate, the same three keys the scan
        // carried.
        FindCarInfo info = FindCarUtil.getFindCarInfo(UserConfig.getUserID(), 41, "苏D12345");
        assertEquals("A07", info.carPoint.pointName);

        // a later scan elsewhere leads from there to the car on the park map
        Point there = new Point(80, 5, "B1", "C02");
        // pointId 9 is a point other than the car's point 7, which is the case where the test
        // expects the map instead of a new record.
        there.pointId = 9;
        // Built by hand with the point, park and plate extras, so the scanner is not needed a
        // second time.
        scan = new Intent().putExtra("point", there).putExtra("parkID", PARK).putExtra("plate", "苏D12345");
        ScanOptionActivity find = Robolectric.buildActivity(ScanOptionActivity.class, scan).setup().get();
        find.findViewById(R.id.rl_find_car).performClick();
        Intent mapIntent = shadowOf(find).getNextStartedActivity();
        assertEquals(ParkMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        // showType 1 is what this path sends. The home-card path in the third test expects 4.
        assertEquals("1", mapIntent.getStringExtra("showType"));

        ParkMapActivity map = Robolectric.buildActivity(ParkMapActivity.class, mapIntent).setup().get();
        WebView web = map.findViewById(R.id.wv_park_map);
        // The shadow WebView records the last URL instead of rendering, so only the path is
        // checked: the page comes from the downloaded folder.
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertNotNull(loaded);
        // The message argument puts the actual URL into any failure report.
        assertTrue(loaded, loaded.endsWith("findcar/index.html"));
    }

    /**
     * Reads a private field by reflection on the object's own class only. getDeclaredField does
     * not search superclasses, so a field declared in a parent throws NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void scanReturnsTheParkCode() throws Exception {
        // parkID goes in as an int here, unlike the String PARK used elsewhere, and it is read
        // back with getIntExtra.
        Intent intent = new Intent().putExtra("parkID", 41).putExtra("plate", "苏D12345");
        // a phone set to silent: the scan does not beep
        ((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        ActivityController<Scan4FindCarActivity> controller = Robolectric.buildActivity(Scan4FindCarActivity.class, intent).setup();
        final Scan4FindCarActivity scan = controller.get();
        // Robolectric never creates the preview surface, so the callback is invoked by hand to
        // open the camera.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        // CameraManager keeps the open camera and the preview size in private fields. They are
        // read here so the frame can be built to match.
        Camera camera = (Camera) field(CameraManager.get(), "camera");
        android.graphics.Point size = (android.graphics.Point) field(CameraManager.get(), "previewSize");
        // The QR side is three quarters of the shorter preview side, which leaves a margin all
        // round. For example, a 480 by 320 preview gives min 320, so the side is 240.
        int side = Math.min(size.x, size.y) * 3 / 4;
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("P41-7", com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        // The frame uses the NV21 layout: width*height luma bytes followed by half as many chroma
        // bytes, hence *3/2. A 480 by 320 preview gives 230400 bytes.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // Every byte starts at 0xff (white), so only the QR's dark modules need writing.
        java.util.Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) {
                    // Each dark module becomes luma 0 in row-major order (row*width+column). The
                    // row and column are shifted by half the spare height and width, which centres
                    // the square.
                    frame[(y + (size.y - side) / 2) * size.x + x + (size.x - side) / 2] = 0;
                }
            }
        }
        // Delivers the frame to the preview callback as the camera would. Decoding then runs apart
        // from the test thread, hence the wait that follows.
        shadowOf(camera).invokePreviewCallback(frame);
        // The activity finishes after setting its result, so finishing marks the end of decoding.
        TestSupport.waitFor(() -> scan.isFinishing());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("P41-7", result.getStringExtra("2dcode"));
        // The default of 0 makes a missing extra fail the check instead of matching by chance.
        assertEquals(41, result.getIntExtra("parkID", 0));
        assertEquals("苏D12345", result.getStringExtra("plate"));
        controller.pause().stop().destroy(); // the decode thread and camera stop with the screen
    }

    @Test
    public void homeCardOfCarInMapParkLeadsToMapAndScanner() throws Exception {
        Store store = support.server.store;
        // Logging in with a plate gives the user one car, reached as cars.get(0).
        Store.User user = support.login("13800000014", "苏D12345");
        user.cars.get(0).carState = 2; // owner certificate passed: the card names the park
        Store.Park park = new Store.Park();
        park.parkID = 41;
        park.parkName = "文化宫停车场";
        park.appState = 4; // bit 3: indoor map
        store.parks.put(41, park);
        // Ties the logged-in user to park 41.
        Store.UserCard card = new Store.UserCard();
        card.userID = user.userID;
        card.parkID = 41;
        store.userCards.add(card);
        // the car stays in space A07 and has paid: the card offers 寻车 until it leaves
        Store.Bill bill = new Store.Bill();
        // status 2 with amountValidTime 900000 ms (15 minutes), counted from a createTime of now,
        // keeps the payment valid for the whole test.
        bill.appBillID = store.nextID();
        bill.status = 2;
        bill.createTime = new java.util.Date();
        bill.extra = "{\"amountValidTime\":900000}";
        store.bills.add(bill);
        Store.ParkingRecord stay = new Store.ParkingRecord();
        stay.plate = "苏D12345";
        stay.parkID = 41;
        stay.parkName = park.parkName;
        // Entered one hour ago: 3600000 ms.
        stay.inTime = new java.util.Date(System.currentTimeMillis() - 3600000L);
        stay.parkingSpaceCode = "A07";
        // Links the stay to the paid bill above through its ID.
        stay.paidBillID = bill.appBillID;
        store.parkingRecords.add(stay);

        final Activity home = support.open(cn.com.pelrara.mobilepark.home.V3HomeActivity.class, null);
        // Waits until the card is built (tv_scan exists) and its tv_exit action is visible.
        TestSupport.waitFor(() -> home.findViewById(R.id.tv_scan) != null
                && home.findViewById(R.id.tv_exit).getVisibility() == android.view.View.VISIBLE);
        assertEquals("文化宫停车场", TestSupport.text(home, R.id.tv_park));
        assertEquals("文化宫停车场", TestSupport.text(home, R.id.tv_park_name));
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.tv_member).getVisibility());

        // 寻车: the park's map is downloaded, then opens at the car's space (after the services of the launch)
        while (shadowOf(home).getNextStartedService() != null) {
            // Discards the services queued during the launch, so the loop below runs only what the
            // click starts.
            continue;
        }
        home.findViewById(R.id.tv_exit).performClick();
        // Unlike syncMap, this loop runs every started service without checking its class.
        NetAccessNow service = Robolectric.buildService(NetAccessNow.class).create().get();
        Intent next;
        while ((next = shadowOf(home).getNextStartedService()) != null) {
            service.run(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(ParkMapActivity.class.getName(), map.getComponent().getClassName());
        // showType 4 opens the map at the car's space, which is passed as startPoint.
        assertEquals("4", map.getStringExtra("showType"));
        assertEquals("A07", ((Point) map.getSerializableExtra("startPoint")).pointName);

        // 扫码寻车: the scanner's code comes back to the home screen and opens the point's options
        home.findViewById(R.id.tv_scan).performClick();
        // The scanner is started for a result, so it comes from the for-result queue and is
        // answered with receiveResult.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Scan4FindCarActivity.class.getName(), scan.getComponent().getClassName());
        // The reply carries the same extras Scan4FindCarActivity was shown to return in
        // scanReturnsTheParkCode.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("2dcode", "P41-7")
                .putExtra("parkID", 41).putExtra("plate", "苏D12345"));
        assertEquals(ScanOptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
