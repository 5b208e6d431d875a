/*
 * Renews a rented parking space. It loads the user's open bill and then the space with its price
 * rules. The user picks a rent unit and a count, and the code computes the new validity window and
 * total, creates or re-uses a server order, and hands it to one of three payment SDKs. Control
 * flows from onCreate through initData and queryOrder, whose success calls queryParkSpace; the
 * broadcast receiver repeats the same handling when results arrive as broadcasts. calculateDelay
 * writes startTime, endTime and dTotalPrice, which updatePrice and payRequest read, so it must run
 * before either. The Alipay result message, the WeChat finish broadcast and the activity result
 * for YIZHIFU_REQUEST_CODE each open the order detail screen after 3000 ms, whether or not the
 * payment succeeded.
 */
package cn.com.pelrara.mobilepark.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.AppParkingSpace;
import cn.com.pelrara.mobilepark.bo.DelayRule;
import cn.com.pelrara.mobilepark.bo.DiscountItem;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceOrder;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.RuleItem;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.PayResult;
import cn.com.pelrara.mobilepark.wxapi.WXPayTool;
import cn.com.pelrara.util.DateUtils;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.Rsa;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.alipay.sdk.app.PayTask;
import com.bestpay.app.PaymentTask;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For Long Time Order 
 * Use calculate function to compute fee
 *
 */
	
