/*
 * Shows a driving route on a Baidu map, lets the user step through its turns, and hands the route
 * to turn-by-turn navigation. onCreate builds the map, finds the views, reads the launch extras
 * and prepares route search, in that order, because initData already moves the map and may draw a
 * route. A route passed in as JSON is drawn at once. For a park or POI target, endNode is set and
 * LocationService is started, and the first usable location broadcast after onResume runs a
 * driving search whose result initRouteOverlay draws. route and nodeIndex are the shared state
 * read by the Previous and Next buttons, POI taps and the navigation button.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.receiver.LocationService;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RouteMapActivity extends BaseActivity implements BaiduMap.OnMapClickListener {

    /**
     * Used as the log tag and as the page name passed to MobclickAgent in onResume and onPause.
     */
    private static final String TAG = RouteMapActivity.class.getSimpleName();

    /**
     * Recreated on every registerReceivers call in onResume and unregistered in onPause, so it
     * only exists while the activity is in the foreground.
     */
    private BroadcastReceiver receiver = null;
    /**
     * 路线：
     */
    private RouteLine route = null;

    private OverlayManager routeOverlay = null;

    /**
     * 上一个 下一个
     */
    private ImageView mImgPre = null;
    private ImageView mImgNext = null;

    /**
     * Each node shown by nodeClick or onMapPoiClick makes this panel visible, and stepContent gets
     * that node's instructions or the begin or end label.
     */
    private View stepDetail;

    private TextView stepContent;

    private LinearLayout navigationLlt;

    private MapView mMapView = null; // 地图View

    /**
     * 当前的步骤序号：-1为起点，0..n-1为途经步骤，n（步骤数）为终点。
     */
    private int nodeIndex = -2;

    /**
     * 用于显示地图
     */
    private BaiduMap mapCtrl = null;

    private LinearLayout mapLayout; // 地图容器

    /**
     * True while the activity waits for a location fix to start a route search. initData sets it,
     * and the receiver clears it once a fix with positive coordinates has started drivingSearch,
     * so later broadcasts do not search again.
     */
    private boolean isRequestLoc = false;

    /**
     * When there are no extras, this keeps 0, which is TYPE_ROUTE_RESULT.
     */
    private int searchType = 0;// 搜索的类型，在显示时区分

    /**
     * 搜索模块
     */
    private RoutePlanSearch mSearch = null;

    /**
     * The single focus marker for the current step; updateSinglePointOverlay replaces it, so at
     * most one exists on the map.
     */
    private Marker singeleLayer = null;

    /**
     * Values of the searchType extra: 0 draws a route passed in as JSON, 1 routes from the user's
     * location to a Park, 2 routes from the user's location to a PoiInfo.
     */
    public static final int TYPE_ROUTE_RESULT = 0;
    public static final int TYPE_MYLOC2PARK = 1;
    public static final int TYPE_MYLOC2POI = 2;


    /**
     * startNode comes from the location broadcast and endNode from initData; together they form
     * the drivingSearch request.
     */
    private PlanNode startNode;
    private PlanNode endNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which initBaiduMap calls, so it has to stay ahead of
        // initBaiduMap.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏

        Log.d(TAG, "[onCreate]start");

        // initBaiduMap sets the layout that initView searches, and initData uses mapCtrl, so this
        // order is required. mSearch is created last but is only used by the receiver, which is
        // registered later in onResume.
        initBaiduMap();
        initView();
        initData();
        initSearch(); // 搜索功能的初始化

        Log.d(TAG, "[onCreate]end");
    }

    /**
     * 初始化View模块，上一个、下一个及导航按钮点击事件
     */
    private void initView() {

        stepDetail = findViewById(R.id.step_detail);
        stepContent = (TextView) findViewById(R.id.step_content);

        navigationLlt = (LinearLayout) findViewById(R.id.navigation);

        mImgPre = (ImageView) findViewById(R.id.pre);
        mImgNext = (ImageView) findViewById(R.id.next);

        // Both arrows share one listener; nodeClick tells them apart by comparing the clicked
        // view.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nodeClick(v);
            }
        };
        // Starts the arrows in the state nodeClick gives position -1: Previous greyed out and not
        // clickable, Next active.
        mImgPre.setImageResource(R.drawable.left_unable);
        mImgPre.setClickable(false);
        mImgPre.setOnClickListener(onClickListener);

        mImgNext.setImageResource(R.drawable.right);
        mImgNext.setClickable(true);
        mImgNext.setOnClickListener(onClickListener);


        navigationLlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // route is only set in initRouteOverlay, so nothing can be navigated until a route
                // has been drawn.
                if(route==null){
                    showToast("请选好起点和终点");
                    return ;
                }
                if(BaiduNaviManager.isNaviInited()){

                    // The route's start and terminal are converted with the "bd09ll2gcj"
                    // coordinate type before they become navigation nodes.
                    BDLocation startBD = new BDLocation();
                    startBD.setLatitude(route.getStarting().getLocation().latitude);
                    startBD.setLongitude(route.getStarting().getLocation().longitude);
                    BDLocation startTo = LocationClient.getBDLocationInCoorType(startBD, "bd09ll2gcj");

                    BDLocation endBD = new BDLocation();
                    endBD.setLatitude(route.getTerminal().getLocation().latitude);
                    endBD.setLongitude(route.getTerminal().getLocation().longitude);
                    BDLocation endTo = LocationClient.getBDLocationInCoorType(endBD, "bd09ll2gcj");

                    // BNRoutePlanNode takes longitude before latitude, the reverse of LatLng. This
                    // local startNode hides the PlanNode field of the same name.
                    BNRoutePlanNode startNode = new BNRoutePlanNode(startTo.getLongitude(), startTo.getLatitude(), "从这里开始", null, 0);
                    BNRoutePlanNode endNode = new BNRoutePlanNode(endTo.getLongitude(), endTo.getLatitude(), "到这里结束", null, 0);
                    List<BNRoutePlanNode> nodes = new ArrayList<BNRoutePlanNode>();
                    nodes.add(startNode);
                    nodes.add(endNode);
                    // The start node is passed to the listener so that it can be forwarded to
                    // BaiduGuideActivity once the navigator is ready.
                    BaiduNaviManager.getInstance().launchNavigator(RouteMapActivity.this, nodes, 1, true, new BaiduRoutePlanListener(startNode));
                }else{
                    showToast("百度导航初始化失败");
                }
            }
        });

        // 初始化标题控件
        setPageTitle("路线规划");

        // 初始化返回控件
        initGoBack();
    }

    /**
     * 初始化百度地图
     */
    private void initBaiduMap() {

        // The MapView is built in code with zoom and scale controls turned off, then added to fill
        // the bmapView container of this layout.
        setContentView(R.layout.routeplan2);
        mapLayout = (LinearLayout) findViewById(R.id.bmapView);
        mMapView = new MapView(RouteMapActivity.this, new BaiduMapOptions().zoomControlsEnabled(false).scaleControlEnabled(false));
        mapLayout.addView(mMapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mapCtrl = mMapView.getMap();

        // Sets the initial zoom to 12. Later newLatLng moves only change the centre and keep the
        // zoom, while zoomToSpan refits it to the drawn route.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.0f);
        mapCtrl.setMapStatus(msu);

        //设置地图click事件监听
        mapCtrl.setOnMapClickListener(this);
    }

    /**
     * Centres the map on the launch target for the given searchType without drawing a route,
     * setting endNode or requesting a location.
     */
    private void initMapNeedData() {
        Bundle bundle = getIntent().getExtras();

        searchType = bundle.getInt("searchType");

        String json;
        switch (searchType) {
            case TYPE_ROUTE_RESULT:
                json = bundle.getString("drivingRouteResult");
                if (json != null) {
                    DrivingRouteResult getDrivingRouteResult = DataAccessFacade.json2class(json, DrivingRouteResult.class);
                    if (getDrivingRouteResult != null
                            && (getDrivingRouteResult.getRouteLines().get(0).getStarting()) != null) {
                        mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(getDrivingRouteResult.getRouteLines().get(0)
                                .getStarting().getLocation()));
                    }
                }
                break;
            case TYPE_MYLOC2PARK:
                Park park = (Park) bundle.getSerializable("park");
                if (park != null) {
                    mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(park.getCoordinateY(), park.getCoordinateX())));
                }
                return;
            case TYPE_MYLOC2POI:
                break;
            default:
                return;
        }
        // Reached for TYPE_ROUTE_RESULT and TYPE_MYLOC2POI, because the park case and unknown
        // types return first.
        json = bundle.getString("poi");
        if (json != null) {
            PoiInfo poiInfo = DataAccessFacade.json2class(json, PoiInfo.class);
            mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(poiInfo.location));
        }
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchType = bundle.getInt("searchType", 0);
        }

        String json;
        switch (searchType) {
            case TYPE_ROUTE_RESULT:///路线结果


                json = bundle.getString("drivingRouteResult");
                if (json != null) {
                    // initRouteOverlay catches its own failures, including a null result, and
                    // shows the not-found toast instead of throwing.
                    DrivingRouteResult getDrivingRouteResult = DataAccessFacade.json2class(json, DrivingRouteResult.class);
                    initRouteOverlay(getDrivingRouteResult);
                    // After zoomToSpan fits the whole route, this moves the centre to the route's
                    // starting point.
                    if (getDrivingRouteResult != null
                            && (getDrivingRouteResult.getRouteLines().get(0).getStarting()) != null) {
                        mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(getDrivingRouteResult.getRouteLines().get(0)
                                .getStarting().getLocation()));
                    }
                }
                break;
            case TYPE_MYLOC2PARK:///起点为用户位置，终点为停车场
                Park park = (Park) bundle.getSerializable("park");
                if (park != null) {
                    // Park's coordinateY is used as latitude and coordinateX as longitude,
                    // following the LatLng(latitude, longitude) argument order.
                    endNode = PlanNode.withLocation(new LatLng(park.getCoordinateY(), park.getCoordinateX()));
                    mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(park.getCoordinateY(), park.getCoordinateX())));
                    //获取经纬度
                    isRequestLoc = true;
                    Intent startService = new Intent(RouteMapActivity.this, LocationService.class);
                    startService(startService);
                }
                // Returns so the POI block below does not overwrite endNode.
                return;
            case TYPE_MYLOC2POI:///起点为用户位置，终点非停车场
                break;
            default:
                return;
        }

        // Runs for TYPE_ROUTE_RESULT and TYPE_MYLOC2POI. Whenever a poi extra is present, it
        // becomes the destination and a location fix is requested.
        json = bundle.getString("poi");
        if (json != null) {
            PoiInfo poiInfo = DataAccessFacade.json2class(json, PoiInfo.class);
            mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(poiInfo.location));
            endNode = PlanNode.withLocation(poiInfo.location);
            //获取经纬度
            isRequestLoc = true;
            Intent startService = new Intent(RouteMapActivity.this, LocationService.class);
            startService(startService);
        }
    }

    /**
     * Removes the existing focus marker, if any, and adds a new one at the step's entrance,
     * leaving exactly one marker. A null step changes nothing.
     */
    private void updateSinglePointOverlay(DrivingRouteLine.DrivingStep step) {
        if (step != null) {
            if (this.singeleLayer != null) {
                this.singeleLayer.remove();
                MarkerOptions markerOptions = new MarkerOptions().icon(new BitmapDescriptorFactory().fromResource(R.drawable.icon_openmap_focuse_mark)).draggable(false).position(step.getEntrance().getLocation());
                this.singeleLayer = (Marker) this.mapCtrl.addOverlay(markerOptions);
            } else {
                MarkerOptions markerOptions = new MarkerOptions().icon(new BitmapDescriptorFactory().fromResource(R.drawable.icon_openmap_focuse_mark)).draggable(false).position(step.getEntrance().getLocation());
                this.singeleLayer = (Marker) this.mapCtrl.addOverlay(markerOptions);
            }

        }
    }

    /**
     * 初始化搜索相关
     */
    private void initSearch() {
        mSearch = RoutePlanSearch.newInstance();
        // Only driving results are used, because drivingSearch is the only request this activity
        // makes. The other callbacks are empty.
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {
            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

                // 驾车路线结果回调
                if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    showToast("抱歉，未找到结果");
                    return;
                }

                if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    // 出发、到达地址有岐义
                    return;
                }

                if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Drawing a new result replaces route and resets nodeIndex to -1.
                    initRouteOverlay(drivingRouteResult);
                }
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult result) {
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult result) {
            }

        };
        mSearch.setOnGetRoutePlanResultListener(listener);

        // Navigation is only initialised when initDirs returns true. The navigation button checks
        // isNaviInited before launching.
        if (PelraraApplication.getInstance().initDirs()) {
            PelraraApplication.getInstance().initNavi();
        }

    }

    /**
     * Makes the first route line current and draws it. It sets nodeIndex to -1 before route, so a
     * non-null route always has a valid position. It registers the overlay for marker taps and
     * zooms to fit. Any exception, such as a null result or an empty route list, is logged and
     * shown as not found, and route may already be set by then.
     */
    private void initRouteOverlay(DrivingRouteResult result) {
        try {
            nodeIndex = -1;
            route = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(mapCtrl);
            routeOverlay = overlay;
            mapCtrl.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        } catch (Exception e) {
            Log.e(TAG, "initRouteOverlay failed", e);
            showToast("抱歉，未找到结果");
        }

    }

    /**
     * Positions are -1 for the start, 0..n-1 for the steps and n for the end, and they wrap
     * around. For example, with n = 3, Next goes -1, 0, 1, 2, 3 and then wraps back to -1, and
     * Previous at -1 jumps to 3. Only one branch acts per click, because v is exactly one of the
     * two arrows.
     */
    public void nodeClick(View v) {
        // 保证数据加载成功后，再点击节点，切换节点图标
        if (route == null) {
            return;
        }

        if (mImgPre.equals(v) && nodeIndex == -1) {
            // 当位置为起点时，点击前一个，则跳到终点
            nodeIndex = route.getAllStep().size();
            stepDetail.setVisibility(View.VISIBLE);
            stepContent.setText(R.string.end_tag);

            mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(route.getTerminal().getLocation()));
            // The terminal is not a step, so at the end the marker sits on the entrance of the
            // last step, index n - 1.
            updateSinglePointOverlay((DrivingRouteLine.DrivingStep) route.getAllStep().get(nodeIndex - 1));
        }
        else if (mImgPre.equals(v) && nodeIndex == 0) {
            // 当位置为第一个节点时，点击前一个，则跳到起点，将nodeIndex更新为-1
            nodeIndex--;
            stepDetail.setVisibility(View.VISIBLE);
            stepContent.setText(R.string.begin_tag);
            mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(route.getStarting().getLocation()));
            // At the start the marker sits on step 0's entrance, while the map centres on the
            // route's starting point.
            updateSinglePointOverlay((DrivingRouteLine.DrivingStep) route.getAllStep().get(0));
        }
        else if (mImgPre.equals(v) && nodeIndex > 0) {
            // 不是最前面一个位置
            nodeIndex--;
            Object step = route.getAllStep().get(nodeIndex);

            // A step that is not a DrivingStep still moves the index but leaves the map, marker
            // and text as they were.
            if (step instanceof DrivingRouteLine.DrivingStep) {

                mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation()));
                updateSinglePointOverlay((DrivingRouteLine.DrivingStep) route.getAllStep().get(nodeIndex));
                stepDetail.setVisibility(View.VISIBLE);
                stepContent.setText(((DrivingRouteLine.DrivingStep) step).getInstructions());
            }
        }

        // This chain is separate from the Previous chain above. It only acts when v is the Next
        // arrow, so a Previous click that has just set nodeIndex to n does not wrap again here.
        if (mImgNext.equals(v) && nodeIndex == route.getAllStep().size()) {
            // 当位置在终点，点击下一个时，跳回起点
            nodeIndex = -1;
            stepDetail.setVisibility(View.VISIBLE);
            stepContent.setText(R.string.begin_tag);
            mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(route.getStarting().getLocation()));
            updateSinglePointOverlay((DrivingRouteLine.DrivingStep) route.getAllStep().get(0));

        }
        else if (mImgNext.equals(v) && nodeIndex == route.getAllStep().size() - 1) {
            // 当位置为终点前一个时，点击下一个，则跳到终点，将nodeIndex更新为步骤数，即已到终点
            mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(route.getTerminal().getLocation()));
            // The marker goes on step n - 1 before nodeIndex becomes n, which matches the end
            // state reached through Previous from the start.
            updateSinglePointOverlay((DrivingRouteLine.DrivingStep) route.getAllStep().get(nodeIndex));
            nodeIndex++;
            stepDetail.setVisibility(View.VISIBLE);
            stepContent.setText(R.string.end_tag);
        }
        else if (mImgNext.equals(v) && nodeIndex < route.getAllStep().size() - 1) {
            // 不是最后一个节点
            nodeIndex++;
            Object step = route.getAllStep().get(nodeIndex);

            if (step instanceof DrivingRouteLine.DrivingStep) {

                mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation()));
                updateSinglePointOverlay((DrivingRouteLine.DrivingStep) route.getAllStep().get(nodeIndex));
                stepDetail.setVisibility(View.VISIBLE);
                stepContent.setText(((DrivingRouteLine.DrivingStep) step).getInstructions());
            }
        }


        // Previous is disabled only at the start position. Next is disabled only at the end
        // position (step count), so Next from the last step moves to the end.
        if (nodeIndex == -1) {
            mImgPre.setImageResource(R.drawable.left_unable);
            mImgPre.setClickable(false);
        } else {
            mImgPre.setImageResource(R.drawable.left);
            mImgPre.setClickable(true);
        }

        if (nodeIndex == route.getAllStep().size()) {
            mImgNext.setImageResource(R.drawable.right_unable);
            mImgNext.setClickable(false);
        } else {
            mImgNext.setImageResource(R.drawable.right);
            mImgNext.setClickable(true);
        }

    }

    /**
     * 返回（销毁当前Activity）
     *
     * @param v
     */
    @Override
    public void goBack(View v) {
        // Finishing leads to onDestroy, which stops LocationService and destroys the search.
        finish();
    }

    @Override
    public void onMapClick(LatLng point) {

    }

    /**
     * Selects the step whose entrance LatLng exactly equals the tapped POI's position. When no
     * step matches, nodeIndex keeps its previous value and the range check below decides.
     * Returning false leaves the tap to the map's own handling.
     */
    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        if (route == null) {
            return false;
        }
        // 找到点击的节点
        for (int i = 0; i < route.getAllStep().size(); i++) {
            if (((DrivingRouteLine.DrivingStep) route.getAllStep().get(i)).getEntrance().getLocation()
                    .equals(poi.getPosition())) {
                nodeIndex = i;
                break;
            }
        }
        // 当前不在任何步骤上（起点或终点）时不处理
        if (nodeIndex < 0 || nodeIndex >= route.getAllStep().size()) {
            return false;
        }

        mapCtrl.animateMapStatus(MapStatusUpdateFactory.newLatLng(((DrivingRouteLine.DrivingStep) route.getAllStep().get(nodeIndex))
                .getEntrance().getLocation()));
        updateSinglePointOverlay((DrivingRouteLine.DrivingStep) route.getAllStep().get(nodeIndex));
        // 聚焦完成

        stepDetail.setVisibility(View.VISIBLE);
        stepContent.setText(((DrivingRouteLine.DrivingStep) route.getAllStep().get(nodeIndex)).getInstructions());

        return false;
    }

    @Override
    protected void onPause() {
        // Location broadcasts sent while paused are missed. isRequestLoc stays true, so the first
        // broadcast after onResume still starts the search.
        unregisterReceivers();

        mMapView.onPause();
        // 页面统计
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        registerReceivers();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        if (mSearch != null) {
            mSearch.destroy();
        }
        mMapView.onDestroy();
        // Stops the LocationService that initData may have started.
        Intent stopService = new Intent(RouteMapActivity.this, LocationService.class);
        stopService(stopService);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds nothing of its own; onCreate rebuilds route state from the launch intent.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 注册接收器。
     */
    private void registerReceivers() {
        IntentFilter locFilter = new IntentFilter();
        // Only broadcasts with exactly this action string reach the receiver, so the sender must
        // use the same string.
        locFilter.addAction("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION");
        // 注册接收
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                if (intent.getAction().equals("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION")) {
                    // Broadcasts are ignored once a search has been started or when no location
                    // was requested.
                    if (isRequestLoc) {
                        switch (searchType) {
                            case TYPE_MYLOC2PARK:
                            case TYPE_MYLOC2POI:
                                try {
                                    // Missing extras default to -1, and the > 0 test rejects them
                                    // along with any zero or negative coordinate. For example,
                                    // 31.7 and 119.9 start a search, while a broadcast without
                                    // extras leaves isRequestLoc true so the next one can try
                                    // again.
                                    double latitude = intent.getDoubleExtra("latitude", -1);
                                    double longitude = intent.getDoubleExtra("longitude", -1);

                                    if (latitude > 0 && longitude > 0) {

                                        startNode = PlanNode.withLocation(new LatLng(latitude, longitude));
                                        // endNode was set in initData from the park or the POI,
                                        // and the result arrives in onGetDrivingRouteResult.
                                        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(startNode).to(endNode));
                                        isRequestLoc = false;
                                    }

                                } catch (Exception ex) {
                                    Log.e(TAG, ex.getLocalizedMessage());
                                }
                                break;
                            default:
                                // Other search types never need a fix, so listening stops.
                                isRequestLoc = false;
                                break;
                        }

                    }

                }
            }
        };
        registerAppReceiver(receiver, locFilter);
    }

    /**
     * 注销所有的接收器。
     */
    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }

    /**
     * 切换卫星地图和默认地图
     */
    public void setMapMode(View view) {
        // The icon shows the new state: satellite on when switching to satellite, off when
        // returning to the normal map.
        if (mapCtrl.getMapType() == BaiduMap.MAP_TYPE_SATELLITE) {
            ((ImageView) view).setImageResource(R.drawable.main_icon_satellite_off);
            mapCtrl.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        } else {
            ((ImageView) view).setImageResource(R.drawable.main_icon_satellite_on);
            mapCtrl.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * 切换实时路况和默认地图
     */
    public void setTraffic(View view) {
        // Same toggle pattern for live traffic, with the icon tracking the new state.
        if (mapCtrl.isTrafficEnabled()) {
            ((ImageView) view).setImageResource(R.drawable.main_icon_traffic_off);
            mapCtrl.setTrafficEnabled(false);
        } else {
            ((ImageView) view).setImageResource(R.drawable.main_icon_traffic_on);
            mapCtrl.setTrafficEnabled(true);
        }
    }

    /**
     * Keeps the start node given at launch. When the navigator is ready, it opens
     * BaiduGuideActivity with that node under KEY_PLAN_NODE. A failed route plan does nothing.
     */
    public class BaiduRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public BaiduRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(RouteMapActivity.this, BaiduGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_PLAN_NODE", mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
            return;

        }

        @Override
        public void onRoutePlanFailed() {
        }
    }
}
