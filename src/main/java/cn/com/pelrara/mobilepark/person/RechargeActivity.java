/*
 * Takes an amount and a payment channel, asks the server for a recharge order and hands it to
 * Alipay or WeChat Pay. The confirm button runs onClick (WeChat-installed check), then rechargePay
 * (verify, confirmation dialog, request), then pay. pay checks the order's signature with
 * Rsa.doCheck before starting the channel. Alipay answers through mHandler and WeChat through the
 * receiver registered in onCreate; both success paths end in rechargeSucceed. payType, kept in
 * step with the checkboxes, steers both the request and pay, and pd spans the request and the
 * WeChat hand-off.
 */
package cn.com.pelrara.mobilepark.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.cardticket.MyAliPayRunnable;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.PayResult;
import cn.com.pelrara.mobilepark.wxapi.WXPayTool;
import cn.com.pelrara.util.MessageBox;
import cn.com.pelrara.util.Rsa;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Recharge screen: enter an amount, pick one payment channel and confirm. The server makes a
 * recharge order, which is handed to the channel. It returns "isSucceed" true with RESULT_OK once
 * the channel reports it paid.
 */
public class RechargeActivity extends BaseActivity
	implements
		View.OnClickListener
{

	@BindView(R.id.rl_zfb)
	RelativeLayout rlAliPay;
	@BindView(R.id.rl_wx)
	RelativeLayout rlWx;
	@BindView(R.id.rl_union)
	RelativeLayout rlUnion;
	@BindView(R.id.et_recharge)
	EditText etRecharge;
	@BindView(R.id.btn_ok)
	Button btnOk;
	@BindView(R.id.cb_zfb)
	CheckBox cbZfb;
	@BindView(R.id.cb_wx)
	CheckBox cbWx;
	@BindView(R.id.cb_union_pay)
	CheckBox cbUnion;

	private CustomProgressDialog pd;
	private static final String TAG = RechargeActivity.class.getSimpleName();
	private int payType = 1;// 1 支付宝，2 微信
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	private BroadcastReceiver receiver;

	/**
	 * Created during activity construction on the main thread, so Alipay results posted by
	 * MyAliPayRunnable are handled there and can show toasts. msg.obj is the raw result string;
	 * only status 9000 counts as paid, and any other status shows the memo.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == MyAliPayRunnable.RQF_PAY)
			{
				PayResult payResult = new PayResult((String) msg.obj);
				if (payResult.getResultStatus().equals("9000"))
					rechargeSucceed();
				else
					showToast("充值失败:" + payResult.getMemo());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge);
		ButterKnife.bind(this);
		initView();
		initData();
		registerReceivers();
	}

	private void initView()
	{
		setPageTitle(getResources().getString(R.string.title_recharge));
		initGoBack();
		setBtnRight(R.drawable.card_coupon_history, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RechargeActivity.this,
						RechargeListActivity.class);
				startActivity(intent);
			}
		});

		// Alipay starts checked to match payType 1; these states are set before the listeners are
		// attached, so no listener runs for them.
		cbZfb.setChecked(true);
		cbWx.setChecked(false);
		cbUnion.setChecked(false);
		// The three listeners make the boxes act as one radio group: checking one unchecks the
		// others and sets payType, and unchecking the only checked box checks it again. The look
		// at the other boxes matters because unchecking cascades. When cbWx is checked it unchecks
		// cbZfb, whose listener then sees cbWx checked and leaves cbZfb off.
		cbZfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
				{
					cbWx.setChecked(false);
					cbUnion.setChecked(false);
					payType = 1;
				}
				else
				{
					if (!cbWx.isChecked() && !cbUnion.isChecked() && !isChecked)
						cbZfb.setChecked(true);
				}
			}
		});
		cbWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
				{
					cbZfb.setChecked(false);
					cbUnion.setChecked(false);
					payType = 2;
				}
				else
				{
					if (!cbZfb.isChecked() && !cbUnion.isChecked() && !isChecked)
						cbWx.setChecked(true);
				}
			}
		});
		cbUnion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
				{
					cbZfb.setChecked(false);
					cbWx.setChecked(false);
					payType = -1;// 银联: the app has no channel for it
				}
				else
				{
					if (!cbZfb.isChecked() && !cbWx.isChecked() && !isChecked)
						cbUnion.setChecked(true);
				}
			}
		});

		btnOk.setOnClickListener(this);
		pd = new CustomProgressDialog(this);
		pd.setCancelable(false);
		// Keeps the typed amount a decimal with at most two places. Each rewrite calls setText,
		// which runs this watcher again, but the rewritten text passes all three checks, so it
		// stops after one round.
		etRecharge.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				if (s.toString().contains("."))
				{
					// For "12.345" the point is at 2 and 6 - 1 - 2 = 3 > 2, so the text is cut to
					// subSequence(0, 5), giving "12.34".
					if (s.length() - 1 - s.toString().indexOf(".") > 2)
					{
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						etRecharge.setText(s);
						etRecharge.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after the point.
				if (s.toString().trim().substring(0).equals("."))
				{
					s = "0" + s;
					etRecharge.setText(s);
					etRecharge.setSelection(2);
				}

				// A leading zero may only be followed by a point: "05" is cut back to "0", while
				// "0.5" is kept.
				if (s.toString().startsWith("0"))
				{
					if (s.toString().trim().length() > 1)
					{
						if (!s.toString().substring(1, 2).equals("."))
						{
							etRecharge.setText(s.subSequence(0, 1));
							etRecharge.setSelection(1);
						}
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
	}

	private void rechargePay()
	{
		// Nothing is sent until verify passes and the user confirms the amount in the dialog; the
		// cancel listener does nothing.
		if (verify())
		{
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Map<String, Object> params = new HashMap<>();
					params.put("amount", etRecharge.getText().toString());
					params.put("payType", payType);
					pd.show(getResources().getString(R.string.pd_sumbit));
					NetUtil.request(RechargeActivity.this, NetUrl.getRechargeURL(), params, new NetUtil.NetListenerR()
					{
						@Override
						public void onResponse(ResultInfo result)
						{
							pd.hide();
							// An order counts only when the result is a success and its data holds
							// "order", which is cast to OrderBO. Otherwise the server's message is
							// shown when it is non-empty, else a generic failure text.
							if (result != null && result.isSuccess() && result.getData().get("order") != null)
								pay((OrderBO) result.getData().get("order"));
							else
								showToast(result != null && result.getMessage() != null && !result.getMessage().isEmpty() ? result.getMessage() : "充值失败");
						}
					}, new NetUtil.NetListenerError()
					{
						@Override
						public void onErrorResponse(String errorInfo)
						{
							pd.hide();
							showToast("连接超时，请稍后重试");
						}
					}, new OnNetCheckListener()
					{
						@Override
						public void netCheckER()
						{
							pd.hide();
						}
					});
				}
			};
			MessageBox.showMessage(this,
					"点击确认充值" + etRecharge.getText().toString() + "元", ok,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
		}
	}

	private void pay(final OrderBO order)
	{
		// Each channel starts only if Rsa.doCheck accepts the order's paySign over that channel's
		// payload with the fixed key string: alipayString for Alipay, prepay_id for WeChat.
		if (payType == 1)
		{
			if (Rsa.doCheck(order.getAlipayString(), order.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ=="))
			{
				new MyAliPayRunnable(this, order.getAlipayString(), order.getOrderCode(), mHandler).alipay();
			}
			else
				showToast("验签错误");
		}
		else if (payType == 2)
		{
			// WeChat goes ahead when errCode is absent, empty or SUCCESS in any letter case, and a
			// null PayReq stops quietly. Once sent, the dialog stays up until the finish broadcast
			// or onRestart hides it.
			if (order.getErrCode() == null || "".equalsIgnoreCase(order.getErrCode()) || order.getErrCode().equalsIgnoreCase("SUCCESS"))
			{
				if (Rsa.doCheck(order.getPrepay_id(), order.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ=="))
				{
					PayReq req = WXPayTool.getPayReq(order.getWxPayData());
					if (req != null)
					{
						wxApi.registerApp(order.getWxPayData().getAppID());
						wxApi.sendReq(req);
						pd.show("微信支付转入中...", false);
					}
				}
				else
					showToast("验签错误");
			}
			else
				showToast("支付失败，请您重试或者更换支付方式");
		}
	}

	private void rechargeSucceed()
	{
		Intent intent = new Intent();
		intent.putExtra("isSucceed", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void registerReceivers()
	{
		// The WeChat outcome arrives as this broadcast. A "result" extra of 0 means paid; anything
		// else, including a missing extra read as -1, is a failure.
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				pd.hide();
				if (intent.getIntExtra("result", -1) == 0)
					rechargeSucceed();
				else
					showToast("充值失败");
			}
		};
		registerAppReceiver(receiver, new IntentFilter("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH"));
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Returning from WeChat with the dialog still showing means the receiver has not hidden
		// it, so it is closed and the user is asked to pay again.
		if (payType == 2 && pd != null && pd.isShowing())
		{
			pd.hide();
			showToast("请重新支付");
		}
	}

	private boolean verify()
	{
		String strAmount = etRecharge.getText().toString();
		if (StringUtil.isNullorSpace(strAmount))
		{
			showToast("请输入充值金额");
			return false;
		}

		BigDecimal amount = new BigDecimal(strAmount);
		BigDecimal zero = new BigDecimal(BigInteger.ZERO);
		// compareTo(zero) < 1 rejects zero and below, so "0.00" fails and "0.01" passes; a typed
		// "." has already become "0." through the watcher, which parses as zero.
		if (amount.compareTo(zero) < 1)
		{
			showToast("提现金额需大于0");
			return false;
		}
		return true;
	}

	private void initData()
	{

	}

	@Override
	protected void onDestroy()
	{
		// The dialog is dismissed so its window does not outlive the activity, and the receiver is
		// unregistered before super.onDestroy.
		if (pd != null)
			pd.dismiss();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_ok :
				// The WeChat client is checked before any validation or request, so no order is
				// made when it is missing.
				if (payType == 2 && !PelraraApplication.isWXClientInstalled(this))
				{
					showToast("请先安装微信或者更换支付方式");
					break;
				}
				rechargePay();
				break;
			default :
				break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
}
