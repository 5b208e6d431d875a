/*
 * Shows one parking-space bill and lets the user pay it with Alipay, WeChat or BestPay, cancel it,
 * delete it once closed, or open help. The bill comes either serialized in the launching Intent
 * (showType 0) or is fetched by order code (showType 1). Every bill response is rendered through
 * adJustViews(AppBill) and, when a reservation is present, adjustViews(RentableParkingSpace). A
 * payment result, whether from the Alipay handler message, the WeChat broadcast or
 * onActivityResult, waits three seconds and then re-requests the bill, so the server decides the
 * final state. Two worker threads count down the leave deadline and the space-lock deadline, and
 * both post their view updates to main-thread handlers.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppAuthPopupBO;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.AppBillExtra_1;
import cn.com.pelrara.mobilepark.bo.AppParkingSpaceRentMsg;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.PayResult;
import cn.com.pelrara.mobilepark.park.PopuGroupAdapter;
import cn.com.pelrara.mobilepark.setting.HelpActivity;
import cn.com.pelrara.mobilepark.wxapi.WXPayTool;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.Rsa;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.alipay.sdk.app.PayTask;
import com.bestpay.app.PaymentTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in the fields below: order is the bill being shown, payType is the chosen
 * channel, and viewPayType with bill_out_time drive the countdown and the extra-payment mode.
 */
