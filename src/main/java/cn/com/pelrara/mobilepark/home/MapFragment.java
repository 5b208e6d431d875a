/*
 * Shows nearby parking lots on a Baidu map (showMode 1) or as lists (showMode 0). The list view
 * can also switch to rentable parking spaces (showType 1). Searches go through MapPresenter, which
 * reports back by request code through netRequestStart, netRequestSuccess, netRequestError and
 * netCheckError; location, favorite and search results also arrive as broadcast intents in
 * handleFragment. Park results are kept in mapParkList, which the gallery and list adapters share;
 * parkBOList2ParkOverlayItemList turns them into MarkerOptions in mItems, and removeMarkers
 * followed by addParkData2Map swaps the markers on the map. Programmatic map moves set isMove
 * first so the next status-change callback does not start another area search, and onCreateView
 * must create the map and run setBaiduMap before initView and initData, which rely on
 * needShowData, showType and the map center it sets.
 */
package cn.com.pelrara.mobilepark.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseFragment;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.BaiduPoint;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ParkInfoBO;
import cn.com.pelrara.mobilepark.bo.ParkingSpacePoint;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.FindCarUtil;
import cn.com.pelrara.mobilepark.findcar.ParkMapActivity;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.mobilepark.home.presenter.MapPresenter;
import cn.com.pelrara.mobilepark.home.presenter.MapPresenterImpl;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.msg.MsgDAO;
import cn.com.pelrara.mobilepark.msg.MsgProcessor;
import cn.com.pelrara.mobilepark.park.BaiduPointsAdapter;
import cn.com.pelrara.mobilepark.park.NearParkAdapter;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.mobilepark.park.ParkDetailInforActivity;
import cn.com.pelrara.mobilepark.park.ParkResultAdapter;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceAdapter;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceDetaiForZActivity;
import cn.com.pelrara.mobilepark.receiver.LocationService;
import cn.com.pelrara.mobilepark.view.BaiduMapView;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.XListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

