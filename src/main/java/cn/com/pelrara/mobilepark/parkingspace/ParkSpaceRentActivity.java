/*
 * Shows the rental settings and live rental status of one parking space, which arrives in the
 * launching intent under "parkingSpace". onCreate binds the views and shows a loading dialog, then
 * initData reads the space and calls requestRentInfo. That request fetches a ParkSpaceRentInfoBO
 * and redraws the screen from its pauseFlag, type and state. The user can pause or resume
 * publishing, publish now, remind the tenant, or edit the settings; each successful change sends a
 * publish-change broadcast and fetches the info again. Twelve registered broadcast actions also
 * trigger a refetch. rentInfoBO is the shared state: only requestRentInfo sets it, while the click
 * handlers and getPeriodRepeat read it.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkingSpace;
import cn.com.pelrara.mobilepark.bo.ParkSpaceRentInfoBO;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceReservationMsg;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.TongAnimationDrawable;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: ParkSpaceRentActivity
 * @Description: 出租信息
 */
public class ParkSpaceRentActivity extends BaseActivity implements View.OnClickListener {

	/**日志打印TAG*/
	private static final String TAG = ParkSpaceRentActivity.class.getSimpleName();
	
	/**
	 * Request code used when ParkSpaceSetRentActivity is opened; onActivityResult acts only on
	 * this code combined with RESULT_OK.
	 */
	private static final int RC_SET_RNET = 1;							//设置出租信息
	
	ImageButton homeBack;												//返回按钮
	ImageView homeRight;												//右上角图片
	LinearLayout homeRightLlt;											//右上角布局
	TextView homeTitle;													//页面标题	
	
	@BindView(R.id.ll_rent_info)
	LinearLayout llRentInfo;											//出租信息
	@BindView(R.id.rl_rent_info)
	RelativeLayout rlRentInfo;											//出租主布局
	@BindView(R.id.tv_parkspace_code)
	TextView tvParkspaceCode;											//显示车位编号
	@BindView(R.id.tv_price)
	TextView tvPrice;													//价格
	@BindView(R.id.tv_unit)
	TextView tvUnit;													//单位
	@BindView(R.id.tv_rent_set)
	TextView tvRentSet;													//设置
	@BindView(R.id.tv_rent_state)
	TextView tvRentState;												//状态信息
	@BindView(R.id.tv_rent_tip)
	TextView tvRentTip;													//出租提示信息
	@BindView(R.id.rl_repeat)
	RelativeLayout rlRepeat;											//重复（隐藏）
	@BindView(R.id.v_repeat)
	View vRepeat;														//重复（隐藏）分割线
	@BindView(R.id.sftv_repeat)
	TextView sftvRepeat;												//重复（隐藏）布局条目			
	@BindView(R.id.tv_start)
	TextView tvStart;													//开始时间
	@BindView(R.id.tv_end)
	TextView tvEnd;														//结束时间
	@BindView(R.id.tv_rent_operate)
	TextView tvRentOperate;												//出租操作
	RelativeLayout rlRentState;											//出租状态布局
	
	@BindView(R.id.rl_send_tip)
	RelativeLayout rlSendTip;											//发送信息提示布局
	@BindView(R.id.ll_ok)
	LinearLayout llOk;													//ok
	@BindView(R.id.ll_cancel)
	LinearLayout llCancel;												//取消
	@BindView(R.id.tv_method)
	TextView tvMethod;													//出租方式
	@BindView(R.id.iv_parkspace)
	ImageView ivParkspace;												//车位头像
	@BindView(R.id.tv_park_name)
	TextView tvParkName;												//页面停车场名字
	ImageView ivToright;												//页面箭头
	@BindView(R.id.iv_rent_stop)
	ImageView ivRentStop;												//发布暂停
	
