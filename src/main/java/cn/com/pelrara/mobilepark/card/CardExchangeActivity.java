/*
 * Shows a parking member card's details and the coupon exchange rules its points can be redeemed
 * for, then lets the user pick a rule, confirm the rules, and submit the exchange. The card
 * arrives in one of two ways: as a single serialized "card" extra (fromPage 0), or from a fetched
 * card list (fromPage 1) that the user pages through with the left and right arrows. Each time a
 * card is shown, getExchangeInfo refills ruleLst, which the adapter shares in place. Picking a
 * rule sets ruleID and shows the points that would remain. exchangeDiscount needs the checkbox
 * ticked and a chosen rule, and on success returns the remaining points to the caller as
 * "memberPoints".
 */
package cn.com.pelrara.mobilepark.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import cn.com.pelrara.mobilepark.bo.MemberCardRule;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardExchangeActivity extends BaseActivity implements View.OnClickListener, OnUserClickListener
{

    /**
     * Used as the log tag and as the page name for MobclickAgent page tracking in onPause and
     * onResume.
     */
    private static final    String TAG         = CardExchangeActivity.class.getSimpleName();

    /**
     * queryCardList picks TYPE_LOAD for offset 0, which replaces cardList, and TYPE_MORE for any
     * other offset, which appends to it.
     */
    public static final     int TYPE_LOAD   = 1;
    public static final     int TYPE_MORE   = 2;

    /**
     * onActivityResult acts only on this request code when the result is RESULT_OK.
     */
    private static final    int RC_EXCHANGE_RULE = 1;
    /**
     * Sent as "rows" when queryCardList receives rows <= 0; for example, queryCardList(0, 0) sends
     * offset "0" and rows "15".
     */
    public static final     int PAGENUM = 15;

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_card_name)
    TextView tvCardName;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_tel)
    TextView tvTel;

    @BindView(R.id.tv_credit_had)
    TextView tvCreditHad;
    @BindView(R.id.tv_credit_overplus)
    TextView tvCreditOverplus;
    @BindView(R.id.tv_coupon_tip)
    TextView tvCouponTip;
    @BindView(R.id.lv_coupon_rule)
    ListView lvCouponRule;
    @BindView(R.id.btn_ok)
    Button btnOK;
    @BindView(R.id.tv_read)
    TextView tvRead;

    @BindView(R.id.cb_read)
    CheckBox cbRead;
    @BindView(R.id.ll_rule_lst)
    LinearLayout llRuleLst;

    private CustomProgressDialog pd;
    /**
     * Made non-cancelable in initView and used only while an exchange is being submitted, so the
     * user cannot dismiss it mid-request; pd covers the query requests.
     */
    private CustomProgressDialog notCancelPd;

    private MemberCardRuleAdapter ruleAdapter;
    /**
     * -1 means no rule is selected; exchangeDiscount refuses to submit while it is below 0.
     */
    private int ruleID = -1;
    /**
     * Index into cardList in list mode; it stays -1 when a single card was passed in.
     */
    private int curIndex = -1;
    private AppUserMemberCard curCard = null;
    /**
     * The adapter holds this same list object, so it must be changed in place (clear/addAll)
     * rather than reassigned.
     */
    private List<MemberCardRule> ruleLst = new ArrayList<>();
    private List<AppUserMemberCard> cardList = new ArrayList<>();
    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features that are
        // requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_exchange);
        // Binding has to follow setContentView so the @BindView fields resolve before initView
        // uses them.
        ButterKnife.bind(this);

        // initView creates pd and ruleAdapter, and initData's network calls and setCurScore depend
        // on both, so this order matters.
        initView();
        initData();
        registerReceivers();
    }
    private void initView()
    {
        setPageTitle(this.getResources().getString(R.string.title_card_exchange));
        initGoBack();

        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        tvRead.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        // The checkbox state drives whether btnOK is enabled; onActivityResult sets the same pair
        // when the rule screen returns OK.
        cbRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // Calling setChecked with the current value does not re-fire this listener,
                    // because CompoundButton notifies only on an actual change.
                    cbRead.setChecked(true);
                    btnOK.setEnabled(true);
                }
                else
                {
                    cbRead.setChecked(false);
                    btnOK.setEnabled(false);
                }
            }
        });

        ruleAdapter = new MemberCardRuleAdapter(this, ruleLst);
        ruleAdapter.setOnUserClickListener(this);
        this.lvCouponRule.setAdapter(ruleAdapter);

        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);

        // pd is shown for the card and rule queries, and every callback of those requests hides
        // it.
        pd = new CustomProgressDialog(this);
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);
    }

    private void initData()
    {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras nothing is loaded and the views keep their layout defaults.
        if (bundle == null)
        {
            return;
        }

        // A missing fromPage defaults to 0; any value other than 0 or 1 loads nothing.
        int     fromPage = bundle.getInt("fromPage", 0);
        //页面跳转过来,只传送过来一个单一的card
        if (fromPage == 0)
        {
            if (!bundle.containsKey("card"))
            {
                return;
            }

            curCard = (AppUserMemberCard) bundle.getSerializable("card");
            if (curCard == null)
            {
                return;
            }

            // The card's points reach the adapter before the rule list arrives from
            // getExchangeInfo.
            this.ruleAdapter.setCurScore(curCard.getMemberPoints());
            showCardInfo();
            getExchangeInfo(curCard.getAppMemberCardID());
        }
        //需要请求会员卡列表
        else if (fromPage == 1)
        {
            queryCardList(0, 0);
        }
    }

    private void queryCardList(int offSet, int rows)
    {
        // Declared final so the response callback can read it.
        final   int     queryType = offSet == 0 ? TYPE_LOAD : TYPE_MORE;
        Map<String, String> params = new HashMap<>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("offset", Integer.toString(offSet));
        params.put("rows", rows <= 0 ? Integer.toString(PAGENUM) : "" + rows);
        // The card type is always sent as "0".
        params.put("cardType", "0");

        pd.show(this.getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.selectParkCardURL(), params, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo resultInfo)
            {
                pd.hide();
                if (resultInfo != null && resultInfo.isSuccess())
                {
                    if (resultInfo.getData().containsKey("userCardList"))
                    {
                        List<AppUserMemberCard> tmpList = (List<AppUserMemberCard>) resultInfo.getData().get("userCardList");
                        // On a first load, cards from an earlier response are dropped before the
                        // new ones are added.
                        if (queryType == TYPE_LOAD)
                        {
                            Log.i(TAG, "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKCARD");
                            cardList.clear();
                        }
                        if (tmpList.size() > 0)
                        {
                            // initCardInfo resets curIndex to 0 and showCardInfo sets curCard to
                            // the first card, so the following getExchangeInfo call fetches rules
                            // for that first card, even on a TYPE_MORE page.
                            cardList.addAll(tmpList);
                            initCardInfo(cardList);
                            getExchangeInfo(curCard.getAppMemberCardID());
                        }
                        else if (cardList.isEmpty())
                        {
                            // An empty result with no cards: initCardInfo hides both arrows and
                            // btnOK, and showCardInfo(0) then returns early at its bounds check.
                            initCardInfo(cardList);
                        }
                    }
                }
                else
                {
                    showToast("数据请求失败!");
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String s)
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


    /**
     * Single-card display: unlike showCardInfo(int), it leaves the arrows, ruleID and the adapter
     * untouched.
     */
    private void showCardInfo()
    {
        if (curCard == null)
        {
            return;
        }

        tvCardName.setText(curCard.getMemberCardName());
        tvNum.setText(curCard.getCardCode());
        tvTel.setText(curCard.getPhone());

        // Both labels start at the full balance rounded to two places, half up; for example,
        // 12.345 shows as 12.35. The remaining-points label changes later in onUserClick.
        tvCreditHad.setText(String.format("%s", curCard.getMemberPoints().setScale(2, BigDecimal.ROUND_HALF_UP)));
        tvCreditOverplus.setText(String.format("%s", curCard.getMemberPoints().setScale(2, BigDecimal.ROUND_HALF_UP)));
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_left:
                getPreCard();
                break;

            case R.id.iv_right:
                getNextCard();
                break;

            case R.id.tv_read:
                if (curCard == null)
                {
                    break;
                }
                Intent intent = new Intent(CardExchangeActivity.this, CardExchangeRuleActivity.class);
                // The rule screen receives the current card's rule text, and its result is handled
                // in onActivityResult.
                intent.putExtra("ruleDesc", curCard.getRuleDesc());
                startActivityForResult(intent, RC_EXCHANGE_RULE);
                break;

            case R.id.btn_ok:
                exchangeDiscount();
                break;

            default:
                break;
        }
    }

    private void getPreCard()
    {
        // showCardInfo(int) hides the left arrow at index 0, so in normal use this stays within
        // range. An out-of-range index leaves curCard as it was, and its rules are fetched again.
        curIndex -= 1;
        showCardInfo(curIndex);
        getExchangeInfo(curCard.getAppMemberCardID());
    }

    private void getNextCard()
    {
        curIndex += 1;
        showCardInfo(curIndex);
        getExchangeInfo(curCard.getAppMemberCardID());
    }

    private void showCardInfo(int index)
    {
        // Guards against an index outside cardList, including an empty list.
        if (index < 0 || index >= cardList.size())
        {
            return;
        }

        // For example, with 3 cards, index 0 hides the left arrow and shows the right; index 2
        // shows the left and hides the right; a single card hides both.
        if (curIndex == 0)
        {
            ivLeft.setVisibility(View.GONE);
        }
        else
        {
            ivLeft.setVisibility(View.VISIBLE);
        }

        if (index == cardList.size() - 1)
        {
            ivRight.setVisibility(View.GONE);
        }
        else
        {
            ivRight.setVisibility(View.VISIBLE);
        }

        curCard = cardList.get(index);
        // 切换会员卡后不保留上一张卡选中的规则
        ruleID = -1;
        // A fresh adapter over the emptied list shows no rules until getExchangeInfo fills ruleLst
        // again.
        ruleLst.clear();
        ruleAdapter = new MemberCardRuleAdapter(this, ruleLst);
        ruleAdapter.setOnUserClickListener(this);
        lvCouponRule.setAdapter(ruleAdapter);
        // The new adapter needs the score again, because the one set in initData belonged to the
        // replaced adapter.
        this.ruleAdapter.setCurScore(curCard.getMemberPoints());

        tvCardName.setText(curCard.getMemberCardName());
        tvNum.setText(curCard.getCardCode());
        tvTel.setText(curCard.getPhone());

        tvCreditHad.setText(String.format("%s", curCard.getMemberPoints().setScale(2, BigDecimal.ROUND_HALF_UP)));
        tvCreditOverplus.setText(String.format("%s", curCard.getMemberPoints().setScale(2, BigDecimal.ROUND_HALF_UP)));
    }

    @Override
    public void onUserClick(View view, int which)
    {
        // Only callback value 6 is handled; the chosen rule travels as the clicked view's tag.
        if (which == 6)
        {
            MemberCardRule rule = (MemberCardRule) view.getTag();
            if (rule == null)
            {
                return;
            }
            ruleID = rule.getRuleID();
            // Remaining points are the balance minus the rule's cost, rounded to two places; for
            // example, 100 minus 30 shows 70.00. exchangeDiscount later parses this text as its
            // result.
            tvCreditOverplus.setText(String.format("%s",
                    curCard.getMemberPoints().subtract(rule.getPoints()).setScale(2, BigDecimal.ROUND_HALF_UP)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the rule screen with OK counts as having read the rules: the box is
        // ticked and submit is enabled.
        if (requestCode == RC_EXCHANGE_RULE && resultCode == RESULT_OK) {
            cbRead.setChecked(true);
            btnOK.setEnabled(true);
        }
    }

    private void registerReceivers()
    {
        IntentFilter intentFilter = new IntentFilter();
        this.receiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
            }
        };

        // Paired with unregisterReceivers, which onDestroy calls.
        this.registerAppReceiver(this.receiver, intentFilter);
    }

    private void initCardInfo(List<AppUserMemberCard> cardList)
    {
        // With no cards, both arrows and the submit button are hidden. The index is still reset
        // below, and showCardInfo(0) then does nothing.
        if (cardList == null || cardList.size() == 0)
        {
            ivLeft.setVisibility(View.GONE);
            ivRight.setVisibility(View.GONE);
            btnOK.setVisibility(View.GONE);
        }

        this.curIndex = 0;
        showCardInfo(this.curIndex);
    }

    private void unregisterReceivers()
    {
        this.unregisterReceiver(this.receiver);
    }

    @Override
    protected void onPause()
    {
        // Page tracking ends here, before super.onPause; onResume starts it again after
        // super.onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(TAG); 	// 统计页面
        MobclickAgent.onResume(this); 		// 统计时长
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing the dialogs here keeps them from outliving the activity's window.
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

    private void getExchangeInfo(int appMemberCardID)
    {
        Map<String, String> params = new HashMap<>();
        // Besides the card ID, the parameters are fixed: offset "0", rows "-1", and "1" for both
        // deductionType and ruleType.
        params.put("appMemberCardID", appMemberCardID + "");
        params.put("offset", "0");
        params.put("rows", "-1");
        params.put("deductionType", "1");
        params.put("ruleType", "1");

        pd.show(this.getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getExchangeInfoURL(), params, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo resultInfo)
            {
                pd.hide();
                if (resultInfo != null && resultInfo.isSuccess() && resultInfo.getData() != null)
                {
                    // If the response has no "ruleList", the rule list and the tip text stay as
                    // they were.
                    if (resultInfo.getData().get("ruleList") != null)
                    {
                        List<MemberCardRule> tempList = (List<MemberCardRule>) resultInfo.getData().get("ruleList");
                        if (tempList != null && tempList.size() > 0)
                        {
                            // The list is replaced in place so the adapter, which holds the same
                            // list, sees the new rules.
                            ruleLst.clear();
                            ruleLst.addAll(tempList);

                            llRuleLst.setVisibility(View.VISIBLE);
                            tvCouponTip.setText("可兑换券种");
                        }
                        else
                        {
                            llRuleLst.setVisibility(View.GONE);
                            tvCouponTip.setText("可兑换券种(暂无)");
                        }

                        ruleAdapter.notifyDataSetChanged();
                        // After the data changes, the ListView's height is set to the combined
                        // height of all its rows.
                        setListViewHeightBasedOnChildren(lvCouponRule);
                    }
                }
                else if (resultInfo != null)
                {
                    // The server answered but reported failure: the user sees its message (or a
                    // default "no exchangeable coupon types" text) and the screen closes. A null
                    // result only shows a toast and the screen stays open.
                    llRuleLst.setVisibility(View.GONE);
                    tvCouponTip.setText("可兑换券种(暂无)");
                    showToast((resultInfo.getMessage() == null || resultInfo.getMessage().isEmpty()) ? "无可兑换券种" : resultInfo.getMessage());
                    finish();
                }
                else
                {
                    llRuleLst.setVisibility(View.GONE);
                    tvCouponTip.setText("可兑换券种(暂无)");
                    showToast("网络请求异常,请重试");
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String s)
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

    private void exchangeDiscount()
    {
        // Agreement to the rules is checked before rule selection, so an unticked box is reported
        // first.
        if (!cbRead.isChecked())
        {
            showToast("请先阅读并同意会员卡兑换规则!");
            return;
        }
        if (ruleID < 0)
        {
            showToast("请选择要兑换的优惠券!");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Uses the card shown at submit time, which may differ from the one first loaded if the
        // user paged through cards.
        params.put("appMemberCardID", curCard.getAppMemberCardID() + "");
        params.put("ruleID", ruleID + "");

        notCancelPd.show(this.getResources().getString(R.string.pd_exchange));
        NetUtil.request(this, NetUrl.exchangeDiscountURL(), params, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo resultInfo)
            {
                notCancelPd.hide();
                if (resultInfo != null && resultInfo.isSuccess())
                {
                    showToast("停车券兑换成功");
                    Intent intent = new Intent();
                    // The remaining-points text, formatted by onUserClick as a plain decimal, is
                    // parsed back; for example, "70.00" returns 70.0.
                    intent.putExtra("memberPoints", Double.valueOf(tvCreditOverplus.getText().toString()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (resultInfo != null)
                {
                    // A failed exchange closes the screen without setting a result; only a null
                    // result keeps it open.
                    showToast((resultInfo.getMessage() == null || resultInfo.getMessage().isEmpty()) ? "停车券兑换失败" : resultInfo.getMessage());
                    finish();
                }
                else
                {
                    showToast("网络请求异常,请重试");
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String s)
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

    /**
     * Sums each row's measured height plus the dividers between rows; for example, 3 rows of 60 px
     * with a 2 px divider give 180 + 2 × 2 = 184 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing a null convertView makes the adapter inflate a fresh row view for measuring.
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
