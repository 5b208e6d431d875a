/*
 * Lets the user pick one points-deducting rule of a member card and returns the choice to the
 * caller. initData reads the card from the "card" extra and copies its deduction-type-1 rules into
 * ruleLst, which the adapter shares. It then shows either the rule list or the no-rule panel. A
 * row click builds an AppUsedCardRule from the card code and rule ID and returns it, with the
 * rule's points, as RESULT_OK. Back returns RESULT_CANCELED. Both pull gestures are turned off, so
 * the list is filled once.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择积分动态规则界面
 */
public class ChooseScoreActivity extends BaseActivity {
    private static final String TAG = ChooseScoreActivity.class.getSimpleName();
    public static final int PAGENUM = 15;
    @BindView(R.id.ll_card_nohas_score_rule)
    LinearLayout llNoScoreRule;
    @BindView(R.id.ll_card_has_score_rule)
    LinearLayout llHasScoreRule;
    @BindView(R.id.xlv_card_score_rule)
    XListView xlvScoreRule;
    /**
     * The adapter shares this list; it is filled in initData after the adapter exists, which is
     * why notifyDataSetChanged follows.
     */
    private ArrayList<AppMemberCardRule> ruleLst = new ArrayList<>();
    //选中的　规则
    private AppUsedCardRule usedRule = null;
    private AppUserMemberCard memberCard = null;
    private CardRuleAdapter ruleAdapter;
    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_score_activity);
        ButterKnife.bind(this);
        // initView must run first, because initData calls notifyDataSetChanged on the adapter that
        // initView creates.
        initView();
        initData();
        registerReceivers();
    }

    private void initView() {
        setPageTitle(getResources().getString(R.string.title_ChooseScore));
        initGoBack();
        ruleAdapter = new CardRuleAdapter(this, ruleLst);
        xlvScoreRule.setPullLoadEnable(false);
        xlvScoreRule.setPullRefreshEnable(false);
        xlvScoreRule.setAdapter(ruleAdapter);
        xlvScoreRule.setRefreshTime("从未");
        xlvScoreRule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A click on a view with no rule stored under secondparm is ignored, and the
                // screen stays open.
                if (view.getTag(R.string.secondparm) == null) {
                    return;
                }
                AppMemberCardRule cardRule = (AppMemberCardRule) view
                        .getTag(R.string.secondparm);
                Intent intent = new Intent();
                //发送动态规则选中结果。rule 中卡号和规则ID。
                if (memberCard != null) {
                    usedRule = new AppUsedCardRule();
                    usedRule.setCardCode(memberCard.getCardCode());
                    usedRule.setRuleID(cardRule.getRuleID());
                    intent.putExtra("rule", usedRule);
                    intent.putExtra("points", cardRule.getPoints());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null
                && bundle.containsKey("card")) {
            Serializable cardSerial = bundle.getSerializable("card");
            memberCard = (AppUserMemberCard) cardSerial;
            if (memberCard != null) {
                List<AppMemberCardRule> rules = memberCard
                        .getMemberCardRules();
                if (rules != null && rules.size() > 0) {
                    for (int i = 0; i < rules.size(); i++) {
                        // Only rules with deduction type 1 are kept: a card with rules of types 1,
                        // 2 and 1 lists two of them.
                        if (rules.get(i).getDeductionType() == 1) {
                            ruleLst.add(rules.get(i));
                        }
                    }
                    // Every path that ends with nothing to list shows the no-rule panel: a missing
                    // extra, a null card, an empty rule list, or no rule of type 1.
                    if (ruleLst.size() > 0) {
                        llHasScoreRule.setVisibility(View.VISIBLE);
                        llNoScoreRule.setVisibility(View.GONE);
                        ruleAdapter.notifyDataSetChanged();
                    } else {
                        llHasScoreRule.setVisibility(View.GONE);
                        llNoScoreRule.setVisibility(View.VISIBLE);
                    }
                } else {
                    llHasScoreRule.setVisibility(View.GONE);
                    llNoScoreRule.setVisibility(View.VISIBLE);
                }
            } else {
                llHasScoreRule.setVisibility(View.GONE);
                llNoScoreRule.setVisibility(View.VISIBLE);
            }
        } else {
            llHasScoreRule.setVisibility(View.GONE);
            llNoScoreRule.setVisibility(View.VISIBLE);
        }
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
            }
        };
        registerAppReceiver(receiver, filter);
    }

    private void unregisterReceivers() {
        // Pairs with the registration made in onCreate; onDestroy calls this before
        // super.onDestroy().
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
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
    public void goBack(View view) {
        // Back returns RESULT_CANCELED with an empty intent, so the caller can tell it apart from
        // a selection.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