	/**
	 * Created and registered in registerReceivers and unregistered in onDestroy, so it lives for
	 * the whole activity.
	 */
	private BroadcastReceiver receiver;									//广播接受
	/**
	 * Cancelable dialog shown while the first load runs; every requestRentInfo callback hides it,
	 * and onDestroy nulls it so the null checks in late callbacks skip it.
	 */
	private CustomProgressDialog pd;									//自定义等待框
	/**
	 * Blocking dialog shown by publishRent, stopRent and remindTenant; each of their three
	 * callbacks hides it, whatever the outcome.
	 */
	private CustomProgressDialog notCancelPd;							//不允许取消的加载条
	@BindView(R.id.ll_page_loading)
	LinearLayout ll_page_loading;										//页面加载布局
	ImageView iv_page_loading;											//页面加载图片
	@BindView(R.id.scv_park_space)
	ScrollView scvParkSpace;											//页面主布局
		
	/**
	 * Read from the intent in initData; requestRentInfo sends its parkingSpaceID and parkID, and
	 * the top-right button forwards it.
	 */
	private AppParkingSpace parkingSpace = null;						//车位信息				
	/**
	 * Null until the first successful response and replaced by every later one; the click handlers
	 * and getPeriodRepeat read whatever was last stored.
	 */
	private ParkSpaceRentInfoBO rentInfoBO = null;						//出租信息
				
	/**
	 * dhms parses the server timestamps; hm, dhm and dd only reformat them for display (period
	 * times, continuous times, and a single-day date in getPeriodRepeat).
	 */
	private SimpleDateFormat dhms = new SimpleDateFormat(Format.DATA_FORMAT_YMDHMS_EN.toString());
	private SimpleDateFormat dhm = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
	private SimpleDateFormat hm = new SimpleDateFormat(Format.DATA_FORMAT_HM.toString());
	private SimpleDateFormat dd = new SimpleDateFormat(Format.DATA_FORMAT_YMD_EN.toString());
	
