/*
 * Builds and keeps up to date the car section of a home screen. For each of the logged-in user's
 * cars it inflates a card, fills it from a cached or freshly fetched order or bill response, and
 * wires most of its buttons to one shared click listener that reads the car back from the button's
 * tag. getPlates fetches the car list, carries each car's cached order JSON over to the new list,
 * and calls initUserCar; initUserCar rebuilds the container through drawCarItem, which calls
 * requestOrder to draw from cache first and then ask the server again. Two background threads tick
 * once a minute: one counts down the time left to leave after paying, the other re-requests the
 * order. Boolean fields act as click guards while a request is running, and initView must run
 * before any drawing because it sets the container, context and height that every other method
 * uses.
 */
package cn.com.pelrara.mobilepark.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BasePresent;
import cn.com.pelrara.mobilepark.BaseView;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.account.PlateAddActivity;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.AppBillExtra_1;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppCarCertificate;
import cn.com.pelrara.mobilepark.bo.AppNewAuthType;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.FuncPopupBO;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.QRCodeWX;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.card.AddMyCardActivity;
import cn.com.pelrara.mobilepark.certificate.CarCertificateActivity;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.FindCarUtil;
import cn.com.pelrara.mobilepark.findcar.ParkMapActivity;
import cn.com.pelrara.mobilepark.findcar.Scan4FindCarActivity;
import cn.com.pelrara.mobilepark.findcar.bo.FindCarInfo;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.mycar.CarDetailInfoActivity;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.OrderDetailActivity;
import cn.com.pelrara.mobilepark.order.OrderPayActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceOrderDetailActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpacePayActivity;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import cn.com.pelrara.mobilepark.setting.HelpActivity;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.DateUtils;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.MessageBox;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the car part; it owns no layout of its own and reports through BaseView (messages,
 * the dimming cover, the pull-to-refresh indicator and isActive, which background threads and
 * order responses check before touching views).
 */
public class HomeCarPartPresent implements BasePresent {
	/**
	 * After initView this holds the child found by R.id.ll_home_car_part, not the view passed in;
	 * every draw method casts it to LinearLayout and appends cards and spacers to it.
	 */
	private View view;
	private Activity context;
	/**
	 * Height given to the no-car placeholder; the car cards themselves use wrap-content.
	 */
	private int height;
	/**
	 * List inside the "more" popup; created once together with popupWindowMore and reused, with
	 * the popup entries under tag_first and the current car under tag_second.
	 */
	private ListView lv_group = null;
	/**
	 * Loop condition of StayTimeRefreshThread and, together with a null stayTimeRefreshThread, the
	 * condition for starting a new one; pauseThread and the thread's own exit clear it.
	 */
	private boolean stayTimeRefrshFlag =false;
	/**
	 * Loop condition of RefreshThread; set true just before a RefreshThread is started and cleared
	 * by pauseThread or once the grace period has run out.
	 */
	private boolean runFlag=false;
	
	/**
	 * Sentinel stored as a car's lastOrderInfo when the order request fails; requestOrder compares
	 * against it case-insensitively to redraw the failure state from cache instead of parsing it
	 * as JSON.
	 */
	private static final String ERROR = "error";
	/**
	 * Popup entry IDs set by initMore and matched in the popup's item listener; any other ID falls
	 * to the unsupported-function message.
	 */
	public static final int POPU_FUNC_ADD_MEMBER = 1;
	public static final int POPU_FUNC_DETAIL = 2;
	
	/**
	 * Slide-in panel offering car-owner or other certification; getAuthInfo shows it after a lock
	 * request is refused, and the cancel, certify and identity rows hide it again.
	 */
	RelativeLayout rl_certify_notice;
	LinearLayout ll_car_owner_certify;
	LinearLayout ll_notice_cancel;
	LinearLayout ll_other_certify;
	
	/**
	 * Handler bound to the looper of the thread that constructs the presenter; background threads
	 * post view updates through it, so construction must happen on the UI thread for those posts
	 * to reach the views' thread.
	 */
	private Handler handle=new Handler();
	/**
	 * At most one RefreshThread is referenced at a time; the thread clears this field itself on
	 * exit, which lets requestOrder or doWithOrder start a new one.
	 */
	RefreshThread refreshThread;
	/**
	 * Same single-instance rule as refreshThread, for the per-minute order re-request thread.
	 */
	StayTimeRefreshThread stayTimeRefreshThread;
	
	/**
	 * Set at the start of requestGotoOrderPay and reset by each of its three callbacks; while
	 * true, further pay taps return without a message.
	 */
	private boolean hasQueryForPaid = false;	//是否已查询过，防止重复连击
	/**
	 * Set by unLockCar before the request and cleared by each of its callbacks or when the lock
	 * state is unknown; while true, lock taps only show a wait message.
	 */
	private boolean bLockOperateClick = false;	//上锁操作命令
	/**
	 * Guard for the scan button; GetCouDataType's callbacks and dealQRCodeInfo's empty and locally
	 * handled paths clear it.
	 */
	private boolean bScanClick = false; //扫码操作命令
	/**
	 * Set when the refresh button starts requestOrder; the order callbacks and the cached-error
	 * redraw clear it, and while it is true refresh taps show a wait message.
	 */
	private boolean bRefreshClick = false; //刷新锁
	private static final DecimalFormat dateFormat = new DecimalFormat(
	"######0.00");

	/**
	 * Static, so it is shared by every instance; 0 means idle, 1 means a park map download has
	 * been started here. While it is 1 the map and exit buttons only show a wait message; this
	 * class only ever sets it to 1.
	 */
	public static int mapDownFlag = 0; //0,1(下载中)
	/**
	 * Car whose exit tap started a map download, kept along with mapShowType 4 so the exit flow
	 * can continue once the map is ready.
	 */
	public AppCar mapClickAppcar; //启动地图的车信息
	public Map<Integer,Integer> downMap = new HashMap<Integer,Integer>();
	
	/**
	 * Popup entries keyed by plate, filled by initMore when a lot order still has an amount to pay
	 * and appState bit 4 is set; showMore reads it.
	 */
	private Map<String, ArrayList<FuncPopupBO>> popupMap=new HashMap<String, ArrayList<FuncPopupBO>>();
	/**
	 * Map display mode recorded when a download starts: 4 from the exit button, 0 from the map
	 * button, matching the showType extra passed to ParkMapActivity.
	 */
	public int mapShowType = 0;
	private BaseView baseView;
	/**
	 * Only stores the view; nothing else is usable until initView has run.
	 */
	public HomeCarPartPresent(BaseView baseView) {
		this.baseView = baseView;
	}

	/**
	 * Clearing both flags makes each thread leave its loop after the current sleep and iteration,
	 * up to a minute later, after which it clears its own field so a later draw can start a fresh
	 * one.
	 */
	public void pauseThread(){
		runFlag = false;
		stayTimeRefrshFlag = false;
	}
	@Override
	public void initView(View view, Activity context, int height) {
		Log.e("carpart","initView 1");
		this.view = view.findViewById(R.id.ll_home_car_part);
		Log.e("carpart","initView 2");
		this.context = context;
		this.height = height;
		Log.e("carpart","initView 3");
		
		rl_certify_notice = (RelativeLayout) view.findViewById(R.id.rl_certify_notice);
		Log.e("carpart","initView 4");
		ll_car_owner_certify = (LinearLayout) view.findViewById(R.id.ll_car_owner_certify);
		Log.e("carpart","initView 5");
		ll_notice_cancel = (LinearLayout) view.findViewById(R.id.ll_notice_cancel);
		Log.e("carpart","initView 6");
		ll_other_certify = (LinearLayout) view.findViewById(R.id.ll_other_certify);
		Log.e("carpart","initView 7 ll_car_owner_certify "+ll_car_owner_certify);
		ll_car_owner_certify.setOnClickListener(onClickListener);
		Log.e("carpart","initView 8");
		ll_notice_cancel.setOnClickListener(onClickListener);
		Log.e("carpart","initView 9");
	}

	/**
	 * Draws the same "no car" placeholder as the logged-out and empty-list branches of
	 * initUserCar, but without checking login or the car list.
	 */
	public void showDefault(){
		((LinearLayout) this.view).removeAllViews();
		
		// Inflated with a null parent, so the layout params are given explicitly here, using the
		// height from initView.
		View ll = LayoutInflater.from(context).inflate(R.layout.home_car_part_no, null);
		((LinearLayout) this.view).addView(ll, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, this.height));
		// Searching the container finds rl_no_car inside the placeholder just added; its click
		// opens plate entry when logged in and login otherwise.
		ll = this.view.findViewById(R.id.rl_no_car);
		ll.setOnClickListener(this.onClickListener);
		
