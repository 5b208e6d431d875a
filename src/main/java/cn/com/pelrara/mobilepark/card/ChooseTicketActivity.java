/*
 * Shows the parking tickets of the member card passed in the launching intent under "card" and
 * returns the one the user taps to the calling screen. onCreate binds the views, builds the
 * adapter in initView, fills the list in initData and then registers a receiver. Only rules whose
 * deduction type is 2 are listed, and one of two panels shows whether any exist. A tap returns
 * RESULT_OK carrying an AppUsedCardRule and the rule's points, while the back button returns
 * RESULT_CANCELED.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppMemberCardRule;
import cn.com.pelrara.mobilepark.bo.AppUsedCardRule;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import cn.com.pelrara.util.view.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 用停车券
 */
public class ChooseTicketActivity extends BaseActivity
{

	private static final String TAG = ChooseTicketActivity.class.getSimpleName();
	public static final int PAGENUM = 15;
	@BindView(R.id.xlv_card_ticket_rule)
	XListView xlvTicketRule;
	@BindView(R.id.ll_card_nohas_ticket_rule)
	LinearLayout llNoTicketRule;
	@BindView(R.id.ll_card_has_ticket_rule)
	LinearLayout llHasTicketRule;
	// 车卡券列表
	private ArrayList<AppMemberCardRule> ruleLst = new ArrayList<>();
	private CardRuleAdapter ruleAdapter;
	// 返回选择的优惠券
	private AppUsedCardRule usedRule = null;
	// 车卡
	private AppUserMemberCard memberCard = null;
	// 消息处理
	private BroadcastReceiver receiver = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_ticket_activity);
		ButterKnife.bind(this);
		// initView must run first, because initData calls notifyDataSetChanged on the adapter that
		// initView creates.
		initView();
		initData();
		registerReceivers();
	}

	private void initView()
	{
		setPageTitle(getResources().getString(R.string.title_ChooseTicket));
		initGoBack();
		ruleAdapter = new CardRuleAdapter(this,ruleLst);
		// Paging and pull-to-refresh are turned off because the whole list comes from the intent
		// at once.
		xlvTicketRule.setPullLoadEnable(false);
		xlvTicketRule.setPullRefreshEnable(false);
		xlvTicketRule.setAdapter(ruleAdapter);
		xlvTicketRule.setRefreshTime("从未");

		// 单击事件
		xlvTicketRule.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows that carry no rule under the secondparm tag are ignored, and the screen
				// stays open.
				if (view.getTag(R.string.secondparm) == null) return;
				AppMemberCardRule rule = (AppMemberCardRule) view.getTag(R.string.secondparm);
				Intent intent = new Intent();
				// With no card, the result is still RESULT_OK, but the intent has no "rule" or
				// "points" extras.
				if (memberCard != null)
				{
					usedRule = new AppUsedCardRule();
					usedRule.setCardCode(memberCard.getCardCode());
					usedRule.setRuleID(rule.getRuleID());
					intent.putExtra("rule", usedRule);
					intent.putExtra("points", rule.getPoints());
				}
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}

	private void initData()
	{
		Bundle bundle = getIntent().getExtras();
		// This becomes true once any rule matches; for example, rules of types 1, 2 and 2 add two
		// rows and show the list panel.
		boolean hasRule = false;
		if (bundle != null && bundle.containsKey("card"))
		{
			memberCard = (AppUserMemberCard) bundle.getSerializable("card");
			if (memberCard != null)
			{
				List<AppMemberCardRule> rules = memberCard.getMemberCardRules();
				if (rules != null && rules.size() > 0)
				{
					for (int i = 0 ; i < rules.size() ; i++)
					{
						// Only type 2 rules are tickets for this screen; all other rules are
						// skipped.
						if (rules.get(i).getDeductionType() == 2)
						{
							ruleLst.add(rules.get(i));
							hasRule = true;
						}
					}
				}
				// Every branch below shows exactly one of the two panels, so the empty panel also
				// covers a missing card or a missing bundle.
				if (hasRule)
				{
					llHasTicketRule.setVisibility(View.VISIBLE);
					llNoTicketRule.setVisibility(View.GONE);
					ruleAdapter.notifyDataSetChanged();
				} else
				{
					llHasTicketRule.setVisibility(View.GONE);
					llNoTicketRule.setVisibility(View.VISIBLE);
				}
			} else
			{
				llHasTicketRule.setVisibility(View.GONE);
				llNoTicketRule.setVisibility(View.VISIBLE);
			}

		} else
		{
			llHasTicketRule.setVisibility(View.GONE);
			llNoTicketRule.setVisibility(View.VISIBLE);
		}
	}


	private void registerReceivers()
	{
		IntentFilter husBroadcast = new IntentFilter();
		receiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context,Intent intent)
			{
				Log.i(TAG,"onReceive" + intent.getAction());
			}
		};
		// The filter has no actions, and the receiver only logs what it gets.
		registerAppReceiver(receiver,husBroadcast);
	}

	private void unregisterReceivers()
	{
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy()
	{
		// The receiver from registerReceivers is removed before the base class tears down.
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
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
	public void goBack(View view)
	{
		// Back returns an empty intent with RESULT_CANCELED, so the caller gets no rule.
		setResult(RESULT_CANCELED,new Intent());
		finish();
	}
}