	/**
	 * Opens ChangeListActivity with the same parkingSpace extra this screen received.
	 */
	private View.OnClickListener rightListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.parkspace_rent);
		// Binding has to follow setContentView so the ids resolve, and has to precede initView and
		// initData, which use the bound views.
		ButterKnife.bind(this);
		initView();
		// Runs after initView because the response callbacks of requestRentInfo use pd, which
		// initView creates.
		initData();
		registerReceivers();	
	}
	
	/**
	 * @Description:初始化视图
	 */
	private void initView() {	
		pd = new CustomProgressDialog(this);
		setPageTitle(getResources().getString(R.string.title_parkspace_rent));
		initGoBack();	
		rightListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ParkSpaceRentActivity.this, ChangeListActivity.class);
				intent.putExtra("parkingSpace", parkingSpace);
				startActivity(intent);	
			}
		};
		// Puts an icon on the top-right button and attaches rightListener to it.
		setBtnRight(R.drawable.card_coupon_history, rightListener);
		notCancelPd = new CustomProgressDialog(this);
		// With cancel disabled, the user cannot dismiss this dialog while a submit request is in
		// flight.
		notCancelPd.setCancelable(false);
		// Stays visible until a requestRentInfo callback hides it.
		pd.show(getResources().getString(R.string.xlistview_header_hint_loading));	
		// Hides the page-loading layout; the request callbacks also set it to GONE and show the
		// scroll view.
		ll_page_loading.setVisibility(View.GONE);		
	}	
	
	
	/**
	 * @Description:初始化数据
	 */
	private void initData() {	
		parkingSpace = (AppParkingSpace) getIntent().getSerializableExtra("parkingSpace");
		// Without the extra, no request is made and no click listeners are attached.
		if(parkingSpace != null){
			showView();
			requestRentInfo();
			rlRentInfo.setOnClickListener(this);
			ivRentStop.setOnClickListener(this);
			tvRentOperate.setOnClickListener(this);
			llOk.setOnClickListener(this);
			llCancel.setOnClickListener(this);
		}	
	}
	
	/**
	 * @Description: 显示布局
	 */
	private void showView(){
		// useType 1 and 2 pick different icons; any other value keeps the image set by the layout.
		if(parkingSpace.getUseType() == 1){
			ivParkspace.setImageResource(R.drawable.parking_b);
		}else if(parkingSpace.getUseType() == 2){
			ivParkspace.setImageResource(R.drawable.parking_g);
		}
		tvParkName.setText(parkingSpace.getParkName());
		tvParkspaceCode.setText("车位编号："+parkingSpace.getParkingSpaceCode());
	}
	/**
	 * @Description: 注册广播接收者 
	 */
	private void registerReceivers() {
		// Twelve actions are registered; onReceive refetches for all of them, and one of them does
		// extra work.
		IntentFilter filter = new IntentFilter();		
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
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				// Eleven of the actions only refetch, so the screen redraws from the server's
				// current state.
				if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG")
						|| intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG")) {	
					requestRentInfo();
				}else if(intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG")){
					requestRentInfo();
					// instanceof is also false for a missing extra, so a null msgData skips the
					// cast safely.
					if(intent.getSerializableExtra("msgData") instanceof ParkingSpaceReservationMsg){
						ParkingSpaceReservationMsg msg = (ParkingSpaceReservationMsg) intent.getSerializableExtra("msgData");
						// Stores the plate, region and space code only when bit 12 of the app
						// state is 1 and the park id matches the literal.
						if(BitUtils.getBitValue(msg.getParkAppState(), 12) == 1 && msg.getParkID() == 3000238){
							SysConfig.setStayInfo(3000238,msg.getPlate(),msg.getRegionName(),msg.getParkingSpaceCode());
						}
					
					}
				}
			}
		};
		registerAppReceiver(receiver, filter);
	}
	
	/**
	 * @Description: 取消注册广播接收者 
	 */
	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}
	
	/**
	 * @Description: 请求出租信息
	 */
	private void requestRentInfo(){
		// Every value is sent as a string; the user id is converted by concatenation with "".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", "" + UserConfig.getUserID());
		params.put("parkingSpaceID", Integer.toString(parkingSpace.getParkingSpaceID()));
		params.put("parkID", Integer.toString(parkingSpace.getParkID()));
		
		// All three callbacks restore the page the same way (scroll view shown, loading layout
		// hidden, animation stopped, pd hidden); only the response callback redraws anything.
		NetUtil.request(this, NetUrl.getRentInfoURL(), params, 
				new NetUtil.NetListenerR() {

					@Override
					public void onResponse(ResultInfo result) {	
						scvParkSpace.setVisibility(View.VISIBLE);
						ll_page_loading.setVisibility(View.GONE);
						TongAnimationDrawable.stopAnimation();
						if (pd != null) pd.hide();
						if(result != null && result.isSuccess() ){
							// The rent info is read from the result data map under the key
							// "rentInfo"; a missing entry leaves the view as it was.
							rentInfoBO = (ParkSpaceRentInfoBO) result.getData().get("rentInfo");
							if(rentInfoBO != null){							
								// pauseFlag -1 hides the toggle. 0 shows the stop icon, and
								// onClick treats a tap then as a pause. 1 shows the start icon,
								// and a tap republishes.
								if(rentInfoBO.getPauseFlag() == -1){
									ivRentStop.setVisibility(View.INVISIBLE);
								}else if(rentInfoBO.getPauseFlag() == 0){
									ivRentStop.setVisibility(View.VISIBLE);
									ivRentStop.setImageResource(R.drawable.stop);
								}else if(rentInfoBO.getPauseFlag() == 1){
									ivRentStop.setVisibility(View.VISIBLE);
									ivRentStop.setImageResource(R.drawable.start);
								}
								// Resets the operate button and the tip on every refresh so a
								// previous state's controls do not linger; the state branches
								// below show them again where needed.
								tvRentOperate.setVisibility(View.GONE);
								tvRentTip.setVisibility(View.GONE);
								// State 0 returns early. The price and time fields keep their old
								// text but sit inside the hidden llRentInfo, and the pause toggle
								// is hidden even if pauseFlag showed it.
								if(rentInfoBO.getState() == 0){//未设置
									tvRentState.setText("未设置车位出租信息");	
									llRentInfo.setVisibility(View.GONE);
									tvRentSet.setText("现在设置");
									tvRentSet.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
									ivRentStop.setVisibility(View.INVISIBLE);	
									return;
								}
								
								llRentInfo.setVisibility(View.VISIBLE);
								tvRentSet.setText("修改");
								tvRentSet.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));
								// Rounds the fee half-up to two decimals, so 1.005 shows "1.01元"
								// and 2 shows "2.00元".
								tvPrice.setText(String.format("%s", rentInfoBO.getUnitFee().setScale(2, BigDecimal.ROUND_HALF_UP)) + "元");
								// The unit is a number of minutes; for example, a unit of 30 shows
								// "/30分钟".
								tvUnit.setText("/" + rentInfoBO.getUnit() + "分钟");							
								
								// Type 1 is a period rental and shows the repeat row; type 2 is a
								// continuous rental and hides it.
								if (rentInfoBO.getType() == 1) {
									tvMethod.setText("时段出租");
									rlRepeat.setVisibility(View.VISIBLE);
									vRepeat.setVisibility(View.VISIBLE);
									String repeat = getPeriodRepeat(rentInfoBO.getTimePeriod());
									// For a custom repeat, the label is rebuilt from the
									// comma-separated day codes. For example, "1,3,7" becomes " 周一
									// 周三 周日" with a leading space; codes outside 1–7 add nothing.
									if (repeat.equals("自定义")) {
										String[] repeates = rentInfoBO.getTimePeriod().split(",");
										repeat = "";
										for (int i = 0; i < repeates.length; i++) {
											if (repeates[i].equals("7")) {
												repeat += " 周日";
										 } else if (repeates[i].equals("1")) {
												repeat += " 周一";
										 } else if (repeates[i].equals("2")) {
												repeat += " 周二";
										 } else if (repeates[i].equals("3")) {
												repeat += " 周三";
										 } else if (repeates[i].equals("4")) {
												repeat += " 周四";
										 } else if (repeates[i].equals("5")) {
												repeat += " 周五";
										 } else if (repeates[i].equals("6")) {
												repeat += " 周六";
										 }
										}
										sftvRepeat.setText(repeat);	
									} else {
										sftvRepeat.setText(repeat);
									}

									// If either timestamp fails to parse, both stay "" and the
									// fields show empty text.
									String start = "", end = "";
									try {
										start = hm .format(dhms.parse(rentInfoBO.getStartTime()));
										end = hm.format(dhms.parse(rentInfoBO.getEndTime()) );
									} catch (Exception e) {
										e.printStackTrace();
									}
									tvStart.setText(start);									
									// A comparison result of 1 shows the end time unchanged and 3
									// prefixes "次日"; any other result leaves tvEnd holding its
									// previous text.
									int compareTime = StringUtil.compareTime(start, end);
									if(compareTime == 1 ){	
										tvEnd.setText(end);
									}
									if(compareTime == 3 ){	
										tvEnd.setText("次日"+end);
									}									
								} else if (rentInfoBO.getType() == 2) {
									tvMethod.setText("连续出租");
									rlRepeat.setVisibility(View.GONE);
									vRepeat.setVisibility(View.GONE);	
									String start = "", end = "";
									try {
										// Continuous rentals keep the date part through dhm,
										// unlike the period branch, which uses hm.
										start = dhm.format(dhms.parse(rentInfoBO.getStartTime()));
										end = dhm.format(dhms.parse(rentInfoBO.getEndTime()));
									} catch (Exception e) {
										e.printStackTrace();
									}
									tvStart.setText(start);
									tvEnd.setText(end);									
								}
								
								// States 1, 2, 3, 9 and 10 show only the server remark. State 8
								// adds a "现在发布" button, states 4 and 5 show the tenant plate with
								// a label onClick ignores, and states 6 and 7 add a tip plus a
								// remind button.
								if (rentInfoBO.getState() == 1) {
									tvRentState.setText(rentInfoBO.getRentRemark());	
								} else if (rentInfoBO.getState() == 2) {
									tvRentState.setText(rentInfoBO.getRentRemark());	
								} else if (rentInfoBO.getState() == 8) {//未发布
									tvRentState.setText(rentInfoBO.getRentRemark());
									tvRentOperate.setVisibility(View.VISIBLE);
									tvRentOperate.setText("现在发布");
									tvRentOperate.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));	
								} else if (rentInfoBO.getState() == 3) {						
									tvRentState.setText(rentInfoBO.getRentRemark());	
								} else if (rentInfoBO.getState() == 4) {//已预约
									tvRentState.setText(rentInfoBO.getTenantPlate());	
									tvRentOperate.setVisibility(View.VISIBLE);
									tvRentOperate.setText("已预约");
									tvRentOperate.setTextColor(getBaseContext().getResources().getColor(R.color.txt_grey6));	
								} else if (rentInfoBO.getState() == 5) {//已入场
									tvRentState.setText(rentInfoBO.getTenantPlate());	
									tvRentOperate.setVisibility(View.VISIBLE);
									tvRentOperate.setText("已入场");
									tvRentOperate.setTextColor(getBaseContext().getResources().getColor(R.color.green1));	
								} else if(rentInfoBO.getState() == 6){//即将到期		
									tvRentState.setText(rentInfoBO.getTenantPlate());
									tvRentTip.setText("将到期");
									tvRentTip.setTextColor(getBaseContext().getResources().getColor(R.color.orange1));
									tvRentTip.setVisibility(View.VISIBLE);
									tvRentOperate.setVisibility(View.VISIBLE);
									tvRentOperate.setText("提醒车主");
									tvRentOperate.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
								
								} else if(rentInfoBO.getState() == 7){//已超时		
									tvRentState.setText(rentInfoBO.getTenantPlate());
									tvRentTip.setText("已超时");
									tvRentTip.setTextColor(getBaseContext().getResources().getColor(R.color.red4));
									tvRentTip.setVisibility(View.VISIBLE);
									tvRentOperate.setVisibility(View.VISIBLE);
									tvRentOperate.setText("提醒车主");
									tvRentOperate.setTextColor(getBaseContext().getResources().getColor(R.color.theme_color));
								} else if(rentInfoBO.getState() == 9
										|| rentInfoBO.getState() == 10){
									tvRentState.setText(rentInfoBO.getRentRemark());
								} 								
							}						
						} else {
							// A null or unsuccessful result only shows a toast; the last drawn
							// state stays on screen.
							showToast("网络请求失败!");
						}						
					}
				}, new NetUtil.NetListenerError() {

					@Override
					public void onErrorResponse(String errorMsg) {	
						scvParkSpace.setVisibility(View.VISIBLE);
						ll_page_loading.setVisibility(View.GONE);
						TongAnimationDrawable.stopAnimation();
						if (pd != null) pd.hide();
						showToast("连接超时，请稍后重试");
					}
				}, new OnNetCheckListener() {
					
					@Override
					public void netCheckER() {
						scvParkSpace.setVisibility(View.VISIBLE);
						ll_page_loading.setVisibility(View.GONE);
						TongAnimationDrawable.stopAnimation();
						if (pd != null) pd.hide();
					}
				});	
	}
	
	/**
	 * @Description: 发布出租信息
	 */
	private void publishRent() {
		// Resends the stored settings unchanged. It serves both the first publish (state 8) and
		// resuming after a pause (pauseFlag 1).
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parkingSpaceID", "" + rentInfoBO.getParkingSpaceID());
		params.put("parkID", "" + rentInfoBO.getParkID());
		// Uses the same half-up rounding to two decimals as the displayed price.
		params.put("unitFee", String.format("%s", rentInfoBO.getUnitFee()
				.setScale(2, BigDecimal.ROUND_HALF_UP)));
		// A type other than 1 or 2 sends no type, time or timePeriod parameters.
		if (rentInfoBO.getType() == 1) {
			params.put("type", "1");
			params.put("startTime", rentInfoBO.getStartTime());
			params.put("endTime", rentInfoBO.getEndTime());
			params.put("timePeriod", rentInfoBO.getTimePeriod());
		} else if (rentInfoBO.getType() == 2) {
			params.put("type", "2");
			params.put("startTime", rentInfoBO.getStartTime());
			params.put("endTime", rentInfoBO.getEndTime());
			// Continuous rentals send an empty timePeriod instead of omitting the key.
			params.put("timePeriod", "" );
		}

		notCancelPd.show(getResources().getString(R.string.pd_sumbit));;
		NetUtil.request(this, NetUrl.setRentInfoURL(), params,
				new NetUtil.NetListenerR() {

					@Override
					public void onResponse(ResultInfo result) {
						notCancelPd.hide();
						// On success, sends the publish-change action and refetches, so the toggle
						// and state redraw from the server.
						if (result != null && result.isSuccess()) {
							showToast("已成功发布出租信息");
							Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RENT_PUBLISH_CHANGE");
							sendBroadcast(intent);
							requestRentInfo();
						} else {
							// Shows the server message, or an empty string when there is no result
							// or message.
							showToast(result==null || result.getMessage()==null?"":result.getMessage());
						}
					}
				}, new NetUtil.NetListenerError() {

					@Override
					public void onErrorResponse(String errorMsg) {
						notCancelPd.hide();
						showToast("连接超时，请稍后重试");
					}
				}, new OnNetCheckListener() {

					@Override
					public void netCheckER() {
						notCancelPd.hide();
					}
				});
	}
	
	/**
	 * @Description: 暂停发布出租信息
	 */
	private void stopRent(){
		// Pausing identifies the rental only by space and park id.
		HashMap<String, String> params = new HashMap<String, String>();
			params.put("parkingSpaceID", "" + rentInfoBO.getParkingSpaceID());
			params.put("parkID", "" + rentInfoBO.getParkID());		

			notCancelPd.show(getResources().getString(R.string.pd_sumbit));;
		NetUtil.request(this, NetUrl.stopRentURL(), params,
				new NetUtil.NetListenerR() {

					@Override
					public void onResponse(ResultInfo result) {
						notCancelPd.hide();
						if (result != null && result.isSuccess()) {
							showToast("已暂停发布出租信息");
							Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RENT_PUBLISH_CHANGE" );
							sendBroadcast(intent);	
							requestRentInfo();
						} else {
							showToast(result==null || result.getMessage()==null?"":result.getMessage());
						}
					}
				}, new NetUtil.NetListenerError() {

					@Override
					public void onErrorResponse(String errorMsg) {
						notCancelPd.hide();
						showToast("连接超时，请稍后重试");
					}
				}, new OnNetCheckListener() {

					@Override
					public void netCheckER() {
						notCancelPd.hide();
					}
				});
	}
	
	/**
	 * @Description: 判断是否可以提醒（5分钟内未提醒过）
	 */
	private boolean isRemind(){
		// Returns true when no time is stored or when getMinDiff between the stored time and now
		// exceeds 5. A difference of exactly 5 still returns false.
		String remindTime = UserConfig.getRemindTime();
		if(remindTime == null || remindTime.equals("") 
				|| StringUtil.getMinDiff(remindTime,StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHMS_EN.toString())) > 5){
			return true;
		}
		return false;
	}
	
	/**
	 * @Description: 提醒车主
	 */
	private void remindTenant() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The remind request carries only the rent id of the currently loaded info.
		params.put("rentID", "" + rentInfoBO.getRentID());
		
		notCancelPd.show(getResources().getString(R.string.pd_sumbit));;
		NetUtil.request(this, NetUrl.remindTenant(), params,
				new NetUtil.NetListenerR() {

					@Override
					public void onResponse(ResultInfo result) {
						notCancelPd.hide();
						if (result != null && result.isSuccess()) {
							showToast("已提醒车主尽快驶离");
							// The time is stored only on success, so a failed send does not start
							// the 5-minute wait; it uses the same format isRemind compares
							// against.
							UserConfig.setRemindTime(StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
						} else {
							showToast(result==null || result.getMessage()==null?"":result.getMessage());
						}
					}
				}, new NetUtil.NetListenerError() {

					@Override
					public void onErrorResponse(String errorMsg) {
						notCancelPd.hide();
						showToast("连接超时，请稍后重试");
					}
				}, new OnNetCheckListener() {

					@Override
					public void netCheckER() {
						notCancelPd.hide();
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses both dialogs; pd is also nulled so any request callback arriving later skips
		// it.
		if(notCancelPd != null)
			notCancelPd.dismiss();
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		TongAnimationDrawable.stopAnimation();
		// Unregisters the receiver so broadcasts stop triggering requests once the activity is
		// gone.
		unregisterReceivers();
		super.onDestroy();
	}
	
	/**
	 * Back navigation just finishes the activity.
	 */
	public void goBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {	
			// Opens the settings editor with the current rentInfoBO, which may be null, plus its
			// repeat label; the outcome comes back through onActivityResult with RC_SET_RNET.
			case R.id.rl_rent_info:
				intent = new Intent(this, ParkSpaceSetRentActivity.class);	
				intent.putExtra("rentInfo", rentInfoBO);
				if(rentInfoBO != null){
					intent.putExtra("rentRepeat", getPeriodRepeat(rentInfoBO.getTimePeriod()));
				}else {
					intent.putExtra("rentRepeat", "");
				}		
				startActivityForResult(intent, RC_SET_RNET);
				break;
			case R.id.iv_rent_stop:		
				// Null info or pauseFlag -1 makes the toggle do nothing.
				if(rentInfoBO != null && rentInfoBO.getPauseFlag() == 0){//当前是发布，点击按钮为暂停
					stopRent();
				}else if(rentInfoBO != null && rentInfoBO.getPauseFlag() == 1){	//当前是暂停，点击按钮为发布
					publishRent();
				}
				break;
			case R.id.tv_rent_operate:
				if(rentInfoBO != null ){ 
					// Only states 8, 6 and 7 react to the operate button; taps in other states are
					// ignored.
					if (rentInfoBO.getState() == 8) {// 现在发布	
						publishRent();
					} else if (rentInfoBO.getState() == 6 
							|| rentInfoBO.getState() == 7) {// 提醒车主
						// Reminding first shows a confirmation panel; the request itself is sent
						// only from ll_ok.
						if(isRemind()){
							rlSendTip.setVisibility(View.VISIBLE);		
							rlSendTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
						}else{
							showToast("已经提醒过车主，若5分钟后未驶离可再次发送提醒消息");			
						}
					}					
				}			
				break;
			case R.id.ll_cancel://取消提醒消息	
				rlSendTip.setVisibility(View.GONE);
				rlSendTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
				break;
			case R.id.ll_ok://发送提醒消息
				// Rechecks the state because a broadcast-triggered refresh may have changed
				// rentInfoBO while the panel was open.
				if(rentInfoBO != null && (rentInfoBO.getState() == 6 || rentInfoBO.getState() == 7)){
					rlSendTip.setVisibility(View.GONE);
					rlSendTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
					remindTenant();
				}
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SET_RNET && resultCode == Activity.RESULT_OK) {
			// Only an "isSucceed" extra that is true triggers the broadcast and the refetch.
			if(data.getExtras().getBoolean("isSucceed")){
				Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RENT_PUBLISH_CHANGE");
				sendBroadcast(intent);
				requestRentInfo();
			}
		}
	}
	
	/**
	 * @Description: 获取当前时间段重复文字 0-当天，1-周一，2-周二，3-周三，4-周四，5-周五，6-周六，7-周日，8-法定工作日，9-法定节假日
	 */
	private String getPeriodRepeat(String timePeriod){
		// Null or empty returns "". A single code 0 returns the start date in dd form, or "当天" if
		// parsing fails; codes 8 and 9 get their names; any other single code returns "自定义". Five
		// codes starting with 1 and ending with 5 give "周一至周五", and seven codes give "每天".
		// Everything else is "自定义".
		if(timePeriod == null || timePeriod.equals("")){
			return "";
		}
		String[] repeates = timePeriod.split(",");
		if(repeates.length == 1 ){
			if(repeates[0].equals("0")){
				try {
					// Reads rentInfoBO rather than the argument, so it depends on the info loaded
					// most recently.
					return dd.format(dhms.parse(rentInfoBO.getStartTime()));	
				} catch (Exception e) {
					e.printStackTrace();
				}		
				return "当天";
			}else if(repeates[0].equals("8")){
				return "法定工作日";
			}else if(repeates[0].equals("9")){
				return "法定节假日";
			}else {
				return "自定义";
			}
		}else if(repeates.length == 5){
			if(repeates[0].equals("1") && repeates[4].equals("5")){
				return "周一至周五";
			}else {
				return "自定义";
			}
		}else if(repeates.length == 7){			
			// Any seven codes count as every day; the values themselves are not checked.
			return "每天";
		}else {
			return "自定义";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page and session tracking that onResume starts.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts analytics tracking under TAG; onPause pairs with it.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

}
