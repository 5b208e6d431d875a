/*
 * Shows car parks and rentable parking spaces around a Baidu map centre. It switches between map
 * mode (showMode 1) and list mode (showMode 0), and between park results (showType 0) and rentable
 * spaces (showType 1). Searches go through a BaiduMapPresenter, which reports back through
 * netRequestStart, netRequestSuccess, netRequestError and netCheckError; location fixes and other
 * search results arrive as broadcast intents in handleFragment. Park results land in the shared
 * mapParkList, which feeds both the gallery and the near-park list. Markers are rebuilt as
 * MarkerOptions in mItems by parkBOList2ParkOverlayItemList, then swapped on the map by
 * removeMarkers followed by addParkData2Map. Finished camera moves trigger new searches around the
 * centre, and near the maximum zoom they also draw entrance markers and park borders.
 */
package cn.com.pelrara.mobilepark.park;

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
import android.view.View.OnClickListener;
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
import cn.com.pelrara.mobilepark.home.MapActivity;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.msg.MsgDAO;
import cn.com.pelrara.mobilepark.msg.MsgProcessor;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceAdapter;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceDetaiForZActivity;
import cn.com.pelrara.mobilepark.presenter.BaiduMapPresenter;
import cn.com.pelrara.mobilepark.presenter.BaiduMapPresenterImpl;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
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
import com.baidu.mapapi.utils.CoordinateConverter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;

/**
 * Fragment that the presenter drives through the BaiduMapView callbacks. It is also the
 * OnUserClickListener of the park and space adapters, so button clicks inside their rows arrive in
 * onUserClick with an entity id.
 */
public class BaiduMapFragment extends BaseFragment implements OnClickListener, OnUserClickListener, BaiduMapView
{
	@BindView(R.id.map_view_container)
	LinearLayout mapViewLayout;
	@BindView(R.id.rlyParkingNoNet)
	LinearLayout rlyParkingNoNet;
	@BindView(R.id.rlyNoParkingForTag)
	LinearLayout rlyNoParking;
	@BindView(R.id.list)
	XListView xlist;
	@BindView(R.id.lly_park_listmode)
	LinearLayout lly_park_listMode;
	@BindView(R.id.fly_park_mapMode)
	FrameLayout fly_park_mapMode;
	@BindView(R.id.lly_gallery)
	LinearLayout lly_gallery;
	@BindView(R.id.btn_goto_map)
	Button btnGotoMap;
	@BindView(R.id.gallery)
	ViewFlow flow;
	@BindView(R.id.rl_search_keyWord_rlt)
	RelativeLayout rlListSearchKeyWord;
	@BindView(R.id.tv_map_search)
	TextView tvMapSearch;
	@BindView(R.id.list_search_mode_lly)
	LinearLayout llListSearchMode;
	@BindView(R.id.edit_list_search)
	EditText editListSearch;
	@BindView(R.id.listview_search)
	ListView lvListSearchMode;
	@BindView(R.id.map_search_mode_lly)
	LinearLayout llMapSearchMode;
	@BindView(R.id.edit_map_search)
	EditText editMapSearch;
	@BindView(R.id.rl_map_search_keyword)
	RelativeLayout rlMapSearchKeyWord;
	@BindView(R.id.listview_map_search)
	ListView lvMapSearchMode;
	@BindView(R.id.map_clear_search_keyword)
	ImageView mapSearchClear;
	@BindView(R.id.list_clear_search_keyword)
	ImageView listSearchClear;
	@BindView(R.id.ll_list_search_control)
	LinearLayout ll_list_search_control;
	@BindView(R.id.ll_space_select)
	LinearLayout ll_space_select;
	@BindView(R.id.tv_select_button)
	TextView tv_select_button;
	@BindView(R.id.tv_space_all)
	TextView tv_space_all;
	@BindView(R.id.tv_space_long)
	TextView tv_space_long;
	@BindView(R.id.tv_space_single)
	TextView tv_space_single;
	@BindView(R.id.list_lalongstitudeandlocation)
	XListView listView;
	@BindView(R.id.tv_no_data)
	TextView tv_no_data;
	/**
	 * Host activity captured in onCreateView. backScanMode casts it to MapActivity, so the
	 * fragment must be hosted by MapActivity.
	 */
	private Activity activity;
	ImageView requestLocButton;
	public MapView mMapView = null; // 地图View
	private BaiduMap mMapController = null;
	BaiduMap.OnMapLoadedCallback mMapListener = null;
	private MKOfflineMap mOffline = null;
	/**
	 * Starts at 17 and can be overridden by the KEY_ZOOMLEVEL argument. After that it follows the
	 * zoom of every finished status change that is not the skipped first one; a single-park result
	 * with map_control 2 reuses it.
	 */
	private float zoomlevel = 17;
	public static final String KEY_ZOOMLEVEL = "zoomlevel";
	public static final String KEY_X = "x";
	public static final String KEY_Y = "y";
	/**
	 * Page size sent with every rentable-space request. A returned page shorter than this turns
	 * off both pull-to-load and pull-to-refresh on the space list.
	 */
	private static final int PAGE_NUM = 10;
	public static int PAGENUM = 100;
	/**
	 * Fragment arguments. initData, setBaiduMap and the OnBack search methods read this bundle
	 * directly, so the fragment has to be created with arguments set.
	 */
	private Bundle data;
	/**
	 * Set by entity id 4 in onUserClick. It is read when the in-park map download succeeds and by
	 * request 1 in netRequestStart and netRequestSuccess.
	 */
	private RentableParkingSpace curClickSpace;// 当前点击的空余车位对象
	private MyLocationData locData = null;
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = true;// 是否首次定位
	private View view;
	//停车场集合
	private ArrayList<Marker> parkOverlays = new ArrayList<>();
	/**
	 * Options for park markers, rebuilt by parkBOList2ParkOverlayItemList. Each one carries its
	 * Park in an extra Bundle under "park", which the marker click listener and the gallery switch
	 * listener read back.
	 */
	private ArrayList<OverlayOptions> mItems = new ArrayList<>();
	//出入口集合
	private ArrayList<Marker> parkEntranceOverlays = new ArrayList<>();
	/**
	 * Entrance marker options. Besides "park", each extra Bundle holds "entranceIndex", the
	 * entrance's position in the park's raw entrance string.
	 */
	private ArrayList<OverlayOptions> parkEntranceItems = new ArrayList<>();
	//边界集合
	private ArrayList<Overlay> parkBorderOverlays = new ArrayList<>();
	/**
	 * Border shapes waiting to be drawn. Each is a PolygonOptions for a closed ring or a
	 * PolylineOptions for an open one, and the Overlay objects drawn from them go into
	 * parkBorderOverlays.
	 */
	private ArrayList<OverlayOptions> parkBorderItems = new ArrayList<>();
	//停车场数据
	private List<Park> mapParkList = new ArrayList<>();
	//空余车位数据
	private List<RentableParkingSpace> spaceRentList = new ArrayList<>();
	/**
	 * Park the user last focused through the gallery, a marker or onActivityResult. Favourite
	 * results are matched against it, and its isFav flag is flipped once a change succeeds.
	 */
	private Park mCurPark = null;
	public int showMode = 1; // 0 列表模式 1 地图模式，默认地图
	/**
	 * Both zoom limits start at 1 and are replaced in setBaiduMap by the map's own limits. They
	 * clamp the zoom buttons and set the thresholds for drawing entrances and borders.
	 */
	private float maxZoomLevel = 1;
	private float minZoomLevel = 1;
	private CustomProgressDialog pd = null;
	/**
	 * Keyword of whichever search box changed last. It is reset to "" when that box becomes empty
	 * or its clear icon is tapped.
	 */
	private String searchText = "";
	/**
	 * Set just before a camera move the code makes itself, such as a gallery swipe or a jump to a
	 * park. The next finished status change then skips its park search and only resets the
	 * location button, clearing the flag again.
	 */
	private boolean isMove = false;
	private PoiSearch mPoiSearch = null;
	/**
	 * Becomes true only after the map-loaded callback has run a search. Until then, finished
	 * status changes never draw or remove entrances and borders.
	 */
	private boolean isMapLoaded = false;
	/**
	 * POI results for the map-mode search box. listBaiduPoints below holds those for the list-mode
	 * box, and each list has its own adapter.
	 */
	private List<BaiduPoint> mapBaiduPoints = new ArrayList<>();
	private List<BaiduPoint> listBaiduPoints = new ArrayList<>();
	private BaiduPointsAdapter mapPointAdapter;
	private BaiduPointsAdapter listPointAdapter;
	/**
	 * Used to post adapter clears from the text watchers, so they run on this thread's looper
	 * after the current text callback has returned.
	 */
	private Handler handler = new Handler();
	private static final String TAG = BaiduMapFragment.class.getSimpleName();
	/**
	 * Request code for the park detail screen. onActivityResult checks only this code.
	 */
	private static final int RequestCode_ParkDetail = 2;
	/**
	 * Park passed in the "park" argument. When its parkID is positive, the map-loaded search and
	 * location-driven recentring are skipped, and the first finished status change is ignored so
	 * the map stays on it.
	 */
	private Park needShowData;
	private RentableParkingSpace needShowSpace;
	/**
	 * Lets the skip described above happen only once.
	 */
	private boolean isFirstIn = true;
	/**
	 * 0 shows park results and draws free-space counts on markers. 1 shows rentable spaces and
	 * draws rent counts, keeping only parks whose rentSwitch is 1.
	 */
	public int showType = 0;
	public int rentType = -1;//可预订车位默认为全部0:单次 1:长期 -1:全部
	private NearParkAdapter nearParkAdapter;
	private ParkResultAdapter parkAdapter;
	private ParkingSpaceAdapter spaceAdapter;
	public static final int SEARCH_MODEL_BROWSE = 1;
	public static final int SEARCH_MODEL_SEARCH = 2;
	/**
	 * SEARCH_MODEL_SEARCH while a keyword box is open, SEARCH_MODEL_BROWSE otherwise. backScanMode
	 * always resets it to browse.
	 */
	private int searchMode = SEARCH_MODEL_BROWSE;
	private GeoCoder geoCoder;
	/**
	 * Current state of the location button. It cycles NORMAL, FOLLOWING, COMPASS and is forced
	 * back to NORMAL after any programmatic move.
	 */
	private MyLocationConfiguration.LocationMode mCurBtnType;

	private BaiduMapPresenter baiduMapPresenter;


	public int getSearchMode() {
		return searchMode;
	}

	public BaiduMapFragment(){
		super();
		setTitle("停车场查询");
	}

	/**
	 * The order of these calls matters. initBaiduMap inflates and binds the views and creates the
	 * map. setBaiduMap reads the arguments, including needShowData, and installs the map
	 * listeners. initView uses needShowData and the adapters, initData then applies the requested
	 * mode, and initLocationOverlay starts location updates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		data = getArguments();
		activity = getActivity();
		baiduMapPresenter=new BaiduMapPresenterImpl(this,activity);
		if ((view = initBaiduMap(inflater,container)) != null)
		{
			setBaiduMap();
			initView();
			initData();
			initLocationOverlay();
			mMapView.refreshDrawableState();
		}
		return view;
	}

	/**
	 * Acts only when the arguments contain "showMode"; missing showType or rentType then read as
	 * 0. switchMode(int) runs before the rent label is set. In map mode, it has already reset
	 * rentType to -1 through backInitSelectButton, so the label reads 全部. In list mode with
	 * showType 1, it searches spaces with the rentType taken from the arguments.
	 */
	private void initData(){
		if(data.containsKey("showMode")){
			showMode = data.getInt("showMode");
			showType = data.getInt("showType");
			rentType = data.getInt("rentType");
			switchMode(showMode);
			initShowType();
			if(rentType == -1){
				tv_select_button.setText("全部");//可预订车位，默认为全部
			}else if(rentType == 0){
				tv_select_button.setText("单次");
			}else if(rentType == 1){
				tv_select_button.setText("长租");
			}
			// The preset keyword opens the map search box. setText fires the map text watcher,
			// which starts a POI search when the mode is map mode.
			if(data.containsKey("searchPark")){
				rlMapSearchKeyWord.setVisibility(View.GONE);
				llMapSearchMode.setVisibility(View.VISIBLE);
				searchMode = SEARCH_MODEL_SEARCH;
				editMapSearch.setText(data.getString("searchPark"));
				editMapSearch.requestFocus();
			}
		}
	}

