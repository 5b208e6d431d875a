/*
 * Shows the signed-in user's parking spaces and their reservations or rentals, and sends taps on
 * them to renewal, payment, cancel, map and lock-control actions. requestParkSpace fills three
 * maps keyed by park, and showParkSpaceReserved and showParkSpaceInfo rebuild the two lists from
 * those maps. The fetch runs on every onResume, on pull-to-refresh, on a retry tap, on most
 * registered broadcasts and three seconds after a successful lock command. Map taps only store the
 * tapped reservation and a mode in curClickSpace and parkMapShowType; the routing happens later in
 * getPointRequest, when the map-download broadcast arrives. The hadClick flag keeps a second
 * renewal, payment or lock request from starting while one is still pending.
 */
package cn.com.pelrara.mobilepark.person;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkingSpace;
import cn.com.pelrara.mobilepark.bo.LongRentFee;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceOrder;
import cn.com.pelrara.mobilepark.bo.ParkingSpacePoint;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceReservationBO;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceReservationMsg;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.FindCarUtil;
import cn.com.pelrara.mobilepark.findcar.ParkMapActivity;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.mobilepark.login.TelBindActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.parkingspace.ParkSpaceIndoorDetailActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkSpaceIndoorMapActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkSpaceRentActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceLongPayActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceOrderDetailActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpacePayActivity;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.TongAnimationDrawable;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyParkSpaceActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Used as the log tag and as the analytics page name passed to MobclickAgent in onPause and
	 * onResume.
	 */
	private static final String TAG = MyParkSpaceActivity.class.getSimpleName();
	private LayoutInflater inflater;
	/**
	 * Maps a park key to its count of entered cars, taken from the parkspaceOccupyMap response
	 * entry. showParkSpaceInfo reads it per park and shows 0 when the key is missing.
	 */
	private Map<String, Integer> parkSpaceOccupyMap = new HashMap<String, Integer>();
	/**
	 * Maps a park key to the user's spaces, which showParkSpaceInfo renders into llyParkSpace. It
	 * is cleared and refilled on each successful fetch and kept as it is when a fetch fails.
	 */
	private Map<String, List<AppParkingSpace>> parkSpaceMap = new HashMap<String, List<AppParkingSpace>>();
	/**
	 * Maps a park key to reservations or rentals, which showParkSpaceReserved renders into
	 * ll_parkspace_rentInfo. Whether this map and parkSpaceMap are empty decides which of the
	 * list, empty and no-network views is shown.
	 */
	private Map<String, List<ParkingSpaceReservationBO>> spaceReservationMap = new HashMap<String, List<ParkingSpaceReservationBO>>();
	/**
	 * Space from the last renew-button or row tap. requestParkingSpaceOrder reads its IDs and
	 * status, and refuses with a toast when it is null.
	 */
	private AppParkingSpace curItem = null;
	private ParkingSpaceReservationMsg parkingSpaceReservationMsg;
	/**
	 * Mode for getPointRequest, set by the last map tap. ll_park_go taps set 4. ll_parkspace_pos
	 * taps set 6 for long rent or after entry, and 7 before entry.
	 */
	private int parkMapShowType = 0;
	private BroadcastReceiver receiver;
	private View.OnClickListener rightListener;
	/**
	 * itemView, titleView and itemHiredView are inflated again for every rendered row, so after
	 * rendering each holds only the last row it produced.
	 */
	private View itemView;
	private View titleView;
	private View itemHiredView;
	private int longRentType = 0;
	/**
	 * Set to true just before the renewal, payment, cancel and lock requests, and reset in each of
	 * their three callbacks. The renew, operate and lock click cases read it and refuse to start
	 * another request with a toast.
	 */
	private boolean hadClick = false;//是否响应了请求或者点击事件
	@BindView(R.id.ll_parkspace_rentInfo)
	LinearLayout ll_parkspace_rentInfo;
	@BindView(R.id.rlyNoParkSpace)
	LinearLayout rlyNoParkSpace;
	@BindView(R.id.llyParkSpace)
	LinearLayout llyParkSpace;
	@BindView(R.id.scvParkSpace)
	ScrollView scvParkSpace;
	@BindView(R.id.rlyParkSpaceNoNet)
	LinearLayout rlyParkSpaceNoNet;
	@BindView(R.id.ll_content)
	LinearLayout ll_content;
	@BindView(R.id.ll_page_loading)
	LinearLayout ll_page_loading;
	@BindView(R.id.iv_page_loading)
	ImageView iv_page_loading;

	@BindView(R.id.srl_parkspace)
	SwipeRefreshLayout srl_parkspace;
	@BindView(R.id.btnParkSpaceCertify)
	Button btnParkSpaceCertify;

	/**
	 * Reservation from the last map tap. It stays set after the tap, so a later map-download
	 * broadcast still routes for it; getPointRequest returns early when it is null.
	 */
	private ParkingSpaceReservationBO curClickSpace;

	/**
	 * Only notCancelPd gets setCancelable(false). It covers renewal, long-rent payment, cancel and
	 * space-point requests, while pd covers page load, map-version checks, plate order lookup and
	 * lock control.
	 */
	private CustomProgressDialog pd;
	private CustomProgressDialog notCancelPd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, and ButterKnife.bind must
		// come after it because the bound views come from that layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_parkspace);
		ButterKnife.bind(this);
		// initView shows pd. It stays up until a requestParkSpace callback hides it; that request
		// starts in onResume, since initData does nothing.
		initView();
		initData();
		// The receiver is registered after the views and dialogs exist because its handlers call
		// pd.hide and requestParkSpace.
		registerReceivers();
		
	}

	private void initView()
	{
		setPageTitle(getResources().getString(R.string.title_myParkingSpace));
		initGoBack();
		// The top-right button and btnParkSpaceCertify share one rule. Without a phone number that
		// RegularExpression.isTeleNo accepts, they offer TelBindActivity in a dialog; otherwise
		// they open IdentityAuthActivity.
		setBtnRight(R.drawable.icon_t, rightListener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!RegularExpression.isTeleNo( UserConfig.getUser().getTelNo()))
				{
					new AlertDialog.Builder(MyParkSpaceActivity.this,R.style.AlertDialog)
							.setTitle("绑定手机号提醒")
							.setMessage("请点击确认绑定手机号再进行车位认证")
							.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									startActivity(new Intent(MyParkSpaceActivity.this, TelBindActivity.class));
								}
							})
							.setNegativeButton(R.string.button_negative, null).create().show();
				}else{
					Intent intent=new Intent(MyParkSpaceActivity.this,IdentityAuthActivity.class);
					startActivity(intent);
				}
			}
		});
		// Tapping the no-network view simply fetches again. The response callbacks then decide
		// which view becomes visible.
		rlyParkSpaceNoNet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestParkSpace();
			}
		});

		btnParkSpaceCertify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!RegularExpression.isTeleNo( UserConfig.getUser().getTelNo()))
					{
						new AlertDialog.Builder(MyParkSpaceActivity.this,R.style.AlertDialog)
								.setTitle("绑定手机号提醒")
								.setMessage("请点击确认绑定手机号再进行车位认证")
								.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										startActivity(new Intent(MyParkSpaceActivity.this, TelBindActivity.class));
									}
								})
								.setNegativeButton(R.string.button_negative, null).create().show();
					}else{
						Intent intent=new Intent(MyParkSpaceActivity.this,IdentityAuthActivity.class);
						startActivity(intent);
					}
			}
		});

		// The first titleView and itemView inflated here are replaced for each row in
		// showParkSpaceInfo, which also inflates them itself if they are null.
		inflater = LayoutInflater.from(this);
		titleView = inflater.inflate(R.layout.parkspace_title, null);
		itemView = inflater.inflate(R.layout.parkspace_item, null);

		srl_parkspace.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// A pull-to-refresh runs the same fetch, and each of its callbacks stops the refresh
		// indicator.
		srl_parkspace.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestParkSpace();
			}
		});
		pd = new CustomProgressDialog(this);
		notCancelPd= new CustomProgressDialog(this);
		notCancelPd.setCancelable(false);
		pd.show(getResources().getString(R.string.xlistview_header_hint_loading));
		// The full-page loader is hidden at once; pd is the visible indicator during the first
		// fetch.
		ll_page_loading.setVisibility(View.GONE);
	}

	/**
	 * Fetches spaces, reservations and occupancy counts for the current user ID, then chooses the
	 * visible view. With data it shows the scroll list, with an empty success it shows the empty
	 * view, and with no data after a failure it shows the no-network view.
	 */
	private void requestParkSpace()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));

		NetUtil.request(this, NetUrl.getMyParkSpaceURL(), params, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo response) {
				// Every callback hides pd, the refresh indicator and the loading animation, since
				// this request may start from several places while one of them is showing.
				ll_content.setVisibility(View.VISIBLE);
				ll_page_loading.setVisibility(View.GONE);
				pd.hide();
				srl_parkspace.setRefreshing(false);
				TongAnimationDrawable.stopAnimation();
				if (response != null && response.isSuccess()) {
					// All three maps are cleared before the new data is copied in. Without this,
					// parks that the server no longer returns would stay on screen.
					if (spaceReservationMap != null && spaceReservationMap.size() > 0)
						spaceReservationMap.clear();
					if (parkSpaceMap != null && parkSpaceMap.size() > 0)
						parkSpaceMap.clear();
					if (parkSpaceOccupyMap != null && parkSpaceOccupyMap.size() > 0)
						parkSpaceOccupyMap.clear();

					if (response.getData().containsKey("parkspaceOccupyMap")) {
						// The occupancy map is swapped for the response object rather than merged
						// into, so the cleared old instance is dropped.
						parkSpaceOccupyMap = (Map<String, Integer>) response.getData().get("parkspaceOccupyMap");
					}
					if (response.getData().containsKey("parkReservationMap")) {
						Map<String, List<ParkingSpaceReservationBO>> par = (Map<String, List<ParkingSpaceReservationBO>>) response
								.getData().get("parkReservationMap");
						if (par != null && par.size() > 0) {
							spaceReservationMap.putAll(par);
						}
					}

					if (response.getData().containsKey("parkspaceMap")) {
						Map<String, List<AppParkingSpace>> par = (Map<String, List<AppParkingSpace>>) response.getData()
								.get("parkspaceMap");
						if (par != null && par.size() > 0) {
							parkSpaceMap.putAll(par);
						}
					}
					// Both renderers run whenever either map has entries. Each starts with
					// removeAllViews, so an empty map clears the stale rows of its own section.
					if ((parkSpaceMap != null && parkSpaceMap.size() > 0)
							|| (spaceReservationMap != null && spaceReservationMap.size() > 0)) {
						if (spaceReservationMap != null) {
							showParkSpaceReserved();
						}
						if (parkSpaceMap != null) {
							showParkSpaceInfo();
						}
						scvParkSpace.setVisibility(View.VISIBLE);
						rlyNoParkSpace.setVisibility(View.GONE);
						rlyParkSpaceNoNet.setVisibility(View.GONE);
					} else {
						scvParkSpace.setVisibility(View.GONE);
						rlyNoParkSpace.setVisibility(View.VISIBLE);
						rlyParkSpaceNoNet.setVisibility(View.GONE);
					}
				}else{
					// When a failure follows a successful load, the old rows stay visible and only
					// a toast appears. The no-network view replaces the list only when nothing was
					// ever loaded.
					if (parkSpaceMap.size() == 0 && spaceReservationMap.size() == 0) {
						scvParkSpace.setVisibility(View.GONE);
						rlyNoParkSpace.setVisibility(View.GONE);
						rlyParkSpaceNoNet.setVisibility(View.VISIBLE);
					} else {
						showToast("网络请求失败!");
					}
				}
			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String msg) {
				ll_content.setVisibility(View.VISIBLE);
				ll_page_loading.setVisibility(View.GONE);
				TongAnimationDrawable.stopAnimation();
				pd.hide();
				srl_parkspace.setRefreshing(false);
				scvParkSpace.setVisibility(View.GONE);
				rlyNoParkSpace.setVisibility(View.GONE);
				rlyParkSpaceNoNet.setVisibility(View.VISIBLE);
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				scvParkSpace.setVisibility(View.GONE);
				rlyNoParkSpace.setVisibility(View.GONE);
				rlyParkSpaceNoNet.setVisibility(View.VISIBLE);
				ll_content.setVisibility(View.VISIBLE);
				ll_page_loading.setVisibility(View.GONE);
				TongAnimationDrawable.stopAnimation();
				pd.hide();
				srl_parkspace.setRefreshing(false);
			}
		});
	}

	/**
	 * Thirteen of the registered actions lead to a refresh. Of the rest, the car-entered action
	 * may store stay info before refreshing, and the two map actions continue or end a pending map
	 * query.
	 */
	private void registerReceivers()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG");

		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG");

		
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL");

		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_LONG_RENT_XU");
		// 注册监听信息
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.i(TAG, "onReceive" + intent.getAction());
				// These two actions are matched and deliberately ignored.
				if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACE")
						||intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACEORDER1")
				)
				{
					// 这两个广播在此不处理
				} else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG")
						|| intent.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG")
						|| intent.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG")
						|| intent.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG")
						|| intent.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG")
						|| intent.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG")
						|| intent.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_LONG_RENT_XU"))
				{
					requestParkSpace();
				} else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG")) {
					// The message extra is optional. Without it the handler just refreshes.
					if (intent.getSerializableExtra("msgData") != null) {
						ParkingSpaceReservationMsg msg = (ParkingSpaceReservationMsg) intent
								.getSerializableExtra("msgData");
						int value = msg.getParkAppState();
						if (BitUtils.getBitValue(value, 12) == 1) {// 是否可查看室内地图
							int parkid = msg.getParkID();
							// Stay info (park ID, plate, region, space code) is saved through
							// SysConfig only when bit 12 of the park app state is set and the park
							// ID equals this literal. Every other case goes straight to the
							// refresh.
							if (parkid == 3000238) {
								SysConfig.setStayInfo(3000238, msg.getPlate(), msg.getRegionName(),
										msg.getParkingSpaceCode());
							}
						}
					}
					requestParkSpace();
				} else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS")) {//	地图下载完成
					pd.hide();
					getPointRequest();
				} else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL")) {//	地图版本检查失败
					// The failure toast appears only while this activity is on top, so a map check
					// started elsewhere does not show a message here.
					if (PelraraApplication.isTopActivity(MyParkSpaceActivity.this, MyParkSpaceActivity.class.getName()))
					{
						pd.hide();
						showToast("场内地图查询失败");
					}
				}
			}
		};
		registerAppReceiver(receiver, filter);
	}

	private void unregisterReceivers()
	{
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy()
	{
		// pd stays set after dismiss, because late network callbacks still hide it.
		if(null!=pd) {
			pd.dismiss();
		}
		// Drops a pending wait3S runnable and its message, so no toast or fetch runs after the
		// activity is destroyed.
		handle1.removeCallbacksAndMessages(null);
		unregisterReceivers();
		TongAnimationDrawable.stopAnimation();
		super.onDestroy();
	}

	protected void onPause()
	{
		super.onPause();
		// MobclickAgent page end and pause calls pair with the start and resume calls in onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	protected void onResume()
	{
		super.onResume();
		// Fetching on every resume picks up changes made in the renewal, payment or map screens
		// opened from here.
		requestParkSpace();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	public void goBack()
	{
		// Finishes the activity without setting a result.
		this.finish();
	}

	/**
	 * 申请续费
	 */
	private void requestParkingSpaceOrder() {
		// curItem is set by the renew-button click before this call. The request needs its park
		// and space IDs.
		if (curItem == null) {
			showToast("当前车位信息为空");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("parkID", curItem.getParkID() + "");
		params.put("parkingSpaceID", curItem.getParkingSpaceID() + "");
		// hadClick is raised together with the non-cancelable dialog, so a second renew tap is
		// refused until a callback resets it.
		notCancelPd.show(getResources().getString(R.string.pd_query));
		hadClick = true;
		NetUtil.request(this, NetUrl.getParkingSpaceOrderURL(), params, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo response) {
				notCancelPd.hide();
				hadClick = false;
				if (response != null && response.isSuccess()) {
					List<ParkingSpaceOrder> spaceOrders = (List<ParkingSpaceOrder>) response.getData()
							.get("parkSpaceOrderList");
					// Only the first order in parkSpaceOrderList is used. Its space details are
					// passed together with curItem's user, park and space IDs to
					// MyParkSpaceRenewActivity.
					if (spaceOrders != null && spaceOrders.size() > 0) {
						ParkingSpaceOrder spaceOrder = spaceOrders.get(0);
						Intent intent = new Intent(MyParkSpaceActivity.this, MyParkSpaceRenewActivity.class);
						Bundle bundle = new Bundle();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						bundle.putInt("appUserID", curItem.getUserID());
						bundle.putInt("parkID", curItem.getParkID());
						bundle.putInt("parkingSpaceID", curItem.getParkingSpaceID());
						bundle.putString("parkingSpaceCode", curItem.getParkingSpaceCode());
						bundle.putSerializable("spaceOrder", spaceOrder);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// With no order to renew, the toast depends on the space status: 1 gets
						// the expired message and any other value gets the wait-for-notice
						// message.
						if (curItem.getStatus() == 1) {// 车位过期
							showToast("车位已过期，不能使用移动支付续费，请联系车场管理人员续费。");
						} else {
							showToast("现在还不能续费，请等待车场管理员通知。");
						}
					}
				} else {
					String retMsg="获取续费订单信息失败!";
					// A non-empty server message replaces the default failure text; a null or
					// empty one keeps the default.
					if(null!=response&&null!=response.getMessage()&&!response.getMessage().isEmpty())
					{
						retMsg = response.getMessage();
					}
					showToast(retMsg);
				}
			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String msg) {
				notCancelPd.hide();
				hadClick = false;
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				notCancelPd.hide();
				hadClick = false;
			}

		});
	}

	/**
	 * 显示预约车位信息，包括:停放的车和租用的车位信息
	 */
	public void showParkSpaceReserved() {

		// The whole section is rebuilt on each call. For each park key it adds a title with the
		// first item's park name, then one hired row per reservation.
		ll_parkspace_rentInfo.removeAllViews();
		if (spaceReservationMap != null && spaceReservationMap.size() > 0) {
			Set<String> keys = spaceReservationMap.keySet();
			Iterator<String> iterator = keys.iterator();
			String key = "";
			while (iterator.hasNext()) {
				key = iterator.next();

				List<ParkingSpaceReservationBO> items = spaceReservationMap.get(key);
				View parkTitleView = inflater.inflate(R.layout.parkspace_title, null);
				TextView tvParkName = (TextView) parkTitleView.findViewById(R.id.tv_parkName);
				TextView tvParkSpaceInfo = (TextView) parkTitleView.findViewById(R.id.tv_parkSpaceInfo);
				tvParkSpaceInfo.setVisibility(View.GONE);
				tvParkName.setVisibility(View.VISIBLE);
				// A null or empty list for a key adds nothing, not even the park title.
				if (items != null && items.size() > 0) {
					tvParkName.setText(items.get(0).getParkName());
					ll_parkspace_rentInfo.addView(parkTitleView);
					for (int i = 0; i < items.size(); i++) {
						final ParkingSpaceReservationBO item = items.get(i);

						itemHiredView = inflater.inflate(R.layout.my_parkspace_hired_item, null);
						TextView tvPlace = (TextView) itemHiredView.findViewById(R.id.tv_park_space);
						TextView tvTime = (TextView) itemHiredView.findViewById(R.id.tv_hired_time);
						TextView tvPlate = (TextView) itemHiredView.findViewById(R.id.tv_plate);
						Button btnOperate = (Button) itemHiredView.findViewById(R.id.btn_operate);
						LinearLayout ll_goReserved = (LinearLayout) itemHiredView.findViewById(R.id.ll_park_go);//找出口
						LinearLayout ll_giveupReserved = (LinearLayout) itemHiredView
								.findViewById(R.id.ll_parkspace_pos);//找车位
						LinearLayout ll_AIlockControl = (LinearLayout) itemHiredView
								.findViewById(R.id.ll_lock_control);//AI地锁控制
						View v_line =  itemHiredView.findViewById(R.id.v_lock_control);
						TextView tv_goReserved = (TextView) itemHiredView.findViewById(R.id.tv_park_go);
						TextView tv_giveupReserved = (TextView) itemHiredView.findViewById(R.id.tv_parkspace_pos);
						TextView tv_AIlockControl = (TextView) itemHiredView.findViewById(R.id.tv_lock_control);
						ImageView iv_goReserved = (ImageView) itemHiredView.findViewById(R.id.iv_park_go);
						ImageView iv_giveupReserved = (ImageView) itemHiredView.findViewById(R.id.iv_parkspace_pos);
						ImageView iv_AIlockControl = (ImageView) itemHiredView.findViewById(R.id.iv_lock_control);
						ImageView iv_hired = (ImageView) itemHiredView.findViewById(R.id.iv_space_hired);

						// Each action view stores its reservation as its tag, and onClick reads
						// the tag back to act on that row.
						ll_goReserved.setTag(item);
						ll_goReserved.setOnClickListener(this);
						ll_giveupReserved.setTag(item);
						ll_giveupReserved.setOnClickListener(this);
						ll_AIlockControl.setTag(item);
						ll_AIlockControl.setOnClickListener(this);

						btnOperate.setTag(item);
						btnOperate.setOnClickListener(this);
						
						// The plate starts the tip and tipPos records where it ends.
						// adjustColorView then styles the plate and the rest differently; for
						// example, a 7-character plate splits the spans at index 7.
						tip=item.getPlate();
						tipPos=tip.length();
						if (item.getRentType() == 0)// 短租
						{
							tvTime.setText(
									"可停放至" + StringUtil.formatDate(item.getEndTime(), "yyyy-MM-dd HH:mm"));
							iv_hired.setImageResource(R.drawable.short_zhu);
							// A short-rent reservation in state 3 with no enter record is still
							// waiting for the car. The button becomes a cancel action and the tip
							// gives the latest entry time.
							if (item.getState() == 3 && item.getEnterRecordID() < 1) {
								// The keep time runs from whichever is later, the start time or
								// the creation time. Example: start 10:00, created 10:05 and keep
								// time 30 minutes give 1,800,000 ms added to 10:05, so the
								// deadline is 10:35.
								long reservationTime = Math.max(item.getStartTime().getTime(),
										item.getCreateTime().getTime());

								long reservationValidTime = item.getReservationKeepTime() * 60L * 1000L;
								long validTime = reservationTime + reservationValidTime;
								Date time=new Date(validTime);
								String timeString=StringUtil.getRentEnterOutTimeString(time);
								tip+="请在"+timeString+"之前入场";
								adjustColorView(tip,1,tvPlate,this.tipPos);
								btnOperate.setText("取消预约");
								
								tv_goReserved.setText("导航");
								tv_giveupReserved.setText("车位位置");
								iv_goReserved.setImageResource(R.drawable.park_go);
								iv_giveupReserved.setImageResource(R.drawable.park_position);
							} else if (item.getState() == 3 && item.getEnterRecordID() > 0 && item.getLeaveRecordID()<1)// 已入场未离场
							{
								// Rent state 7 replaces the leave-by text with a red overtime
								// warning, using adjustColorView type 2.
								if(item.getRentState()==7)//停放超时
								{
									tip+="停放超时，请尽快离场";
									adjustColorView(tip,2,tvPlate,this.tipPos);
									btnOperate.setText("离场缴费");
								}
								else {
									// amountValidTime is added straight to the bill's millisecond
									// timestamp. While system time is at or before billTime plus
									// that value, the paid amount and leave-by time are shown and
									// the button stays in the layout but is invisible.
									if (item.getBillTime() != null
											&& item.getSystemTime().getTime() <= item.getBillTime().getTime()
											+ item.getAmountValidTime())//缴费有效
									{
										Date time=new Date(item.getBillTime().getTime()
												+ item.getAmountValidTime());
										String timeString=StringUtil.getRentEnterOutTimeString(time);
										tip += String.format("已缴费%.2f元,",item.getAdvancedPaid());
										tip += "请在" + timeString + "之前离场";
										adjustColorView(tip,1,tvPlate,this.tipPos);
										btnOperate.setText("离场缴费");
										btnOperate.setVisibility(View.INVISIBLE);
									} else if (item.getBillTime() != null
											&& item.getSystemTime().getTime() > item.getBillTime().getTime()
											+ item.getAmountValidTime())
									{
										// Once that paid window has passed, the leave-by time
										// falls back to the reservation end time and the
										// pay-to-leave button shows again.
										String timeString=StringUtil.getRentEnterOutTimeString(item.getEndTime());
										tip +=  "请在"+timeString+"之前离场";
										adjustColorView(tip,1,tvPlate,this.tipPos);
										btnOperate.setVisibility(View.VISIBLE);
										btnOperate.setText("离场缴费");
									} else {

										// Reached when billTime is null, meaning no bill yet. The
										// end time is the deadline and the button stays visible.
										String timeString=StringUtil.getRentEnterOutTimeString(item.getEndTime());
										tip += "请在"+timeString+"之前离场";
										adjustColorView(tip,1,tvPlate,this.tipPos);
										btnOperate.setText("离场缴费");
										btnOperate.setVisibility(View.VISIBLE);
									}
								}
								tv_goReserved.setText("找出口");
								tv_giveupReserved.setText("找车位");
								iv_goReserved.setImageResource(R.drawable.park_go);
								iv_giveupReserved.setImageResource(R.drawable.park_go);
							}
							// The lock controls appear only in this short-rent branch when bit 11
							// is set. State -1 disables the row, so onClick never receives a tap
							// for an offline lock.
							if(BitUtils.getBitValue(item.getAppState(), 11)==1)//AI锁控制
							{
								ll_AIlockControl.setVisibility(View.VISIBLE);
								v_line.setVisibility(View.VISIBLE);
								if(item.getIntelligentLockState()==-1)
								{
									iv_AIlockControl.setImageResource(R.drawable.ai_lock_offline);
									tv_AIlockControl.setText("离线");
									ll_AIlockControl.setEnabled(false);
									ll_AIlockControl.setBackgroundColor(getResources().getColor(R.color.content_background));
								}else if(item.getIntelligentLockState()==1){
									iv_AIlockControl.setImageResource(R.drawable.ai_lock_on);
									tv_AIlockControl.setText("点击降锁");
									ll_AIlockControl.setEnabled(true);
								}else if(item.getIntelligentLockState()==0){
									iv_AIlockControl.setImageResource(R.drawable.ai_lock_down);
									tv_AIlockControl.setText("点击升锁");
									ll_AIlockControl.setEnabled(true);
								}
							}else{
								ll_AIlockControl.setVisibility(View.GONE);
								v_line.setVisibility(View.GONE);
							}
						} else {
							// Long rentals show an expiry date. Type 1 drops the time of day and
							// adds the rented time slot from start and end time to the tip.
							tvTime.setText("有效期至"
									+ StringUtil.formatDate(item.getRentEndTime(), "yyyy-MM-dd HH:mm"));
							if(item.getType()==1){
								tvTime.setText("有效期至"
										+ StringUtil.formatDate(item.getRentEndTime(), "yyyy-MM-dd"));
								tip+=String.format("租用时段:%s", StringUtil.getLongRentTimeString(item.getStartTime(), item.getEndTime()));
								adjustColorView(tip,1,tvPlate,this.tipPos);
							}
							else {
								adjustColorView(tip,1,tvPlate,this.tipPos);
							}
							
							iv_hired.setImageResource(R.drawable.long_zhu);
							
							tv_goReserved.setText("找出口");
							tv_giveupReserved.setText("找车位");
							iv_goReserved.setImageResource(R.drawable.park_go);
							iv_giveupReserved.setImageResource(R.drawable.park_go);
							// A renewalFlag of 0 turns the button into continue-payment, and any
							// other value into renew. That flag also picks the URL in askOrder.
							if (item.getRenewalFlag() == 0)// 租座待支付
							{
								btnOperate.setText("继续支付");
							} else {
								btnOperate.setText("续费");
							}
							// With renewalFlag 0 and a bill already present the button is hidden.
							// The check below also hides it whenever myCreatedBill is 0, whatever
							// it was set to above.
							if (item.getBillTime() != null && item.getRenewalFlag() == 0)
							{
								btnOperate.setVisibility(View.GONE);
							} else {
								btnOperate.setVisibility(View.VISIBLE);
							}
							
							if(item.getMyCreatedBill()==0)
							{
								btnOperate.setVisibility(View.GONE);
							}
						}
						// The space label is "region-code" when a region name exists and just the
						// code otherwise, for example "B2-015" or "015".
						StringBuilder sb = new StringBuilder();
						String regionN = "";
						if(item.getRegionName()!=null&&!item.getRegionName().equals(""))
						{
							regionN = item.getRegionName() + "-";
						}
						tvPlace.setText(sb.append(regionN).append(item.getParkingSpaceCode()).toString());
								
						ll_parkspace_rentInfo.addView(itemHiredView);
					}
				}

			}

		}

	}

	/**
	 * Styles the text up to index with textMiddleGREY3, and the rest with textSmallGrey6 for type
	 * 1 or textSmallRed for type 2. Any other type leaves the TextView unchanged, and index must
	 * lie within the text length or setSpan throws.
	 */
	private void adjustColorView(String allText,int type,TextView tvSome,int index)
	{
		SpannableString ss  =  new  SpannableString(allText);
		if(type==1) {
			TextAppearanceSpan textSpan = new TextAppearanceSpan(this,
					R.style.textMiddleGREY3);//grey
			ss.setSpan(textSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			textSpan = new TextAppearanceSpan(this,
					R.style.textSmallGrey6);
			ss.setSpan(textSpan, index, allText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvSome.setText(ss, TextView.BufferType.SPANNABLE);
		}
		else if(type==2)
		{
			TextAppearanceSpan textSpan = new TextAppearanceSpan(this,
					R.style.textMiddleGREY3);//grey
			ss.setSpan(textSpan, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textSpan = new TextAppearanceSpan(this,
					R.style.textSmallRed);
			ss.setSpan(textSpan, index, allText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvSome.setText(ss, TextView.BufferType.SPANNABLE);
		}
	}
	// 文本超出控件宽度时，在index处插入换行
	private String autoSplitText(final TextView tv,int index) {
		// The text is measured with the TextView's own paint against its width minus padding. If
		// it is wider, a newline is put in at index, which must be between 0 and the text length.
		// Before layout the width is 0, so any non-empty text counts as too wide.
		String rawText = tv.getText().toString(); //原始文本
		final Paint tvPaint = tv.getPaint(); //paint包含了TextView的字体大小
		final int width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		//控件的宽度
		if (tvPaint.measureText(rawText) > width) {
			String sub=rawText.substring(0,index)+"\n";
			rawText = sub + rawText.substring(index);
		}
		return rawText;
	}
	/**
	 * Working state for showParkSpaceReserved: the tip text being built for the current row and
	 * the plate length where its styling changes.
	 */
	private String tip;
	private int tipPos;
	/**
	 * 显示车位信息
	 */
	public void showParkSpaceInfo() {

		// These null checks only cover the case where initView did not inflate them. Inside the
		// loop both fields are inflated again for each row.
		if (null == titleView) {
			titleView = inflater.inflate(R.layout.parkspace_title, null);
		}
		if (null == itemView) {
			itemView = inflater.inflate(R.layout.parkspace_item, null);
		}

		llyParkSpace.removeAllViews();
		// The list is rebuilt in full: for each park key, a title showing the space count and
		// entered-car count, then one row per space.
		if (parkSpaceMap != null && parkSpaceMap.size() > 0) {

			Set<String> isRentKeys = parkSpaceMap.keySet();
			Iterator<String> isRentIterator = isRentKeys.iterator();
			String isRentKey = "";
			while (isRentIterator.hasNext()) {
				isRentKey = isRentIterator.next();
				// The parsed value is thrown away, but a key that is not numeric throws
				// NumberFormatException here and stops the rendering.
				Integer.parseInt(isRentKey);
				titleView = inflater.inflate(R.layout.parkspace_title, null);
				TextView tvParkName = (TextView) titleView.findViewById(R.id.tv_parkName);
				TextView tvParkSpaceInfo = (TextView) titleView.findViewById(R.id.tv_parkSpaceInfo);
				if (parkSpaceMap.get(isRentKey).size() > 0) {
					List<AppParkingSpace> items = parkSpaceMap.get(isRentKey);
					tvParkName.setText(items.get(0).getParkName());
					// Example: three spaces and an occupancy entry of 2 for this key give
					// "（共3个车位，已进场2辆车）". With no occupancy entry the count shown is 0.
					tvParkSpaceInfo.setText("（共" + items.size() + "个车位，已进场"
							+ (parkSpaceOccupyMap.containsKey(isRentKey) ? parkSpaceOccupyMap.get(isRentKey) : 0)
							+ "辆车）");
					llyParkSpace.addView(titleView);

					for (int i = 0; i < items.size(); i++) {

						AppParkingSpace mparkSpace = items.get(i);
						itemView = inflater.inflate(R.layout.parkspace_item, null);
						ImageView ivIsRent = (ImageView) itemView.findViewById(R.id.iv_parkspace);
						TextView tvParkSpaceID = (TextView) itemView.findViewById(R.id.tv_parkspaceID);
						TextView tvOverdue = (TextView) itemView.findViewById(R.id.tv_overdue);
						TextView tvOverdue2 = (TextView) itemView.findViewById(R.id.tv_overdue2);
						TextView tvParkSpaceValidTimeTo = (TextView) itemView.findViewById(R.id.tv_parkSpaceValidTimeTo);
						TextView tvPlate = (TextView) itemView.findViewById(R.id.tv_plate);
						TextView tvState = (TextView) itemView.findViewById(R.id.tv_state);
						Button btn_parkSpaceRenew = (Button) itemView.findViewById(R.id.btn_parkSpaceRenew);
						View view = itemView.findViewById(R.id.v_line);
						RelativeLayout rl_state = (RelativeLayout) itemView.findViewById(R.id.rl_state);
						LinearLayout parkSpaceRent = (LinearLayout) itemView.findViewById(R.id.ll_left);
						// useType 1 and 2 choose the icon. Any other value keeps the layout's
						// default image.
						if (mparkSpace.getUseType() == 1)// 自购
						{
							ivIsRent.setImageResource(R.drawable.parking_b);
						} else if (mparkSpace.getUseType() == 2)// 租用
						{

							ivIsRent.setImageResource(R.drawable.parking_g);
						}

						// Rent state -1 hides the state row and its divider and adds no click
						// listeners, so only the renew button on such a row responds to taps.
						if (mparkSpace.getRentState() == -1)
						{
							rl_state.setVisibility(View.GONE);
							view.setVisibility(View.GONE);
						} else {
							rl_state.setVisibility(View.VISIBLE);
							view.setVisibility(View.VISIBLE);

							parkSpaceRent.setTag(mparkSpace);
							parkSpaceRent.setOnClickListener(this);
							rl_state.setTag(mparkSpace);
							rl_state.setOnClickListener(this);

							// These rent states show the server's rent remark in place of a plate,
							// with no state label.
							if (mparkSpace.getRentState() == 0 || mparkSpace.getRentState() == 1
									|| mparkSpace.getRentState() == 2 || mparkSpace.getRentState() == 3
									|| mparkSpace.getRentState() == 8 || mparkSpace.getRentState() == 9
									|| mparkSpace.getRentState() == 10)
							{

								tvPlate.setText(mparkSpace.getRentRemark());
								tvState.setVisibility(View.GONE);
							} else {
								// States 4 to 7 show the plate plus a colored label. Any other
								// state makes the label visible but leaves the layout's text on
								// it.
								tvState.setVisibility(View.VISIBLE);
								if (mparkSpace.getRentState() == 4)
								{
									tvPlate.setText(mparkSpace.getPlate());
									tvState.setText("已预约");
									tvState.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
								} else if (mparkSpace.getRentState() == 5)
								{
									tvPlate.setText(mparkSpace.getPlate());
									tvState.setText("已入场");
									tvState.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
								} else if (mparkSpace.getRentState() == 6)
								{
									tvPlate.setText(mparkSpace.getPlate());
									tvState.setText("将到期");
									tvState.setTextColor(getBaseContext().getResources().getColor(R.color.orange1));
								} else if (mparkSpace.getRentState() == 7)
								{
									tvPlate.setText(mparkSpace.getPlate());
									tvState.setText("已超时");
									tvState.setTextColor(getBaseContext().getResources().getColor(R.color.red4));
								}
							}
						}

						// Overdue 0 hides both markers and 1 shows the first. Every other value
						// shows the second.
						if (mparkSpace.getOverdue() == 0)
						{
							tvOverdue.setVisibility(View.GONE);
							tvOverdue2.setVisibility(View.GONE);
						} else if (mparkSpace.getOverdue() == 1) {

							tvOverdue.setVisibility(View.VISIBLE);
							tvOverdue2.setVisibility(View.GONE);
						} else {
							tvOverdue.setVisibility(View.GONE);
							tvOverdue2.setVisibility(View.VISIBLE);
						}
						// The renew button gets its space tag and listener in every case,
						// including rent state -1.
						btn_parkSpaceRenew.setTag(mparkSpace);
						btn_parkSpaceRenew.setOnClickListener(this);
						tvParkSpaceValidTimeTo.setText(StringUtil.formatDate(mparkSpace.getValidEndTime(), Format.DATA_FORMAT_YMD_EN.toString()));

						StringBuilder sb = new StringBuilder();
						String regionN = "";
						if(mparkSpace.getRegionName()!=null&&!mparkSpace.getRegionName().equals(""))
						{
							regionN = mparkSpace.getRegionName() + "-";
						}
						tvParkSpaceID.setText(sb.append(regionN).append(mparkSpace.getParkingSpaceCode()).toString());

						llyParkSpace.addView(itemView);
					}

				}
			}

		}
	}

	/**
	 * Taps are sent by view ID. The tag on each clicked view carries the AppParkingSpace or
	 * ParkingSpaceReservationBO it was built from.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.btn_parkSpaceRenew: /* 车位续费 */

				// curItem is assigned before the hadClick check. requestParkingSpaceOrder then
				// reads it as the space to renew.
				curItem = (AppParkingSpace) v.getTag();
				if(hadClick)
				{
					showToast("正在查询中，请稍候...");
					return;
				}
				requestParkingSpaceOrder();

				break;
			case R.id.ll_parkspace_pos:
				if(v.getTag()==null)
					return;
				// The location tap on a reservation row. With bit 3 it starts a map-version check
				// and waits for the broadcast. With bit 12 and that park ID it opens the indoor
				// detail screen directly. Otherwise it shows a no-map toast.
				ParkingSpaceReservationBO point=(ParkingSpaceReservationBO) v.getTag();
				curClickSpace=point;

				// Long rentals (rentType 1) always take mode 6 and indoor type 2, like
				// reservations that have already entered.
				if(point.getRentType()==1)
				{
					if (BitUtils.getBitValue(point.getAppState(), 3) == 1) {//是否可查看找车地图(导航)
						FindCarUtil.setParkID(point.getParkID()+"");
						FindCarUtil.getMapVersion(this, FindCarUtil.getParkID());
						pd.show("场内地图查询中");
						parkMapShowType = 6;
					} else if (BitUtils.getBitValue(point.getAppState(), 12) == 1
							&& point.getParkID() == 3000238) {

						Intent intent = new Intent(this, ParkSpaceIndoorDetailActivity.class);
						intent.putExtra("parkName", point.getParkName());
						intent.putExtra("regionName", point.getRegionName());
						intent.putExtra("parkingSpaceCode", point.getParkingSpaceCode());
						intent.putExtra("type", 2);
						startActivity(intent);
					} else {
						showToast(getString(R.string.space_no_map));
					}
					break;
				}

				// Before entry the mode is 7 and the indoor type is 1; after entry they are 6 and
				// 2.
				if (point.getEnterRecordID()<1) {

					if (BitUtils.getBitValue(point.getAppState(), 3) == 1) {//是否可查看找车地图(导航)
						FindCarUtil.setParkID(point.getParkID()+"");
						FindCarUtil.getMapVersion(this, FindCarUtil.getParkID());
						pd.show("场内地图查询中");
						parkMapShowType = 7;
					} else if (BitUtils.getBitValue(point.getAppState(), 12) == 1
							&& point.getParkID() == 3000238) {

						Intent intent = new Intent(this, ParkSpaceIndoorDetailActivity.class);
						intent.putExtra("parkName", point.getParkName());
						intent.putExtra("regionName", point.getRegionName());
						intent.putExtra("parkingSpaceCode", point.getParkingSpaceCode());
						intent.putExtra("type", 1);
						startActivity(intent);
					} else {
						showToast(getString(R.string.space_no_map));
					}

				} else {
					if (BitUtils.getBitValue(point.getAppState(), 3) == 1) {//是否可查看找车地图(导航)
						FindCarUtil.setParkID(point.getParkID()+"");
						FindCarUtil.getMapVersion(this, FindCarUtil.getParkID());
						pd.show("场内地图查询中");
						parkMapShowType = 6;
					} else if (BitUtils.getBitValue(point.getAppState(), 12) == 1
							&& point.getParkID() == 3000238) {

						Intent intent = new Intent(this, ParkSpaceIndoorDetailActivity.class);
						intent.putExtra("parkName", point.getParkName());
						intent.putExtra("regionName", point.getRegionName());
						intent.putExtra("parkingSpaceCode", point.getParkingSpaceCode());
						intent.putExtra("type", 2);
						startActivity(intent);
					} else {
						showToast(getString(R.string.space_no_map));
					}
				}
				break;

			case R.id.ll_park_go:
				if(v.getTag()==null)
					return;

				// The other reservation action. Mode 4 and the indoor map screen with type 3 are
				// used for long rentals and after entry; before entry it navigates outdoors to the
				// park's coordinates instead.
				ParkingSpaceReservationBO point1=(ParkingSpaceReservationBO) v.getTag();
				curClickSpace=point1;
				if(point1.getRentType()==1)
				{
					if (BitUtils.getBitValue(point1.getAppState(), 3) == 1) {//是否可查看找车地图(导航)
						FindCarUtil.setParkID(point1.getParkID()+"");
						FindCarUtil.getMapVersion(this, FindCarUtil.getParkID());
						pd.show("场内地图查询中");
						parkMapShowType = 4;
					} else if (BitUtils.getBitValue(point1.getAppState(), 12) == 1
							&& point1.getParkID() == 3000238) {

						Intent intent = new Intent(this, ParkSpaceIndoorMapActivity.class);
						intent.putExtra("parkName", point1.getParkName());
						intent.putExtra("regionName", point1.getRegionName());
						intent.putExtra("parkingSpaceCode", point1.getParkingSpaceCode());
						intent.putExtra("type", 3);
						startActivity(intent);
					} else {
						showToast(getString(R.string.space_no_map));
					}
					break;
				}
				// Both coordinates must be positive for PelraraApplication.gotoPlace; zero or
				// negative values give an error toast instead.
				if (point1.getEnterRecordID()<1) {
					if(point1.getCoordinateX()>0 && point1.getCoordinateY()>0)
					{
						PelraraApplication.gotoPlace(point1.getCoordinateX(), point1.getCoordinateY(), this);
					}
					else
					{
						showToast("车场位置信息错误");
					}
				} else {
					if (BitUtils.getBitValue(point1.getAppState(), 3) == 1) {//是否可查看找车地图(导航)
						FindCarUtil.setParkID(point1.getParkID()+"");
						FindCarUtil.getMapVersion(this, FindCarUtil.getParkID());
						pd.show("场内地图查询中");
						parkMapShowType = 4;
					} else if (BitUtils.getBitValue(point1.getAppState(), 12) == 1
							&& point1.getParkID() == 3000238) {

						Intent intent = new Intent(this, ParkSpaceIndoorMapActivity.class);
						intent.putExtra("parkName", point1.getParkName());
						intent.putExtra("regionName", point1.getRegionName());
						intent.putExtra("parkingSpaceCode", point1.getParkingSpaceCode());
						intent.putExtra("type", 3);
						startActivity(intent);
					} else {
						showToast(getString(R.string.space_no_map));
					}

				}
				break;
			case R.id.btn_operate:
				if(v.getTag()==null)
					return;
				if(hadClick)
				{
					showToast("正在查询中，请稍候...");
					return;
				}
				// The row's main button. Long rentals go to payment. A short rental that has not
				// entered and is in state 3 is cancelled. One that has entered and not left is
				// paid. Any other combination does nothing.
				ParkingSpaceReservationBO sbo=(ParkingSpaceReservationBO) v.getTag();
				if(sbo.getRentType()==1)
				{
					pay(sbo);
					break;
				}
				if(sbo.getEnterRecordID()<1 && sbo.getState() == 3){
					CancelYuyue(sbo.getReservationID());
				}
				else if(sbo.getEnterRecordID()>0 && sbo.getLeaveRecordID()<1)
				{
					pay(sbo);
				}
				break;
			case R.id.ll_left:
			case R.id.rl_state:
				// Tapping a space row or its state area opens ParkSpaceRentActivity with that
				// space. These views have a listener only when rent state is not -1.
				curItem = (AppParkingSpace) v.getTag();
				Intent intent = new Intent(this, ParkSpaceRentActivity.class);
				intent.putExtra("parkingSpace", curItem);
				startActivity(intent);
				break;
			case R.id.ll_lock_control:
				if(hadClick)
				{
					showToast("正在请求中，请稍候...");
					return;
				}
				if(v.getTag()==null)
					return;
				// The current lock state travels with the request, and controlAILock derives the
				// command from it.
				ParkingSpaceReservationBO sbo1=(ParkingSpaceReservationBO) v.getTag();
				controlAILock(sbo1.getParkID(),sbo1.getRegionName(),sbo1.getParkingSpaceCode(),sbo1.getIntelligentLockState());
				break;
			default:
				break;

		}
	}

	private void pay(ParkingSpaceReservationBO sbo) {
		// A null reservation, a park ID below 1 or a null plate returns silently, with no toast
		// and hadClick unchanged.
		if(sbo==null||sbo.getParkID()<1||sbo.getPlate()==null)
		{
			return;
		}
		// Long rentals query by reservation ID; short rentals query by plate and park ID, and
		// dealOrder handles that result.
		if(sbo.getRentType()==1)
		{
			askOrder(sbo);
		}else {
			askOrder(sbo.getPlate(), sbo.getParkID());
		}
	}

	/**
	 * Fetches the long-rent fee for a reservation. A returned appBill opens its detail screen;
	 * otherwise the long-rent payment screen opens with the fee.
	 */
	private void askOrder(final ParkingSpaceReservationBO data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("reservationID", Integer.toString(data.getReservationID()));
		notCancelPd.show(getResources().getString(R.string.pd_query));
		String urlString="";
		// renewalFlag 0 uses the first-payment URL and any other value uses the renewal URL.
		if(data.getRenewalFlag()==0)
			urlString=NetUrl.getLongRentUrl();
		else
			urlString=NetUrl.getLongRentXuFeiUrl();
		hadClick=true;
		// 请求方式 0
		NetUtil.request(this, 0, urlString, params, new TypeToken<List<LongRentFee>>() {
				}.getType(), new NetUtil.NetListenerL() {
					@Override
					public <T> void onResponse(List<T> response,String msg) {
						notCancelPd.hide();
						hadClick = false;
						// A null list means the request failed. The server message is shown, or a
						// default when it is empty. A non-null but empty list does nothing.
						if (response == null) {
							if (null == msg || msg.isEmpty()) {
								msg = "查询失败";
							}
							showToast(msg);
							return;
						}

						if (response != null && response.size() > 0) {
							if (((LongRentFee) response.get(0)).getAppBill() != null) {
								Intent intent = new Intent(MyParkSpaceActivity.this, ParkingSpaceOrderDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("bill", ((LongRentFee) response.get(0)).getAppBill());
								startActivity(intent);
							} else {
								Intent intent = new Intent(MyParkSpaceActivity.this, ParkingSpaceLongPayActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("reservationID", data.getReservationID());
								intent.putExtra("rentID", data.getRentID());
								intent.putExtra("longRent", (Serializable) response.get(0));
								// showType 1 is added only for renewals, when renewalFlag is 1.
								if(data.getRenewalFlag()==1)
									intent.putExtra("showType",1);
								startActivity(intent);
							}
						}

				}
					}, new NetUtil.NetListenerError(){
			@Override
			public void onErrorResponse(String msg) {
				notCancelPd.hide();
				hadClick = false;
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				hadClick=false;
				notCancelPd.hide();
			}
		}
		);
	}

	/**
	 * Cancels a reservation by ID. On success it shows a toast and refetches, so the cancelled row
	 * disappears.
	 */
	private void CancelYuyue(int reservationid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("reservationID", reservationid+"");
		notCancelPd.show("取消中");
		hadClick=true;
		// 请求方式 1
		NetUtil.request(this, 1, NetUrl.getDeleteYuYueUrl(), params, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo response) {
				notCancelPd.hide();
				hadClick=false;
				if (null != response && response.isSuccess()) {

					showToast("取消预约成功");
					requestParkSpace();
				} else {
					String retMsg="取消失败";
					if(null!=response&&null!=response.getMessage()&&!response.getMessage().equalsIgnoreCase(""))
					{
						retMsg = response.getMessage();
					}
					showToast(retMsg);
				}
			}
		}, new NetUtil.NetListenerError(){
			@Override
			public void onErrorResponse(String msg) {
				notCancelPd.hide();
				hadClick=false;
				// The error text from NetUtil is shown as it is, unlike the fixed timeout text
				// used by the other requests.
				showToast(msg);
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				hadClick=false;
				notCancelPd.hide();
			}
		}
		);
	}
	/**
	 * Looks up the parking order or bill for a plate in a park, using the cancelable pd. dealOrder
	 * receives the result.
	 */
	private void askOrder(String plate, int parkId) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("plate", plate);
		params.put("parkID", Integer.toString(parkId));
		pd.show(getResources().getString(R.string.pd_query));
		hadClick=true;
		NetUtil.request(this, NetUrl.askOrderURL(), params, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo response) {
				pd.hide();
				hadClick=false;
				// hadClick is reset before dealOrder, which may start another screen.
				dealOrder(response);
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String msg) {
				pd.hide();
				hadClick=false;
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				pd.hide();
				hadClick=false;
			}
		});
	}

	/**
	 * 处理支付、离场、缴费
	 *
	 * @param response
	 */
	private void dealOrder(ResultInfo response) {
		// orderList takes priority over billList. The first order opens ParkingSpacePayActivity
		// and the first bill opens the order detail screen, each with type 0 and the optional
		// reservation.
		String retMsg = "";
		if (response != null && response.isSuccess() && response.getData() != null) {
			OrderBO order;
			List<?> paymentBills;
			if (response.getData().get("orderList") != null) {
				List<OrderBO> orders =
						(List<OrderBO>) response.getData().get("orderList");
				if (orders != null && orders.size() > 0) {
					order = orders.get(0);
					Intent intent = new Intent(MyParkSpaceActivity.this, ParkingSpacePayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("order", order);
					intent.putExtra("type", 0);
					if (response.getData().get("reservation") != null) {
						intent.putExtra("reservation",
								(RentableParkingSpace) response.getData().get("reservation"));
					}
					startActivity(intent);
				} else {
					retMsg = "没有对应的停车记录";
					showToast(retMsg);
				}
			} else if (response.getData().get("billList") != null) {
				// An empty billList shows nothing at all, unlike an empty orderList, which shows
				// the no-record toast.
				paymentBills =
						(List<?>) response.getData().get("billList");
				if (paymentBills != null && paymentBills.size() > 0) {
					Intent intent = new Intent(MyParkSpaceActivity.this,
							ParkingSpaceOrderDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("bill", (Serializable) paymentBills.get(0));
					intent.putExtra("type", 0);
					if (response.getData().get("reservation") != null) {
						intent.putExtra("reservation",
								(RentableParkingSpace) response.getData().get("reservation"));
					}

					startActivity(intent);
				}
			} else {
				retMsg = "没有对应的停车记录";
				showToast(retMsg);
			}
		} else {
			retMsg="查询支付信息失败!";
			if(null!=response&&null!=response.getMessage()&&!response.getMessage().isEmpty())
			{
				retMsg = response.getMessage();
			}
			showToast(retMsg);
		}
	}

	private void initData()
	{
	}

	/**
	 * Runs after the map-download broadcast. It routes the stored curClickSpace according to
	 * parkMapShowType.
	 */
	private void getPointRequest() {
		if (curClickSpace == null)
			return;

		// A download that finishes while another screen is on top is ignored.
		if (!PelraraApplication.isTopActivity(MyParkSpaceActivity.this, MyParkSpaceActivity.class.getName())) {
			return;
		}

		// Modes 4 and 7 read the car point that FindCarUtil saved for this user, park and plate.
		// Without one, a Point holding only the space code goes to ParkMapActivity as startPoint,
		// along with the current mode and the plate.
		if (parkMapShowType == 4 || parkMapShowType == 7) {
			if (FindCarUtil.getFindCarInfo(UserConfig.getUserID(), curClickSpace.getParkID(),
					curClickSpace.getPlate()) == null
					|| FindCarUtil.getFindCarInfo(UserConfig.getUserID(), curClickSpace.getParkID(),
					curClickSpace.getPlate()).carPoint == null) {

				Point endPoint = new Point(0.0, 0.0, "", "", curClickSpace.getParkingSpaceCode());
				Intent intent1 = new Intent(this, ParkMapActivity.class);
				intent1.putExtra("showType", parkMapShowType + "");
				// 设置起点信息
				intent1.putExtra("startPoint", endPoint);
				intent1.putExtra("parkID", curClickSpace.getParkID() + "");
				intent1.putExtra("plate", curClickSpace.getPlate());
				startActivity(intent1);
			} else {
				// With a saved car point the map always opens in mode 4 and starts from that
				// point.
				Intent intent1 = new Intent(this, ParkMapActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.putExtra("parkID", curClickSpace.getParkID() + "");
				intent1.putExtra("showType", "4");
				intent1.putExtra("startPoint",
						FindCarUtil.getFindCarInfo(UserConfig.getUserID(), curClickSpace.getParkID(), curClickSpace.getPlate()).carPoint);
				startActivity(intent1);
			}
		} else if (parkMapShowType == 6) {
			// Mode 6 asks the server for the park entrance point, then opens the map from that
			// entrance to the space code.
			Map<String, String> params = new HashMap<String, String>();
			params.put("parkID", curClickSpace.getParkID() + "");
			params.put("parkingSpaceCode", curClickSpace.getParkingSpaceCode());
			if(parkMapShowType==7)
				params.put("plate","");
			else
				params.put("plate", curClickSpace.getPlate());

			notCancelPd.show("查询中");
			NetUtil.request(this,NetUrl.getSpacePointUrl(), params, new NetUtil.NetListenerR(){
				@Override
				public void onResponse(ResultInfo response) {
					notCancelPd.hide();
					if (response != null && response.isSuccess()) {
						if(parkMapShowType==6)
						{
							ParkingSpacePoint mEntrancePoint = null;
							if (response.getData().containsKey("parkEntrancePoint")) {
								mEntrancePoint = (ParkingSpacePoint) response.getData().get("parkEntrancePoint");
							}
							if (null != mEntrancePoint)// 入口
							{
								// The feature point must split on "-" into exactly three parts.
								// Parts 1 and 2 become x and y, with 0 when a part is not a
								// number; for example "A-120-45" gives 120 and 45. Any other shape
								// opens nothing.
								String[] xy = mEntrancePoint.getFeaturePoint().split("-");
								if (xy != null && xy.length == 3) {
									Point startPoint = new Point(TypeConvert.parseInt(xy[1], 0),
											TypeConvert.parseInt(xy[2], 0), mEntrancePoint.getFloor(),
											mEntrancePoint.getName());
									Intent intent = new Intent(MyParkSpaceActivity.this, ParkMapActivity.class);
									intent.putExtra("showType", parkMapShowType + "");
									// 设置起点信息
									intent.putExtra("startPoint", startPoint);
									Point endPoint = new Point(0.0, 0.0, "", "", curClickSpace.getParkingSpaceCode());
									intent.putExtra("endPoint", endPoint);
									intent.putExtra("parkID", curClickSpace.getParkID() + "");
									startActivity(intent);
								}
							}
						}
					} else {
						String retMsg="车位位置获取失败";

						if(null!=response&&null!=response.getMessage()&&!"".equalsIgnoreCase(response.getMessage()))
						{
							retMsg = response.getMessage();
						}
						showToast(retMsg);
					}
				}
			},new NetUtil.NetListenerError(){
				@Override
				public void onErrorResponse(String msg) {
					notCancelPd.hide();
				}
			}, new OnNetCheckListener() {
				@Override
				public void netCheckER() {
					notCancelPd.hide();
				}
			});
		}

	}

	/**
	 * 控制ai地锁
	 * @param parkID
	 * @param regionName
	 * @param parkingSpaceCode
	 * @param intelligentLockState
	 */
	private void controlAILock(int parkID,String regionName,String parkingSpaceCode,int intelligentLockState) {
		// Sends a lock command for the space, with null region and code sent as empty strings.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("parkID", Integer.toString(parkID));
		params.put("regionName",regionName==null?"":regionName);
		params.put("parkingSpaceCode", parkingSpaceCode==null?"":parkingSpaceCode);
		// Lock state 1 sends type "2" and any other state sends "1". State -1 cannot get here
		// because that row is disabled.
		if(intelligentLockState==1){
			params.put("type","2");
		}else{
			params.put("type","1");
		}
		pd.show(getResources().getString(R.string.pd_handle));
		hadClick=true;
		NetUtil.request(this, NetUrl.controlAILock(), params, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo response) {
				Log.e("3333333","333333308");
				hadClick=false;
				// On success pd stays up and wait3S hides it three seconds later, then refetches
				// to show the new lock state. On failure pd is hidden at once.
				if (null != response && response.isSuccess()) {
					wait3S();
				} else {
					pd.hide();
					showToast("请求控锁失败：" + (response != null ? response.getMessage() : ""));
				}
			}
		}, new NetUtil.NetListenerError(){
			@Override
			public void onErrorResponse(String msg) {
				pd.hide();
				hadClick=false;
				showToast("请求控锁失败");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				pd.hide();
				hadClick=false;
			}
		}
		);
	}

	/**
	 * A field initializer runs on the main thread, so this no-argument Handler is tied to the main
	 * looper. Message 1 shows a success toast and refetches.
	 */
	private Handler handle1 = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 1://LOCK变化
					showToast("操作成功");
					requestParkSpace();
					break;
			}
			super.handleMessage(msg);
		}
	};
	private void wait3S() {//延迟3秒，获取最新地锁数据
		// The worker thread only posts. The 3000 ms delay and the runnable both run on handle1's
		// main thread, so pd.hide and the message are handled on the UI thread, and onDestroy can
		// cancel them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handle1.postDelayed(new Runnable() {
					@Override
					public void run() {
						pd.hide();
						Message m = new Message();
						m.what = 1;
						handle1.sendMessage(m);
					}
				}, 3000);
			}
		}).start();
	}
	
}
