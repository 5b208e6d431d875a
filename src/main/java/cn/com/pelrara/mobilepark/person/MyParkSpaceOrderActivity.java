/*
 * Shows one parking-space renewal bill and lets the user pay, cancel or delete it. The bill comes
 * from the launching intent (showType 1), from a bill-info request by order code, or from a query
 * for the user's first bill with status 1. Each of these paths ends in adjustView, which fills the
 * fields and decides which buttons are shown. Paying first posts the chosen payType to the
 * change-pay URL, then pay() hands the returned order to the Alipay, WeChat or BestPay SDK. Each
 * result path (mHandler, the broadcast receiver, onActivityResult) waits 3 s and refetches the
 * bill; all of them read the shared appBill and payType.
 */
package cn.com.pelrara.mobilepark.person;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.AppBillExtra_4;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.PayResult;
import cn.com.pelrara.mobilepark.wxapi.WXPayTool;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.Rsa;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerError;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerR;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.alipay.sdk.app.PayTask;
import com.bestpay.app.PaymentTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyParkSpaceOrderActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * onActivityResult treats a result carrying this request code as the end of a BestPay payment.
	 */
	private static final int YIZHIFU_REQUEST_CODE = 1000;

	private static final String TAG = MyParkSpaceOrderActivity.class
			.getSimpleName();

	/**
	 * Message code the Alipay worker thread sends to mHandler with the raw result string.
	 */
	private static final int RQF_PAY = 1; // 支付宝支付结果消息

	/**
	 * Chosen channel: -1 until a checkbox is ticked, then 1 for Alipay, 2 for WeChat, 6 for
	 * BestPay. The checkbox listeners set it, sendPayOrderRequest stores it again, and pay(),
	 * invalid() and onRestart read it.
	 */
	private int payType = -1;

	private CheckBox cbWeiXin;

	private CheckBox cbZhifubao;

	CheckBox cb_yzf;

	View v_yizhifu;

	/**
	 * Keeps the title-bar cancel-order listener assigned in initView.
	 */
	View.OnClickListener rightListener;

	private TextView tvOrderTime; // 下单时间

	private LinearLayout fapiaoLayout;

	private TextView fapiaoText;

	private TextView tvOrderCode; // 账单编号

	private TextView tvOrderStatus; // 订单状态

	private TextView tvAmountPayable; // 已付

	private TextView tvAmount; // 应付

	private TextView tv_money; // 未支付金额

	private TextView tvPark;

	private TextView tvParkSpaceID; // 车位

	private TextView tvRenewTimeFrom; // 续费时间从

	private TextView tvRenewTimeTo; // 续费时间到

	private TextView tvRemark; // 备注说明

	private LinearLayout lly_bottom;

	private LinearLayout lly_paystyle;

	private LinearLayout ll_right_button;

	private TextView tv_right_button;

	private CustomProgressDialog pd;

	/**
	 * Non-cancelable dialog shown while the WeChat client is being opened; hidden by the
	 * pay-finish broadcast or by onRestart.
	 */
	private CustomProgressDialog wxPay_pd;

	/**
	 * Non-cancelable dialog used for the cancel and delete requests, so the user cannot dismiss it
	 * mid-request.
	 */
	private CustomProgressDialog notCancelPd;

	private RelativeLayout rlyAliPay, rlyWeiXinPay;

	RelativeLayout rl_yzf;

	// 0：按订单编号或查询获取账单，1：使用传入的账单
	private int showType = 0;

	/**
	 * Created with a null app id; pay() calls registerApp with the order's app ID just before each
	 * sendReq.
	 */
	private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

	private PaymentTask paymentTask;

	/**
	 * The bill on screen, replaced on each successful fetch; pay, cancel, delete and the delayed
	 * refreshes all read its code.
	 */
	private AppBill appBill = null;

	/**
	 * Parsed from the bill's extra JSON in adjustView; supplies the renewal start and end dates.
	 */
	private AppBillExtra_4 extraInfo = null;

	/**
	 * initView must run before initData, because initData can call adjustView synchronously
	 * (showType 1) and adjustView writes to the views found in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_parkspace_order);
		ButterKnife.bind(this);
		initView();
		initData();
		registerReceivers();

	}

	/**
	 * Posts the 3-second delayed bill refreshes on the main thread after a payment attempt.
	 */
	private Handler handle = new Handler();

	/**
	 * Looks up every view, wires the three payment checkboxes so they behave like one radio group,
	 * and creates the dialogs and the BestPay task; the pay area starts hidden until adjustView
	 * decides.
	 */
	private void initView() {
		setPageTitle(this.getResources().getString(R.string.title_Order));
		initGoBack();

		// Title-bar cancel-order button, hidden here and shown by adjustView only for status 0 or
		// 1.
		this.setBtnRightBtn("取消订单", rightListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder();
			}
		});
		setBtnRightBtnVisible(View.GONE);
		this.tv_money = (TextView) findViewById(R.id.tv_money);
		this.tvOrderTime = (TextView) findViewById(R.id.tvBillTime);
		this.fapiaoLayout = (LinearLayout) findViewById(R.id.bill_fapiao_layout);
		this.fapiaoText = (TextView) findViewById(R.id.bill_fapiao_text);
		this.tvOrderCode = (TextView) findViewById(R.id.tvSpaceOrderCode);
		this.tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
		this.tvAmountPayable = (TextView) findViewById(R.id.tvAmountPayable);
		this.tvAmount = (TextView) findViewById(R.id.tvAmount);
		this.tvParkSpaceID = (TextView) findViewById(R.id.tvParkSpaceID);
		this.tvPark = (TextView) findViewById(R.id.tvSpacePark);
		this.tvRenewTimeFrom = (TextView) findViewById(R.id.tvRenewTimeFrom);
		this.tvRenewTimeTo = (TextView) findViewById(R.id.tvRenewTimeTo);
		this.tvRemark = (TextView) findViewById(R.id.tvRemark);
		this.tv_right_button = (TextView) findViewById(R.id.tv_right_button);
		tv_right_button.setOnClickListener(this);
		this.lly_bottom = (LinearLayout) findViewById(R.id.order_detail_bottom);
		this.lly_paystyle = (LinearLayout) findViewById(R.id.lly_paystyle);
		this.rlyAliPay = (RelativeLayout) findViewById(R.id.rl_aliPay);
		this.rlyWeiXinPay = (RelativeLayout) findViewById(R.id.rl_wx);
		cbZhifubao = (CheckBox) findViewById(R.id.cb_zfb);
		cbWeiXin = (CheckBox) findViewById(R.id.cb_wx);
		cbZhifubao.setChecked(false);
		cb_yzf = (CheckBox) findViewById(R.id.cb_yzf);
		v_yizhifu = findViewById(R.id.v_yizhifu);
		rl_yzf = (RelativeLayout) findViewById(R.id.rl_yzf);
		cb_yzf.setChecked(false);
		// 支付宝
		cbZhifubao
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						/*
						 * 如果勾选支付宝,微信和翼支付设为false。
						 * 如果未勾选支付宝，而微信和翼支付也没勾选，则会重新勾选支付宝。
						 */
						if (isChecked) {
							// Ticking Alipay selects channel 1 and unticks the other two; their
							// listeners see Alipay ticked and do not re-tick themselves.
							payType = 1;
							cbWeiXin.setChecked(false);
							cb_yzf.setChecked(false);
						} else {
							// Unticking the only ticked box ticks it again, so the user changes
							// channel only by ticking another box. Example: with Alipay ticked,
							// ticking WeChat unticks Alipay, whose listener sees WeChat ticked and
							// leaves it.
							if (cbWeiXin.isChecked() == false
									&& cb_yzf.isChecked() == false
									&& isChecked == false) {
								cbZhifubao.setChecked(true);
							}
						}
					}
				});

		// 微信支付
		cbWeiXin.setChecked(false);
		cbWeiXin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				/*
				 * 如果勾选微信,支付宝和翼支付设为false， 如果未勾选微信，而支付宝和翼支付也没勾选，则会重新勾选微信。
				 */
				if (isChecked) {
					// Same rule as Alipay, with channel 2.
					payType = 2;
					cbZhifubao.setChecked(false);
					cb_yzf.setChecked(false);
				} else {
					if (cbZhifubao.isChecked() == false
							&& cb_yzf.isChecked() == false && isChecked == false) {
						cbWeiXin.setChecked(true);
					}
				}
			}
		});
		// 翼支付
		cb_yzf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbWeiXin.setChecked(false);
					cbZhifubao.setChecked(false);
					// Same rule, with channel 6 for BestPay.
					payType = 6;
				} else {
					if (cbWeiXin.isChecked() == false
							&& cbZhifubao.isChecked() == false
							&& isChecked == false) {
						cb_yzf.setChecked(true);
					}
				}
			}
		});
		ll_right_button = (LinearLayout) findViewById(R.id.ll_right_button);
		ll_right_button.setOnClickListener(this);
		// 只有在订单状态为3或4时，这个按钮才显示
		ll_right_button.setVisibility(View.GONE);
		// Cancelable dialog for bill fetches and the pay request.
		pd = new CustomProgressDialog(this);
		wxPay_pd = new CustomProgressDialog(this);
		wxPay_pd.setCancelable(false);
		lly_bottom.setVisibility(View.GONE);
		notCancelPd = new CustomProgressDialog(this);
		notCancelPd.setCancelable(false);
		this.paymentTask = new PaymentTask(this);
	}

	/**
	 * 进入支付页之后，支持的支付方式
	 *
	 * @param appBill：
	 */
	private void showPayType(AppBill appBill) {
		// supportPayType is a bit mask: bit 0 enables Alipay, bit 1 WeChat, bit 5 BestPay. 0
		// enables Alipay and WeChat, and a negative value greys both and disables the pay button.
		// Example: 35 (binary 100011) enables all three; 2 enables WeChat only.
		int payType = appBill.getSupportPayType();
		if (payType == 0) {
			rlyWeiXinPay.setAlpha(1F);
			cbWeiXin.setEnabled(true);
			rlyAliPay.setAlpha(1F);
			cbZhifubao.setEnabled(true);
		} else if (payType < 0) {
			rlyWeiXinPay.setAlpha(0.3F);
			cbWeiXin.setEnabled(false);
			rlyAliPay.setAlpha(0.3F);
			cbZhifubao.setEnabled(false);
			tv_right_button.setEnabled(false);
		} else {
			if ((payType & 1) == 1) {
				rlyAliPay.setAlpha(1F);
				cbZhifubao.setEnabled(true);
			} else {
				rlyAliPay.setAlpha(0.3F);
				cbZhifubao.setEnabled(false);
			}
			if (((payType >> 1) & 1) == 1) {
				rlyWeiXinPay.setAlpha(1F);
				cbWeiXin.setEnabled(true);
			} else {
				rlyWeiXinPay.setAlpha(0.3F);
				cbWeiXin.setEnabled(false);
			}
			if (((payType >> 5) & 1) == 1) {
				rl_yzf.setVisibility(View.VISIBLE);
				v_yizhifu.setVisibility(View.VISIBLE);
				cb_yzf.setEnabled(true);
			} else {
				rl_yzf.setVisibility(View.GONE);
				v_yizhifu.setVisibility(View.GONE);
				cb_yzf.setEnabled(false);
			}
		}
		// Ticks the first enabled channel in the order Alipay, WeChat, BestPay; its listener then
		// sets payType. Example: mask 2 ticks WeChat, giving payType 2.
		if (cbZhifubao.isEnabled()) {
			cbZhifubao.setChecked(true);
		} else if (cbWeiXin.isEnabled()) {
			cbWeiXin.setChecked(true);
		} else if (cb_yzf.isEnabled()) {
			cb_yzf.setChecked(true);
		}

	}

	private void initData() {
		// A missing extra counts as 0.
		showType = getIntent().getIntExtra("showType", 0);
		if (showType == 0) {
			String orderCode = getIntent().getStringExtra("orderCode");
			// A null or empty orderCode falls back to querying the user's latest open bill.
			if (orderCode != null && !"".equalsIgnoreCase(orderCode)) {
				sendBillRequest(orderCode);
			} else {
				queryOrder();
			}
		} else if (showType == 1) {
			// showType 1 shows the bill passed in the intent without any network call.
			appBill = (AppBill) getIntent().getSerializableExtra("bill");
			adjustView(appBill);
		}
	}

	// 查询订单
	private void queryOrder() {
		// Asks for one row from offset 0: this user's bills with billType 4 and orderStatus 1,
		// with an empty plate filter.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", "" + UserConfig.getUserID());
		params.put("offset", "0");
		params.put("rows", "1");
		params.put("orderStatus", "1");
		params.put("plate", "");
		params.put("billType", "4");
		NetUtil.request(this, NetUrl.getOrdersURL(), params,
				new NetListenerR() {
					@Override
					public void onResponse(ResultInfo resultInfo) {
						if (pd != null) pd.hide();
						if (resultInfo != null && resultInfo.isSuccess()) {
							List<AppBill> billList = (List<AppBill>) resultInfo
									.getData().get("billList");
							// An empty list leaves the screen as initView set it, with the pay
							// area hidden.
							if (billList != null && billList.size() > 0) {
								appBill = billList.get(0);
								adjustView(appBill);
							}
						} else {
							if (resultInfo != null)
								showToast(resultInfo.getMessage() != null
										&& !resultInfo.getMessage().isEmpty() ? resultInfo
										.getMessage() : "获取数据失败");
							else
								showToast("获取数据失败!");
						}
					}
				}, new NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
						if (pd != null) pd.hide();
						showToast("连接超时，请稍后重试");
					}

				}, new OnNetCheckListener() {
					@Override
					public void netCheckER() {
						if (pd != null) pd.hide();
					}
				});
	}

	private void adjustView(AppBill bill) {
		// A null bill leaves the screen untouched.
		if (bill == null) {
			return;
		}
		fapiaoText.setText(bill.getIsPrintInvoice() > 0 ? "已开发票" : "未开发票");
		this.tvOrderCode.setText(bill.getAppBillCode());
		// The status number is turned into a string key for ORDER_STATUS_MAP.
		this.tvOrderStatus.setText(OrderBO.ORDER_STATUS_MAP.get(Integer
				.toString(bill.getStatus())));
		this.tvAmountPayable.setText(String.format("%.2f", bill.getPaid()));
		this.tvAmount.setText(String.format("%.2f", bill.getTotal()));
		// Amount still due is total minus paid; for example, total 300 and paid 100 show "200.00".
		this.tv_money.setText(String.format("%.2f",
				(bill.getTotal().doubleValue() - bill.getPaid().doubleValue())));
		this.tvPark.setText(bill.getParkName());
		this.tvParkSpaceID.setText("" + bill.getPs1());
		this.tvOrderTime.setText(StringUtil.formatDate(bill.getCreateTime(),
				Format.DATA_FORMAT_YMDHMS_EN.toString()));
		extraInfo = DataAccessFacade.gson.fromJson(bill.getExtra(),
				AppBillExtra_4.class);
		this.tvRenewTimeFrom.setText(StringUtil.formatDate(
				extraInfo.getStartTime(), Format.DATA_FORMAT_YMD_CH.toString()));
		this.tvRenewTimeTo.setText(StringUtil.formatDate(
				extraInfo.getEndTime(), Format.DATA_FORMAT_YMD_CH.toString()));
		// The invoice row appears only for status 2 or 3.
		if (bill.getStatus() == 2 || bill.getStatus() == 3) {
			fapiaoLayout.setVisibility(View.VISIBLE);
		} else {
			fapiaoLayout.setVisibility(View.GONE);
		}
		// Status 0 or 1: the cancel button, the pay button and the pay-method area are shown.
		if (bill.getStatus() == 0 || bill.getStatus() == 1) {
			this.setBtnRightBtnVisible(View.VISIBLE);
			tv_right_button.setEnabled(true);
			// 显示出支付按钮
			lly_bottom.setVisibility(View.VISIBLE);
			lly_paystyle.setVisibility(View.VISIBLE);
		} else if (bill.getStatus() == 2 || bill.getStatus() == 3) {
			this.setBtnRightBtnVisible(View.INVISIBLE);
			tv_right_button.setEnabled(false);
			tv_right_button.setText("付款完成");
			if (lly_bottom != null) {
				lly_bottom.setVisibility(View.INVISIBLE);
			}
			if (lly_paystyle != null) {
				lly_paystyle.setVisibility(View.INVISIBLE);
			}
		} else if (bill.getStatus() == 4) {
			this.setBtnRightBtnVisible(View.INVISIBLE);
			if (lly_bottom != null) {
				lly_bottom.setVisibility(View.INVISIBLE);
			}
			if (lly_paystyle != null) {
				lly_paystyle.setVisibility(View.INVISIBLE);
			}
		}
		// Runs after the status branches, so a negative support mask can disable the pay button
		// enabled above.
		showPayType(bill);

		// The delete button is shown only for status 3 or 4, the same statuses deleteAppbill
		// accepts.
		if (bill.getStatus() == 3 || bill.getStatus() == 4) {
			ll_right_button.setVisibility(View.VISIBLE);
		}
	}

	private void sendPayOrderRequest(int payType) {
		// Stored so that pay() uses the same channel when the server reply arrives.
		this.payType = payType;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		params.put("payType", payType + "");
		// 服务器端需要客户端的ip
		params.put("spbill_create_ip", PelraraApplication.getLocalIpAddress());
		params.put("orderCode", appBill.getAppBillCode() + "");
		pd.show(this.getResources().getString(R.string.pd_handle));
		// Disabled until one of the three callbacks re-enables it, which blocks a second submit
		// while the request is pending.
		tv_right_button.setClickable(false);
		tv_right_button.setEnabled(false);

		NetUtil.request(this, NetUrl.changePayURL(), params,
				new NetListenerR() {
					@Override
					public void onResponse(ResultInfo resultInfo) {
						if (pd != null) pd.hide();
						tv_right_button.setClickable(true);
						tv_right_button.setEnabled(true);
						if (resultInfo != null && resultInfo.isSuccess()) {
							// The server's pay order under "order" carries the data for the chosen
							// SDK.
							OrderBO order = (OrderBO) resultInfo.getData().get("order");
							pay(order);
						} else {
							showToast(resultInfo != null
									&& resultInfo.getMessage() != null
									&& !resultInfo.getMessage().isEmpty() ? resultInfo
									.getMessage() : "支付失败");
						}

					}

				}, new NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
						if (pd != null) pd.hide();
						tv_right_button.setClickable(true);
						tv_right_button.setEnabled(true);
						showToast("连接超时，请稍后重试");
					}

				}, new OnNetCheckListener() {
					@Override
					public void netCheckER() {
						if (pd != null) pd.hide();
						tv_right_button.setClickable(true);
						tv_right_button.setEnabled(true);
					}
				});
	}

	public void pay(final OrderBO order) {
		// payType 是在创建支付订单之前得到的
		if (payType == 1) {
			try {
				// Alipay's PayTask.pay blocks, so it runs on a worker thread and hands its result
				// string to mHandler on the main thread.
				Thread payThread = new Thread() {
					public void run() {
						PayTask alipay = new PayTask(MyParkSpaceOrderActivity.this);
						String result = alipay.pay(order.getAlipayString());

						// 将支付宝返回的数据交给mHandler处理。
						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				payThread.start();
			} catch (Exception e) {
				e.printStackTrace();
				showToast(getResources()
						.getString(R.string.remote_call_failed));
			}
		} else if (payType == 2) {
			// WeChat goes ahead only when errCode is null, empty or "SUCCESS" in any case.
			if (order.getErrCode() == null || "".equalsIgnoreCase(order.getErrCode())
					|| order.getErrCode().equalsIgnoreCase("SUCCESS")) {
				try {
					Log.e(TAG, "Prepay_id = " + order.getPrepay_id());
					PayReq req = WXPayTool.getPayReq(order.getWxPayData());
					// If WXPayTool gives no request, nothing is sent and no dialog appears.
					if (req != null) {
						wxApi.registerApp(order.getWxPayData().getAppID());
						wxApi.sendReq(req);
						// The dialog stays up until the pay-finish broadcast or onRestart hides
						// it.
						this.wxPay_pd.show("微信支付转入中...", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getResources().getString(R.string.remote_call_failed));
				}
			} else {
				showToast("支付失败，请您重试或者更换支付方式");
			}
		} else if(payType == 6) {
			// The BestPay string goes to paymentTask only if Rsa.doCheck accepts the order's pay
			// signature against it with the constant shown; otherwise only a toast appears.
			if(Rsa.doCheck(order.getBestPayString(), order.getPaySign(),
					"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
				paymentTask.pay(order.getBestPayString());
			} else {
				showToast("验签错误");
			}
		}
	}

	// 写个广播接收器
	private BroadcastReceiver receiver;

	/**
	 * Listens for the WeChat pay-finish broadcast so the WeChat result can refresh this bill.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_GET_ORDERS");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH")) { // 微信支付做相关的处理
					// A result of 0 is treated as success; the missing-extra default is -1.
					int result = intent.getIntExtra("result", -1);
					wxPay_pd.hide();
					if (result == 0) {
						// 监听到微信支付成功之后，需要把button减弱化处理
						tv_right_button.setText("支付完成");
						tv_right_button.setEnabled(false);
						tv_right_button.setClickable(false);
						setBtnRightBtnVisible(View.INVISIBLE);
					}
					// Whatever the result, the bill is refetched after 3000 ms so the screen shows
					// the server's status.
					pd.show("正在刷新账单...", false);
					handle.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (pd != null)
								pd.hide();
							sendBillRequest(appBill.getAppBillCode());
						}
					}, 3000);
				} else if (intent.getAction().equals(
						"cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_ORDER")) {
					;
				} else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_ORDERS")) {

				} else if (intent
						.getAction()
						.equals("cn.com.pelrara.changzhoupark.BROADCAST_GET_BILLS_FORDETAIL")) {

				} else if (intent.getAction().equals(
						"cn.com.pelrara.changzhoupark.BROADCAST_CHANGETYPE_ORDER")) {

				}

			}
		};
		// Registered through BaseActivity and removed in onDestroy.
		registerAppReceiver(receiver, filter);
	}

	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		// Dismissing dialogs before the activity goes away prevents a leaked window; nulling pd
		// makes the null checks in pending delayed runnables skip hide().
		if(pd != null) {
			pd.dismiss();
			pd = null;
		}
		if(wxPay_pd != null) {
			wxPay_pd.dismiss();
			wxPay_pd = null;
		}
		if (notCancelPd != null) {
			notCancelPd.dismiss();
		}
		// Stops broadcasts from reaching a destroyed activity.
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// If the WeChat dialog is still up on return, no finish broadcast has hidden it yet; for a
		// WeChat payment the pay button is re-enabled so the user can try again.
		if (wxPay_pd != null && wxPay_pd.isShowing()) {
			wxPay_pd.hide();
			if (appBill != null && payType == 2) {
				showToast("请重新支付");
				tv_right_button.setEnabled(true);
				tv_right_button.setClickable(true);
			}
		}
	}

	public void goBack() {
		this.finish();
	}

	private void cancelOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Integer.toString(UserConfig.getUserID()));
		// Needs appBill to be set, which is the case once the cancel button has been shown by
		// adjustView.
		params.put("orderCode", appBill.getAppBillCode());
		notCancelPd.show(getResources().getString(R.string.pd_sumbit));
		NetUtil.request(this, NetUrl.cancelOrderURL(), params,
				new NetListenerR() {

					@Override
					public void onResponse(ResultInfo resultInfo) {
						notCancelPd.hide();
						if (resultInfo != null && resultInfo.isSuccess()) {
							showToast("取消账单成功!");
							// A successful cancel closes the screen.
							MyParkSpaceOrderActivity.this.finish();
						} else {
							if (resultInfo != null)
								showToast(resultInfo.getMessage() != null
										&& !resultInfo.getMessage().isEmpty() ? resultInfo
										.getMessage() : "取消账单失败");
							else
								showToast("取消账单失败!");
						}
					}
				}, new NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_button: // 确认支付
			// 判断是否安装微信，或已更换支付方式
			if (!invalid()) {
				showToast("请先安装微信或者更换支付方式");
				break;
			}
			sendPayOrderRequest(payType);
			break;
		case R.id.ll_right_button:
			// 显示确认框
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否确认删除该账单")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									deleteAppbill(appBill);
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();
		default:
			break;
		}
	}

	/**
	 * 判断支付环境是否已具备。
	 * 
	 * @return
	 */
	private boolean invalid() {
		// Returns true, meaning ready, for every channel except WeChat, which also needs the
		// client installed.
		if (payType == 2) {
			return PelraraApplication.isWXClientInstalled(this);
		}
		return true;
	}

	private void sendBillRequest(String appBillCode) {
		// Fetches only while the app runs, this activity is on top and not finishing, so a delayed
		// refresh that fires after the user has left is dropped.
		if (PelraraApplication.isRunning(this)
				&& PelraraApplication.isTopActivity(this,
						this.getClass().getName()) && !isFinishing()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", Integer.toString(UserConfig.getUserID()));
			params.put("orderCode", appBillCode);
			pd.show(MyParkSpaceOrderActivity.this.getResources().getString(
					R.string.pd_handle));
			NetUtil.request(this, NetUrl.getBillInfo(), params,
					new NetListenerR() {

						@Override
						public void onResponse(ResultInfo resultInfo) {
							if (pd != null) pd.hide();
							if (resultInfo != null && resultInfo.isSuccess()) {
								List<AppBill> tempList = (List<AppBill>) resultInfo
										.getData().get("billList");
								if (tempList != null && tempList.size() > 0) {
									// The first returned bill replaces appBill and the screen is
									// rebuilt from it.
									appBill = tempList.get(0);
									adjustView(appBill); // 拿回数据之后，重新调整一下界面
								}
							} else {
								if (resultInfo != null)
									showToast(resultInfo.getMessage() != null
											&& !resultInfo.getMessage()
													.isEmpty() ? resultInfo
											.getMessage() : "获取数据失败");
								else
									showToast("获取数据失败!");
							}
						}

					}, new NetListenerError() {
						@Override
						public void onErrorResponse(String error) {
							if (pd != null) pd.hide();
							showToast("连接超时，请稍后重试");
						}
					}, new OnNetCheckListener() {
						@Override
						public void netCheckER() {
							if (pd != null) pd.hide();
						}
					});
		}
	}

	/**
	 * 删除账单请求
	 *
	 * @param appBill：
	 */
	private void deleteAppbill(AppBill appBill) {
		// Returns without a request unless the bill exists and has status 3 or 4.
		if (appBill == null) {
			return;
		} else {
			if (!(appBill.getStatus() == 3 || appBill.getStatus() == 4)) {
				return;
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", Integer.toString(UserConfig.getUserID()));
		// The server identifies the bill by its ID together with its offline flag.
		params.put("isOffLineBill", appBill.getIsOffLineBill() + "");
		params.put("appBillID", appBill.getAppBillID() + "");
		notCancelPd.show("删除中");
		NetUtil.request(this, 1, NetUrl.getDeleteBillUrl(), params,
				new NetUtil.NetListenerR() {

					@Override
					public void onResponse(ResultInfo resultInfo) {
						notCancelPd.hide();
						if (resultInfo != null && resultInfo.isSuccess()) {
							MyParkSpaceOrderActivity.this.showToast("删除成功");
							MyParkSpaceOrderActivity.this.finish();
						} else {
							MyParkSpaceOrderActivity.this
									.showToast(resultInfo != null
											&& resultInfo.getMessage() != null
											&& !resultInfo.getMessage()
													.isEmpty() ? resultInfo
											.getMessage() : "删除失败");
						}
					}
				}, new NetUtil.NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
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
	/*----------------------------- 以下是Handler ----------------------------*/
	// 是否完成支付成功
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:

				// PayResult parses the raw Alipay result string into its status fields.
				PayResult payResult = new PayResult((String) msg.obj);

				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (resultInfo.equals("9000")) {
					// 支付成功之后，需要把button减弱化处理
					tv_right_button.setText("支付完成");
					tv_right_button.setEnabled(false);
					tv_right_button.setClickable(false);
				}
				// Success or not, the bill is refetched after 3000 ms.
				pd.show("正在刷新账单...", false);
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (pd != null)
							pd.hide();
						sendBillRequest(appBill.getAppBillCode());
					}
				}, 3000);
				break;
			default:
				break;
			}
		};
	};

	/*----------------------------- 以上是Handler ----------------------------*/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK marks the payment done; any result with this request code refetches the bill
		// after 3000 ms.
		if (requestCode == YIZHIFU_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				tv_right_button.setText("支付完成");
				tv_right_button.setEnabled(false);
				tv_right_button.setClickable(false);
			}

			pd.show("正在刷新账单...", false);
			handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pd != null)
						pd.hide();
					sendBillRequest(appBill.getAppBillCode());
				}
			}, 3000);
		}
	}
}