	private void initView()
	{
		// This button only opens the drop-down. It is closed by one of the three options below or
		// by backInitSelectButton, each of which also restores the down arrow.
		tv_select_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(ll_space_select.getVisibility() == View.GONE){
					ll_space_select.setVisibility(View.VISIBLE);
					tv_select_button.setTextColor(activity.getResources().getColor(R.color.theme_color));
					Drawable icon = activity.getResources().getDrawable(R.drawable.jiantou_up);
					if (icon != null) {
						icon.setBounds(0, 0, icon.getIntrinsicWidth(),
								icon.getIntrinsicHeight());
						tv_select_button.setCompoundDrawables(null, null, icon, null);
					}
				}
			}
		});
		// Each option sets rentType (-1 all, 1 long-term, 0 single) and reloads spaces with a
		// second argument of 0, so the list is fetched again from its first page.
		tv_space_all.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ll_space_select.setVisibility(View.GONE);
				tv_select_button.setTextColor(Color.BLACK);
				tv_select_button.setText("全部");
				rentType = -1;
				searchParkingSpace(0,0);
				Drawable icon = activity.getResources().getDrawable(R.drawable.jiantou_down);
				if(icon != null){
					icon.setBounds(0, 0, icon.getIntrinsicWidth(),
							icon.getIntrinsicHeight());
					tv_select_button.setCompoundDrawables(null, null, icon, null);
				}
			}
		});
		tv_space_long.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ll_space_select.setVisibility(View.GONE);
				tv_select_button.setTextColor(Color.BLACK);
				tv_select_button.setText("长租");
				rentType = 1;
				searchParkingSpace(0,0);
				Drawable icon = activity.getResources().getDrawable(R.drawable.jiantou_down);
				if(icon != null){
					icon.setBounds(0, 0, icon.getIntrinsicWidth(),
							icon.getIntrinsicHeight());
					tv_select_button.setCompoundDrawables(null, null, icon, null);
				}
			}
		});
		tv_space_single.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ll_space_select.setVisibility(View.GONE);
				tv_select_button.setTextColor(Color.BLACK);
				tv_select_button.setText("单次");
				rentType = 0;
				searchParkingSpace(0,0);
				Drawable icon = activity.getResources().getDrawable(R.drawable.jiantou_down);
				if(icon != null){
					icon.setBounds(0, 0, icon.getIntrinsicWidth(),
							icon.getIntrinsicHeight());
					tv_select_button.setCompoundDrawables(null, null, icon, null);
				}
			}
		});

		lvListSearchMode.setDivider(null);
		lvMapSearchMode.setDivider(null);

		// Each search list has its own adapter and data list, so results for the map box and the
		// list box never overwrite each other.
		mapPointAdapter = new BaiduPointsAdapter(activity,mapBaiduPoints);
		listPointAdapter = new BaiduPointsAdapter(activity,listBaiduPoints);
		lvMapSearchMode.setAdapter(mapPointAdapter);
		lvListSearchMode.setAdapter(listPointAdapter);

		// Rows keep their BaiduPoint under the tag R.string.secondparm, and rows without that tag
		// are ignored. A map-mode pick goes to MoveToBaiduPoint, which also leaves list mode; a
		// list-mode pick below only recentres through searchFromBaiduPoint.
		lvMapSearchMode.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id)
			{
				if(itemView.getTag(R.string.secondparm) == null)
				{
					return;
				}
				BaiduPoint point = (BaiduPoint)itemView.getTag(R.string.secondparm);
				MoveToBaiduPoint(point);
			}
		});

		lvListSearchMode.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id)
			{
				if(itemView.getTag(R.string.secondparm) == null)
				{
					return;
				}
				BaiduPoint point = (BaiduPoint)itemView.getTag(R.string.secondparm);
				searchFromBaiduPoint(point);
			}
		});

		rlListSearchKeyWord.setOnClickListener(this);
		tvMapSearch.setOnClickListener(this);
		btnGotoMap.setOnClickListener(this);
		rlyParkingNoNet.setOnClickListener(this);
		
		editMapSearch.setOnClickListener(this);
		editListSearch.setOnClickListener(this);
		//地图模式搜索框
		editMapSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
				if (s == null || s.length() <= 0)
				{
					searchText = "";
					mapSearchClear.setVisibility(View.GONE);
					if(showMode == 1){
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
				else
				{
					searchText = s.toString();
					mapSearchClear.setVisibility(View.VISIBLE);
					if(showMode == 1){
						searchParksByBaidu(searchText);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		//列表模式搜索框
		editListSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
				if(lly_gallery.getVisibility() == View.VISIBLE){
					lly_gallery.setVisibility(View.GONE);
				}
				backInitSelectButton();
				if (s == null || s.length() <= 0)
				{
					searchText = "";
					listSearchClear.setVisibility(View.GONE);
					if(showMode == 0){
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
				} else
				{
					searchText = s.toString();
					listSearchClear.setVisibility(View.VISIBLE);
					if(showMode == 0){
						searchParksByBaidu(searchText);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		mapSearchClear.setOnClickListener(this);
		listSearchClear.setOnClickListener(this);

		// Both adapters share mapParkList, which feeds the near-park list and the gallery. Every
		// change to that list is followed by notifying both of them.
		nearParkAdapter = new NearParkAdapter(activity, mapParkList);
		parkAdapter = new ParkResultAdapter(activity, mapParkList);
		parkAdapter.setOnUserClickListener(this);
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) xlist
				.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		xlist.setLayoutParams(lp);
		xlist.setPullLoadEnable(false);
		xlist.setRefreshTime("从未");
		// The park list supports pull-to-refresh only while showing parks. Load-more stays
		// disabled.
		xlist.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				if(showType == 0){
					searchParks("");
				}
			}
			@Override
			public void onLoadMore()
			{

			}

		});
		// On the space list, refresh fetches from the start. Load-more passes the number of spaces
		// already loaded as the second argument to searchParkingSpace, so later pages follow on
		// from the current list.
		LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) listView
				.getLayoutParams();
		lp1.setMargins(0, 0, 0, 0);
		listView.setLayoutParams(lp);
		listView.setDivider(null);
		listView.setPullLoadEnable(false);
		listView.setRefreshTime("从未");
		listView.setDividerHeight(PelraraApplication.getFixPx(activity, 10));
		listView.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				if(showType == 1){
					searchParkingSpace(0,0);
				}
			}

			@Override
			public void onLoadMore()
			{
				if(showType == 1){
					searchParkingSpace(0,spaceRentList.size());
				}
			}
		});
		spaceAdapter = new ParkingSpaceAdapter(activity, spaceRentList);
		spaceAdapter.setOnUserClickListener(this);
		listView.setAdapter(spaceAdapter);
		// A logged-in user goes straight to the space detail screen. Otherwise LoginActivity is
		// opened with loginForFunc set to defFunction and the same space and rentType extras, so
		// the flow can continue after login.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id)
			{
				if(itemView.getTag(R.string.secondparm) == null)
				{
					return;
				}
				if(UserConfig.isLogin())
				{
					Intent intent = new Intent(activity,
							ParkingSpaceDetaiForZActivity.class);
					intent.putExtra("data", (RentableParkingSpace) itemView
							.getTag(R.string.secondparm));
					intent.putExtra("rentType", ((RentableParkingSpace) itemView
							.getTag(R.string.secondparm)).getRentType());
					activity.startActivity(intent);
				}else
				{
					// 登录后进入车位预订
					int defFunction = 17;
					Intent intent = new Intent(activity,
							LoginActivity.class);
					intent.putExtra("loginForFunc", defFunction);
					intent.putExtra("data", (RentableParkingSpace) itemView
							.getTag(R.string.secondparm));
					intent.putExtra("rentType", ((RentableParkingSpace) itemView
							.getTag(R.string.secondparm)).getRentType());
					activity.startActivity(intent);
				}
			}
		});

		nearParkAdapter.setOnUserClickListener(this);
		xlist.setAdapter(nearParkAdapter);
		// Opens the park detail screen with the Park stored on the tapped row.
		xlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id)
			{
				if(itemView.getTag(R.string.secondparm) == null)
				{
					return;
				}
				Park basic = (Park) itemView
						.getTag(R.string.secondparm);
				Intent intent = new Intent(activity,
						ParkDetailInforActivity.class);
				intent.putExtra("park", basic);
				startActivity(intent);
			}
		});

		flow.setAdapter(parkAdapter);
		// 预取缓存大小
		flow.setmSideBuffer(3);
		// 停车场图库滑动监听
		flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener()
		{
			// Highlights the marker matching the selected gallery park. A match means the same
			// parkID for dataType 0, or the same uid (ignoring case) for dataType 1. The match
			// gets zIndex mItems.size()+1 and a "_click" layout; every other marker gets i+1 and a
			// "_normal" layout. With three items and a match at index 1, the z values become 1, 4
			// and 3.
			@Override
			public void onSwitched(View view, int position)
			{
				if(view.getTag(R.string.secondparm) == null)
				{
					return;
				}
				Park curParkLocal = (Park) view.getTag(R.string.secondparm);
				if (curParkLocal != null)
				{
					mCurPark = curParkLocal;
				}

				for (int i = 0; i < mItems.size(); i++)
				{
					Park basic = (Park) ((MarkerOptions) mItems.get(i)).getExtraInfo().getSerializable("park");
					if ((curParkLocal.getDataType()==0&&basic.getParkID() == curParkLocal
							.getParkID())||(curParkLocal.getDataType()==1&&curParkLocal.getUid().equalsIgnoreCase(basic.getUid())))
					{
						((MarkerOptions) mItems.get(i)).zIndex(mItems.size() + 1);
						if(curParkLocal.getDataType()==1)
						{
							((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(LayoutInflater
									.from(activity).inflate(R.layout.unknown_park_click, null)));
						}else
							if(curParkLocal.getSpaceCount() >= 0 && 
									BitUtils.getBitValue(curParkLocal.getAppState(), 1) == 1){
							// Count icons show spaceCount for parks or rentCount for spaces,
							// capped as text: 73 becomes "50+" and 12 stays "12". The roadside
							// layout is used when isRoadSide is 1.
							View pView = null;
							if(curParkLocal.getIsRoadSide() == 1){
								pView = LayoutInflater
										.from(activity).inflate(R.layout.lulu_park_enough_click, null);
							}else{
								pView = LayoutInflater
										.from(activity).inflate(R.layout.park_enough_click, null);
							}
							if(showType == 0){
								if(curParkLocal.getSpaceCount() > 50){
									((TextView)pView.findViewById(R.id.space_count)).setText("50+");
								}else{
									((TextView)pView.findViewById(R.id.space_count)).setText(curParkLocal.getSpaceCount()+"");
								}	
							}else if(showType == 1){
								if(curParkLocal.getRentCount() > 50){
									((TextView)pView.findViewById(R.id.space_count)).setText("50+");
								}else{
									((TextView)pView.findViewById(R.id.space_count)).setText(curParkLocal.getRentCount()+"");
								}
							}
							((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory
									.fromView(pView));
						}else
						{
							if(curParkLocal.getIsRoadSide() == 1){
								((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory
										.fromView(LayoutInflater.from(activity).inflate(R.layout.lulu_park_nospace_click, null)));
							}else{
								((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory
										.fromView(LayoutInflater.from(activity).inflate(R.layout.park_nospace_click, null)));
							}
						}
					} else
					{
						((MarkerOptions) mItems.get(i)).zIndex(i + 1);
						if(basic.getDataType()==1)
						{
							((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory.fromView(LayoutInflater
									.from(activity).inflate(R.layout.unknown_park_normal, null)));
						}else 
						if(basic.getSpaceCount() >= 0 && 
								BitUtils.getBitValue(basic.getAppState(), 1) == 1){
							View pView = null;
							if(basic.getIsRoadSide() == 1){
								pView = LayoutInflater
										.from(activity).inflate(R.layout.lulu_park_enough_normal, null);
							}else{
								pView = LayoutInflater
										.from(activity).inflate(R.layout.park_enough_normal, null);
							}
							if(showType == 0){
								if(basic.getSpaceCount() > 50){
									((TextView)pView.findViewById(R.id.space_count)).setText("50+");
								}else{
									((TextView)pView.findViewById(R.id.space_count)).setText(basic.getSpaceCount()+"");
								}	
							}else if(showType == 1){
								if(basic.getRentCount() > 50){
									((TextView)pView.findViewById(R.id.space_count)).setText("50+");
								}else{
									((TextView)pView.findViewById(R.id.space_count)).setText(basic.getRentCount()+"");
								}
							}
							((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory
									.fromView(pView));
						}else
						{
							if(basic.getIsRoadSide() == 1){
								((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory
										.fromView(LayoutInflater.from(activity).inflate(R.layout.lulu_park_nospace_normal, null)));
							}else{
								((MarkerOptions) mItems.get(i)).icon(BitmapDescriptorFactory
										.fromView(LayoutInflater.from(activity).inflate(R.layout.park_nospcace_normal, null)));
							}
						}
					}
				}

				// The new icons and z values live only in the options, so all markers are removed
				// and drawn again from mItems. isMove stops the resulting finished move from
				// starting a search.
				removeMarkers();
				addParkData2Map();
				LatLng cenpt = new LatLng(mCurPark.getCoordinateY(),mCurPark.getCoordinateX());
				mMapController.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(cenpt));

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
		// A park passed in the arguments becomes the only marker. map_control 1 leaves the camera
		// alone, since setBaiduMap already centred on it. The park is added to mapParkList and
		// shown in the opened gallery.
		if (needShowData != null)
		{
			List<Park> showList = new ArrayList<>();
			showList.add(needShowData);
			parkBOList2ParkOverlayItemList(showList, 1);
			if (showMode == 1 && parkOverlays != null)
			{
				removeMarkers();
				addParkData2Map();
				mapParkList.addAll(showList);
				Collections.sort(mapParkList, new SortByDistanceAsc());

				parkAdapter.notifyDataSetChanged();
				nearParkAdapter.notifyDataSetChanged();
			}
			lly_gallery.setVisibility(View.VISIBLE);
			newSetDetailView((Park) needShowData);
		}
	}
	/**
	 * Creates the dialog once. Later calls keep the existing instance.
	 */
	private void initProgressDialog(){
		if(pd == null){
			pd = new CustomProgressDialog(getActivity());
		}
	}

	/**
	 * Starts LocationService with a scanSpan of 5000, the same value used by initLocationOverlay
	 * and onResume. It does nothing while no activity is attached.
	 */
	public void startLocate()
	{
		if (activity != null)
		{
			Intent amapservice = new Intent(activity.getApplicationContext(),
					LocationService.class);
			amapservice.putExtra("scanSpan", 5000);
			activity.startService(amapservice);
		}
	}

	/**
	 * The MapView is created in code with zoom and scale controls turned off and fills the bound
	 * container. The offline-map listener only logs state types 4 and 6. Any touch on the map
	 * hides the gallery.
	 */
	private View initBaiduMap(LayoutInflater inflater,ViewGroup container)
	{
		view = inflater
				.inflate(R.layout.park_map2, container, false);
		ButterKnife.bind(this, view);
		mMapView = new MapView(activity,new BaiduMapOptions().zoomControlsEnabled(false).scaleControlEnabled(false));
		mapViewLayout.addView(mMapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mMapController = mMapView.getMap();
		mOffline=new MKOfflineMap();
		mOffline.init(new MKOfflineMapListener()
		{
			@Override
			public void onGetOfflineMapState(int type, int state)
			{
				switch (type)
				{
					case 4:
						Log.d(TAG, String.format("new offlinemap ver"));
						break;
					case 6:
						Log.d(TAG, String.format("add offlinemap num:%d", state));
						break;
				}
			}
		});
		mMapView.setOnClickListener(this);
		mMapController.setOnMapTouchListener(new BaiduMap.OnMapTouchListener()
		{
			@Override
			public void onTouch(MotionEvent motionEvent)
			{
				if(lly_gallery.getVisibility() == View.VISIBLE){
					lly_gallery.setVisibility(View.GONE);
				}
			}
		});
		return view;

	}

	/**
	 * Clears the last search city, so POI searches use the current city until a reverse geocode
	 * sets one. The centre is chosen in order: the "park" argument, then the KEY_Y/KEY_X arguments
	 * when both are positive, then the centre cached by onDestroy when both are positive, then a
	 * fixed fallback coordinate. For example, arguments with no park and KEY_Y 0 lead to the
	 * cached centre.
	 */
	@SuppressWarnings("deprecation")
	private void setBaiduMap()
	{
		geoCoder = GeoCoder.newInstance();
		//重置上一次搜索的城市值为""
		UserConfig.setLastSearchCity("");
		zoomlevel = data.getFloat(KEY_ZOOMLEVEL, zoomlevel);
		
		showType = data.getInt("showType", 0);
		RentableParkingSpace parkingSpace = (RentableParkingSpace) data.getSerializable("parkingSpace");
		needShowSpace = parkingSpace;
		if(needShowSpace != null){
			spaceRentList.add(parkingSpace);
		}
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomlevel);
		mMapController.animateMapStatus(msu);
		LatLng cenpt = null;
		if(data.getSerializable("park") != null){
			needShowData = (Park) data.getSerializable("park");
			cenpt = new LatLng(needShowData.getCoordinateY(),needShowData.getCoordinateX());
		}else if(data.getDouble(KEY_Y) > 0 && data.getDouble(KEY_X) > 0){
			cenpt = new LatLng(data.getDouble(KEY_Y),data.getDouble(KEY_X));
		}else{
			double cenLat = TypeConvert.parseDouble(SharedPrefTool.getValue("SP_CACHE","MAP_CENTER_LAT", "-1"),-1);
			double cenLon = TypeConvert.parseDouble(SharedPrefTool.getValue("SP_CACHE","MAP_CENTER_LON", "-1"),-1);
			if(cenLat > 0 && cenLon > 0){
				cenpt = new LatLng(cenLat,cenLon);
			}else{
				cenpt = new LatLng(39.945, 116.404);
			}
		}
		
		// 得到中心点
		mMapController.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
		minZoomLevel = mMapController.getMinZoomLevel();
		maxZoomLevel = mMapController.getMaxZoomLevel();

		// Runs the first park search once the map has loaded, unless a specific park was passed
		// in. Only that search sets isMapLoaded, which enables entrance and border drawing.
		mMapListener = new BaiduMap.OnMapLoadedCallback()
		{
			@Override
			public void onMapLoaded()
			{
				if(needShowData == null || needShowData.getParkID() <= 0){
					searchParks(searchText);	
					isMapLoaded = true;
				}
			}
		};

		// The city of a successful reverse geocode becomes the last search city, which
		// searchParksByBaidu prefers over the user's current city.
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				if (reverseGeoCodeResult == null
						|| reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
				UserConfig.setLastSearchCity(reverseGeoCodeResult.getAddressDetail().city);
			}
		});
		mMapController.setOnMapLoadedCallback(mMapListener);
		mMapController.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
		{
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}

			// Skips the first finished move when opened on a passed-in park. Otherwise it records
			// the zoom. A user move re-searches parks around the new centre, and in list mode with
			// spaces shown it re-searches spaces too; a programmatic move only resets the location
			// button.
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				if(isFirstIn && needShowData != null && needShowData.getParkID() > 0){
					isFirstIn = false;
				}else {
					zoomlevel = mapStatus.zoom;
					if(!isMove){
						searchParks("");
						//当为可预订车位时，拖动地图请求可预订车位
						if(showMode == 0 && showType == 1){
							searchParkingSpace(0,0);
						}
						if(lly_gallery.getVisibility() == View.VISIBLE){
							lly_gallery.setVisibility(View.GONE);
						}
					}else{
						isMove = false;
						//当点击图库或列表切换地图中心点时，重置回到定位状态
						mCurBtnType = MyLocationConfiguration.LocationMode.NORMAL;
						mMapController
								.setMyLocationConfigeration(new MyLocationConfiguration(
										mCurBtnType, true,null));
						requestLocButton.setImageResource(R.drawable.main_icon_location);
					}
					// Entrances are drawn only at exactly maxZoomLevel, while borders appear from
					// maxZoomLevel-3 upward. With a maximum of 21, zoom 18.5 shows borders but
					// removes entrances, and zoom 17.9 removes both.
					if(isMapLoaded){
						if(zoomlevel == maxZoomLevel){
							showParksEntrace(mapParkList);
						}else{
							removeEntranceMarkers();
						}
						if(zoomlevel >= maxZoomLevel-3){
							showParksBorder(mapParkList);
						}else{
							removeParkBorder();
						}
					}
					// When the centre is more than 0.5 degrees from the user's stored position in
					// latitude or longitude, a reverse geocode finds that area's city. Otherwise
					// the last search city is cleared so searches fall back to the current city.
					LatLng center = mMapController.getMapStatus().bound.getCenter();
					if(Math.abs(UserConfig.getLatitude() - center.latitude) > 0.5 ||
						Math.abs(UserConfig.getLongtitude() - center.longitude) > 0.5){
						geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));
					} else {
						UserConfig.setLastSearchCity("");
					}
				}
			}
		});
		// Copies the marker's entranceIndex onto its Park. The value is -1 for plain park markers,
		// and it later decides the navigation target. Returning false lets the map also apply its
		// own default marker handling.
		mMapController.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				try
				{
					Park basic = (Park) marker.getExtraInfo().getSerializable("park");
					basic.setEntranceIndex(marker.getExtraInfo().getInt("entranceIndex",-1));
					lly_gallery.setVisibility(View.VISIBLE);
					newSetDetailView((Park) basic);
				} catch (Resources.NotFoundException e)
				{
					Log.e(TAG,"[ParkOverlay][onTap]",e);
				}
				return false;
			}
		});

		// POI results are routed by showMode. They are dropped when the matching box is empty,
		// since the user cleared it while the search was pending. POIs without a location are
		// skipped, and longitude and latitude are stored as coordX and coordY.
		mPoiSearch = PoiSearch.newInstance();
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener()
		{
			@Override
			public void onGetPoiResult(PoiResult result)
			{
				if(showMode == 1){
					mapBaiduPoints.clear();
					if (result != null && result.getAllPoi() != null && editMapSearch.getText().toString() != null&&!"".equalsIgnoreCase(editMapSearch.getText().toString()))
					{
						for (int i = 0; i < result.getAllPoi().size(); i++)
						{
							if(result.getAllPoi().get(i).location!=null){
								BaiduPoint point = new BaiduPoint();
								point.setAddress(result.getAllPoi().get(i).address);
								point.setPointName(result.getAllPoi().get(i).name);
								point.setCoordX(result.getAllPoi().get(i).location.longitude);
								point.setCoordY(result.getAllPoi().get(i).location.latitude);
								mapBaiduPoints.add(point);
							}
						}
					}
					mapPointAdapter.notifyDataSetChanged();
				}
				else if(showMode == 0){
					listBaiduPoints.clear();
					if (result != null && result.getAllPoi() != null && editListSearch.getText().toString() != null&&!"".equalsIgnoreCase(editListSearch.getText().toString()))
					{

						for (int i = 0; i < result.getAllPoi().size(); i++)
						{
							if(result.getAllPoi().get(i).location!=null){
								BaiduPoint point = new BaiduPoint();
								point.setAddress(result.getAllPoi().get(i).address);
								point.setPointName(result.getAllPoi().get(i).name);
								point.setCoordX(result.getAllPoi().get(i).location.longitude);
								point.setCoordY(result.getAllPoi().get(i).location.latitude);
								listBaiduPoints.add(point);
							}
						}
					}
					listPointAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult result) {
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

			}

			@Override
			public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

			}
		};

        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
	}

	/**
	 * Finds the park in mapParkList with the same matching rule as the gallery listener. It copies
	 * the chosen entranceIndex onto the list entry, so navigation from the gallery uses that
	 * entrance, then selects the gallery position given by parkAdapter.getDataPos. Any exception
	 * is only logged.
	 */
	private void newSetDetailView(Park curParkLocal)
	{
		if(curParkLocal == null || mapParkList == null){
			return;
		}
		try
		{
			mCurPark = curParkLocal;
			if (mapParkList.size() != parkAdapter.getCount())
			{
				parkAdapter.notifyDataSetChanged();
			}
			for (int i = 0; i < mapParkList.size(); i++)
			{
				if ((curParkLocal.getDataType()==0&&curParkLocal.getParkID() == mapParkList.get(i).getParkID())||(curParkLocal.getDataType()==1&&curParkLocal.getUid().equalsIgnoreCase(mapParkList.get(i).getUid())))
				{
					mapParkList.get(i).setEntranceIndex(curParkLocal.getEntranceIndex());
					int post=parkAdapter.getDataPos(curParkLocal);
					if (post > -1)
					{
						flow.setSelection(post);
					}
					flow.invalidate();
					break;
				}
			}
		} catch (Exception e)
		{
			Log.e(TAG,e.getMessage());
		}
	}

	/**
	 * The button cycles the location mode NORMAL → FOLLOWING → COMPASS → NORMAL. Entering
	 * FOLLOWING also requests a fix, and leaving COMPASS flattens the overlook back to 0. The
	 * my-location layer is enabled after the location service is started.
	 */
	private void initLocationOverlay()
	{
		requestLocButton = (ImageView) view.findViewById(R.id.loc);
		requestLocButton.setVisibility(View.VISIBLE);
		mCurBtnType = MyLocationConfiguration.LocationMode.NORMAL;
		OnClickListener btnClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (mCurBtnType)
				{
					case NORMAL:
						requestLocClick();
						mCurBtnType = MyLocationConfiguration.LocationMode.FOLLOWING;
						mMapController
								.setMyLocationConfigeration(new MyLocationConfiguration(
										mCurBtnType, true,null));
						requestLocButton
								.setImageResource(R.drawable.main_icon_follow);
						break;
					case COMPASS:
						mCurBtnType = MyLocationConfiguration.LocationMode.NORMAL;
						mMapController
								.setMyLocationConfigeration(new MyLocationConfiguration(
										mCurBtnType, true,null));
						requestLocButton
								.setImageResource(R.drawable.main_icon_location);
						MapStatusUpdate u = MapStatusUpdateFactory
								.newMapStatus(new MapStatus.Builder(
										mMapController.getMapStatus())
										.overlook(0).build());
						mMapController.animateMapStatus(u);
						break;
					case FOLLOWING:
						mCurBtnType = MyLocationConfiguration.LocationMode.COMPASS;
						requestLocButton
								.setImageResource(R.drawable.main_icon_compass);
						mMapController
								.setMyLocationConfigeration(new MyLocationConfiguration(
										mCurBtnType, true,null));
						break;
					default:
						break;
				}

			}
		};
		requestLocButton.setOnClickListener(btnClickListener);

		Intent amapservice = new Intent(activity.getApplicationContext(),
				LocationService.class);
		amapservice.putExtra("scanSpan", 5000);
		activity.startService(amapservice);

		mMapController.setMyLocationEnabled(true);

	}

	/**
	 * Recentres on the point and leaves search mode. isMove stays false, so the finished animation
	 * runs a park search around the new centre.
	 */
	private void searchFromBaiduPoint(BaiduPoint point){
		if(point == null){
			return;
		}
		LatLng cenpt = new LatLng(point.getCoordY(),point.getCoordX());
		mMapController.animateMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
		backScanMode();
	}
	/**
	 * Switches to map mode before backScanMode runs, so the map search UI is the one reset. If the
	 * box held text, clearing it fires the watcher and resets searchText to "", so the search at
	 * the end runs without a keyword.
	 */
	private void MoveToBaiduPoint(BaiduPoint point)
	{
		if(point == null){
			return;
		}
		showMode = 1;
		backScanMode();
		lly_park_listMode.setVisibility(View.GONE);
		fly_park_mapMode.setVisibility(View.VISIBLE);
		rlMapSearchKeyWord.setVisibility(View.VISIBLE);
		llMapSearchMode.setVisibility(View.GONE);
		searchMode = SEARCH_MODEL_BROWSE;
		LatLng cenpt = new LatLng(point.getCoordY(),point.getCoordX());
		mMapController.animateMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
		mCurBtnType = MyLocationConfiguration.LocationMode.NORMAL;
		mMapController.setMyLocationConfigeration(new MyLocationConfiguration(mCurBtnType, true,null));
		requestLocButton.setImageResource(R.drawable.main_icon_location);
		searchParks(searchText);

	}

	/**
	 * Sends LocationService a scanSpan of 0 and isRequestLocation false. onResume sends 5000
	 * again, so the pair brackets the time the map is visible. The MobclickAgent page calls pair
	 * with onPageStart in onResume.
	 */
	@Override
	public void onPause()
	{
		mMapView.onPause();
		Intent intent = new Intent(activity, LocationService.class);
		intent.putExtra("scanSpan", 0);
		intent.putExtra("isRequestLocation", false);
		activity.startService(intent);

		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mMapView.onResume();
		Intent intent = new Intent(activity, LocationService.class);
		intent.putExtra("scanSpan", 5000);
		activity.startService(intent);
		MobclickAgent.onPageStart(TAG);
	}

	/**
	 * Saves the map centre as strings under SP_CACHE before the MapView is destroyed. setBaiduMap
	 * and the OnBack searches read it back on the next start. The search objects are destroyed,
	 * and the location service is stopped.
	 */
	@Override
	public void onDestroy()
	{
		if(mOffline!=null){
			mOffline.destroy();	
		}
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
			mPoiSearch = null;
		}
		if (geoCoder != null) {
			geoCoder.destroy();
			geoCoder = null;
		}
		if (mMapView != null)
		{
			LatLng cenpt = mMapView.getMap().getMapStatus().bound.getCenter();
			SharedPrefTool.setValue("SP_CACHE","MAP_CENTER_LAT", Double.toString(cenpt.latitude));
			SharedPrefTool.setValue("SP_CACHE","MAP_CENTER_LON", Double.toString(cenpt.longitude));
			mMapView.onDestroy();
		}
		Intent stopService = new Intent(activity, LocationService.class);
		activity.stopService(stopService);
		
		pd.dismiss();
		
		super.onDestroy();
	}

	/**
	 * Toggles between satellite and normal map types and updates the tapped icon to show the new
	 * state.
	 */
	public void setMapMode(View mapmode)
	{
		if (mMapController.getMapType() == BaiduMap.MAP_TYPE_SATELLITE)
		{
			((ImageView) mapmode)
					.setImageResource(R.drawable.main_icon_satellite_off);
			mMapController.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		} else
		{
			((ImageView) mapmode)
					.setImageResource(R.drawable.main_icon_satellite_on);
			mMapController.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		}

	}

	/**
	 * Toggles the traffic layer and updates the tapped icon to match.
	 */
	public void setTraffic(View showtraffic)
	{
		if (mMapController.isTrafficEnabled())
		{
			((ImageView) showtraffic)
					.setImageResource(R.drawable.main_icon_traffic_off);
			mMapController.setTrafficEnabled(false);
		} else
		{
			((ImageView) showtraffic)
					.setImageResource(R.drawable.main_icon_traffic_on);
			mMapController.setTrafficEnabled(true);
		}
	}

	private LatLng currentPt;
	/**
	 * isRequest makes the next location broadcast recentre the map on the fix, even after the
	 * first fix has passed.
	 */
	public void requestLocClick()
	{
		isRequest = true;
		activity.startService(new Intent(activity, LocationService.class));
		showToast("正在定位……");
	}
	
	/**
	 * Prefers the city found by reverse geocoding and falls back to the current city. mIsCityLimit
	 * false lets Baidu also return places outside that city. A null keyword or city only shows a
	 * toast.
	 */
	public void searchParksByBaidu(String keyWords){
		String city = UserConfig.getLastSearchCity();
		if(city == null || "".equalsIgnoreCase(city)){
			city= UserConfig.getCurrentCity();//非空校验
		}
		if (keyWords != null && city != null){
			PoiCitySearchOption option = new PoiCitySearchOption().city(city).keyword(keyWords);
			option.mIsCityLimit = false;
			mPoiSearch.searchInCity(option);
		}else{
			showToast("未成功定位");
		}
	}

	/**
	 * Only RESULT_OK for the park-detail request code is handled. It replaces mCurPark when the
	 * result carries a "park" extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.i(TAG, "[onActivityResult]"+requestCode + ":" + resultCode);
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
			case RequestCode_ParkDetail:
				if(intent.hasExtra("park")){
					mCurPark = (Park)intent.getSerializableExtra("park");
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Always clears mItems first, so an empty or null list makes the next redraw remove every park
	 * marker. For a single park, map_control 2 also jumps the camera to it at the current
	 * zoomlevel and the marker gets zIndex 5. Longer lists get z values 1, 2, 3 and so on, in list
	 * order.
	 */
	private void parkBOList2ParkOverlayItemList(List<Park> parkBOList, int map_control)
	{
		mItems.clear();
		if (parkBOList == null || parkBOList.isEmpty())
		{

		} else if (parkBOList.size() == 1)
		{
			LatLng cenpt = new LatLng(
                    parkBOList.get(0).getCoordinateY(),
					parkBOList.get(0).getCoordinateX());
			if (map_control == 2)
			{
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder(
								mMapController.getMapStatus()).zoom(zoomlevel)
								.target(cenpt).build());
				mMapController.setMapStatus(u);
			}
			MarkerOptions mMarker = new MarkerOptions().position(cenpt).zIndex(5);
			// dataType 1 parks get a marker only while showing parks. dataType 0 parks with
			// spaceCount ≥ 0 and bit 1 of appState equal to 1 get a count icon; others get a
			// no-space icon. With showType 1, either icon is added only when rentSwitch is 1.
			// Other dataType values add nothing.
			if(parkBOList.get(0).getDataType() == 1 && showType == 0)
			{
				mMarker.icon(BitmapDescriptorFactory.fromView(LayoutInflater
						.from(activity).inflate(R.layout.unknown_park_normal, null)));
				Bundle bundle = new Bundle();
				bundle.putSerializable("park", parkBOList.get(0));
				mMarker.extraInfo(bundle);
				mItems.add(mMarker);
			}else if (parkBOList.get(0).getDataType() == 0){
				if(parkBOList.get(0).getSpaceCount() >= 0 && BitUtils.getBitValue(parkBOList.get(0).getAppState(), 1) == 1){
					View pView = LayoutInflater
							.from(activity).inflate(R.layout.park_enough_normal, null);
					if(parkBOList.get(0).getIsRoadSide() == 1){
						pView = LayoutInflater
								.from(activity).inflate(R.layout.lulu_park_enough_normal, null);
					}
					if(showType == 0)
					{
						if(parkBOList.get(0).getSpaceCount() > 50){
							((TextView)pView.findViewById(R.id.space_count)).setText("50+");
						}else{
							((TextView)pView.findViewById(R.id.space_count)).setText(parkBOList.get(0).getSpaceCount()+"");
						}

						mMarker.icon(BitmapDescriptorFactory.fromView(pView));
						Bundle bundle = new Bundle();
						bundle.putSerializable("park", parkBOList.get(0));
						mMarker.extraInfo(bundle);
						mItems.add(mMarker);
					}else if(showType == 1)
					{
						if(parkBOList.get(0).getRentCount() > 50){
							((TextView)pView.findViewById(R.id.space_count)).setText("50+");
						}else{
							((TextView)pView.findViewById(R.id.space_count)).setText(parkBOList.get(0).getRentCount()+"");
						}
						if(parkBOList.get(0).getRentSwitch() == 1){
							mMarker.icon(BitmapDescriptorFactory.fromView(pView));
							Bundle bundle = new Bundle();
							bundle.putSerializable("park", parkBOList.get(0));
							mMarker.extraInfo(bundle);
							mItems.add(mMarker);
						}

					}
				}else
				{
					if(showType == 0 || (showType == 1 && parkBOList.get(0).getRentSwitch() == 1)){
						if(parkBOList.get(0).getIsRoadSide() == 1){
							mMarker.icon(BitmapDescriptorFactory
									.fromView(LayoutInflater.from(activity).inflate(R
											.layout.lulu_park_nospace_normal, null)));
							Bundle bundle = new Bundle();
							bundle.putSerializable("park", parkBOList.get(0));
							mMarker.extraInfo(bundle);
							mItems.add(mMarker);
						}else
						{
							mMarker.icon(BitmapDescriptorFactory
									.fromView(LayoutInflater.from(activity).inflate(R
											.layout.park_nospcace_normal, null)));
							Bundle bundle = new Bundle();
							bundle.putSerializable("park", parkBOList.get(0));
							mMarker.extraInfo(bundle);
							mItems.add(mMarker);
						}
					}
				}
			}
		} else
		{
			// The counter advances for every park, including those skipped, so the drawn z values
			// can have gaps. For example, a skipped second park leaves markers at 1 and 3.
			int i = 1;
			for (Park parkBO : parkBOList)
			{
				MarkerOptions markerOpts = new MarkerOptions().position(new LatLng(
                        parkBO.getCoordinateY(), parkBO.getCoordinateX())).zIndex(
						i++);
				if (parkBO.getDataType()==1 && showType == 0)
				{
					markerOpts.icon(BitmapDescriptorFactory.fromView(LayoutInflater
							.from(activity).inflate(R.layout.unknown_park_normal, null)));
					Bundle bundle = new Bundle();
					bundle.putSerializable("park", parkBO);
					markerOpts.extraInfo(bundle);
					mItems.add(markerOpts);
				}else if (parkBO.getDataType()==0){
					if(parkBO.getSpaceCount() >= 0 && BitUtils.getBitValue(parkBO.getAppState(), 1) == 1){
						View pView = LayoutInflater
								.from(activity).inflate(R.layout.park_enough_normal, null);
						if(parkBO.getIsRoadSide() == 1){
							pView = LayoutInflater
									.from(activity).inflate(R.layout.lulu_park_enough_normal, null);

						}
						if(showType == 0)
						{
							if(parkBO.getSpaceCount() > 50){
								((TextView)pView.findViewById(R.id.space_count)).setText("50+");
							}else{
								((TextView)pView.findViewById(R.id.space_count)).setText(parkBO.getSpaceCount()+"");
							}
							markerOpts.icon(BitmapDescriptorFactory.fromView(pView));
							Bundle bundle = new Bundle();
							bundle.putSerializable("park", parkBO);
							markerOpts.extraInfo(bundle);
							mItems.add(markerOpts);
						}else if(showType == 1)
						{
							if(parkBO.getRentCount() > 50){
								((TextView)pView.findViewById(R.id.space_count)).setText("50+");
							}else{
								((TextView)pView.findViewById(R.id.space_count)).setText(parkBO.getRentCount()+"");
							}
							if(parkBO.getRentSwitch() == 1){
								markerOpts.icon(BitmapDescriptorFactory.fromView(pView));
								Bundle bundle = new Bundle();
								bundle.putSerializable("park", parkBO);
								markerOpts.extraInfo(bundle);
								mItems.add(markerOpts);
							}

						}
					}else
					{
						if(showType == 0 || (showType == 1 && parkBO.getRentSwitch() == 1 )){
							if(parkBO.getIsRoadSide() == 1){
								markerOpts.icon(BitmapDescriptorFactory
										.fromView(LayoutInflater.from(activity).inflate(R.layout.lulu_park_nospace_normal, null)));
								Bundle bundle = new Bundle();
								bundle.putSerializable("park", parkBO);
								markerOpts.extraInfo(bundle);
								mItems.add(markerOpts);
						}else
							{
								markerOpts.icon(BitmapDescriptorFactory
										.fromView(LayoutInflater.from(activity).inflate(R.layout.park_nospcace_normal, null)));
								Bundle bundle = new Bundle();
								bundle.putSerializable("park", parkBO);
								markerOpts.extraInfo(bundle);
								mItems.add(markerOpts);
						}
						}
					}
				}
			}

		}
	}
	/**
	 * Zoom buttons step by one and clamp to the map's limits: at zoom 20.5 with a maximum of 21,
	 * zooming in gives 21 rather than 21.5. Tapping the no-network panel retries the park search
	 * with the current keyword.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.img_map_switch:
				switchMode();
				break;
			case R.id.btn_goto_map:
				switchMode();
				break;
			// Opens the list keyword box, hides the list controls, resets the rent filter and
			// toggles the soft keyboard. The map keyword case below does the same for the map box.
			case R.id.rl_search_keyWord_rlt:
				rlListSearchKeyWord.setVisibility(View.GONE);
				ll_list_search_control.setVisibility(View.GONE);
				backInitSelectButton();
				llListSearchMode.setVisibility(View.VISIBLE);
				searchMode = SEARCH_MODEL_SEARCH;
				editListSearch.requestFocus();

				InputMethodManager inputMethodManager = (InputMethodManager) editListSearch.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.tv_map_search:
				rlMapSearchKeyWord.setVisibility(View.GONE);
				llMapSearchMode.setVisibility(View.VISIBLE);
				searchMode = SEARCH_MODEL_SEARCH;
				editMapSearch.requestFocus();
				
				InputMethodManager inputMethodManager2 = (InputMethodManager) editMapSearch.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.mapmode:
				setMapMode(v);
				break;
			case R.id.showtraffic:
				setTraffic(v);
				break;
			case R.id.list_clear_search_keyword:
				searchText = "";
				editListSearch.setText("");
				break;
			case R.id.map_clear_search_keyword:
				searchText = "";
				editMapSearch.setText("");
				break;
			case R.id.map_bigger:
				float newZoom = mMapController.getMapStatus().zoom+1;
				newZoom = newZoom > maxZoomLevel?maxZoomLevel:newZoom;
				MapStatusUpdate mu = MapStatusUpdateFactory
						.zoomTo(newZoom);
				mMapController.animateMapStatus(mu);
				break;
			case R.id.map_smaller:
				float newZoom2 = mMapController.getMapStatus().zoom-1;
				newZoom2 = newZoom2 < minZoomLevel?minZoomLevel:newZoom2;
				MapStatusUpdate mu2 = MapStatusUpdateFactory
						.zoomTo(newZoom2);
				mMapController.animateMapStatus(mu2);
				break;
			case R.id.rlyParkingNoNet:
				searchParks(searchText);
				break;
			default:
				break;
		}

	}

	/**
	 * backScanMode runs before showMode flips, so it resets the search UI of the mode being left.
	 * Entering list mode reloads spaces or parks for the current showType; the rent filter button
	 * stays visible only for spaces. Returns the new mode.
	 */
	public int switchMode()
	{
		backScanMode();
		if (showMode == 0)
		{
			lly_park_listMode.setVisibility(View.GONE);
			fly_park_mapMode.setVisibility(View.VISIBLE);
			showMode = 1;
			backInitSelectButton();
			tv_select_button.setVisibility(View.GONE);
		} else if (showMode == 1)
		{
			lly_park_listMode.setVisibility(View.VISIBLE);
			fly_park_mapMode.setVisibility(View.GONE);
			showMode = 0;
			tv_select_button.setVisibility(View.VISIBLE);
			if(showType == 1){
				searchParkingSpace(0,0);
			}else if(showType == 0){
				searchParks("");
				tv_select_button.setVisibility(View.GONE);
			}
		}
		return showMode;
	}
	/**
	 * Applies the views for a mode that the caller has already stored in showMode. It searches
	 * around the argument or cached centre through the OnBack methods rather than the live map
	 * centre.
	 */
	public void switchMode(int corMode)
	{
		backScanMode();
		if (corMode == 0)
		{
			lly_park_listMode.setVisibility(View.VISIBLE);
			fly_park_mapMode.setVisibility(View.GONE);
			tv_select_button.setVisibility(View.VISIBLE);
			if(showType == 1){
				searchParkingSpaceOnBack(0,0);
			}else if(showType == 0){
				searchParksOnBack("");
				tv_select_button.setVisibility(View.GONE);
			}
		} else if (corMode == 1)
		{
			lly_park_listMode.setVisibility(View.GONE);
			fly_park_mapMode.setVisibility(View.VISIBLE);
			backInitSelectButton();
			tv_select_button.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the keyboard and closes the keyword box of the current mode. Clearing the box fires
	 * its watcher as well, then the result list is emptied. MapActivity is told the mode so it can
	 * update its right button.
	 */
	public void backScanMode(){
		if(activity.getCurrentFocus() != null){
			((InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.getCurrentFocus()
									.getWindowToken(),
							0);
		}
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
        ((MapActivity) activity).changeRightButton(showMode);
	}

	/**
	 * 重绘可预约筛选框
	 */
	private void backInitSelectButton() {
		ll_space_select.setVisibility(View.GONE);
		tv_select_button.setTextColor(Color.BLACK);
		tv_select_button.setText("全部");
		rentType = -1;
		Drawable icon = activity.getResources().getDrawable(R.drawable.jiantou_down);
		if(icon != null){
			icon.setBounds(0, 0, icon.getIntrinsicWidth(),
					icon.getIntrinsicHeight());
			tv_select_button.setCompoundDrawables(null, null, icon, null);
		}
	}

	/**
	 * Dispatches on the broadcast action. Each branch hides the progress dialog first, except the
	 * map-check-failure branch, which first returns while MapActivity is not on top.
	 */
	@Override
	public void handleFragment(Intent intent) {
		if (intent == null)
		{
			return;
		}
		if (intent.getAction().equals(
				"cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION"))
		{
			pd.hide();
			// Missing extras default to -1 for position and 0 for accuracy and direction. The fix
			// always updates the location layer, but recentring is skipped while a passed-in park
			// with a positive id is shown.
			locData = new MyLocationData.Builder()
					.latitude(intent.getDoubleExtra(
							"latitude", -1))
					.longitude(intent.getDoubleExtra(
							"longitude", -1))
					.accuracy(intent.getFloatExtra(
							"accuracy", 0))
					.direction(intent.getFloatExtra(
							"direction", 0))
					.build();
			if (mMapController != null)
			{
				mMapController.setMyLocationData(locData);
			}
			if (needShowData != null && needShowData.getParkID() > 0)
			{
				return ;
			}
			if (isRequest || isFirstLoc)
			{
				Log.i("LocationOverlay", "receive location, animate to it");
				currentPt = new LatLng(locData.latitude, locData.longitude);
				nearParkAdapter.setLongitude(locData.longitude);
				nearParkAdapter.setLatitude(locData.latitude);
				isRequest = false;
				// Recentring happens only for a requested or first fix with both coordinates
				// positive. The first fix also starts a park search, and then isFirstLoc is
				// cleared for good.
				if(mMapController != null && currentPt.latitude > 0 && currentPt.longitude > 0 )
				{
					mMapController.animateMapStatus(MapStatusUpdateFactory
							.newLatLng(currentPt));
				}				
			}
			if(isFirstLoc)
			{
				searchParks(searchText);
			}
			isFirstLoc = false;

		} 
		//关注或取消关注停车场
		else if (intent.getAction().equals(
				"cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_PARK"))
		{
			pd.hide();

			ResultInfo resultInfo = (ResultInfo) intent
					.getSerializableExtra("result");
			// On failure the toast depends on mCurPark's current isFav: 1 means an unfollow
			// failed. On success the result is matched to mCurPark by parkID as text (for example
			// "42" against Integer.toString(42)) or, for external parks, by outParkUID.
			if (resultInfo == null || !resultInfo.isSuccess())
			{
				if(mCurPark != null)
				{
					if (mCurPark.getIsFav() == 1)
					{
						showToast("取消关注失败!");
					} else
					{
						showToast("关注失败!");
					}
				}
			} else if (mCurPark != null)
			{
				if (resultInfo.getData().containsKey("parkID"))
				{
					if(resultInfo.getData().get("parkID").toString()
							.equals(Integer.toString(mCurPark.getParkID())))
					{
						// Unfollowing by parkID also deletes stored service items for the park.
						// Following builds a type 6 welcome message for MsgProcessor, and isFav is
						// flipped only after the request succeeded.
						if (mCurPark.getIsFav() == 1)
						{
							MsgDAO.deleteServiceItemByParkID(mCurPark
									.getParkID());
							showToast("取消关注成功!");
							activity.sendBroadcast(new Intent(
									"cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS"));
							mCurPark.setIsFav(0);
						} else
						{
							ParkInfoBO msg = new ParkInfoBO();
							msg.setParkID(mCurPark.getParkID());
							msg.setParkName(mCurPark.getParkName());
							msg.setType(6);
							msg.setMsgTime(new Date());
							msg.setMsgTitle(mCurPark.getParkName());
							msg.setMsg("尊敬的用户您好，欢迎关注【" + mCurPark.getParkName()
									+ "】"+ "停车场");
							mCurPark.setIsFav(1);					
							MsgProcessor.processGuanZhuPark(msg);
						}	
					}
				}else if(resultInfo.getData().containsKey("outParkUID")){
					if(resultInfo.getData().get("outParkUID").equals(mCurPark.getUid())){
						if (mCurPark.getIsFav() == 1)
						{
							showToast("取消关注成功!");
							activity.sendBroadcast(new Intent(
									"cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS"));
							mCurPark.setIsFav(0);
						} else
						{
							ParkInfoBO msg = new ParkInfoBO();
							msg.setDataType(1);
							msg.setParkUID(mCurPark.getUid());
							msg.setParkID(mCurPark.getParkID());
							msg.setParkName(mCurPark.getParkName());
							msg.setType(6);
							msg.setMsgTime(new Date());
							msg.setMsgTitle(mCurPark.getParkName());
							msg.setMsg("尊敬的用户您好，欢迎关注【" + mCurPark.getParkName()
									+ "】"+ "停车场");
							mCurPark.setIsFav(1);					
							MsgProcessor.processGuanZhuPark(msg);
						}	
					}
				}
			}
			parkAdapter.notifyDataSetChanged();
		} 
		else if (intent.getAction().equals(
				"cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS")
				|| intent.getAction().equals(
				"cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_MORE_PARKS"))
		{
			pd.hide();
			ResultInfo resultInfo = (ResultInfo) intent
					.getSerializableExtra("result");
			if (resultInfo != null && resultInfo.isSuccess())
			{
				List<Park> list = (List<Park>) resultInfo
						.getData().get("list");
				// A fresh search clears mapParkList, while a "more" page is appended to it. The
				// markers are rebuilt from the latest page only, so after a "more" page the map
				// shows that page while the lists hold every page, sorted by distance.
				if(intent.getAction().equals(
						"cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS")){
					mapParkList.clear();
				}
				if (list != null)
				{
					// In list mode, mapParkList and the adapters are updated here but markers are
					// left as they are.
					parkBOList2ParkOverlayItemList(list, 1);
					if (showMode == 1)
					{
						if (parkOverlays != null)
						{
							removeMarkers();
							addParkData2Map();
							mapParkList.addAll(list);
							Collections.sort(mapParkList, new SortByDistanceAsc());
							parkAdapter.notifyDataSetChanged();
							nearParkAdapter.notifyDataSetChanged();
						} else
						{
							addParkData2Map();
							mapParkList.addAll(list);
							Collections.sort(mapParkList, new SortByDistanceAsc());
							parkAdapter.notifyDataSetChanged();
							nearParkAdapter.notifyDataSetChanged();
						}
					}else
					{
						mapParkList.addAll(list);
						Collections.sort(mapParkList, new SortByDistanceAsc());
						parkAdapter.notifyDataSetChanged();
						nearParkAdapter.notifyDataSetChanged();
					}
				}else
				{
					parkAdapter.notifyDataSetChanged();
					nearParkAdapter.notifyDataSetChanged();
				}
			}

		}
		else if (intent
				.getAction()
				.equals("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_NEAR_PARKS")
				|| intent.getAction().equals(
				"cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_MORE_PARKS"))
		{
			pd.hide();
			ResultInfo resultInfo = (ResultInfo) intent
					.getSerializableExtra("result");
			// A failure shows the no-network panel only when parks are shown and nothing is
			// listed; otherwise a toast appears. An empty successful page clears mapParkList
			// entirely.
			if (resultInfo == null || !resultInfo.isSuccess())
			{
				if(showType == 0){
					if(mapParkList.size() == 0){
						xlist.setVisibility(View.GONE);
						rlyNoParking.setVisibility(View.GONE);
						rlyParkingNoNet.setVisibility(View.VISIBLE);
					}else{
						showToast("网络请求失败!");
					}
				}				
			} else
			{
				List<Park> list = (List<Park>) resultInfo
						.getData().get("list");
				if(intent.getAction().equals(
						"cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_NEAR_PARKS")){
					Log.i(TAG,"cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_NEAR_PARKS");
					mapParkList.clear();
					parkAdapter.notifyDataSetChanged();
					nearParkAdapter.notifyDataSetChanged();
				}
				if (list.size() > 0)
				{
					mapParkList.addAll(list);
				}else{
					mapParkList.clear();
				}
				Collections.sort(mapParkList, new SortByDistanceAsc());
				if(showType == 0){
					if(mapParkList.size() > 0)
					{
						xlist.setVisibility(View.VISIBLE);
						rlyNoParking.setVisibility(View.GONE);
						rlyParkingNoNet.setVisibility(View.GONE);
					}else
					{
						xlist.setVisibility(View.GONE);
						rlyNoParking.setVisibility(View.VISIBLE);
						tv_no_data.setText("您附近暂时没有停车场哦");
						rlyParkingNoNet.setVisibility(View.GONE);
					}
				}
				// Markers here are rebuilt from the whole sorted mapParkList rather than from the
				// last page.
				parkBOList2ParkOverlayItemList(mapParkList, 1);

				if (parkOverlays != null)
				{
					removeMarkers();
					addParkData2Map();
				}
				parkAdapter.notifyDataSetChanged();
				nearParkAdapter.notifyDataSetChanged();
			}

		}else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS_BY_USER"))
        {
            pd.hide();
            ResultInfo resultInfo = (ResultInfo ) intent.getSerializableExtra("result");
            if(resultInfo == null || !resultInfo.isSuccess()){
                return;
            }
            List<Park> list = (List<Park>) resultInfo.getData().get("list");
            if(list != null){
                // map_control 2 jumps the camera to the park when the result holds exactly one.
                // mapParkList is replaced unsorted, and only in map mode.
                parkBOList2ParkOverlayItemList(list, 2);
                if (showMode == 1 && parkOverlays != null)
                {
                    removeMarkers();
                    addParkData2Map();
                    mapParkList.clear();
					mapParkList.addAll(list);
                    parkAdapter.notifyDataSetChanged();
                    nearParkAdapter.notifyDataSetChanged();
                }
            }
        }else if(intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS")){
            // Follows the map version check started by entity id 4 in onUserClick. It requests the
            // clicked space's point, which comes back as request 1.
            pd.hide();
            if(curClickSpace != null){
                baiduMapPresenter.getPointRequest(curClickSpace.getParkID(),curClickSpace.getParkingSpaceCode());
            }
        } else if(intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL")){
			if(!PelraraApplication.isTopActivity(activity, MapActivity.class.getName())){
				return;
			}
            pd.hide();
            showToast("场内地图查询失败");
        }
	}
	
	/**
	 * Orders parks by distance from the user's stored position, nearest first. Distances are
	 * recomputed on every comparison, and the elements are cast to Park.
	 */
	public class SortByDistanceAsc implements Comparator<Object>
	{  
	    @Override
	    public int compare(Object o1, Object o2)
	    {  
	    	Park s1 = (Park) o1;  
	    	Park s2 = (Park) o2;
	        
			return Double.compare(NearParkAdapter.getDistanceFromXtoY(s1.getCoordinateY(), s1.getCoordinateX(), UserConfig.getLatitude(), UserConfig.getLongtitude()),
				NearParkAdapter.getDistanceFromXtoY(s2.getCoordinateY(), s2.getCoordinateX(), UserConfig.getLatitude(), UserConfig.getLongtitude()));
	    }  
	}  

	/**
	 * Appends new Marker objects for every option in mItems. Callers remove the old markers first,
	 * so none are drawn twice.
	 */
	private void addParkData2Map()
	{
		for (int i = 0; i < mItems.size(); i++)
		{
			Marker marker = (Marker) mMapController.addOverlay(mItems
					.get(i));
			parkOverlays.add(marker);
		}
	}

	/**
	 * Removes every drawn park marker from the map and forgets it. mItems is left intact, so the
	 * same options can be drawn again.
	 */
	private void removeMarkers()
	{
		for (int i = 0; i < parkOverlays.size(); i++)
		{
			parkOverlays.get(i).remove();
		}
		parkOverlays.clear();
	}

	/**
	 * Rebuilds entrance options for every listed park, then draws them all in one pass.
	 */
	private void showParksEntrace(List<Park> mapParkList) {
		if(mapParkList == null || mapParkList.size()<1){
			return;
		}
		parkEntranceItems.clear();
		for(int i = 0;i <mapParkList.size();i++){
			showParkEntrance(mapParkList.get(i),false);
		}
		addParkEntranceData2Map();
	}

	/**
	 * Entrances are stored as "lon,lat,type" entries separated by ";". Types 1, 2 and 3 choose the
	 * icon. Parse failures give coordinate 0 and type 1, and entries with fewer than three fields
	 * are skipped without renumbering. "a,b,2;c,d,1" yields markers with entranceIndex 0 and 1,
	 * matching the raw positions used in onUserClick.
	 */
	private void showParkEntrance(Park park,boolean isShowNow) {
		if(mMapController.getMapStatus().zoom != maxZoomLevel || 
				park.getCoordinateEntrance() == null || "".equalsIgnoreCase(park.getCoordinateEntrance())){
			return;
		}
		String[] entranceSplit = park.getCoordinateEntrance().split(";");
		for(int i = 0;i<entranceSplit.length;i++){
			String[] singleEntrace = entranceSplit[i].split(",");
			if(singleEntrace.length >= 3){
				LatLng entraceLat = new LatLng(TypeConvert.parseDouble(singleEntrace[1],0), TypeConvert.parseDouble(singleEntrace[0],0));
				MarkerOptions mMarker = new MarkerOptions().position(entraceLat).zIndex(5);
				if(TypeConvert.parseInt(singleEntrace[2],1) == 1){
					mMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.entrance1));
				}else if(TypeConvert.parseInt(singleEntrace[2],1) == 2){
					mMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.entrance2));
				}else if(TypeConvert.parseInt(singleEntrace[2],1) == 3){
					mMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.entrance3));
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("park", park);
				bundle.putInt("entranceIndex", i);
				mMarker.extraInfo(bundle);
				parkEntranceItems.add(mMarker);
			}

		}
		if(isShowNow){
			addParkEntranceData2Map();
		}
	}

	/**
	 * Draws all pending entrance options and keeps the Marker objects so removeEntranceMarkers can
	 * take them off later.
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
	 * Removes every drawn entrance marker. An empty list returns at once.
	 */
	private void removeEntranceMarkers()
	{
		if (parkEntranceOverlays == null || parkEntranceOverlays.size() < 1){
			return;
		}else
		{
			for (int i = 0; i < parkEntranceOverlays.size(); i++)
			{
				parkEntranceOverlays.get(i).remove();
			}
			parkEntranceOverlays.clear();
		}
	}

	/**
	 * Rebuilds border shapes for every listed park and draws them in one pass.
	 */
	private void showParksBorder(List<Park> mapParkList) {
		if(mapParkList == null || mapParkList.size()<1){
			return;
		}
		parkBorderItems.clear();
		for(int i = 0;i <mapParkList.size();i++){
			showParkBorder(mapParkList.get(i));
		}
		addParkBordData2Map();
	}

	/**
	 * Example: "P(((1 2,3 4,1 2)),((5 6,7 8)))" splits into two rings. The first starts and ends
	 * at the same point, so it becomes a polygon; the second stays a polyline. Each "x y" pair is
	 * converted from COMMON coordinates into the map's own. A park draws red when totalCount > 0
	 * and fewer than 10% of its spaces are free (4 of 50), and green otherwise (5 of 50, or a
	 * totalCount of 0).
	 */
	private void showParkBorder(Park park) {
		if(mMapController.getMapStatus().zoom < maxZoomLevel-3){
			return;
		}
		String border = park.getBorder();
		
		if(border == null || border.isEmpty()){
			return;
		}
		// The border text between its first "(" and last ")" is split at each comma that follows
		// "))" and precedes "((". Only pieces that
		// contain both "((" and "))" produce a ring, and their inner text is read as
		// space-separated "x y" pairs.
		int head = border.indexOf("(");
		int foot = border.lastIndexOf(")");
		String pointStr = border.substring(head+1,foot);
		String[] pointList = pointStr.split("(?<=\\)\\)),(?=\\(\\()");
		if(pointList != null && pointList.length > 0){
			for(int i = 0; i < pointList.length; i++){
				String singlePoint = pointList[i];
				int head2 = singlePoint.indexOf("((");
				int foot2 = singlePoint.indexOf("))");
				if(head2 > -1 && foot2 >-1){
					String realSinglePoint = singlePoint.substring(head2+2,foot2);
					String[] singlePointArr = realSinglePoint.split(",");
					List<LatLng> singlePointList = new ArrayList<LatLng>();
					if(singlePointArr != null && singlePointArr.length >0){
						for(int j = 0 ; j<singlePointArr.length ; j++){
							String[] knightPos = singlePointArr[j].split(" ");
							double posX = TypeConvert.parseDouble(knightPos[0],0);
							double posY = TypeConvert.parseDouble(knightPos[1],0);
							CoordinateConverter converter  = new CoordinateConverter();
							converter.from(CoordinateConverter.CoordType.COMMON);
							converter.coord(new LatLng(posY,posX));
							LatLng novelPos = converter.convert();
							singlePointList.add(novelPos);
						}
						if(singlePointList.size() > 0){
							// 首尾相同为闭合区域，画多边形；否则画折线
							if(singlePointList.get(0).latitude == singlePointList.get(singlePointList.size() - 1).latitude && 
								singlePointList.get(0).longitude == singlePointList.get(singlePointList.size() - 1).longitude){
								PolygonOptions mMarker = new PolygonOptions();
								mMarker.points(singlePointList);
								if(park.getTotalCount() > 0 && (double) park.getSpaceCount()/park.getTotalCount()<0.1){
									mMarker.stroke(new Stroke(0, 0xFFFF0000));
									mMarker.fillColor(0);
								}else{
									mMarker.stroke(new Stroke(0, 0xFF00FF00));
									mMarker.fillColor(0);
								}
								parkBorderItems.add(mMarker);
							}else{
								PolylineOptions mMarker = new PolylineOptions();
								mMarker.points(singlePointList);
								if(park.getTotalCount() > 0 && (double) park.getSpaceCount()/park.getTotalCount()<0.1){
									mMarker.color(0xFFFF0000);
								}else{
									mMarker.color(0xFF00FF00);
								}
								parkBorderItems.add(mMarker);
							}	
						}
					}
				}
			}
		}
	}

	/**
	 * Draws all pending border shapes and keeps the Overlay objects for removeParkBorder.
	 */
	private void addParkBordData2Map()
	{
		for (int i = 0; i < parkBorderItems.size(); i++)
		{
			Overlay overlay = mMapController.addOverlay(parkBorderItems
					.get(i));
			parkBorderOverlays.add(overlay);
		}
	}

	/**
	 * Removes every drawn border overlay. An empty list does nothing.
	 */
	private void removeParkBorder()
	{
		if (parkBorderOverlays == null || parkBorderOverlays.size() < 1)
		{

		}else
		{
			for (int i = 0; i < parkBorderOverlays.size(); i++)
			{
				parkBorderOverlays.get(i).remove();
			}
			parkBorderOverlays.clear();
		}
	}

	/**
	 * Entity ids: 2 navigates to a park, 3 shows a park on the map, 4 opens the in-park map for a
	 * space, 5 shows the park of a space, and 6 toggles a park favourite. Views without a tag are
	 * ignored.
	 */
	@Override
	public void onUserClick(View v, int entityId)
	{
		if(v.getTag() == null){
			return;
		}
		switch (entityId)
		{
			case 2:
				Park park = (Park) v.getTag();
				if(entityId == 2){
					String coordinateEntrance = park.getCoordinateEntrance();
					if(coordinateEntrance == null || "".equalsIgnoreCase(coordinateEntrance)){
						PelraraApplication.gotoPlace(park.getCoordinateX(), park.getCoordinateY(), activity);	
					}else{
						// Uses the park's own coordinate when there are no entrances, the chosen
						// entranceIndex when it is set, and otherwise the nearest entrance.
						// Entrance fields 0 and 1 are passed to gotoPlace as x and y.
						String[]  entranceSplit = coordinateEntrance.split(";");
						if(entranceSplit.length < 1){
							PelraraApplication.gotoPlace(park.getCoordinateX(), park.getCoordinateY(), activity);
						}else if(park.getEntranceIndex() > -1){
							String[] singleEntrance = entranceSplit[park.getEntranceIndex()].split(",");
							if(singleEntrance.length < 3){
								PelraraApplication.gotoPlace(park.getCoordinateX(), park.getCoordinateY(), activity);
							}else{
								PelraraApplication.gotoPlace(TypeConvert.parseDouble(singleEntrance[0],0.0),
										TypeConvert.parseDouble(singleEntrance[1],0.0), activity);
							}
						}else{
							// 未指定出入口时取离当前位置最近的出入口
							double distance = 100000;
							int nearindex = 0;
							for(int i = 0;i<entranceSplit.length;i++){
								String[] singleEntrance = entranceSplit[i].split(",");
								if(singleEntrance.length >= 3){
									if(distance > NearParkAdapter.getDistanceFromXtoY(
											UserConfig.getLatitude(), UserConfig.getLongtitude(), TypeConvert.parseDouble(singleEntrance[1], 0) , TypeConvert.parseDouble(singleEntrance[0], 0))){
										distance = NearParkAdapter.getDistanceFromXtoY(
												UserConfig.getLatitude(), UserConfig.getLongtitude(), TypeConvert.parseDouble(singleEntrance[1], 0) , TypeConvert.parseDouble(singleEntrance[0], 0));
										nearindex = i;
									}
								}
							}
							String[] nearEntrance = entranceSplit[nearindex].split(",");
							if(nearEntrance.length < 3){
								PelraraApplication.gotoPlace(park.getCoordinateX(), park.getCoordinateY(), activity);
							}else{
								PelraraApplication.gotoPlace(TypeConvert.parseDouble(nearEntrance[0],0.0),
										TypeConvert.parseDouble(nearEntrance[1],0.0), activity);
							}
						}
					}
				}			
				break;
			case 3:
				park = (Park) v.getTag();
				if(entityId == 3){
					// Switches to map mode, opens the gallery on the park and animates to it at
					// maximum zoom. isMove stops the finished move from re-searching and hiding
					// the gallery.
					lly_park_listMode.setVisibility(View.GONE);
					fly_park_mapMode.setVisibility(View.VISIBLE);
					showMode = 1;
					backScanMode();
					rlMapSearchKeyWord.setVisibility(View.VISIBLE);
					llMapSearchMode.setVisibility(View.GONE);
					searchMode = SEARCH_MODEL_BROWSE;
					LatLng gotoPark = new LatLng(park.getCoordinateY(),park.getCoordinateX());
					lly_gallery.setVisibility(View.VISIBLE);
					newSetDetailView(park);
					isMove = true;
					mMapController.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(gotoPark, maxZoomLevel));	
				}
				break;
			case 4:
				RentableParkingSpace full = (RentableParkingSpace) v.getTag();
				if(entityId == 4){
					curClickSpace = full;
					// An in-park map is offered only when bit 3 of the space's appState is 1. Its
					// result arrives later as a map download or map check broadcast.
					if(BitUtils.getBitValue(full.getAppState(), 3) == 1){
						FindCarUtil.setParkID(full.getParkID()+"");
						FindCarUtil.getMapVersion(activity, FindCarUtil.getParkID());
						pd.show("场内地图查询中");	
					}else{
						showToast(getString(R.string.space_no_map));
					}					
				}
				break;
			case 5:
				if(entityId == 5)
				{
					RentableParkingSpace curClickSpace = (RentableParkingSpace) v
							.getTag();
					if(mapParkList == null || curClickSpace == null){
						return;
					}
					// Looks up the space's park by parkID in mapParkList. Without a match nothing
					// happens.
					for(int i=0;i<mapParkList.size();i++)
					{
						if(curClickSpace.getParkID() == mapParkList.get(i).getParkID())
						{
							Park parkBasic = mapParkList.get(i);
							lly_park_listMode.setVisibility(View.GONE);
							fly_park_mapMode.setVisibility(View.VISIBLE);
							showMode = 1;
							backScanMode();
							rlMapSearchKeyWord.setVisibility(View.VISIBLE);
							llMapSearchMode.setVisibility(View.GONE);
							searchMode = SEARCH_MODEL_BROWSE;
							LatLng gotoPark = new LatLng(
									parkBasic.getCoordinateY(),
                                    parkBasic.getCoordinateX());
							lly_gallery.setVisibility(View.VISIBLE);
							newSetDetailView((Park) parkBasic);
							isMove = true;
							mMapController.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(gotoPark, maxZoomLevel));
						}
					}
				}
				break;
			case 6:
				Park toFollow = (Park)v.getTag();

				// Goes out as request 5. The reply is handled in netRequestSuccess and
				// netRequestError against mCurPark.
				baiduMapPresenter.setParkFavorite(toFollow);

				break;
		}
	}

	/**
	 * Passes showType to the gallery adapter and shows the park list or the space list to match.
	 */
	private void initShowType(){
		parkAdapter.setShowType(showType);
		if(showType == 0){
			xlist.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else if(showType == 1){
			xlist.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Cancels requests tagged with the activity's simple class name before changing type. Spaces
	 * are reloaded for type 1, and parks are searched in every case.
	 */
	public void changeShowType(int type){
		NetUtil.cancel(activity.getClass().getSimpleName());
		showType = type;
		parkAdapter.setShowType(type);
		backInitSelectButton();
		if(showType == 0){
			xlist.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			tv_select_button.setVisibility(View.GONE);
		}else if(showType == 1){
			xlist.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			searchParkingSpace(0,0);
			tv_select_button.setVisibility(View.VISIBLE);
		}
		searchParks(searchText);

	}

	// 网络请求开始,可在此处显示加载框
	// 请求ID: 1 车位位置, 2 停车场, 3/4 可租车位, 5 关注停车场
	@Override
	public boolean netRequestStart(int curRequestID)
	{
		// Request 1 returns false when no space was clicked or MapActivity is not on top, and true
		// otherwise. Request 2 hides the gallery. Requests 3 and 5 show a progress message, and
		// request 4 shows none.
		if (curRequestID == 1)
		{
			if(curClickSpace == null){
				return false;
			}
			if (!PelraraApplication.isTopActivity(activity, MapActivity.class.getName()))
			{
				return false;
			}
			pd.show("查询中");
		} else if (curRequestID == 2)
		{
			if (lly_gallery.getVisibility() == View.VISIBLE)
			{
				lly_gallery.setVisibility(View.GONE);
			}
		}
		else if (curRequestID == 3){
			pd.show("搜索中");
		}else if(curRequestID == 5){
			pd.show("请求中");
		}
		return true;
	}

	@Override
	public void netRequestSuccess(int curRequestID, ResultInfo resultInfo)
	{
		if (curRequestID == 1)
		{
			pd.hide();
			if (resultInfo == null || !resultInfo.isSuccess())
			{

				String msg = "车位位置获取失败";
				if(resultInfo != null && resultInfo.getMessage() != null && !"".equalsIgnoreCase(resultInfo.getMessage())){
					msg = resultInfo.getMessage();
				}
				showToast(msg);
			}else
			{
				ParkingSpacePoint point = null;
				if (resultInfo.getData().containsKey("parkingSpacePoint"))
				{
					point = (ParkingSpacePoint) resultInfo.getData()
							.get("parkingSpacePoint");
					// The feature point must split on "-" into exactly three parts. Parts 1 and 2
					// become integer coordinates (0 when unparsable) for the start point:
					// "A-12-34" gives 12 and 34. ParkMapActivity receives showType as the string
					// "7".
					String featurePoint = point.getFeaturePoint();
					String[] pointArr = featurePoint.split("-");
					if(pointArr != null && pointArr.length == 3){
						Point startPoint = new Point(TypeConvert.parseInt(pointArr[1],0), TypeConvert.parseInt(pointArr[2],0), point.getFloor(),point.getName());
						Intent intent = new Intent(activity, ParkMapActivity.class);
						intent.putExtra("showType", "7");
						intent.putExtra("startPoint", startPoint);
						intent.putExtra("parkID",curClickSpace.getParkID() + "");
						activity.startActivity(intent);
					}
				}
			}
		}else if (curRequestID == 2)
		{
			xlist.setRefreshTime(new Date());
			// List mode replaces mapParkList and shows the list or an empty or no-network panel.
			// Map mode acts only on success. Either way the refresh and load-more indicators are
			// stopped afterwards.
			if(showMode == 0){
				if (resultInfo == null || !resultInfo.isSuccess())
				{
					if(showType == 0){
						if(mapParkList.size() == 0){
							xlist.setVisibility(View.GONE);
							rlyNoParking.setVisibility(View.GONE);
							rlyParkingNoNet.setVisibility(View.VISIBLE);
						}else{
							showToast("网络请求失败!");
						}
					}
				} else
				{

					List<Park> list = (List<Park>) resultInfo.getData().get(
							"list");
					mapParkList.clear();
					if (list.size() > 0)
					{
						mapParkList.addAll(list);
					}
					Collections.sort(mapParkList, new SortByDistanceAsc());
					if(showType == 0){
						if(mapParkList.size() > 0)
						{
							xlist.setVisibility(View.VISIBLE);
							rlyNoParking.setVisibility(View.GONE);
							rlyParkingNoNet.setVisibility(View.GONE);
						}else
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
			}else if(showMode == 1 && resultInfo != null && resultInfo.isSuccess()){
				List<Park> list = (List<Park>) resultInfo
						.getData().get("list");
				mapParkList.clear();
				if (list != null)
				{
					parkBOList2ParkOverlayItemList(list, 1);
					if (showMode == 1)
					{
						if (parkOverlays != null)
						{
							removeMarkers();
							addParkData2Map();
							mapParkList.addAll(list);
							Collections.sort(mapParkList, new SortByDistanceAsc());
							parkAdapter.notifyDataSetChanged();
							nearParkAdapter.notifyDataSetChanged();
						} else
						{
							addParkData2Map();
							mapParkList.addAll(list);
							Collections.sort(mapParkList, new SortByDistanceAsc());
							parkAdapter.notifyDataSetChanged();
							nearParkAdapter.notifyDataSetChanged();
						}
					}
				}else
				{
					parkAdapter.notifyDataSetChanged();
					nearParkAdapter.notifyDataSetChanged();
				}
			}
			xlist.stopRefresh();
			xlist.stopLoadMore();
		}
		else if (curRequestID == 3 || curRequestID == 4){
			pd.hide();
			listView.setRefreshTime(new Date());
			if(resultInfo == null || !resultInfo.isSuccess()){
				if(spaceRentList.size() == 0)
				{
					listView.setVisibility(View.GONE);
					rlyNoParking.setVisibility(View.GONE);
					rlyParkingNoNet.setVisibility(View.VISIBLE);
				}else{
					showToast("网络请求失败!");
				}
			}else {
				if (resultInfo.getData().containsKey("rentableParkingSpaceList")) {
					List<RentableParkingSpace> curList =
							(List<RentableParkingSpace>) resultInfo.getData().get("rentableParkingSpaceList");
					// Request 3 replaces the spaces and request 4 appends to them. A page shorter
					// than PAGE_NUM turns both pulls off: 7 results stop paging, while 10 keep it
					// on.
					if (curRequestID == 3) {
						spaceRentList.clear();
					}
					if (curList.size() < PAGE_NUM) {
						listView.setPullLoadEnable(false);
						listView.setPullRefreshEnable(false);
					} else {
						listView.setPullLoadEnable(true);
						listView.setPullRefreshEnable(true);
					}
					spaceRentList.addAll(curList);
					spaceAdapter.notifyDataSetChanged();
					if (spaceRentList.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						rlyNoParking.setVisibility(View.GONE);
						rlyParkingNoNet.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						rlyNoParking.setVisibility(View.VISIBLE);
						// The empty-list message names the active rent filter: all, single or
						// long-term.
						if(rentType == -1){
							tv_no_data.setText("您附近暂时没有可租的车位哦");
						}else if(rentType == 0){
							tv_no_data.setText("您附近暂时没有可租的单次车位哦");
						}else{
							tv_no_data.setText("您附近暂时没有可租的长租车位哦");
						}
						rlyParkingNoNet.setVisibility(View.GONE);
					}
				}
			}
			listView.stopRefresh();
			listView.stopLoadMore();
		}else if(curRequestID == 5){
			pd.hide();
			// Mirrors the favourite branch of handleFragment, including deleting service items on
			// an unfollow by parkID and posting a welcome message on a follow.
			if (resultInfo == null || !resultInfo.isSuccess()) {
				if (mCurPark != null) {
					if (mCurPark.getIsFav() == 1) {
						showToast("取消关注失败!");
					} else {
						showToast("关注失败!");
					}
				}
			} else if (mCurPark != null) {
				if (resultInfo.getData().containsKey("parkID")) {
					if (resultInfo.getData().get("parkID").toString()
							.equals(Integer.toString(mCurPark.getParkID()))) {
						if (mCurPark.getIsFav() == 1) {
							MsgDAO.deleteServiceItemByParkID(mCurPark
									.getParkID());
							showToast("取消关注成功!");
							activity.sendBroadcast(new Intent(
									"cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS"));
							mCurPark.setIsFav(0);
						} else {
							ParkInfoBO msg = new ParkInfoBO();
							msg.setParkID(mCurPark.getParkID());
							msg.setParkName(mCurPark.getParkName());
							msg.setType(6);
							msg.setMsgTime(new Date());
							msg.setMsgTitle(mCurPark.getParkName());
							msg.setMsg("尊敬的用户您好，欢迎关注【" + mCurPark.getParkName()
									+ "】" + "停车场");
							mCurPark.setIsFav(1);
							MsgProcessor.processGuanZhuPark(msg);
						}
					}
				}else if(resultInfo.getData().containsKey("outParkUID")){
					if(resultInfo.getData().get("outParkUID").equals(mCurPark.getUid())){
						if (mCurPark.getIsFav() == 1) {
							showToast("取消关注成功!");
							activity.sendBroadcast(new Intent(
									"cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS"));
							mCurPark.setIsFav(0);
						} else {
							ParkInfoBO msg = new ParkInfoBO();
							msg.setDataType(1);
							msg.setParkUID(mCurPark.getUid());
							msg.setParkID(mCurPark.getParkID());
							msg.setParkName(mCurPark.getParkName());
							msg.setType(6);
							msg.setMsgTime(new Date());
							msg.setMsgTitle(mCurPark.getParkName());
							msg.setMsg("尊敬的用户您好，欢迎关注【" + mCurPark.getParkName()
									+ "】" + "停车场");
							mCurPark.setIsFav(1);
							MsgProcessor.processGuanZhuPark(msg);
						}
					}
				}
			}
			parkAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Request 4 only stops load-more, so spaces loaded earlier stay visible. Requests 2 and 3 swap
	 * their list for the no-network panel.
	 */
	@Override
	public void netRequestError(int curRequestID, String errorInfo)
	{
		// Request 5 hides the dialog and shows a toast here.
		if (curRequestID == 1)
		{
			pd.hide();
		} else if (curRequestID == 2)
		{
			pd.hide();
			xlist.setVisibility(View.GONE);
			rlyNoParking.setVisibility(View.GONE);
			rlyParkingNoNet.setVisibility(View.VISIBLE);
			xlist.stopRefresh();
			xlist.stopLoadMore();
		}else if (curRequestID == 3) {
			pd.hide();
			listView.setVisibility(View.GONE);
			rlyNoParking.setVisibility(View.GONE);
			rlyParkingNoNet.setVisibility(View.VISIBLE);
			listView.stopRefresh();
			listView.stopLoadMore();
		}
		else if (curRequestID == 4) {
			listView.stopLoadMore();
		}
		else if(curRequestID == 5){
			pd.hide();
			if(mCurPark != null)
			{
				if (mCurPark.getIsFav() == 1)
				{
					showToast("取消关注失败!");
				} else
				{
					showToast("关注失败!");
				}
			}
		}
		
	}

	/**
	 * Ids 1 to 3 get the same handling as in netRequestError.
	 */
	@Override
	public void netCheckError(int curRequestID)
	{
		if (curRequestID == 1)
		{
			pd.hide();
		} else if (curRequestID == 2)
		{
			pd.hide();
			xlist.setVisibility(View.GONE);
			rlyNoParking.setVisibility(View.GONE);
			rlyParkingNoNet.setVisibility(View.VISIBLE);
			xlist.stopRefresh();
			xlist.stopLoadMore();
		}else if (curRequestID == 3) {
			pd.hide();
			listView.setVisibility(View.GONE);
			rlyNoParking.setVisibility(View.GONE);
			rlyParkingNoNet.setVisibility(View.VISIBLE);
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}
	
	@Override
	public void handleRereshView() {
	}
	/**
	 * Searches around the live map centre. A null keyword becomes "".
	 */
	public void searchParks(String searchText2 )
	{
		if(searchText2 == null){
			searchText2 = "";
		}
		LatLng center = mMapController.getMapStatus().bound.getCenter();
		baiduMapPresenter.searchParks(searchText2,center.longitude,center.latitude);
	}
	/**
	 * Uses the same centre fallback as setBaiduMap, without the park argument: KEY_Y/KEY_X when
	 * both are positive, then the cached centre, then the fixed coordinate.
	 */
	public void searchParksOnBack(String searchText2 )
	{
		if(searchText2 == null){
			searchText2 = "";
		}
		LatLng cenpt = null;
		if(data.getDouble(KEY_Y) > 0 && data.getDouble(KEY_X) > 0){
			cenpt = new LatLng(data.getDouble(KEY_Y),data.getDouble(KEY_X));
		}else{
			double cenLat = TypeConvert.parseDouble(SharedPrefTool.getValue("SP_CACHE","MAP_CENTER_LAT", "-1"),-1);
			double cenLon = TypeConvert.parseDouble(SharedPrefTool.getValue("SP_CACHE","MAP_CENTER_LON", "-1"),-1);
			if(cenLat > 0 && cenLon > 0){
				cenpt = new LatLng(cenLat,cenLon);
			}else{
				cenpt = new LatLng(39.945, 116.404);
			}
		}
		baiduMapPresenter.searchParks(searchText2,cenpt.longitude,cenpt.latitude);

	}
	/**
	 * Sends PAGE_NUM and the caller's second argument to the presenter, together with rentType and
	 * the live map centre.
	 */
	private void searchParkingSpace(int start,int limit){
		LatLng center = mMapController.getMapStatus().bound.getCenter();
		baiduMapPresenter.searchParkingSpace(PAGE_NUM,limit,rentType,center.longitude,center.latitude);
	}
	/**
	 * Same request as searchParkingSpace, but centred on the argument or cached centre, chosen as
	 * in searchParksOnBack.
	 */
	private void searchParkingSpaceOnBack(int start,int limit){
		LatLng cenpt = null;
		if(data.getDouble(KEY_Y) > 0 && data.getDouble(KEY_X) > 0){
			cenpt = new LatLng(data.getDouble(KEY_Y),data.getDouble(KEY_X));
		}else{
			double cenLat = TypeConvert.parseDouble(SharedPrefTool.getValue("SP_CACHE","MAP_CENTER_LAT", "-1"),-1);
			double cenLon = TypeConvert.parseDouble(SharedPrefTool.getValue("SP_CACHE","MAP_CENTER_LON", "-1"),-1);
			if(cenLat > 0 && cenLon > 0){
				cenpt = new LatLng(cenLat,cenLon);
			}else{
				cenpt = new LatLng(39.945, 116.404);
			}
		}
		baiduMapPresenter.searchParkingSpace(PAGE_NUM,limit,rentType,cenpt.longitude,cenpt.latitude);
	}
}