public class ParkingSpaceOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ParkingSpaceOrderDetailActivity.class.getSimpleName();
	@BindView(R.id.zhiFuBaoCheck)
	CheckBox zhiFuBaoCheck;
	@BindView(R.id.weiXinZhifuCheck)
	CheckBox weiXinZhifuCheck;
	@BindView(R.id.cb_yzf)
	CheckBox cb_yzf;
	private BroadcastReceiver receiver = null;
	private ListView lv_group = null;

	/** 离场时间 */
	@BindView(R.id.tv_out_time)
	TextView tv_out_time;

	private CustomProgressDialog pd;

	/** 显示微信支付加载dialog */
	private CustomProgressDialog wxPay_pd;

	private CustomProgressDialog notCancelPd;
	/** 账单数据 */
	private AppBill order;

	private ArrayList<AppAuthPopupBO> popupData = new ArrayList<>();

	private PopupWindow popupWindowIdentify;
	/** 显示的类型. 0-属性Intent中传的账单实体，否则根据订单号请求订单 1- 属性中是订单号，需要根据订单号获取订单信息 */
	private int showType = 0;

	/**
	 * Created without an app ID; pay() registers the app ID delivered with each WeChat order
	 * before it sends the request.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Main-thread handler that finishes the activity on message 0, which the lock countdown sends
	 * at expiry; it also carries the delayed bill refreshes and the lock-prompt text updates.
	 */
	private Handler hanle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ParkingSpaceOrderDetailActivity.this.finish();
			}
		}
	};

	/** 支付信息 */
	private AppBillExtra_1 appEtraInfo;

	/**
	 * 1 = Alipay, 2 = WeChat, 6 = BestPay; set by the checkbox listeners and sent to the server as
	 * the payType parameter.
	 */
	private int payType = 1;// 支付方式

	/** 1：显示补缴，隐藏其他信息 */
	private int viewPayType = 0;

	// 实时通知线程
	private Thread thread, canPayThread;
	// 运行标志
	private volatile boolean bRunFlag = false;

	private PaymentTask paymentTask;
	// 微信
	@BindView(R.id.rl_wx)
	RelativeLayout rl_wx;

	@BindView(R.id.llyAllPay) LinearLayout llyAllPay;

	/** 右侧取消账单按钮监听 */
	View.OnClickListener rightListener;
	@BindView(R.id.tvAmountPayable)
	TextView tvAmountPayable;

	@BindView(R.id.tvAmount)
	TextView tvAmount;
	@BindView(R.id.rl_aliPay)
	RelativeLayout rl_aliPay;
	/** 翼支付 */
	@BindView(R.id.rl_yzf)
	RelativeLayout rl_yzf;

	@BindView(R.id.v_yizhifu)
	View v_yizhifu;
	/** 显示进入时间 */
	@BindView(R.id.ll_in_time)
	LinearLayout ll_in_time;
	/** 显示超时时间 */
	@BindView(R.id.ll_overtimes)
	LinearLayout ll_overtimes;
	/** 显示共享车位收费 */
	@BindView(R.id.ll_overtime_price)
	LinearLayout ll_overtime_price;

	/** 显示进入时间 */
	@BindView(R.id.tv_in_time)
	TextView tvInTime;
	/** 显示超时时间 */
	@BindView(R.id.tv_overtimes)
	TextView tv_overtimes;
	/** 显示共享超时收费 */
	@BindView(R.id.tv_overtime_price)
	TextView tv_overtime_price;

	@BindView(R.id.ib_bill_help)
	ImageButton ib_bill_help;

	@BindView(R.id.bottomLayout)
	LinearLayout bottomLayout;

	/** 待支付金额 */
	@BindView(R.id.tvAmountNeedPay)
	TextView tv_money;
	@BindView(R.id.tv_plate)
	TextView tv_plate;

	/** 其他信息：目前主要用于显示超时补缴提示 */
	@BindView(R.id.tv_other_info)
	TextView tv_other_info;
	/** 用于显示账单创建时间 */
	@BindView(R.id.tvOrderTime)
	TextView tvOrderTime;

	/** 订单号显示 */
	@BindView(R.id.tvOrderCode)
	TextView tvOrderCode;

	/** 订单状态 */
	@BindView(R.id.tvOrderStatus)
	TextView tvOrderStatus;

	@BindView(R.id.tvPark)
	TextView tvPark;
	@BindView(R.id.tvSpaceCode)
	TextView tvSpaceCode;
	@BindView(R.id.tvSpacePrice)
	TextView tvSpacePrice;
	@BindView(R.id.tvSpaceRentTime)
	TextView tvSpaceRentTime;
	@BindView(R.id.tvYuYueTime)
	TextView tvYuYueTime;

	@BindView(R.id.tvLongRentStartTime)
	TextView tvLongRentStartTime;
	@BindView(R.id.tvLongRentEndTime)
	TextView tvLongRentEndTime;

	@BindView(R.id.orderDetail)
	RelativeLayout orderDetail;
	@BindView(R.id.ll_parking_time)
	LinearLayout ll_parking_time;
	@BindView(R.id.tvParkingTime)
	TextView tvParkingTime;
	@BindView(R.id.tv_bill_go_out)
	TextView billGoOutText;

	@BindView(R.id.tv_right_button)
	TextView tv_right_button;
	@BindView(R.id.tv_time)
	TextView tv_time;

	@BindView(R.id.ll_split)
	LinearLayout ll_split;

	// 出场时间
	@BindView(R.id.ll_out_time)
	LinearLayout ll_out_time;

	@BindView(R.id.ll_pay_info)
	LinearLayout ll_pay_info;

	/**
	 * Seconds left before the user must leave; a negative value means overdue by that many
	 * seconds. adJustViews recomputes it, and RefreshThread decrements it while holding the
	 * activity's lock.
	 */
	private volatile long bill_out_time; // 出场倒计时

	// 长租订单
	@BindView(R.id.ll_long_rent_start) LinearLayout ll_long_rent_start;
	@BindView(R.id.ll_long_rent_end) LinearLayout ll_long_rent_end;

	@BindView(R.id.lly_bill_out_time_layout)
	LinearLayout lly_bill_out_time_layout;

	@BindView(R.id.ll_park_name)
	LinearLayout ll_park_name;
	@BindView(R.id.ll_park_space_code)
	LinearLayout ll_park_space_code;
	@BindView(R.id.ll_yuyue_time)
	LinearLayout ll_yuyue_time;
	@BindView(R.id.ll_space_rent_time)
	LinearLayout ll_space_rent_time;

	/** 当前车位租用ID */
	private int curRentID;

	/**
	 * For a bill in status 3 or 4 this opens the popup menu that offers delete and help; for any
	 * other status it goes straight to the help screen with park, plate and entry time.
	 */
	private void onHelp(View v) {
		if (order == null) {
			showToast("数据获取异常");
			return;
		}
		if (order.getStatus() == 3 || order.getStatus() == 4) {
			showPopuWindow(v);
		} else {
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("parkID", order.getParkID());
			intent.putExtra("parkName", order.getParkName());
			intent.putExtra("plate", order.getPs1());
			// Re-parses the bill's extra JSON here because appEtraInfo may be stale or unset; if
			// the parse yields null, the entry time is simply left out of the Intent.
			appEtraInfo = DataAccessFacade.gson.fromJson(order.getExtra(), AppBillExtra_1.class);
			if (appEtraInfo != null) {
				intent.putExtra("billInTime",
						StringUtil.formatDate(appEtraInfo.getInTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
			}
			startActivity(intent);
		}
	}

	/**
	 * MENU_* are the popup item IDs, RQF_PAY and TIME_OUT are mHandler message codes, and
	 * YIZHIFU_REQUEST_CODE is matched in onActivityResult; equal values do not clash because each
	 * set is dispatched separately.
	 */
	private static final int MENU_DELETE = 1;
	private static final int MENU_HELP = 2;
	private static final int RQF_PAY = 1;
	private static final int TIME_OUT = 2;
	private static final int YIZHIFU_REQUEST_CODE = 1000;

	/**
	 * Receives the Alipay result from the pay thread (RQF_PAY) and the overdue signal from
	 * RefreshThread (TIME_OUT); both switch the views on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RQF_PAY:
				PayResult payResult = new PayResult((String) msg.obj);
				/*
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知
				 */
				String resultStatus = payResult.getResultStatus();
				// Only status "9000" marks the button as paid. Any other status still goes on to
				// the refresh below, so the reloaded bill shows the real outcome.
				if (resultStatus.equals("9000")) {
					tv_right_button.setText("支付完成");
					tv_right_button.setEnabled(false);
					tv_right_button.setClickable(false);
					setBtnRightBtnVisible(View.GONE);
				}
				// A non-cancelable dialog covers the three-second wait so the user cannot act on
				// the stale bill before it reloads.
				pd.show("正在刷新账单...", false);
				hanle.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (pd != null) {
							pd.hide();
						}
						// sendBillRequest drops the call if this screen is no longer on top, so a
						// refresh that fires while the user is elsewhere is lost.
						sendBillRequest(order.getAppBillCode());
					}
				}, 3 * 1000);
				break;
			case TIME_OUT:
				adJustPayViews();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.parking_space_detail_bill_activity);
		// Binding must happen before initView touches the views, and initView must create pd
		// before initData, because initData may call sendBillRequest, which shows pd.
		ButterKnife.bind(this);
		initView();
		initData();
		registerReceivers();
	}

	private void initView() {
		setPageTitle("账单详情");
		initGoBack();
		// The title-bar cancel action cancels the current bill by its code and does nothing while
		// no bill is loaded.
		rightListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (order != null) {
					cancelBill(order.getAppBillCode());
				}
			}
		};
		setBtnRightBtn("取消账单", rightListener);
		// Hidden until adJustViews sees an unpaid bill (status 0 or 1).
		setBtnRightBtnVisible(View.GONE);
		// All boxes are cleared before the listeners are attached, so this reset cannot trigger
		// the re-check logic below.
		zhiFuBaoCheck.setChecked(false);
		weiXinZhifuCheck.setChecked(false);
		cb_yzf.setChecked(false);
		// The three listeners keep exactly one channel checked: checking one unchecks the others,
		// and unchecking the last checked box re-checks it. For example, tapping a checked Alipay
		// box fires with false; WeChat and BestPay are both unchecked, so Alipay is re-checked and
		// payType stays 1.
		zhiFuBaoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 支付宝
				if (isChecked) {
					weiXinZhifuCheck.setChecked(false);
					cb_yzf.setChecked(false);
					payType = 1;
				} else {
					// When WeChat or BestPay is checked, their listener unchecks this box and it
					// arrives here with false; the other box is already checked at that moment, so
					// no re-check happens.
					if (!weiXinZhifuCheck.isChecked() && !cb_yzf.isChecked() && !isChecked) {
						zhiFuBaoCheck.setChecked(true);
					}
				}
			}
		});
		weiXinZhifuCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 微信支付
				if (isChecked) {
					zhiFuBaoCheck.setChecked(false);
					cb_yzf.setChecked(false);
					payType = 2;
				} else {
					if (!zhiFuBaoCheck.isChecked() && !cb_yzf.isChecked() && !isChecked) {
						weiXinZhifuCheck.setChecked(true);
					}
				}
			}
		});

		cb_yzf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 翼支付
				if (isChecked) {
					weiXinZhifuCheck.setChecked(false);
					zhiFuBaoCheck.setChecked(false);
					payType = 6;
				} else {
					if (!weiXinZhifuCheck.isChecked() && !zhiFuBaoCheck.isChecked() && !isChecked) {
						cb_yzf.setChecked(true);
					}
				}
			}
		});
		tv_right_button.setOnClickListener(this);
		ib_bill_help.setOnClickListener(this);

		// pd covers queries, wxPay_pd stays up during the WeChat hand-off, and notCancelPd covers
		// cancel and delete; the last two cannot be dismissed by the user.
		pd = new CustomProgressDialog(this);
		wxPay_pd = new CustomProgressDialog(this);
		wxPay_pd.setCancelable(false);
		bottomLayout.setVisibility(View.GONE); // 默认隐藏
		ib_bill_help.setVisibility(View.GONE);
		notCancelPd = new CustomProgressDialog(this);
		notCancelPd.setCancelable(false);
		paymentTask = new PaymentTask(this);
	}

	/**
	 * With showType 0, a serialized bill plus reservation renders at once; a bill without a
	 * reservation is re-fetched. With showType 1, only the order code is known, and a null or
	 * empty code leaves the detail area invisible.
	 */
	private void initData() {
		showType = this.getIntent().getIntExtra("showType", 0);
		orderDetail.setVisibility(View.INVISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (showType == 0) {
			if (bundle != null && bundle.getSerializable("bill") != null) {
				order = (AppBill) bundle.getSerializable("bill");
				RentableParkingSpace data = (RentableParkingSpace) getIntent().getSerializableExtra("reservation");
				if (data == null) {
					sendBillRequest(order.getAppBillCode());
				} else {
					showPayType(order);
					adJustViews(order);
					adjustViews(data);
				}

			} else {
				bottomLayout.setVisibility(View.GONE);
			}
			orderDetail.setVisibility(View.VISIBLE);
		} else if (showType == 1) {

			String orderCode = getIntent().getStringExtra("orderCode");
			if ((orderCode != null && !"".equalsIgnoreCase(orderCode))) {
				sendBillRequest(orderCode);
			}

		}

		// Popup items are built once here; their list position decides where they appear, and
		// their ID decides the action in showPopuWindow.
		AppAuthPopupBO popupData = new AppAuthPopupBO();
		popupData.setDisplay("删除账单");
		popupData.setResID(R.drawable.bill_delete);
		popupData.setID(MENU_DELETE);
		this.popupData.add(popupData);

		AppAuthPopupBO popupData2 = new AppAuthPopupBO();
		popupData2.setDisplay("我要求助");
		popupData2.setResID(R.drawable.bill_help);
		popupData2.setID(MENU_HELP);
		this.popupData.add(popupData2);
	}

	/**
	 * Listens for the WeChat pay result, pushed bill updates, parking and reservation pushes, and
	 * reservation cancellation, all of which may change what this screen should show.
	 */
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH");

		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH");

		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG");
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG");
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent == null || intent.getAction() == null) {
					return;
				}
				Log.i(TAG, "onReceive" + intent.getAction());
				// Result 0 marks the bill paid and -1 shows a retry hint; any result, including
				// others, triggers a delayed bill reload.
				if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH")) {
					int result = intent.getIntExtra("result", -1);
					wxPay_pd.hide();
					if (result == 0) {
						tv_right_button.setText("支付完成");
						tv_right_button.setEnabled(false);
						tv_right_button.setClickable(false);
						setBtnRightBtnVisible(View.GONE);
					} else if (result == -1) {
						showToast("请登录微信后重试或者选择其他支付方式" + result);
					}

					pd.show("正在刷新账单...", false);
					hanle.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (pd != null) {
								pd.hide();
							}
							sendBillRequest(order.getAppBillCode());
						}
					}, 3 * 1000);

				} else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH")) {
					pd.hide();
					ResultInfo info = (ResultInfo) intent.getSerializableExtra("result");
					if (info != null && info.isSuccess()) {
						AppBill bill = (AppBill) info.getData().get("bill");
						// Ignores a pushed bill whose ID differs from the one on screen, so
						// updates for other bills do not overwrite this view.
						if (bill != null && bill.getAppBillID() == order.getAppBillID()) {
							order = bill;
							adJustViews(bill);
							if (info.getData().get("reservation") != null) {
								RentableParkingSpace data2 = (RentableParkingSpace) info.getData().get("reservation");
								adjustViews(data2);
							}
						}
					}
				} else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG") || intent
						.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG")) {
					// 收到停车推送和预约推送，重新刷新界面
					if (order != null) {
						sendBillRequest(order.getAppBillCode());
					}
				} else if (intent.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG")) {
					// 车位预定取消
					AppParkingSpaceRentMsg rentMsg = (AppParkingSpaceRentMsg) intent
							.getSerializableExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG");
					// Closes the screen only when the cancelled rent is the one shown and the bill
					// is still unpaid (status 0 or 1).
					if (rentMsg != null && rentMsg.getRentID() == curRentID && order != null
							&& (order.getStatus() == 0 || order.getStatus() == 1)) {
						finish();
					}

				}
			}

		};
		registerAppReceiver(receiver, intentFilter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_bill_help:
			onHelp(v);
			break;
		case R.id.tv_right_button:
			// invalid() returns false only when WeChat is chosen and the WeChat client is not
			// installed; every other case proceeds.
			if (!invalid()) {
				showToast("请先安装微信或者更换支付方式");
				return;
			}
			// Disabled to stop double submission; each network callback of the request that
			// follows re-enables it.
			tv_right_button.setClickable(false);
			tv_right_button.setEnabled(false);
			if (viewPayType == 0) {
				sendPayOrderRequest(payType);
			} else {
				// 获取车牌最新订单
				requestOrder();
			}
			break;
		}
	}

	private boolean invalid() {
		return !(payType == 2 && !PelraraApplication.isWXClientInstalled(this));
	}

	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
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
		// Clearing the flag makes RefreshThread exit at its next loop check, within about a
		// second.
		if (bRunFlag) {
			bRunFlag = false;
		}

		if (canPayThread != null) {
			// Interrupting wakes the lock countdown out of Thread.sleep; the caught
			// InterruptedException ends its run method without sending the finish message.
			canPayThread.interrupt();
			canPayThread = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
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
		// If the WeChat dialog is still up when the user comes back, no finish broadcast has
		// hidden it, so the payment is treated as not completed and the button is re-enabled for
		// another try.
		if (wxPay_pd != null && wxPay_pd.isShowing()) {
			wxPay_pd.hide();
			if (order != null && payType == 2) {
				showToast("请重新支付");
				tv_right_button.setEnabled(true);
				tv_right_button.setClickable(true);
			}
		}
	}

	/**
	 * supportPayType is a bit set: 0 enables Alipay and WeChat and leaves BestPay as it was, a
	 * negative value disables both and the pay button, and any other value reads bit 0 for Alipay,
	 * bit 1 for WeChat and bit 5 for BestPay. For example, 33 (bits 0 and 5) enables Alipay and
	 * shows BestPay, while WeChat is dimmed to 0.3.
	 */
	private void showPayType(final AppBill order) {

		int type = order.getSupportPayType();
		if (type == 0)
		// 支持默认所有的支付方式
		{
			rl_wx.setAlpha(1f);
			weiXinZhifuCheck.setEnabled(true);
			rl_aliPay.setAlpha(1f);
			zhiFuBaoCheck.setEnabled(true);
		} else if (type < 0) {
			rl_wx.setAlpha(0.3f);
			weiXinZhifuCheck.setEnabled(false);
			rl_aliPay.setAlpha(0.3f);
			zhiFuBaoCheck.setEnabled(false);
			tv_right_button.setEnabled(false);
		} else {
			if (((type >> 0) & 1) == 1) {
				rl_aliPay.setAlpha(1f);
				zhiFuBaoCheck.setEnabled(true);
			} else {
				rl_aliPay.setAlpha(0.3f);
				zhiFuBaoCheck.setEnabled(false);
			}
			if (((type >> 1) & 1) == 1) {
				rl_wx.setAlpha(1f);
				weiXinZhifuCheck.setEnabled(true);
			} else {
				rl_wx.setAlpha(0.3f);
				weiXinZhifuCheck.setEnabled(false);
			}
			if (((type >> 5) & 1) == 1) {
				rl_yzf.setVisibility(View.VISIBLE);
				v_yizhifu.setVisibility(View.VISIBLE);
				cb_yzf.setEnabled(true);
			} else {
				rl_yzf.setVisibility(View.GONE);
				v_yizhifu.setVisibility(View.GONE);
				cb_yzf.setEnabled(false);
			}
		}

		// Preselects the first enabled channel in the order Alipay, WeChat, BestPay; checking it
		// fires its listener, which sets payType. If none is enabled, payType keeps its previous
		// value.
		if (zhiFuBaoCheck.isEnabled()) {
			zhiFuBaoCheck.setChecked(true);
		} else if (weiXinZhifuCheck.isEnabled()) {
			weiXinZhifuCheck.setChecked(true);
		} else if (cb_yzf.isEnabled()){
			cb_yzf.setChecked(true);
		}
	}

	/**
	 * Asks the server to create a payment order for this bill with the chosen channel and the
	 * device IP. On success the returned OrderBO goes to pay(); on failure the server message is
	 * shown, or a default when it is empty.
	 */
	private void sendPayOrderRequest(int payType) {
		this.payType = payType;
		Map<String, String> params = new HashMap<>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("payType", "" + payType);
		params.put("spbill_create_ip", PelraraApplication.getLocalIpAddress());
		params.put("orderCode", "" + order.getAppBillCode());
		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.changePayURL(), params, new NetUtil.NetListenerR() {

			@Override
			public void onResponse(ResultInfo info) {

				pd.hide();
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
				if (info != null && info.isSuccess()) {
					OrderBO order = (OrderBO) info.getData().get("order");
					pay(order);
				} else {
					String msg = "支付失败!";
					if (info != null && info.getMessage() != null && !info.getMessage().isEmpty()) {
						msg = info.getMessage();
					}
					showToast(msg);
				}
			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String status) {
				pd.hide();
				showToast("连接超时，请稍后重试");
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
			}
		}, new OnNetCheckListener() {

			@Override
			public void netCheckER() {
				pd.hide();
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
			}
		});
	}

	/**
	 * 取消账单
	 */
	private void cancelBill(String orderCode) {
		Map<String, String> params = new HashMap<>();
		params.put("userID", "" + UserConfig.getUserID());
		params.put("orderCode", orderCode);
		notCancelPd.show(getResources().getString(R.string.pd_sumbit));
		NetUtil.request(this, NetUrl.cancelOrderURL(), params, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo info) {
				notCancelPd.hide();
				if (info != null && info.isSuccess()) {
					showToast("取消账单成功");
					ParkingSpaceOrderDetailActivity.this.finish();
				} else {
					String msg = "取消账单失败!";
					if (info != null && info.getMessage() != null && !info.getMessage().isEmpty()) {
						msg = info.getMessage();
					}
					showToast(msg);
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String status) {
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
	 * Runs only while the app is running, this activity is on top and it is not finishing. This
	 * drops refreshes from timers or broadcasts that arrive while another screen covers this one.
	 */
	private void sendBillRequest(String orderCode) {
		if (!PelraraApplication.isRunning(this) || !PelraraApplication
				.isTopActivity(this, ParkingSpaceOrderDetailActivity.this.getClass().getName())
				|| ParkingSpaceOrderDetailActivity.this.isFinishing()) {
			return;
		}

		Map<String, String> params = new HashMap<>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("orderCode", orderCode);
		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.getBillInfo(), params, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo info) {
				pd.hide();
				if (info != null && info.isSuccess()) {
					orderDetail.setVisibility(View.VISIBLE);
					List<AppBill> orderList = (List<AppBill>) info.getData().get("billList");
					if (orderList != null && orderList.size() > 0) {
						// The first bill in billList replaces order, and showPayType runs again
						// because the allowed channels may have changed.
						order = orderList.get(0);
						showPayType(order);
						adJustViews(orderList.get(0));
					}
					if (info.getData().get("reservation") != null) {
						RentableParkingSpace data = (RentableParkingSpace) info.getData().get("reservation");
						adjustViews(data);
					}
				} else {
					String msg = "获取数据失败!";
					if (info != null && info.getMessage() != null && !info.getMessage().isEmpty()) {
						msg = info.getMessage();
					}
					showToast(msg);
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String status) {
				pd.hide();
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {

			@Override
			public void netCheckER() {
				pd.hide();
			}
		});
	}

	/**
	 * 请求服务器车牌最新有效订单
	 */
	private void requestOrder() {
		Map<String, String> params = new HashMap<>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("plate", order.getPs1());
		params.put("parkID", order.getParkID() + "");
		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.askOrderURL(), params, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo info) {
				pd.hide();
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
				if (info == null || !info.isSuccess() || info.getData() == null) {
					return;
				}

				if (info.getData().containsKey("orderList")) {
					List orderList = (List) info.getData().get("orderList");
					if (orderList == null || orderList.size() == 0) {
						return;
					}
					// This local OrderBO shadows the order field; only the billList branch below
					// replaces the field.
					OrderBO order = (OrderBO) orderList.get(0);
					Intent intent = new Intent(ParkingSpaceOrderDetailActivity.this, ParkingSpacePayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("order", order);
					intent.putExtra("type", 0);
					if (info.getData().get("reservation") != null) {
						RentableParkingSpace data = (RentableParkingSpace) info.getData().get("reservation");
						intent.putExtra("reservation", data);
					}
					startActivity(intent);
					finish();
				} else if (info.getData().containsKey("billList")) {
					List billList = (List) info.getData().get("billList");
					if (billList != null && billList.size() > 0) {
						order = (AppBill) billList.get(0);
						adJustViews((AppBill) billList.get(0));
						if (info.getData().get("reservation") != null) {
							RentableParkingSpace data = (RentableParkingSpace) info.getData().get("reservation");
							adjustViews(data);
						}
					}
				}

			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String status) {
				pd.hide();
				showToast("连接超时，请稍后重试");
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
			}
		}, new OnNetCheckListener() {

			@Override
			public void netCheckER() {
				pd.hide();
				tv_right_button.setClickable(true);
				tv_right_button.setEnabled(true);
			}
		});
	}

	/**
	 * Rebuilds every bill-dependent view and recomputes bill_out_time. For type 5 bills in status
	 * 2, it also picks between the leave countdown, the free-time-over notice and the
	 * extra-payment view.
	 */
	private void adJustViews(final AppBill billInfo) {
		if (billInfo == null) {
			return;
		}

		long createTime = billInfo.getCreateTime().getTime();// 账单创建时间
		long mTime = new Date().getTime();// 当前时间
		tv_right_button.setText("支付");

		tv_other_info.setVisibility(View.GONE);
		ll_pay_info.setVisibility(View.VISIBLE);
		appEtraInfo = DataAccessFacade.gson.fromJson(billInfo.getExtra(), AppBillExtra_1.class);

		tvOrderCode.setText(billInfo.getAppBillCode());
		tvOrderStatus.setText(OrderBO.ORDER_STATUS_MAP.get(Integer.toString(billInfo.getStatus())));
		tvAmountPayable.setText(String.format("%.2f元", billInfo.getPaid()));

		tvAmount.setText(String.format("%.2f元", billInfo.getTotal()));

		// Amount still due is total minus paid minus free money; for example, 10.00 − 3.00 − 2.00
		// shows "5.00".
		tv_money.setText(String.format("%.2f", billInfo.getTotal().doubleValue() - billInfo.getPaid().doubleValue() - billInfo.getFreeMoney()));
		tv_plate.setText(StringUtil.getString(billInfo.getPs1()));

		tvPark.setText(StringUtil.replaceTongTongOrLuluByOfficalTag(StringUtil.getString(billInfo.getParkName())));

		tvInTime.setText(StringUtil.formatDate(appEtraInfo.getInTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
		// Parking time arrives in minutes and is converted to milliseconds for formatting.
		tvParkingTime.setText(StringUtil.getDuration(billInfo.getParkingTime() * 60000L));

		// 计算账单离场倒计时（秒）：(账单生成时间+有效时长-提醒时长)-当前时间
		synchronized (this) {
			// Subtracts the notice window from the valid time and clamps it at zero, then adds the
			// creation time, subtracts now and converts to seconds. For example, 900000 ms valid
			// with a 5-minute notice gives 600000; created 120000 ms ago, that yields (600000 −
			// 120000) / 1000 = 480 s.
			bill_out_time = appEtraInfo.getAmountValidTime() - billInfo.getPaymentNoticeMinute() * 60 * 1000;
			if (bill_out_time < 0) {
				bill_out_time = 0;
			}

			bill_out_time = (bill_out_time + createTime - mTime) / 1000;
		}

		// 判断离场时间显示
		if (appEtraInfo.getOutTime() == null) {
			ll_out_time.setVisibility(View.GONE);
		} else {
			ll_out_time.setVisibility(View.VISIBLE);
		}
		tv_out_time.setText(StringUtil.formatDate(appEtraInfo.getOutTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
		tvOrderTime.setText(StringUtil.formatDate(billInfo.getCreateTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
		// The pay bar, cancel action and split row appear only for unpaid bills (status 0 or 1).
		if (billInfo.getStatus() != 0 && billInfo.getStatus() != 1) {
			bottomLayout.setVisibility(View.GONE);
			setBtnRightBtnVisible(View.GONE);
			llyAllPay.setVisibility(View.GONE);
			ll_split.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			llyAllPay.setVisibility(View.VISIBLE);
			setBtnRightBtnVisible(View.VISIBLE);
			ll_split.setVisibility(View.VISIBLE);
		}

		if (billInfo.getType() == 5) {

			// Inside the window, meaning time left or overdue by less than the notice minutes in
			// seconds, the screen shows the countdown or free-time-over text. With a 5-minute
			// notice, −120 s shows the notice, while −400 s falls to the extra-payment branch
			// below.
			if ((billInfo.getStatus() == 2 && (bill_out_time > 0 || (bill_out_time <= 0
					&& Math.abs(bill_out_time) < billInfo.getPaymentNoticeMinute() * 60)))) {
				// 倒计时
				billGoOutText.setVisibility(View.VISIBLE);
				if (bill_out_time > 0) {

					// Splits seconds into minutes and seconds; 485 s gives 8 minutes 5 seconds.
					int iMinitue = (int) (int) (bill_out_time / 60);
					int iSecond = (int) (bill_out_time - iMinitue * 60);
					billGoOutText.setText("请于" + iMinitue + "分" + iSecond + "秒内离开停车场");
					lly_bill_out_time_layout.setVisibility(View.VISIBLE);
					billGoOutText.setVisibility(View.VISIBLE);
				} else {
					adJustAlreadyPayViews();
				}
				// Starts the countdown only if none is running, so repeated refreshes do not stack
				// threads.
				if (!bRunFlag) {
					bRunFlag = true;
					thread = new Thread(new RefreshThread(billInfo));
					thread.start();
				}
			} else if (billInfo.getStatus() == 2 && (bill_out_time <= 0
					&& Math.abs(bill_out_time) > billInfo.getPaymentNoticeMinute() * 60)) {
				adJustPayViews();
			}
			// Status 3 stops the countdown and hides the leave timer and the cancel action.
			if (billInfo.getStatus() == 3) {
				bRunFlag = false;
				lly_bill_out_time_layout.setVisibility(View.GONE);
				setBtnRightBtnVisible(View.GONE);
			}
		}
		// Bill types 6 and 12 are the ones that show the lock-time prompt filled in by
		// adjustViews(RentableParkingSpace).
		if (billInfo.getType() == 6 || billInfo.getType() == 12) {
			tv_time.setVisibility(View.VISIBLE);
		} else {
			tv_time.setVisibility(View.GONE);
		}
		//账单不能删除则显示帮助按钮
		if (billInfo.getStatus() == 3 || billInfo.getStatus() == 4) {
			ib_bill_help.setImageResource(R.drawable.park_detail_more);
		} else {
			ib_bill_help.setImageResource(R.drawable.help);
		}
		ib_bill_help.setVisibility(View.VISIBLE);

		// For a bill paid on someone else's behalf, the park name and space code rows are hidden.
		if (billInfo.getPayForOtherFlag() == 1) {
			ll_park_name.setVisibility(View.GONE);
			ll_park_space_code.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders the reservation and records its rent ID. For an unpaid long-rent bill of type 6 or
	 * 12, it also enforces the payment deadline on the space lock, closing the screen once the
	 * deadline has passed.
	 */
	private void adjustViews(final RentableParkingSpace data) {
		if (data == null) {
			return;
		}

		curRentID = data.getRentID();
		if (order != null && (order.getType() == 6
				|| order.getType() == 12) && data.getRentType() == 1 && (order.getStatus() == 0 || order.getStatus() == 1)) {
			tv_time.setVisibility(View.VISIBLE);
			// The deadline is the creation time plus longRentPayMinutes, measured against the
			// reservation's systemTime rather than the device clock. A missing creation time
			// counts as expired.
			if (data.getCreateTime() == null || data.getCreateTime().getTime()
					+ data.getLongRentPayMinutes() * 60L * 1000L
					- data.getSystemTime().getTime() < 0) {
				showToast("车位锁定时间已到，请重新租用");
				finish();
				return;
			}
			// The countdown starts once per activity; later refreshes reuse the running thread and
			// the deadline it computed at start.
			if (canPayThread == null) {
				canPayThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							long limitSeconds = data.getCreateTime().getTime() + data.getLongRentPayMinutes() * 60L * 1000L
									- data.getSystemTime().getTime();
							while (limitSeconds > 0) {
								// Remaining milliseconds are formatted as "mm:ss"; for example,
								// 125000 ms shows "02:05".
								String prompt = "车位已成功锁定，请在" + StringUtil.formatDate(new Date(limitSeconds), "mm:ss") + "分钟内完成支付,否则系统将自动取消本次租用。";
								// The text up to and including "在" is grey, the time between it
								// and the first "分" is big red, and the rest is grey.
								final int index = prompt.indexOf("在");
								final int index1 = prompt.indexOf("分");
								final SpannableString ss = new SpannableString(prompt);
								ss.setSpan(new TextAppearanceSpan(ParkingSpaceOrderDetailActivity.this, R.style.textMiddleGREY9), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new TextAppearanceSpan(ParkingSpaceOrderDetailActivity.this, R.style.textBigRed), index + 1, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new TextAppearanceSpan(ParkingSpaceOrderDetailActivity.this, R.style.textMiddleGREY9), index1, prompt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								// The span is built on the worker thread, but the TextView is only
								// set on the main thread.
								hanle.post(new Runnable() {
									@Override
									public void run() {
										tv_time.setText(ss, TextView.BufferType.SPANNABLE);
									}
								});
								limitSeconds -= 1 * 1000;
								Thread.sleep(1000);
							}
							// At expiry, message 0 makes hanle finish the activity, ending the
							// lock flow.
							if (limitSeconds <= 0) {
								Message msg = new Message();
								msg.what = 0;
								hanle.sendMessage(msg);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				});
				canPayThread.start();
			}
		} else {
			tv_time.setVisibility(View.GONE);
		}
		tvPark.setText(StringUtil.replaceTongTongOrLuluByOfficalTag(data.getParkName()));
		tvSpaceCode.setText(data.getParkingSpaceCode());
		// Short rent (rentType 0) shows the price per unit of minutes. The overtime price is
		// unitFee × rentOvertimeTimes, so 2.00 × 1.5 per 30 minutes shows "3.00元/30分钟".
		if (data.getRentType() == 0) {
			tvSpacePrice.setText(
					String.format("%.2f元/%d分钟", data.getUnitFee(),
							data.getUnit()));

			tvSpaceRentTime.setText(StringUtil.getRentTimeString(data));
			tvYuYueTime.setText(
					StringUtil.formatDate(data.getCreateTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
			if (data.getOverTimeMinutes() > 0) {
				ll_overtimes.setVisibility(View.VISIBLE);
				ll_overtime_price.setVisibility(View.VISIBLE);
				tv_overtimes.setText(StringUtil.getDuration(data.getOverTimeMinutes() * 60000L));
				tv_overtime_price.setText(
						String.format("%.2f元/%d分钟", data.getUnitFee() * data.getRentOvertimeTimes(),
								data.getUnit()));
			} else {
				ll_overtimes.setVisibility(View.GONE);
				ll_overtime_price.setVisibility(View.GONE);
			}
			ll_long_rent_start.setVisibility(View.GONE);
			ll_long_rent_end.setVisibility(View.GONE);
		} else if (data.getRentType() == 1) {
			ll_long_rent_start.setVisibility(View.VISIBLE);
			ll_long_rent_end.setVisibility(View.VISIBLE);
			ll_overtimes.setVisibility(View.GONE);
			ll_overtime_price.setVisibility(View.GONE);
			tvYuYueTime.setVisibility(View.GONE);
			ll_parking_time.setVisibility(View.GONE);
			ll_in_time.setVisibility(View.GONE);
			ll_yuyue_time.setVisibility(View.GONE);
			String sss = "周";
			switch (data.getLongRentTimeType()) {
			case 1:
				sss = "周";
				break;
			case 2:
				sss = "月";
				break;
			case 3:
				sss = "季";
				break;
			case 4:
				sss = "年";
				break;
			}
			tvSpacePrice.setText(String.format("%.2f元/%s", data.getUnitFee(), sss));
			//类型为长租预约
			if (data.getType() == 1) {
				tvSpaceRentTime.setText(StringUtil.getLongRentTimeString(data.getStartTime(), data.getEndTime()));
				tvLongRentStartTime.setText(StringUtil.formatDate(data.getCreateTime(), "yyyy-MM-dd"));
				tvLongRentEndTime.setText(StringUtil.formatDate(data.getRentEndTime(), "yyyy-MM-dd"));
				ll_space_rent_time.setVisibility(View.VISIBLE);
			} else {
				tvLongRentStartTime.setText(StringUtil.formatDate(data.getCreateTime(), "yyyy-MM-dd HH:mm"));
				tvLongRentEndTime.setText(StringUtil.formatDate(data.getRentEndTime(), "yyyy-MM-dd HH:mm"));
				ll_space_rent_time.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dispatches on the payType field, not on the order. Each channel first checks the order's pay
	 * string and paySign with Rsa.doCheck against the embedded string, and shows a signature-error
	 * toast if the check fails.
	 */
	public void pay(final OrderBO order) {
		// 根据支付宝返回的签名串与公钥进行验签
		if (payType == 1) {
			if (Rsa.doCheck(order.getAlipayString(), order.getPaySign(),
					"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
				// 调用支付宝接口进行支付
				try {
					// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread
					// and its result is posted to mHandler as RQF_PAY.
					new Thread() {
						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(ParkingSpaceOrderDetailActivity.this);
							// 调用支付接口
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
		} else if (payType == 2) {// 微信支付
			// A non-empty error code other than "SUCCESS" means the server could not prepare the
			// WeChat order, so the payment stops before signature checking.
			if (order.getErrCode() != null && !"".equalsIgnoreCase(order.getErrCode()) && !order.getErrCode()
					.equalsIgnoreCase("SUCCESS")) {
				showToast("支付失败，请您重试或者更换支付方式");
				return;
			}

			String orderInfo = order.getPrepay_id();
			String sign = order.getPaySign();
			if (Rsa.doCheck(orderInfo, sign,
					"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
				// 调用微信接口进行支付
				try {
					Log.e(TAG, "Prepay_id = " + order.getPrepay_id());
					PayReq req = WXPayTool.getPayReq(order.getWxPayData());
					if (req != null) {
						// The app is registered with the app ID from this order's pay data before
						// sending. The dialog then stays up until the finish broadcast or
						// onRestart hides it.
						wxApi.registerApp(order.getWxPayData().getAppID());
						wxApi.sendReq(req);
						wxPay_pd.show("微信支付转入中...", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.remote_call_failed));
				}
			} else {
				showToast("验签错误");
			}
		} else if (payType == 6) {// 翼支付
			if (Rsa.doCheck(order.getBestPayString(), order.getPaySign(),
					"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
				// BestPay is launched through the PaymentTask created in initView.
				paymentTask.pay(order.getBestPayString());
			} else {
				showToast("验签错误");
			}
		}
	}

	/**
	 * 调整按钮显示
	 */
	private void adJustPayViews() {
		bottomLayout.setVisibility(View.VISIBLE);
		tv_right_button.setEnabled(true);
		tv_right_button.setClickable(true);
		tv_right_button.setText("补缴");
		ll_pay_info.setVisibility(View.GONE);
		tv_other_info.setVisibility(View.VISIBLE);
		tv_other_info.setText("已超时，请补缴费用");
		tv_other_info.setTextColor(0xff333333);
		viewPayType = 1;
		billGoOutText.setVisibility(View.GONE);// 倒计时
		lly_bill_out_time_layout.setVisibility(View.GONE);
		setBtnRightBtnVisible(View.GONE);
	}

	/**
	 * Shows the free-time-over notice and hides the pay bar. viewPayType still becomes 1, so the
	 * button, if shown again, asks for the latest order.
	 */
	private void adJustAlreadyPayViews() {
		billGoOutText.setText("免费时间已到,请尽快离场");
		bottomLayout.setVisibility(View.GONE);
		viewPayType = 1;
		billGoOutText.setVisibility(View.VISIBLE);
		lly_bill_out_time_layout.setVisibility(View.VISIBLE);
		setBtnRightBtnVisible(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case YIZHIFU_REQUEST_CODE: {
			if (resultCode == Activity.RESULT_OK) {
				// 翼支付支付完成回调
				tv_right_button.setText("支付完成");
				tv_right_button.setEnabled(false);
				tv_right_button.setClickable(false);
				setBtnRightBtnVisible(View.GONE);
			}
			pd.show("正在刷新账单...", false);
			hanle.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pd != null) {
						pd.hide();
					}
					sendBillRequest(order.getAppBillCode());
				}
			}, 3 * 1000);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Counts bill_out_time down once per second while bRunFlag holds. Each pass posts a text
	 * update, and once the bill is overdue beyond the notice window it sends TIME_OUT and stops.
	 */
	public class RefreshThread implements Runnable {
		/**
		 * Captured at start, so the notice minutes used for the checks come from the bill that
		 * started the thread, not from later refreshes.
		 */
		private AppBill order = null;

		public RefreshThread(AppBill order) {
			this.order = order;
		}

		@Override
		public void run() {

			while (bRunFlag) {

				try {
					synchronized (ParkingSpaceOrderDetailActivity.this) {
						// The decrement happens under the activity lock, the same lock adJustViews
						// takes when it recomputes the value.
						bill_out_time -= 1;
					}
					Thread.sleep(1000);
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							if (bill_out_time > 0) {

								int iMinitue = (int) (int) (bill_out_time / 60);
								int iSecond = (int) (bill_out_time - iMinitue * 60);
								billGoOutText
										.setText("请于" + iMinitue + "分" + iSecond + "秒内离开停车场");
							} else {
								if (bill_out_time <= 0 && Math.abs(bill_out_time) < order.getPaymentNoticeMinute()
										* 60)
									adJustAlreadyPayViews();
							}
						}

					});

					// The comparison is in seconds: with a 5-minute notice, the loop ends once the
					// bill is more than 300 s overdue.
					if (bill_out_time <= 0 && Math.abs(bill_out_time) > order.getPaymentNoticeMinute() * 60) {
						mHandler.sendEmptyMessage(TIME_OUT);
						bRunFlag = false;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The popup is built lazily once and sized from its item count; two items give a height of 2 ×
	 * 45 + 8 = 98 before getFixPx conversion. Calling this again while it is showing dismisses it.
	 */
	private void showPopuWindow(View v) {
		if (popupWindowIdentify == null) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popu_view, null);
			lv_group = (ListView) layout.findViewById(R.id.popu_listview);
			PopuGroupAdapter adapter = new PopuGroupAdapter(this, popupData);
			lv_group.setAdapter(adapter);
			popupWindowIdentify = new PopupWindow(layout, PelraraApplication.getFixPx(this, 152),
					PelraraApplication.getFixPx(this, popupData.size() * 45 + 8));
		}
		if (popupWindowIdentify.isShowing()) {

			popupWindowIdentify.dismiss();
		} else {
			popupWindowIdentify.setFocusable(true);
			popupWindowIdentify.setOutsideTouchable(true);
			popupWindowIdentify.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
			// A background drawable is set together with outside-touchable so that taps outside
			// the popup can dismiss it.
			popupWindowIdentify.setBackgroundDrawable(new BitmapDrawable());
			if (popupData == null || popupData.size() <= 0) {
				showToast("暂没有可用的功能开放");
			} else {
				popupWindowIdentify.showAsDropDown(v, PelraraApplication.getScreenWidth(this) / 24 - 10, 10);
			}
		}
		// The item listener is set again on every call; it acts on whichever bill order holds at
		// the time of the tap.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int ID = popupData.get(position).getID();
				switch (ID) {
				// Deletion asks for confirmation first; deleteAppbill itself checks that the bill
				// is in status 3 or 4.
				case MENU_DELETE: // 删除账单
					new AlertDialog.Builder(ParkingSpaceOrderDetailActivity.this, R.style.AlertDialog).setTitle("提示")
							.setMessage("是否确认删除该账单").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteAppbill(order);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();

					break;
				case MENU_HELP: {
					Intent intent = new Intent(ParkingSpaceOrderDetailActivity.this, HelpActivity.class);
					intent.putExtra("parkID", order.getParkID());
					intent.putExtra("parkName", order.getParkName());
					intent.putExtra("plate", order.getPs1());
					appEtraInfo = DataAccessFacade.gson.fromJson(order.getExtra(), AppBillExtra_1.class);
					if (appEtraInfo != null) {
						intent.putExtra("billInTime",
								StringUtil
										.formatDate(appEtraInfo.getInTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
					}
					startActivity(intent);
				}
					break;
				default:
					showToast("不支持此功能，请检查是否有新版本");
					break;
				}
				// The popup closes after any item, including unknown IDs that only show a toast.
				popupWindowIdentify.dismiss();
			}
		});
	}

	/**
	 * Deletes a closed bill (status 3 or 4) by its ID and offline flag, and closes the screen on
	 * success; for any other status it returns without a request.
	 */
	private void deleteAppbill(AppBill order) {
		if (order == null) {
			return;
		}
		if (order.getStatus() != 3 && order.getStatus() != 4) {
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("isOffLineBill", "" + order.getIsOffLineBill());
		params.put("appBillID", "" + order.getAppBillID());

		notCancelPd.show("删除中");
		NetUtil.request(this, 1, NetUrl.getDeleteBillUrl(), params, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo respInfo) {
				notCancelPd.hide();
				if (respInfo != null && respInfo.isSuccess()) {
					showToast("删除成功");
					finish();
				} else {
					String message = "删除失败";
					if (respInfo != null && respInfo.getMessage() != null && !respInfo.getMessage()
							.isEmpty()) {
						message = respInfo.getMessage();
					}
					showToast(message);
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String status) {
				notCancelPd.hide();
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {

			@Override
			public void netCheckER() {
				notCancelPd.hide();
				showToast("连接超时，请稍后重试");
			}
		});
	}
}