@SuppressLint("ShowToast")
public class MyParkSpaceRenewActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = MyParkSpaceRenewActivity.class.getSimpleName();
	
	/**
	 * Request code that onActivityResult compares against; results with any other code are
	 * ignored.
	 */
	private final static int YIZHIFU_REQUEST_CODE = 1000;
	
	/**
	 * Message codes for mHandler: RQF_PAY carries the Alipay result string, and TIME_OUT is
	 * received but does nothing.
	 */
	private final static int RQF_PAY = 1;
	private final static int TIME_OUT = 2;
	
	/**
	 * Rows of the rent-unit chooser panel. initRentInfo shows them and stores the exact unit code
	 * in their tags, and onClick reads the month and year tags back.
	 */
	@BindView(R.id.ll_rent_by_year)
	LinearLayout llRentByYear;
	@BindView(R.id.ll_rent_by_month)
	LinearLayout llRentByMonth;
	@BindView(R.id.ll_rent_by_day)
	LinearLayout llRentByDay;
	@BindView(R.id.ll_cancel)
	LinearLayout llCancel;

	/**
	 * Opens the chooser panel. initRentInfo makes it unclickable when fewer than two rules exist.
	 */
	@BindView(R.id.ll_change_unit)
	LinearLayout llChangeUnit;

	@BindView(R.id.iv_change_unit)
	ImageView imgChangeUnit;

	@BindView(R.id.rl_change_rent_unit)
	RelativeLayout rlChangeRentUnit;
	
	@BindView(R.id.tv_money)
	TextView tv_money;
	
	@BindView(R.id.tv_valid_time_from)
	TextView tv_validTime_from;

	/**
	 * Start-time row, shown by refreshUnit only when the space order's spaceTimeStatus is not 0.
	 */
	@BindView(R.id.rl_delay_stattime)
	RelativeLayout rl_delay_stattime;

	@BindView(R.id.v_delay_starttime)
	View v_delay_starttime;
	
	/**
	 * Row and divider for the payType 6 option. showPayType shows them only when bit 5 of the
	 * supported pay types is set.
	 */
	@BindView(R.id.rl_yzf)
	RelativeLayout rl_yzf;
	
	@BindView(R.id.v_yizhifu)
	View v_yizhifu;
	
	@BindView(R.id.tv_renew_time)
	TextView tvRenewTime;

	@BindView(R.id.tv_unit)
	TextView tvTimeUnit;

	@BindView(R.id.tv_total_price)
	TextView tvTotalPrice;

	@BindView(R.id.tv_valid_time_to)
	TextView tvValidTimeTo;

	@BindView(R.id.tv_right_button)
	TextView tv_right_button;

	/**
	 * Payment checkboxes kept mutually exclusive by the listeners in initView. Whichever is
	 * checked sets payType.
	 */
	@BindView(R.id.cb_weixin)
	CheckBox cbWeiXin;
	@BindView(R.id.cb_zhifubao)
	CheckBox cbZhifubao;
	@BindView(R.id.cb_yzf)
	CheckBox cb_yzf;

	@BindView(R.id.llyAllPay)
	LinearLayout llyAllPay;

	@BindView(R.id.tv_parkingspace_code)
	TextView tv_parkingspace_code;
	@BindView(R.id.rlyWeiXinPay)
	RelativeLayout rlyWeiXinPay;
	@BindView(R.id.rlyAliPay)
	RelativeLayout rlyAliPay;
	@BindView(R.id.ll_day_layout)
	LinearLayout llDayLayout; 
	@BindView(R.id.ll_month_layout)
	LinearLayout llMonthLayout;
	@BindView(R.id.ll_year_layout)
	LinearLayout llYearLayout;
	/**
	 * Taken from the intent extras and shown at once; queryParkSpace overwrites the text with the
	 * server's code.
	 */
	private String	parkingSpaceCode	= "";

	/**
	 * -1 until a checkbox is checked. Otherwise 1 routes pay() to the Alipay PayTask, 2 to the
	 * WeChat request, and 6 to the RSA check and PaymentTask.
	 */
	private int payType = -1;

	@BindView(R.id.ll_subtract)
	LinearLayout llSubtract;
	@BindView(R.id.ll_plus)
	LinearLayout llPlus;
	/**
	 * Bounded by updateRenewTime to the range minUnits..maxUnits for the plus and minus buttons.
	 */
	private int renewTime = 1;		//续期时长，默认从1开始
	/**
	 * Written only by calculateDelay, which clamps it at 0 before returning normally.
	 */
	private double dTotalPrice = 0;			//总价格
	private int parkID = 0;
	private int parkingSpaceID = 0;
	/**
	 * pd is left cancelable for plain requests. wxPay_pd and notCancelPd are made non-cancelable
	 * in initView because they cover a payment hand-off or a pending navigation.
	 */
	private CustomProgressDialog pd;
	private CustomProgressDialog wxPay_pd;
	private CustomProgressDialog notCancelPd;
	/**
	 * Stays false until the server returns an order. After that, payRequest calls the change-pay
	 * endpoint with curOrder's code instead of creating another order.
	 */
	private boolean isBulidOrder = false;
	/**
	 * minUnits and maxUnits bound renewTime. maxDay, maxMonth and maxYear are filled only in
	 * max-delay mode, where updateMinMaxTime copies the one for the current unit into maxUnits.
	 */
	private int minUnits = 0, maxUnits = 0, maxDay=0, maxMonth=0, maxYear=0;
	private int rentUnit = 0, chargeType = 1;
	/**
	 * Renewal window computed by calculateDelay and sent as "start" and "end" when a new order is
	 * created.
	 */
	private Date startTime = null, endTime = null;
	private AppBill appBill = null;
	/**
	 * Comes from the "spaceOrder" extra and may be replaced by the GET_PARKSPACEORDER broadcast.
	 * initData and refreshUnit dereference it, so the extra has to be present.
	 */
	private ParkingSpaceOrder curSpaceOrder = null;
	/**
	 * Set from the first parkspaceList entry. payRequest stops with a toast while it is null, and
	 * outside max-delay mode calculateDelay starts from its valid end time.
	 */
	private AppParkingSpace curParkSpace = null;
	private BroadcastReceiver receiver;
	/**
	 * Created without an app ID; pay() registers the app ID carried by the order just before
	 * sending the request.
	 */
	private final IWXAPI wxApi	= WXAPIFactory.createWXAPI(this, null);
	/**
	 * Two fixed decimals for displayed amounts, so 12.5 shows as 12.50 and 90 as 90.00.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private PaymentTask paymentTask;
	/**
	 * Rules the user can choose between. Index 0 is the default rule after each space query.
	 */
	private List<RuleItem> ruleItemList	= new ArrayList<RuleItem>();
	private RuleItem curRuleItem = null;
	/**
	 * Discount tiers of curRuleItem, sorted by num ascending in initDiscountInfo. calculateDelay's
	 * tier search depends on that order.
	 */
	private List<DiscountItem> discountItems	= new ArrayList<DiscountItem>();
	/**
	 * True when the space order carried a max delay time or a start delay time. The renewal then
	 * starts at startDelayTime and each unit has its own cap.
	 */
	private boolean hasMaxDelayTime = false;
	private Date startDelayTime = null;
	/**
	 * Last order returned by the server. It supplies the orderCode for change-pay requests and for
	 * the order detail screen.
	 */
	private OrderBO curOrder;
	/**
	 * Posts the delayed runnables that close the progress dialog and open the order detail screen.
	 */
	private Handler handle1 = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_parkspace_renew);
		// Must come before initView, because every @BindView field is null until binding.
		ButterKnife.bind(this);
		initView();
		initData();
		// Registered after initData starts the requests; those replies come through NetUtil
		// callbacks, while this receiver handles results published as broadcasts.
		registerReceivers();
	}

	private void initView(){
		setPageTitle("车位续费");
		initGoBack();
        tv_right_button.setText("支付");
        llChangeUnit.setOnClickListener(this);
		tv_right_button.setOnClickListener(this);
		llSubtract.setOnClickListener(this);
		llPlus.setOnClickListener(this);
		cbZhifubao.setChecked(false);
		cb_yzf.setChecked(false);
		// Checking one box unchecks the other two, whose listeners then see a box still checked
		// and do nothing. Unchecking the only checked box re-checks it, so once a method is chosen
		// a tap can never leave none selected.
		cbZhifubao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					payType = 1;
					cbWeiXin.setChecked(false);
					cb_yzf.setChecked(false);
				}
				else{
					if(!cbWeiXin.isChecked()&& !cb_yzf.isChecked() &&!isChecked){
						cbZhifubao.setChecked(true);
					}
				}
			}
		});
		cbWeiXin.setChecked(false);
		cbWeiXin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					// Besides choosing the WeChat branch in pay(), this value makes invalid()
					// check that the WeChat client is installed.
					payType = 2;
					cbZhifubao.setChecked(false);
					cb_yzf.setChecked(false);
				}
				else{
					if(!cbZhifubao.isChecked() && !cb_yzf.isChecked() && !isChecked){
						cbWeiXin.setChecked(true);
					}
				}
			}
		});
		cb_yzf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					cbWeiXin.setChecked(false);
					cbZhifubao.setChecked(false);
					payType = 6;
				}
				else{
					if(!cbWeiXin.isChecked() && !cbZhifubao.isChecked() && !isChecked){
						cb_yzf.setChecked(true);
					}
				}
			}
		});
		rlChangeRentUnit.setOnClickListener(this);
		llRentByYear.setOnClickListener(this);
		llRentByMonth.setOnClickListener(this);
		llRentByDay.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		// PaymentTask is built once here and reused by every payType 6 payment.
		pd	= new CustomProgressDialog(this);
		wxPay_pd	= new CustomProgressDialog(this);
		wxPay_pd.setCancelable(false);
		notCancelPd	= new CustomProgressDialog(this);
		notCancelPd.setCancelable(false);
		paymentTask = new PaymentTask(this);
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and no request is sent, so the screen keeps its layout
		// defaults.
		if (bundle == null){
			return;
		}
		parkID = bundle.getInt("parkID");
		parkingSpaceID = bundle.getInt("parkingSpaceID");
		parkingSpaceCode = bundle.getString("parkingSpaceCode");
		curSpaceOrder = (ParkingSpaceOrder)bundle.getSerializable("spaceOrder");
		
		if (parkingSpaceCode != null && !parkingSpaceCode.isEmpty()){
			tv_parkingspace_code.setText(parkingSpaceCode);
		}
		// Without a max delay time or start delay time, the bounds come from the space order and
		// the count starts at its minimum. Otherwise the count starts at 1, each unit gets its own
		// cap, and the start is startDelayTime.
		if(curSpaceOrder.getMaxDelayTime()==null&&curSpaceOrder.getStartDelayTime()==null) {
		minUnits = curSpaceOrder.getMinUnits();
		maxUnits = curSpaceOrder.getMaxUnits();
		renewTime	= minUnits;
		} else {
			hasMaxDelayTime=true;
			maxDay=curSpaceOrder.getMaxDay();
			maxMonth=curSpaceOrder.getMaxMonth();
			maxYear=curSpaceOrder.getMaxYear();
			minUnits=1;
			renewTime=1;
			startDelayTime=curSpaceOrder.getStartDelayTime();
		}
		// refreshUnit displays minUnits, so it must follow the assignments above. queryOrder then
		// chains into queryParkSpace.
		refreshUnit();
		queryOrder();
	}
	/**
	 * 查询车位信息
	 */
	private void queryParkSpace(int nParkID, int nParkSpaceID){
		// Fetches the space and its delay rules. On success it fills curParkSpace and
		// ruleItemList, selects the first rule and recomputes the window and price.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", "" + UserConfig.getUserID());
		params.put("parkID", "" + nParkID);
		params.put("parkingSpaceID", "" + nParkSpaceID);
		
		NetUtil.request(MyParkSpaceRenewActivity.this, 0, NetUrl.getParkSpaceInfoUrl(), params, new NetUtil.NetListenerR() {

			@Override
			public void onResponse(ResultInfo result) {
				if (result != null && result.isSuccess()){
					if (result.getData().containsKey("parkspaceList")){
						List<AppParkingSpace> spaceList = (List<AppParkingSpace>)result.getData().get("parkspaceList");
						if (spaceList != null && spaceList.size() > 0){
							curParkSpace = spaceList.get(0);
							tv_parkingspace_code.setText(curParkSpace.getParkingSpaceCode()); 
		            		chargeType = curParkSpace.getChargeType();
		            		showPayType(curParkSpace);
			            }
						else{
			            	String msg = "查询失败";
			            	if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()){
			            		msg = result.getMessage();
			            	}
			            	showToast(msg);
			            }
					}
					if (result.getData().containsKey("delayRuleList")){
						List<DelayRule> delayruleList = (List<DelayRule>)result.getData().get("delayRuleList");
						if (delayruleList != null && delayruleList.size() > 0){
							DelayRule delayRule	= delayruleList.get(0);
							// Cleared only when a delay rule is present, so a reply without
							// delayRuleList keeps the previous rules.
							ruleItemList.clear();
							if (!StringUtil.isNull(delayRule.getContent())) {
								List<RuleItem> ruleItems	= DataAccessFacade.gson.fromJson(delayRule.getContent(), new TypeToken<List<RuleItem>>(){}.getType());
								if (ruleItems != null && ruleItems.size() > 0) {
									// If any item has an mprice above 0, only such items are kept;
									// otherwise all are. Either way, units 2 and 4 are dropped.
									// For items with units 1 (mprice 0), 3 (mprice 50) and 5
									// (mprice 0), only the unit 3 item remains.
									boolean bMPrice	= false;
									for (int i = 0; i < ruleItems.size(); i++) {
										if (ruleItems.get(i).getMprice() > 0) {	//优惠价
											bMPrice	= true;
											break;
										}
									}
									if (bMPrice) {
										for (int i = 0; i < ruleItems.size(); i++) {
											if (ruleItems.get(i).getMprice() > 0
													&& ruleItems.get(i).getUnit() != 2
													&& ruleItems.get(i).getUnit() != 4) {
												ruleItemList.add(ruleItems.get(i));
											}
										}
									} else {
										for (int i = 0; i < ruleItems.size(); i++) {
											if (ruleItems.get(i).getUnit() != 2
													&& ruleItems.get(i).getUnit() != 4) {
												ruleItemList.add(ruleItems.get(i));
											}
										}
									}
								}
							}
						}
					}
					// With no usable rule, a single rule is built from the space's own price and
					// payment unit. This fallback bypasses the unit filter above.
					if (ruleItemList.size() == 0 && curParkSpace != null) {
						RuleItem ruleItem	= new RuleItem();
						ruleItem.setPrice(curParkSpace.getPrice());
						ruleItem.setUnit(curParkSpace.getPaymentUnit());
						ruleItemList.add(ruleItem);
					}
					
					// Discounts are loaded before calculateDelay because it reads discountItems.
					// showUnit then installs the cap for the chosen unit.
					if (ruleItemList.size() > 0) {
						curRuleItem	= ruleItemList.get(0);
						initDiscountInfo(curRuleItem);
						calculateDelay(curRuleItem, renewTime);
						updatePrice(renewTime);
						showUnit(curRuleItem.getUnit());
					}
					// Runs even when no rule exists, so the chooser arrow is hidden for empty or
					// single-rule lists.
					initRentInfo();
				}
                else{
                	showToast("获取车位信息失败!");
                }
			}
			
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String error) {
				// A network error only toasts; every field keeps its previous value.
				showToast("获取车位信息失败!");
			}
			
		}, new OnNetCheckListener() {

			@Override
			public void netCheckER() {
				
			}
			
		});
	}

	/**
	 * Requests one bill (offset 0, rows 1) with orderStatus 1 and billType 4 for the current user.
	 * The space query is sent only after this reply succeeds.
	 */
	private void queryOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", ""+UserConfig.getUserID());
		params.put("offset", ""+0);
		params.put("rows", ""+1);
		params.put("orderStatus", "" + 1);
		params.put("plate", "");
		params.put("billType", "" + 4);
		
		NetUtil.request(this, 0, NetUrl.getOrdersURL(), params, new NetUtil.NetListenerR() {

			@Override
			public void onResponse(ResultInfo result) {
				if (result != null && result.isSuccess()){
					
					List<AppBill> billList =(List<AppBill>)result.getData().get("billList");
				// A missing or empty billList leaves appBill unchanged and still proceeds to the
				// space query.
				if (billList != null && billList.size() > 0){
						appBill = billList.get(0);
					}
				
					queryParkSpace(parkID, parkingSpaceID);
				}
				else{
					String msg = "查询失败";
					if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()){
						msg = result.getMessage(); 
						}
					showToast(msg); 
					} 
				} 
			}, new NetUtil.NetListenerError() { 
 
				@Override
				public void onErrorResponse(String error) {
					
			}
			
		}, new OnNetCheckListener() {

			@Override
			public void netCheckER() {
				
			}
			
		});
	}

	/**
	 * In max-delay mode the cap follows the unit: 1 uses maxDay, 2 or 3 use maxMonth, 4 or 5 use
	 * maxYear. For example, unit 3 with maxMonth 2 and renewTime 5 sets maxUnits to 2, and the
	 * check below resets renewTime to minUnits.
	 */
	private void updateMinMaxTime(int unit) {
		if(hasMaxDelayTime) {
		switch(unit) {
		case 1:
			 maxUnits=this.maxDay;
			 break;
		case 2:
		case 3:
			 maxUnits=this.maxMonth;
			 break;
		case 4:
		case 5:
			 maxUnits=this.maxYear;
			 break;
		}
	   }
		// Applies in both modes, so a count above the current cap always falls back to minUnits.
		if(this.renewTime>this.maxUnits)
		renewTime = this.minUnits;
	}
	
	private void showUnit(int unit) {
		// Runs before the label is set, so maxUnits already matches the unit the label names.
		updateMinMaxTime(unit);
		switch (unit) {
		case 1:
			tvTimeUnit.setText("日");
			break;
		case 2:
		case 3:
			tvTimeUnit.setText("月");
			break;
		case 4:
		case 5:
			tvTimeUnit.setText("年");
			break;
		default:
			break;
		}
	}
	
	private void registerReceivers() {
		IntentFilter filter	= new IntentFilter();
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ADD_PARKSPACEORDER"); 
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_ORDERS");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACEINFO"); 
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACEORDER");
		 
		// ADD_PARKSPACEORDER repeats payRequest's reply handling, GET_ORDERS repeats queryOrder's,
		// and GET_PARKSPACEINFO repeats queryParkSpace's. WX_PAY_FINISH ends the WeChat flow, and
		// GET_PARKSPACEORDER reloads the unit bounds.
		receiver	= new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_ADD_PARKSPACEORDER")) {
					pd.hide();
					
					ResultInfo result = (ResultInfo)intent.getSerializableExtra("result");
					
					if (result != null && result.isSuccess()) {
						// An "order" entry means payment must go through an SDK, so the order is
						// stored and pay() is called.
						if (result.getData().containsKey("order")	&& result.getData().get("order") != null) {
							isBulidOrder = true;
							
							OrderBO order = (OrderBO)result.getData().get("order");					
							curOrder = order;
							pay(order);
						}
						else if (result.getData().containsKey("finishPay")
							&& (Integer)result.getData().get("finishPay") == 1) {
							if (result.getData().containsKey("orderCode")
									&& !StringUtil.isNullorSpace((String)result.getData().get("orderCode").toString()))
							{                                                                                                           
								// The value's string form has its double quotes removed, so a code
								// serialized inside quotes becomes the bare code.
								final String orderCode = result.getData().get("orderCode").toString().replace("\"", "");
								tv_right_button.setText("支付完成");
								tv_right_button.setEnabled(false);
								tv_right_button.setClickable(false);
								notCancelPd.show("即将转入账单详情...");
								// The button is locked first. After 3000 ms the dialog closes, the
								// detail screen opens with CLEAR_TOP and NEW_TASK flags, and this
								// activity finishes.
								handle1.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (notCancelPd != null) {
											notCancelPd.hide();
										}
										Intent intent = new Intent(MyParkSpaceRenewActivity.this,MyParkSpaceOrderActivity.class);
										intent.putExtra("showType", 0);
										intent.putExtra("orderCode", orderCode);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								}, 3000);
							}
							 else {
								showToast("支付失败");
								tv_right_button.setClickable(true);
								tv_right_button.setEnabled(true);
							  }
							}
						} else {		
							tv_right_button.setClickable(true);
							tv_right_button.setEnabled(true);
							
							String msg	= "未知错误";
							if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
								msg	= result.getMessage();
							}
							showToast(msg);	
						}
					}
				else if(intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH")) {
					// Defaults to -1 when the extra is missing. Only 0 marks the button complete,
					// but navigation happens for every value.
					int result = intent.getIntExtra("result", -1);
					wxPay_pd.hide();
					if(result==0) {
						tv_right_button.setText("支付完成");
						tv_right_button.setEnabled(false);
						tv_right_button.setClickable(false);
					}
					notCancelPd.show("即将跳转到账单详情...", false);
					handle1.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(notCancelPd != null) {
								notCancelPd.hide();
							}
							Intent intent = new Intent(MyParkSpaceRenewActivity.this, MyParkSpaceOrderActivity.class);
							intent.putExtra("showType", 0);
							// When no order was stored, the orderCode extra is left out entirely.
							if(curOrder!=null) {
								intent.putExtra("orderCode", curOrder.getOrderCode());
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}, 3000);
				} else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_ORDERS")) {
					ResultInfo result = (ResultInfo)intent.getSerializableExtra("result");
					if (result != null && result.isSuccess()) {
						List<AppBill> billList =(List<AppBill>)result.getData().get("billList");
						if (billList != null && billList.size() > 0){
							appBill = billList.get(0);
						}
						queryParkSpace(parkID, parkingSpaceID);
					}else {
						// On failure the toast shows the server message, or an empty text when
						// there is none.
						String msg = "";
						if (result != null && result.getMessage() != null) {
							msg = result.getMessage();
						}
						showToast(msg);
					}
				} else if(intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACEINFO")){
					ResultInfo result = (ResultInfo)intent.getSerializableExtra("result");
					if (result != null && result.isSuccess()){
						if (result.getData().containsKey("parkspaceList")){
							List<AppParkingSpace> spaceList = (List<AppParkingSpace>)result.getData().get("parkspaceList");
							if (spaceList != null && spaceList.size() > 0){
								// Unlike queryParkSpace, this path does not rewrite the displayed
								// space code.
								curParkSpace = spaceList.get(0);
			            		chargeType = curParkSpace.getChargeType();
			            		showPayType(curParkSpace);
				            }
							else{
				            	String msg = "";
				            	if (result.getMessage() != null){
				            		msg = result.getMessage();
				            	}
				            	showToast(msg);
				            }
						}
						if (result.getData().containsKey("delayRuleList")){
							List<DelayRule> delayruleList = (List<DelayRule>)result.getData().get("delayRuleList");
							if (delayruleList != null && delayruleList.size() > 0){
								DelayRule delayRule	= delayruleList.get(0);
								ruleItemList.clear();
								if (!StringUtil.isNull(delayRule.getContent())) {
									List<RuleItem> ruleItems	= DataAccessFacade.gson.fromJson(delayRule.getContent(), new TypeToken<List<RuleItem>>(){}.getType());
									if (ruleItems != null && ruleItems.size() > 0) {
										boolean bMPrice	= false;
										for (int i = 0; i < ruleItems.size(); i++) {
											if (ruleItems.get(i).getMprice() > 0) {	//优惠价
												bMPrice	= true;
												break;
											}
										}
										if (bMPrice) {
											for (int i = 0; i < ruleItems.size(); i++) {
												if (ruleItems.get(i).getMprice() > 0
														&& ruleItems.get(i).getUnit() != 2
														&& ruleItems.get(i).getUnit() != 4) {
													ruleItemList.add(ruleItems.get(i));
												}
											}
										} else {
											for (int i = 0; i < ruleItems.size(); i++) {
												if (ruleItems.get(i).getUnit() != 2
														&& ruleItems.get(i).getUnit() != 4) {
													ruleItemList.add(ruleItems.get(i));
												}
											}
										}
									}
								}
							}
						}
						if (ruleItemList.size() == 0 && curParkSpace != null) {
							RuleItem ruleItem	= new RuleItem();
							ruleItem.setPrice(curParkSpace.getPrice());
							ruleItem.setUnit(curParkSpace.getPaymentUnit());
							ruleItemList.add(ruleItem);
						}
						
						if (ruleItemList.size() > 0) {
							curRuleItem	= ruleItemList.get(0);
							initDiscountInfo(curRuleItem);
							calculateDelay(curRuleItem, renewTime);
							updatePrice(renewTime);
							showUnit(curRuleItem.getUnit());
						}
						initRentInfo();
					}
	                else{
	                	showToast("获取车位信息失败!");
	                }
				} else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACEORDER")) {
					// The new space order resets minUnits, renewTime and maxUnits. Only the
					// displayed count and start row are refreshed here.
					pd.hide();
					ResultInfo result = (ResultInfo)intent.getSerializableExtra("result");
						if (result != null && result.isSuccess()) {
						List<ParkingSpaceOrder> orderList = (List<ParkingSpaceOrder>)result.getData().get("parkSpaceOrderList");
						if (orderList != null && orderList.size() > 0) {
							curSpaceOrder = orderList.get(0);
							
							minUnits = curSpaceOrder.getMinUnits();
							renewTime = minUnits;
							maxUnits = curSpaceOrder.getMaxUnits();
						
							refreshUnit();
						}
					} else {
						showToast("获取续车位费信息失败");
					}
				}
			}
			
		};
		
		registerAppReceiver(receiver, filter);
	}
	
	/**
	 * Rebuilds discountItems for the given rule, from mdiscount when mprice is above 0 and from
	 * discount otherwise. A null rule leaves the list untouched.
	 */
	private void initDiscountInfo(RuleItem ruleItem) {
		if (ruleItem == null) {
			return;
		}
		discountItems.clear();
		if (ruleItem.getMprice() > 0) {
			// Discount strings have the form "a,b;c,d". The first field of each entry goes to
			// num and the second to discount. Entries with fewer than two fields are skipped,
			// and entries that fail to parse are logged and skipped.
			String[] discountStrs = StringUtil.isNull(ruleItem.getMdiscount()) ? new String[0] : ruleItem.getMdiscount().split(";");
			
			for (int i = 0; i < discountStrs.length; i++) {
				String[] discountStr = discountStrs[i].split(",");
				if (discountStr.length >= 2) {
					try {
						DiscountItem discountItem = new DiscountItem();
						discountItem.setNum(Integer.parseInt(discountStr[0]));
						discountItem.setDiscount(Double.parseDouble(discountStr[1]));
						discountItems.add(discountItem);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		} else if (!StringUtil.isNull(ruleItem.getDiscount()))	{
			String[] discountStrs = ruleItem.getDiscount().split(";");
			for (int i = 0; i < discountStrs.length; i++) {
				// Skips empty entries, such as the one between two consecutive semicolons.
				if (StringUtil.isNull(discountStrs[i])) {
					continue;
				}
				String[] discountStr = discountStrs[i].split(",");
				if (discountStr.length >= 2) {
					try {
						DiscountItem discountItem = new DiscountItem();
						discountItem.setNum(Integer.parseInt(discountStr[0]));
						discountItem.setDiscount(Double.parseDouble(discountStr[1]));
						discountItems.add(discountItem);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		}
		// Sorts ascending by num, so "5,20;3,10" becomes tier 3 with discount 10 followed by tier
		// 5 with discount 20.
		Collections.sort(discountItems, new Comparator<DiscountItem>() {

			@Override
			public int compare(DiscountItem lhs, DiscountItem rhs) {
				if (lhs.getNum() > rhs.getNum()) {
					return 1;
				} else if (lhs.getNum() < rhs.getNum()) {
					return -1;
				}
				return 0;
			}
		});
	}
	
	private void initRentInfo(){
		// With fewer than two rules the chooser cannot open. Otherwise each rule's row is shown,
		// and month and year rows keep the exact unit code in their tag. When two rules share a
		// row, the later one's code wins.
		if (ruleItemList.size() <= 1) {
			imgChangeUnit.setVisibility(View.GONE);
			llChangeUnit.setClickable(false);
		} else {
			imgChangeUnit.setVisibility(View.VISIBLE);
			llChangeUnit.setClickable(true);
			
		for (int i=0;i<ruleItemList.size();i++){
			switch (ruleItemList.get(i).getUnit()){
			case 1:
				llRentByDay.setTag(1);
				llDayLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
			case 3:
				llRentByMonth.setTag(ruleItemList.get(i).getUnit());
				llMonthLayout.setVisibility(View.VISIBLE);
				break;
			case 4:
			case 5:
				llRentByYear.setTag(ruleItemList.get(i).getUnit());
				llYearLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	   }
	}
	
	/**支持的支付方式*/
	private void showPayType(AppParkingSpace curParkSpace2) {
		// Bit 0 enables the Alipay box, bit 1 the WeChat box, and bit 5 shows the payType 6 row.
		// For example, 33 enables Alipay and the payType 6 row but disables WeChat. A value of 0
		// enables Alipay and WeChat without changing the payType 6 row, and a negative value
		// disables both boxes and the pay button.
		int supportType	= curParkSpace2.getSupportPayType();
		if (supportType == 0) {
			rlyWeiXinPay.setAlpha(1f);
			cbWeiXin.setEnabled(true);
			rlyAliPay.setAlpha(1f);
			cbZhifubao.setEnabled(true);
		} else if (supportType < 0) {
			rlyWeiXinPay.setAlpha(0.3f);
			cbWeiXin.setEnabled(false);
			rlyAliPay.setAlpha(0.3f);
			cbZhifubao.setEnabled(false);
			tv_right_button.setEnabled(false);
		} else {
			if ((supportType & 1) == 1) {
				rlyAliPay.setAlpha(1f);
				cbZhifubao.setEnabled(true);
			} else {
				rlyAliPay.setAlpha(0.3f);
				cbZhifubao.setEnabled(false);
			}
			if (((supportType >> 1) & 1) == 1) {
				rlyWeiXinPay.setAlpha(1f);
				cbWeiXin.setEnabled(true);
			} else {
				rlyWeiXinPay.setAlpha(0.3f);
				cbWeiXin.setEnabled(false);
			}
			if (((supportType >> 5) & 1) == 1) {
				rl_yzf.setVisibility(View.VISIBLE);
				v_yizhifu.setVisibility(View.VISIBLE);
				cb_yzf.setEnabled(true);
			} else {
				rl_yzf.setVisibility(View.GONE);
				v_yizhifu.setVisibility(View.GONE);
				cb_yzf.setEnabled(false);
			}
		}
		// The first enabled box, in the order Alipay, WeChat, payType 6, is checked, and its
		// listener sets payType.
		if (cbZhifubao.isEnabled()) {
			cbZhifubao.setChecked(true);
		} else if (cbWeiXin.isEnabled()) {
			cbWeiXin.setChecked(true);
		} else if (cb_yzf.isEnabled()) {
			cb_yzf.setChecked(true);
		}
	}
	
	private void refreshUnit()	{
		// Shows minUnits as the starting count. The next line dereferences curSpaceOrder.
		tvRenewTime.setText("" + minUnits);
		if(curSpaceOrder.getSpaceTimeStatus()==0) {
			rl_delay_stattime.setVisibility(View.GONE);
			v_delay_starttime.setVisibility(View.GONE);
		} else {
			rl_delay_stattime.setVisibility(View.VISIBLE);
			v_delay_starttime.setVisibility(View.VISIBLE);
			tv_validTime_from.setText(StringUtil.formatDate(curSpaceOrder.getStartDelayTime(), Format.DATA_FORMAT_YMD_CH.toString())); 
		}
	}
	
	/**
	 * 发起支付请求<br>
	 * 尚未生成订单时新建车位续费订单，已生成订单时更换该订单的支付方式
	 */
	private void payRequest() {
		if(curParkSpace == null){
			showToast("车位信息为空");
			return;
		}
		
		// The button stays disabled while the request runs so a second tap cannot send a
		// duplicate. The failure branches below re-enable it.
		pd.show(getResources().getString(R.string.pd_handle));
		tv_right_button.setClickable(false);
		tv_right_button.setEnabled(false);
		
		Map<String,String> params = new HashMap<>();
		String url ;
		if(!isBulidOrder){
			url = NetUrl.getAddParkingSpaceOrderUrl();
			params.put("userID", Integer.toString(UserConfig.getUserID()));
			params.put("parkID", "" + parkID);
			params.put("payType", "" + payType);
			// Two decimals, so 90 is sent as 90.00. start and end come from the calculateDelay
			// call that onClick makes just before this.
			params.put("totalPrice", String.format("%.2f", dTotalPrice));
			params.put("parkingSpaceID",""+curParkSpace.getParkingSpaceID());
			params.put("start", DateUtils.dateTimeToStr(startTime));
			params.put("end", DateUtils.dateTimeToStr(endTime));
		}
		else{
			url = NetUrl.changePayURL();
			params.put("userID", Integer.toString(UserConfig.getUserID()));
			params.put("payType", "" + payType);
			// The change-pay request needs only the new payType, the device IP and the existing
			// order's code.
			params.put("spbill_create_ip", PelraraApplication.getLocalIpAddress());
			params.put("orderCode",""+curOrder.getOrderCode());
		}
		NetUtil.request(this, 0, url, params, new NetUtil.NetListenerR() {
			
			@Override
			public void onResponse(ResultInfo result) {
				pd.hide();
				if (result != null && result.isSuccess()) {
					// An "order" entry hands off to pay(). finishPay 1 together with a non-blank
					// orderCode locks the button and opens the detail screen after 3000 ms.
					if (result.getData().containsKey("order")	&& result.getData().get("order") != null) {
						isBulidOrder = true;

						OrderBO order = (OrderBO)result.getData().get("order");					
						curOrder = order;
						pay(order);
					}
					else if (result.getData().containsKey("finishPay")	&& (Integer)result.getData().get("finishPay") == 1) {	//成功
						if (result.getData().containsKey("orderCode")
								&& !StringUtil.isNullorSpace((String)result.getData().get("orderCode").toString()))
						{
							final String orderCode = result.getData().get("orderCode").toString().replace("\"", "");
							tv_right_button.setText("支付完成");
							tv_right_button.setEnabled(false);
							tv_right_button.setClickable(false);
							notCancelPd.show("即将转入账单详情...");
							handle1.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (notCancelPd != null) {
										notCancelPd.hide();
									}
									Intent intent = new Intent(MyParkSpaceRenewActivity.this,MyParkSpaceOrderActivity.class);
									intent.putExtra("showType", 0);
									intent.putExtra("orderCode", orderCode);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}, 3000);
						}
						else{
							showToast("支付失败");
							tv_right_button.setClickable(true);
							tv_right_button.setEnabled(true);
						}
					}
				} else {
					tv_right_button.setClickable(true);
					tv_right_button.setEnabled(true);
					
					String msg	= "未知错误";
					if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
						msg	= result.getMessage();
					}
					showToast(msg);
				}
			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String error) {
				// Timeouts toast and re-enable the button so the user can retry.
				pd.hide();
				showToast("连接超时，请稍后重试");
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
			}
		}, new OnNetCheckListener() {

			@Override
			public void netCheckER() {
				// A failed network check closes the dialog and re-enables the button without a
				// message.
				pd.hide();
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
			}
		});
	}
	
	/**
	 * Dispatches the server order to the SDK matching payType; any other payType value does
	 * nothing here.
	 */
	public void pay(final OrderBO order) {
		/**
		 * 判断所选的支付方式
		 */
		if (payType == 1) { //支付宝支付

			// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts
			// its result string to mHandler. The try guards only the thread start.
			try {
				// 调用支付宝客户端支付
				new Thread() {

					@Override
					public void run() {
						PayTask alipay = new PayTask(MyParkSpaceRenewActivity.this);
						String result = alipay.pay(order.getAlipayString());

						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
				showToast(getResources().getString(R.string.remote_call_failed));
			}
		} else if(payType == 2) { //当支付方式为微信支付时
			
			// A non-empty errCode other than SUCCESS aborts with a toast, keeps the order and
			// re-enables the button so another method can be chosen.
			if(order.getErrCode()!=null && !"".equalsIgnoreCase(order.getErrCode()) && !order.getErrCode().equalsIgnoreCase("SUCCESS")){
				showToast("支付失败，请您重试或者更换支付方式");
				this.curOrder	= order;
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
				return;
			}
			
			try {
				
				Log.e(TAG, "Prepay_id = " + order.getPrepay_id());
				
				// When WXPayTool returns null, nothing is sent and no dialog appears.
				PayReq req    = WXPayTool.getPayReq(order.getWxPayData());

				if(req != null){
					wxApi.registerApp(order.getWxPayData().getAppID());
					wxApi.sendReq(req);
					
					// This non-cancelable dialog stays up until the finish broadcast or onRestart
					// hides it.
					wxPay_pd.show("微信支付转入中...", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(getResources().getString(R.string.remote_call_failed));
			}
		} else if(payType == 6)//易支付
		{
			// The order string goes to paymentTask only when Rsa.doCheck verifies paySign over it
			// against the embedded public key string. Otherwise a toast appears and the button is
			// re-enabled.
			if (Rsa.doCheck(order.getBestPayString(), order.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
				paymentTask.pay(order.getBestPayString());
			} else {
				showToast("验签错误");
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
			}
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back with the WeChat dialog still showing means no finish broadcast has hidden it
		// yet. For WeChat orders the dialog is closed and the button re-enabled for another
		// attempt.
		if(isBulidOrder){
			if(wxPay_pd!=null&&wxPay_pd.isShowing()){
				wxPay_pd.hide();
				if(curOrder!=null && payType==2){
					showToast("请重新支付");
					tv_right_button.setEnabled(true);
					tv_right_button.setClickable(true);
				}
			}
		}
	}
	private void unregisterReceivers(){
		unregisterReceiver(receiver);
	}
	
	@Override 
	protected void onDestroy() {
		// Dialogs are dismissed before super.onDestroy so none outlives the activity's window.
		if (pd != null) {
			pd.dismiss();
		}
		if (wxPay_pd != null) {
			wxPay_pd.dismiss();
		}
		if (notCancelPd != null) {
			notCancelPd.dismiss();
		}
		unregisterReceivers();
		super.onDestroy();
	}

	
	@Override
	public void goBack(View v) {
		finish();
	}

	/**
	 * Shows only what the last calculateDelay call left in the fields, so it must run after that
	 * call to show current numbers.
	 */
	private void updatePrice(int minUnits) {
		tvRenewTime.setText("" + renewTime);
		tvTotalPrice.setText("" +df.format(dTotalPrice));
		tv_money.setText(""+df.format(dTotalPrice));
		tvValidTimeTo.setText(StringUtil.formatDate(endTime, Format.DATA_FORMAT_YMD_CH.toString()));
	}

	private void updateRenewTime(int rTime, int num) {
		// Refuses to step below minUnits or above maxUnits, showing a toast and leaving renewTime
		// unchanged. With minUnits 1 and maxUnits 12, 12 plus 1 is refused, while 11 plus 1 gives
		// 12.
		if (rTime <= minUnits && num < 0) {
			showToast("不能少于最小续费时长");
			return ;
		}
		if (rTime >= maxUnits && num > 0) {
			showToast("不能大于最大续费时长");
			return ;
		}
		
		renewTime = rTime +num;
		// A result below 0 is clamped to 0, and minUnits is lowered to match.
		if (renewTime < 0){
			renewTime = 0;
			minUnits = renewTime;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_title:
			goBack(v);
			break;
		case R.id.ll_change_unit:
			rlChangeRentUnit.setVisibility(View.VISIBLE);
			rlChangeRentUnit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
			break;
		case R.id.ll_cancel:
			rlChangeRentUnit.setVisibility(View.GONE);
			rlChangeRentUnit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
			break;
		case R.id.ll_rent_by_day:
			// In max-delay-time mode, a cap of 0 or less means this unit cannot be chosen. The tap
			// is refused before renewTime or the rule changes.
			if (hasMaxDelayTime && this.maxDay<=0) {
				showToast("最大延期时间不支持按日续费");
				return;
			}
			// Choosing a unit restarts the count at 1 before changeRentRule recomputes the window
			// and price.
			renewTime = 1;
			rentUnit = 1;
			changeRentRule(rentUnit);
			break;
		case R.id.ll_rent_by_month:
			if (hasMaxDelayTime && this.maxMonth<=0) {
				showToast("最大延期时间不支持按月续费");
				return;
			}
			renewTime = 1;
			// The tag holds the exact month unit code that initRentInfo stored.
			rentUnit = Integer.parseInt(llRentByMonth.getTag()!=null?llRentByMonth.getTag().toString():"");
			changeRentRule(rentUnit);
			break;
		case R.id.ll_rent_by_year:
			if (hasMaxDelayTime && this.maxYear<=0) {
				showToast("最大延期时间不支持按年续费");
				return;
			} 
			renewTime = 1;
			rentUnit = Integer.parseInt(llRentByYear.getTag()!=null?llRentByYear.getTag().toString():"");
			changeRentRule(rentUnit);
			break;
		case R.id.tv_right_button:
			// Payment goes ahead only when invalid() returns true. The window and total are
			// recomputed first so the request sends what the screen shows.
			if(invalid()) {
				calculateDelay(curRuleItem, renewTime);
				updatePrice(renewTime);
				payRequest();
			}
			else{
				showToast("请先安装微信或者更换支付方式");
			}
			break;
		case R.id.ll_subtract:
			// A refused step leaves renewTime unchanged, and the recompute then reproduces the
			// same values.
			updateRenewTime(renewTime, -1);
			calculateDelay(curRuleItem, renewTime);
			updatePrice(renewTime);
			break;
		case R.id.ll_plus:
			updateRenewTime(renewTime, 1);
			calculateDelay(curRuleItem, renewTime);
			updatePrice(renewTime);
			break;
		}
	}
	
	/**
	 * For payType 2 this returns whether the WeChat client is installed; every other payType
	 * returns true.
	 */
	private boolean invalid() {
		if (payType == 2) {
			return PelraraApplication.isWXClientInstalled(this);
		}
		return true;
	}

	private void changeRentRule(int rentUnit) {
		// Picks the first rule with the matching unit. If none matches, curRuleItem stays as it
		// was.
		for (int i = 0; i < ruleItemList.size(); i++){
			if (rentUnit == ruleItemList.get(i).getUnit()){
				curRuleItem = ruleItemList.get(i);
		    break;
			}
		}
		initDiscountInfo(curRuleItem);
		// showUnit runs before calculateDelay so the new unit's cap can reset renewTime before the
		// price is computed.
		showUnit(rentUnit);
		calculateDelay(curRuleItem, renewTime);
		updatePrice(renewTime);
		rlChangeRentUnit.setVisibility(View.GONE);
		rlChangeRentUnit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
	}

	/**
	 * Computes the renewal window and total for the rule and count, leaving the results in
	 * startTime, endTime and dTotalPrice. A null rule changes nothing.
	 */
	public void calculateDelay(RuleItem ruleItem, int renewTime) {
		if (ruleItem == null){
			return;
		}
		if(hasMaxDelayTime) {
			// In max-delay mode the renewal starts at startDelayTime; otherwise it starts at the
			// space's valid end time, or null when the space is unknown.
			startTime=startDelayTime;
		} else {
			startTime=curParkSpace != null ? curParkSpace.getValidEndTime() : null;
		}
		// Returning here leaves endTime and dTotalPrice at their previous values, though startTime
		// has already been reassigned above.
		if (renewTime < 1 || startTime == null){
			return;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		
		startTime = calendar.getTime();
		Date startDate	= startTime;
		Date endDate	= null;
		switch (ruleItem.getUnit()) {
		case 1:
			endDate	= DateUtils.getDateBeforeOrAfterDays(startDate, renewTime);
			break;
		case 2: {
			// 按自然月：从当月1日起，到第renewTime个月的月末
			Calendar calendar1	= Calendar.getInstance();
			calendar1.setTime(startTime);
			// Calendar's leniency rolls a month index past December into the following year. With
			// renewTime 3 and a start in mid-month, the window runs from the 1st of that month to
			// the last day of the month two months later.
			calendar1.set(Calendar.DAY_OF_MONTH, 1);
			startDate	= calendar1.getTime();
			Calendar calendar2	= Calendar.getInstance();
			calendar2.setTime(startTime);
			calendar2.set(Calendar.DAY_OF_MONTH, 1);
			calendar2.set(Calendar.MONTH, calendar2.get(Calendar.MONTH) + renewTime - 1);
			// getActualMaximum gives the real length of the target month, so the end lands on its
			// last day.
			calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
			endDate	= calendar2.getTime();
			break;
		}
		case 3:
			// Keeps the actual start day and shifts it by renewTime months through DateUtils; the
			// days and years cases do the same with their units.
			endDate	= DateUtils.getDateBeforeOrAfterMonthes(startDate, renewTime);
			break;
		case 4: {
			// 按自然年：从当年1月1日起，到第renewTime年的年末
			Calendar calendar1	= Calendar.getInstance();
			calendar1.setTime(startTime);
			// With renewTime 2, the window runs from the first day of the start's year to the last
			// day of the following year.
			calendar1.set(Calendar.DAY_OF_YEAR, 1);
			startDate	= calendar1.getTime();
			Calendar calendar2	= Calendar.getInstance();
			calendar2.setTime(startTime);
			calendar2.set(Calendar.YEAR, calendar2.get(Calendar.YEAR) + renewTime - 1);
			calendar2.set(Calendar.DAY_OF_YEAR, calendar2.getActualMaximum(Calendar.DAY_OF_YEAR));
			endDate	= calendar2.getTime();
			break;
		}
		case 5:
			endDate	= DateUtils.getDateBeforeOrAfterYears(startDate, renewTime);
			break;
		default:
			break;
		}
		
		// Formatting as a date and parsing back drops the time of day, so the window covers whole
		// dates.
		startTime	= DateUtils.strToDate(StringUtil.formatDate(startDate, Format.DATA_FORMAT_YMD_EN.toString()));
		endTime		= DateUtils.strToDate(StringUtil.formatDate(endDate, Format.DATA_FORMAT_YMD_EN.toString()));
		if (ruleItem.getMprice() > 0) {	//优惠价
			// For example, an mprice of 20 with renewTime 5 gives 100.
			dTotalPrice	= ruleItem.getMprice() * renewTime;
		} else {
			dTotalPrice	= ruleItem.getPrice() * renewTime;
		}
		if (discountItems.size() > 0) {
			// Takes the last tier whose num does not exceed the field renewTime, and callers pass
			// that same field. With tiers 3→10 and 6→30 and renewTime 5, index stops at 0, so the
			// total of 100 becomes 90.
			int index	= -1;
			for (int i = 0; i < discountItems.size(); i++) {
				if (discountItems.get(i).getNum() > this.renewTime) {
					break;
				}
				index	= i;
			}
			if (index >= 0) {	//有优惠
				dTotalPrice	= dTotalPrice - discountItems.get(index).getDiscount();
			}
		}
		// A discount larger than the total, such as 15 off 10, yields 0 rather than a negative
		// amount.
		if (dTotalPrice < 0) {
			dTotalPrice	= 0;
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open chooser panel; only when the panel is hidden does the key
		// reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && rlChangeRentUnit.getVisibility() == View.VISIBLE) {
			rlChangeRentUnit.setVisibility(View.GONE);
			rlChangeRentUnit.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * 支付宝支付之后
	 * */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread when the activity is constructed, so
			// handleMessage can touch views. The Alipay thread posts RQF_PAY here.
			switch (msg.what) {
			case RQF_PAY:
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();
				// Only status "9000" locks the button as paid; every status still leads to the
				// detail screen.
				if (resultStatus.equals("9000")) { //判断支付是否成功
					tv_right_button.setText("支付完成");
					tv_right_button.setEnabled(false);
					tv_right_button.setClickable(false);
				}
				notCancelPd.show("即将跳转到账单详情...", false);
				handle1.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (notCancelPd != null) {
							notCancelPd.hide();
						}
						Intent intent = new Intent(MyParkSpaceRenewActivity.this,MyParkSpaceOrderActivity.class);
						intent.putExtra("showType", 0);
						// Reads the order stored by payRequest or the broadcast before pay()
						// started.
						intent.putExtra("orderCode", curOrder.getOrderCode());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}, 3000);
				break;
			case TIME_OUT:
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// RESULT_OK locks the button as paid. Every result code for this request then opens the
		// detail screen after 3000 ms.
		if (requestCode == YIZHIFU_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				tv_right_button.setText("支付完成");
				tv_right_button.setEnabled(false);
				tv_right_button.setClickable(false);
			}
			notCancelPd.show("即将跳转到账单详情...", false);
			handle1.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (notCancelPd != null) {
						notCancelPd.hide();
					}
					Intent intent = new Intent(MyParkSpaceRenewActivity.this,MyParkSpaceOrderActivity.class);
					intent.putExtra("showType", 0);
					intent.putExtra("orderCode", curOrder.getOrderCode());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}, 3000);
		}
	}
}
