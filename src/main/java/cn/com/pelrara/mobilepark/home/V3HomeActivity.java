/*
 * Runs the app's main three-tab screen: a home page, a map of nearby parks and a personal page,
 * each a fragment in its own FrameLayout under a bottom bar whose icon, label colour and container
 * visibility change together when a tab is chosen. onCreate restores the map's mode and centre
 * from saved state, builds parallel lists of the tab views, adds the three root fragments,
 * registers broadcast receivers and starts the network, update and location services. A shared
 * switch listener lets any fragment replace itself with a sub-page and pop back, and it keeps the
 * `fragments` list in step so that broadcast intents, which the receiver forwards to every listed
 * fragment, also reach open sub-pages. The class also shows the version-update popup and downloads
 * the package through DownloadManager, handles a double back press to leave, and reacts to
 * location and camera permission results.
 */
package cn.com.pelrara.mobilepark.home;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.BaseFragment;
import cn.com.pelrara.mobilepark.BaseFragmentActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppVersion;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.mycar.MyCarListActivity;
import cn.com.pelrara.mobilepark.netaccess.NetAccessService;
import cn.com.pelrara.mobilepark.qrcode.CaptureActivity;
import cn.com.pelrara.mobilepark.receiver.ApkDownloadComplete;
import cn.com.pelrara.mobilepark.receiver.BaiduSDKReceiver;
import cn.com.pelrara.mobilepark.receiver.LocationService;
import cn.com.pelrara.mobilepark.receiver.UpdateService;

import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 项目v3版本入口Activity
 *
 */