		// A 10dp grey spacer follows the placeholder and every card, so each card is separated
		// from the next in the vertical container.
		View v1= new View(context);
		v1.setBackgroundColor(0xffe7e7e7);
		((LinearLayout)this.view).addView(v1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication
						.dip2px(10)));
	}
	/**
	 * Clears the container, then draws exactly one of: the placeholder when logged out, the
	 * placeholder when the user has no cars, or a card per car. The car list is read from
	 * UserConfig each time, so call getPlates to refresh it from the server first.
	 */
	public void initUserCar() {
		Log.e("initUserCar","initUserCar");
		((LinearLayout)view).removeAllViews();
		Log.e("initUserCar","UserConfig.isLogin()"+UserConfig.isLogin());
		if(!UserConfig.isLogin()) {
			View ll = LayoutInflater.from(context).inflate(R.layout.home_car_part_no, null);
			((LinearLayout)view).addView(ll, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, this.height));
			ll = view.findViewById(R.id.rl_no_car);
			ll.setOnClickListener(onClickListener);
			
			View v1= new View(context);
			v1.setBackgroundColor(0xffe7e7e7);
			((LinearLayout)view).addView(v1, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication
							.dip2px(10)));
			return;
		}
		// A null list and an empty list both fall to the placeholder.
		if(UserConfig.getUser().getCars()==null||UserConfig.getUser().getCars().size()<1){
			View ll = LayoutInflater.from(context).inflate(R.layout.home_car_part_no, null);
			((LinearLayout)view).addView(ll, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, this.height));
			ll = view.findViewById(R.id.rl_no_car);
			ll.setOnClickListener(onClickListener);
			
			View v1= new View(context);
			v1.setBackgroundColor(0xffe7e7e7);
			((LinearLayout)view).addView(v1, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication
							.dip2px(10)));
			return;
		}
		
		// Cards appear in stored order; each card is followed by its spacer and, for parks with
		// scan-to-find enabled, a navigation row.
		for (int i = 0; i < UserConfig.getUser().getCars().size(); i++) {
			drawCarItem(UserConfig.getUser().getCars().get(i));
		}
	}

	/**
	 * Inflates one card, builds a HandleItemView for its child views and binds the AppCar as each
	 * button's tag, so the shared listener can recover the car with getTag(); then chooses the
	 * park label and starts requestOrder for cars inside a park.
	 */
	public void drawCarItem(AppCar carData) {
		View vi = LayoutInflater.from(context).inflate(R.layout.home_car_part_item, null);
		vi.setBackgroundColor(0xffffff);
		
		HandleItemView carItemView;
		if (vi.getTag(R.id.tag_second) != null) {
			carItemView = (HandleItemView) vi.getTag(R.id.tag_second);
		} else {
			carItemView = new HandleItemView();
			carItemView.tv_plate = (TextView) vi.findViewById(R.id.tv_plate);
			carItemView.tv_park = (TextView) vi.findViewById(R.id.tv_park);
			carItemView.tv_member = (TextView) vi.findViewById(R.id.tv_member);
			carItemView.tv_abnormal = (TextView) vi.findViewById(R.id.tv_abnormal);
			carItemView.tv_infor1 = (TextView) vi.findViewById(R.id.tv_infor1);
			carItemView.tv_infor2 = (TextView) vi.findViewById(R.id.tv_infor2);
			carItemView.tv_infor3 = (TextView) vi.findViewById(R.id.tv_infor3);
			carItemView.tv_infor4 = (TextView) vi.findViewById(R.id.tv_infor4);
			carItemView.ll_warning = (LinearLayout) vi.findViewById(R.id.ll_warning);
			carItemView.tv_pay = (TextView) vi.findViewById(R.id.tv_pay);
			carItemView.tv_lock_operate = (TextView) vi.findViewById(R.id.tv_lock_operate);
			carItemView.tv_more = (TextView) vi.findViewById(R.id.tv_more);
			carItemView.tv_auth = (TextView) vi.findViewById(R.id.tv_auth);
			carItemView.tv_exit = (TextView) vi.findViewById(R.id.tv_exit);
			carItemView.tv_nav = (TextView) vi.findViewById(R.id.tv_nav);
			carItemView.tv_log = (TextView) vi.findViewById(R.id.tv_log);
			carItemView.tv_refresh_car = (TextView) vi.findViewById(R.id.tv_refresh_car);
			carItemView.v_line = vi.findViewById(R.id.v_line);
			carItemView.ll_car_operate = (LinearLayout) vi.findViewById(R.id.ll_car_operate);
			carItemView.tv_detail = (TextView) vi.findViewById(R.id.tv_detail);
			carItemView.tv_free_pay = (TextView) vi.findViewById(R.id.tv_free_pay);
			carItemView.tv_leave_request = (TextView) vi.findViewById(R.id.tv_leave_request);
			carItemView.tv_add_membercard = (TextView) vi.findViewById(R.id.tv_add_membercard);
			
			// Each button's plain tag is the car; handlers cast it back to AppCar and return when
			// it is missing.
			carItemView.tv_pay.setTag(carData);
			carItemView.tv_pay.setOnClickListener(onClickListener);
			
			carItemView.tv_auth.setTag(carData);
			carItemView.tv_auth.setOnClickListener(onClickListener);
			carItemView.tv_nav.setTag(carData);
			carItemView.tv_nav.setOnClickListener(onClickListener);
			
			
			carItemView.tv_exit.setTag(carData);
			carItemView.tv_exit.setOnClickListener(onClickListener);
			
			// Refresh and leave-request buttons also carry the card's holder under tag_second,
			// because their handlers must redraw this specific card after the request.
			carItemView.tv_refresh_car.setTag(carData);
			//将点击item 资源传进去
			carItemView.tv_refresh_car.setTag(R.id.tag_second,carItemView);
			carItemView.tv_refresh_car.setOnClickListener(onClickListener);
			
			carItemView.tv_detail.setTag(carData);
			carItemView.tv_detail.setOnClickListener(onClickListener);
			
			carItemView.tv_leave_request.setTag(carData);
			carItemView.tv_leave_request.setTag(R.id.tag_second,carItemView);
			carItemView.tv_leave_request.setOnClickListener(onClickListener);
			carItemView.tv_add_membercard.setTag(carData);
			carItemView.tv_add_membercard.setOnClickListener(onClickListener);
			carItemView.tv_lock_operate.setTag(carData);
			carItemView.tv_lock_operate.setOnClickListener(onClickListener);
			// The holder is also stored on the card under tag_second; tag_first on the card holds
			// the car.
			vi.setTag(R.id.tag_second, carItemView);
		}
		carItemView.tv_plate.setText(carData.getPlateNo());
		vi.setTag(R.id.tag_first, carData);
		
       	// Reset to defaults before the state branches below decide which of these to show.
       	carItemView.tv_member.setVisibility(View.GONE);
		carItemView.tv_abnormal.setVisibility(View.GONE);
		carItemView.ll_warning.setVisibility(View.VISIBLE);
		if (carData.getParkMember() == 1) {
			carItemView.tv_member.setVisibility(View.VISIBLE);
		}
		// A car counts as inside a park when parkID is positive; bit 2 of carState, as read by
		// BitUtils.getBitValue, decides whether the real park name or a fixed label is shown. Both
		// in-park branches request the order and make the warning row open HelpActivity.
		if (carData.getParkID() > 0 && BitUtils.getBitValue(carData.getCarState(),2) == 1) {
			carItemView.tv_park.setText(carData.getParkName());
			carItemView.tv_park.setVisibility(View.VISIBLE);
			// 请求订单
			requestOrder(carData,carItemView,true);
			carItemView.ll_warning.setVisibility(View.VISIBLE);
			
			carItemView.ll_warning.setTag(carData);
			carItemView.ll_warning.setOnClickListener(onClickListener);

		} else if(carData.getParkID() > 0){
			carItemView.tv_park.setText("常州停车车场");
			carItemView.tv_park.setVisibility(View.VISIBLE);

			carItemView.ll_warning.setVisibility(View.VISIBLE);
			carItemView.ll_warning.setTag(carData);
			carItemView.ll_warning.setOnClickListener(onClickListener);
			
			// 请求订单
			requestOrder(carData,carItemView,true);
		} else {
			// Not in any park: no order request is made. A certificateState of 1 hides the park
			// label, the divider and the button row; any other state shows a fixed "not entered"
			// label and hides only the button row.
			carItemView.ll_warning.setVisibility(View.GONE);
			if (carData.getCertificateState() == 1) {
				// 已认证未入场
				carItemView.tv_park.setVisibility(View.GONE);
				carItemView.tv_infor1.setText("该车辆无入场记录");
				carItemView.tv_infor1.setVisibility(View.VISIBLE);
				carItemView.v_line.setVisibility(View.GONE);
			carItemView.ll_car_operate.setVisibility(View.GONE);

			} else {
				// 未认证或认证中
				carItemView.tv_park.setVisibility(View.VISIBLE);
				carItemView.tv_park.setText("未驶入常州停车车场");
				carItemView.ll_car_operate.setVisibility(View.GONE);
				carItemView.tv_infor1.setText("该车辆无入场记录");
				carItemView.tv_infor1.setVisibility(View.VISIBLE);
			}
		}

		// The card is added with wrap-content height so the info lines shown by the order branches
		// set its size.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		((LinearLayout) view).addView(vi, ll);
		
		View v1= new View(context);
		v1.setBackgroundColor(0xffe7e7e7);
		((LinearLayout)view).addView(v1,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));

		// 开通了扫码寻车
		if (carData.getParkID() > 0 && BitUtils.getBitValue(carData.getAppState(),3) == 1) {
			initScanNav(carData);
		}
	}

	/**
	 * 
	 * <p>Title: getPlates</p>  
	 * <p>Description: 获取用户车辆列表</p>  
	 */
	public void getPlates() {
		// Logged out: no request; the redraw shows the placeholder.
		if (!UserConfig.isLogin()) {
			initUserCar();
			return;
		}
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("userID", "" + UserConfig.getUserID());

		// On success the server list replaces the stored cars; on failure the old stored list is
		// redrawn. In both cases a shared counter is advanced.
		NetUtil.NetListenerR responseL = new NetUtil.NetListenerR() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ResultInfo resultInfo) {
				if (resultInfo != null && resultInfo.isSuccess()) {
					// A successful response without appCarsWithShare redraws nothing, leaving the
					// current cards as they are.
					if (resultInfo.getData().containsKey("appCarsWithShare")) {
						List<AppCar> list = (List<AppCar>) resultInfo.getData().get("appCarsWithShare");
						UserBO user = UserConfig.getUser();
						// Carries the cached order JSON over by plate, compared
						// case-insensitively, so requestOrder can draw the last known state at
						// once instead of "querying". Example: stored ABC with cached JSON and new
						// list [abc, XYZ] gives abc the cached JSON and leaves XYZ with none.
						if (list != null && list.size() > 0) {
							// 保留原有车辆的订单缓存
							for (int i = 0; i < list.size(); i++) {
								for (int j = 0; j < user.getCars().size(); j++) {
									if (list.get(i).getPlateNo().equalsIgnoreCase(user.getCars().get(j).getPlateNo())) {
										list.get(i).setLastOrderInfo(user.getCars().get(j).getLastOrderInfo());
										break;
									}
								}
							}
						}
						// The existing list object is cleared and refilled, then the user is saved
						// through setUser before redrawing.
						user.getCars().clear();
						user.getCars().addAll(list);
						UserConfig.setUser(user);
						initUserCar();
					}
				} else {
					initUserCar();
				}
				// HomeFragment.requestNum is a static counter that this class advances once in
				// each of the three callbacks; the refresh indicator is hidden only when it
				// reaches exactly 6 while logged in.
				HomeFragment.requestNum++;
				Log.e("1111", "11110 car num:" + HomeFragment.requestNum);
				if (UserConfig.isLogin() && HomeFragment.requestNum == 6) {
					baseView.hideRefresh();
				}
			}
		};

		NetUtil.NetListenerError errorL = new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				HomeFragment.requestNum++;
				Log.e("1111", "11111 car num:" + HomeFragment.requestNum);
				if (UserConfig.isLogin() && HomeFragment.requestNum == 6) {
					baseView.hideRefresh();
				}
				initUserCar();
			}
		};

		OnNetCheckListener checklL = new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				HomeFragment.requestNum++;
				Log.e("1111", "11112 car num:" + HomeFragment.requestNum);
				if (UserConfig.isLogin() && HomeFragment.requestNum == 6) {
					baseView.hideRefresh();
				}
				initUserCar();
			}
		};

		// Each of the three listeners advances the counter and redraws, so the counter moves
		// whichever of them runs.
		NetUtil.request(context, NetUrl.getMyCarsWithShareURL(), mapParam,
				responseL, errorL, checklL);
	}

    /**
     * Plate of the most recent lock tap; getAuthInfo shows the certification panel only if its
     * response is for this plate, so a late reply about another car does not pop the panel up.
     */
    private String clickPlate="";
	/**
	 * One listener for every card button, the navigation row and the panel rows, dispatched by
	 * view ID; most cases read the car from the tag and return when it is absent. Unmatched IDs
	 * are passed to baseView.onBaseClick.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Placeholder tap: logged-in users go to plate entry; others go to login with
			// loginForFunc 3.
			case R.id.rl_no_car:
				if (UserConfig.isLogin()) {
					Intent i = new Intent(HomeCarPartPresent.this.context,
							PlateAddActivity.class);
					HomeCarPartPresent.this.context.startActivity(i);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("loginForFunc", 3);
					context.startActivity(intent);
				}
				break;
				// Warning row: opens HelpActivity with the park, plate and last record time,
				// formatted with the YMDHMS pattern.
				case R.id.ll_warning:
					if (v.getTag() == null) {
						return;
					}
					AppCar carwarn = (AppCar) v.getTag();
					if (carwarn == null) {
						return;
					}
					Intent intent = new Intent(
							HomeCarPartPresent.this.context,
							HelpActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("parkID", carwarn.getParkID());
					intent.putExtra("parkName", carwarn.getParkName());
					intent.putExtra("plate", carwarn.getPlateNo());
					intent.putExtra("billInTime", StringUtil.formatDate(carwarn.getLastRecordTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
					HomeCarPartPresent.this.context.startActivity(intent);
					break;
				// Pay button: requestGotoOrderPay decides which payment screen to open from the
				// server's answer.
				case R.id.tv_pay:
					if (v.getTag() == null) {
						return;
					}
					AppCar car = (AppCar) v.getTag();
					if (car == null) {
						return;
					}
					requestGotoOrderPay(car.getPlateNo());
					break;
				// "More" shows or hides the popup for this plate and turns the dimming cover on;
				// dismissing the popup turns it off again.
				case R.id.tv_more:
					if (v.getTag() == null) {
						return;
					}
					AppCar carmore = (AppCar) v.getTag();
					if (carmore == null) {
						return;
					}
					showMore(v,carmore.getPlateNo(),carmore);
					baseView.showCover(true);
					break;
				// The tag here is the car saved by getAuthInfo after a refused lock. The panel is
				// hidden first and the certificate lookup runs when the disappear animation ends,
				// so the next screen opens after the panel has gone; without an animation it runs
				// immediately.
				case R.id.ll_car_owner_certify:
					if (v.getTag() == null) {
						return;
					}
					final AppCar car3 = (AppCar) v.getTag();
					
					rl_certify_notice.setVisibility(View.GONE);
					Animation anim=AnimationUtils.loadAnimation(context, R.anim.footer_disappear);
					if(anim != null) {
						rl_certify_notice.startAnimation(anim);
						anim.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation arg0) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation arg0) {
								getCertificateCar(car3.getPlateNo(),car3.getCarID());
							}
						});
					} else {
						getCertificateCar(car3.getPlateNo(),car3.getCarID());
					}
					break;
				// Exit button: opens the park map with a start point for the car. When idle it
				// needs appState bit 3; if the map is not downloaded it starts the download and
				// records the car and mode 4 instead of opening the map.
				case R.id.tv_exit:
					//出场
					if (v.getTag() == null) {
						return;
					}
					final AppCar carexit = (AppCar) v.getTag();
					if (carexit == null) {
						return;
					}
					
					if (mapDownFlag == 0) {
						if (BitUtils.getBitValue(carexit.getAppState(), 3) != 1) { //未开通寻车
							baseView.showMessage(context.getString(R.string.space_no_map));
							return;
						}
						if(!FindCarUtil.isMapDownOK(carexit.getParkID()+"")) {
							FindCarUtil.setParkID(carexit.getParkID()+"");
							FindCarUtil.getMapVersion(context, carexit.getParkID()+""); 
							HomeCarPartPresent.this.baseView.showMessage("开始下载地图,请等待");
							mapShowType = 4;
							mapDownFlag = 1;
							mapClickAppcar = carexit;
						} else {
							// A start point from the find-car record (user, park, plate) with a
							// carPoint takes priority; otherwise the car's stored parking-space
							// code is used, and with neither the user is told the position is
							// unknown.
							if (FindCarUtil.getFindCarInfo(UserConfig.getUserID(),
									carexit.getParkID(), carexit.getPlateNo()) != null
									&& FindCarUtil.getFindCarInfo(UserConfig.getUserID(),
											carexit.getParkID(), carexit.getPlateNo()).carPoint != null) { //寻车信息不为null
							
								
								Intent intent1 = new Intent(HomeCarPartPresent.this.context, ParkMapActivity.class);
								intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    intent1.putExtra("parkID", carexit.getParkID()+"");
							    intent1.putExtra("showType", "4");
							    intent1.putExtra("startPoint", FindCarUtil.getFindCarInfo(UserConfig.getUserID(),
										carexit.getParkID(), carexit.getPlateNo()).carPoint);
							    HomeCarPartPresent.this.context.startActivity(intent1);
							} else {
								if (carexit.getStayParkingspaceCode() == null || carexit.getStayParkingspaceCode().isEmpty()) {
									
									HomeCarPartPresent.this.baseView.showMessage("未查询到您车的位置");
									return;
								}
								
								
								Intent intent1 = new Intent(HomeCarPartPresent.this.context, ParkMapActivity.class);
								intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent1.putExtra("parkID", carexit.getParkID()+"");
								intent1.putExtra("plate", carexit.getPlateNo());
							    intent1.putExtra("showType", "4");
							    // Builds a Point with zero coordinates whose last argument is the
							    // stored parking-space code, for ParkMapActivity to use as the
							    // start point.
							    Point point = new Point(0.0,0.0,"",carexit.getStayParkingspaceCode());
							    intent1.putExtra("startPoint", point);
							    HomeCarPartPresent.this.context.startActivity(intent1);
							}
						}
					} else if (mapDownFlag == 1) {
						HomeCarPartPresent.this.baseView.showMessage("正在下载地图,请稍候");
						return;
					}
					break;
				// Navigation opens only when both last coordinates are positive; otherwise the tap
				// does nothing.
				case R.id.tv_nav:
					if (v.getTag() == null) {
						return;
					}
					AppCar carnav = (AppCar) v.getTag();
					if (carnav == null) {
						return;
					}
					if(carnav.getLastCoordX() > 0 && carnav.getLastCoordY() > 0){
						PelraraApplication.gotoPlace(carnav.getLastCoordX(),carnav.getLastCoordY(), context);
					}
					break;
				// Certify button: loads any existing certificate for the plate before opening the
				// certificate screen.
				case R.id.tv_auth:
					if (v.getTag() == null) {
						return;
					}
					final AppCar car2 = (AppCar) v.getTag();
					if (car2 == null) {
						return;
					}
					getCertificateCar(car2.getPlateNo(),car2.getCarID());
					break;
				case R.id.tv_detail:
					if (v.getTag() == null) {
						return;
					}
					AppCar carDetail = (AppCar) v.getTag();
					
					toCarDetail(carDetail);
					break;
				// The guard is checked before the tag, so a second tap while a lock request is
				// running only shows a wait message.
				case R.id.tv_lock_operate:
					
					if (bLockOperateClick) {
						HomeCarPartPresent.this.baseView.showMessage("正在请求操作中,请稍候");
						return;
					}
					
					if(v.getTag() == null) {
						return;
					}
					
					AppCar lockCar = (AppCar)v.getTag();
					
					if(lockCar == null){
						return ;
					}
					
                    unLockCar(lockCar, v);
					break;
				// Cancel hides the certification panel with the same disappear animation used
				// elsewhere.
				case R.id.ll_notice_cancel:
					rl_certify_notice.setVisibility(View.GONE);
					rl_certify_notice.startAnimation(AnimationUtils.loadAnimation(context,R.anim.footer_disappear));
					break;
				// Map button: same download-or-open logic as the exit button, but without the
				// appState check, with show mode 0 and without a start point.
				case R.id.tv_map:
					if (v.getTag() == null) {
						return;
					}
					AppCar carMap = (AppCar) v.getTag();
					if (carMap == null) {
						return;
					}
				
					if (mapDownFlag == 0) {
						if(!FindCarUtil.isMapDownOK(carMap.getParkID()+"")) {
							FindCarUtil.setParkID(carMap.getParkID()+"");
							FindCarUtil.getMapVersion(context, carMap.getParkID()+""); 
							HomeCarPartPresent.this.baseView.showMessage("开始下载地图,请等待");
							mapShowType = 0;
							mapDownFlag = 1;
						} else {
							Intent intent1 = new Intent(HomeCarPartPresent.this.context, ParkMapActivity.class);
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent1.putExtra("parkID", carMap.getParkID()+"");
							intent1.putExtra("showType", "0");
							intent1.putExtra("plate", carMap.getPlateNo());
						    HomeCarPartPresent.this.context.startActivity(intent1);
						}
					} else if (mapDownFlag == 1) {
						HomeCarPartPresent.this.baseView.showMessage("正在下载地图,请稍候");
						return;
					}
					
					break;
				// Scan button: starts the scanner for a result through HomeFragment, so this path
				// works only when baseView is a HomeFragment; the result comes back with
				// HomeFragment.CLICK_SCAN_CODE.
				case R.id.tv_scan:
					if (bScanClick) {
						HomeCarPartPresent.this.baseView.showMessage("正在请求操作中,请稍候");
						return;
					}
					
					if(v.getTag() == null) {
						return;
					}
					AppCar carScan = (AppCar)v.getTag();
					
					if(carScan == null){
						return ;
					}
					
					bScanClick = true;
					
					Intent i = new Intent(HomeCarPartPresent.this.context, Scan4FindCarActivity.class);
					i.putExtra("parkID", carScan.getParkID());
					i.putExtra("plate",carScan.getPlateNo());
					((HomeFragment) HomeCarPartPresent.this.baseView).startActivityForResult(i, HomeFragment.CLICK_SCAN_CODE);
					
					bScanClick  = false;
					break;
				// Adds a member card for the car's park via AddMyCardActivity.
				case R.id.tv_add_membercard:
					//添加会员卡
					if (v.getTag() == null) {
						return;
					}
					AppCar carDetail2 = (AppCar)v.getTag();
					
					if(carDetail2 == null){
						return ;
					}
					addCar(carDetail2.getParkID(),carDetail2.getParkName());
					break;
				// Leave request needs both the car and the card holder, since setLeaveRequest
				// updates this card's button.
				case R.id.tv_leave_request:
					//申请离场
					if(v.getTag() == null) {
						return;
					}
					
					AppCar carLeaveRequest = (AppCar)v.getTag();
					
					if(carLeaveRequest == null){
						return ;
					}
					HandleItemView itemViewLeaveRequest = (HandleItemView)v.getTag(R.id.tag_second);
					
					if (itemViewLeaveRequest == null) {
						return;
					}
					
					setLeaveRequest(itemViewLeaveRequest,carLeaveRequest.getParkID(),carLeaveRequest.getPlateNo());
					
					break;
				// Refresh: the guard is set before requestOrder, and the order callbacks clear it;
				// a tap while it is set only shows a wait message.
				case R.id.tv_refresh_car:
					if(v.getTag() == null) {
						return;
					}
					AppCar carBo = (AppCar)v.getTag();
					
					if(carBo == null){
						return ;
					}
					HandleItemView itemView = (HandleItemView)v.getTag(R.id.tag_second);
					if (bRefreshClick) {
						HomeCarPartPresent.this.baseView.showMessage("正在查询中,请稍候");
						return;
					} else {
						bRefreshClick = true;
					}
					
					requestOrder(carBo,itemView,true);
					break;
				default:
					baseView.onBaseClick(v);
					break;
			}

		}
	};

	/**
	 * Opens AddMyCardActivity with parkID and parkName in a bundle.
	 */
	private void addCar(int parkID,String parkName) {
		Intent intent=new Intent(HomeCarPartPresent.this.context,
				AddMyCardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("parkID", parkID);
				bundle.putString("parkName", parkName);
				intent.putExtras(bundle);
				HomeCarPartPresent.this.context.startActivity(intent);
	}
	
	/**
	 * Passes the whole AppCar as a Serializable extra to CarDetailInfoActivity.
	 */
	private void toCarDetail(AppCar car) {
		Intent intent=new Intent(HomeCarPartPresent.this.context,
				CarDetailInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putSerializable("carInfo", car);
				intent.putExtras(bundle);
				HomeCarPartPresent.this.context.startActivity(intent);
	}

	/**
	 * 
	 * <p>Title: initScanNav</p>
	 * <p>Description: 添加扫码寻车栏</p>
	 * @param carData
	 */
	private void initScanNav(AppCar carData) {
		View vi = LayoutInflater.from(context).inflate(R.layout.home_car_part_nav, null);
		vi.setBackgroundColor(0xffffff);
		
		HandleNavItemView carItemView;
		if (vi.getTag(R.id.tag_second) != null) {
			carItemView = (HandleNavItemView) vi.getTag(R.id.tag_second);
		} else {
			carItemView = new HandleNavItemView();
			carItemView.tv_park_name = (TextView) vi.findViewById(R.id.tv_park_name);
			carItemView.tv_nav_infor1 = (TextView)vi.findViewById(R.id.tv_nav_infor1);
			carItemView.tv_nav_infor2 = (TextView)vi.findViewById(R.id.tv_nav_infor2);
			carItemView.tv_map = (TextView) vi.findViewById(R.id.tv_map);
			carItemView.tv_scan = (TextView) vi.findViewById(R.id.tv_scan);
			
			carItemView.tv_map.setOnClickListener(onClickListener);
			carItemView.tv_map.setTag(carData);
			
			carItemView.tv_scan.setOnClickListener(onClickListener);
			carItemView.tv_scan.setTag(carData);
			
			vi.setTag(R.id.tag_second, carItemView);
		}
		// Same park label rule as drawCarItem: real name only when carState bit 2 is set.
		if(BitUtils.getBitValue(carData.getCarState(), 2) == 1) {
			carItemView.tv_park_name.setText(carData.getParkName());
		} else {
			carItemView.tv_park_name.setText("常州停车车场");
		}
		//根据寻车数据显示车辆位置
		FindCarInfo info = FindCarUtil.getFindCarInfo(UserConfig.getUserID(),carData.getParkID(),carData.getPlateNo());
		if (info != null && info.carPoint != null) {
			Point startPoint = info.carPoint;
			carItemView.tv_nav_infor1.setText("您的爱车"+carData.getPlateNo());
			carItemView.tv_nav_infor2.setText("停放在"+(startPoint.floor == null ? "":startPoint.floor)
					+(startPoint.pointName != null ? "-"+startPoint.pointName :""));
		} else {
			carItemView.tv_nav_infor1.setText("本车场支持二维码寻车");
			carItemView.tv_nav_infor2.setText("请扫一扫附近的二维码");
		}
		vi.setTag(R.id.tag_first, carData);
		carItemView.tv_map.setVisibility(View.VISIBLE);
		carItemView.tv_scan.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		((LinearLayout) view).addView(vi, ll);
		
		View v1= new View(context);
		v1.setBackgroundColor(0xffe7e7e7);
		((LinearLayout)view).addView(v1,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));
	}
	
	/**
	 * 
	 * <p>Title: dealQRCodeInfo</p>  
	 * <p>Description: 处理二维码信息</p>  
	 * @param qrcodeStr
	 * @param plate
	 * @param parkId
	 */
	public void dealQRCodeInfo(String qrcodeStr,String plate,int parkId) {
		Log.e("11","11dealQRCodeInfo");
		if(qrcodeStr == null || qrcodeStr.equals("")) {
			bScanClick = false;
			baseView.showMessage("扫描的二维码无信息!");
			Log.e("11","11dealQRCodeInfo");
			return ;
		}
		
		boolean isOK = FindCarUtil.getLocal2DCodeInfo(context,qrcodeStr,parkId+"",plate);
		if (isOK) {
			bScanClick = false;
		} else if (qrcodeStr.startsWith("http://weixin.qq.com")){
			GetCouDataType(qrcodeStr,parkId,plate);
		}
		
	}
	/**
	 * 
	 * <p>Title: GetCouDataType</p>  
	 * <p>Description: 微信数据处理</p>  
	 * @param qrcodeStr
	 * @param parkId
	 * @param plate
	 */
	private void GetCouDataType(final String qrcodeStr,final int parkId,final String plate) {
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("codeUrl", qrcodeStr);

		NetUtil.NetListenerR responseL = new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				bScanClick = false;
				if(resultInfo != null && resultInfo.isSuccess()) {
					if (resultInfo.getData().containsKey("qrCode")) {
						QRCodeWX qrcodeWX = (QRCodeWX) resultInfo.getData().get("qrCode");
						//数据类型 1 表示地图
						if (qrcodeWX.getDataType() == 1) {
							FindCarUtil.dealWithMapWX(context,qrcodeWX,parkId,plate);
						}
					}
				}
				else{
					// A null or failed result shows the server message when it is non-empty, else
					// a fixed failure text.
					baseView.showMessage(resultInfo != null
							&& resultInfo.getMessage() != null
							&& !resultInfo.getMessage().isEmpty() ? resultInfo
							.getMessage() : "获取车牌信息失败");
				}
				
			}
		};

		NetUtil.NetListenerError errorL = new NetUtil.NetListenerError() { // 请求错误
			@Override
			public void onErrorResponse(String error) {
				bScanClick = false;
				baseView.showMessage("连接超时，请稍后重试");
			}
		};

		OnNetCheckListener checklL = new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				bScanClick = false;
			}
		};

		NetUtil.request(context, 0, NetUrl.getQrcodeByurlURL(),
				mapParam, responseL, errorL, checklL);
	}

	/**
	 * 
	 * <p>Title: setLeaveRequest</p>  
	 * <p>Description: 提交离场申请</p>  
	 * @param itemView
	 * @param id
	 * @param plate
	 */
	private void setLeaveRequest(final HandleItemView itemView,int id,String plate){
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("plate", plate);
		mapParam.put("parkID", id + "");
		itemView.tv_leave_request.setEnabled(false);

		NetUtil.NetListenerR responseL = new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				if (resultInfo != null
						&& resultInfo.isSuccess()) {
					itemView.tv_leave_request.setEnabled(true);
					itemView.tv_leave_request.setText("已申请离场");
					MessageBox.showMessage(context,resultInfo != null && resultInfo.getMessage() != null && !resultInfo.getMessage().equalsIgnoreCase(
							"")?resultInfo.getMessage():"申请离场成功!");
				}else{
					baseView.showMessage(
							resultInfo != null
									&& resultInfo.getMessage() != null
									&& !resultInfo.getMessage().equalsIgnoreCase(
											"") ? resultInfo.getMessage()
									: "申请离场失败！");
					itemView.tv_leave_request.setEnabled(true);
				}
			}
		};

		NetUtil.NetListenerError errorL = new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				baseView.showMessage(error);
				itemView.tv_leave_request.setEnabled(true);
			}
		};

		OnNetCheckListener checklL = new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				itemView.tv_leave_request.setEnabled(true);
			}
		};

		NetUtil.request(context, 0, NetUrl.getSetLeaveUrl(), mapParam,
				responseL, errorL, checklL);
		
	}
	
	/**
	 * Hides the info lines and the warning row so each state branch shows only what it sets.
	 */
	private void initBillView(HandleItemView carItemView) {
		
		carItemView.tv_infor1.setVisibility(View.GONE);
		carItemView.ll_warning.setVisibility(View.GONE);
		carItemView.tv_infor2.setVisibility(View.GONE);
		carItemView.tv_infor3.setVisibility(View.GONE);
		carItemView.tv_infor4.setVisibility(View.GONE);
		
	}
	
	private void setRootViewGONE(HandleItemView carItemView) {
		carItemView.ll_car_operate.setVisibility(View.GONE);
		carItemView.v_line.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the button row and divider but hides every action button; run before each redraw so
	 * buttons from a previous state do not linger. It changes only visibility, so texts such as
	 * "补缴" set earlier stay until overwritten.
	 */
	private void intRootView(HandleItemView carItemView) {
		carItemView.ll_car_operate.setVisibility(View.VISIBLE);
		carItemView.v_line.setVisibility(View.VISIBLE);
		
		carItemView.tv_exit.setVisibility(View.GONE);
		carItemView.tv_pay.setVisibility(View.GONE);
		carItemView.tv_auth.setVisibility(View.GONE);
		carItemView.tv_lock_operate.setVisibility(View.GONE);
		carItemView.tv_more.setVisibility(View.GONE);
		carItemView.tv_refresh_car.setVisibility(View.GONE);
		carItemView.tv_nav.setVisibility(View.GONE);
		carItemView.tv_detail.setVisibility(View.GONE);
		carItemView.tv_leave_request.setVisibility(View.GONE);;
		carItemView.tv_add_membercard.setVisibility(View.GONE);
		carItemView.tv_free_pay.setVisibility(View.GONE);
	}
	
	/**
	 * 
	 * <p>Title: requestOrder</p>  
	 * <p>Description: 请求订单</p>  
	 * @param carData
	 * @param newCarItemView
	 * @param isMainLoop
	 */
	private void requestOrder(final AppCar carData , final HandleItemView newCarItemView,final boolean isMainLoop) {
		if(newCarItemView == null || carData == null) {
			return ;
		}
		// Three cache states: the ERROR sentinel redraws the failure view with a refresh button,
		// any other string is parsed as a ResultInfo and drawn by doWithOrder, and no cache shows
		// "querying".
		if(carData.getLastOrderInfo() != null){
			
			String oldResult = carData.getLastOrderInfo();
			
			if(oldResult!= null && oldResult.equalsIgnoreCase(ERROR)) { //缓存处理
				if (isMainLoop) {
					intRootView(newCarItemView);
					initBillView(newCarItemView);
			    	newCarItemView.tv_infor1.setText("网络请求失败");
			    	newCarItemView.tv_infor2.setText("请检查网络连接是否正常");
			    	newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
			    	newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
			    	newCarItemView.ll_car_operate.setVisibility(View.VISIBLE);
					newCarItemView.v_line.setVisibility(View.VISIBLE);
			    	newCarItemView.tv_refresh_car.setVisibility(View.VISIBLE);
			    	bRefreshClick = false;
				} else {
					handle.post(new Runnable() {
						
						@Override
						public void run() {
							intRootView(newCarItemView);
							initBillView(newCarItemView);
							newCarItemView.tv_infor1.setText("网络请求失败");
					    	newCarItemView.tv_infor2.setText("请检查网络连接是否正常");
					    	newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
					    	newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
					    	newCarItemView.ll_car_operate.setVisibility(View.VISIBLE);
					    	newCarItemView.v_line.setVisibility(View.VISIBLE);
					    	newCarItemView.tv_refresh_car.setVisibility(View.VISIBLE);
					    	bRefreshClick = false;
						}
					});
				}
			}
			else{ //有真实缓存数据
				final ResultInfo resultInfo = DataAccessFacade.getInstance().jsonString2ResultInfo(oldResult);
				if (isMainLoop) {
					
					doWithOrder(resultInfo,newCarItemView,carData);
				} else {
					handle.post(new Runnable() {
						
						@Override
						public void run() {
							doWithOrder(resultInfo,newCarItemView,carData);
						}
					});
				}
				
			} 
		} else {
			if (isMainLoop) { //对于主循环，需遍历刷新View内容。
				intRootView(newCarItemView);
				initBillView(newCarItemView);
				newCarItemView.tv_infor1.setText("正在查询中，请稍候");
				newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
			} else {
				handle.post(new Runnable() {
					
					@Override
					public void run() {
						intRootView(newCarItemView);
						initBillView(newCarItemView);
						newCarItemView.tv_infor1.setText("正在查询中，请稍候");
						newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		
		// Query for this user, plate and park; a null plate is sent as an empty string.
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("userID", Integer.toString(UserConfig.getUserID()));
		mapParam.put("plate", carData.getPlateNo() == null ? "" : carData
				.getPlateNo());
		mapParam.put("parkID", carData.getParkID()+"");
		mapParam.put("supportAllQuery", "1");
		NetUtil.NetListenerR responseL = new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				
				// Responses arriving after the screen is no longer active return before touching
				// any view or state.
				if (!HomeCarPartPresent.this.baseView.isActive()){
					return;
				}
				bRefreshClick = false;
				intRootView(newCarItemView);
				initBillView(newCarItemView);
				newCarItemView.ll_warning.setVisibility(View.VISIBLE);
				
				// A successful result is cached as JSON on the car and saved through
				// updateLocalData, so the next draw can show it without waiting.
				if (resultInfo != null && resultInfo.isSuccess()
						&& resultInfo.getData() != null) {
					carData.setLastOrderInfo(DataAccessFacade.getInstance().gson
							.toJson(resultInfo));
					updateLocalData(carData);
					// The server answers with either an orderList or a billList; each shape has
					// its own display rules below.
					if (resultInfo.getData().containsKey("orderList")) {
						@SuppressWarnings("unchecked")
						List<OrderBO> list = (List<OrderBO>) resultInfo
								.getData().get("orderList");
						if (list != null && list.size() > 0) {
							// 展示账单
							if(resultInfo.getData().containsKey("canAppPay") && (int)resultInfo.getData().get("canAppPay") == 0) { //不可移动支付
								double fee = 0.0;
								OrderBO order = list.get(0);
								Date inTime = order.getInTime();
								Date systemTime = order.getSystemTime();
								String time = null;
								// Elapsed time is server time (device time if missing) minus entry
								// time, but a non-negative server parkingTime in minutes replaces
								// it. Example: parkingTime 95 gives 95 × 60 × 1000 = 5,700,000 ms,
								// shown as "1小时35分钟".
								long parkingTime =  (systemTime == null?(new Date()).getTime():systemTime
										.getTime()) - inTime.getTime();
								long res_pakingTime = order.getParkingTime();
					 			if(res_pakingTime >= 0) {
					 				parkingTime = res_pakingTime * 60 * 1000;
					 			}
								time = getTimeString(parkingTime);
								fee= order.getAmount();
								if (fee > 0) {
									newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor1.setText(String.format(
											"费用:%.2f元,本车场不支持移动支付", fee));
								}
								newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
								newCarItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
								newCarItemView.tv_infor3.setVisibility(View.VISIBLE);
								newCarItemView.tv_infor3.setText("已停"+time);
								if(order.getIsRoadside() == 0){//停车场
									newCarItemView.tv_free_pay.setText("本车场不支持移动支付");
									newCarItemView.tv_free_pay.setVisibility(View.VISIBLE);
									if(BitUtils.getBitValue(carData.getAppState(),4) == 1){
										newCarItemView.tv_add_membercard.setVisibility(View.VISIBLE);
										newCarItemView.tv_add_membercard.setOnClickListener(onClickListener);
									}
								}else {//路边
									newCarItemView.ll_car_operate.setVisibility(View.GONE);
									newCarItemView.v_line.setVisibility(View.GONE);
								}
							} else { //可移动支付
								OrderBO order = list.get(0);
								Date inTime = order.getInTime();
								Date systemTime = order.getSystemTime();
								String time = null;
								long parkingTime =  (systemTime == null?(new Date()).getTime():systemTime
										.getTime()) - inTime.getTime();
								long res_pakingTime = order.getParkingTime();
					 			if(res_pakingTime >= 0) {
					 				parkingTime = res_pakingTime * 60 * 1000;
					 			}
								time = getTimeString(parkingTime);
								newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
								// Any advance payment or free amount counts as paid; lot and
								// roadside orders then show the same paid amount, entry time,
								// duration and pay button.
								if(order.getAdvPaid() > 0 || order.getFreeMoney() > 0) { //已缴费
									if(order.getIsRoadside() == 0) {
										newCarItemView.tv_infor1.setText(String.format("已交费%.2f元",order.getAdvPaid()));
										newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
										newCarItemView.tv_pay.setVisibility(View.VISIBLE);
										newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
										newCarItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
										newCarItemView.tv_infor3.setVisibility(View.VISIBLE);
										newCarItemView.tv_infor3.setText("已停" + time);
									}else if (order.getIsRoadside() == 1){

										newCarItemView.tv_infor1.setText(String.format("已交费%.2f元",order.getAdvPaid()));
										newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
										newCarItemView.tv_pay.setVisibility(View.VISIBLE);
										newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
										newCarItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
										newCarItemView.tv_infor3.setVisibility(View.VISIBLE);
										newCarItemView.tv_infor3.setText("已停" + time);

									}
								} else { //未缴费
									// Zero amount: lots show a "no fee yet" note and, with
									// appState bit 4, the member card button; roadside orders show
									// the leave request button, labelled "already applied" when
									// nothing was prepaid and isApplyLeave is 1.
									if(order.getAmount() == 0) { //不收费
										if(order.getIsRoadside() == 0) {
											newCarItemView.tv_infor1.setVisibility(View.GONE);
											newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
											newCarItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
											newCarItemView.tv_infor3.setVisibility(View.VISIBLE);
											newCarItemView.tv_infor3.setText("已停" + time);
											newCarItemView.tv_free_pay.setText("暂未产生停车费用，无需支付");
											newCarItemView.tv_free_pay.setVisibility(View.VISIBLE);
											if(BitUtils.getBitValue(carData.getAppState(),4) == 1){
												newCarItemView.tv_add_membercard.setVisibility(View.VISIBLE);
												newCarItemView.tv_add_membercard.setOnClickListener(onClickListener);
											}
										}else if (order.getIsRoadside() == 1) {
											newCarItemView.tv_infor1.setVisibility(View.GONE);
											newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
											newCarItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
											newCarItemView.tv_infor3.setVisibility(View.VISIBLE);
											newCarItemView.tv_infor3.setText("已停" + time);
											newCarItemView.tv_leave_request.setVisibility(View.VISIBLE);
											if (order.getAdvPaid() <= 0 && order.getIsApplyLeave() == 1) { 
												newCarItemView.tv_leave_request.setText("已申请离场");
											}else{
												newCarItemView.tv_leave_request.setText("申请离场");
												
											}
											newCarItemView.tv_leave_request.setEnabled(true);
										}
									}else{
										newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
										newCarItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
										newCarItemView.tv_infor3.setVisibility(View.VISIBLE);
										newCarItemView.tv_infor3.setText("已停" + time);
										newCarItemView.tv_infor1.setText(String.format("请缴费:%.2f元", order.getAmount()));
										newCarItemView.tv_pay.setVisibility(View.VISIBLE);
										if(order.getIsRoadside() == 0) {
											if(BitUtils.getBitValue(carData.getAppState(),4) == 1) {
												newCarItemView.tv_more.setVisibility(View.VISIBLE);
												newCarItemView.tv_more.setTag(carData);
												newCarItemView.tv_more.setOnClickListener(onClickListener);
												initMore(carData.getPlateNo());
											}
										}
									}
								}
							}
							
							// 开启刷新线程
							if (!stayTimeRefrshFlag && stayTimeRefreshThread == null) {
								stayTimeRefrshFlag = true;
								stayTimeRefreshThread = new StayTimeRefreshThread(
										carData,newCarItemView);
							    stayTimeRefreshThread.start();
							}
						}else{
							// 未进记录
							newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
							newCarItemView.tv_infor1.setText("该车辆无入场记录");
							newCarItemView.ll_car_operate.setVisibility(View.GONE);
							newCarItemView.v_line.setVisibility(View.GONE);
						}
						
					} else if (resultInfo.getData().containsKey("billList")) {
						@SuppressWarnings("unchecked")
						List<AppBill> list = (List<AppBill>) resultInfo
								.getData().get("billList");
						if (list != null && list.size() > 0) {
							// 展示账单
							AppBill bill = list.get(0);
							
							if (bill.getStatus() == 2) {
								// 已缴费
								newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
								newCarItemView.tv_infor1.setText("已缴费");
								// 倒计时
								long time = bill.getCreateTime().getTime();
								Date systemTime = bill.getSystemTime();
								if(systemTime == null){
									systemTime = new Date();
								}
								long sytemTime = systemTime.getTime();
								long diff = (time
										+ (DataAccessFacade.gson.fromJson(
												bill.getExtra(),
												AppBillExtra_1.class)
												.getAmountValidTime()
										- bill.getPaymentNoticeMinute() * 60 * 1000)
										- sytemTime) / 1000;
								
								// Minutes are rounded up: 900 s gives 15, 901 s gives 16.
								if (diff > 0) { // 还未超时，显示倒计时
									int showTime = 0;// 显示的时间
									showTime = (int) (diff / 60);
									if (diff - showTime * 60 > 0) {
										showTime++;
									}
									newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor2.setText("请在"
											+ showTime + "分钟内离场");
								} else if (diff < 0
										&& Math.abs(diff) < bill.getPaymentNoticeMinute() * 60) { // 免费超时
									newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor2.setText("免费时间已到");
									newCarItemView.tv_infor4.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor4.setText("请尽快离场，否则将产生费用");
								} else if (diff < 0
										&& Math.abs(diff) > bill.getPaymentNoticeMinute() * 60) { // 停放超时
									newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor2.setText("停放超时");
									newCarItemView.tv_infor4.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor4.setText("请您补缴费用");
									newCarItemView.tv_pay.setVisibility(View.VISIBLE);
									newCarItemView.tv_pay.setText("补缴");
								}
								newCarItemView.tv_exit.setVisibility(View.VISIBLE);
								// Because && binds tighter than ||, the countdown thread starts
								// for any positive diff or while within the grace period, and only
								// when none is running.
								if (diff > 0 || diff < 0
										&& Math.abs(diff) < bill.getPaymentNoticeMinute() * 60) {

									// 刷新
									if(refreshThread == null){
										runFlag=true;
										int minute = bill.getPaymentNoticeMinute();
										refreshThread = new RefreshThread(diff,minute,
												carData,newCarItemView);
									    refreshThread.start();
									}
									
								}
								

							}
							// 生成未支付账单
							else if (bill.getStatus() == 1) {
								 // Entry time for unpaid bills comes from the bill's extra JSON,
								 // not from the bill itself.
								 AppBillExtra_1 extraobj = DataAccessFacade.gson.fromJson(
												bill.getExtra(),
												AppBillExtra_1.class);
								Date inTime = extraobj.getInTime();
								//已支付部分
								boolean partPay = false;
								double partPayMoney = 0.00;
								// Partial payment means 0 < paid < total; the amount due is total
								// − paid. Example: total 12.00 and paid 5.00 show "请缴费:7.00元" and
								// start the re-request thread instead of the "bill generated"
								// note.
								if (bill.getPaid().compareTo(new BigDecimal(BigInteger.ZERO))> 0 && bill.getTotal().compareTo(bill.getPaid()) > 0) {
									// 存在已支付部分
									partPay = true;
									// 待支付金额
									partPayMoney = bill.getTotal().subtract(bill.getPaid()).doubleValue();
								}
								
								if (partPay) { // 存在已交部分
									
									newCarItemView.tv_infor1.setText(String.format("请缴费:%.2f元",partPayMoney));
									newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm")+"入场");
									newCarItemView.tv_infor4.setVisibility(View.GONE);
									newCarItemView.tv_pay.setVisibility(View.VISIBLE);
									// 开启刷新线程
									if (!stayTimeRefrshFlag && stayTimeRefreshThread == null) {
										stayTimeRefrshFlag = true;
										stayTimeRefreshThread = new StayTimeRefreshThread(
												carData,newCarItemView);
									    stayTimeRefreshThread.start();
									}
									
								} else {
									// Without a partial payment the amount due is still total −
									// paid, which equals the total when nothing was paid.
									BigDecimal totalMoney = bill.getTotal().subtract(bill.getPaid());
									newCarItemView.tv_infor1.setText(String.format("请缴费:%.2f元",totalMoney.doubleValue()));
									newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm")+ "入场");
									newCarItemView.tv_infor4.setVisibility(View.VISIBLE);
									newCarItemView.tv_infor4.setText("账单已生成，但尚未支付");
									newCarItemView.tv_pay.setVisibility(View.VISIBLE);
								}
								
							} else if (bill.getStatus() == 3) {
								// 已离场
								newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
								newCarItemView.tv_infor1.setText("您已缴费");
								newCarItemView.tv_infor4.setVisibility(View.VISIBLE);
								newCarItemView.tv_infor4.setText("请尽快离场");
								newCarItemView.v_line.setVisibility(View.GONE);
								newCarItemView.ll_car_operate.setVisibility(View.GONE);
							}
						} else { // 未产生账单
							newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
							newCarItemView.tv_infor1.setText("该车辆无入场记录");
							newCarItemView.v_line.setVisibility(View.GONE);
							newCarItemView.ll_car_operate.setVisibility(View.GONE);
						}
					}
				} else {
					bRefreshClick = false;
					if(resultInfo != null && !resultInfo.isSuccess()) {
						// otherBill "1" marks a bill created by another user; the result is still
						// cached, and the creator's name is cut from between the two marker
						// phrases of the message. Example: "账单由X创建您无法查看" gives "X".
						if(resultInfo.getData() != null && resultInfo.getData().containsKey("otherBill") && resultInfo.getData().get("otherBill").toString().equals("1")){
							carData.setLastOrderInfo(DataAccessFacade.getInstance().gson.toJson(resultInfo));
							updateLocalData(carData);
							String message = resultInfo.getMessage();
							String nickname = message;
							if(!StringUtil.isNull(message)) {
								int start = message.indexOf("账单由") + "账单由".length();
								int end = message.indexOf("创建您无法查看");
								nickname = message.substring(start,end);
							}
							newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
							newCarItemView.tv_infor1.setText("账单由用户"+nickname+"创建");
							newCarItemView.tv_infor4.setVisibility(View.VISIBLE);
							newCarItemView.tv_infor4.setText("您无法查看");
							newCarItemView.v_line.setVisibility(View.GONE);
							newCarItemView.ll_car_operate.setVisibility(View.GONE);
							
						} else {
							// 未进记录
							newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
							newCarItemView.tv_infor1.setText("该车辆无入场记录");
							newCarItemView.v_line.setVisibility(View.GONE);
							newCarItemView.ll_car_operate.setVisibility(View.GONE);
						}
					} else {
						bRefreshClick = false;
						newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
						newCarItemView.tv_infor1.setText("该车辆无入场记录");
						newCarItemView.v_line.setVisibility(View.GONE);
						newCarItemView.ll_car_operate.setVisibility(View.GONE);
					}
					
					
				}
			}
		};

		// The ERROR sentinel replaces the cache and is saved, so later draws of this card show the
		// failure view with a refresh button until a request succeeds.
		NetUtil.NetListenerError errorL = new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				baseView.showMessage("网络请求异常");
				carData.setLastOrderInfo(ERROR);
				updateLocalData(carData);
				intRootView(newCarItemView);
				initBillView(newCarItemView);
				newCarItemView.tv_infor1.setText("网络请求失败");
				newCarItemView.tv_infor2.setText("请检查网络连接是否正常");
				newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
				newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
				newCarItemView.ll_car_operate.setVisibility(View.VISIBLE);
				newCarItemView.v_line.setVisibility(View.VISIBLE);
				newCarItemView.tv_refresh_car.setVisibility(View.VISIBLE);
				bRefreshClick = false;
			}
		};
		// The network-check failure redraws the failure view but leaves the cached order
		// untouched.
		OnNetCheckListener checklL = new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				
				if (isMainLoop) {
					intRootView(newCarItemView);
					initBillView(newCarItemView);
			    	newCarItemView.tv_infor1.setText("网络请求失败");
			    	newCarItemView.tv_infor2.setText("请检查网络连接是否正常");
			    	newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
			    	newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
			    	newCarItemView.ll_car_operate.setVisibility(View.VISIBLE);
			    	newCarItemView.v_line.setVisibility(View.VISIBLE);
			    	newCarItemView.tv_refresh_car.setVisibility(View.VISIBLE);
			    	bRefreshClick = false;
				} else {
					handle.post(new Runnable() {
						
						@Override
						public void run() {
							intRootView(newCarItemView);
							initBillView(newCarItemView);
							newCarItemView.tv_infor1.setText("网络请求失败");
					    	newCarItemView.tv_infor2.setText("请检查网络连接是否正常");
					    	newCarItemView.tv_infor1.setVisibility(View.VISIBLE);
					    	newCarItemView.tv_infor2.setVisibility(View.VISIBLE);
					    	newCarItemView.ll_car_operate.setVisibility(View.VISIBLE);
					    	newCarItemView.v_line.setVisibility(View.VISIBLE);
					    	newCarItemView.tv_refresh_car.setVisibility(View.VISIBLE);
					    	bRefreshClick = false;
						}
					});
				}
				
			}
		};

		NetUtil.requestNotToast(context, 0,
				NetUrl.askOrderURL(), mapParam, responseL, errorL,
				checklL);
	}

	/**
	 * 
	 * <p>Title: doWithOrder</p>  
	 * <p>Description: 处理订单</p>  
	 * @param resultInfo
	 * @param carItemView
	 * @param carData
	 */
	private void doWithOrder(ResultInfo resultInfo,final HandleItemView carItemView,final AppCar carData) {
		if (resultInfo != null && resultInfo.isSuccess()
				&& resultInfo.getData() != null) {
			intRootView(carItemView);
			initBillView(carItemView);
			carItemView.ll_warning.setVisibility(View.VISIBLE);
			if (resultInfo.getData().containsKey("orderList")) {
				@SuppressWarnings("unchecked")
				List<OrderBO> list = (List<OrderBO>) resultInfo.getData().get(
						"orderList");
				if (list != null && list.size() > 0) {
					// 展示账单
					if(resultInfo.getData().containsKey("canAppPay") && (int)resultInfo.getData().get("canAppPay") == 0) { //不可移动支付
						double fee = 0.0;
						OrderBO order = list.get(0);
						Date inTime = order.getInTime();
						Date systemTime = order.getSystemTime();
						String time = null;
						long parkingTime =  (systemTime == null?(new Date()).getTime():systemTime
								.getTime()) - inTime.getTime();
						long res_pakingTime = order.getParkingTime();
			 			if(res_pakingTime >= 0) {
			 				parkingTime = res_pakingTime * 60 * 1000;
			 			}
						time = getTimeString(parkingTime);
						fee= order.getAmount();
						if (fee > 0) {
							carItemView.tv_infor1.setVisibility(View.VISIBLE);
							carItemView.tv_infor1.setText(String.format(
									"费用:%.2f元,本车场不支持移动支付", fee));
						}
						carItemView.tv_infor2.setVisibility(View.VISIBLE);
						carItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
						carItemView.tv_infor3.setVisibility(View.VISIBLE);
						carItemView.tv_infor3.setText("已停"+time);
						if(order.getIsRoadside() == 0){//停车场
							carItemView.tv_free_pay.setText("本车场不支持移动支付");
							carItemView.tv_free_pay.setVisibility(View.VISIBLE);
							if(BitUtils.getBitValue(carData.getAppState(),4) == 1){
								carItemView.tv_add_membercard.setVisibility(View.VISIBLE);
								carItemView.tv_add_membercard.setOnClickListener(onClickListener);
							}
						}else {//路边
							carItemView.ll_car_operate.setVisibility(View.GONE);
							carItemView.v_line.setVisibility(View.GONE);
						}
					} else { //可移动支付
						OrderBO order = list.get(0);
						Date inTime = order.getInTime();
						Date systemTime = order.getSystemTime();
						String time = null;
						long parkingTime =  (systemTime == null?(new Date()).getTime():systemTime
								.getTime()) - inTime.getTime();
						long res_pakingTime = order.getParkingTime();
			 			if(res_pakingTime >= 0) {
			 				parkingTime = res_pakingTime * 60 * 1000;
			 			}
						time = getTimeString(parkingTime);
						carItemView.tv_infor1.setVisibility(View.VISIBLE);
						if(order.getAdvPaid() > 0 || order.getFreeMoney() > 0) { //已缴费
							if(order.getIsRoadside() == 0) {
								carItemView.tv_infor1.setText(String.format("已交费%.2f元",order.getAdvPaid()));
								carItemView.tv_infor1.setVisibility(View.VISIBLE);
								carItemView.tv_pay.setVisibility(View.VISIBLE);
								carItemView.tv_infor2.setVisibility(View.VISIBLE);
								carItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
								carItemView.tv_infor3.setVisibility(View.VISIBLE);
								carItemView.tv_infor3.setText("已停" + time);
							}else if (order.getIsRoadside() == 1){

								carItemView.tv_infor1.setText(String.format("已交费%.2f元",order.getAdvPaid()));
								carItemView.tv_infor1.setVisibility(View.VISIBLE);
								carItemView.tv_pay.setVisibility(View.VISIBLE);
								carItemView.tv_infor2.setVisibility(View.VISIBLE);
								carItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
								carItemView.tv_infor3.setVisibility(View.VISIBLE);
								carItemView.tv_infor3.setText("已停" + time);

							}
						} else { //未缴费
							if(order.getAmount() == 0) { //不收费
								if(order.getIsRoadside() == 0) {
									carItemView.tv_infor1.setVisibility(View.GONE);
									carItemView.tv_infor2.setVisibility(View.VISIBLE);
									carItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
									carItemView.tv_infor3.setVisibility(View.VISIBLE);
									carItemView.tv_infor3.setText("已停" + time);
									carItemView.tv_free_pay.setText("暂未产生停车费用，无需支付");
									carItemView.tv_free_pay.setVisibility(View.VISIBLE);
									if(BitUtils.getBitValue(carData.getAppState(),4) == 1){
										carItemView.tv_add_membercard.setVisibility(View.VISIBLE);
										carItemView.tv_add_membercard.setOnClickListener(onClickListener);
									}
								}else if (order.getIsRoadside() == 1) {
									carItemView.tv_infor1.setVisibility(View.GONE);
									carItemView.tv_infor2.setVisibility(View.VISIBLE);
									carItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
									carItemView.tv_infor3.setVisibility(View.VISIBLE);
									carItemView.tv_infor3.setText("已停" + time);
									carItemView.tv_leave_request.setVisibility(View.VISIBLE);
									if (order.getAdvPaid() <= 0 && order.getIsApplyLeave() == 1) { 
										carItemView.tv_leave_request.setText("已申请离场");
									}else{
										carItemView.tv_leave_request.setText("申请离场");
										
									}
									carItemView.tv_leave_request.setEnabled(true);
								}
							}else{
								carItemView.tv_infor2.setVisibility(View.VISIBLE);
								carItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm") + " 入场");
								carItemView.tv_infor3.setVisibility(View.VISIBLE);
								carItemView.tv_infor3.setText("已停" + time);
								carItemView.tv_infor1.setText(String.format("请缴费:%.2f元", order.getAmount()));
								carItemView.tv_pay.setVisibility(View.VISIBLE);
								if(order.getIsRoadside() == 0) {
									if(BitUtils.getBitValue(carData.getAppState(),4) == 1) {
										carItemView.tv_more.setVisibility(View.VISIBLE);
										carItemView.tv_more.setTag(carData);
										carItemView.tv_more.setOnClickListener(onClickListener);
										initMore(carData.getPlateNo());
									}
								}
							}
						}
					}
					// 开启刷新线程
					if (!stayTimeRefrshFlag && stayTimeRefreshThread == null) {
						stayTimeRefrshFlag = true;
						stayTimeRefreshThread = new StayTimeRefreshThread(
								carData,carItemView);
					    stayTimeRefreshThread.start();
					}
				}else{
					// 未进记录
					carItemView.tv_infor1.setVisibility(View.VISIBLE);
					carItemView.tv_infor1.setText("该车辆无入场记录");
					carItemView.ll_car_operate.setVisibility(View.GONE);
					carItemView.v_line.setVisibility(View.GONE);
				}
			
			} else if (resultInfo.getData().containsKey("billList")) {
				@SuppressWarnings("unchecked")
				List<AppBill> list = (List<AppBill>) resultInfo
						.getData().get("billList");
				if (list != null && list.size() > 0) {
					// 展示账单
					AppBill bill = list.get(0);
					
					if (bill.getStatus() == 2) {
						// 已缴费
						carItemView.tv_infor1.setVisibility(View.VISIBLE);
						carItemView.tv_infor1.setText("已缴费");
						// 倒计时
						long time = bill.getCreateTime().getTime();
						Date systemTime = bill.getSystemTime();
						if(systemTime == null){
							systemTime = new Date();
						}
						long sytemTime = systemTime.getTime();
						AppBillExtra_1 extraObj 
									= DataAccessFacade.gson.fromJson(bill.getExtra(),AppBillExtra_1.class); 
						long diff = (time
								+ (extraObj.getAmountValidTime()
								- bill.getPaymentNoticeMinute() * 60 * 1000)
								- sytemTime) / 1000;
						
						// When the validity is no longer than the notice window the grace text is
						// set up front; the diff branches below may then overwrite the same views.
						// Example: validity 5 min, notice 10 min, one minute after creation: diff
						// = (300,000 − 600,000 − 60,000) / 1000 = −360, still within 600, so the
						// grace text stays.
						if (extraObj.getAmountValidTime() <= bill.getPaymentNoticeMinute() * 60 * 1000) { /*免费时间小于等于缴费通知时间时，直接按免费时间已到显示*/
							carItemView.tv_infor2.setVisibility(View.VISIBLE);
							carItemView.tv_infor2.setText("免费时间已到");
							carItemView.tv_infor4.setVisibility(View.VISIBLE);
							carItemView.tv_infor4.setText("请尽快离场，否则将产生费用");
						}
						
						if (diff > 0 ) { // 还未超时，显示倒计时
							int showTime = 0;// 显示的时间
							showTime = (int) (diff / 60);
							if (diff - showTime * 60 > 0) {
								showTime++;
							}
							carItemView.tv_infor2.setVisibility(View.VISIBLE);
							carItemView.tv_infor2.setText("请在"
									+ showTime + "分钟内离场");
							
							carItemView.tv_pay.setVisibility(View.GONE);
							
						} else if (diff < 0
								&& Math.abs(diff) < bill.getPaymentNoticeMinute() * 60) { // 免费超时
							carItemView.tv_infor2.setVisibility(View.VISIBLE);
							carItemView.tv_infor2.setText("免费时间已到");
							carItemView.tv_infor4.setVisibility(View.VISIBLE);
							carItemView.tv_infor4.setText("请尽快离场，否则将产生费用");
							carItemView.tv_pay.setVisibility(View.GONE);
						} else if (diff < 0
								&& Math.abs(diff) > bill.getPaymentNoticeMinute() * 60) { // 停放超时
							carItemView.tv_infor2.setVisibility(View.VISIBLE);
							carItemView.tv_infor2.setText("停放超时");
							carItemView.tv_infor4.setVisibility(View.VISIBLE);
							carItemView.tv_infor4.setText("请您补缴费用");
							carItemView.tv_pay.setVisibility(View.VISIBLE);
							carItemView.tv_pay.setText("补缴");
						}
						carItemView.tv_exit.setVisibility(View.VISIBLE);
						if (diff > 0 || diff < 0
								&& Math.abs(diff) < bill.getPaymentNoticeMinute() * 60) {
							// Same single-thread rule as in requestOrder: the countdown thread
							// starts only if none is running.
							if(refreshThread == null) {
								runFlag=true;
								int notiTime = bill.getPaymentNoticeMinute();
								refreshThread =  new RefreshThread(diff,notiTime,
										carData,carItemView);
							    refreshThread.start();
							}
							
						}
						
						

					}
					// 生成未支付账单
					else if (bill.getStatus() == 1) {
						AppBillExtra_1 extraObj 
						= DataAccessFacade.gson.fromJson(bill.getExtra(),AppBillExtra_1.class); 
						Date inTime = extraObj.getInTime();
						
						long systemdatatime = -1;
						long serverdatatime = -1;
						Date systemTime = bill.getSystemTime();
						if(systemTime == null){
							serverdatatime = new Date().getTime();
						}
						else {
							serverdatatime = systemTime.getTime();
							systemdatatime = inTime.getTime();
						}
						
						//已支付部分
						boolean partPay = false;
						double partPayMoney = 0.00;
						if (bill.getPaid().compareTo(new BigDecimal(BigInteger.ZERO))> 0 && bill.getTotal().compareTo(bill.getPaid()) > 0) {
							// 存在已支付部分
							partPay = true;
							// 待支付金额
							partPayMoney = bill.getTotal().subtract(bill.getPaid()).doubleValue();
						}
						
						// Partial payment: b2 is the same total − paid amount computed above.
						if (partPay) { // 存在已交部分
							
							double b2 = bill.getTotal().subtract(bill.getPaid()).doubleValue();
							
							carItemView.tv_infor1.setText(String.format("请缴费:%.2f元",b2));
							carItemView.tv_infor1.setVisibility(View.VISIBLE);
							carItemView.tv_infor2.setVisibility(View.VISIBLE);
							carItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm")+"入场");
							carItemView.tv_infor4.setVisibility(View.GONE);
							carItemView.tv_pay.setVisibility(View.VISIBLE);
							carItemView.tv_exit.setVisibility(View.GONE);
							
							// 开启刷新线程
							if (!stayTimeRefrshFlag && stayTimeRefreshThread == null) {
								stayTimeRefrshFlag = true;
								stayTimeRefreshThread = new StayTimeRefreshThread(
										carData,carItemView);
							    stayTimeRefreshThread.start();
							}
							
						} else {
							double b2 = bill.getTotal().subtract(bill.getPaid()).doubleValue();							
							carItemView.tv_infor1.setText(String.format("请缴费:%.2f元",b2));
							
							carItemView.tv_infor1.setVisibility(View.VISIBLE);
							carItemView.tv_infor2.setVisibility(View.VISIBLE);
							carItemView.tv_infor2.setText(DateUtils.dateToFormatStr(inTime,"MM月dd日 HH:mm")+"入场");
							carItemView.tv_infor4.setVisibility(View.VISIBLE);
							carItemView.tv_infor4.setText("账单已生成，但尚未支付");
							carItemView.tv_pay.setVisibility(View.VISIBLE);
							carItemView.tv_exit.setVisibility(View.GONE);
						}
						
					} else if (bill.getStatus() == 3) {
						// 已离场
						carItemView.tv_infor1.setVisibility(View.VISIBLE);
						carItemView.tv_infor1.setText("您已缴费");
						carItemView.tv_infor4.setVisibility(View.VISIBLE);
						carItemView.tv_infor4.setText("请尽快离场");
						carItemView.v_line.setVisibility(View.GONE);
						carItemView.ll_car_operate.setVisibility(View.GONE);
					}
				} else { // 未产生账单
					carItemView.tv_infor1.setVisibility(View.VISIBLE);
					carItemView.tv_infor1.setText("该车辆无入场记录");
					carItemView.ll_car_operate.setVisibility(View.GONE);
					carItemView.v_line.setVisibility(View.GONE);
				}
			}
		} else {
			// A failed cached result still resets the card first, then chooses between the
			// other-user bill view and the no-record view.
			intRootView(carItemView);
			initBillView(carItemView);
			carItemView.ll_warning.setVisibility(View.VISIBLE);
			if(resultInfo != null && !resultInfo.isSuccess()) {
				if(resultInfo.getData().containsKey("otherBill") && resultInfo.getData().get("otherBill").toString().equals("1")){
					String message = resultInfo.getMessage();
					String nickname = message;
					if(!StringUtil.isNull(message)) {
						int start = message.indexOf("账单由") + "账单由".length();
						int end = message.indexOf("创建您无法查看");
						nickname = message.substring(start,end);
					}
					carItemView.tv_infor1.setVisibility(View.VISIBLE);
					carItemView.tv_infor1.setText("账单由用户"+nickname+"创建");
					carItemView.tv_infor4.setVisibility(View.VISIBLE);
					carItemView.tv_infor4.setText("您无法查看");
					carItemView.ll_car_operate.setVisibility(View.GONE);
					carItemView.v_line.setVisibility(View.GONE);
					
				} else {
					// 未进记录
					carItemView.tv_infor1.setVisibility(View.VISIBLE);
					carItemView.tv_infor1.setText("该车辆无入场记录");
					carItemView.ll_car_operate.setVisibility(View.GONE);
					carItemView.v_line.setVisibility(View.GONE);
				}
			} else {
				// 未进记录
				carItemView.tv_infor1.setVisibility(View.VISIBLE);
				carItemView.tv_infor1.setText("该车辆无入场记录");
				carItemView.ll_car_operate.setVisibility(View.GONE);
				carItemView.v_line.setVisibility(View.GONE);
			}
			
			
		}
	}
	
	/**
	 * 客户端主动发起订单支付申请
	 * 
	 * @param plate
	 */
	private void requestGotoOrderPay(String plate) {
		if (hasQueryForPaid) {
			return;
		}
		hasQueryForPaid = true;
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("userID", Integer.toString(UserConfig.getUserID()));
		mapParam.put("plate", plate);

		NetUtil.NetListenerR responseL = new NetUtil.NetListenerR() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(ResultInfo resultInfo) {
				hasQueryForPaid = false;

				if (resultInfo != null && resultInfo.isSuccess()
						&& resultInfo.getData() != null) {
					// 数据请求正常
					if (resultInfo.getData().containsKey("orderList")) {
						List<OrderBO> list = (List<OrderBO>) resultInfo
								.getData().get("orderList");
						if (list != null && list.size() > 0) {
							// 展示账单
							if (resultInfo.getData().containsKey("reservation")) { // 停车位账单
								// 传递车位缴费信息
								Intent intent = new Intent(
										HomeCarPartPresent.this.context,
										ParkingSpacePayActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("order", list.get(0));
								intent.putExtra(
										"reservation",
										(RentableParkingSpace) resultInfo
												.getData().get("reservation"));
								HomeCarPartPresent.this.context
										.startActivity(intent);
							} else {
								// 传递停车缴费信息
								Intent intent = new Intent(
										HomeCarPartPresent.this.context,
										OrderPayActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("order", list.get(0));
								// The full result is passed along only when the server returned a
								// non-empty list of used discounts.
								if(resultInfo.getData().containsKey("usedDiscounts")){
									List usedDiscounts = (List) resultInfo.getData().get("usedDiscounts");
									if(usedDiscounts != null && usedDiscounts.size() > 0){
										intent.putExtra("result", resultInfo);
									}
								}
								HomeCarPartPresent.this.context
										.startActivity(intent);
							}
						}
					} else if (resultInfo.getData().containsKey("billList")) {
						List<AppBill> list = (List<AppBill>) resultInfo
								.getData().get("billList");
						if (list != null && list.size() > 0) {
							if (resultInfo.getData().containsKey("reservation")) { // 停车位账单
								// 传递车位缴费信息
								Intent intent = new Intent(
										HomeCarPartPresent.this.context,
										ParkingSpaceOrderDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("bill", list.get(0));
								intent.putExtra(
										"reservation",
										(RentableParkingSpace) resultInfo
												.getData().get("reservation"));
								HomeCarPartPresent.this.context
										.startActivity(intent);
							} else {
								// For bills, used discounts are attached to the bill itself before
								// it is passed to the detail screen.
								if(resultInfo.getData().containsKey("usedDiscounts")){
									List usedDiscounts = (List) resultInfo.getData().get("usedDiscounts");
									if(usedDiscounts != null && usedDiscounts.size() > 0){
										list.get(0).setDiscountList(usedDiscounts);
									}
								}
								// 传递停车缴费信息
								Intent intent = new Intent(
										HomeCarPartPresent.this.context,
										OrderDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("bill", list.get(0));
								HomeCarPartPresent.this.context
										.startActivity(intent);
							}
						}
					}
				}else if (resultInfo != null 
						&& !resultInfo.isSuccess()  
						&& resultInfo.getData().get("otherBill") != null && resultInfo.getData().get("otherBill").toString().equals("1")){  // 其他人的账单
					baseView.showMessage(resultInfo.getMessage());
				}
				else {
					baseView.showMessage("暂未产生停车费用，无需支付");
				}
			}
		};

		NetUtil.NetListenerError errorL = new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				hasQueryForPaid = false;
				baseView.showMessage("连接超时，请稍后重试");

			}
		};
		OnNetCheckListener checklL = new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				hasQueryForPaid = false;
			}
		};

		NetUtil.request(context, NetUrl.askOrderURL(), mapParam,
				responseL, errorL, checklL);
	}

	/**
	 * Loads any certificate already on file for the plate, then opens CarCertificateActivity with
	 * it (when present), the plate and the car ID.
	 */
	private void getCertificateCar(final String plate,final int carID){
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("userID", UserConfig.getUserID() + "");
		mapParam.put("plate",plate);
		
		NetUtil.NetListenerR localNetListenerR = new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
			
				if(resultInfo != null && resultInfo.isSuccess() ){
					Intent intent=new Intent(
							context,
							CarCertificateActivity.class);
					if(resultInfo.getData().containsKey("CarCertificateData")) {
						AppCarCertificate car = (AppCarCertificate) resultInfo.getData().get("CarCertificateData");
						if(car != null) {
							intent.putExtra("KEY_CAR_CERTIFICATE", car);
						}
					}
					intent.putExtra("plate", plate);
					intent.putExtra("carID",carID);
					context.startActivity(intent);
				
				}else if(resultInfo != null){
					baseView.showMessage(resultInfo != null
							&& resultInfo.getMessage() != null
							&& !resultInfo.getMessage().isEmpty() ? resultInfo
							.getMessage() : "操作请求失败");
				}else{
					baseView.showMessage("操作请求失败!");
				}
				
				
			}
		};

		NetUtil.NetListenerError localErrorListener = new NetUtil.NetListenerError() { 
			@Override
			public void onErrorResponse(String error) {
				baseView.showMessage("连接超时，请稍后重试");
			}
		};

		OnNetCheckListener localOnNetCheckListener = new OnNetCheckListener() {
			@Override
			public void netCheckER() {}
		};

		NetUtil.request(context, NetUrl.getCarCertificateURL(), mapParam,
				localNetListenerR, localErrorListener,
				localOnNetCheckListener);
	}
	
	/***
	 * 
	 * <p>
	 * Title: getTimeString
	 * </p>
	 * 
	 * <p>
	 * Description: 将停车时长格式化为小时分钟
	 * </p>
	 * 
	 * @param parkingTime
	 * @return
	 */
	private String getTimeString(long parkingTime) {

		StringBuffer sb = new StringBuffer("");

		long day = parkingTime / (24 * 60 * 60 * 1000L);
		long hour = parkingTime / (60 * 60 * 1000);
		// Hours within the current day; days are added back at the end, so a stay of over a day is
		// shown in hours only.
		hour = hour - day * 24; // 取余
		double minuteDouble = (double) parkingTime / (60 * 1000) - day * 24
				* 60 - hour * 60;
		int minute = (int) minuteDouble;

		// Any fraction of a minute counts as a whole minute.
		if (minuteDouble - minute > 0) {
			minute++;
		}

		hour = day * 24 + hour;

		if (hour > 0) {
			sb.append(hour);
			sb.append("小时");
		}

		if (minute > 0) {
			sb.append(minute);
			sb.append("分钟");
		}

		if (sb.length() == 0) {
			// 免费期内
			sb.append("0分钟");
		}

		return sb.toString();
	}
	
	/**
	 * Copies the lock state and any order cache onto the first stored car with the same plate,
	 * compared case-insensitively, and saves the user; with no match nothing is saved.
	 */
	private void updateLocalData(AppCar car) {
		if (car == null) {
			return;
		}
		for (int i = 0; i < UserConfig.getUser().getCars().size(); i++) {
			if (!UserConfig.getUser().getCars().get(i).getPlateNo().equalsIgnoreCase(car.getPlateNo())) {
				continue;
			}
			UserBO user = UserConfig.getUser();
			user.getCars().get(i).setIsLock(car.getIsLock());
			if (car.getLastOrderInfo() != null) {
				user.getCars().get(i).setLastOrderInfo(car.getLastOrderInfo());
			}
			UserConfig.setUser(user);
			break;
		}
	}
	
	/**
	 * Builds the two popup entries for this plate, replacing any list stored for it before.
	 */
	private void initMore(String plate) { //停车场右边item 更多展示 
		 ArrayList<FuncPopupBO> list= new ArrayList<FuncPopupBO>();
		 FuncPopupBO bo =new FuncPopupBO();
		 bo.setResID(R.drawable.home_popup_add);
		 bo.setID(POPU_FUNC_ADD_MEMBER);
		 bo.setDisplay("添加会员卡");
		 list.add(bo);
		 bo =new FuncPopupBO();
		 bo.setResID(R.drawable.home_popup_detail);
		 bo.setID(POPU_FUNC_DETAIL);
		 bo.setDisplay("进入详情");
		 list.add(bo);
		 popupMap.put(plate, list);
	}	
	private PopupWindow popupWindowMore;
	/**
	 * Toggles the "more" popup below the tapped button. The window, its adapter and its height are
	 * built only on the first call, from that plate's entries; later calls reuse them and only
	 * swap the car stored under tag_second.
	 */
	private void showMore(View root , String plate, AppCar carData) { //停车场item点击展开显示
		if (popupWindowMore == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view2 = layoutInflater.inflate(R.layout.home_popu, null);
			
			lv_group = (ListView) view2.findViewById(R.id.popu_listview);
			HomePopuGroupAdapter HomePopuGroupAdapter = new HomePopuGroupAdapter(
					context, popupMap.get(plate));
			lv_group.setAdapter(HomePopuGroupAdapter);
			lv_group.setTag(R.id.tag_first, popupMap.get(plate));
			// Height in fixed pixels for 45 units per entry plus 8, e.g. two entries give
			// getFixPx(98).
			popupWindowMore = new PopupWindow(view2, LinearLayout.LayoutParams.MATCH_PARENT,
					PelraraApplication.getFixPx(context, popupMap.get(plate).size() *45 +8));
		}
		lv_group.setTag(R.id.tag_second, carData);
		if (popupWindowMore.isShowing()) {
			// 隐藏窗口，如果设置了点击窗口外消失即不需要此方式隐藏
			popupWindowMore.dismiss();
			baseView.showCover(false);
		} else {
			popupWindowMore.setFocusable(true);
			// 设置允许在外点击消失
			popupWindowMore.setOutsideTouchable(true);

			popupWindowMore.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					baseView.showCover(false);
					
				}
			});
			
			// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
			popupWindowMore.setBackgroundDrawable(new BitmapDrawable());
			
			if (popupMap.get(plate) != null && popupMap.get(plate).size() > 0) {
				// Horizontal offset is one twenty-fourth of the screen width minus 10; e.g. a
				// width of 1080 gives 35.
				popupWindowMore.showAsDropDown(root,
						(int) (PelraraApplication.getScreenWidth(context) / 24) - 10, 10);
			} else {
				baseView.showMessage("暂没有更多服务");
			}
			
			
		}
		// Set on every call; the handler reads the entries and car from the list's tags, so it
		// acts on the car from the latest tap, then closes the popup and removes the cover.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (lv_group.getTag(R.id.tag_first) == null || lv_group.getTag(R.id.tag_second) == null) {
					return;
				}
				ArrayList<FuncPopupBO> popuList = (ArrayList<FuncPopupBO>) lv_group.getTag(R.id.tag_first);
				AppCar car = (AppCar) lv_group.getTag(R.id.tag_second);
			
				FuncPopupBO bo = popuList.get(position);
				switch (bo.getID()) {
				case POPU_FUNC_ADD_MEMBER: //添加会员卡
					if (car != null) {
						addCar(car.getParkID(),car.getParkName());
					}
					break;
				case POPU_FUNC_DETAIL:  //详情
					if (car != null) {
						toCarDetail(car);
					}
					break;
				
				default:
					baseView.showMessage("不支持此功能，请检查是否有新版本");
					break;
				}
				popupWindowMore.dismiss();
				baseView.showCover(false);
			}
		});
	}

	
	/**
	 * 
	 * <p>Title: unLockCar</p>  
	 * <p>Description: 上下锁车</p>  
	 * @param bo
	 * @param v
	 */
	private void unLockCar(final AppCar bo,final View v) {		
		bLockOperateClick = true;
		
		int lockflag = 0; 
		
		if (bo.getIsLock() == 0) {
			lockflag = 1;
		} else if(bo.getIsLock() == 1) {
			lockflag = 0;
		} else { //未初始化
			bLockOperateClick = false;
			return ;
		}
		
		//锁车设置设置全局变量
		clickPlate = bo.getPlateNo();
		
		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("userID", "" + UserConfig.getUserID());
		mapParam.put("parkID", "" + bo.getParkID());
		mapParam.put("plate", bo.getPlateNo());
		mapParam.put("lockflag", "" + lockflag);

		// Final copy so the response listener can tell which way the request went.
		final int lockFlagCopy = lockflag;
		
		NetUtil.NetListenerR listenerR = new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				bLockOperateClick = false;
				if (resultInfo != null && resultInfo.isSuccess()) {
					//已解锁
					if (lockFlagCopy == 0) {
						((TextView)v).setText("立即锁车");
						bo.setIsLock(0);
						baseView.showMessage(resultInfo != null
								&& resultInfo.getMessage() != null
								&& !"".equalsIgnoreCase(resultInfo
										.getMessage()) ? resultInfo
								.getMessage() : "解锁成功");
					} else {
						((TextView)v).setText("解锁车辆");
						bo.setIsLock(1);
						baseView.showMessage(resultInfo.getMessage() != null
								&& !"".equalsIgnoreCase(resultInfo.getMessage()) ? resultInfo.getMessage():"锁车成功");
					}
					updateLocalData(bo);
				}else if (resultInfo != null && resultInfo.getData() != null && resultInfo.getData().containsKey("owner")){
					//没有权限，获取认证信息
					getAuthInfo(bo);
					
				} else {
					baseView.showMessage(resultInfo != null
							&& resultInfo.getMessage() != null
							&& !"".equalsIgnoreCase(resultInfo
									.getMessage()) ? resultInfo.getMessage()
							: "操作失败");
				}
				
			}
		};

		NetUtil.NetListenerError errorL = new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				bLockOperateClick = false;
				baseView.showMessage("连接超时，请稍后重试。");
			}
		};
		
		OnNetCheckListener checklL = new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				bLockOperateClick = false;
			}
		};
		
		
		NetUtil.requestWithNewPolicy(context, 0, NetUrl.lockCardURL(),
				mapParam, listenerR, errorL,checklL);
		
	}
	
	/**
	 * Loads the certification types the park offers for this plate and shows the certification
	 * panel. The car is saved on the owner-certify row so its click can look up that car's
	 * certificate.
	 */
	private void getAuthInfo(final AppCar carData) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("parkID", carData.getParkID()+"");
		params.put("plate", carData.getPlateNo());
		
		ll_car_owner_certify.setTag(carData); //锁车车辆实体保存
		
		Type type = new TypeToken<List<AppParkAuthType>>() {}.getType();
		NetUtil.NetListenerL listenerL = new NetUtil.NetListenerL() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void onResponse(List<T> datas, String message) {
				// A null or empty list hides the other-certification rows; the owner option stays.
				if (datas == null) {
					ll_other_certify.setVisibility(View.GONE);
				} else if (datas.size() > 0) {
					ll_other_certify.setVisibility(View.VISIBLE);
					createIdentifyView((List<AppParkAuthType>)datas,carData);
				} else {
					ll_other_certify.setVisibility(View.GONE);
				}
				
				// The panel only slides in if this response is for the plate of the most recent
				// lock tap; the error path follows the same rule.
				if(clickPlate.equalsIgnoreCase(carData.getPlateNo())) {
					rl_certify_notice.setVisibility(View.VISIBLE);
					rl_certify_notice.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_appear));
				}
				
			}
		};
		NetUtil.NetListenerError errorL = new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String error) {
				ll_other_certify.setVisibility(View.GONE);
				if(clickPlate.equalsIgnoreCase(carData.getPlateNo())) {
					rl_certify_notice.setVisibility(View.VISIBLE);
					rl_certify_notice.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_appear));
				}
			}
		};
		
		OnNetCheckListener checkL = null;
		
		NetUtil.request(context, 0, NetUrl.getAuthByPlateUrl(), params, type, listenerL, errorL, checkL);

	}
	
	/**
	 * Rebuilds the list of certification options, one row per type, each tagged with its type and
	 * the car. A tap copies four fields into an AppNewAuthType and opens IdentityAuthActivity
	 * after the panel's disappear animation.
	 */
	private void createIdentifyView(List<AppParkAuthType> authDatas,AppCar carData) {
		if (authDatas == null) {
			return;
		}
		ll_other_certify.removeAllViews();
		for (int i = 0; i < authDatas.size(); i++) {
			
			View vi = LayoutInflater.from(context).inflate(R.layout.identify_name, null);
			TextView tv = (TextView) vi.findViewById(R.id.tv_certify_name);
			vi.setTag(R.id.tag_first, authDatas.get(i));
			vi.setTag(R.id.tag_second, carData);
			vi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppParkAuthType bo = (AppParkAuthType) v.getTag(R.id.tag_first);
					AppCar car = (AppCar) v.getTag(R.id.tag_second);
					if (bo == null || car == null) {
						rl_certify_notice.setVisibility(View.GONE);
						rl_certify_notice.startAnimation(AnimationUtils.loadAnimation(context, R.anim.footer_disappear));
						return;
					}

					final Intent i = new Intent(context,IdentityAuthActivity.class);
					Bundle bundle = new Bundle();
					AppNewAuthType authbo = new AppNewAuthType();
					authbo.setApplyKey(bo.getApplyKey());
					authbo.setAuthTypeID(bo.getAuthTypeID());
					authbo.setAuthTypeName(bo.getAuthTypeName());
					authbo.setNoNeedPlate(bo.getNoNeedPlate());
					bundle.putSerializable("authtype", authbo);
					bundle.putInt("parkid", bo.getParkID());
					bundle.putString("parkName", bo.getParkName());
					bundle.putString("plate", car.getPlateNo());
					
					// containAuthInfo 2 is passed to IdentityAuthActivity alongside the bundle.
					i.putExtra("containAuthInfo", 2);
					
					i.putExtras(bundle);
					
					rl_certify_notice.setVisibility(View.GONE);
					Animation anim=AnimationUtils.loadAnimation(context, R.anim.footer_disappear);
					if(anim != null) {
						rl_certify_notice.startAnimation(anim);
						anim.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation arg0) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation arg0) {
								context.startActivity(i);
							}
						});
					} else {
						context.startActivity(i);
					}
					
				}
			});
			// The label gets "认证" appended unless it already ends with it, e.g. "员工" becomes
			// "员工认证".
			if (authDatas.get(i).getAuthTypeName().endsWith("认证")) {
				tv.setText(authDatas.get(i).getAuthTypeName());
			} else {
				tv.setText(authDatas.get(i).getAuthTypeName()+"认证");
			}
			
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					PelraraApplication.getFixPx(context, 48));
			ll_other_certify.addView(vi, ll);
			
		}
	}
	
	/**
	 * View holder for one car card; one exists per card and is reachable from the card's
	 * tag_second and from the refresh and leave-request buttons.
	 */
	static class HandleItemView
	{
		LinearLayout ll_warning;
		TextView tv_abnormal;
		TextView tv_plate;
		TextView tv_park;
		TextView tv_infor1;
		TextView tv_infor2;
		TextView tv_infor3;
		TextView tv_infor4;
		TextView tv_member;
		TextView tv_pay;
		TextView tv_lock_operate;
		TextView tv_more;
		TextView tv_log;
		TextView tv_auth;
		TextView tv_nav;
		TextView tv_free_pay;
		public TextView tv_exit;
		TextView tv_refresh_car;
		TextView tv_leave_request;
		public TextView tv_add_membercard;
		
		LinearLayout ll_car_operate;
		View v_line;
		public TextView tv_detail;
	}

	/**
	 * 
	 * 刷新选中车辆状态
	 */
	public class RefreshThread  extends Thread{
		//剩余离场时间 秒
		private long should_out_time;
		//付款后离场缓冲时间 分钟
		private int paymentNoticeMinute;
		private AppCar carData;
		private HandleItemView itemView;
		public RefreshThread(long should_out_time,int paymentNoticeMinute,AppCar carData,HandleItemView itemView){
			this.should_out_time=should_out_time;
			this.paymentNoticeMinute=paymentNoticeMinute;
			this.carData=carData;
			this.itemView=itemView;
		}
		@Override
		public void run() {
			// Also stops when the screen is inactive or runFlag is cleared, e.g. by pauseThread.
			while (runFlag  && baseView.isActive() ) {
				try {
					// Subtracted before sleeping, so the first update, a minute later, already
					// shows one minute less. Example: 900 s becomes 840 s, shown as "请在14分钟内离场".
					should_out_time=should_out_time-60;
					Thread.sleep(60000);
					// The posted runnable reads should_out_time when it runs on the handler's
					// thread.
					handle.post(new Runnable() {
						@Override
						public void run() {
							if (should_out_time > 0) {
								int showTime = 0;// 显示的时间
								showTime = (int) (should_out_time / 60);
								if (should_out_time - showTime * 60 > 0) {
									showTime++;
								}
								
								itemView.tv_infor2
										.setVisibility(View.VISIBLE);
								itemView.tv_infor2
										.setText("请在"
												+ showTime + "分钟内离场");
								
							} else if (should_out_time < 0
									&& Math.abs(should_out_time) < paymentNoticeMinute * 60) { // 免费超时
								itemView.tv_infor2
										.setVisibility(View.VISIBLE);
								itemView.tv_infor2
										.setText("免费时间已到");
								itemView.tv_infor4
										.setVisibility(View.VISIBLE);
								itemView.tv_infor4
										.setText("请尽快离场，否则将产生费用");
								
							} else if (should_out_time < 0
									&& Math.abs(should_out_time) > paymentNoticeMinute * 60) { // 停放超时
								runFlag = false;
								itemView.tv_infor2
										.setVisibility(View.VISIBLE);
								itemView.tv_infor2
										.setText("停放超时");
								itemView.tv_infor4
										.setVisibility(View.VISIBLE);
								itemView.tv_infor4
										.setText("请您补缴费用");
								itemView.tv_pay
										.setVisibility(View.VISIBLE);
								itemView.tv_pay
										.setText("补缴");
								requestOrder(carData,itemView,false);
							}
						}
					});

					// Checked on this thread as well, so the loop ends after the iteration that
					// posted the overdue state.
					if (should_out_time < 0
							&& Math.abs(should_out_time) > paymentNoticeMinute * 60) { //超过付款后缓冲时间,结束线程
						runFlag = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}		
			// Clears the field only if no newer thread has replaced it, which lets the next draw
			// start a fresh countdown.
			if (refreshThread == this) {
				refreshThread = null;
			}
		}
		
		
	}
	/**
	 * 停车时间计时刷新
	 *
	 */
	public class StayTimeRefreshThread extends Thread{
		private AppCar carData;
		private HandleItemView itemView;
		
		public StayTimeRefreshThread(AppCar carData,HandleItemView itemView){
			this.carData=carData;
			this.itemView=itemView;
		}
		@Override
		public void run() {
			// Sleeps first, so the first re-request happens a minute after start.
			while (stayTimeRefrshFlag && baseView.isActive()) {
				try {
					Thread.sleep(60000);
					requestOrder(this.carData,this.itemView,false);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}		
			// Clears the field and flag only if no newer thread has replaced it, allowing the next
			// order draw to start one.
			if (stayTimeRefreshThread == this) {
				stayTimeRefreshThread = null;
				stayTimeRefrshFlag = false;
			}
		}
		
	}
	
	/**
	 * View holder for the scan-to-find row added by initScanNav.
	 */
	static class HandleNavItemView
	{
		TextView tv_park_name;
		TextView tv_nav_infor1;
		TextView tv_nav_infor2;
		
		TextView tv_map;
		TextView tv_scan;
	}
}
