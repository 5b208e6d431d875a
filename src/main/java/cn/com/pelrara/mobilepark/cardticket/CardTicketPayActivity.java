/*
 * Shows the card tickets passed in through the launching intent, totals their prices, and lets the
 * user pay by Alipay (payType 1) or WeChat (payType 2). The pay button checks that the chosen
 * method can be used, then sends the order to the server in pay. The server's online-pay result
 * goes one of two ways: to the alipay callback, which starts MyAliPayRunnable with mHandle, or
 * into a WeChat PayReq sent through wxApi. Outcomes arrive through the OnPaidListener callbacks
 * and through a receiver for the WeChat finish broadcast. On success, both routes append the
 * bought tickets to UserConfig's saved list and broadcast a buy-success action.
 */
package cn.com.pelrara.mobilepark.cardticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import cn.com.pelrara.mobilepark.bo.CardTicket;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.BaseNetListener;
import cn.com.pelrara.util.netutil.LogUtil;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.XListView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardTicketPayActivity extends BaseActivity implements View.OnClickListener, OnAlipayListener, OnPaidListener {

	private static final String TAG = CardTicketPayActivity.class.getSimpleName();

	private static final int RQF_PAY = 1;

	/**
	 * 1 selects Alipay and 2 WeChat. The checkbox listeners keep it in step with the checked box,
	 * and onClick, invalid, pay and the response callback all read it.
	 */
	private int payType = 1;

	@BindView(R.id.tv_money)
	TextView tvMoney;

	ImageView ivYwtImage;

	View vYiwangtong;

	ImageView ivYzfImage;

	View vYizhifu;

	@BindView(R.id.cb_ywt)
	CheckBox cbYwt;

	@BindView(R.id.cb_yzf)
	CheckBox cbYzf;

	@BindView(R.id.cb_zfb)
	CheckBox cbZfb;

	@BindView(R.id.cb_wx)
	CheckBox cbWx;

	LinearLayout llPayInfo;

	LinearLayout llyPayorderPayStyle;

	TextView tvOtherInfo;

	RelativeLayout rlYwt;

	RelativeLayout rlAliPay;

	RelativeLayout rlYzf;

	RelativeLayout rlWx;

	LinearLayout orderPayBottom;

	@BindView(R.id.tv_right_button)
	TextView tvRightButton;

	@BindView(R.id.xlv_tickets)
	XListView xlvTickets;

	private SaleCardTicketAdapter mAdapter;

	private List<CardTicket> mTicketList = new ArrayList<CardTicket>();

	/**
	 * Created with a null app id when the field is initialised; the app id from each server
	 * response is registered just before a request is sent.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

	private OnAlipayListener alipayListener;

	private Handler mHandle;

	private BroadcastReceiver receiver = null;

	/**
	 * Formats amounts with two decimals and at least one integer digit, e.g. 12.5 becomes "12.50"
	 * and 0.3 becomes "0.30".
	 */
	private DecimalFormat df = new DecimalFormat("##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.card_ticket_order);
		// Binding has to come before initView, which uses the bound views; they are null until
		// this call.
		ButterKnife.bind(this);
		initView();
		initData();
		register();
	}

	private void initView() {
		setPageTitle("购券支付");
		initGoBack();
		mAdapter = new SaleCardTicketAdapter(this, mTicketList);
		mAdapter.setCanCheck(false);
		xlvTickets.setAdapter(mAdapter);
		xlvTickets.setPullRefreshEnable(false);
		xlvTickets.setPullLoadEnable(false);
		// The Alipay and WeChat boxes act as a radio pair. Checking one clears the others and sets
		// payType, and clearing the last checked box checks it again, so the user cannot leave
		// both empty.
		cbZfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbWx.setChecked(false);
					cbYzf.setChecked(false);
					cbYwt.setChecked(false);
					payType = 1;
				} else if (!cbWx.isChecked() && !cbYzf.isChecked() && !cbYwt.isChecked()) {
					cbZfb.setChecked(true);
				}
			}
		});
		cbWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbZfb.setChecked(false);
					cbYzf.setChecked(false);
					cbYwt.setChecked(false);
					payType = 2;
				} else if (!cbZfb.isChecked() && !cbYzf.isChecked() && !cbYwt.isChecked()) {
					cbWx.setChecked(true);
				}
			}
		});
		tvRightButton.setOnClickListener(this);
		// Checking Alipay after its listener is attached runs that listener, which sets payType to
		// 1 and clears the other boxes.
		cbZfb.setChecked(true);

		// Points the listener at this activity, so the alipay call in the response callback lands
		// in alipay below.
		alipayListener = this;

		mHandle = new MyAliPayHandler(this, this);
	}

	/**
	 * Copies the serializable "tickets" list from the extras into the adapter's list, then shows
	 * the summed price. For example, tickets priced 5 and 7.5 show "12.50"; with no extras or no
	 * tickets the label shows "0.00".
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("tickets")) {
				List<CardTicket> list = (List<CardTicket>) bundle.getSerializable("tickets");
				if (list != null && list.size() > 0) {
					mTicketList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		double price = 0D;
		// 计算所购卡券总价
		for (int i = 0; i < mTicketList.size(); i++) {
			price += mTicketList.get(i).getPrice();
		}
		tvMoney.setText(df.format(price));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_right_button) {
			// invalid returns true when the chosen method can be used, so false here means WeChat
			// was chosen while its client is not installed.
			if (!invalid()) {
				showToast("请先安装微信或者更换支付方式");
				return;
			}
			// The total is summed again from mTicketList, giving the same figure that initData
			// shows.
			double price = 0D;
			// 计算所购卡券总价
			for (int i = 0; i < mTicketList.size(); i++) {
				price += mTicketList.get(i).getPrice();
			}
			pay(payType, price);
		}
	}

	/**
	 * Returns false only when WeChat is selected and its client is not installed; Alipay always
	 * passes.
	 */
	private boolean invalid() {
		if (payType == 2) {
			return PelraraApplication.isWXClientInstalled(this);
		}
		return true;
	}

	/**
	 * 功能描述：注册广播
	 *
	 */
	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WX_BUY_PAY_FINISH");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				String action = intent.getAction();
				// A result extra of 0 marks success; a missing extra defaults to -1 and is ignored
				// like any other non-zero value.
				if ("cn.com.pelrara.changzhoupark.BROADCAST_WX_BUY_PAY_FINISH".equals(action)) {// 微信支付完成广播
					int result = intent.getIntExtra("result", -1);
					if (result == 0) {
						tvRightButton.setText("购买成功");
						tvRightButton.setEnabled(false);
						tvRightButton.setClickable(false);
						// Appends the bought tickets to the saved list and stores it again. The
						// buy-success broadcast then lets listening screens, such as
						// MyCardTicketActivity, reload.
						List<CardTicket> list = UserConfig.getCardTickets();
						if (mTicketList != null && mTicketList.size() > 0) {
							list.addAll(mTicketList);
						}
						UserConfig.saveCardTickets(list);
						sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_BUY_SUCCESS"));
					}
				}
			}
		};
		this.registerAppReceiver(receiver, filter);

	}

	/**
	 * 功能描述：反注册广播
	 *
	 */
	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	/**
	 * Posts the order through NetUtil.ticketPay with paid and balance both set to the two-decimal
	 * total, e.g. 12.5 is sent as "12.50". The parameter payType goes into the request, while the
	 * IP branch and the response switch read the field; onClick passes the field, so the two
	 * agree.
	 */
	private void pay(final int payType, double totalPrice) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("parkID", "1877");
		params.put("businessID", "5");
		params.put("businessUserID", "8");
		params.put("payType", payType + "");
		params.put("prepayType", "1");
		params.put("paid", df.format(totalPrice));
		params.put("balance", df.format(totalPrice));
		params.put("duration", "0");
		params.put("price", "0");
		params.put("targetName", "Today");
		// WeChat requests carry the device's local IP as spbillCreateIP; Alipay requests send an
		// empty value.
		if (2 == this.payType) {
			params.put("spbillCreateIP", PelraraApplication.getLocalIpAddress());
		} else if (1 == this.payType) {
			params.put("spbillCreateIP", "");
		}
		params.put("targetName", "");
		params.put("withoutTwiceRequest", "withoutTwiceRequest");
		NetUtil.ticketPay(params, new BaseNetListener() {
			@Override
			public void onEmptyData() {

			}

			@Override
			public void onNoData() {

			}

			@Override
			public void onReLogin() {

			}

			@Override
			public void onSuccess(ResultInfo result) {
				// If the response data has no getOnlinePayResult entry, the purchase is reported
				// as failed; otherwise the payType field picks Alipay or WeChat handling.
				if (result.getData().get("getOnlinePayResult") != null) {
					OnlinePayResult onlineResult = (OnlinePayResult) result.getData()
							.get("getOnlinePayResult");
					switch (CardTicketPayActivity.this.payType) {
					case 1:
						String aliPayString = onlineResult.getAlipayRequestString();
						if (alipayListener != null) {
							alipayListener.alipay(aliPayString, onlineResult.getOrderCode());
						}
						break;
					case 2:
						WxPayResult wxResult = onlineResult.getWxpay();
						// Copies the signed WeChat fields from the server response into the
						// request the WeChat SDK sends.
						PayReq req = new PayReq();
						req.appId = wxResult.getAppID();
						req.partnerId = wxResult.getMchID();
						req.prepayId = wxResult.getPrepayID();
						req.nonceStr = wxResult.getNoncestr();
						req.timeStamp = wxResult.getTimestamp();
						req.packageValue = wxResult.getPackageValue();
						req.sign = wxResult.getSign();
						// 此处的extData是用来表示来自哪个支付页面
						req.extData = "buy#" + onlineResult.getOrderCode();
						if (wxApi != null) {
							// The app id comes from the response and is registered before sendReq
							// on every payment.
							wxApi.registerApp(wxResult.getAppID());

							wxApi.sendReq(req);
						}
						break;
					default:
						break;
					}
				} else {
					showToast("购券失败");
				}
			}

			@Override
			public void onRequestError(String exception) {

			}

			@Override
			public void onFail(ResultInfo result) {
				// A null result or an empty message shows nothing; otherwise the server's message
				// is shown as a toast.
				if (result == null || StringUtil.isNull(result.getMessage())) {
				} else
					showToast(result.getMessage());
			}
		});
	}

	@Override
	public void onDestroy() {
		// Dismisses the progress dialog inherited from BaseActivity before the page is destroyed.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		// Removes the receiver added in register.
		unregisterReceivers();
		super.onDestroy();
	}

	// -------------------------------------友盟相关----------------------------------//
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
	public void alipay(String aliPayString, String orderCode) {
		LogUtil.i(TAG, "alipay");
		// Passes the request string, order code and mHandle to MyAliPayRunnable and starts it with
		// alipay().
		new MyAliPayRunnable(this, aliPayString, orderCode, mHandle).alipay();
	}

	@Override
	public void onPaying(Map<String, String> params) {

	}

	/**
	 * On a completed payment, shows a toast and disables the pay button. It appends the tickets to
	 * UserConfig's saved list, sends the buy-success broadcast and closes the page.
	 */
	@Override
	public void onSuccess(Map<String, String> params) {
		showToast("购买成功!");
		tvRightButton.setText("支付完成");
		tvRightButton.setEnabled(false);
		tvRightButton.setClickable(false);
		List<CardTicket> list = UserConfig.getCardTickets();
		if (mTicketList != null && mTicketList.size() > 0) {
			list.addAll(mTicketList);
		}
		UserConfig.saveCardTickets(list);
		sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_BUY_SUCCESS"));
		finish();
	}

	@Override
	public void onFail(Map<String, String> params) {
		// The failure text is whatever the params map holds under "memo"; a missing key shows
		// "null".
		showToast("购买失败:" + params.get("memo"));
	}
}