public class V3HomeActivity extends BaseFragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private static final int PADDING = -30;
    private static final String TAG = V3HomeActivity.class.getSimpleName();

    /**
     * Created in registerReceivers and unregistered in onDestroy through unregisterReceivers.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Registered on the application context rather than this activity; non-null means it is
     * currently registered, and it is reset to null on unregister so a later
     * registerBDSDKReceivers call registers it again.
     */
    private BaiduSDKReceiver bdReceiver = null;

    /**
     * Index of the selected tab, one of TAG_HOME, TAG_NEAR or TAG_MY; written by switchPage and
     * switchPageByID and read by isActivity.
     */
    private int curFragment = 0;

    /**
     * Assigned in initView; it stays null until then, which is why switchPage and switchPageByID
     * check it before use.
     */
    private FragmentManager fManager = null;

    //本页面内部业务Fragment的集合
    private List<BaseFragment> fragments = Collections.synchronizedList(new ArrayList<BaseFragment>());

    /**
     * Holds only the three root fragments; onBack checks it so a root is never dropped from
     * `fragments` when its container pops, while sub-pages are dropped.
     */
    private List<BaseFragment> mainfragments = Collections.synchronizedList(new ArrayList<BaseFragment>());

    /**
     * One row per tab in list order; column 0 is the unselected bottom icon and column 1 the
     * selected one, filled in initData.
     */
    private int[][] bottomIvs = new int[3][2];
    /**
     * Maps list position i to a row of bottomIvs; as written it is the identity, so tab 1 uses row
     * 1.
     */
    private int[] poss = new int[] { 0, 1, 2 };

    /**
     * Time in milliseconds of the last back press that showed the exit hint; a second press within
     * 2000 ms of it leaves the screen.
     */
    private long backTime = 0;

    /**
     * Whether the launch intent's route extra has been acted on; it is saved and restored so a
     * recreated activity does not open the car list a second time.
     */
    private boolean hasDofromMsg = false;

    /**
     * Tab indexes; they match the positions of the tab views in the parallel lists and the rows of
     * bottomIvs.
     */
    public static final int TAG_HOME = 0;
    public static final int TAG_NEAR = 1;
    public static final int TAG_MY = 2;
    /**
     * Request code shared by the EasyPermissions callbacks and the settings dialog; location uses
     * its own code, 200.
     */
    public static final int REQUEST_CAMERA = 1000;
    private Park curPark;  //当前停车场对象

    /**
     * The one listener handed to every fragment created here, including sub-pages, so they can all
     * push and pop pages the same way.
     */
    private BaseFragment.FragmentSwitchListoner fsListener;

    /**
     * Defaults for the map page; onCreate overwrites them from saved state, otherwise the map gets
     * mode 1 and coordinates 0,0.
     */
    private int showMode = 1;
    private double coordY = 0;
    private double coordX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved values must be read before initView, because initView puts them into the
        // MapFragment's arguments.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Log.e(TAG, "onCreate savedInstanceState");
            if (savedInstanceState.containsKey("hasDoFromMsg")) {
                this.hasDofromMsg = savedInstanceState
                                .getBoolean("hasDoFromMsg");
            }
            if (savedInstanceState.containsKey("showMode")) {
                showMode = savedInstanceState.getInt("showMode");
            }
            if (savedInstanceState.containsKey("y")) {
                coordY = savedInstanceState.getDouble("y");
            }
            if (savedInstanceState.containsKey("x")) {
                coordX = savedInstanceState.getDouble("x");
            }
        }
        // Order matters: views must exist before ButterKnife binds them, initData must fill the
        // tab lists with bound views before initView's switchPage walks those lists, and
        // initDataFromOther runs last, once the tabs are built.
        setContentView(R.layout.cz_main);
        ButterKnife.bind(this);
        initData();
        initView();
        registerBDSDKReceivers();
        registerReceivers();
        initService();
        // Marks the home screen as created on the application object; onDestroy clears the same
        // flag with a null activity.
        PelraraApplication.getInstance().setIsHomeActivityCreated(true, this);
        initDataFromOther();
    }

    @Override
    protected void onPause() {
        // Umeng page tracking: page end is recorded before the activity pause, mirroring onResume,
        // which records page start after the resume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // The push service is started on each resume; the logout broadcasts stop it again.
        PelraraApplication.getInstance().startPushService();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Teardown undoes onCreate: the application flag is cleared, the three services are
        // stopped, the stored device token is emptied and both receivers are unregistered before
        // super.onDestroy.
        PelraraApplication.getInstance()
                        .setIsHomeActivityCreated(false, null);
        stopService();
        UserConfig.setDeviceToken("");
        this.unRegisterBDSDKReceiver();
        this.unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState");
        outState.putBoolean("hasDoFromMsg", hasDofromMsg);
        BaseFragment fragment = (BaseFragment) fManager
                        .findFragmentById(R.id.fl_near);
        if (fragment instanceof MapFragment) {
            MapFragment mf = (MapFragment) fragment;
            outState.putInt("showMode", mf.showMode);
            LatLng point = mf.mMapView.getMap()
                            .getMapStatus().bound.getCenter();
            outState.putDouble("y", point.latitude);
            outState.putDouble("x", point.longitude);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Bottom-bar views for the three tabs; each tab has a clickable layout, an icon and a label.
     */
    @BindView(R.id.ll_home)
    LinearLayout ll_home;
    @BindView(R.id.iv_home)
    ImageView iv_home;
    @BindView(R.id.tv_home)
    TextView tv_home;
    @BindView(R.id.ll_near)
    LinearLayout ll_near;
    @BindView(R.id.iv_near)
    ImageView iv_near;
    @BindView(R.id.tv_near)
    TextView tv_near;
    @BindView(R.id.ll_my)
    LinearLayout ll_my;
    @BindView(R.id.iv_my)
    ImageView iv_my;
    @BindView(R.id.tv_my)
    TextView tv_my;

    /**
     * Containers for the three root fragments; only the selected one is VISIBLE, the others are
     * GONE.
     */
    @BindView(R.id.fl_home)
    FrameLayout fl_home;
    @BindView(R.id.fl_near)
    FrameLayout fl_near;
    @BindView(R.id.fl_my)
    FrameLayout fl_my;

    /**
     * Parallel lists filled in initData in home, near, my order, so index i in every list belongs
     * to the same tab.
     */
    private List<ImageView> ivList;
    private List<LinearLayout> llList;
    private List<FrameLayout> flList;
    private List<TextView> tvList;
    private String searchPark;

    private void initView() {
        Log.e(TAG, "onCreate initView");
        // Shared navigation for all fragments. onNew builds dest through its no-argument
        // constructor, gives it the same listener and initData as arguments, and replaces src in
        // src's own container, tagging it with src's class name. The back-stack entry lets
        // onBack's popBackStack bring src back. If dest cannot be instantiated the exception is
        // only logged and no transaction is committed.
        fsListener = new BaseFragment.FragmentSwitchListoner() {
            @Override
            public void onNew(BaseFragment src, Class<? extends BaseFragment> dest, Bundle initData) {
                Log.i(TAG, "[fsListener.onNew]start");
                FragmentTransaction ft = src.getFragmentManager().beginTransaction();
                try {
                    // 创建用以替换的Fragment,并绑定数据
                    BaseFragment bf = dest.newInstance();
                    bf.setFsListener(fsListener);
                    bf.setArguments(initData);
                    ft.replace(src.getId(), bf, src.getClass().getName());
                    ft.addToBackStack(null);
                    ft.commit();
                    // 加入集合
                    fragments.add(bf);
                } catch (InstantiationException e) {
                    Log.e(TAG, "[fsListener.onNew]", e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "[fsListener.onNew]", e);
                }
                Log.d(TAG, "[fsListener.onNew]end");
            }

            // Parent handling does nothing on this screen.
            @Override
            public void onHandleParent(Bundle initData) {
            }

            @Override
            public void onBack(BaseFragment src) {
                Log.d(TAG, "[fsListener.onBack]start");
                FragmentManager fm = src.getFragmentManager();
                Log.i(TAG, "[fsListener.onBack]start:" + fm);
                // 返回上一界面
                fm.popBackStack();
                if (!mainfragments.contains(src)) {
                    fragments.remove(src);
                }
            }
        };

        Bundle bundle = new Bundle();
        //获取Fragment管理器
        fManager = getSupportFragmentManager();
        //清空fragment集合
        fragments.clear();
        mainfragments.clear();
        //切换事务
        fManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fManager.beginTransaction();
        //移除系统恢复的旧Fragment，避免重复
        removeExisting(transaction, R.id.fl_home);
        removeExisting(transaction, R.id.fl_near);
        removeExisting(transaction, R.id.fl_my);
        //初始化首页Fragment
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setFsListener(fsListener);
        transaction.add(R.id.fl_home, homeFragment, HomeFragment.class.getName());
        fragments.add(homeFragment);
        //初始化附近停车场Fragment
        MapFragment mapFragment = new MapFragment();
        mapFragment.setFsListener(fsListener);
        // Map arguments: show type 0, plus the show mode and centre from saved state or the
        // defaults.
        bundle.putInt("showType", 0);
        bundle.putInt("showMode", showMode);
        bundle.putDouble(MapFragment.KEY_Y, coordY);
        bundle.putDouble(MapFragment.KEY_X, coordX);
        mapFragment.setArguments(bundle);
        transaction.add(R.id.fl_near, mapFragment, MapFragment.class.getName());
        fragments.add(mapFragment);
        //初始化我的Fragment
        MyPageFragment myPageFragment = new MyPageFragment();
        myPageFragment.setFsListener(fsListener);
        transaction.add(R.id.fl_my, myPageFragment, MyPageFragment.class.getName());
        fragments.add(myPageFragment);

        // Snapshot of the three roots taken before any sub-page can be added.
        mainfragments.addAll(fragments);
        transaction.commit();
        // Index 0 is the home fragment, so home is the tab shown first.
        if (fragments.size() > 0) {
            switchPage(fragments.get(0));  //初次默认首页
        }
        ll_home.setOnClickListener(this);
        ll_near.setOnClickListener(this);
        ll_my.setOnClickListener(this);
    }

    /**
     * Adds a remove step to the pending transaction only when the container already holds a
     * fragment; an empty container is left alone.
     */
    private void removeExisting(FragmentTransaction transaction, int containerId) {
        Fragment old = fManager.findFragmentById(containerId);
        if (old != null) {
            transaction.remove(old);
        }
    }

    /**
     * Must run after ButterKnife.bind, since the lists store the bound views; list order fixes
     * each tab's index.
     */
    private void initData() {
        Log.e(TAG, "onCreate initData");
        ivList = new ArrayList<ImageView>() {
        };
        llList = new ArrayList<LinearLayout>();
        flList = new ArrayList<FrameLayout>();
        tvList = new ArrayList<>();
        // Row 0 home, row 1 near, row 2 my; column 0 normal icon, column 1 selected icon.
        bottomIvs[0] = new int[]{R.drawable.cz_bottom_nav01, R.drawable.cz_bottom_nav11};
        bottomIvs[1] = new int[]{R.drawable.cz_bottom_nav02, R.drawable.cz_bottom_nav22};
        bottomIvs[2] = new int[]{R.drawable.cz_bottom_nav03, R.drawable.cz_bottom_nav33};

        ivList.add(iv_home);
        ivList.add(iv_near);
        ivList.add(iv_my);
        llList.add(ll_home);
        llList.add(ll_near);
        llList.add(ll_my);
        flList.add(fl_home);
        flList.add(fl_near);
        flList.add(fl_my);
        tvList.add(tv_home);
        tvList.add(tv_near);
        tvList.add(tv_my);
    }

    /**
     * @Title: registerReceivers
     * @Description: 注册系统广播
     */
    private void registerReceivers() {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        // Every action the receiver reacts to must be listed here; an action missing from the
        // filter is never delivered, even if onReceive tests for it.
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT_FOR_PASSWORD_CHANGE");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT_FOR_ALL");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG");// 车辆广播
        // 车辆认证广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG");
        // 车辆锁定、解锁广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG");
        // 账单结束
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH");
        // 车位及车辆分享广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG");
        // 车辆认证广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG");
        // 取消收藏停车场成功
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARK_MSG");// 停车场广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG");// 我的车辆预约广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG");// 预约广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GUANZHU_MSG");// 车牌被关注广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BANGDINGPLATE_MSG");// 用户与车辆绑定消息广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG");// 停车场认证消息广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_MSG");// 车位广播（老的广播）
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_FULL_MSG");// 车位已满广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG");// 优惠卷领取成功广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_FIFTEEN_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_TEN_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VISITOR");// 审核预约信息
        // 解绑车牌成功
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WITHDRAW_MSG");// 充值帐号余额发生变化
        // 车场自动发布某一车位,并通知该车位附近正在预约的用户
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG");
        // 预约取消，通知空车位信息
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG");
        // 预约到时通知（车位空闲）
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG");
        // 预约到时通知（车位已占用）
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG");
        // 预约到时提醒
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG");
        // 车位共享手动发布
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG");
        // (新)车位占用广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG");
        // 预约成功广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG");
        // 车辆入停窗口广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG");
        // 预约失效，车位空闲（物理锁）广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG");
        // 非预约车位使用完成广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG");
        // 预约车预约车位使用完成广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_NEAR_OVERTIME_RECEIVE_MSG");// 预约到时通知（车位空闲）
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_ALREADY_OVERTIME_RECEIVE_MSG");// 预约到时通知（车位已占用）
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_REPLY_HELP");//问题解决后台回复后状态更新
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PATROL_PROBLEM");//巡检问题
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LONG_RENT_XU"); //月租应缴未缴广播
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_NORMAL_MSG"); //普通消息推送
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LULU_NORMAL_MSG");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ADD_PLATE_SUCCESS");//添加车牌成功
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_PLATE_SUCCESS");//解除绑定车牌成功

        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_TEL_BIND_SUCCESS");//手机绑定成功
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCADT_REFRESH_USER_INFO");//修改昵称成功
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_SUCCESS");//设置/取消了车锁
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CAR_CERTIFY_SUCCESS");//用户已经申请车牌认证
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS");//停车企业身份认证申请成功
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_SCAN_SAVE");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_SCAN");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_VERSION");//获取地图版本

        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_DOWN_MAP");//下载查车地图数据
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_DOWN_MAP_DATA");//下载查车地图扫描数据
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_FEATURE");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_POINT");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_2DCODE_POINT");

        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VERSION");//检查更新APP
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_FAIL");//地图下载失败广播
        filter.addAction("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION");

        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL");

        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS_BY_USER");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_PARK");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_MORE_PARKS");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_NEAR_PARKS");

        // Dispatch by action. Both logout actions stop the push service, open the login screen
        // with CLEAR_TOP and NEW_TASK, show a toast and finish this activity; the password-change
        // one also marks the user logged out. The version-check action shows the update popup when
        // it carries an AppVersion. Every other action in the filter, whether in the long list or
        // not, is passed to handleFragment of each fragment in `fragments`, roots and sub-pages
        // alike.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "onReceive tongtong" + intent.getAction());
                if ("cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT_FOR_PASSWORD_CHANGE"
                                .equals(intent.getAction())) {
                    PelraraApplication.getInstance()
                                    .stopPushService();
                    UserConfig.setLogin(false);
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    loginIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(loginIntent);
                    showToast("用户密码已修改,请重新登录");
                    finish();
                } else if ("cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT_FOR_ALL"
                                .equals(intent.getAction())) {
                    PelraraApplication.getInstance()
                                    .stopPushService();
                    Intent loginIntent = new Intent(context, LoginActivity.class);
                    loginIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(loginIntent);
                    showToast("用户在其它地方登录，您被迫下线");
                    finish();
                } else if (intent.getAction().equals(
                                "cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VERSION")) {
                    // The extra can be missing, in which case nothing is shown.
                    AppVersion ver = (AppVersion) intent.getSerializableExtra("appVersion");
                    if (ver != null) {
                        processVerion(ver);
                    }
                } else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARK_MSG")//接受停车场广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG")//接受车辆广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG")//接受我的车辆广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG")//我的预约广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VISITOR")//预约审核通过或不通过广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG")//车牌认证广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG")//车牌锁定广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_GUANZHU_MSG")//车牌被关注广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_BANGDINGPLATE_MSG")//车辆收到绑定广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS")//取消收藏成功广播消息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_ADD_PLATE_SUCCESS")//添加车牌成功
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS")//解除绑定车牌成功
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH")//收到账单推送
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG")//收到停车场认证推送
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_MSG")//收到车位推送（老的推送）
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_FULL_MSG")//车位已被预约满
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG")//优惠券领取成功推送
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG") //收到分享的车或车位
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_WITHDRAW_MSG")//充值帐号余额发生变化
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG")//车场自动发布某一车位,并通知该车位附近正在预约的用户
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG")//预约取消，通知空车位信息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG")//预约到时通知（车位空闲）
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG")//预约到时通知（车位已占用）
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG")//预约到时提醒
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG")//车位共享手动发布
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG")//(新)车位占用广播
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG")//预约成功广播
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG")//车辆入停窗口广播
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG")//预约失效，车位空闲（物理锁）广播
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG")//非预约车位使用完成广播
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG")//预约车预约车位使用完成广播
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_NEAR_OVERTIME_RECEIVE_MSG")//预约到时通知（车位空闲）
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_ALREADY_OVERTIME_RECEIVE_MSG")//预约到时通知（车位已占用）
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_REPLY_HELP")//问题解决后台回复后状态更新
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_PATROL_PROBLEM")//巡检问题
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_LONG_RENT_XU")//月租应缴未缴
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_TEN_MSG")
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_FIFTEEN_MSG")
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG")
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG")//车辆认证
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_NORMAL_MSG")//收到普通信息
                                || intent.getAction().equals(
                                        "cn.com.pelrara.changzhoupark.BROADCAST_LULU_NORMAL_MSG")
                                ) {
                    if (PelraraApplication.getInstance()
                                    .getMsgCount() > 0) {
                        UserConfig.isLogin();
                    }
                    for (BaseFragment fragment : fragments) {
                        fragment.handleFragment(intent);
                    }
                } else {
                    for (BaseFragment fragment : fragments) {
                        fragment.handleFragment(intent);
                    }
                }
            }
        };
        // Registered through the base class helper; unregisterReceivers undoes it in onDestroy.
        registerAppReceiver(mReceiver, filter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(mReceiver);
    }

    /**
     * Registers the Baidu SDK receiver for its two error actions only once; a second call while
     * bdReceiver is set does nothing.
     */
    public void registerBDSDKReceivers() {
        if (bdReceiver == null) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("permission check error");
            iFilter.addAction("network error");
            bdReceiver = new BaiduSDKReceiver();
            BaseActivity.registerAppReceiver(PelraraApplication.getInstance(), bdReceiver, iFilter);
        }
    }

    /**
     * Safe to call more than once: the null check and reset make later calls no-ops until the
     * receiver is registered again.
     */
    public void unRegisterBDSDKReceiver() {
        if (bdReceiver != null) {
            PelraraApplication.getInstance().unregisterReceiver(bdReceiver);
            bdReceiver = null;
        }
    }

    /**
     * @Title: switchPage
     * @Description: 根据传递的Fragment切换主页面的业务Fragment
     * @param fragment
     */
    public void switchPage(BaseFragment fragment) {
        Log.e(TAG, "onCreate switchPage");
        int id = fragment.getId();
        switch (id) {
            case R.id.fl_home:
                curFragment = TAG_HOME;
                break;
            case R.id.fl_near:
                curFragment = TAG_NEAR;
                break;
            case R.id.fl_my:
                curFragment = TAG_MY;
                break;
        }
        for (int i = 0; i < llList.size(); i++) {
            LinearLayout ll = llList.get(i);
            ImageView iv = ivList.get(i);
            FrameLayout fl = flList.get(i);
            TextView tv = tvList.get(i);
            int pos = poss[i];
            if (fl.getId() == id) {
                iv.setImageResource(bottomIvs[pos][1]);
                fl.setVisibility(View.VISIBLE);
                tv.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
                if (fManager != null) {
                    BaseFragment bf = (BaseFragment)fManager.findFragmentById(fl.getId());
                }
            } else {
                iv.setImageResource(bottomIvs[pos][0]);
                ll.setBackgroundColor(0);
                fl.setVisibility(View.GONE);
                tv.setTextColor(getBaseContext().getResources().getColor(R.color.home_nav_normal));
            }
        }
    }

    /**
     * True when index is the selected tab, e.g. isActivity(TAG_NEAR) is true right after the near
     * tab is tapped.
     */
    public boolean isActivity(int index) {
        return index == curFragment;
    }

    @Override
    public void onClick(View v) {
        // Each bottom-bar layout selects the container of the same tab.
        switch (v.getId()) {
            case R.id.ll_home:
                switchPageByID(R.id.fl_home);
                break;
            case R.id.ll_near:
                switchPageByID(R.id.fl_near);
                break;
            case R.id.ll_my:
                switchPageByID(R.id.fl_my);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - backTime > 2000) {
                backTime = System.currentTimeMillis();
                showToast("再按一次退出程序");
                return true;
            } else {
                UserConfig.setQuit(true);
                int i = Build.VERSION.SDK_INT;
                // API level 8 is Android 2.2; older versions restart the package through
                // ActivityManager instead of going to the launcher.
                if (i >= 8) {//如果版本是2.2及以上
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(home);
                    finish();
                } else if (i < 8) {//如果版本低于2.2
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    activityManager.restartPackage(this.getPackageName());
                }

            }

        }
        // Reached only on the exit path or for keys other than back, since the hint path returns
        // early.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据ID切换不同fragment显示
     *
     * @param id 要显示的页面容器ID（fl_home、fl_near、fl_my）
     */
    public void switchPageByID(int id) {
        Log.e(TAG, "switchPageByID " + id);
        switch (id) {
            case R.id.fl_home:
                curFragment = TAG_HOME;
                break;
            case R.id.fl_near:
                curFragment = TAG_NEAR;
                break;
            case R.id.fl_my:
                curFragment = TAG_MY;
                break;
        }
        Log.e(TAG, "llList.size() "+llList.size());
        for (int i = 0; i < llList.size(); i++) {
            LinearLayout ll = llList.get(i);
            ImageView iv = ivList.get(i);
            FrameLayout fl = flList.get(i);
            TextView tv = tvList.get(i);
            int pos = poss[i];
            Log.e(TAG, "fl.getId() "+ fl.getId());
            Log.e(TAG, "id " +id );

            if (fl.getId() == id) {
                iv.setImageResource(bottomIvs[pos][1]);
                fl.setVisibility(View.VISIBLE);
                tv.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
                if (fManager != null) {
                    BaseFragment bf = (BaseFragment)fManager.findFragmentById(fl.getId());
                }
            } else {
                iv.setImageResource(bottomIvs[pos][0]);
                ll.setBackgroundColor(0);
                fl.setVisibility(View.GONE);
                tv.setTextColor(getBaseContext().getResources().getColor(R.color.home_nav_normal));
            }
            // This check sits inside the loop, so it repeats once for each of the three tabs; it
            // requires the fragment currently in fl_near to be a MapFragment.
            if(id==R.id.fl_near){  //选中第2个nav，开启地图定位
                MapFragment map = (MapFragment)fManager.findFragmentById(id);
                map.startLocate();
            }else {
                if(LocationService.isAlive){   //没有选中第2个nav，并且定位服务还开启的，则停止定位服务
                    stopService(new Intent(getApplicationContext(), LocationService.class));
                }
            }
        }

        // Refreshes the first fragment whose id equals the chosen container. Roots come before
        // sub-pages in the list, and a sub-page shares its container's id, so the root of that tab
        // is the one refreshed.
        if(fragments!=null){
            for(int i = 0;i<fragments.size();i++) {
                if (id ==  fragments.get(i).getId()) {
                    fragments.get(i).handleRereshView();
                    break;
                }
            }
        }
    }

    private void initService() {
        Log.i(TAG, "initService");
        // Network access and update services start at once; location waits for the permission
        // check on Android 6.0 and above.
        startService(new Intent(this, NetAccessService.class));
        startService(new Intent(this, UpdateService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }else {
            startLocaion();
        }
    }

    /**
     * The extra marks the location service as started from this screen.
     */
    private void startLocaion(){
        Intent i = new Intent(this, LocationService.class);
        i.putExtra("isFROMMAIN", 1);
        startService(i);
    }

    /**
     * Stops the three services started by this screen; it takes no arguments, unlike the inherited
     * stopService(Intent) it calls.
     */
    private void stopService() {
        stopService(new Intent(getApplicationContext(), LocationService.class));
        stopService(new Intent(getApplicationContext(), NetAccessService.class));
        stopService(new Intent(getApplicationContext(), UpdateService.class));
    }

    /**
     * The update popup currently built; the dismiss listeners created in processVerion refer to
     * this field.
     */
    private PopupWindow updateWidow;

    /**
     * @Title: processVerion
     * @Description: 处理版本更新
     */
    protected void processVerion(final AppVersion ver) {
        if (UserConfig.getHuLveUpdateVersion(ver.getVersionName()) > 0) return;
        updateWidow = new PopupWindow(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.update_tips_layout, null);
        TextView tv_version_name = (TextView) contentView.findViewById(R.id.tv_version_name);
        TextView tv_version_size = (TextView) contentView.findViewById(R.id.tv_version_size);
        TextView tv_update_content = (TextView) contentView.findViewById(R.id.tv_update_content);
        TextView tv_update_ok = (TextView) contentView.findViewById(R.id.tv_update_ok);
        TextView tv_hulve = (TextView) contentView.findViewById(R.id.tv_hulve);
        ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
        tv_version_name.setText("最新版本:"+ver.getVersionName());
        tv_update_content.setText(ver.getRemark());
        tv_update_content.setMovementMethod(new ScrollingMovementMethod());
        // The size is printed with two decimals, e.g. a size of 12.345 becomes "版本大小:12.35M".
        tv_version_size.setText(String.format("版本大小:%.2fM", ver.getFileSize()));


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWidow.dismiss();
            }
        });
        // The target file is the last URL path segment inside the public Downloads directory, e.g.
        // a URL ending in app.apk maps to <external storage>/Download/app.apk. If
        // ApkDownloadComplete reports that file as downloaded for this version it is installed
        // directly; otherwise the old file is deleted and a new download is queued.
        tv_update_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWidow.dismiss();
                try {
                    Uri resource = Uri.parse(ver.getDownloadUrl());
                    String filename = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath()
                                    + "/"
                                    + Environment.DIRECTORY_DOWNLOADS
                                    + "/" + resource.getLastPathSegment();

                    File f = new File(filename);
                    if (ApkDownloadComplete.isDownloaded(V3HomeActivity.this, f, ver.getVersionName())) {
                        ApkDownloadComplete.installApk(V3HomeActivity.this, new File(filename));
                    } else {
                        f.delete();
                        // 准备下载
                        DownloadManager.Request request;
                        DownloadManager downloadManager;
                        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        request = new DownloadManager.Request(resource);

                        try {
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                            resource.getLastPathSegment());
                            // The queued id is stored in ApkDownloadComplete, which handles
                            // installation when the download finishes.
                            ApkDownloadComplete.setDownLoadID(downloadManager.enqueue(request));
                        } catch (Exception expt) {
                            Log.e(TAG, "[processVerion]", expt);
                            new AlertDialog.Builder(V3HomeActivity.this,R.style.AlertDialog)
                                            .setTitle("未发现sd卡")
                                            .setMessage("未发现有效的sd卡，请安装好sd卡后重试。")
                                            .show();
                        }
                    }
                } catch (Exception expt) {
                    Log.e(TAG, "[processVerion]", expt);
                    showToast("下载失败");
                }
            }
        });
        tv_hulve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the version name so the next check for the same name returns early in
                // processVerion.
                UserConfig.setHuLveUpdateVersion(ver.getVersionName());
                updateWidow.dismiss();
            }
        });
        updateWidow.setContentView(contentView);
        updateWidow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        updateWidow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes touches and the back key while shown.
        updateWidow.setFocusable(true);
        // ARGB colour with alpha 0xC0, a mostly opaque black that dims the screen behind the
        // popup.
        ColorDrawable dw = new ColorDrawable(0xC0000000);
        updateWidow.setBackgroundDrawable(dw);
        updateWidow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Acts on the launch intent's route extra once per activity: value 2 opens the car list, and
     * any value, 0 included, sets the flag so a recreated activity skips this step.
     */
    private void initDataFromOther() {
        if (!hasDofromMsg) {
            int fromroute = getIntent().getIntExtra(
                            "KEY_FROM_ROUTE_TO_MAIN", 0);
            if (fromroute == 2) {
                Intent intent = new Intent(this,MyCarListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            hasDofromMsg = true;
        }
    }

    /**
     * Request code 200 is the one matched in onRequestPermissionsResult, which starts location
     * when the first result is granted.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        }else{
            startLocaion();
        }
    }

    /**
     * Only the camera request code opens the scanner. It is started from fragments.get(0), the
     * home fragment, so the result goes back to that fragment under HomeFragment.SCAN_CODE.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms){
        Log.i(TAG,"已获取相机权限");
        if(REQUEST_CAMERA == requestCode){
            fragments.get(0).startActivityForResult(new Intent(this, CaptureActivity.class),HomeFragment.SCAN_CODE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms){
        Log.i(TAG,"拒绝权限请求 ");
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                            .setTitle("权限已经被您拒绝")
                            .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                            .setRequestCode(REQUEST_CAMERA)
                            .build()
                            .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // EasyPermissions gets every result and invokes the granted or denied callbacks above; the
        // location request code 200 is handled separately here with a toast when refused.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocaion();
            } else {
                Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void updateView() {

    }
}
