/*
 * Runs one map screen: a BaiduMapFragment placed in the map_activity_near container, with two tabs
 * and a mode icon that pass the user's choices on to it. onCreate reads launch extras and any
 * saved state, and initView turns them into the fragment's argument bundle. registerReceivers then
 * forwards each listed broadcast to every fragment in the fragments list, and initService starts
 * the location and network services that onDestroy stops again. Fragments opened later through the
 * shared switch listener replace the current one on the back stack and join the same broadcast
 * list. The back key and goBack ask the map fragment's search mode whether to finish or return to
 * scan mode.
 */
package cn.com.pelrara.mobilepark.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BaseFragment;
import cn.com.pelrara.mobilepark.BaseFragmentActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.netaccess.NetAccessService;
import cn.com.pelrara.mobilepark.park.BaiduMapFragment;
import cn.com.pelrara.mobilepark.receiver.LocationService;

import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapActivity extends BaseFragmentActivity implements View.OnClickListener{
    private final static String TAG = MapActivity.class.getSimpleName();

    // 用来广播消息
    private BroadcastReceiver receiver = null;
    /**
     * Set in initView to the support fragment manager; goBack, onSaveInstanceState and onClick use
     * it without a null check, so they rely on initView having run in onCreate.
     */
    private FragmentManager fManager = null;


    /**
     * Every fragment here gets each broadcast in onReceive. initView adds the map fragment and
     * fsListener.onNew adds each fragment it opens. onBack removes a popped fragment unless it is
     * also in mainfragments, which keeps the map fragment listening for the whole life of the
     * activity.
     */
    private List<BaseFragment> fragments = Collections.synchronizedList(new ArrayList<BaseFragment>());
    // 不可移动的fragment清单
    private List<BaseFragment> mainfragments = Collections.synchronizedList(new ArrayList<BaseFragment>());

    /**
     * Given to every fragment this activity creates, so any of them can open a new fragment in its
     * own container or go back.
     */
    private BaseFragment.FragmentSwitchListoner fsListener;
    /**
     * Time in milliseconds of the last back press that was consumed; starting at 0 makes the first
     * press count as a new one.
     */
    private long backTime = 0;
    /**
     * 0 selects the near tab (tv_fujin) and 1 the parking-space tab (tv_chewei); read from the
     * intent, replaced by saved state, then changed by onClick.
     */
    private int showType = 0;// 找车位 找停车场
    /**
     * Passed unchanged into the map fragment's arguments; only saved state changes it here.
     */
    private int showMode = 1;// 车位模式

    private FrameLayout mFlNear;// 主显示区域
    /**
     * Holds only mFlNear, added in initView; map() walks it.
     */
    private List<FrameLayout> flList;// 显示区域清单

    /**
     * Stays -1 unless saved state supplies a value; forwarded to the map fragment as rentType.
     */
    private int rentType = -1;// 租赁型

    private TextView tvFuJin;
    private TextView tvCheWei;
    /**
     * Park and space come only from launch extras; initView forwards the space only when a park is
     * present.
     */
    private Park curPark;// 停车场情况
    private RentableParkingSpace curSpace;// 车位情况
    /**
     * Search keyword from the intent, forwarded only when non-empty.
     */
    private String searchPark;

    // 经纬度
    private double coordY = 0.0;
    /**
     * Latitude (coordY) and longitude (coordX) of the map centre from saved state; 0.0 means none,
     * and initView passes them on only when both are above zero.
     */
    private double coordX = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        // 初始化相关变量
        if (savedInstanceState != null){
            // initData runs in both branches so launch extras are read first and the saved values
            // below override them; for example a saved showType of 1 replaces an intent showType
            // of 0.
            initData();
            // 获取rentType
            if (savedInstanceState.containsKey("rentType"))
                rentType = savedInstanceState.getInt("rentType");

            if (savedInstanceState.containsKey("showType"))
                showType = savedInstanceState.getInt("showType");

            if (savedInstanceState.containsKey("showMode"))
                showMode = savedInstanceState.getInt("showMode");


            // y and x are written by onSaveInstanceState as the map centre's latitude and
            // longitude.
            if (savedInstanceState.containsKey("y"))
                coordY = savedInstanceState.getDouble("y");

            if (savedInstanceState.containsKey("x"))
                coordX = savedInstanceState.getDouble("x");

        }else{
            initData();
        }


        // Order matters: initView needs showType, coordinates and extras set above, and the
        // receiver registered next forwards to the fragments list that initView fills.
        initView();
        // 注册消息接收者 - 注册后，可接受自定义广播消息，并且根据消息内容改变界面
        registerReceivers();


        // 开启位置服务
        initService();
    }

    // 初始化Activity之间的相关数据
    private void initData(){
        // showType
        Intent intent = getIntent();
        // Defaults to 0, the near tab, when the extra is missing.
        showType = intent.getIntExtra("showType", 0);
        // Park and parking space arrive as Serializable extras and stay null when absent.
        if (intent.hasExtra("park"))
            curPark =(Park) intent.getSerializableExtra("park");
        if (intent.hasExtra("parkingSpace"))
            curSpace = (RentableParkingSpace) intent.getSerializableExtra("parkingSpace");
        if (intent.hasExtra("searchPark"))
            searchPark = intent.getStringExtra("searchPark");

    }

    /**
     * 界面初始化
     */
    public void initView() {
        flList = new ArrayList<FrameLayout>();

        switchView = (ImageView)findViewById(R.id.img_map_switch);

        tvFuJin = (TextView)findViewById(R.id.tv_fujin);
        tvFuJin.setOnClickListener(this);
        tvCheWei = (TextView)findViewById(R.id.tv_chewei);
        tvCheWei.setOnClickListener(this);

        // Tab look mirrors showType: the selected tab gets the selected background and white text,
        // the other the normal background and dark grey text (51, 51, 51).
        if (showType == 1){
            tvFuJin.setBackgroundResource(R.drawable.tab_left_normal);
            tvCheWei.setBackgroundResource(R.drawable.tab_right_selected);
            tvFuJin.setTextColor(Color.rgb(51, 51, 51));
            tvCheWei.setTextColor(Color.WHITE);
        }else{
            tvFuJin.setBackgroundResource(R.drawable.tab_left_selected);
            tvFuJin.setTextColor(Color.WHITE);
            tvCheWei.setBackgroundResource(R.drawable.tab_right_normal);
            tvCheWei.setTextColor(Color.rgb(51, 51, 51));
        }


        switchViewLayout = (LinearLayout)findViewById(R.id.img_map_switch_layout);
        switchViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the map fragment to toggle its mode and shows the icon for the mode it
                // returns: 0 shows map_park, 1 shows near_park, any other value leaves the icon as
                // it is. Nothing happens if the container holds a different fragment.
                if (fManager != null){
                    BaseFragment baseFragment = (BaseFragment)fManager.findFragmentById(R.id.map_activity_near);
                    if (baseFragment instanceof BaiduMapFragment){
                        BaiduMapFragment mapFragment = (BaiduMapFragment)baseFragment;

                        int mode = mapFragment.switchMode();
                        if (mode == 0){
                            switchView.setImageResource(R.drawable.map_park);
                        }else if (mode == 1){
                            switchView.setImageResource(R.drawable.near_park);
                        }
                    }
                }
            }
        });
        // 地图区域
        mFlNear = (FrameLayout) findViewById(R.id.map_activity_near);
        flList.add(mFlNear);

        // One listener shared by all fragments: onNew opens a fragment of the given class in place
        // of the caller, onBack pops the back stack, and onHandleParent does nothing.
        fsListener = new BaseFragment.FragmentSwitchListoner() {
            @Override
            public void onNew(BaseFragment oldFragment,
                              Class<? extends BaseFragment> newFragmentSubclass, Bundle arg) {

                Log.i(TAG, "[fsListener.onNew]start");


                // The transaction comes from the old fragment's own manager, and the replace below
                // targets oldFragment.getId(), so the new fragment takes the old one's container.
                FragmentTransaction transaction = oldFragment.getFragmentManager()
                        .beginTransaction();

                try {
                    // Reflection needs a public no-argument constructor; if it fails the error is
                    // logged, nothing is committed and the old fragment stays shown.
                    BaseFragment f = newFragmentSubclass.newInstance();
                    f.setFsListener(fsListener);

                    f.setArguments(arg);
                    // The new fragment is tagged with the old fragment's class name.
                    transaction.replace(oldFragment.getId(), f,
                            oldFragment.getClass().getName());
                    // This back-stack entry is what onBack's popBackStack undoes to bring the old
                    // fragment back.
                    transaction.addToBackStack(null);
                    transaction.commit();

                    // 保存起来，则可以在BaseFragment的handleFragment中统一处理刷新了
                    fragments.add(f);


                } catch (InstantiationException e) {

                    Log.e(TAG, "[fsListener.onNew]", e);
                } catch (IllegalAccessException e) {

                    Log.e(TAG, "[fsListener.onNew]", e);
                }

                Log.d(TAG, "[fsListener.onNew]end");

            }

            @Override
            public void onBack(BaseFragment f) {


                Log.d(TAG, "[fsListener.onBack]start");

                FragmentManager fm = f.getFragmentManager();

                Log.i(TAG, "[fsListener.onBack]start:" + fm);
                // Pops the latest entry of that fragment's manager; fragments in mainfragments
                // stay in the list so they keep receiving broadcasts once shown again.
                fm.popBackStack();
                if (!mainfragments.contains(f)) {
                    fragments.remove(f);
                }

            }

            @Override
            public void onHandleParent(Bundle bundle) {
            }

        };

        // 地图模式
        fManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so only the new
        // map fragment remains in the container.
        fManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction transaction = fManager.beginTransaction();

        BaiduMapFragment f1 = new BaiduMapFragment();


        f1.setTitle(getString(R.string.app_name));
        f1.setFsListener(fsListener);
        // Keys read by the map fragment: showType, showMode and rentType always, coordinates,
        // keyword and park only when present.
        Bundle bundle = new Bundle();
        bundle.putInt("showType",showType);
        bundle.putInt("showMode",showMode);

        bundle.putInt("rentType",rentType);
        // 传入坐标位置
        if (coordY > 0 && coordX > 0){
            bundle.putDouble("y", coordY);
            bundle.putDouble("x",coordX);
        }
        // 搜索关键字
        if (searchPark != null && !searchPark.equals(""))
            bundle.putString("searchPark",searchPark);

        // 单个停车场
        if (curPark != null){
            bundle.putSerializable("park",curPark);
            // Sent together with the park; curSpace may still be null here.
            bundle.putSerializable("parkingSpace",curSpace);
        }

        f1.setArguments(bundle);


        transaction.replace(R.id.map_activity_near, f1,  BaiduMapFragment.class.getName());

        // In a new activity fragments holds only f1 at this point, so mainfragments gets just the
        // map fragment, which onBack then never removes.
        fragments.add(f1);
        mainfragments.addAll(fragments);

        transaction.commit();

        // show 地图
        map(0);


    }


    /**
     * 切换显示区域
     */
    public void map(int index) {
        // index is only checked for sign; every value from 0 up does the same work.
        if (index < 0)
            return;

        BaseFragment curFragment = null;

        for (int i = 0; i < flList.size(); i++) {
            FrameLayout frameLayout = flList.get(i);

            if (fManager != null)
                curFragment = (BaseFragment) fManager.findFragmentById(frameLayout.getId());
        }


        // Walks fragments in order: the first one whose id is the map container starts locating
        // and ends the loop, and each fragment before it stops LocationService if it is running.
        // Right after initView the list holds only f1, so locating starts at once.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getId() == R.id.map_activity_near) {
                ((BaiduMapFragment)fragments.get(i)).startLocate();
                break;
            }else{
                // 关闭定位服务
                if (LocationService.isAlive)
                    stopService(new Intent(getApplicationContext(), LocationService.class));

            }
        }
    }


    // 启动定位服务与网络交互服务
    private void initService() {
        Log.i(TAG, "initService");

        Intent mIntent = new Intent(MapActivity.this, LocationService.class);
        mIntent.putExtra("isFROMMAIN", 1);
        startService(mIntent);

        // 网络交互服务
        mIntent = new Intent(MapActivity.this, NetAccessService.class);
        startService(mIntent);
    }

    /**
     * Stops both services that initService started; onDestroy calls it after unregistering the
     * receiver.
     */
    private void stopService() {
        Intent mIntent = new Intent(getApplicationContext(),
                LocationService.class);
        stopService(mIntent);

        mIntent = new Intent(getApplicationContext(), NetAccessService.class);
        stopService(mIntent);
    }

    private void registerReceivers() {

        // Every action listed here reaches onReceive, which passes it on without checking the
        // action, so a fragment only gets a broadcast if its action is added to this filter.
        IntentFilter i = new IntentFilter();
        i.addAction("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION");
        i.addAction("cn.com.pelrara.changzhoupark.UPDATE_APK");
        i.addAction("cn.com.pelrara.changzhoupark.UPDATE_ITEM_PROGRESS");
        i.addAction("cn.com.pelrara.changzhoupark.UPDATE_CITYINFO");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOGIN");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_REGISTER");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CHECK_SMSCODE");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_SMSCODE");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_FORGET_PASSWORD");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_USERINFO");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_USERINFO");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CHANGE_PASSWORD");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS_BY_USER");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARK");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_NEAR_PARKS");
        // This action has a different prefix from the rest, so senders must use exactly this
        // string.
        i.addAction("cn.com.pelrara.sellmanager.update.BROADCAST_AUTOCOMPLETE_PARKS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_ROUTE");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKIMAGE");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_FAVORITE");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_FAVORITE");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_PARK");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_ROUTE");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_FEEDBACK");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_CHECK");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BIND_PLATE");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOCK_PLATE");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_USABLE_COUPONS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_USABLE_COUPONS");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_COUPONS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_COUPONS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_COUPON_LOGS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_COUPON_LOGS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ADD_COUPON");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GIVE_COUPONS");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_ORDERS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_ORDERS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_ORDER");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ASK_AMOUNT");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ASK_VISITOR_AMOUNT");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOGIN_SUCCESS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARK_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_FAVORITE_PARKIDS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_BIND_PLATE");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_PLATE");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CHANGE_IDENTIFY_PLATE");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_TOAST_MSG");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GUANZHU_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BANGDINGPLATE_MSG");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_MORE_PARKS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_NEAR_PARKS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_MORE_NEAR_PARKS");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER_FOR_HOME");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_MODULE_FORCENTER");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARK_DETAIL");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER_FOR_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_BILLS_FORMSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACEORDER");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GOTO_MAP");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_FULL_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_DISCOUNT_INFO");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT_FOR_PASSWORD_CHANGE");

        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS");
        i.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL");

        // 注册广播信息接受者
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG,"onReceive" + intent.getAction());
                // Each intent goes to every fragment in the list, whether shown or on the back
                // stack, and each fragment's handleFragment decides what to do with it.
                for (BaseFragment pelraraFragment : fragments)
                    pelraraFragment.handleFragment(intent);
            }
        };

        // Paired with unregisterReceivers in onDestroy.
        registerAppReceiver(receiver, i);
    }

    /**
     * Called by onKeyDown with null and usable as a click handler, since v is unused. Search mode
     * 1 finishes the activity, mode 2 returns the map to scan mode, and any other mode, or a
     * non-map fragment, does nothing.
     */
    public void goBack(View v) {
        BaseFragment baseFragment = (BaseFragment)fManager.findFragmentById(R.id.map_activity_near);
        if (baseFragment instanceof BaiduMapFragment){
            BaiduMapFragment mapFragment = (BaiduMapFragment)baseFragment;
            int mode = mapFragment.getSearchMode();
            if (mode == 1){
                finish();
            }else if (mode == 2){
                // 恢复到主窗体
                mapFragment.backScanMode();
            }
        }
    }

    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        // Page end is recorded under the same TAG page name that onResume starts, before
        // super.onPause runs.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();

    }
    //当Activity对象变为就绪状态或重新就绪状态时会调用该方法。
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Teardown runs before super.onDestroy: application data first, then the receiver is
        // removed so no broadcast reaches the fragments, then both services stop.
        PelraraApplication.getInstance().destoryData();
        unregisterReceivers();
        stopService();

        super.onDestroy();
    }

    //监听返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 2000 ms after the last consumed one is recorded and consumed after
            // goBack. A press within 2000 ms also calls goBack but then falls through to the
            // default back handling. For example, presses at 10000 ms and 11500 ms: the first is
            // consumed, the second goes on to super. backTime is not reset by the second press, so
            // further presses within the window also fall through.
            if (System.currentTimeMillis() - backTime > 2000L) {
                backTime = System.currentTimeMillis();
                goBack(null);
                return true;
            } else {
                goBack(null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 保存当前地图的中心点
    @Override
    public void onSaveInstanceState(Bundle outState){
        // 存储对象
        BaseFragment baseFragment = (BaseFragment)fManager.findFragmentById(R.id.map_activity_near);

        // Only a map fragment's state is saved; otherwise just super runs, and onCreate keeps the
        // intent and default values.
        if (baseFragment instanceof BaiduMapFragment) {
            BaiduMapFragment bMapFragment = (BaiduMapFragment) baseFragment;
            // The fragment's own rentType, showType and showMode are saved rather than this
            // activity's fields, so changes made inside the fragment survive recreation.
            outState.putInt("rentType", bMapFragment.rentType);
            outState.putInt("showType", bMapFragment.showType);
            outState.putInt("showMode", bMapFragment.showMode);


            // Centre of the visible map bounds; latitude is saved as y and longitude as x, which
            // initView sends to the new map fragment when both are positive.
            LatLng ll = bMapFragment.mMapView.getMap().getMapStatus().bound.getCenter();
            // 保存当前的点
            outState.putDouble("y", ll.latitude);
            outState.putDouble("x", ll.longitude);

        }

        super.onSaveInstanceState(outState);
    }

    // UI变更
    private LinearLayout switchViewLayout;
    private ImageView switchView;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 切换为找车位
            case R.id.tv_chewei:
                // Only a real switch does work; tapping the tab that is already selected leaves
                // everything as is. showType is updated before changeShowType so the fragment gets
                // the new value.
                if (showType == 0){
                    showType = 1;
                    tvFuJin.setBackgroundResource(R.drawable.tab_left_normal);
                    tvCheWei.setBackgroundResource(R.drawable.tab_right_selected);
                    tvFuJin.setTextColor(Color.rgb(51, 51, 51));
                    tvCheWei.setTextColor(Color.WHITE);

                    BaseFragment baseFragment = (BaseFragment)fManager.findFragmentById(R.id.map_activity_near);
                    if (baseFragment instanceof BaiduMapFragment){
                        BaiduMapFragment mapFragment = (BaiduMapFragment)baseFragment;
                        mapFragment.changeShowType(showType);
                    }

                }
                break;
            // 附近
            case R.id.tv_fujin:
                // 切换为附近 - 看地图
                if (showType == 1){
                    // Same steps as the other tab, reversed: the near tab is selected and the map
                    // fragment gets showType 0.
                    showType = 0;
                    tvFuJin.setBackgroundResource(R.drawable.tab_left_selected);
                    tvFuJin.setTextColor(Color.WHITE);
                    tvCheWei.setBackgroundResource(R.drawable.tab_right_normal);
                    tvCheWei.setTextColor(Color.rgb(51, 51, 51));

                    BaseFragment baseFragment = (BaseFragment)fManager.findFragmentById(R.id.map_activity_near);
                    if (baseFragment instanceof BaiduMapFragment){
                        BaiduMapFragment mapFragment = (BaiduMapFragment)baseFragment;
                        mapFragment.changeShowType(showType);
                    }


                }
                break;

        }
    }

    /**
     * 更改右边的模式切换按钮
     */
    public void changeRightButton(int mode){
        // Same icon mapping as the switch click handler, but the mode comes from the caller; the
        // icon changes only while a map fragment holds the container.
        if (fManager != null){
            BaseFragment baseFragment = (BaseFragment)fManager.findFragmentById(R.id.map_activity_near);
            if (baseFragment instanceof BaiduMapFragment){
                if (mode == 0){
                    switchView.setImageResource(R.drawable.map_park);
                }else if (mode == 1){
                    switchView.setImageResource(R.drawable.near_park);
                }

            }
        }
    }
}
