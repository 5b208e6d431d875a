/*
 * Shows one member card passed in the launching intent under the "card" extra, and lets the user
 * open its usage history, start a coupon exchange, or delete or disable the card from a bottom
 * panel that the title bar's right button slides in. onCreate binds the views, fills them from the
 * card, then registers a receiver that onDestroy unregisters. Delete and disable post the user ID
 * and card ID to the server under a progress dialog that can't be cancelled; on success they send
 * a broadcast and close the page. A successful exchange result also closes the page.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：会员卡详情界面
 * 
 */
public class CardDetailActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = CardDetailActivity.class.getSimpleName();
	@BindView(R.id.tv_cardName)
	TextView tvCardName;
	@BindView(R.id.tv_cardNum)
	TextView tvCardNum;
	@BindView(R.id.tv_phoneNum)
	TextView tvPhoneNum;
	@BindView(R.id.tv_ticketNum)
	TextView tvTicketNum;
	@BindView(R.id.tv_scoreNum)
	TextView tvScoreNum;
	@BindView(R.id.tv_cardBrief)
	TextView tvCardBrief;
	@BindView(R.id.ll_card_disable)
	LinearLayout llCardDisable;
	@BindView(R.id.ll_card_delete)
	LinearLayout llCardDelete;
	
	@BindView(R.id.rl_card_operate)
	RelativeLayout rlCardOperate;
	@BindView(R.id.ll_cancel)
	LinearLayout llCancel;
	@BindView(R.id.rl_use_history)
	RelativeLayout rlUseHistory;
	@BindView(R.id.ll_exchange_coupon)
	LinearLayout llExchangeCoupon;
	
	/**
	 * Set only in initData from the intent extra; it stays null when no card was passed, and
	 * onClick then ignores every tap.
	 */
	private AppUserMemberCard curCard = null;


	private CustomProgressDialog pd;
	/**
	 * Shown for the length of a delete or disable request; initView makes it non-cancelable, and
	 * every response, error or network-check callback hides it.
	 */
	private CustomProgressDialog notCancelPd;
	private BroadcastReceiver receiver = null;
	/**
	 * Request code for the exchange screen, matched in onActivityResult.
	 */
	private static final int RC_EXCHANGE_CARD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_detail);
		ButterKnife.bind(this);
		initView();
		// initData runs after ButterKnife.bind and initView because it writes into the bound views
		// and sets the right button's visibility.
		initData();
		registerReceivers();
	}

	private void initView()
	{
		this.setPageTitle(getResources().getString(R.string.title_CardDetail));
		this.initGoBack();
		// The right button only reveals the operate panel; the panel is hidden again by the
		// cancel, delete or disable cases in onClick.
		this.setBtnRight(R.drawable.park_detail_more, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rlCardOperate.setVisibility(View.VISIBLE);
				rlCardOperate.startAnimation(AnimationUtils.loadAnimation(CardDetailActivity.this, R.anim.footer_appear));
			}
		});
		llExchangeCoupon.setOnClickListener(this);
		rlUseHistory.setOnClickListener(this);
		rlCardOperate.setOnClickListener(this);
		llCardDelete.setOnClickListener(this);
		llCardDisable.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		pd = new CustomProgressDialog(CardDetailActivity.this);
		notCancelPd = new CustomProgressDialog(CardDetailActivity.this);
		notCancelPd.setCancelable(false);
	}

	private void initData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.getSerializable("card") != null)
		{
			curCard = (AppUserMemberCard) bundle.getSerializable("card");
			if (curCard == null)
			{
				return;
			}
			tvCardName.setText(curCard.getMemberCardName());
			tvCardNum.setText(curCard.getCardCode());
			tvPhoneNum.setText(curCard.getPhone());
			// Both point values are rounded half up to two places before display, so 12.345 shows
			// as 12.35 and 7 shows as 7.00.
			tvTicketNum.setText(String.format("%s", curCard.getCouponPoints().setScale(2, BigDecimal.ROUND_HALF_UP)));
			tvScoreNum.setText(String.format("%s", curCard.getMemberPoints().setScale(2, BigDecimal.ROUND_HALF_UP)));
			tvCardBrief.setText(curCard.getRuleDesc());
			// Disabled cards (enableFlag 0) and cards with useFlag 1 or 2 only offer delete; the
			// exchange is hidden. All other cards offer disable and exchange.
			if (curCard.getEnableFlag() == 0 || curCard.getUseFlag() == 1 || curCard.getUseFlag() == 2)//按钮样式： 禁用： 删除按钮。 
			{
				//显示删除按钮
				setBtnRightVisible(View.VISIBLE);
				// In this branch the disable option, its vll_card_disable view and the exchange
				// entry are all removed, so delete is the only action left in the panel.
				llCardDelete.setVisibility(View.VISIBLE);
				llCardDisable.setVisibility(View.GONE);
				findViewById(R.id.vll_card_disable).setVisibility(View.GONE);
				llExchangeCoupon.setVisibility(View.GONE);
			}
			else
			//启用：禁用按钮
			{
				setBtnRightVisible(View.VISIBLE);
				llCardDelete.setVisibility(View.GONE);
				findViewById(R.id.vll_card_delete).setVisibility(View.GONE);
				llCardDisable.setVisibility(View.VISIBLE);
				llExchangeCoupon.setVisibility(View.VISIBLE);
			}
		}else{
			// With no card extra the right button is hidden, so the operate panel can never be
			// opened.
			this.setBtnRightVisible(View.GONE);
		}
	}

	/**
	 * 从服务器上删除会员卡。
	 * 
	 * @param appMemberCardID
	 */
	private void deleteCard(int appMemberCardID)
	{
		// Negative IDs send no request; zero and above are posted.
		if (appMemberCardID < 0)
		{
			return;
		}
		Map<String, String> para = new HashMap<String, String>();
		para.put("userID", "" + UserConfig.getUserID());
		para.put("appMemberCardID", "" + appMemberCardID);
		notCancelPd.show(getResources().getString(R.string.pd_delete));
		NetUtil.request(this, NetUrl.deleteCardURL(), para, new NetUtil.NetListenerR()
		{
			@Override
			public void onResponse(ResultInfo result)
			{
				notCancelPd.hide();
				if (result != null && result.isSuccess())
				{
					showToast("删除会员卡成功!");
					// After a successful delete, any receiver registered for this action is told,
					// and the page closes because the card no longer exists.
					Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_MEMBER_CARD_SUCCESS");
					sendBroadcast(intent);
					CardDetailActivity.this.finish();
				}
				else
				{
					showToast("删除会员卡失败!");
				}
			}
		}, new NetUtil.NetListenerError()
		{
			@Override
			public void onErrorResponse(String VolleyError)
			{
				notCancelPd.hide();
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener()
		{
			// This callback only hides the dialog and shows no toast, unlike the error callback.
			@Override
			public void netCheckER()
			{
				notCancelPd.hide();
			}
		});
	}
	
	/**
	 * 禁用会员卡
	 * 
	 * @param appMemberCardID
	 */
	private void disableCard(int appMemberCardID)
	{
		// Same flow as deleteCard; only the URL, dialog text, toasts and broadcast action differ.
		if (appMemberCardID < 0)
		{
			return;
		}
		Map<String, String> para = new HashMap<String, String>();
		para.put("userID", "" + UserConfig.getUserID());
		para.put("appMemberCardID", "" + appMemberCardID);
		notCancelPd.show(getResources().getString(R.string.pd_handle));
		NetUtil.request(this, NetUrl.disableCardURL(), para, new NetUtil.NetListenerR()
		{
			@Override
			public void onResponse(ResultInfo result)
			{
				notCancelPd.hide();
				if (result != null && result.isSuccess())
				{
					showToast("禁用会员卡成功!");
					Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_DISABLE_MEMBER_CARD_SUCCESS");
					sendBroadcast(intent);
					CardDetailActivity.this.finish();
				}
				else
				{
					showToast("禁用会员卡失败!");
				}
			}
		}, new NetUtil.NetListenerError()
		{
			@Override
			public void onErrorResponse(String VolleyError)
			{
				notCancelPd.hide();
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener()
		{
			@Override
			public void netCheckER()
			{
				notCancelPd.hide();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Guards every case below, since each one reads curCard.
		if(curCard == null){
			return;
		}
		switch (v.getId())
		{
			case R.id.ll_exchange_coupon:
				Intent intent = new Intent(this, CardExchangeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("card", curCard);
				intent.putExtras(bundle);
				startActivityForResult(intent, RC_EXCHANGE_CARD);
				break;
			case R.id.rl_use_history:
				Intent intentHistory = new Intent(this, CardUseHistoryActivity.class);
				intentHistory.putExtra("appMemberCardID", curCard.getAppMemberCardID());
				this.startActivity(intentHistory);
				break;
			case R.id.rl_card_operate:
				// A tap on the panel's own background is caught here and leaves the panel open.
				break;
			case R.id.ll_cancel:
				rlCardOperate.setVisibility(View.GONE);
				rlCardOperate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
				break;
			case R.id.ll_card_delete:
				// The request starts first and the panel slides away at once, without waiting for
				// the server's reply.
				deleteCard(curCard.getAppMemberCardID());
				rlCardOperate.setVisibility(View.GONE);
				rlCardOperate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
				break;
			case R.id.ll_card_disable:
				disableCard(curCard.getAppMemberCardID());
				rlCardOperate.setVisibility(View.GONE);
				rlCardOperate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK from the exchange screen closes this page; a cancelled exchange returns
		// the user to the card.
		if (requestCode == RC_EXCHANGE_CARD && resultCode == RESULT_OK)
		{
			this.finish();//兑换成功后关闭此页面
		}
	}

	private void registerReceivers()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		// Registered in onCreate through the base class helper and unregistered in onDestroy, so
		// this pair must stay balanced.
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
			}
		};
		// 注册该BroadcastReceiver
		this.registerAppReceiver(receiver, myIntentFilter);
	}

	private void unregisterReceivers()
	{
		unregisterReceiver(receiver);
	}

	@Override
	protected void onPause()
	{
		// Page end is logged before the session pause, mirroring onResume, where the session
		// resumes and page start follows super.onResume.
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		// Both dialogs are dismissed before the window is destroyed, so neither outlives the
		// activity.
		if (pd != null)
		{
			pd.dismiss();
		}
		if (notCancelPd != null)
		{
			notCancelPd.dismiss();
		}
		unregisterReceivers();
		super.onDestroy();
	}
}
