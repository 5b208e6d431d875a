/*
 * Exercises V3HomeActivity and its home, near and my tabs against the server that TestSupport
 * starts, one test per job of the home page. setUp fixes the user's location, city and address in
 * UserConfig and seeds park 3101 just east of that point. Each test then logs in or stays logged
 * out, seeds the Store, launches the screen, and waits on views, toasts or Store fields, because
 * replies arrive asynchronously. Shared helpers find the home fragment, skip past unrelated
 * started activities, and count list rows without headers and footers.
 */
package cn.com.pelrara.mobilepark.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.msg.MsgActivity;
import cn.com.pelrara.mobilepark.mycar.MyCarListActivity;
import cn.com.pelrara.mobilepark.order.OrderDetailActivity;
import cn.com.pelrara.mobilepark.order.PayForOtherActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkSpaceRentActivity;
import cn.com.pelrara.mobilepark.qrcode.CaptureActivity;
import cn.com.pelrara.mobilepark.receiver.UpdateService;
import cn.com.pelrara.util.view.XListView;
import stubserver.Store;

/**
 * The home screen (V3HomeActivity and its three tabs) against the replacement server, one test a
 * job of the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class V3HomeActivityTest {

    /**
     * The user's position, stored in UserConfig and sent in location broadcasts. The seeded parks
     * are placed relative to it.
     */
    static final double LON = 119.9547;
    static final double LAT = 31.7793;
    static final String TEL = "13900001001";
    static final String PLATE = "苏D12345";

    TestSupport t;
    /**
     * The default park from setUp, 0.001 degrees east of the user.
     */
    Store.Park park;

    @Before
    public void setUp() throws Exception {
        t = new TestSupport().start();
        // Set before any launch, so the first nearby search and the address line use this point.
        UserConfig.setLongtitude(LON);
        UserConfig.setLatitude(LAT);
        UserConfig.setCurrentCity("常州市");
        UserConfig.setCurrentAddress("中国江苏省常州市延陵西路");
        park = park(3101, "文化宫停车场", LON + 0.001, LAT);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /**
     * Adds a park keyed by its ID, replacing any park already stored under that ID. The address is
     * the name followed by 路.
     */
    Store.Park park(int parkID, String name, double lon, double lat) {
        Store.Park p = new Store.Park();
        p.parkID = parkID;
        p.parkName = name;
        p.address = name + "路";
        p.coordinateX = lon;
        p.coordinateY = lat;
        t.store.parks.put(parkID, p);
        return p;
    }

    V3HomeActivity launch() {
        return t.open(V3HomeActivity.class, null);
    }

    HomeFragment home(V3HomeActivity a) {
        // The home tab is the fragment held in fl_home.
        return (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_home);
    }

    /** The next started activity of the class (others started meanwhile are skipped). */
    static Intent started(Activity a, Class<?> cls) {
        Intent i;
        // Each intent taken is gone from the queue, so one skipped here cannot be found by a later
        // call. An intent with no component is skipped.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        // Thrown when the queue runs out without a match.
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    static String text(Activity a, int id) {
        return TestSupport.text(a, id);
    }

    @Test
    public void switchesTabs() throws Exception {
        // The returned user is the stored record, whose extraState is checked after the auto-lock
        // change.
        Store.User user = t.login(TEL);
        V3HomeActivity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_home).getVisibility());
        a.findViewById(R.id.ll_near).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_near).getVisibility());
        // Only one tab container is shown at a time.
        assertEquals(View.GONE, a.findViewById(R.id.fl_home).getVisibility());
        a.findViewById(R.id.ll_my).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_my).getVisibility());
        final View my = a.findViewById(R.id.fl_my);
        assertEquals(TEL, TestSupport.text(my, R.id.tv_user_name));
        my.findViewById(R.id.rl_mycar).performClick();
        // Only the start is checked; started throws if it never happened.
        started(a, MyCarListActivity.class);
        // the mine tab's auto-lock switch, confirmed on its layer
        my.findViewById(R.id.rl_auto_lock).performClick();
        assertEquals(View.VISIBLE, my.findViewById(R.id.rl_lock_operate).getVisibility());
        my.findViewById(R.id.ll_ok).performClick();
        TestSupport.waitFor(() -> "已开启自动锁车".equals(ShadowToast.getTextOfLatestToast()));
        // extraState 1 on the stored user shows that the auto-lock request reached the server.
        assertEquals(1, user.extraState);
        a.findViewById(R.id.ll_home).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_home).getVisibility());
    }

    @Test
    public void showsUpdatePopupAndLogsOutWhenTold() throws Exception {
        t.login(TEL);
        Store.AppVersion v = new Store.AppVersion();
        // The stored version with code 99 is the update the popup offers.
        v.versionCode = 99;
        v.versionName = "3.0.0";
        v.remark = "修复已知问题";
        v.fileSize = 12.5;
        v.downloadUrl = t.server.baseUrl() + "app-3.0.0.apk";
        t.store.versions.add(v);
        final V3HomeActivity a = launch();
        // UpdateService is created by hand, and the finally block destroys it even when a check
        // fails.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        try {
            TestSupport.waitFor(() -> popup() != null && popup().isShowing());
            View content = popup().getContentView();
            assertEquals("最新版本:3.0.0", TestSupport.text(content, R.id.tv_version_name));
            // fileSize 12.5 is shown with two decimals: 12.50M.
            assertEquals("版本大小:12.50M", TestSupport.text(content, R.id.tv_version_size));
            content.findViewById(R.id.tv_hulve).performClick();
            // tv_hulve stores the version as ignored, so the lookup for 3.0.0 returns a positive
            // value.
            assertTrue(UserConfig.getHuLveUpdateVersion("3.0.0") > 0);
        } finally {
            service.destroy();
        }

        // The logout-for-all broadcast should send the user to LoginActivity with a toast and
        // finish the home screen.
        a.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT_FOR_ALL"));
        shadowOf(Looper.getMainLooper()).idle();
        started(a, LoginActivity.class);
        assertEquals("用户在其它地方登录，您被迫下线", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    static PopupWindow popup() {
        // The latest popup window the app created, or null before any exists.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void showsWeatherAndSearchesDestination() throws Exception {
        Store.Weather w = new Store.Weather();
        w.curTemp = "26°C";
        w.tianQiInfo = "多云转晴";
        // Keyed by the city set in setUp.
        t.store.weathers.put("常州市", w);
        final V3HomeActivity a = launch();
        // The weather line joins temperature and description with one space.
        TestSupport.waitFor(() -> text(a, R.id.tv_weather).equals("26°C 多云转晴"));
        assertEquals("常州市", text(a, R.id.tv_city));

        EditText et = a.findViewById(R.id.et_destination);
        et.setText("文化宫");
        // The search action opens MapActivity with the typed name and showType 0.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent i = started(a, MapActivity.class);
        assertEquals("文化宫", i.getStringExtra("searchPark"));
        assertEquals(0, i.getIntExtra("showType", -1));
    }

    @Test
    public void shortcutsAskForLoginFirst() throws Exception {
        V3HomeActivity a = launch();
        // ids and funcs are parallel arrays: each shortcut's login intent carries its own code in
        // loginForFunc, so ll_pay gives 9.
        int[] ids = {R.id.ll_scan, R.id.ll_pay, R.id.ll_mycars, R.id.ll_msg};
        int[] funcs = {11, 9, 5, 10};
        for (int k = 0; k < ids.length; k++) {
            a.findViewById(ids[k]).performClick();
            // With no login in this test, every shortcut goes to LoginActivity.
            assertEquals(funcs[k], started(a, LoginActivity.class).getIntExtra("loginForFunc", 0));
        }
    }

    @Test
    public void shortcutsOpenTheirScreensWhenLoggedIn() throws Exception {
        t.login(TEL, PLATE);
        // Granting CAMERA lets the scan shortcut open the capture screen without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        V3HomeActivity a = launch();
        a.findViewById(R.id.ll_pay).performClick();
        assertEquals(1, started(a, PayForOtherActivity.class).getIntExtra("showType", 0));
        a.findViewById(R.id.ll_mycars).performClick();
        started(a, MyCarListActivity.class);
        a.findViewById(R.id.ll_msg).performClick();
        started(a, MsgActivity.class);
        a.findViewById(R.id.ll_scan).performClick();
        // The scanner is started for a result, so it comes from the for-result queue.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void showsNearbyParksAndAdverts() throws Exception {
        // 0.002 degrees north is about 220 m, while 0.1 degrees in each direction is several
        // kilometres. So 3101 and 3102 fall within 1000 m, which gives the count of 2.
        park(3102, "南大街停车场", LON, LAT + 0.002);
        park(3103, "恐龙园停车场", LON + 0.1, LAT + 0.1);
        for (int k = 1; k <= 3; k++) {
            Store.Advert ad = new Store.Advert();
            ad.advertID = k;
            ad.img_url = "upload/advert/" + k + ".png";
            ad.url = "http://127.0.0.1/advert/" + k + ".html";
            t.store.adverts.add(ad);
        }
        final V3HomeActivity a = launch();
        TestSupport.waitFor(() -> text(a, R.id.tv_near_parks).equals("附近1000米内有2个停车场"));
        // The location line is the stored address without its leading 中国.
        assertEquals("江苏省常州市延陵西路", text(a, R.id.tv_location));
        TestSupport.waitFor(() -> a.findViewById(R.id.fl_advert_root).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.iv_advert_default).getVisibility());
        // One indicator tip per advert.
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_tips)).getChildCount());
        ViewPager pager = a.findViewById(R.id.vp_img);
        pager.getChildAt(0).findViewById(R.id.iv_advert).performClick();
        String url = started(a, AdverDetailActivity.class).getStringExtra("url");
        assertTrue(url.startsWith("http://127.0.0.1/advert/"));
    }

    @Test
    public void oneAdvertAlsoFillsTheNextPage() throws Exception {
        Store.Advert ad = new Store.Advert();
        ad.advertID = 1;
        ad.img_url = "upload/advert/1.png";
        t.store.adverts.add(ad);
        final V3HomeActivity a = launch();
        final ViewPager pager = a.findViewById(R.id.vp_img);
        // settle lets the pager finish its pending work. Even a single advert then leaves more
        // than one page child.
        TestSupport.waitFor(() -> pager.getChildCount() > 0);
        TestSupport.settle();
        assertTrue(pager.getChildCount() > 1);
    }

    @Test
    public void showsParkedCarWithFeeAndLocksIt() throws Exception {
        Store.User user = t.login(TEL, PLATE);
        Store.Car car = user.cars.get(0);
        // carState 2 makes the home card show this car.
        car.carState = 2;
        Store.ParkingRecord record = new Store.ParkingRecord();
        record.orderCode = "TC" + t.store.nextID();
        record.plate = PLATE;
        record.parkID = park.parkID;
        record.parkName = park.parkName;
        // Entered 90 minutes ago at 5 per hour, and the expected fee of 10.00 is two hours' worth,
        // so the second, partly used hour is charged in full.
        record.inTime = new Date(System.currentTimeMillis() - 90 * 60 * 1000L);
        record.pricePerHour = new BigDecimal("5");
        t.store.parkingRecords.add(record);

        final V3HomeActivity a = launch();
        TestSupport.waitFor(() -> a.findViewById(R.id.tv_plate) != null
                && text(a, R.id.tv_infor1).startsWith("请缴费"));
        assertEquals(PLATE, text(a, R.id.tv_plate));
        assertEquals(park.parkName, text(a, R.id.tv_park));
        assertEquals("请缴费:10.00元", text(a, R.id.tv_infor1));
        assertTrue(text(a, R.id.tv_infor3).startsWith("已停1小时"));

        a.findViewById(R.id.tv_lock_operate).performClick();
        TestSupport.waitFor(() -> "锁车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("解锁车辆", text(a, R.id.tv_lock_operate));
        // isLock 1 on the stored car shows that the lock request reached the server.
        assertEquals(1, car.isLock);
    }

    @Test
    public void appliesForParkUserIdentity() throws Exception {
        Store.User user = t.login(TEL);
        Store.ParkUser pu = new Store.ParkUser();
        pu.parkUserID = t.store.nextID();
        pu.parkID = park.parkID;
        // Same phone as the login, which links this park-user entry to the logged-in user.
        pu.phone = TEL;
        t.store.parkUsers.add(pu);
        Store.AuthType type = new Store.AuthType();
        type.authTypeID = t.store.nextID();
        type.parkID = park.parkID;
        type.authTypeName = "业主";
        type.applyKey = "";
        t.store.authTypes.add(type);

        final V3HomeActivity a = launch();
        TestSupport.waitFor(() -> a.findViewById(R.id.tv_auth) != null);
        assertEquals("您是文化宫停车场的固定用户", text(a, R.id.tv_auth));
        assertEquals("立即认证", text(a, R.id.tv_auth_operate));
        a.findViewById(R.id.rl_parkspace_auth).performClick();
        // The label changes once the apply request has been stored.
        TestSupport.waitFor(() -> text(a, R.id.tv_auth_operate).equals("正在审批"));
        assertEquals(1, t.store.authApplies.size());
        assertEquals(user.userID, t.store.authApplies.get(0).userID);
    }

    @Test
    public void showsOwnedSpaceAndRentsItOut() throws Exception {
        Store.User user = t.login(TEL);
        Store.Space space = new Store.Space();
        space.parkingSpaceID = t.store.nextID();
        space.parkID = park.parkID;
        space.parkName = park.parkName;
        space.parkingSpaceCode = "B-101";
        space.regionName = "B区";
        space.userID = user.userID;
        // Valid for 30 days. The 30L keeps the product in long, since 30*24*3600*1000 = 2592000000
        // exceeds the int range.
        space.validEndTime = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        t.store.spaces.add(space);

        final V3HomeActivity a = launch();
        TestSupport.waitFor(() -> a.findViewById(R.id.tv_park_area) != null);
        assertEquals(park.parkName, text(a, R.id.tv_park_name));
        assertEquals("B-101", text(a, R.id.tv_park_area));
        // With no rent on the space, its state reads 空置.
        assertEquals("空置", text(a, R.id.tv_own_state));
        a.findViewById(R.id.tv_hire).performClick();
        Intent i = started(a, ParkSpaceRentActivity.class);
        assertNotNull(i.getSerializableExtra("parkingSpace"));
    }

    @Test
    public void showsUnpaidBillFooterRefreshesAndTakesCoupon() throws Exception {
        Store.User user = t.login(TEL, PLATE);
        Store.Bill bill = new Store.Bill();
        bill.appBillID = t.store.nextID();
        bill.appBillCode = "B" + bill.appBillID;
        // type 20 and status 1 with nothing paid make this an unpaid bill of 8, which the footer
        // offers.
        bill.type = 20;
        bill.status = 1;
        bill.total = new BigDecimal("8");
        bill.paid = BigDecimal.ZERO;
        bill.createTime = new Date();
        bill.systemTime = bill.createTime;
        bill.parkID = park.parkID;
        bill.parkName = park.parkName;
        bill.userID = user.userID;
        t.store.bills.add(bill);

        final V3HomeActivity a = launch();
        TestSupport.waitFor(() -> a.findViewById(R.id.rl_have_unpay_bill).getVisibility() == View.VISIBLE);
        // pull to refresh: the label shows until all six home requests have answered
        TestSupport.waitFor(() -> a.findViewById(R.id.tv_progress).getVisibility() == View.GONE);
        // headerScroll drives the pull-to-refresh path directly.
        home(a).headerScroll();
        assertEquals("正在刷新", text(a, R.id.tv_progress));
        TestSupport.waitFor(() -> a.findViewById(R.id.tv_progress).getVisibility() == View.GONE);

        // the footer opens the bill once its disappear animation has run
        a.findViewById(R.id.ll_go_pay).performClick();
        // The footer hides at once, and the detail opens only when its animation ends.
        assertEquals(View.GONE, a.findViewById(R.id.rl_have_unpay_bill).getVisibility());
        // (runs the footer's animation as drawing frames would)
        Animation footer = a.findViewById(R.id.rl_have_unpay_bill).getAnimation();
        long start = AnimationUtils.currentAnimationTimeMillis();
        footer.getTransformation(start, new Transformation());
        // 60 seconds past the start is past the animation's duration, so this call ends it.
        footer.getTransformation(start + 60000, new Transformation());
        // Runs what the animation's end posted, including the start of OrderDetailActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = started(a, OrderDetailActivity.class);
        assertNotNull(i.getSerializableExtra("bill"));

        // a printed coupon code scanned on the home page
        Store.DiscountType dt = new Store.DiscountType();
        dt.discountID = t.store.nextID();
        dt.parkID = park.parkID;
        dt.parkName = park.parkName;
        dt.discountName = "2元停车券";
        dt.value = 2;
        t.store.discountTypes.add(dt);
        // Maps the printed code to the discount type just stored.
        t.store.printedCodes.put("C1003", dt.discountID);
        // parserInfo is PID, the park ID, a comma and the code: PID3101,C1003 here.
        home(a).onActivityResult(HomeFragment.SCAN_CODE, Activity.RESULT_OK,
                new Intent().putExtra("parserInfo", "PID" + park.parkID + ",C1003"));
        TestSupport.waitFor(() -> "优惠券领取申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one coupon is stored for the scanned code.
        assertEquals(1, t.store.coupons.size());
    }

    @Test
    public void nearTabFindsParksOnMapAndList() throws Exception {
        park(3102, "南大街停车场", LON, LAT + 0.002);
        // 0.5 degrees away keeps this park out of the list, so two are expected.
        park(3103, "恐龙园停车场", LON + 0.5, LAT + 0.5);
        t.login(TEL);
        final V3HomeActivity a = launch();
        a.findViewById(R.id.ll_near).performClick();
        TestSupport.settle(); // the map's own first search answers before the location fix
        a.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION")
                .putExtra("latitude", LAT).putExtra("longitude", LON));
        shadowOf(Looper.getMainLooper()).idle();
        final View near = a.findViewById(R.id.fl_near);
        // ll_right switches the near tab to list mode.
        near.findViewById(R.id.ll_right).performClick();
        assertEquals(View.VISIBLE, near.findViewById(R.id.lly_park_listMode).getVisibility());
        final XListView xlist = near.findViewById(R.id.xlist);
        // The list fills once the search around the broadcast location answers.
        TestSupport.waitFor(() -> parks(xlist) == 2 && xlist.getVisibility() == View.VISIBLE);

        // the rentable spaces near the map centre
        Store.Rent rent = new Store.Rent();
        rent.rentID = t.store.nextID();
        rent.parkID = 3102;
        rent.parkName = "南大街停车场";
        rent.parkingSpaceCode = "C-12";
        rent.startTime = new Date();
        rent.endTime = new Date(System.currentTimeMillis() + 8 * 3600 * 1000L);
        t.store.rents.add(rent);
        // tv_chewei switches to rentable spaces, searched after the rent above was added.
        near.findViewById(R.id.tv_chewei).performClick();
        final XListView spaces = near.findViewById(R.id.llPublicParkList);
        TestSupport.waitFor(() -> parks(spaces) == 1 && spaces.getVisibility() == View.VISIBLE);
        assertEquals("C-12", ((RentableParkingSpace) spaces.getAdapter().getItem(spaces.getHeaderViewsCount()))
                .getParkingSpaceCode());
    }

    /**
     * Same count as MapActivityTest.rows: adapter items minus header and footer views, or zero
     * with no adapter.
     */
    static int parks(XListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