/**
 * Acts as the BaiduMapView handed to MapPresenterImpl, and as the click and user-click listener
 * for its own views and for the park and space adapters, so most results and taps come back into
 * this one class.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener, OnUserClickListener, BaiduMapView
{
	/**
	 * Request code checked in onActivityResult; a matching RESULT_OK reply carrying a "park" extra
	 * replaces mCurPark, the park that favorite results are matched against.
	 */
	private static final int RequestCode_ParkDetail = 2;
	/**
	 * Argument keys for the initial map center: x is longitude and y latitude, as seen where
	 * LatLng(y, x) is built; both must be positive to be used, otherwise the cached or fallback
	 * center applies.
	 */
	public final static String KEY_X = "x";
	public final static String KEY_Y = "y";
	/**
	 * Argument key for the starting zoom; when absent, the default of 17 in zoomlevel is kept and
	 * passed to the first zoomTo.
	 */
	public final static String KEY_ZOOMLEVEL = "zoomlevel";
	private static final String TAG = MapFragment.class.getSimpleName();
	/**
	 * Values of searchMode: browse is the plain map or list, search is the open keyword panel that
	 * lists POI suggestions from the city search.
	 */
	public static final int SEARCH_MODEL_BROWSE = 1;
	public static final int SEARCH_MODEL_SEARCH = 2;
	public static int PAGENUM = 100;
	/**
	 * Page size sent with every parking-space search; netRequestSuccess treats a returned page
	 * shorter than 10 as the last one and turns paging off.
	 */
	private static final int PAGE_NUM = 10;
	/**
	 * Rent filter for space searches: -1 goes with the label for all, 0 with single-use and 1 with
	 * long-term, as set in initData and the three filter item listeners.
	 */
	public int rentType = -1;
	@BindView(R.id.ll_right)
	LinearLayout ll_right;
	@BindView(R.id.iv_right)
	ImageView iv_right;
	@BindView(R.id.tv_fujin)
	TextView tv_fujin;
	@BindView(R.id.tv_chewei)
	TextView tv_chewei;
	@BindView(R.id.map_search_keyword)
	EditText editMapSearch;
	@BindView(R.id.list_search_keyword)
	EditText editListSearch;
	@BindView(R.id.rl_search_keyWord_rlt)
	RelativeLayout rlListSearchKeyWord; // 列表搜索框
	@BindView(R.id.rl_map_search_keyWord)
	RelativeLayout rlMapSearchKeyWord;// 地图搜索
	@BindView(R.id.tv_map_search)
	TextView tvMapSearch;
	@BindView(R.id.ll_list_search_control)
	LinearLayout ll_list_search_control;
	@BindView(R.id.rlyNoParking)
	LinearLayout rlyNoParking;
	@BindView(R.id.rlyParkingNoNet)
	LinearLayout rlyParkingNoNet;
	@BindView(R.id.tv_no_data)
	TextView tv_no_data;
	@BindView(R.id.btn_goto_map)
	Button btnGotoMap;
	@BindView(R.id.list_search_mode)
	LinearLayout llListSearchMode;
	@BindView(R.id.map_search_mode)
	LinearLayout llMapSearchMode;
	@BindView(R.id.lv_list_search_mode)
	ListView lvListSearchMode;
	@BindView(R.id.lv_map_search_mode)
	ListView lvMapSearchMode;
	@BindView(R.id.list_clear_search_keyword)
	ImageView listSearchClear;
	@BindView(R.id.map_clear_search_keyword)
	ImageView mapSearchClear;
	@BindView(R.id.lly_park_listMode)
	LinearLayout lly_park_listMode; // 列表
	@BindView(R.id.fly_park_mapMode)
	FrameLayout fly_park_mapMode;
	@BindView(R.id.flow)
	ViewFlow flow;
	@BindView(R.id.llPublicParkList)
	XListView listView;
	@BindView(R.id.tv_select_button)
	TextView tv_select_button;
	@BindView(R.id.ll_space_select)
	LinearLayout ll_space_select;
	@BindView(R.id.tv_space_all)
	TextView tv_space_all;
	@BindView(R.id.tv_space_long)
	TextView tv_space_long;
	@BindView(R.id.tv_space_single)
	TextView tv_space_single;
	@BindView(R.id.xlist)
	XListView xlist;
	/**
	 * Read by both search watchers and by the POI and network result handlers to decide which
	 * search box and which list a result belongs to.
	 */
	public int showMode = 1; // 0表示列表 1表示地图
	@BindView(R.id.lly_gallery)
	LinearLayout lly_gallery; // 地图弹窗
	private Activity activity;
	private MapPresenter baiduMapPresenter;
	private Bundle data;
	/**
	 * Reset to browse by backScanMode, MoveToBaiduPoint and the show-on-map actions, and set to
	 * search when a search panel opens.
	 */
	private int searchMode = 1; // 1表示浏览 2表示搜索
	private View view;
	// 地图
	public MapView mMapView = null;
	private BaiduMap mMapController = null;
	BaiduMap.OnMapLoadedCallback mMapListener = null;
	private MKOfflineMap mOffline = null; // 离线地图
	@BindView(R.id.mapViewLayout)
	LinearLayout mapViewLayout; // 地图
	/**
	 * Replaced by the argument value in setBaiduMap and by the finished zoom of every map status
	 * change; a single search-by-user result is recentered at this zoom.
	 */
	private float zoomlevel = 17; // 地图缩放级别
	ImageView requestLocButton;
	private MyLocationData locData = null;
	/**
	 * isRequest is set by requestLocClick and isFirstLoc stays true until the first location
	 * broadcast; either one makes handleFragment pan the map to the new fix.
	 */
	boolean isRequest = false;
	boolean isFirstLoc = true;
	/**
	 * Markers currently on the map for parks, added from the options in mItems; removeMarkers
	 * takes them off the map and empties this list.
	 */
	private ArrayList<Marker> parkOverlays = new ArrayList<Marker>();
	private ArrayList<OverlayOptions> mItems = new ArrayList<OverlayOptions>();
	/**
	 * Same pairing for entrance markers, which are added only while the map sits at its maximum
	 * zoom.
	 */
	private ArrayList<Marker> parkEntranceOverlays = new ArrayList<Marker>();
	private ArrayList<OverlayOptions> parkEntranceItems = new ArrayList<OverlayOptions>();
	/**
	 * Shared by reference with nearParkAdapter and parkAdapter, so every clear, addAll and sort of
	 * this list has to be followed by notifyDataSetChanged on both adapters.
	 */
	private List<Park> mapParkList = new ArrayList<Park>();
	private NearParkAdapter nearParkAdapter;
	private ParkResultAdapter parkAdapter;
	private ParkingSpaceAdapter spaceAdapter;
	/**
	 * Shared with spaceAdapter; its size is the offset for the next page when the user pulls to
	 * load more.
	 */
	private List<RentableParkingSpace> spaceRentList = new ArrayList<RentableParkingSpace>();
	/**
	 * Space whose indoor map was last requested; the map-download broadcast and the space-point
	 * request both read it, and netRequestStart refuses request 1 while it is null.
	 */
	private RentableParkingSpace curClickSpace;
	/**
	 * Park shown in the gallery, and the target of favorite results, which are matched against it
	 * by park ID or outside UID.
	 */
	private Park mCurPark = null;
	private int showType = 0; // 0表示公共停车场 1表示公共车位
	/**
	 * Location display mode shared by the location button, MoveToBaiduPoint and the status-change
	 * callback, which put it back to NORMAL after a programmatic pan.
	 */
	private MyLocationConfiguration.LocationMode mCurBtnType;
	private LatLng currentPt;
	/**
	 * Placeholders until setBaiduMap reads the real limits from the map; the zoom buttons clamp to
	 * them and entrance markers appear only at maxZoomLevel.
	 */
	private float maxZoomLevel = (float) 1;
	private float minZoomLevel = (float) 1;
	/**
	 * Park passed in the arguments; while it is set with a positive park ID, the map-load search,
	 * the first status-change search and location panning are all skipped.
	 */
	private Park needShowData; // 云招中按照地图来查找
	private RentableParkingSpace needShowSpace; // 查询单个车位
	private CustomProgressDialog pd = null;
	/**
	 * Current keyword; clearing either search box through its watcher resets it to empty.
	 */
	private String searchText = "";
	/**
	 * Set just before a programmatic pan so the following onMapStatusChangeFinish skips the area
	 * search and only resets the location mode and button.
	 */
	private boolean isMove = false; // 地图拖动触发搜索
	private PoiSearch mPoiSearch = null;
	/**
	 * Set once the first map load has searched; entrance markers are only shown or removed after
	 * that.
	 */
	private boolean isMapLoaded = false;
	/**
	 * POI suggestion rows for the map and the list search panels, each owned by its own
	 * BaiduPointsAdapter and filled by the POI listener.
	 */
	private List<BaiduPoint> mapBaiduPoints = new ArrayList<>();
	private List<BaiduPoint> listBaiduPoints = new ArrayList<>();
	private BaiduPointsAdapter mapPointAdapter;
	private BaiduPointsAdapter listPointAdapter;
	/**
	 * Handler on the creating thread, used to clear suggestion lists after the current text-change
	 * callback has returned.
	 */
	private Handler handler = new Handler();
	private GeoCoder geoCoder;
	/**
	 * Lets the first status-change finish be ignored when a passed park is being shown, so the map
	 * stays on that park and zoomlevel is not overwritten.
	 */
	private boolean isFirstIn = true; // 第一次进入

	public int getSearchMode()
	{
		return searchMode;
	}

	/**
	 * The title is set in the constructor, before any view exists.
	 */
	public MapFragment()
	{
		setTitle("停车场查询");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Order matters here: the presenter must exist before any search starts, and the map must
		// exist before setBaiduMap reads the arguments into map state.
		data = getArguments();
		activity = getActivity();
		baiduMapPresenter = new MapPresenterImpl(this, activity);
		// initBaiduMap returns the inflated root view; the map setup and the view wiring run only
		// when inflation produced one.
		view = initBaiduMap(inflater, container);
		if (view != null)
		{
			setBaiduMap();// 百度地图设置
			initView();
			initData();
			initLocationOverlay(); // 定位
			mMapView.refreshDrawableState(); // 刷新地图
		}
		return view;
	}

	/**
	 * 他人调用数据初始化
	 */
	private void initData()
	{
		// Without a showMode argument the state set by setBaiduMap and initView stays, so the
		// fragment opens in map mode showing parks.
		if (!data.containsKey("showMode"))
		{
			// 初始化显示
			return;
		}
		// 以 其他地方输入的showMode为准
		showMode = data.getInt("showMode");
		showType = data.getInt("showType");
		rentType = data.getInt("rentType");
		// Arguments with showMode override the defaults; switchMode(int) then starts list searches
		// from the argument or cached center rather than the map, which may not be positioned yet.
		switchMode(showMode);
		initShowType();
		// The filter label follows rentType; a value outside -1, 0 and 1 leaves the label as it
		// was.
		if (rentType == -1)
		{
			tv_select_button.setText("全部");
		}
		else if (rentType == 0)
		{
			tv_select_button.setText("单次");
		}
		else if (rentType == 1)
		{
			tv_select_button.setText("长租");
		}
		// A searchPark argument opens the map search panel with that text; setting the text fires
		// the watcher, which starts a POI search when showMode is 1.
		if (data.containsKey("searchPark"))
		{
			rlMapSearchKeyWord.setVisibility(View.GONE);
			llMapSearchMode.setVisibility(View.VISIBLE);
			searchMode = SEARCH_MODEL_SEARCH;
			String searchString = data.getString("searchPark");
			editMapSearch.setText(searchString);
			editMapSearch.requestFocus();
		}
		// Tab colors mirror showType: the left tab is selected for parks and the right one for
		// spaces, matching what the tab clicks in onClick set.
		if (showType == 1)
		{
			tv_fujin.setBackgroundResource(R.drawable.tab_left_normal);
			tv_chewei.setBackgroundResource(R.drawable.tab_right_selected);
			tv_fujin.setTextColor(0xff333333);
			tv_chewei.setTextColor(Color.WHITE);
		}
		else
		{
			tv_fujin.setBackgroundResource(R.drawable.tab_left_selected);
			tv_fujin.setTextColor(Color.WHITE);
			tv_chewei.setBackgroundResource(R.drawable.tab_right_normal);
			tv_chewei.setTextColor(0xff333333);
		}
	}

	/**
	 * Wires every view listener and adapter; it runs after setBaiduMap, so needShowData and
	 * showType are already known when the passed park is drawn at the end.
	 */
	private void initView()
	{
		ll_right.setOnClickListener(this);
		tv_fujin.setOnClickListener(this);
		tv_chewei.setOnClickListener(this);
		tv_select_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The filter button only opens the dropdown and turns its arrow up; each choice
				// below closes it, sets rentType and asks for the first page of spaces with the
				// new filter.
				if (ll_space_select.getVisibility() == View.GONE)
				{
					ll_space_select.setVisibility(View.VISIBLE);
					tv_select_button.setTextColor(activity.getResources().getColor(R.color.theme_color));
					Drawable drawable = activity.getResources().getDrawable(R.drawable.jiantou_up);
					/// 这一步必须要做,否则不会显示.
					if (drawable != null)
					{
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						tv_select_button.setCompoundDrawables(null, null, drawable, null);
					}
				}
			}
		});
		// All three filter items repeat the same steps with a different rentType; keep them in
		// step with backInitSelectButton, which restores the all state without searching.
		tv_space_all.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ll_space_select.setVisibility(View.GONE);
				tv_select_button.setTextColor(0xff000000);
				tv_select_button.setText("全部");
				rentType = -1;
				searchParkingSpace(0, 0);
				Drawable drawable = activity.getResources().getDrawable(R.drawable.jiantou_down);
				/// 这一步必须要做,否则不会显示.
				if (drawable != null)
				{
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					tv_select_button.setCompoundDrawables(null, null, drawable, null);
				}
			}
		});
		tv_space_long.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ll_space_select.setVisibility(View.GONE);
				tv_select_button.setTextColor(0xff000000);
				tv_select_button.setText("长租");
				rentType = 1;
				searchParkingSpace(0, 0);
				Drawable drawable = activity.getResources().getDrawable(R.drawable.jiantou_down);
				/// 这一步必须要做,否则不会显示.
				if (drawable != null)
				{
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					tv_select_button.setCompoundDrawables(null, null, drawable, null);
				}
			}
		});
		tv_space_single.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ll_space_select.setVisibility(View.GONE);
				tv_select_button.setTextColor(0xff000000);
				tv_select_button.setText("单次");
				rentType = 0;
				searchParkingSpace(0, 0);
				Drawable drawable = activity.getResources().getDrawable(R.drawable.jiantou_down);
				/// 这一步必须要做,否则不会显示.
				if (drawable != null)
				{
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					tv_select_button.setCompoundDrawables(null, null, drawable, null);
				}
			}
		});
		// Each search panel has its own suggestion list and adapter over its own BaiduPoint list,
		// so map and list suggestions never mix.
		lvListSearchMode.setDivider(null);
		lvMapSearchMode.setDivider(null);
		mapPointAdapter = new BaiduPointsAdapter(activity, mapBaiduPoints);
		listPointAdapter = new BaiduPointsAdapter(activity, listBaiduPoints);
		lvMapSearchMode.setAdapter(mapPointAdapter);
		lvListSearchMode.setAdapter(listPointAdapter);
		lvMapSearchMode.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows carry their BaiduPoint as the secondparm tag and rows without one are
				// ignored; picking a map suggestion leaves search mode and moves the map there.
				if (view.getTag(R.string.secondparm) == null)
				{
					return;
				}
				BaiduPoint point = (BaiduPoint) view.getTag(R.string.secondparm);
				MoveToBaiduPoint(point);
			}
		});
		lvListSearchMode.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A list suggestion only recenters the map and leaves the search panel; the
				// resulting status change, with isMove false, runs the area search.
				if (view.getTag(R.string.secondparm) == null)
				{
					return;
				}
				BaiduPoint point = (BaiduPoint) view.getTag(R.string.secondparm);
				searchFromBaiduPoint(point);
			}
		});
		rlListSearchKeyWord.setOnClickListener(this);
		tvMapSearch.setOnClickListener(this);
		btnGotoMap.setOnClickListener(this);
		rlyParkingNoNet.setOnClickListener(this);
		editMapSearch.setOnClickListener(this);
		editListSearch.setOnClickListener(this);
		editMapSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Every change that leaves text starts a city POI search, but only while the map
				// is showing; the list box does the same only in list mode.
				if (s != null && s.length() > 0)
				{
					searchText = s.toString();
					mapSearchClear.setVisibility(View.VISIBLE);
					if (showMode == 1)
					{
						searchParksByBaidu(searchText);
					}
				}
				else
				{
					searchText = "";
					mapSearchClear.setVisibility(View.GONE);
					if (showMode == 1)
					{
						// Posting defers the clear until after the current callback; results that
						// arrive for an empty box are also dropped by the POI listener.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								mapBaiduPoints.clear();
								mapPointAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}


			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		editListSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Typing in the list box closes the park gallery and resets the rent filter to all
				// before any search starts.
				if (lly_gallery.getVisibility() == View.VISIBLE)
				{
					lly_gallery.setVisibility(View.GONE);
				}
				backInitSelectButton();
				if (s != null && s.length() > 0)
				{
					searchText = s.toString();
					listSearchClear.setVisibility(View.VISIBLE);
					if (showMode == 0)
					{
						searchParksByBaidu(searchText);
					}
				}
				else
				{
					searchText = "";
					listSearchClear.setVisibility(View.GONE);
					if (showMode == 0)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								listBaiduPoints.clear();
								listPointAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		mapSearchClear.setOnClickListener(this);
		listSearchClear.setOnClickListener(this);
		// Both park adapters wrap the same mapParkList instance, so one notify per adapter is
		// needed after each change.
		nearParkAdapter = new NearParkAdapter(activity, mapParkList);
		parkAdapter = new ParkResultAdapter(activity, mapParkList);
		parkAdapter.setOnUserClickListener(this);
		// 公用车理列表
		LinearLayout.LayoutParams xlistParams = (LinearLayout.LayoutParams) xlist.getLayoutParams();
		// The margins are cleared in code on the existing layout params, which are cast to
		// LinearLayout params to match the list's parent.
		xlistParams.setMargins(0, 0, 0, 0);// 分别为左上右下
		xlist.setLayoutParams(xlistParams);
		// The park list refreshes by pull only; load-more is off, and a refresh reruns the park
		// search around the map center only while parks are shown.
		xlist.setPullLoadEnable(false);
		xlist.setRefreshTime("从未");
		xlist.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				if (showType == 0)
				{
					searchParks("");
				}
			}

			@Override
			public void onLoadMore()
			{
			}
		});
		// 车位租赁列表
		LinearLayout.LayoutParams listViewParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
		listViewParams.setMargins(0, 0, 0, 0);// 分别为左上右下
		listView.setLayoutParams(listViewParams);
		listView.setDivider(null);
		// Paging for spaces starts off; netRequestSuccess turns it on when a full page of 10
		// arrives.
		listView.setPullLoadEnable(false);
		listView.setRefreshTime("从未");
		listView.setDividerHeight(PelraraApplication.getFixPx(activity, 10));
		// XListView初始化;
		listView.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				// 刷新数据
				if (showType == 1)
				{
					searchParkingSpace(0, 0);
				}
			}

			@Override
			public void onLoadMore()
			{
				// 加载更多
				if (showType == 1)
				{
					// The offset is the number of spaces already loaded, so after two full pages
					// of 10 the next request starts at 20.
					searchParkingSpace(0, spaceRentList.size());
				}
			}
		});
		spaceAdapter = new ParkingSpaceAdapter(activity, spaceRentList);
		spaceAdapter.setOnUserClickListener(this);
		listView.setAdapter(spaceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (view.getTag(R.string.secondparm) == null)
				{
					return;
				}
				// Without login the tap goes to the login screen with function code 17, carrying
				// the same data and rentType extras the detail screen gets.
				if (!UserConfig.isLogin())
				{
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("loginForFunc", 17);
					intent.putExtra("data", (RentableParkingSpace) view.getTag(R.string.secondparm));
					intent.putExtra("rentType", ((RentableParkingSpace) view.getTag(R.string.secondparm)).getRentType());
					activity.startActivity(intent);
					return;
				}
				Intent intent = new Intent(activity, ParkingSpaceDetaiForZActivity.class);
				intent.putExtra("data", (RentableParkingSpace) view.getTag(R.string.secondparm));
				intent.putExtra("rentType", ((RentableParkingSpace) view.getTag(R.string.secondparm)).getRentType());
				activity.startActivity(intent);
			}
		});
		nearParkAdapter.setOnUserClickListener(this);
		xlist.setAdapter(nearParkAdapter);
		xlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (view.getTag(R.string.secondparm) == null)
				{
					return;
				}
				// Park rows open the detail screen with the park as a serializable extra.
				Park park = (Park) view.getTag(R.string.secondparm);
				Intent parkDetailIntent = new Intent(activity, ParkDetailInforActivity.class);
				parkDetailIntent.putExtra("park", park);
				startActivity(parkDetailIntent);
			}
		});
		flow.setAdapter(parkAdapter);
		flow.setmSideBuffer(3);
		flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener()
		{
			@Override
			public void onSwitched(View view, int position)
			{
				// When the gallery settles on a park, every marker option is restyled: the
				// centered park gets the click layouts and the others the normal ones, then the
				// markers are rebuilt and the map pans to it.
				if (view.getTag(R.string.secondparm) == null)
				{
					return;
				}
				Park centerPark = (Park) view.getTag(R.string.secondparm);
				if (centerPark != null)
				{
					mCurPark = centerPark;
				}
				// The others get zIndex i+1 and the match gets size+1, so with 5 options the rest
				// range from 1 to 5 and the selected one is 6, drawn on top.
				for (int i = 0; i < mItems.size(); i++)
				{
					Park tempPark = (Park) ((MarkerOptions) mItems.get(i)).getExtraInfo().getSerializable("park");
					// Match by park ID for dataType 0 and by UID for dataType 1, the same rule
					// newSetDetailView uses to find a park in mapParkList.
					if ((centerPark.getDataType() == 0 && tempPark.getParkID() == centerPark.getParkID())
						|| (centerPark.getDataType() == 1 && centerPark.getUid().equalsIgnoreCase(tempPark.getUid())))
					{
						((MarkerOptions) mItems.get(i)).zIndex(mItems.size() + 1);
						// 如果是单位车位类型
						if (centerPark.getDataType() == 1)
						{
							((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(
								LayoutInflater.from(activity).inflate(R.layout.unknown_park_click, null)));
						}
						else
						{
							// 点击仍然渲染选中状态
							if (centerPark.getSpaceCount() < 0
								|| BitUtils.getBitValue(centerPark.getAppState(), 1) != 1)
							{
								// 如果 是路边车位
								if (centerPark.getIsRoadSide() == 1)
								{
									// 路边车位没车位 就是没车位
									((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(
										LayoutInflater.from(activity).inflate(R.layout.lulu_park_nospace_click, null)));
								}
								else
								{
									// 其他车位没车位，并且没有车位数量
									((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(
										LayoutInflater.from(activity).inflate(R.layout.park_nospace_click, null)));
								}
							}
							else
							{
								// A park counts as having no space data when spaceCount is
								// negative or bit 1 of its appState is not 1; otherwise the count
								// layout is used, so 73 free spaces show as 50+ and 12 show as 12.
								View countView = null;
								if (centerPark.getIsRoadSide() == 1)
								{
									countView = LayoutInflater.from(activity).inflate(R.layout.lulu_park_enough_click,
											null);
								}
								else
								{
									countView = LayoutInflater.from(activity).inflate(R.layout.park_enough_click, null);
								}
								// The count shown follows showType: free spaces while parks are
								// shown, rentable spaces while the space view is active.
								if (showType == 0)
								{ // 显示公用车位
									if (centerPark.getSpaceCount() > 50)
									{
										countView.<TextView>findViewById(R.id.space_count).setText("50+");
									}
									else
									{
										countView.<TextView>findViewById(R.id.space_count)
											.setText(centerPark.getSpaceCount() + "");
									}
								}
								else if (showType == 1)
								{ // 显示单位车位
									if (centerPark.getRentCount() > 50)
									{
										countView.<TextView>findViewById(R.id.space_count).setText("50+");
									}
									else
									{
										countView.<TextView>findViewById(R.id.space_count)
											.setText(centerPark.getRentCount() + "");
									}
								}
								((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(countView));
							}
						}
					}
					else
					{
						((MarkerOptions) mItems.get(i)).zIndex(i + 1);
						if (tempPark.getDataType() == 1)
						{
							// 如果是单位车位类型
							((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(
								LayoutInflater.from(activity).inflate(R.layout.unknown_park_normal, null)));
						}
						else
						{
							// The unselected branch applies the same rules as the selected one,
							// only with the normal layouts.
							if (tempPark.getSpaceCount() < 0
								|| BitUtils.getBitValue(tempPark.getAppState(), 1) != 1)
							{
								// 如果 是路边车位
								if (tempPark.getIsRoadSide() == 1)
								{
									// 路边车位没车位 就是没车位
									((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(activity)
										.inflate(R.layout.lulu_park_nospace_normal, null)));
								}
								else
								{
									// 其他车位没车位，并且没有车位数量
									((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(activity)
										.inflate(R.layout.park_nospcace_normal, null)));
								}
							}
							else
							{
								View countView = null;
								if (tempPark.getIsRoadSide() == 1)
								{
									countView = LayoutInflater.from(activity).inflate(R.layout.lulu_park_enough_normal,
											null);
								}
								else
								{
									countView = LayoutInflater.from(activity).inflate(R.layout.park_enough_normal, null);
								}
								if (showType == 0)
								{ // 显示公用车位
									if (tempPark.getSpaceCount() > 50)
									{
										countView.<TextView>findViewById(R.id.space_count).setText("50+");
									}
									else
									{
										countView.<TextView>findViewById(R.id.space_count)
											.setText(tempPark.getSpaceCount() + "");
									}
								}
								else if (showType == 1)
								{ // 显示单位车位
									if (tempPark.getRentCount() > 50)
									{
										countView.<TextView>findViewById(R.id.space_count).setText("50+");
									}
									else
									{
										countView.<TextView>findViewById(R.id.space_count)
											.setText(tempPark.getRentCount() + "");
									}
								}
								((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(countView));
							}
						}
					}
				}
				// Changing MarkerOptions does not alter markers already on the map, so they are
				// removed and re-added from mItems for the new icons and z-order to show.
				removeMarkers();
				addParkData2Map();
				LatLng point = new LatLng(mCurPark.getCoordinateY(), mCurPark.getCoordinateX());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mMapController.animateMapStatus(u);
				// isMove makes the following onMapStatusChangeFinish skip the area search and keep
				// the gallery open instead of closing it.
				isMove = true;
			}
		});
		view.findViewById(R.id.search).setOnClickListener(this);
		view.findViewById(R.id.route).setOnClickListener(this);
		view.findViewById(R.id.mapmode).setOnClickListener(this);
		view.findViewById(R.id.showtraffic).setOnClickListener(this);
		view.findViewById(R.id.map_bigger).setOnClickListener(this);
		view.findViewById(R.id.map_smaller).setOnClickListener(this);
		initProgressDialog();
		initShowType();
		// A park passed in the arguments is drawn alone with type 1, so the map is not recentered
		// here; setBaiduMap has already centered on it.
		if (needShowData != null)
		{
			List<Park> needShowParks = new ArrayList<Park>();
			needShowParks.add(needShowData);
			parkBOList2ParkOverlayItemList(needShowParks, 1);
			if (showMode == 1 && parkOverlays != null)
			{
				removeMarkers();
				addParkData2Map();
				mapParkList.addAll(needShowParks);
				Collections.sort(mapParkList, new SortByDistanceAsc());
				parkAdapter.notifyDataSetChanged();
				nearParkAdapter.notifyDataSetChanged();
			}
			// The gallery is opened and scrolled to the passed park, which also makes it mCurPark.
			lly_gallery.setVisibility(View.VISIBLE);
			newSetDetailView(needShowData);
		}
	}

	private void initProgressDialog()
	{
		// Created once and reused for every request; onDestroy dismisses it.
		if (pd == null)
		{
			pd = new CustomProgressDialog(getActivity());
		}
	}

	/**
	 * 开始定位
	 */
	public void startLocate()
	{
		if (activity != null)
		{
			// Asks LocationService for a fix with a scanSpan of -1; what that value does is up to
			// the service.
			Intent locIntent = new Intent(activity.getApplicationContext(), LocationService.class);
			locIntent.putExtra("scanSpan", -1);
			activity.startService(locIntent);
		}
	}

	private View initBaiduMap(LayoutInflater inflater, ViewGroup container)
	{
		// Binding must follow inflation and come before any bound field, such as mapViewLayout
		// below, is used.
		view = inflater.inflate(R.layout.cz_map, container, false);
		ButterKnife.bind(this, view);
		// 地图初始化
		mMapView = new MapView(activity, new BaiduMapOptions().zoomControlsEnabled(false).scaleControlEnabled(false));
		mapViewLayout.addView(mMapView, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mMapController = mMapView.getMap();
		mOffline = new MKOfflineMap();
		mOffline.init(new MKOfflineMapListener()
		{
			@Override
			public void onGetOfflineMapState(int type, int state)
			{
				// Offline map events are only logged, for types 6 and 4; other types are ignored.
				switch (type)
				{
				case 6:
					// 有新离线地图安装
					Log.d(TAG, String.format("add offlinemap num:%d", state));
					break;
				case 4:
					Log.d(TAG, String.format("new offlinemap ver"));
					break;
				}
			}
		});
		mMapView.setOnClickListener(this);
		// Any touch on the map closes the park gallery.
		mMapController.setOnMapTouchListener(new BaiduMap.OnMapTouchListener()
		{
			@Override
			public void onTouch(MotionEvent event)
			{
				if (lly_gallery.getVisibility() == View.VISIBLE)
				{
					lly_gallery.setVisibility(View.GONE);
				}
			}
		});
		return view;
	}

	private void setBaiduMap()
	{
		// Clearing the last search city makes POI searches use the current city until a far-away
		// map center has been reverse-geocoded.
		geoCoder = GeoCoder.newInstance();
		UserConfig.setLastSearchCity("");
		zoomlevel = data.getFloat(KEY_ZOOMLEVEL, zoomlevel);
		showType = data.getInt("showType", 0);
		// A space passed in the arguments is put in the space list before its adapter is created,
		// so it shows in the first list drawn.
		needShowSpace = (RentableParkingSpace) data.getSerializable("parkingSpace");
		if (needShowSpace != null)
		{
			spaceRentList.add(needShowSpace);
		}
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoomlevel);
		mMapController.animateMapStatus(update);
		LatLng defaultPt = null;
		// Center priority: passed park, then positive x and y arguments, then the center cached by
		// onDestroy, then a fixed fallback point; cached values default to -1, so an empty cache
		// fails the positive check.
		if (data.getSerializable("park") != null)
		{
			needShowData = (Park) data.getSerializable("park");
			defaultPt = new LatLng(needShowData.getCoordinateY(), needShowData.getCoordinateX());
		}
		else if (data.getDouble(KEY_Y) > 0 && data.getDouble(KEY_X) > 0)
		{
			defaultPt = new LatLng(data.getDouble(KEY_Y), data.getDouble(KEY_X));
		}
		else
		{
			double tempLat = TypeConvert.parseDouble(
				SharedPrefTool.getValue("SP_CACHE", "MAP_CENTER_LAT", "-1"), -1);
			double tempLon = TypeConvert.parseDouble(
				SharedPrefTool.getValue("SP_CACHE", "MAP_CENTER_LON", "-1"), -1);
			if (tempLat > 0 && tempLon > 0)
			{
				defaultPt = new LatLng(tempLat, tempLon);
			}
			else
			{
				defaultPt = new LatLng(39.945, 116.404);
			}
		}
		mMapController.setMapStatus(MapStatusUpdateFactory.newLatLng(defaultPt));
		// The limits are read after the map has a status; until then the placeholders of 1 apply.
		minZoomLevel = mMapController.getMinZoomLevel();
		maxZoomLevel = mMapController.getMaxZoomLevel();
		mMapListener = new BaiduMap.OnMapLoadedCallback()
		{

			@Override
			public void onMapLoaded()
			{
				// With a passed park the first load does no search and isMapLoaded stays false, so
				// only that park's marker shows.
				if (needShowData != null && needShowData.getParkID() > 0)
				{
					return;
				}
				searchParks(searchText);
				isMapLoaded = true;
			}
		};
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
		{
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult)
			{

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult)
			{
				// The city of a successful reverse-geocode becomes the city for later POI
				// searches; failed lookups keep the previous value.
				if (reverseGeoCodeResult != null
					&& reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR)
				{
					UserConfig.setLastSearchCity(reverseGeoCodeResult.getAddressDetail().city);
				}
			}
		});
		mMapController.setOnMapLoadedCallback(mMapListener);
		mMapController.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
		{

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus)
			{

			}

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int i)
			{

			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus)
			{

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus)
			{
				// The first finish after showing a passed park is consumed without searching or
				// changing zoomlevel.
				if (isFirstIn && needShowData != null && needShowData.getParkID() > 0)
				{
					isFirstIn = false;
					return;
				}
				zoomlevel = mapStatus.zoom;
				// User moves search parks with an empty keyword around the new center (and spaces
				// when the space list is showing) and close the gallery; programmatic moves clear
				// isMove and set the location button back to NORMAL instead.
				if (isMove == false)
				{
					searchParks("");
					if (showMode == 0 && showType == 1)
					{
						searchParkingSpace(0, 0);
					}
					if (lly_gallery.getVisibility() == View.VISIBLE)
					{
						lly_gallery.setVisibility(View.GONE);
					}
				}
				else
				{
					isMove = false;
					mCurBtnType = MyLocationConfiguration.LocationMode.NORMAL;
					mMapController.setMyLocationConfigeration(
						new MyLocationConfiguration(mCurBtnType, true, null));
					requestLocButton.setImageResource(R.drawable.main_icon_location);
				}
				// Entrance markers appear only at exactly the maximum zoom and are removed at any
				// other level, so if the maximum is 21, a zoom of 20.9 removes them.
				if (isMapLoaded)
				{
					if (zoomlevel == maxZoomLevel)
					{
						// 最大显示级 显示停车场出入口
						showParksEntrace(mapParkList);
					}
					else
					{
						// 否则不显示出入口
						removeEntranceMarkers();
					}
				}
				// 中心点离当前位置较远时反查城市
				LatLng centerPoint = mMapController.getMapStatus().bound.getCenter();
				// The city is looked up again only when the center is more than 0.5 degrees from
				// the user's position in latitude or longitude, e.g. a user at 31.8 and a center
				// at 32.4 differ by 0.6; otherwise the city is cleared so the current city is
				// used.
				if (Math.abs(UserConfig.getLatitude() - centerPoint.latitude) > 0.5
					|| Math.abs(UserConfig.getLongtitude() - centerPoint.longitude) > 0.5)
				{
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(centerPoint));
				}
				else
				{
					UserConfig.setLastSearchCity("");
				}
			}
		});
		mMapController.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				try
				{
					// Park markers carry no entranceIndex, so it becomes -1; entrance markers
					// carry their position in the park's entrance list, which navigation in
					// onUserClick reuses.
					Park mPark = (Park) marker.getExtraInfo().getSerializable("park");
					mPark.setEntranceIndex(marker.getExtraInfo().getInt("entranceIndex", -1));
					lly_gallery.setVisibility(View.VISIBLE);
					newSetDetailView(mPark);
				}
				catch (Resources.NotFoundException e)
				{
					Log.e(TAG, "[ParkOverlay][onTap]", e);
				}
				return false;
			}
		});

		mPoiSearch = PoiSearch.newInstance();
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener()
		{
			@Override
			public void onGetPoiResult(PoiResult poiResult)
			{
				// Results go to the panel of the current mode; they are dropped when that box is
				// empty by the time they arrive, and the adapter is notified either way.
				if (showMode == 1)
				{
					mapBaiduPoints.clear();
					//地图
					if (poiResult != null && poiResult.getAllPoi() != null &&
						editMapSearch.getText().toString() != null &&
						!"".equalsIgnoreCase(editMapSearch.getText().toString()))
					{
						// Each POI with a location becomes a BaiduPoint with longitude as x and
						// latitude as y; POIs without a location are skipped.
						for (int i = 0; i < poiResult.getAllPoi().size(); i++)
						{
							if (poiResult.getAllPoi().get(i).location != null)
							{
								BaiduPoint point = new BaiduPoint();
								point.setAddress(poiResult.getAllPoi().get(i).address);
								point.setPointName(poiResult.getAllPoi().get(i).name);
								point.setCoordX(poiResult.getAllPoi().get(i).location.longitude);
								point.setCoordY(poiResult.getAllPoi().get(i).location.latitude);
								mapBaiduPoints.add(point);
							}
						}
					}
					mapPointAdapter.notifyDataSetChanged();
				}
				else if (showMode == 0)
				{
					listBaiduPoints.clear();
					//列表
					if (poiResult != null && poiResult.getAllPoi() != null &&
						editListSearch.getText().toString() != null &&
						!"".equalsIgnoreCase(editListSearch.getText().toString()))
					{
						for (int i = 0; i < poiResult.getAllPoi().size(); i++)
						{
							if (poiResult.getAllPoi().get(i).location != null)
							{
								BaiduPoint point = new BaiduPoint();
								point.setAddress(poiResult.getAllPoi().get(i).address);
								point.setPointName(poiResult.getAllPoi().get(i).name);
								point.setCoordX(poiResult.getAllPoi().get(i).location.longitude);
								point.setCoordY(poiResult.getAllPoi().get(i).location.latitude);
								listBaiduPoints.add(point);
							}
						}
					}
					listPointAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult)
			{
			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult)
			{
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult)
			{

			}
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
	}

	/**
	 * Makes the given park current and scrolls the gallery to it; a null park returns without any
	 * change.
	 */
	private void newSetDetailView(Park nowShowData)
	{
		if (nowShowData == null)
		{
			return;
		}
		if (mapParkList == null)
		{
			return;
		}
		try
		{
			mCurPark = nowShowData;
			// A size mismatch means the adapter has not seen the latest list, so it is refreshed
			// before positions are looked up.
			if (mapParkList.size() != parkAdapter.getCount())
			{
				parkAdapter.notifyDataSetChanged();
			}
			for (int p = 0; p < mapParkList.size(); p++)
			{
				if ((nowShowData.getDataType() == 0 && nowShowData.getParkID() == mapParkList.get(p).getParkID())
					|| (nowShowData.getDataType() == 1 && nowShowData.getUid().equalsIgnoreCase(
					mapParkList.get(p).getUid())))
				{
					// The entrance index from a clicked marker is copied onto the matching entry
					// in mapParkList, the object the adapters hold and later hand to onUserClick.
					mapParkList.get(p).setEntranceIndex(nowShowData.getEntranceIndex());
					int pos = parkAdapter.getDataPos(nowShowData);
					if (pos > -1)
					{
						// getDataPos gives -1 when the park is not in the adapter; the flow then
						// stays where it is.
						flow.setSelection(pos);
					}
					flow.invalidate();
					break;
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 定位初始化
	 */
	@SuppressWarnings("deprecation")
	private void initLocationOverlay()
	{
		// The location button cycles NORMAL to FOLLOWING to COMPASS and back to NORMAL; only the
		// step from NORMAL asks for a new fix, and leaving COMPASS resets the overlook to 0.
		requestLocButton = (ImageView) view.findViewById(R.id.loc);
		requestLocButton.setVisibility(View.VISIBLE);
		mCurBtnType = MyLocationConfiguration.LocationMode.NORMAL;
		View.OnClickListener btnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (mCurBtnType)
				{
				case NORMAL:
					requestLocClick();
					mCurBtnType = MyLocationConfiguration.LocationMode.FOLLOWING;
					mMapController.setMyLocationConfigeration(
						new MyLocationConfiguration(mCurBtnType, true, null));
					requestLocButton.setImageResource(R.drawable.main_icon_follow);
					break;
				case COMPASS:
					mCurBtnType = MyLocationConfiguration.LocationMode.NORMAL;
					mMapController.setMyLocationConfigeration(
						new MyLocationConfiguration(mCurBtnType, true, null));
					requestLocButton.setImageResource(R.drawable.main_icon_location);
					MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder(mMapController.getMapStatus()).overlook(0).build());
					mMapController.animateMapStatus(u);
					break;
				case FOLLOWING:
					mCurBtnType = MyLocationConfiguration.LocationMode.COMPASS;
					requestLocButton.setImageResource(R.drawable.main_icon_compass);
					mMapController.setMyLocationConfigeration(
						new MyLocationConfiguration(mCurBtnType, true, null));
					break;
				default:
					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);
		// Periodic updates start with a scanSpan of 5000, the same value onResume sends; onPause
		// sends 0.
		Intent locIntent = new Intent(activity.getApplicationContext(), LocationService.class);
		locIntent.putExtra("scanSpan", 5000);
		activity.startService(locIntent);
		mMapController.setMyLocationEnabled(true);
	}

	/**
	 * Used by list suggestions: only pans the map and leaves search mode, without switching to the
	 * map view.
	 */
	private void searchFromBaiduPoint(BaiduPoint point)
	{
		if (point == null)
		{
			return;
		}
		LatLng ptCenter = new LatLng(point.getCoordY(), point.getCoordX());
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
		mMapController.animateMapStatus(u);
		backScanMode();
	}

	private void MoveToBaiduPoint(BaiduPoint point)
	{
		if (point == null)
		{
			return;
		}
		// showMode is set to 1 before backScanMode so the map panel is the one reset; that clears
		// the map search box, whose watcher empties searchText before the search at the end.
		showMode = 1;
		backScanMode();
		lly_park_listMode.setVisibility(View.GONE);
		fly_park_mapMode.setVisibility(View.VISIBLE);
		rlMapSearchKeyWord.setVisibility(View.VISIBLE);
		llMapSearchMode.setVisibility(View.GONE);
		searchMode = SEARCH_MODEL_BROWSE;
		LatLng ptCenter = new LatLng(point.getCoordY(), point.getCoordX());
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
		mMapController.animateMapStatus(u);
		// The pan goes to a chosen place, so follow mode is dropped and the button shows NORMAL
		// again.
		mCurBtnType = MyLocationConfiguration.LocationMode.NORMAL;
		mMapController.setMyLocationConfigeration(new MyLocationConfiguration(mCurBtnType, true, null));
		requestLocButton.setImageResource(R.drawable.main_icon_location);
		searchParks(searchText);
	}

	@Override
	public void onPause()
	{
		// While paused, LocationService gets a scanSpan of 0 with location requests off; onResume
		// restores 5000.
		mMapView.onPause();
		Intent locIntent = new Intent(activity, LocationService.class);
		locIntent.putExtra("scanSpan", 0);
		locIntent.putExtra("isRequestLocation", false);
		activity.startService(locIntent);
		// Page timing is paired with onPageStart in onResume under the same TAG.
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mMapView.onResume();
		Intent locIntent = new Intent(activity, LocationService.class);
		locIntent.putExtra("scanSpan", 5000);
		activity.startService(locIntent);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onDestroy()
	{
		if (mOffline != null)
		{
			mOffline.destroy();
		}
		if (mPoiSearch != null)
		{
			mPoiSearch.destroy();
			mPoiSearch = null;
		}
		if (geoCoder != null)
		{
			geoCoder.destroy();
			geoCoder = null;
		}
		// The map center is saved as strings under SP_CACHE, so setBaiduMap and the OnBack
		// searches can start there next time; it is read before onDestroy tears the map down.
		if (mMapView != null)
		{
			//保存数据
			LatLng centerPt = mMapView.getMap().getMapStatus().bound.getCenter();
			SharedPrefTool.setValue("SP_CACHE", "MAP_CENTER_LAT",
				Double.toString(centerPt.latitude));
			SharedPrefTool.setValue("SP_CACHE", "MAP_CENTER_LON",
				Double.toString(centerPt.longitude));
			mMapView.onDestroy();
		}
		// The location service is stopped together with the fragment.
		Intent intent = new Intent(activity, LocationService.class);
		activity.stopService(intent);
		pd.dismiss();
		super.onDestroy();
	}

	/**
	 * Toggles between the normal and satellite map types and swaps the button icon to match the
	 * new type.
	 */
	public void setMapMode(View view)
	{
		ImageView mapModeButton = (ImageView) view;
		int mapmode = mMapController.getMapType();
		if (mapmode == BaiduMap.MAP_TYPE_SATELLITE)
		{
			mapModeButton.setImageResource(R.drawable.main_icon_satellite_off);
			mMapController.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		}
		else
		{
			mapModeButton.setImageResource(R.drawable.main_icon_satellite_on);
			mMapController.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		}
	}

	/**
	 * Toggles the traffic layer and swaps its icon to match.
	 */
	public void setTraffic(View view)
	{
		ImageView trafficButton = (ImageView) view;
		if (mMapController.isTrafficEnabled())
		{
			trafficButton.setImageResource(R.drawable.main_icon_traffic_off);
			mMapController.setTrafficEnabled(false);
		}
		else
		{
			trafficButton.setImageResource(R.drawable.main_icon_traffic_on);
			mMapController.setTrafficEnabled(true);
		}
	}

	/**
	 * The next location broadcast pans to the fix because isRequest is set; handleFragment clears
	 * the flag.
	 */
	public void requestLocClick()
	{
		isRequest = true;
		activity.startService(new Intent(activity, LocationService.class));
		showToast("正在定位……");
	}

	/**
	 * 云招 使用百度查询 city 最后搜索城市
	 * @param key
	 */
	public void searchParksByBaidu(String key)
	{
		// 百度搜索POI搜索并且显示
		String city = UserConfig.getLastSearchCity();
		// The last search city comes first, else the current city; a null key or city shows a
		// toast and searches nothing. Results arrive in the POI listener set in setBaiduMap.
		if (city == null || "".equalsIgnoreCase(city))
		{
			city = UserConfig.getCurrentCity();
		}
		if (key == null || city == null)
		{
			showToast("未成功定位");
			return;
		}
		PoiCitySearchOption poiSearchOption = new PoiCitySearchOption().city(city).keyword(key);
		mPoiSearch.searchInCity(poiSearchOption);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "[onActivityResult]" + requestCode + ":" + resultCode);
		// Only RESULT_OK results are used; the data parameter here is the result intent, not the
		// fragment arguments.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		if (requestCode == RequestCode_ParkDetail && data.hasExtra("park"))
		{
			mCurPark = (Park) data.getSerializableExtra("park");
		}
	}

	/**
	 * 将ParkBOList转换为ParkOverlayItemList，存储于mItems
	 * @param bolist parkBOList
	 * @param type 刷新类型
	 */
	private void parkBOList2ParkOverlayItemList(List<Park> bolist, int type)
	{
		// mItems is cleared first, so a null or empty list leaves no park options and the next
		// addParkData2Map draws nothing.
		mItems.clear();
		if (bolist == null || bolist.isEmpty())
		{
			return;
		}
		// 选中一个车场 需要改变地图大小
		if (bolist.size() == 1)
		{
			// A single park gets zIndex 5; with type 2 (search by user) the map also recenters on
			// it at zoomlevel, while type 1 leaves the map where it is.
			LatLng point = new LatLng(bolist.get(0).getCoordinateY(), bolist.get(0).getCoordinateX());
			if (type == 2)
			{
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(
					new MapStatus.Builder(mMapController.getMapStatus()).zoom(zoomlevel).target(point).build());
				mMapController.setMapStatus(u);
			}

			MarkerOptions overlayOptions = new MarkerOptions().position(point).zIndex(5);
			// Parks of dataType 1 get the unknown icon only while parks are shown; with showType 1
			// they get no marker at all.
			if (bolist.get(0).getDataType() == 1 && showType == 0)
			{
				// 如果是单位车位类型
				MarkerOptions overlayOption = overlayOptions.icon(BitmapDescriptorFactory.fromView(
					LayoutInflater.from(activity).inflate(R.layout.unknown_park_normal, null)));
				Bundle bundle = new Bundle();
				bundle.putSerializable("park", bolist.get(0));
				overlayOption.extraInfo(bundle);
				mItems.add(overlayOptions);
			}
			else if (bolist.get(0).getDataType() == 0)
			{
				// 公共车位类型
				if (bolist.get(0).getSpaceCount() < 0
					|| BitUtils.getBitValue(bolist.get(0).getAppState(), 1) != 1)
				{
					// With no space data, a dataType 0 park gets a no-space icon while parks are
					// shown, or while spaces are shown when its rentSwitch is 1.
					if (showType == 0 || (showType == 1 && bolist.get(0).getRentSwitch() == 1))
					{
						// 如果 是路边车位
						if (bolist.get(0).getIsRoadSide() == 1)
						{
							// 路边车位没车位 就是没车位
							MarkerOptions overlayOption = overlayOptions.icon(BitmapDescriptorFactory
								.fromView(LayoutInflater.from(activity).inflate(R.layout.lulu_park_nospace_normal,
									null)));
							Bundle bundle = new Bundle();
							bundle.putSerializable("park", bolist.get(0));
							overlayOption.extraInfo(bundle);
							mItems.add(overlayOptions);
						}
						else
						{
							// 其他车位没车位，并且没有车位数量
							MarkerOptions overlayOption = overlayOptions.icon(BitmapDescriptorFactory
								.fromView(LayoutInflater.from(activity).inflate(R.layout.park_nospcace_normal, null)));
							Bundle bundle = new Bundle();
							bundle.putSerializable("park", bolist.get(0));
							overlayOption.extraInfo(bundle);
							mItems.add(overlayOptions);
						}
					}
				}
				else
				{
					View countView = null;
					if (bolist.get(0).getIsRoadSide() == 1)
					{
						countView = LayoutInflater.from(activity)
							.inflate(R.layout.lulu_park_enough_normal, null);
					}
					else
					{
						countView = LayoutInflater.from(activity).inflate(R.layout.park_enough_normal, null);
					}
					// With space data, the parks view needs spaceCount above -1 and the space view
					// needs rentSwitch 1 before a marker is added; the label caps at 50+.
					if (showType == 0)
					{ // 显示公用车位
						if (bolist.get(0).getSpaceCount() > 50)
						{
							countView.<TextView>findViewById(R.id.space_count).setText("50+");
						}
						else
						{
							countView.<TextView>findViewById(R.id.space_count)
								.setText(bolist.get(0).getSpaceCount() + "");
						}
						if (bolist.get(0).getSpaceCount() > -1)
						{
							MarkerOptions overlayOption = overlayOptions
								.icon(BitmapDescriptorFactory.fromView(countView));
							Bundle bundle = new Bundle();
							bundle.putSerializable("park", bolist.get(0));
							overlayOption.extraInfo(bundle);
							mItems.add(overlayOptions);
						}
					}
					else if (showType == 1)
					{ // 显示单位车位
						if (bolist.get(0).getRentCount() > 50)
						{
							countView.<TextView>findViewById(R.id.space_count).setText("50+");
						}
						else
						{
							countView.<TextView>findViewById(R.id.space_count)
								.setText(bolist.get(0).getRentCount() + "");
						}
						if (bolist.get(0).getRentSwitch() == 1)
						{
							MarkerOptions overlayOption = overlayOptions
								.icon(BitmapDescriptorFactory.fromView(countView));
							Bundle bundle = new Bundle();
							bundle.putSerializable("park", bolist.get(0));
							overlayOption.extraInfo(bundle);
							mItems.add(overlayOptions);
						}
					}
				}
			}
		}
		else
		{
			// Several parks get zIndex 1, 2, 3 and so on in list order; the counter also moves for
			// parks that are filtered out, so three parks with the second skipped draw at 1 and 3.
			int i = 1;
			for (Park mPark : bolist)
			{
				MarkerOptions overlayOptions = new MarkerOptions()
					.position(new LatLng(mPark.getCoordinateY(), mPark.getCoordinateX())).zIndex(i++);
				// The same filtering and icon rules as the single-park case apply to each park.
				if (mPark.getDataType() == 1 && showType == 0)
				{
					// 如果是单位车位类型
					MarkerOptions overlayOption = overlayOptions.icon(BitmapDescriptorFactory.fromView(
						LayoutInflater.from(activity).inflate(R.layout.unknown_park_normal, null)));
					Bundle bundle = new Bundle();
					bundle.putSerializable("park", mPark);
					overlayOption.extraInfo(bundle);
					mItems.add(overlayOptions);
				}
				else if (mPark.getDataType() == 0)
				{
					// 公共车位类型
					if (mPark.getSpaceCount() < 0
						|| BitUtils.getBitValue(mPark.getAppState(), 1) != 1)
					{
						if (showType == 0 || (showType == 1 && mPark.getRentSwitch() == 1))
						{
							// 如果 是路边车位
							if (mPark.getIsRoadSide() == 1)
							{
								// 路边车位没车位 就是没车位
								MarkerOptions overlayOption = overlayOptions
									.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(activity)
										.inflate(R.layout.lulu_park_nospace_normal, null)));
								Bundle bundle = new Bundle();
								bundle.putSerializable("park", mPark);
								overlayOption.extraInfo(bundle);
								mItems.add(overlayOptions);
							}
							else
							{
								// 其他车位没车位，并且没有车位数量
								MarkerOptions overlayOption = overlayOptions
									.icon(BitmapDescriptorFactory.fromView(
										LayoutInflater.from(activity).inflate(R.layout.park_nospcace_normal, null)));
								Bundle bundle = new Bundle();
								bundle.putSerializable("park", mPark);
								overlayOption.extraInfo(bundle);
								mItems.add(overlayOptions);
							}
						}
					}
					else
					{
						View countView = null;
						if (mPark.getIsRoadSide() == 1)
						{
							countView = LayoutInflater.from(activity)
								.inflate(R.layout.lulu_park_enough_normal, null);
						}
						else
						{
							countView = LayoutInflater.from(activity).inflate(R.layout.park_enough_normal, null);
						}
						if (showType == 0)
						{ // 显示公用车位
							if (mPark.getSpaceCount() > 50)
							{
								countView.<TextView>findViewById(R.id.space_count).setText("50+");
							}
							else
							{
								countView.<TextView>findViewById(R.id.space_count).setText(mPark.getSpaceCount() + "");
							}
							if (mPark.getSpaceCount() > -1)
							{
								MarkerOptions overlayOption = overlayOptions
									.icon(BitmapDescriptorFactory.fromView(countView));
								Bundle bundle = new Bundle();
								bundle.putSerializable("park", mPark);
								overlayOption.extraInfo(bundle);
								mItems.add(overlayOptions);
							}
						}
						else if (showType == 1)
						{ // 显示单位车位
							if (mPark.getRentCount() > 50)
							{
								countView.<TextView>findViewById(R.id.space_count).setText("50+");
							}
							else
							{
								countView.<TextView>findViewById(R.id.space_count).setText(mPark.getRentCount() + "");
							}
							if (mPark.getRentSwitch() == 1)
							{
								MarkerOptions overlayOption = overlayOptions
									.icon(BitmapDescriptorFactory.fromView(countView));
								Bundle bundle = new Bundle();
								bundle.putSerializable("park", mPark);
								overlayOption.extraInfo(bundle);
								mItems.add(overlayOptions);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Handles every view registered with this fragment as its click listener; unknown ids fall
		// through to the default and do nothing.
		switch (v.getId())
		{
		case R.id.ll_right:
			switchMode();
			break;
		case R.id.btn_goto_map:
			switchMode();
			break;
		// Opening the list search hides the filter bar, resets rentType to all, switches to search
		// mode, focuses the box and toggles the soft keyboard.
		case R.id.rl_search_keyWord_rlt:
			rlListSearchKeyWord.setVisibility(View.GONE);
			ll_list_search_control.setVisibility(View.GONE);
			backInitSelectButton();
			llListSearchMode.setVisibility(View.VISIBLE);
			searchMode = SEARCH_MODEL_SEARCH;
			editListSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) editListSearch.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.tv_map_search:
			rlMapSearchKeyWord.setVisibility(View.GONE);
			llMapSearchMode.setVisibility(View.VISIBLE);
			searchMode = SEARCH_MODEL_SEARCH;
			editMapSearch.requestFocus();
			imm = (InputMethodManager) editMapSearch.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// Tab clicks act only when the type actually changes, so tapping the tab that is already
		// selected does nothing.
		case R.id.tv_fujin:
			if (showType == 1)
			{
				showType = 0;
				tv_fujin.setBackgroundResource(R.drawable.tab_left_selected);
				tv_fujin.setTextColor(Color.WHITE);
				tv_chewei.setBackgroundResource(R.drawable.tab_right_normal);
				tv_chewei.setTextColor(0xff333333);
				changeShowType(showType);
			}
			break;
		case R.id.tv_chewei:
			if (showType == 0)
			{
				showType = 1;
				tv_fujin.setBackgroundResource(R.drawable.tab_left_normal);
				tv_chewei.setBackgroundResource(R.drawable.tab_right_selected);
				tv_fujin.setTextColor(0xff333333);
				tv_chewei.setTextColor(Color.WHITE);
				changeShowType(showType);
			}
			break;
		// Clearing the box fires its watcher, which hides the clear icon and empties the
		// suggestion list.
		case R.id.list_clear_search_keyword:
			searchText = "";
			editListSearch.setText("");
			break;
		case R.id.map_clear_search_keyword:
			searchText = "";
			editMapSearch.setText("");
			break;
		case R.id.mapmode:
			setMapMode(v);
			break;
		case R.id.showtraffic: // traffic
			setTraffic(v);
			break;
		case R.id.map_bigger: // 地图放大
			// One level per tap, clamped to the map's limits, so zoom 20.5 with a maximum of 21
			// goes to 21 rather than 21.5.
			float curzoomLevel_big = mMapController.getMapStatus().zoom + 1.0f;
			float zoomLevel_big = curzoomLevel_big > maxZoomLevel ? maxZoomLevel : curzoomLevel_big;
			MapStatusUpdate u_big = MapStatusUpdateFactory.zoomTo(zoomLevel_big);
			mMapController.animateMapStatus(u_big);
			break;
		case R.id.map_smaller: // 地图缩小
			float curzoomLevel_small = mMapController.getMapStatus().zoom - 1.0f;
			float zoomLevel_small = curzoomLevel_small < minZoomLevel ? minZoomLevel : curzoomLevel_small;
			MapStatusUpdate u_small = MapStatusUpdateFactory.zoomTo(zoomLevel_small);
			mMapController.animateMapStatus(u_small);
			break;
		// The no-network panel retries the park search with the current keyword.
		case R.id.rlyParkingNoNet:
			searchParks(searchText);
			break;
		default:
			break;
		}
	}

	/**
	 * 两个模式切换
	 */
	public int switchMode()
	{
		// Leaves search mode in the current view first, then flips between list and map and
		// returns the new showMode; entering list mode loads spaces or parks around the map
		// center, entering map mode resets and hides the filter button.
		backScanMode();
		if (showMode == 0)
		{
			iv_right.setImageResource(R.drawable.near_park);
			lly_park_listMode.setVisibility(View.GONE);
			fly_park_mapMode.setVisibility(View.VISIBLE);
			showMode = 1;
			// 地图模式下隐藏其他按钮
			backInitSelectButton();
			tv_select_button.setVisibility(View.GONE);
		}
		else if (showMode == 1)
		{
			iv_right.setImageResource(R.drawable.map_park);
			lly_park_listMode.setVisibility(View.VISIBLE);
			fly_park_mapMode.setVisibility(View.GONE);
			showMode = 0;
			tv_select_button.setVisibility(View.VISIBLE);
			if (showType == 1)
			{
				searchParkingSpace(0, 0);
			}
			else if (showType == 0)
			{
				searchParks("");
				tv_select_button.setVisibility(View.GONE);
			}
		}
		return showMode;
	}

	/**
	 * 模式切换 0 切换到列表 1 模式切换到地图
	 * @param mode 模式
	 */
	public void switchMode(int mode)
	{
		// Applies a mode from the arguments without toggling; list searches use the argument or
		// cached center through the OnBack variants, and the right button icon is set by
		// backScanMode from showMode.
		backScanMode();
		if (mode == 0)
		{
			lly_park_listMode.setVisibility(View.VISIBLE);
			fly_park_mapMode.setVisibility(View.GONE);
			tv_select_button.setVisibility(View.VISIBLE);
			if (showType == 1)
			{
				searchParkingSpaceOnBack(0, 0);
			}
			else if (showType == 0)
			{
				searchParksOnBack("");
				tv_select_button.setVisibility(View.GONE);
			}
		}
		else if (mode == 1)
		{
			lly_park_listMode.setVisibility(View.GONE);
			fly_park_mapMode.setVisibility(View.VISIBLE);
			backInitSelectButton();
			// 地图模式下隐藏其他按钮
			tv_select_button.setVisibility(View.GONE);
		}
	}

	/**
	 * 搜索到浏览模式
	 */
	public void backScanMode()
	{
		// The keyboard is hidden only when something in the activity has focus.
		if (activity.getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
				0);
		}
		// Resets the panel of the current mode; setting the box text to empty runs its watcher
		// when the box had text, which clears searchText as well.
		if (showMode == 1)
		{
			rlMapSearchKeyWord.setVisibility(View.VISIBLE);
			llMapSearchMode.setVisibility(View.GONE);
			editMapSearch.setText("");
			mapBaiduPoints.clear();
			mapPointAdapter.notifyDataSetChanged();
			editMapSearch.clearFocus();
		}
		else if (showMode == 0)
		{
			ll_list_search_control.setVisibility(View.VISIBLE);
			rlListSearchKeyWord.setVisibility(View.VISIBLE);
			llListSearchMode.setVisibility(View.GONE);
			editListSearch.setText("");
			listBaiduPoints.clear();
			listPointAdapter.notifyDataSetChanged();
			editListSearch.clearFocus();
		}
		searchMode = SEARCH_MODEL_BROWSE;
		changeRightButton(showMode);
	}

	/**
	 * 回到浏览模式后会调用
	 */
	private void backInitSelectButton()
	{
		// Restores the filter to all (-1) with the down arrow but does not search; callers that
		// need new data search afterwards.
		ll_space_select.setVisibility(View.GONE);
		tv_select_button.setTextColor(0xff000000);
		tv_select_button.setText("全部");
		rentType = -1;
		Drawable drawable = activity.getResources().getDrawable(R.drawable.jiantou_down);
		/// 这一步必须要做,否则不会显示.
		if (drawable != null)
		{
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tv_select_button.setCompoundDrawables(null, null, drawable, null);
		}
	}

	/**
	 * Sets the right-hand icon for the given mode the same way switchMode() does; values other
	 * than 0 and 1 leave it unchanged.
	 */
	private void changeRightButton(int mode)
	{
		if (mode == 0)
		{
			iv_right.setImageResource(R.drawable.map_park);
		}
		else if (mode == 1)
		{
			iv_right.setImageResource(R.drawable.near_park);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleFragment(Intent intent)
	{
		// Dispatches broadcast intents by action; nothing happens before the activity and the root
		// view exist.
		if (intent == null)
		{
			return;
		}
		if (activity != null && view != null)
		{
			// Location fixes always update the location dot, but panning and the first search are
			// skipped while a passed park is shown.
			if (intent.getAction().equals("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION"))
			{
				pd.hide();
				locData = new MyLocationData.Builder()
					.latitude(intent.getDoubleExtra("latitude", -1))
					.longitude(intent.getDoubleExtra("longitude", -1))
					.accuracy(intent.getFloatExtra("accuracy", 0))
					.direction(intent.getFloatExtra("direction", 0)).build();
				if (mMapController != null)
				{
					mMapController.setMyLocationData(locData);
				}
				if (needShowData != null && needShowData.getParkID() > 0)
				{
					// 临时展示时不定位
					return;
				}
				// Only a requested or first fix pans the map, and only when both coordinates are
				// positive; nearParkAdapter gets the fix for its distances either way.
				if (isRequest || isFirstLoc)
				{
					Log.i("LocationOverlay", "receive location, animate to it");
					currentPt = new LatLng(locData.latitude, locData.longitude);
					nearParkAdapter.setLongitude(locData.longitude);
					nearParkAdapter.setLatitude(locData.latitude);
					isRequest = false;
					if (mMapController != null && currentPt.latitude > 0 && currentPt.longitude > 0)
					{
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentPt);
						mMapController.animateMapStatus(u);
					}
				}
				// Only the first fix triggers a park search; isFirstLoc then stays false for the
				// rest of the fragment's life.
				if (isFirstLoc)
				{
					searchParks(searchText);
				}
				isFirstLoc = false;
			}
			else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_PARK"))
			{
				// Favorite results apply only to mCurPark and only when the returned parkID or
				// outParkUID matches it; the isFav flag is flipped, a follow builds a type 6
				// message, and an unfollow by park ID also deletes that park's stored service
				// items.
				pd.hide();
				ResultInfo info = (ResultInfo) intent.getSerializableExtra("result");
				if (info != null && info.isSuccess())
				{
					if (mCurPark != null)
					{
						if (info.getData().containsKey("parkID"))
						{
							if (info.getData().get("parkID").toString()
								.equals(Integer.toString(((Park) mCurPark).getParkID())))
							{
								Park mPark = (Park) mCurPark;
								if (mPark.getIsFav() == 1)
								{
									MsgDAO.deleteServiceItemByParkID(mPark.getParkID());
									showToast("取消关注成功!");
									activity.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS"));
									mPark.setIsFav(0);
								}
								else
								{
									ParkInfoBO pbo = new ParkInfoBO();
									pbo.setParkID(mPark.getParkID());
									pbo.setParkName(mPark.getParkName());
									pbo.setType(6);
									pbo.setMsgTime(new Date());
									pbo.setMsgTitle(mPark.getParkName());
									pbo.setMsg("尊敬的用户您好，欢迎关注【" + mPark.getParkName() + "】停车场");
									mPark.setIsFav(1);
									MsgProcessor.processGuanZhuPark(pbo);
								}
							}
						}
						else if (info.getData().containsKey("outParkUID"))
						{
							if (info.getData().get("outParkUID").equals(mCurPark.getUid()))
							{
								Park mPark = (Park) mCurPark;
								// 判断关注
								if (mPark.getIsFav() == 1)
								{
									showToast("取消关注成功!");
									activity.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS"));
									mPark.setIsFav(0);
								}
								else
								{
									ParkInfoBO pbo = new ParkInfoBO();
									pbo.setDataType(1);
									pbo.setParkUID(mPark.getUid());
									pbo.setParkID(mPark.getParkID());
									pbo.setParkName(mPark.getParkName());
									pbo.setType(6);
									pbo.setMsgTime(new Date());
									pbo.setMsgTitle(mPark.getParkName());
									pbo.setMsg("尊敬的用户您好，欢迎关注【" + mPark.getParkName() + "】停车场");
									mPark.setIsFav(1);
									MsgProcessor.processGuanZhuPark(pbo);
								}
							}
						}
					}
				}
				else
				{
					if (mCurPark != null)
					{
						Park mPark = (Park) mCurPark;
						if (mPark.getIsFav() == 1)
						{
							showToast("取消关注失败!");
						}
						else
						{
							showToast("关注失败!");
						}
					}
				}
				// The gallery is refreshed in every case so the favorite state shown matches
				// isFav.
				parkAdapter.notifyDataSetChanged();
			}
			else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS")
				|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_MORE_PARKS"))
			{
				// A plain search clears mapParkList in any mode, while a more-parks search keeps
				// it; the page is added, sorted by distance and turned into markers only in map
				// mode.
				pd.hide();
				ResultInfo info = (ResultInfo) intent.getSerializableExtra("result");
				if (info != null && info.isSuccess())
				{
					List<Park> bos = (List<Park>) info.getData().get("list");
					if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS"))
					{
						mapParkList.clear();
					}
					if (bos != null)
					{
						parkBOList2ParkOverlayItemList(bos, 1);
						if (showMode == 1)
						{
							if (parkOverlays != null)
							{
								removeMarkers();
								addParkData2Map();
								mapParkList.addAll(bos);
								Collections.sort(mapParkList, new SortByDistanceAsc());
								parkAdapter.notifyDataSetChanged();
								nearParkAdapter.notifyDataSetChanged();
							}
							else
							{
								addParkData2Map();
								mapParkList.addAll(bos);
								Collections.sort(mapParkList, new SortByDistanceAsc());
								parkAdapter.notifyDataSetChanged();
								nearParkAdapter.notifyDataSetChanged();
							}
						}
					}
					else
					{
						parkAdapter.notifyDataSetChanged();
						nearParkAdapter.notifyDataSetChanged();
					}
				}
			}
			else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_NEAR_PARKS")
				|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_MORE_PARKS"))
			{
				pd.hide();
				ResultInfo info = (ResultInfo) intent.getSerializableExtra("result");
				if (info != null && info.isSuccess())
				{
					List<Park> bos = (List<Park>) info.getData().get("list");
					// A plain near search clears the list before the page is added, and an empty
					// page empties it too; in the parks view an empty list shows the no-parks
					// panel.
					if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_NEAR_PARKS"))
					{
						Log.i(TAG, "cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_NEAR_PARKS");
						mapParkList.clear();
						parkAdapter.notifyDataSetChanged();
						nearParkAdapter.notifyDataSetChanged();
					}
					if (bos.size() > 0)
					{

						mapParkList.addAll(bos);
					}
					else
					{
						mapParkList.clear();
					}
					Collections.sort(mapParkList, new SortByDistanceAsc());
					if (showType == 0)
					{
						if (mapParkList.size() > 0)
						{
							xlist.setVisibility(View.VISIBLE);
							rlyNoParking.setVisibility(View.GONE);
							rlyParkingNoNet.setVisibility(View.GONE);
						}
						else
						{
							xlist.setVisibility(View.GONE);
							rlyNoParking.setVisibility(View.VISIBLE);
							tv_no_data.setText("您附近暂时没有停车场哦");
							rlyParkingNoNet.setVisibility(View.GONE);
						}
					}
					// Markers are rebuilt from the whole sorted list here, not only from the new
					// page.
					parkBOList2ParkOverlayItemList(mapParkList, 1);
					if (parkOverlays != null)
					{
						removeMarkers();
						addParkData2Map();
					}
					parkAdapter.notifyDataSetChanged();
					nearParkAdapter.notifyDataSetChanged();
				}
				else
				{
					// 网络请求失败
					if (showType == 0)
					{
						// On failure the no-network panel replaces an empty park list; with parks
						// already listed only a toast appears.
						if (mapParkList.size() == 0)
						{
							xlist.setVisibility(View.GONE);
							rlyNoParking.setVisibility(View.GONE);
							rlyParkingNoNet.setVisibility(View.VISIBLE);
						}
						else
						{
							showToast("网络请求失败!");
						}
					}
				}
			}
			else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS_BY_USER"))
			{
				// Search by user uses type 2, so a single result recenters the map; the list and
				// markers are replaced only in map mode.
				pd.hide();
				ResultInfo info = (ResultInfo) intent.getSerializableExtra("result");
				if (info != null && info.isSuccess())
				{
					List<Park> bos = (List<Park>) info.getData().get("list");
					if (bos != null)
					{
						parkBOList2ParkOverlayItemList(bos, 2);
						if (showMode == 1 && parkOverlays != null)
						{
							removeMarkers();
							addParkData2Map();
							mapParkList.clear();
							mapParkList.addAll(bos);
							parkAdapter.notifyDataSetChanged();
							nearParkAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS"))
			{
				pd.hide();
				// The indoor map is ready, so the point of the remembered space is requested next;
				// its reply is handled under request code 1, which reads parkingSpacePoint.
				if (curClickSpace != null)
				{
					baiduMapPresenter.getPointRequest(curClickSpace.getParkID(), curClickSpace.getParkingSpaceCode());
				}
			}
			else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL"))
			{
				// A map check failure is reported only while V3HomeActivity is on top; otherwise
				// the method returns before touching the dialog.
				if (!PelraraApplication.isTopActivity(activity, V3HomeActivity.class.getName()))
				{
					return;
				}
				pd.hide();
				showToast("场内地图查询失败");
			}
		}
	}

	/**
	 * 显示出入口标签
	 * @param parkList 停车场列表
	 */
	private void showParksEntrace(List<Park> parkList)
	{
		// Rebuilds the entrance options for every park and adds them in one pass; a null or empty
		// list does nothing.
		if (parkList == null || parkList.size() < 1)
		{
			return;
		}
		parkEntranceItems.clear();
		for (int i = 0; i < parkList.size(); i++)
		{
			showParkEntrance(parkList.get(i), false);
		}
		addParkEntranceData2Map();
	}

	/**
	 * 显示某个停车场的出入口
	 * @param park 停车场
	 * @param addNow 是否立即添加
	 */
	private void showParkEntrance(Park park, boolean addNow)
	{
		// Entrances are stored as "lon,lat,type" entries joined by ";", so
		// "120.1,31.2,1;120.2,31.3,2" yields two markers with entrance1 and entrance2; entries
		// with fewer than three fields are skipped, bad numbers fall back to 0 for coordinates and
		// 1 for type, and a type outside 1 to 3 gets no icon.
		if (mMapController.getMapStatus().zoom == maxZoomLevel &&
			park.getCoordinateEntrance() != null && !"".equalsIgnoreCase(park.getCoordinateEntrance()))
		{
			String[] parkPoints = park.getCoordinateEntrance().split(";");
			//解析出入口数据
			for (int j = 0; j < parkPoints.length; j++)
			{
				String[] point = parkPoints[j].split(",");
				if (point.length >= 3)
				{
					LatLng entrancePoint = new LatLng(TypeConvert.parseDouble(point[1], 0),
						TypeConvert.parseDouble(point[0], 0));
					OverlayOptions overlayOptions = new MarkerOptions().position(entrancePoint).zIndex(5);
					if (TypeConvert.parseInt(point[2], 1) == 1)
					{
						overlayOptions = ((MarkerOptions) overlayOptions)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.entrance1));
					}
					else if (TypeConvert.parseInt(point[2], 1) == 2)
					{
						overlayOptions = ((MarkerOptions) overlayOptions)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.entrance2));
					}
					else if (TypeConvert.parseInt(point[2], 1) == 3)
					{
						overlayOptions = ((MarkerOptions) overlayOptions)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.entrance3));
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("park", park);
					// The index j is the entry's position in the split string, skipped entries
					// included, so onUserClick can split the same string and pick the same entry
					// again.
					bundle.putInt("entranceIndex", j);
					((MarkerOptions) overlayOptions).extraInfo(bundle);
					parkEntranceItems.add(overlayOptions);
				}
			}
			// addNow false lets showParksEntrace add all parks' entrances together after its loop.
			if (addNow)
			{
				addParkEntranceData2Map();
			}
		}
	}

	/**
	 * 添加停车场到地图
	 */
	private void addParkData2Map()
	{
		// Each added Marker is kept so removeMarkers can take it off later; the options stay in
		// mItems for the next rebuild.
		for (int i = 0; i < mItems.size(); i++)
		{
			Marker marker = (Marker) mMapController.addOverlay(mItems.get(i));
			parkOverlays.add(marker);
		}
	}

	/**
	 * 移除地图停车场
	 */
	private void removeMarkers()
	{
		// Removes the markers from the map and forgets them, leaving mItems intact.
		for (int i = 0; i < parkOverlays.size(); i++)
		{
			parkOverlays.get(i).remove();
		}
		parkOverlays.clear();
	}

	/**
	 * 添加停车场出入口标识
	 */
	private void addParkEntranceData2Map()
	{
		for (int i = 0; i < parkEntranceItems.size(); i++)
		{
			Marker marker = (Marker) mMapController.addOverlay(parkEntranceItems.get(i));
			parkEntranceOverlays.add(marker);
		}
	}

	/**
	 * 移除停车场出入口标识
	 */
	private void removeEntranceMarkers()
	{
		// Does nothing when no entrance markers exist.
		if (parkEntranceOverlays != null && parkEntranceOverlays.size() >= 1)
		{
			for (int i = 0; i < parkEntranceOverlays.size(); i++)
			{
				parkEntranceOverlays.get(i).remove();
			}
			parkEntranceOverlays.clear();
		}
	}

	@Override
	public void onUserClick(View v, int actionType)
	{
		// Adapter buttons pass their row object as the view tag: a Park for actions 2, 3 and 6, a
		// RentableParkingSpace for 4 and 5; untagged views are ignored.
		if (v.getTag() == null)
		{
			return;
		}
		switch (actionType)
		{
		case 2:
		case 3:
			Park mPark = (Park) v.getTag();
			if (actionType == 2)
			{
				// Navigation target: the park's own point when it has no entrances, the entrance
				// chosen on the map when entranceIndex is set, otherwise the entrance nearest the
				// user's stored position.
				String strEntrancePoints = mPark.getCoordinateEntrance();
				if (strEntrancePoints != null && !"".equalsIgnoreCase(strEntrancePoints))
				{
					String[] parkPoints = strEntrancePoints.split(";");
					if (parkPoints.length < 1)
					{
						PelraraApplication.gotoPlace(mPark.getCoordinateX(), mPark.getCoordinateY(), activity);
					}
					else
					{
						if (mPark.getEntranceIndex() > -1)
						{
							//解析出入口数据
							String[] point = parkPoints[mPark.getEntranceIndex()].split(",");
							if (point.length < 3)
							{
								PelraraApplication.gotoPlace(mPark.getCoordinateX(), mPark.getCoordinateY(), activity);
							}
							else
							{
								// Entrance fields are longitude then latitude, passed to gotoPlace
								// in the same x, y order as the park coordinates.
								PelraraApplication.gotoPlace(TypeConvert.parseDouble(point[0], 0),
									TypeConvert.parseDouble(point[1], 0), activity);
							}
						}
						else
						{
							// 选取离当前位置最近的出入口
							double minDistance = 100000;
							// The search starts at 100000 so any valid entrance closer than that
							// wins; if none beats it, index 0 is used, and that falls back to the
							// park point when the entry has fewer than three fields.
							int pointIndex = 0;
							for (int j = 0; j < parkPoints.length; j++)
							{
								String[] point = parkPoints[j].split(",");
								if (point.length < 3)
								{
									continue;
								}
								if (minDistance > NearParkAdapter.getDistanceFromXtoY(UserConfig.getLatitude(),
									UserConfig.getLongtitude(), TypeConvert.parseDouble(point[1], 0),
									TypeConvert.parseDouble(point[0], 0)))
								{

									minDistance = NearParkAdapter.getDistanceFromXtoY(UserConfig.getLatitude(),
										UserConfig.getLongtitude(), TypeConvert.parseDouble(point[1], 0),
										TypeConvert.parseDouble(point[0], 0));
									pointIndex = j;
								}
							}

							//解析出入口数据
							String[] point = parkPoints[pointIndex].split(",");
							if (point.length < 3)
							{
								PelraraApplication.gotoPlace(mPark.getCoordinateX(), mPark.getCoordinateY(), activity);
							}
							else
							{
								PelraraApplication.gotoPlace(TypeConvert.parseDouble(point[0], 0),
									TypeConvert.parseDouble(point[1], 0), activity);
							}
						}
					}
				}
				else
				{
					PelraraApplication.gotoPlace(mPark.getCoordinateX(), mPark.getCoordinateY(), activity);
				}
			}
			else if (actionType == 3)
			{
				// 切换,展示,滚动
				lly_park_listMode.setVisibility(View.GONE);
				// Action 3 opens the map on the park at maximum zoom with the gallery on it;
				// isMove stops the status change from searching and closing the gallery, and
				// reaching the maximum zoom shows its entrances.
				fly_park_mapMode.setVisibility(View.VISIBLE);
				showMode = 1;
				backScanMode();
				rlMapSearchKeyWord.setVisibility(View.VISIBLE);
				llMapSearchMode.setVisibility(View.GONE);
				searchMode = SEARCH_MODEL_BROWSE;
				LatLng point = new LatLng(mPark.getCoordinateY(), mPark.getCoordinateX());
				lly_gallery.setVisibility(View.VISIBLE);
				newSetDetailView(mPark);
				isMove = true;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, maxZoomLevel);
				mMapController.animateMapStatus(u);
			}
			break;
		case 4:
		case 5:
			RentableParkingSpace mRentableParkingSpace = (RentableParkingSpace) v.getTag();
			if (actionType == 5)
			{
				// 切换到地图并展示车位所在停车场
				if (mapParkList != null && mRentableParkingSpace != null)
				{
					for (int j = 0; j < mapParkList.size(); j++)
					{
						// Action 5 finds the space's park in mapParkList by park ID and shows it
						// the same way as action 3; if the park is not listed nothing happens.
						if (mRentableParkingSpace.getParkID() == mapParkList.get(j).getParkID())
						{
							Park spacePark = mapParkList.get(j);
							lly_park_listMode.setVisibility(View.GONE);
							fly_park_mapMode.setVisibility(View.VISIBLE);
							showMode = 1;
							backScanMode();
							rlMapSearchKeyWord.setVisibility(View.VISIBLE);
							llMapSearchMode.setVisibility(View.GONE);
							searchMode = SEARCH_MODEL_BROWSE;
							LatLng point = new LatLng(spacePark.getCoordinateY(), spacePark.getCoordinateX());
							lly_gallery.setVisibility(View.VISIBLE);
							newSetDetailView(spacePark);
							isMove = true;
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, maxZoomLevel);
							mMapController.animateMapStatus(u);
						}
					}
				}
			}
			else if (actionType == 4)
			{
				// 显示单位车位地图
				curClickSpace = mRentableParkingSpace;
				// Action 4 needs bit 3 of the space's appState set; it then asks for the indoor
				// map version and waits for the map broadcasts handled in handleFragment.
				if (BitUtils.getBitValue(curClickSpace.getAppState(), 3) == 1)
				{
					FindCarUtil.setParkID(curClickSpace.getParkID() + "");
					FindCarUtil.getMapVersion(activity, FindCarUtil.getParkID());
					pd.show("场内地图查询中");
				}
				else
				{
					showToast(getString(R.string.space_no_map));
				}
			}
			break;
		case 6:
			Park mpark = (Park) v.getTag();
			// Action 6 sends a favorite toggle; its result is handled under request code 5 and the
			// favorite broadcast, both matched against mCurPark rather than this park.
			baiduMapPresenter.setParkFavorite(mpark);
			break;
		default:
			break;
		}
	}

	private void initShowType()
	{
		// Shows the list that fits the current showType without searching; changeShowType does the
		// same and then searches.
		parkAdapter.setShowType(showType);
		if (showType == 0)
		{
			xlist.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else if (showType == 1)
		{
			xlist.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 切换车场或者车位显示
	 * @param showType 显示类型
	 */
	public void changeShowType(int showType)
	{
		// Pending requests tagged with the activity's class name are canceled first so results for
		// the old type do not land in the new view.
		NetUtil.cancel(activity.getClass().getSimpleName());
		this.showType = showType;
		parkAdapter.setShowType(showType);
		backInitSelectButton();
		if (showType == 0)
		{
			xlist.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			tv_select_button.setVisibility(View.GONE);
		}
		else if (showType == 1)
		{
			xlist.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			searchParkingSpace(0, 0);
			tv_select_button.setVisibility(View.VISIBLE);
		}
		// Parks are searched in both views, keeping the markers current with the new type's rules.
		searchParks(searchText);
	}

	@Override
	public boolean netRequestStart(int requestType)
	{
		if (requestType == 1)
		{
			// A space-point request goes ahead only while a space is remembered and V3HomeActivity
			// is on top; this is the only case that returns false.
			if (curClickSpace == null ||
				!PelraraApplication.isTopActivity(activity, V3HomeActivity.class.getName()))
			{
				return false;
			}
			pd.show("查询中");
		}
		else if (requestType == 2)
		{
			// Request 2 closes the gallery as it starts, since its result replaces the parks
			// behind it.
			if (lly_gallery.getVisibility() == View.VISIBLE)
			{
				lly_gallery.setVisibility(View.GONE);
			}
		}
		else if (requestType == 3)
		{
			pd.show("搜索中");
		}
		else if (requestType == 5)
		{
			pd.show("请求中");
		}
		// Every other request type is allowed.
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void netRequestSuccess(int requestCode, ResultInfo resultInfo)
	{
		// Results dispatch by request code: 1 is a space point, 2 a park list, 5 a favorite
		// toggle, 3 and 4 pages of rentable spaces.
		if (requestCode == 1)
		{
			pd.hide();
			if (resultInfo != null && resultInfo.isSuccess())
			{
				if (resultInfo.getData().containsKey("parkingSpacePoint"))
				{
					ParkingSpacePoint point = (ParkingSpacePoint) resultInfo.getData().
						get("parkingSpacePoint");
					// The feature point has three dash-separated parts; the second and third
					// become the start coordinates and the first is ignored, so "4-12-30" starts
					// the indoor map at (12, 30); any other shape opens nothing.
					String[] featurePoint = point.getFeaturePoint().split("-");
					//6-1-1获得特征点
					if (featurePoint != null && featurePoint.length == 3)
					{
						Point tempPoint = new Point(TypeConvert.parseInt(featurePoint[1], 0),
							TypeConvert.parseInt(featurePoint[2], 0), point.getFloor(), point.getName());
						Intent intent = new Intent(activity, ParkMapActivity.class);
						// 这里传进来的是停车地图
						intent.putExtra("showType", "7");
						intent.putExtra("startPoint", tempPoint);
						intent.putExtra("parkID", curClickSpace.getParkID() + "");
						activity.startActivity(intent);
					}
				}
			}
			else
			{
				// The server message is shown when it has one, else a generic failure text.
				showToast((resultInfo != null && resultInfo.getMessage() != null
					&& !"".equalsIgnoreCase(resultInfo.getMessage()))
					? resultInfo.getMessage() : "车位位置获取失败");
			}
		}
		else if (requestCode == 2)
		{
			// In list mode the list is replaced, sorted and reflected in the empty panels and
			// markers; in map mode only a successful result replaces the list and markers.
			xlist.setRefreshTime(new Date());
			if (showMode == 0)
			{
				if (resultInfo != null && resultInfo.isSuccess())
				{
					List<Park> rentableParkList = (List<Park>) resultInfo.getData().get("list");
					mapParkList.clear();
					if (rentableParkList.size() > 0)
					{
						mapParkList.addAll(rentableParkList);
					}
					Collections.sort(mapParkList, new SortByDistanceAsc());
					if (showType == 0)
					{
						if (mapParkList.size() > 0)
						{
							xlist.setVisibility(View.VISIBLE);
							rlyNoParking.setVisibility(View.GONE);
							rlyParkingNoNet.setVisibility(View.GONE);
						}
						else
						{
							xlist.setVisibility(View.GONE);
							rlyNoParking.setVisibility(View.VISIBLE);
							tv_no_data.setText("您附近暂时没有停车场哦");
							rlyParkingNoNet.setVisibility(View.GONE);
						}
					}
					parkBOList2ParkOverlayItemList(mapParkList, 1);
					if (parkOverlays != null)
					{
						removeMarkers();
						addParkData2Map();
					}
					parkAdapter.notifyDataSetChanged();
					nearParkAdapter.notifyDataSetChanged();
				}
				else
				{
					// 网络请求失败
					if (showType == 0)
					{
						if (mapParkList.size() == 0)
						{
							xlist.setVisibility(View.GONE);
							rlyNoParking.setVisibility(View.GONE);
							rlyParkingNoNet.setVisibility(View.VISIBLE);
						}
						else
						{
							showToast("网络请求失败!");
						}
					}
				}
			}
			else if (showMode == 1)
			{
				if (resultInfo != null && resultInfo.isSuccess())
				{
					List<Park> bos = (List<Park>) resultInfo.getData().get("list");
					mapParkList.clear();
					if (bos != null)
					{
						parkBOList2ParkOverlayItemList(bos, 1);
						if (showMode == 1)
						{
							if (parkOverlays != null)
							{
								removeMarkers();
								addParkData2Map();
								mapParkList.addAll(bos);
								Collections.sort(mapParkList, new SortByDistanceAsc());
								parkAdapter.notifyDataSetChanged();
								nearParkAdapter.notifyDataSetChanged();
							}
							else
							{
								addParkData2Map();
								mapParkList.addAll(bos);
								Collections.sort(mapParkList, new SortByDistanceAsc());
								parkAdapter.notifyDataSetChanged();
								nearParkAdapter.notifyDataSetChanged();
							}
						}
					}
					else
					{
						parkAdapter.notifyDataSetChanged();
						nearParkAdapter.notifyDataSetChanged();
					}
				}
			}
			// Refresh indicators stop in every case, success or not.
			xlist.stopRefresh();
			xlist.stopLoadMore();
		}
		else if (requestCode == 5)
		{
			// Favorite results mirror the favorite broadcast in handleFragment, matched against
			// mCurPark the same way.
			pd.hide();
			if (resultInfo != null && resultInfo.isSuccess())
			{
				if (mCurPark != null)
				{
					if (resultInfo.getData().containsKey("parkID"))
					{
						if (resultInfo.getData().get("parkID").toString()
							.equals(Integer.toString(((Park) mCurPark).getParkID())))
						{
							Park mPark = (Park) mCurPark;
							if (mPark.getIsFav() == 1)
							{
								MsgDAO.deleteServiceItemByParkID(mPark.getParkID());
								showToast("取消关注成功!");
								activity.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS"));
								mPark.setIsFav(0);
							}
							else
							{
								ParkInfoBO pbo = new ParkInfoBO();
								pbo.setParkID(mPark.getParkID());
								pbo.setParkName(mPark.getParkName());
								pbo.setType(6);
								pbo.setMsgTime(new Date());
								pbo.setMsgTitle(mPark.getParkName());
								pbo.setMsg("尊敬的用户您好，欢迎关注【" + mPark.getParkName() + "】停车场");
								mPark.setIsFav(1);
								MsgProcessor.processGuanZhuPark(pbo);
							}
						}
					}
					else if (resultInfo.getData().containsKey("outParkUID"))
					{
						if (resultInfo.getData().get("outParkUID").equals(mCurPark.getUid()))
						{
							Park mPark = (Park) mCurPark;
							// 判断关注
							if (mPark.getIsFav() == 1)
							{
								showToast("取消关注成功!");
								activity.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS"));
								mPark.setIsFav(0);
							}
							else
							{
								ParkInfoBO pbo = new ParkInfoBO();
								pbo.setDataType(1);
								pbo.setParkUID(mPark.getUid());
								pbo.setParkID(mPark.getParkID());
								pbo.setParkName(mPark.getParkName());
								pbo.setType(6);
								pbo.setMsgTime(new Date());
								pbo.setMsgTitle(mPark.getParkName());
								pbo.setMsg("尊敬的用户您好，欢迎关注【" + mPark.getParkName() + "】停车场");
								mPark.setIsFav(1);
								MsgProcessor.processGuanZhuPark(pbo);
							}
						}
					}
				}
			}
			else
			{
				if (mCurPark != null)
				{
					Park mPark = (Park) mCurPark;
					if (mPark.getIsFav() == 1)
					{
						showToast("取消关注失败!");
					}
					else
					{
						showToast("关注失败!");
					}
				}
			}
			parkAdapter.notifyDataSetChanged();
		}
		else if (requestCode == 3 || requestCode == 4)
		{
			pd.hide();
			listView.setRefreshTime(new Date());
			if (resultInfo != null && resultInfo.isSuccess())
			{
				if (resultInfo.getData().containsKey("rentableParkingSpaceList"))
				{
					List<RentableParkingSpace> rentableParkList = (List<RentableParkingSpace>) resultInfo.getData().
						get("rentableParkingSpaceList");
					// Request 3 replaces the list and 4 appends; a page shorter than 10 turns
					// load-more and refresh off, so 7 results disable both and 10 enable both.
					if (requestCode == 3)
					{
						spaceRentList.clear();
					}
					if (rentableParkList.size() < 10)
					{
						listView.setPullLoadEnable(false);
						listView.setPullRefreshEnable(false);
					}
					else
					{
						listView.setPullLoadEnable(true);
						listView.setPullRefreshEnable(true);
					}
					spaceRentList.addAll(rentableParkList);
					spaceAdapter.notifyDataSetChanged();
					// An empty result shows a no-spaces message that names the current rent
					// filter.
					if (spaceRentList.size() > 0)
					{
						listView.setVisibility(View.VISIBLE);
						rlyNoParking.setVisibility(View.GONE);
						rlyParkingNoNet.setVisibility(View.GONE);
					}
					else
					{
						listView.setVisibility(View.GONE);
						rlyNoParking.setVisibility(View.VISIBLE);
						if (rentType == -1)
						{
							tv_no_data.setText("您附近暂时没有可租的车位哦");
						}
						else if (rentType == 0)
						{
							tv_no_data.setText("您附近暂时没有可租的单次车位哦");
						}
						else
						{
							tv_no_data.setText("您附近暂时没有可租的长租车位哦");
						}
						rlyParkingNoNet.setVisibility(View.GONE);
					}
				}
			}
			else
			{
				// On failure the no-network panel shows only when nothing is listed; otherwise a
				// toast appears.
				if (spaceRentList.size() == 0)
				{
					listView.setVisibility(View.GONE);
					rlyNoParking.setVisibility(View.GONE);
					rlyParkingNoNet.setVisibility(View.VISIBLE);
				}
				else
				{
					showToast("网络请求失败!");
				}
			}
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	@Override
	public void netRequestError(int requestCode, String rquestType)
	{
		// Failure after sending: codes 2 and 3 swap their list for the no-network panel and stop
		// the refresh indicators, and 5 reports a failed follow or unfollow from mCurPark's
		// current state.
		if (requestCode == 1)
		{
			pd.hide();
		}
		else if (requestCode == 2)
		{
			pd.hide();
			xlist.setVisibility(View.GONE);
			rlyNoParking.setVisibility(View.GONE);
			rlyParkingNoNet.setVisibility(View.VISIBLE);
			xlist.stopRefresh();
			xlist.stopLoadMore();
		}
		else if (requestCode == 3)
		{
			pd.hide();
			listView.setVisibility(View.GONE);
			rlyNoParking.setVisibility(View.GONE);
			rlyParkingNoNet.setVisibility(View.VISIBLE);
			listView.stopRefresh();
			listView.stopLoadMore();
		}
		else if (requestCode == 5)
		{
			pd.hide();
			if (mCurPark != null)
			{
				Park mPark = (Park) mCurPark;
				if (mPark.getIsFav() == 1)
				{
					showToast("取消关注失败!");
				}
				else
				{
					showToast("关注失败!");
				}
			}
		}
	}

	@Override
	public void netCheckError(int requestCode)
	{
		// Same panels as netRequestError for codes 1 to 3, without the favorite case.
		if (requestCode == 1)
		{
			pd.hide();
		}
		else if (requestCode == 2)
		{
			pd.hide();
			xlist.setVisibility(View.GONE);
			rlyNoParking.setVisibility(View.GONE);
			rlyParkingNoNet.setVisibility(View.VISIBLE);
			xlist.stopRefresh();
			xlist.stopLoadMore();
		}
		else if (requestCode == 3)
		{
			pd.hide();
			listView.setVisibility(View.GONE);
			rlyNoParking.setVisibility(View.GONE);
			rlyParkingNoNet.setVisibility(View.VISIBLE);
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	public void searchParks(String searchText)
	{
		// A null keyword becomes empty; the search is centered on the current map center, not on
		// the user's location.
		searchText = searchText == null ? "" : searchText;
		LatLng center = mMapController.getMapStatus().bound.getCenter();
		//由地图中心点去确定
		baiduMapPresenter.searchParks(searchText, center.longitude, center.latitude);
	}

	public void searchParksOnBack(String searchText)
	{
		searchText = searchText == null ? "" : searchText;
		LatLng center;
		// Used before the map is positioned: argument center, then the cached center, then the
		// fixed fallback, in the same order as setBaiduMap.
		if (data.getDouble(KEY_Y) > 0 && data.getDouble(KEY_X) > 0)
		{
			center = new LatLng(data.getDouble(KEY_Y), data.getDouble(KEY_X));
		}
		else
		{
			double tempLat = TypeConvert.parseDouble(
				SharedPrefTool.getValue("SP_CACHE", "MAP_CENTER_LAT", "-1"), -1);
			double tempLon = TypeConvert.parseDouble(
				SharedPrefTool.getValue("SP_CACHE", "MAP_CENTER_LON", "-1"), -1);
			if (tempLat > 0 && tempLon > 0)
			{
				center = new LatLng(tempLat, tempLon);
			}
			else
			{
				center = new LatLng(39.945, 116.404);
			}
		}
		baiduMapPresenter.searchParks(searchText, center.longitude, center.latitude);
	}

	/**
	 * 搜索车位
	 * @param action 动作 0 全部 1下一页
	 * @param offset 来自第offset个位置
	 */
	private void searchParkingSpace(int action, int offset)
	{
		// Sends PAGE_NUM as the page size, the given offset, the current rentType and the map
		// center to the presenter.
		LatLng center = mMapController.getMapStatus().bound.getCenter();
		baiduMapPresenter.searchParkingSpace(PAGE_NUM, offset, rentType, center.longitude, center.latitude);
	}

	/**
	 * 退出 回来的时候
	 * @param action
	 * @param offset
	 */
	private void searchParkingSpaceOnBack(int action, int offset)
	{
		LatLng center;
		// Same center rules as searchParksOnBack, for spaces.
		if (data.getDouble(KEY_Y) > 0 && data.getDouble(KEY_X) > 0)
		{
			center = new LatLng(data.getDouble(KEY_Y), data.getDouble(KEY_X));
		}
		else
		{
			double tempLat = TypeConvert.parseDouble(
				SharedPrefTool.getValue("SP_CACHE", "MAP_CENTER_LAT", "-1"), -1);
			double tempLon = TypeConvert.parseDouble(
				SharedPrefTool.getValue("SP_CACHE", "MAP_CENTER_LON", "-1"), -1);
			if (tempLat > 0 && tempLon > 0)
			{
				center = new LatLng(tempLat, tempLon);
			}
			else
			{
				center = new LatLng(39.945, 116.404);
			}
		}
		baiduMapPresenter.searchParkingSpace(PAGE_NUM, offset, rentType, center.longitude, center.latitude);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Orders parks by distance from the user's stored position, nearest first, using the same
	 * distance helper as NearParkAdapter; every element must be a Park.
	 */
	public class SortByDistanceAsc implements Comparator<Object>
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			Park p1 = (Park) o1;
			Park p2 = (Park) o2;
			double dis1 = NearParkAdapter.getDistanceFromXtoY(p1.getCoordinateY(), p1.getCoordinateX(),
				UserConfig.getLatitude(), UserConfig.getLongtitude());
			double dis2 = NearParkAdapter.getDistanceFromXtoY(p2.getCoordinateY(), p2.getCoordinateX(),
				UserConfig.getLatitude(), UserConfig.getLongtitude());
			return Double.compare(dis1, dis2);
		}
	}

	@Override
	public void handleRereshView()
	{
	}
}
