/*
 * Shows the user's unpaid parking records from the launching intent and lets them choose one
 * payment method, limited by the first record's support bitmask. Then it asks the server to build
 * an order, or to change the pay method of the order it already built. The signed payment data
 * goes to the chosen channel: payType 1 runs PayTask on a worker thread, 2 sends a WeChat PayReq,
 * 6 uses PaymentTask, and 7 opens the CMB app or a web page. Completion comes back through
 * mHandler, the WeChat-finish broadcast, onActivityResult or a finishPay reply; each waits 3000 ms
 * and then opens OrderDetailActivity. State shared across these steps is payType, isBulidOrder,
 * curOrder and the pay button's enabled flag, which blocks repeat requests.
 */
package cn.com.pelrara.mobilepark.order;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UnpayFee;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.wxapi.WXPayTool;
import cn.com.pelrara.util.Rsa;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.YiWangTongUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.alipay.sdk.app.PayTask;
import com.bestpay.app.PaymentTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as click listener for the pay button and the Alipay and WeChat rows, but onClick acts
 * only on the pay button's id.
 */
public class OrderUnPayActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = OrderUnPayActivity.class.getSimpleName();
	/**
	 * hanle finishes the activity on what == MFINISH; RQF_PAY tags the Alipay result that the
	 * payment thread sends to mHandler.
	 */
	private static final int MFINISH = 0;
	private static final int RQF_PAY = 1;
	private BroadcastReceiver receiver = null;
	/**
	 * Stays false until the server returns an order; after that buildOrder sends a change-pay
	 * request with curOrder's code instead of creating another order.
	 */
	private boolean isBulidOrder = false;
	private int type = 0;
	private UnpayRecord unpayRecord = null;
	private UnpayFee unpayFee = new UnpayFee();
	private String curPlate = "";
	/**
	 * Selected method code (1, 2, 6 or 7), sent to the server and switched on in pay(OrderBO); set
	 * only by the checkbox listeners and starting at 1 to match the Alipay box checked in
	 * initView.
	 */
	private int payType = 1;

	@BindView(R.id.tv_money)
	TextView tv_money;
	@BindView(R.id.ll_unpay)
	LinearLayout ll_unpay;
	@BindView(R.id.cb_zfb)
	CheckBox cbZfb;
	@BindView(R.id.cb_wx)
	CheckBox cbWx;
	@BindView(R.id.cb_yzf)
	CheckBox cb_yzf;
	@BindView(R.id.cb_ywt)
	CheckBox cbYwt;
	@BindView(R.id.orderZfbImage)
	ImageView orderZfbImage;
	@BindView(R.id.orderWxImage)
	ImageView orderWxImage;
	@BindView(R.id.tv_right_button)
	TextView tv_right_button;// 支付button
	@BindView(R.id.rl_wx)
	RelativeLayout rlWx;
	@BindView(R.id.rl_aliPay)
	RelativeLayout rlAliPay;
	@BindView(R.id.rl_yzf)
	RelativeLayout rl_yzf;
	@BindView(R.id.rl_ywt)
	RelativeLayout rlYwt;
	@BindView(R.id.v_yizhifu)
	View v_yizhifu;
	@BindView(R.id.v_yiwangtong)
	View vYiwangtong;
	@BindView(R.id.sv_order_unpay)
	ScrollView sv_order_unpay;
	/**
	 * Request code that onActivityResult checks before treating the returned result as a payment
	 * outcome.
	 */
	private static final int YIZHIFU_REQUEST_CODE = 1000;
	private CustomProgressDialog pd;
	// ===微信支付进度条
	private CustomProgressDialog wxPay_pd;
	// ===提交订单进度条
	private CustomProgressDialog notCancelPd;
	/**
	 * Created in initView with this activity and used only for payType 6.
	 */
	private PaymentTask paymentTask;
    private int parkID;
	private Thread canPayThread;
	// ===微信支付相关===
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	private Gson gson = new Gson();
	/**
	 * Copy of the intent's record list, used to build the rows and as the plate fallback in
	 * dealBuildOrder.
	 */
	private List<UnpayRecord> unpayLst = Collections
			.synchronizedList(new ArrayList<UnpayRecord>());
	List<String> unpayRecordIdList = new ArrayList<String>();
	private String unpayRecordIds = "";
	private String unpayTotalStr = "";
	private OrderBO curOrder;
	/**
	 * Main-thread handler; besides finishing on MFINISH it runs the scroll post and every delayed
	 * 3000 ms jump to the bill detail.
	 */
	private Handler hanle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MFINISH) {
				OrderUnPayActivity.this.finish();
			}
		}
	};
	/**
	 * From the intent: 0 keeps the normal title and shows park name and space rows, any other
	 * value hides those rows and uses the 代客 title.
	 */
	private int showType=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_unpay);
		ButterKnife.bind(this);

		// initView must run first: showPayType in initData checks boxes and relies on the
		// listeners installed there to clear the others and set payType.
		initView();
		initData();

		// Registered after the views and dialogs exist because the callback touches wxPay_pd and
		// the pay button; unregistered in onDestroy.
		registerReceivers();
	}

	private void initView() {
		this.setPageTitle("停车缴费");
		initGoBack();
		cbZfb.setChecked(true);
		cbWx.setChecked(false);
		cb_yzf.setChecked(false);
		// Each of the four listeners follows one rule. Checking a box clears the other three and
		// sets payType. Unchecking the last checked box checks it again, so exactly one box stays
		// checked. Clearing the others fires their listeners with isChecked false, and those find
		// this box checked and do nothing.
		cbZfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbWx.setChecked(false);
					cb_yzf.setChecked(false);
					cbYwt.setChecked(false);
					payType = 1;
				} else {
					if (!cbWx.isChecked() && !cb_yzf.isChecked()
							&& !cbYwt.isChecked()) {
						cbZfb.setChecked(true);
					}
				}
			}
		});

		cbWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbZfb.setChecked(false);
					cb_yzf.setChecked(false);
					cbYwt.setChecked(false);
					payType = 2;
				} else {
					if (!cbZfb.isChecked() && !cb_yzf.isChecked()
							&& !cbYwt.isChecked()) {
						cbWx.setChecked(true);
					}
				}
			}
		});

		cb_yzf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbWx.setChecked(false);
					cbZfb.setChecked(false);
					cbYwt.setChecked(false);
					payType = 6;
				} else {
					if (!cbWx.isChecked() && !cbZfb.isChecked()
							&& !cbYwt.isChecked()) {
						cb_yzf.setChecked(true);
					}
				}
			}
		});
		cbYwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbWx.setChecked(false);
					cbZfb.setChecked(false);
					cb_yzf.setChecked(false);
					payType = 7;
				} else {
					if (!cbWx.isChecked() && !cbZfb.isChecked()
							&& !cb_yzf.isChecked()) {
						cbYwt.setChecked(true);
					}
				}
			}
		});
		tv_right_button.setText("支付");
		tv_right_button.setOnClickListener(this);
		rlAliPay.setOnClickListener(this);
		rlWx.setOnClickListener(this);
		// wxPay_pd and notCancelPd cannot be cancelled by the user, so the request or WeChat
		// handoff cannot be dismissed midway.
		pd = new CustomProgressDialog(this);
		wxPay_pd = new CustomProgressDialog(this);
		wxPay_pd.setCancelable(false);
		notCancelPd = new CustomProgressDialog(this);
		notCancelPd.setCancelable(false);
		paymentTask = new PaymentTask(this);
	}

	private void initData() {
		// Expected extras are unpayList, showType, unpayRecordIDs and unpayTotal. With a missing
		// or empty list no rows are built, showPayType is skipped and unpayRecord stays null, so
		// buildOrder sends no parkID.
		List<UnpayRecord> dataList = (List<UnpayRecord>) getIntent()
				.getSerializableExtra("unpayList");
		showType=getIntent().getIntExtra("showType", 0);
		if (dataList != null && dataList.size() > 0) {
			unpayLst.clear();
			unpayLst.addAll(dataList);
			unpayRecord=dataList.get(0);
			showPayType(dataList.get(0));
		}
		createListViews();

		// The ID string is sent unchanged as recordID, and the total is shown as passed in, not
		// summed from the rows.
		unpayRecordIds = getIntent().getStringExtra("unpayRecordIDs");
		unpayTotalStr = getIntent().getStringExtra("unpayTotal");
		tv_money.setText(unpayTotalStr);
		// Posted so the scroll runs after the new rows are laid out; run at once, the ScrollView
		// would not yet know its content height.
		hanle.post(new Runnable() {
			@Override
			public void run() {
				sv_order_unpay.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		if (showType==0) {
			this.setPageTitle("停车缴费");
		}else {
			this.setPageTitle("停车缴费(代客)");
		
		}
	
	}

	/**
	 * Only the first record's mask decides the methods. The local payType here is that server mask
	 * and shadows the field holding the selected method code.
	 */
	private void showPayType(UnpayRecord unpayRecord) {
		/**
		 * 按位表示支持的支付方式：第0位-支付宝，第1位-微信，第5位-翼支付，第6位-一网通
		 * 
		 * 小于0：不支持支付；0：支付宝、微信均可
		 */
		int payType=unpayRecord.getSupportPayType();
		// Mask 0 enables Alipay and WeChat and leaves the codes 6 and 7 rows as the layout defines
		// them.
		if (payType==0) {
			rlWx.setAlpha(1);
			cbWx.setEnabled(true);
			cbZfb.setEnabled(true);
		}else if (payType<0) {
			rlWx.setAlpha(0.3f);
			cbWx.setEnabled(false);
			cbZfb.setEnabled(false);
			tv_right_button.setEnabled(false);
		}else {
			// Example: mask 35 (binary 100011) enables Alipay (bit 0) and WeChat (bit 1), shows
			// the code 6 row (bit 5) and hides the code 7 row (bit 6 is 0).
			if ((payType&0x1)==1) {
				cbZfb.setEnabled(true);
			}else {
				cbZfb.setEnabled(false);
			}
			
			int wxAlive=(payType>>1)&0x1;
			if (wxAlive==1) {
				cbWx.setEnabled(true);
			}else {
				cbWx.setEnabled(false);
			}
			int yzfAlive=(payType>>5)&0x1;//翼支付alive
			if (yzfAlive==1) {
				rl_yzf.setVisibility(View.VISIBLE);
				v_yizhifu.setVisibility(View.VISIBLE);
				cb_yzf.setEnabled(true);
			}else {
				rl_yzf.setVisibility(View.GONE);
				v_yizhifu.setVisibility(View.GONE);
				cb_yzf.setEnabled(false);
			}
			int ywtAlive=(payType>>6)&0x1;
			if (ywtAlive==1) {
				rlYwt.setVisibility(View.VISIBLE);
				vYiwangtong.setVisibility(View.VISIBLE);
				cbYwt.setEnabled(true);
			}else {
				rlYwt.setVisibility(View.GONE);
				vYiwangtong.setVisibility(View.GONE);
				cbYwt.setEnabled(false);
			}
		}
		// Checks the first enabled box in order. If Alipay is disabled but WeChat enabled,
		// checking cbWx fires its listener, which unchecks cbZfb and sets payType to 2.
		if (cbZfb.isEnabled()) {
			cbZfb.setChecked(true);
		} else if (cbWx.isEnabled()) {
			cbWx.setChecked(true);
		}else if(cb_yzf.isEnabled()){
			cb_yzf.setChecked(true);
		}else if (cbYwt.isEnabled()) {
			cbYwt.setChecked(true);
		}
	}

	// ===生成未缴费列表===
	private void createListViews() {
		// Cleared first so a repeated call does not append a second copy of each row.
		ll_unpay.removeAllViews();
		
		if (unpayLst.size() > 0) {
			for (int i = 0; i < unpayLst.size(); ++i) {
				
				View view = LayoutInflater.from(this).inflate(
						R.layout.order_unpay_list_item, null);
				OrderUnpayAdapter.ViewHolder holder = new OrderUnpayAdapter.ViewHolder();
				//停车位编号
				holder.tvParkingsetCode=(TextView)view.findViewById(R.id.tv_parkingcode);
				//停车场名称
				holder.tvParkName=(TextView)view.findViewById(R.id.tv_park);
				holder.tvIntime = (TextView) view.findViewById(R.id.tv_in_time);
				holder.tvOuttime = (TextView) view
						.findViewById(R.id.tv_out_time);
				holder.tvStayTime = (TextView) view
						.findViewById(R.id.tv_stay_time);
				holder.tvTotal = (TextView) view.findViewById(R.id.tv_total);
				holder.tvPaid = (TextView) view.findViewById(R.id.tv_paid);
				holder.tvShould = (TextView) view.findViewById(R.id.tv_unpay);
				holder.tvPlate = (TextView) view.findViewById(R.id.tv_plate);
				holder.ll_park_name = (LinearLayout) view.findViewById(R.id.ll_park_name);
				holder.ll_parking_space = (LinearLayout) view.findViewById(R.id.ll_parking_space);
				holder.rlCheckCar=(RelativeLayout)view.findViewById(R.id.rl_check_car);
				holder.vCheckCar=(View)view.findViewById(R.id.v_check_car);
				holder.tvParkingsetCode.setText(unpayLst.get(i).getParkingSpaceCode());
				holder.tvParkName.setText(unpayLst.get(i).getParkName());
				holder.tvIntime.setText(unpayLst.get(i).getStartTime());
				holder.tvOuttime.setText(unpayLst.get(i).getEndTime());
				holder.tvStayTime.setText(StringUtil.getDatePoor(
						unpayLst.get(i).getStartTime(),
						unpayLst.get(i).getEndTime()));
				// Amounts are rounded to two places half-up, e.g. 10.005 shows as 10.01.
				holder.tvTotal.setText(String.format("%s",unpayLst.get(i)
						.getTotal().setScale(2,BigDecimal.ROUND_HALF_UP)));
				// Paid amount is derived as total minus should: total 12.50 and should 4.00 show
				// 8.50 paid.
				holder.tvPaid.setText(String.format("%s",unpayLst
						.get(i).getTotal().subtract(unpayLst.get(i).getShould()).setScale(2,BigDecimal.ROUND_HALF_UP)));
				holder.tvShould.setText(String.format("%s",unpayLst.get(i)
						.getShould().setScale(2,BigDecimal.ROUND_HALF_UP)));
				holder.tvPlate.setText(unpayLst.get(i).getPlate());
				if (showType==0) {
					holder.ll_park_name.setVisibility(View.VISIBLE);
					holder.ll_parking_space.setVisibility(View.VISIBLE);
				}else {
					holder.ll_park_name.setVisibility(View.GONE);
					holder.ll_parking_space.setVisibility(View.GONE);
				}
				
				// The check-car row appears when either the plate URL or the panorama URL is
				// non-empty.
				if((null!=unpayLst.get(i).getPlateURL() && !unpayLst.get(i).getPlateURL().equals(""))
						||(null!=unpayLst.get(i).getPanoramaURL() && !unpayLst.get(i).getPanoramaURL().equals(""))){
					holder.vCheckCar.setVisibility(View.VISIBLE);
					holder.rlCheckCar.setVisibility(View.VISIBLE);
					holder.rlCheckCar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Reads the record from the tag set below, so the listener does not
							// depend on the loop index.
							UnpayRecord record = (UnpayRecord) v.getTag();
							if (record != null) {
								Intent intent = new Intent(
										OrderUnPayActivity.this,
										CarViewActivity.class);
								// With a plate URL, imgUrls is the plate URL and panorama URL
								// joined by a comma; otherwise it is only the panorama URL.
								if (record.getPlateURL()!=null&&!record.getPlateURL().equals("")) {
									intent.putExtra("imgUrls", 
											record.getPlateURL()+","+record.getPanoramaURL());
								}else{
									intent.putExtra("imgUrls", 
											record.getPanoramaURL());
								}
								intent.putExtra("plate", record.getPlate());
								intent.putExtra("isRoadside", 1);
								intent.putExtra("parkID", record.getParkID());
								intent.putExtra("parkingSpaceCode", record.getParkingSpaceCode());
								intent.putExtra("recordTime", record.getStartTime());
								startActivity(intent);
							}

						}
					});
					holder.rlCheckCar.setTag(unpayLst.get(i));
				}else{
					holder.vCheckCar.setVisibility(View.GONE);
					holder.rlCheckCar.setVisibility(View.GONE);
				}
				ll_unpay.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_right_button) // 支付
		{
			// invalid() returns false only when WeChat is selected and its client is not
			// installed; no request is made in that case.
			if (!invalid()) {
				showToast("请先安装微信或者更换支付方式");
				return;
			}
			pay(v);
		}
	}

	private boolean invalid() {
		// Only payType 2 needs an installed client to proceed; every other method passes.
		if (payType == 2) {
			return PelraraApplication.isWXClientInstalled(this);
		}
		return true;
	}

	/**
	 * 开始支付
	 * 
	 * @param v
	 */
	private void pay(View v) {
		// The record IDs go into unpayFee before buildOrder reads them back as the recordID
		// parameter.
		unpayFee.setRecordID(unpayRecordIds);
		buildOrder();
	}

	/**
	 * 生成订单(1=支付宝，2=微信，6=翼支付，7=一网通)
	 */
	private void buildOrder() {
		if (unpayFee == null) {
			return;
		}
		unpayFee.setPayType(payType);
		// Disabling the button blocks a second request while one is in flight. The error and
		// network-check callbacks here and the failure branch in dealBuildOrder enable it again.
		tv_right_button.setClickable(false);
		tv_right_button.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		// The first request creates an order for the records at getUnpayUrl. Later requests go to
		// changePayURL with curOrder's code, so switching method after an order exists updates
		// that order.
		if (isBulidOrder == false) {
			params.put("userID", Integer.toString(UserConfig.getUserID()));
			params.put("recordID", unpayFee.getRecordID());
			params.put("payType", String.valueOf(unpayFee.getPayType()));
			if (null!=unpayRecord) {
				params.put("parkID", unpayRecord.getParkID()+"");
			}
			
			notCancelPd.show(getResources().getString(R.string.pd_query));
			NetUtil.request(this, 1, NetUrl.getUnpayUrl(), params,
					new NetUtil.NetListenerR() {

						@Override
						public void onResponse(ResultInfo info) {

							notCancelPd.hide();
							dealBuildOrder(info);// 处理生成订单
						}
					}, new NetUtil.NetListenerError() {

						@Override
						public void onErrorResponse(String msg) {
							notCancelPd.hide();

							tv_right_button.setClickable(true);
							tv_right_button.setEnabled(true);
							showToast(msg);
						}
					}, new OnNetCheckListener() {
						@Override
						public void netCheckER() {
							notCancelPd.hide();
							tv_right_button.setClickable(true);
							tv_right_button.setEnabled(true);
						}
					});
		} else {
			params.put("userID", Integer.toString(UserConfig.getUserID()));
			params.put("payType", String.valueOf(unpayFee.getPayType()));
			// Sends the device's local IP as spbill_create_ip along with the new payType.
			params.put("spbill_create_ip", PelraraApplication.getLocalIpAddress());
			if (null!=curOrder) {
				params.put("orderCode", curOrder.getOrderCode()+"");
			}
			notCancelPd.show(getResources().getString(R.string.pd_query));
			NetUtil.request(this, NetUrl.changePayURL(), params,
					new NetUtil.NetListenerR() {

						@Override
						public void onResponse(ResultInfo info) {

							notCancelPd.hide();
							dealBuildOrder(info);// 处理生成订单
						}
					}, new NetUtil.NetListenerError() {

						@Override
						public void onErrorResponse(String msg) {
							notCancelPd.hide();

							tv_right_button.setClickable(true);
							tv_right_button.setEnabled(true);
							showToast(msg);
						}
					}, new OnNetCheckListener() {
						@Override
						public void netCheckER() {
							notCancelPd.hide();
							tv_right_button.setClickable(true);
							tv_right_button.setEnabled(true);
						}
					});

		}
		// ===生成订单部分结束===
	}

	private void dealBuildOrder(ResultInfo info) {
		// A successful reply either carries an order to pay or reports finishPay == 1 with nothing
		// left to pay. containsKey runs first, so the Integer cast only sees a present key.
		if (info != null && info.isSuccess()) {
			if (info.getData().containsKey("order")
					&& info.getData().get("order") != null) {
				// Set before paying so any retry after a cancel uses the change-pay path for this
				// order.
				isBulidOrder = true;
				curOrder = (OrderBO) info.getData().get("order");
				// 调起支付
				pay(curOrder);
			} else if (info.getData().containsKey("finishPay")
					&& (Integer) info.getData().get("finishPay") == 1) {
				// The server settled the bill without a payment step: the button is locked and the
				// detail screen opens after 3000 ms.
				tv_right_button.setText("支付完成");
				tv_right_button.setEnabled(false);
				tv_right_button.setClickable(false);
				notCancelPd.show("即将转入账单详情...");
				hanle.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (notCancelPd != null) {
							notCancelPd.hide();
						}
						Intent intent = new Intent(OrderUnPayActivity.this,
								OrderDetailActivity.class);
						intent.putExtra("showType", 2);// 已缴费账详情
						// 首次生成订单即无需支付时没有 curOrder，打开服务器答复中的账单
						intent.putExtra("plate", curOrder != null ? curOrder.getPlate() : unpayLst.get(0).getPlate());
						intent.putExtra("orderCode", curOrder != null ? curOrder.getOrderCode() : (String) info.getData().get("orderCode"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				}, 3000);
			}
		} else {
			// Failure or null reply enables the button again and shows the server's message, or
			// 支付失败! when the message is missing or empty.
			tv_right_button.setEnabled(true);
			tv_right_button.setClickable(true);
			String msg = "支付失败!";
			if (info != null && info.getMessage() != null
					&& !info.getMessage().isEmpty()) {
				msg = info.getMessage();
			}
			showToast(msg);
		}
	}

	/*
	 * 支付处理
	 */
	@SuppressLint("HandlerLeak")
	public void pay(final OrderBO order) {
		// For payType 7 the order records whether the CMB app (1) or the web page (2) will be
		// used, the same test that picks the route below.
		if (payType == 7) {
			if (PelraraApplication.isCMBAppInstalled()) {
				order.setYiwangtongPayType(1);
			} else {
				order.setYiwangtongPayType(2);
			}
		}
		if (payType == 1) {
			// Alipay: the Alipay string is checked against the paySign with Rsa.doCheck before
			// use. PayTask.pay blocks, so it runs on a new thread and posts its result string to
			// mHandler as RQF_PAY.
			if (Rsa.doCheck(order.getAlipayString(), order.getPaySign(),
					"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
				try {
					new Thread() {
						public void run() {
							PayTask alipay = new PayTask(OrderUnPayActivity.this);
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
			} else {
				showToast("验签错误");
			}
		} else if (payType == 2) {
			// WeChat: a non-empty errCode other than SUCCESS (any case) stops here before the
			// signature check.
			if (order.getErrCode() != null
					&& !"".equalsIgnoreCase(order.getErrCode())
					&& !order.getErrCode().equalsIgnoreCase("SUCCESS")) {
				showToast("支付失败，请您重试或者更换支付方式");
			} else if (Rsa.doCheck(order.getPrepay_id(), order.getPaySign(),
					"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
				try {
					Log.e(TAG, "Prepay_id = " + order.getPrepay_id());
					// If getPayReq returns null, nothing is sent and no progress is shown.
					PayReq req = WXPayTool.getPayReq(order.getWxPayData());
					if (req != null) {
						wxApi.registerApp(order.getWxPayData().getAppID());
						wxApi.sendReq(req);
						// This progress stays up until the finish broadcast arrives or onRestart
						// finds it still showing.
						wxPay_pd.show("微信支付转入中...", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getResources().getString(
							R.string.remote_call_failed));
				}
			} else {
				showToast("验签错误");
			}
		}else if (payType == 6) {
			// Code 6 verifies the BestPay string against paySign and passes it to paymentTask.
			if (Rsa.doCheck(order.getBestPayString(), order.getPaySign(),
					"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
				paymentTask.pay(order.getBestPayString());
			} else {
				showToast("验签错误");
			}
		}else if(payType == 7){
			if (PelraraApplication.isCMBAppInstalled()) {
				callCMBApp(order);
			} else {
				callCMBWeb(order);
			}
		}

	}

	/**
	 * Opens the pay string built by YiWangTongUtil with ACTION_VIEW, so the system picks the
	 * activity that handles that URI.
	 */
	private void callCMBApp(OrderBO order) {
		try {
			Intent intent = new Intent();
			Uri uri = Uri.parse(YiWangTongUtil.createPayString(
					order.getYiwangtongPayString(), order.getPaySign(), 1));
			intent.setData(uri);
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		} catch (Exception e) {
			// A failure to start the app, such as no activity handling the URI, is logged, shown
			// to the user, and the pay button is enabled again so payment can be retried.
			Log.d(TAG, "Exception", e);
			showToast(getResources().getString(R.string.remote_call_failed));
			tv_right_button.setEnabled(true);
			tv_right_button.setClickable(true);
		}
	}

	/**
	 * Passes the whole order in a Bundle under "order", so OrderBO must be Serializable for
	 * putSerializable.
	 */
	private void callCMBWeb(OrderBO order) {
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("order", order);
		Intent intent = new Intent(OrderUnPayActivity.this,
				YiWangTongWebViewActivity.class);
		intent.putExtras(mBundle);
		OrderUnPayActivity.this.startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RQF_PAY: {
				if (OrderUnPayActivity.this == null) {
					return;
				}
				PayResult payResult = new PayResult((String) msg.obj);
				String strRet = payResult.getResultStatus();
				// Only status "9000" puts the button in its completed state; the jump to the
				// detail screen happens for any status.
				if (strRet.equals("9000")) {
					tv_right_button.setText("支付完成");
					tv_right_button.setEnabled(false);
					tv_right_button.setClickable(false);
				}
				notCancelPd.show("即将转入账单详情...", false);
				hanle.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (notCancelPd != null) {
							notCancelPd.hide();
						}
						Intent intent = new Intent(OrderUnPayActivity.this,
								OrderDetailActivity.class);
						intent.putExtra("showType", 2);// 已缴费账详情
						// curOrder was set in dealBuildOrder before the Alipay thread started, so
						// it is set when this runs.
						intent.putExtra("plate", curOrder.getPlate());
						intent.putExtra("orderCode", curOrder.getOrderCode());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				}, 3000);

				break;
			}

			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result for request code 1000: RESULT_OK locks the button as completed, and
		// any result goes on to the detail screen after 3000 ms.
		switch (requestCode) {
		case YIZHIFU_REQUEST_CODE: {
			if (resultCode == RESULT_OK) {
				tv_right_button.setText("支付完成");
				tv_right_button.setEnabled(false);
				tv_right_button.setClickable(false);

			}
			notCancelPd.show("即将转入账单详情...", false);
			hanle.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (notCancelPd != null) {
						notCancelPd.hide();
					}
					Intent intent = new Intent(OrderUnPayActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("showType", 2);// 已缴费账详情
					intent.putExtra("plate", curOrder.getPlate());
					intent.putExtra("orderCode", curOrder.getOrderCode());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			}, 3000);
			break;
		}
		default:
			break;
		}
	}

	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		// Only this action is received; the same string is compared again in onReceive.
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH");

		// 接收微信支付结果广播
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH")) {
					// The result defaults to -1 when the extra is missing; only 0 puts the button
					// in its completed state.
					int result = intent.getIntExtra("result", -1);
					wxPay_pd.hide();
					if (result == 0) {
						tv_right_button.setText("支付完成");
						tv_right_button.setEnabled(false);
						tv_right_button.setClickable(false);
					}
					// Without an order there is nothing to show, so the screen stays open with the
					// progress already hidden.
					if (curOrder != null) {
						notCancelPd.show("即将转入账单详情...", false);
						hanle.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (notCancelPd != null) {
									notCancelPd.hide();
								}
								Intent intent = new Intent(
										OrderUnPayActivity.this,
										OrderDetailActivity.class);
								intent.putExtra("showType", 2);// 已缴费账详情
								intent.putExtra("plate", curOrder.getPlate());
								intent.putExtra("orderCode",
										curOrder.getOrderCode());
								// CLEAR_TOP together with NEW_TASK is used here, while the other
								// jumps to the detail screen add only NEW_TASK.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();
							}
						}, 3000);
					}

				}
			}
		};
		registerAppReceiver(receiver, intentFilter);
	}

	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		// Dialogs are dismissed and nulled here; the delayed 3000 ms runnables check notCancelPd
		// for null because they can run after this.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		if (wxPay_pd != null) {
			wxPay_pd.dismiss();
			wxPay_pd = null;
		}
		if (notCancelPd != null) {
			notCancelPd.dismiss();
			notCancelPd = null;
		}
		// Pairs with registerReceivers from onCreate.
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// MobclickAgent page tracking uses TAG as the page name, ending the page before the
		// session pause and starting it after resume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning while the WeChat progress is still showing means no finish broadcast came. The
		// progress is hidden and, for a WeChat order, the button is enabled for another try.
		if (isBulidOrder && wxPay_pd != null && wxPay_pd.isShowing()) {
			wxPay_pd.hide();
			if (curOrder != null && payType == 2) {
				showToast("请重新支付");
				tv_right_button.setEnabled(true);
				tv_right_button.setClickable(true);
			}
		}
	}
}
