/*
 * Runs the home screen fragment. It inflates a layout and gives each section container to its own
 * presenter, and that presenter fetches and renders the data for its section. All sections refresh
 * when the view is first created, on a pull-down over-scroll, and when the host calls
 * handleRereshView. Logged-in users get plates, auth, parking spaces, unpaid bills, nearby parks
 * and adverts, while guests get only nearby parks and adverts. Broadcast intents routed through
 * handleFragment map each action to a narrower presenter refresh, or to the in-park map download
 * steps that can end by opening ParkMapActivity. Every presenter is created in initView and then
 * used without null checks, so initView must run before initData or any callback.
 */
package cn.com.pelrara.mobilepark.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseFragment;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.FindCarUtil;
import cn.com.pelrara.mobilepark.findcar.ParkMapActivity;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.util.ScreenUtils;
import cn.com.pelrara.util.view.OverScrollView;

/**
 * @info:首页
 * @fileName:HomeFragment.java
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeNearPartview,
        OverScrollView.OverScrollListener, OverScrollView.OverScrollTinyListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Section containers handed to presenters in initView; ll_home_root is shared by the car,
     * advert and other-info presenters, while the rest each serve one presenter.
     */
    LinearLayout ll_top_root;
    LinearLayout ll_home_root;
    LinearLayout ll_home_auth_part;
    LinearLayout ll_home_near_part;
    OverScrollView osv_part;
    /**
     * Refresh indicator: set to "正在刷新" with 15dp/5dp padding when a refresh starts, to "下拉刷新"
     * while dragging, and hidden by hideRefresh or scrollLoosen.
     */
    TextView tv_progress;
    LinearLayout ll_home_parkspace_part;
    FrameLayout fl_advert_root;
    /**
     * Captured in onCreateView; handleFragment returns early while this or view is still null, so
     * broadcasts that arrive before the view exists are dropped.
     */
    private Activity mActivity;
    private View view;
    /**
     * Base padding for the pull indicator; scrollDistance subtracts half the scroll offset from it
     * and caps the result at 0.
     */
    private static final int PADDING = -30;
    /**
     * Looked up in the host activity's layout rather than this fragment's view, so showCover
     * toggles an overlay owned by the activity.
     */
    private LinearLayout ll_cover;
    private HomeTopPresent homeTopPresent;
    private HomeCarPartPresent homeCarPartPresent;
    private HomeAdvertPresent homeAdvertPresent;
    private HomeOtherInfoPartPresent homeOtherInfoPartPresent;
    private HomeParkingSpacePresent homeParkingSpacePresent;
    private HomeCouponPresent homeCouponPresent;
    /**
     * Request code for the find-car scan in onActivityResult; the coupon scan uses SCAN_CODE,
     * which is 0.
     */
    public static final int CLICK_SCAN_CODE = 1;
    public static final String KEY_PART_TYPE = "KEY_PART_TYPE";
    public static final String KEY_PART_HEIGHT = "KEY_PART_HEIGHT";
    public static final int KEY_PART_TOP = 1;
    public static final int KEY_PART_CAR = 2;
    /**
     * Six equals the number of presenter requests issued by each logged-in refresh branch, and
     * REQUEST_NUM_OFFLINE's two equals the guest branch.
     */
    public static final int REQUEST_NUM_ONLINE = 6;
    public static final int REQUEST_NUM_OFFLINE = 2;
    /**
     * Screen height minus 430dp and the status bar; half of it is passed to the car and
     * parking-space presenters. If dip2px(430) returned 1290 on a 1920px screen with a 72px status
     * bar, pHeight is 558 and each presenter gets 279.
     */
    private int pHeight = 0;
    /**
     * Static, so one counter is shared by every instance of this fragment; initData and
     * hideRefresh both reset it to 0.
     */
    public static int requestNum = 0;
    private HomeAuthPresent homeAuthPresent;
    private HomeNearPresent homeNearPresent;

    /**
     * Public and non-final, so onActivityResult compares against whatever value it holds at the
     * time the result arrives.
     */
    public static int SCAN_CODE = 0;

    @Override
    public void onBaseClick(View v) {

    }

    /**
     * Shows the activity-level cover when b is true and removes it from layout (GONE) otherwise.
     */
    @Override
    public void showCover(boolean b) {
        if (b) {
            ll_cover.setVisibility(View.VISIBLE);

        } else {
            ll_cover.setVisibility(View.GONE);

        }
    }

    /**
     * mActivity must be set before initView, which uses it for findViewById and presenter setup.
     * Binding must come before initView so the section containers exist, and initData comes last
     * because it calls the presenters initView creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = inflater.inflate(R.layout.cz_home, container, false);
        ButterKnife.bind(this, view);
        initView();
        initData();
        return view;
    }

    /**
     * Same request set as initData, but requestNum is not reset here.
     */
    @Override
    public void handleRereshView() {

        Log.e(TAG, "homefragment handleRereshView2");
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText("正在刷新");
        // Restores normal padding, undoing any negative padding left by scrollDistance during a
        // drag.
        tv_progress.setPadding(0, PelraraApplication.dip2px(15), 0, PelraraApplication.dip2px(5));
        // Login is checked on every refresh, so a login state change takes effect at the next
        // refresh without rebuilding the presenters.
        if (UserConfig.isLogin()) {
            //如果已登录，查询车牌，以及车位信息
            homeCarPartPresent.getPlates();
            homeAuthPresent.getUserAuth();
            homeParkingSpacePresent.getParkingSpace();
            homeNearPresent.queryNearParkInfo();
            homeOtherInfoPartPresent.getFreePasswordUnPayBill();
            homeAdvertPresent.getAdvertList();

        } else {
            homeNearPresent.queryNearParkInfo();
            homeAdvertPresent.getAdvertList();
        }
    }

    public void initView() {
        // Measured once at view creation; a later change in screen height is not reflected in the
        // heights given to presenters.
        pHeight = PelraraApplication.getScreenHeight() - PelraraApplication.dip2px(430) - ScreenUtils.getStatusHeight(getActivity());
        Log.e(TAG, "homefragment initView");
        // Found through the activity, so this only works while the fragment is attached to an
        // activity whose layout has ll_cover.
        ll_cover = mActivity.findViewById(R.id.ll_cover);
        homeTopPresent = new HomeTopPresent(this, this);
        homeTopPresent.initView(ll_top_root, mActivity, 0);
        homeNearPresent = new HomeNearPresent(this, this);
        homeNearPresent.initView(ll_home_near_part, mActivity, 0);

        Log.e(TAG, "homefragment initView 1");
        homeCarPartPresent = new HomeCarPartPresent(this);
        Log.e(TAG, "homefragment initView 1-2");
        // The car presenter draws into the shared root with half of pHeight as its height hint.
        homeCarPartPresent.initView(ll_home_root, mActivity, pHeight / 2);
        homeAdvertPresent = new HomeAdvertPresent(this, this);
        homeAdvertPresent.initView(ll_home_root, mActivity, 0);
        Log.e(TAG, "homefragment initView 2");
        homeParkingSpacePresent = new HomeParkingSpacePresent(this);
        homeParkingSpacePresent.initView(ll_home_parkspace_part, mActivity, pHeight / 2);
        Log.e(TAG, "homefragment initView 3");
        homeCouponPresent = new HomeCouponPresent(this);
        // No container is given; this presenter is used here only to handle coupon QR results in
        // onActivityResult.
        homeCouponPresent.initView(null, mActivity, 0);
        Log.e(TAG, "homefragment initView 4");
        homeOtherInfoPartPresent = new HomeOtherInfoPartPresent(this);
        homeOtherInfoPartPresent.initView(ll_home_root, mActivity, 0);
        Log.e(TAG, "homefragment initView 5");
        homeAuthPresent = new HomeAuthPresent(this);
        homeAuthPresent.initView(ll_home_auth_part, mActivity, 0);
        Log.e(TAG, "homefragment initView 6");
        // Registers this fragment for headerScroll, footerScroll, scrollDistance and scrollLoosen,
        // which drive pull-to-refresh.
        osv_part.setOverScrollListener(this);
        osv_part.setOverScrollTinyListener(this);
        Log.e(TAG, "homefragment initView 7");
        // Both data sections start in their default state until the requests from initData return.
        homeCarPartPresent.showDefault();
        Log.e(TAG, "homefragment initView 8");
        homeParkingSpacePresent.showDefault();
        Log.e(TAG, "homefragment initView 9");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the car and advert presenter threads before the superclass pause.
        homeCarPartPresent.pauseThread();
        homeAdvertPresent.pauseThread();
        super.onPause();
    }

    /**
     * First load after view creation; requestNum is cleared before any request starts.
     */
    private void initData() {
        requestNum = 0;
        Log.e(TAG, "homefragment initData");
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText("正在刷新");
        tv_progress.setPadding(0, PelraraApplication.dip2px(15), 0, PelraraApplication.dip2px(5));
        if (UserConfig.isLogin()) {
            //如果已登录，查询车牌，以及车位信息
            homeCarPartPresent.getPlates();
            homeAuthPresent.getUserAuth();
            homeParkingSpacePresent.getParkingSpace();
            // Same six calls as handleRereshView, in a slightly different order; every request is
            // started right away.
            homeOtherInfoPartPresent.getFreePasswordUnPayBill();
            homeNearPresent.queryNearParkInfo();
            homeAdvertPresent.getAdvertList();
        } else {
            Log.e(TAG, "homefragment initData 2");
            // Guests get only adverts and nearby parks, so car, auth and parking-space sections
            // keep the defaults set in initView.
            homeAdvertPresent.getAdvertList();
            homeNearPresent.queryNearParkInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * Requires the host to be V3HomeActivity, since the cast throws otherwise; answers with that
     * activity's isActivity for index 0.
     */
    @Override
    public boolean isActive() {

        V3HomeActivity activity = (V3HomeActivity) mActivity;
        return activity.isActivity(0);
    }

    @Override
    public void hideRefresh() {
        // Hides the indicator and clears the shared request counter.
        tv_progress.setVisibility(View.GONE);
        requestNum = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, but the superclass always receives the result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCAN_CODE) {
                // The coupon scan returns its text in the "parserInfo" extra, and the coupon
                // presenter interprets it.
                String result = data.getExtras().getString("parserInfo");
                homeCouponPresent.dealQRCodeInfo(result);
            } else if (requestCode == CLICK_SCAN_CODE) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("2dcode");
                String plateNo = bundle.getString("plate");
                // A missing parkID extra becomes 0.
                int targetParkID = bundle.getInt("parkID", 0);
                // A missing plate becomes an empty string, so dealQRCodeInfo always receives a
                // non-null plate.
                if (plateNo == null) {
                    plateNo = "";
                }
                Log.i(TAG, "[find car scan code]" + scanResult);
                homeCarPartPresent.dealQRCodeInfo(scanResult, plateNo, targetParkID);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when the user pulls the header past its threshold; issues the same requests as
     * initData, chosen by login state.
     */
    @Override
    public void headerScroll() {
        Log.e(TAG, "1111headerScroll");
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText("正在刷新");
        tv_progress.setPadding(0, PelraraApplication.dip2px(15), 0, PelraraApplication.dip2px(5));
        if (UserConfig.isLogin()) {
            //如果已登录，查询车牌，以及车位信息
            homeCarPartPresent.getPlates();
            homeAuthPresent.getUserAuth();
            homeParkingSpacePresent.getParkingSpace();
            homeOtherInfoPartPresent.getFreePasswordUnPayBill();
            homeNearPresent.queryNearParkInfo();
            homeAdvertPresent.getAdvertList();
        } else {
            homeNearPresent.queryNearParkInfo();
            homeAdvertPresent.getAdvertList();
        }
    }

    @Override
    public void footerScroll() {

    }

    @Override
    public void scrollDistance(int translationY, int scrollT) {
        Log.e(TAG, "1111scrollDistance");
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText("下拉刷新");
        // With scrollT 20 the padding is -30 - 10 = -40; with scrollT -100 it would be -30 + 50 =
        // 20, which is clamped to 0.
        int p = PADDING - (scrollT / 2);
        if (p > 0) {
            p = 0;
        }
        // Top padding is always 0 here, while left, right and bottom shrink together as the drag
        // grows.
        tv_progress.setPadding(p, 0, p, p);
    }

    @Override
    public void scrollLoosen() {
        // Only hides the indicator; the refresh itself is started from headerScroll.
        tv_progress.setVisibility(View.GONE);
    }

    @Override
    public void communicate(Intent intent) {
        if (intent != null) {
            // A missing type defaults to 1, and only type 4 is handled.
            int type = intent.getIntExtra("type", 1);
            if (type == 4) {
                // The same ResultInfo feeds the top presenter and, for guests only, the
                // parking-space presenter as nearby data.
                homeTopPresent.doWithData((ResultInfo) intent.getSerializableExtra("result"));
                if (!UserConfig.isLogin()) {
                    homeParkingSpacePresent.doWithNear((ResultInfo) intent.getSerializableExtra("result"));
                }
            }
        }
    }

    @Override
    public void handleFragment(final Intent intent) {
        // Null intents and calls made before onCreateView has run are ignored.
        if (intent == null) {
            return;
        }
        if (mActivity == null || view == null) {
            return;
        }

        //定位成功
        if (intent.getAction().equals("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION")) {
            //查询附近停车场
            homeNearPresent.queryNearParkInfo();
        }
        // 车绑定成功
        else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_ADD_PLATE_SUCCESS")) {
            //查询车牌
            homeCarPartPresent.getPlates();
        }
        // 车解绑成功
        else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_PLATE_SUCCESS")) {
            //查询车牌
            homeCarPartPresent.getPlates();
        }
        // 消息中心查询成功消息
        else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARK_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GUANZHU_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_BANGDINGPLATE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_FULL_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_FIFTEEN_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_TEN_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG")) {
            // Every message-center action first refreshes the app-wide message count, and then a
            // few actions also refresh plates or parking spaces.
            PelraraApplication.getInstance().getMsgCount();
            if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG")) {
                homeCarPartPresent.getPlates();
            } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG")
                    || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG")) {
                // Auth messages can change both the plate list and the parking-space list, so both
                // are refreshed.
                homeCarPartPresent.getPlates();
                homeParkingSpacePresent.getParkingSpace();
            } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH")) {
                homeCarPartPresent.getPlates();
            } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG")) {
                // Visitor car messages refresh only parking spaces, while plain car messages
                // refresh only plates.
                homeParkingSpacePresent.getParkingSpace();
            }
        }
        // 绑定手机号成功,查询车
        else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_TEL_BIND_SUCCESS")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_SUCCESS")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG")) {
            // Phone binding, car lock and car sharing all reload the plate list, with no login
            // check.
            homeCarPartPresent.getPlates();
        }
        // 车位分享查询成功
        else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_ALREADY_OVERTIME_RECEIVE_MSG")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_NEAR_OVERTIME_RECEIVE_MSG")) {
            //如果进行了车位分享查询，则主动刷新车位
            if (UserConfig.isLogin()) {
                // Parking-space share and reservation events only refresh when logged in, because
                // guests have no parking-space data.
                homeParkingSpacePresent.getParkingSpace();
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG")) {
            //收到车辆入场消息，刷新首页车位
            if (UserConfig.isLogin()) {
                // Car entry messages also refresh parking spaces, again only for logged-in users.
                homeParkingSpacePresent.getParkingSpace();
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CAR_CERTIFY_SUCCESS")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG")) {
            //车辆认证申请成功，刷新车牌
            if (UserConfig.isLogin()) {
                // Car certification events reload plates only when logged in.
                homeCarPartPresent.getPlates();
            }

        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_SCAN_SAVE")) {
            //停车进行扫码之后保存车位信息，请求停车记录刷新停车位
            homeCarPartPresent.initUserCar();
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_SCAN")) {
            //寻车进行扫码之后,查询车的位置信息
            homeCarPartPresent.initUserCar();
            // Reads the same extras as the find-car branch of onActivityResult, after initUserCar
            // has reloaded the user's cars.
            String scanResult = intent.getStringExtra("2dcode");
            String plateNo = intent.getStringExtra("plate");
            int targetParkID = intent.getIntExtra("parkID", 0);
            // A missing plate becomes an empty string, as in onActivityResult.
            if (plateNo == null) {
                plateNo = "";
            }
            Log.i(TAG, "[find car scan code]" + scanResult);
            homeCarPartPresent.dealQRCodeInfo(scanResult, plateNo, targetParkID);
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_VERSION")) {
            //获取地图版本
            ResultInfo info = (ResultInfo) (intent.getSerializableExtra("result"));
            // A successful version check passes the data on for the current park. On failure a
            // map-check-fail broadcast is sent, which this method handles below by showing a toast
            // and clearing mapDownFlag.
            if (info != null && info.isSuccess()) {
                // The map steps (version, feature, point, 2D-code point) each use
                // FindCarUtil.getParkID() rather than an id from the intent.
                FindCarUtil.getMapVersionR(mActivity, info.getData(), FindCarUtil.getParkID());
            } else {
                //地图校验失败
                mActivity.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL"));
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_FEATURE")) {
            //获取地图特征
            ResultInfo info = (ResultInfo) (intent.getSerializableExtra("result"));
            if (info != null && info.isSuccess()) {
                // A failed or missing feature result is dropped silently, and the same holds for
                // the point and 2D-code steps.
                FindCarUtil.getMapFeatrueR(mActivity, info.getData(), FindCarUtil.getParkID());
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_POINT")) {
            //获取地图逻辑点
            ResultInfo info = (ResultInfo) (intent.getSerializableExtra("result"));
            if (info != null && info.isSuccess()) {
                FindCarUtil.getMapPointR(mActivity, info.getData(), FindCarUtil.getParkID());
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_2DCODE_POINT")) {
            //获取地图逻辑二维码点
            ResultInfo info = (ResultInfo) (intent.getSerializableExtra("result"));
            if (info != null && info.isSuccess()) {
                FindCarUtil.get2DCodePointR(mActivity, info.getData(), FindCarUtil.getParkID());
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL")) {
            //地图校验失败
            if (PelraraApplication.isTopActivity(mActivity, V3HomeActivity.class.getName())) {
                // The toast is shown only while the home activity is in front.
                showToast("场内地图查询失败");
            }

            // Clears the pending-download flag so a later download can set it again.
            if (HomeCarPartPresent.mapDownFlag == 1) {
                HomeCarPartPresent.mapDownFlag = 0;
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_DOWN_MAP")) {
            ResultInfo info = (ResultInfo) (intent.getSerializableExtra("result"));
            if (info != null && info.isSuccess()) {
                // The map image is saved only if the result carries an "img" entry, cast to a byte
                // array.
                if (info.getData().containsKey("img")) {
                    byte[] image = (byte[]) info.getData().get("img");
                    FindCarUtil.saveMapFile(image, FindCarUtil.getParkID());
                }

            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_DOWN_MAP_DATA")) {
            ResultInfo info = (ResultInfo) (intent.getSerializableExtra("result"));
            if (info != null && info.isSuccess()) {
                if (info.getData().containsKey("img")) {
                    // The map data file follows the same "img" key and byte-array cast as the map
                    // image.
                    byte[] mapData = (byte[]) info.getData().get("img");
                    FindCarUtil.saveMapDataFile(mapData, FindCarUtil.getParkID());
                }
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS")) {
            //地图下载成功
            if (HomeCarPartPresent.mapDownFlag == 1) {
                // The flag is cleared before the foreground check, so a download that finishes
                // while the user is elsewhere is consumed and does not open the map later.
                HomeCarPartPresent.mapDownFlag = 0;
                if (!PelraraApplication.isTopActivity(mActivity, V3HomeActivity.class.getName())) {
                    return;
                }
                // With showType 0 the map opens for the current park. With 4 it opens centred on
                // the clicked car, using that car's stay space code if it has one, otherwise its
                // stored find-car point, and otherwise a toast.
                if (homeCarPartPresent.mapShowType == 0) {
                    startActivity(new Intent(mActivity, ParkMapActivity.class).putExtra("parkID", "" + FindCarUtil.getParkID()).putExtra("showType", "0"));
                } else if (homeCarPartPresent.mapShowType == 4 && homeCarPartPresent.mapClickAppcar != null) {
                    if (homeCarPartPresent.mapClickAppcar.getStayParkingspaceCode() != null && !homeCarPartPresent.mapClickAppcar.getStayParkingspaceCode().isEmpty()) {
                        Intent intent1 = new Intent(mActivity, ParkMapActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing ParkMapActivity in the task
                        // instead of stacking a new one.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent1.putExtra("parkID", "" + homeCarPartPresent.mapClickAppcar.getParkID());
                        intent1.putExtra("showType", "4");
                        // Only the space code is known here, so the start point is built with zero
                        // coordinates and an empty name.
                        intent1.putExtra("startPoint", new Point(0, 0, "", homeCarPartPresent.mapClickAppcar.getStayParkingspaceCode()));
                        startActivity(intent1);
                    } else if (FindCarUtil.getFindCarInfo(UserConfig.getUserID(), homeCarPartPresent.mapClickAppcar.getParkID(), homeCarPartPresent.mapClickAppcar.getPlateNo()) != null && FindCarUtil.getFindCarInfo(UserConfig.getUserID(), homeCarPartPresent.mapClickAppcar.getParkID(), homeCarPartPresent.mapClickAppcar.getPlateNo()).carPoint != null) {
                        Intent intent1 = new Intent(mActivity, ParkMapActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent1.putExtra("parkID", "" + homeCarPartPresent.mapClickAppcar.getParkID());
                        intent1.putExtra("showType", "4");
                        intent1.putExtra("startPoint", FindCarUtil.getFindCarInfo(UserConfig.getUserID(), homeCarPartPresent.mapClickAppcar.getParkID(), homeCarPartPresent.mapClickAppcar.getPlateNo()).carPoint);
                        startActivity(intent1);
                    } else {
                        showToast("未查询到您车的位置");
                    }
                }
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_FAIL")) {
            //地图下载失败
            if (HomeCarPartPresent.mapDownFlag == 1) {
                // The failure message appears only if this fragment had a download pending, and
                // the flag is cleared together with it.
                HomeCarPartPresent.mapDownFlag = 0;
                showMessage("场内地图下载失败");
            }
        } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS")) {
            //停车企业身份认证申请成功，查询认证状态
            if (UserConfig.isLogin()) {
                // Enterprise identity certification reloads auth status only for logged-in users.
                homeAuthPresent.getUserAuth();
            }
        }
    }

}
