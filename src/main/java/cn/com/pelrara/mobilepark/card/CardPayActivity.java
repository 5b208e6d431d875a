/*
 * Lets the user spend one member card's points (score) and coupons (ticket) against a parking fee,
 * then hands the chosen exchange rules back to the calling screen. Intent extras supply the park,
 * plate, amount due, discount codes, rules already used and the card list. The arrows page through
 * the cards, and showCardInfo rebuilds everything for the card shown. usedRuleList is the shared
 * state: automatic picks, the two switches and the two choice screens add or remove its entries.
 * updateCardInfo sends the current card's entries to the server, and its reply, like the price
 * broadcast, refreshes free money and balances through updatePayMoney. Confirming returns only the
 * current card's entries.
 */
package cn.com.pelrara.mobilepark.card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppMemberCardRule;
import cn.com.pelrara.mobilepark.bo.AppUsedCardRule;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.SwitchButton;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员卡支付页面。
 */
public class CardPayActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Tag for log lines and for the analytics page name used in onPause and onResume.
     */
    private final static String TAG = CardPayActivity.class.getSimpleName();

    public final static int PAGENUM = 15;
    /**
     * Shown while the order query of updateCardInfo runs; its three callbacks hide it, and the
     * price broadcast and onDestroy dismiss it.
     */
    private CustomProgressDialog pd;// 加载提示框

    // 广播Receiver
    private BroadcastReceiver receiver = null;

    private ImageView imgToLeft, imgToRight;// 会员卡箭头
    private TextView tvCardName, tvBusinessName, tvCardNum, tvPhoneNum,
            tvTicketInfo, tvTicketUseInfo, tvScoreInfo, tvScoreUseInfo,
            tvCardUseNum, tvCardRemainNum, tvCardRule, tvReadRules;
    private SwitchButton sbCardTicketState, sbCardScoreState;
    private RelativeLayout rlScoreUseInfo, rlTicketUseInfo;
    private CheckBox chkCardUseRule;
    private Button btnOK;
    /**
     * Gate for the ticket switch listener. While false, the next state change only sets it to true
     * and skips openRule, resetRule and the server query, so the setChecked calls from
     * closeSwitchButton, caculateExchangeNum and showExchangeNum do not start them.
     */
    private boolean isTicketInited = false;
    /**
     * Same gate for the score switch listener.
     */
    private boolean isScoreInited = false;

    private AppUserMemberCard curCard = null;// 当前会员卡信息
    /**
     * Stays -1 until initCardInfo finds a non-empty list. The arrow handlers step it by one before
     * showCardInfo checks the bounds.
     */
    private int curIndex = -1;// 当前选中会员卡的索引
    private List<AppUserMemberCard> cardList = new ArrayList<AppUserMemberCard>(); // 会员卡集合
    /**
     * Read from the intent extra. Below USE_CARD_LIMIT_MONEY, initData makes both switches and the
     * OK button unclickable.
     */
    private double shouldPay = 0.0; // 应付款
    /**
     * Taken from the first order of a server reply and capped at shouldPay; showCardInfo resets it
     * to 0 for each card.
     */
    private double freeMoney = 0.0;// 免费款
    /**
     * Starts each card at shouldPay and drops by the value of each rule an automatic pick adds,
     * never below 0. For example, 10 due, then a coupon rule worth 3, then a point rule worth 5
     * leave 7, then 2.
     */
    private double remainMoney = 0.0;// 待支付
    /**
     * Holds entries for every card, each a card code plus a rule ID. Every add is preceded by a
     * contains check. Other cards' entries are kept when the current card's entries are filtered
     * out for the server and for the result.
     */
    private ArrayList<AppUsedCardRule> usedRuleList = new ArrayList<AppUsedCardRule>();// 所有会员卡已使用的规则列表
    /**
     * Rebuilt in updateCardInfo from the usedRuleList entries whose card code matches the current
     * card, then serialised to JSON for the request.
     */
    private ArrayList<AppUsedCardRule> curCardUsedRules = new ArrayList<AppUsedCardRule>();// 当前会员卡已使用的规则列表
    /**
     * Filled per card in showCardInfo from rules whose deduction type is TYPE_TICKET, then sorted
     * by ascending value.
     */
    private List<AppMemberCardRule> ticketExchangeRule = new ArrayList<AppMemberCardRule>();// 优惠券规则列表
    /**
     * Filled per card in showCardInfo from rules whose deduction type is TYPE_SCORE, then sorted
     * by ascending value.
     */
    private List<AppMemberCardRule> scoreExchangeRule = new ArrayList<AppMemberCardRule>();//积分兑换规则列表
    /**
     * The two totals come from the card in showCardInfo and are replaced by the matching card in a
     * server reply. The two remain fields start equal to them and drop by the points of a chosen
     * rule, so total minus remain is the amount in use.
     */
    private BigDecimal totalScore;// 积分总额
    private BigDecimal totalTicket;// 优惠券总额
    private BigDecimal scoreRemain;// 积分余额
    private BigDecimal ticketRemain;// 优惠券余额

    /**
     * Sent with the order query; stays -1 when the extra is absent.
     */
    private int parkID = -1;
    private int bestCardId = 0;// 最优会员卡 cardId
    /**
     * Sent with the order query; stays empty when the extra is absent.
     */
    private String curPlate = "";

    /**
     * Copied unchanged from the intent extra into the order query; null when the extra is missing.
     */
    private String discountCodes;
    /**
     * Created in initView and used to turn curCardUsedRules into the memberCardJsonRule request
     * field.
     */
    private Gson gson = null;// json 解析
    private DecimalFormat df = new DecimalFormat("##.##");// 取两位小数

    /**
     * Deduction type values that split a card's rules into the score and ticket lists; also the
     * type argument of openRule and resetRule.
     */
    private static final int TYPE_SCORE = 1;
    private static final int TYPE_TICKET = 2;

    /**
     * Minimum amount due, and minimum remaining amount, for card payment and automatic picks.
     */
    private static final int USE_CARD_LIMIT_MONEY = 2;

    /**
     * Request codes that onActivityResult uses to tell apart the score choice, ticket choice and
     * rule reading screens.
     */
    private static final int REQUEST_SCORE = 1;
    private static final int REQUEST_TICKET = 2;
    private static final int REQUEST_EXCHANGE_RULE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_pay_activity);
        // initView must run before initData, because initData and the card display it triggers
        // write to the views, switches, dialog and Gson created there.
        initView();
        initData();
        registerReceivers();
    }

    private void initView() {
        super.setPageTitle(getResources().getString(R.string.title_CardPay));
        initGoBack();

        // Arrows page through the card list; initCardInfo hides both when there are no cards, and
        // showCardInfo hides each at its end of the list.
        imgToLeft = (ImageView) findViewById(R.id.img_toleft);
        imgToLeft.setOnClickListener(this);
        imgToRight = (ImageView) findViewById(R.id.img_toright);
        imgToRight.setOnClickListener(this);

        tvCardName = (TextView) findViewById(R.id.tv_card_name);
        tvBusinessName = (TextView) findViewById(R.id.tv_business_name);
        tvCardNum = (TextView) findViewById(R.id.tv_card_num);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);

        tvTicketInfo = (TextView) findViewById(R.id.tv_ticket_info);

        sbCardTicketState = (SwitchButton) findViewById(R.id.sb_card_ticket_state);
        // Turning the switch on makes the ticket row clickable and shows a prompt in blue. Turning
        // it off greys the row's current text and, once the gate is open, drops this card's ticket
        // rules.
        sbCardTicketState.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // 优惠券兑换按钮状态改变
                if (isChecked) {
                    // 可以点击兑换
                    rlTicketUseInfo.setClickable(true);
                    // With ticket rules available, the used_ticket text is shown with both amounts
                    // formatted as 0; otherwise the choose prompt is shown.
                    if (ticketExchangeRule.size() > 0) {
                        // 推荐兑换优惠券
                        String str = getString(R.string.used_ticket, 0f, 0f);
                        SpannableStringBuilder style = new SpannableStringBuilder(str);
                        // Blue span from just after the 使用 marker to one character before 礼券. The
                        // resource text must contain both markers in that order for the bounds to
                        // be valid.
                        style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("使用") + 2, str.indexOf("礼券") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //更改"抵"字后的颜色为蓝色
                        style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("抵"), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tvTicketUseInfo.setText(style);
                    } else {
                        // 点击兑换优惠券
                        String str = getString(R.string.click_to_choose_ticket);
                        SpannableStringBuilder style1 = new SpannableStringBuilder(str);
                        style1.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("点击") + 2, str.indexOf("礼券"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //更改"券"字后的颜色为蓝色
                        style1.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("礼券") + 2, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tvTicketUseInfo.setText(style1);
                    }

                    // Only a change made after the gate is open reaches the server: openRule picks
                    // a rule and updateCardInfo asks for a new price. The first change after
                    // closeSwitchButton only opens the gate.
                    if (isTicketInited) {
                        // USE_CARD_LIMIT_MONEY equals TYPE_TICKET (2), so this call runs the
                        // ticket branch of openRule.
                        openRule(USE_CARD_LIMIT_MONEY);
                        updateCardInfo();//计算会员卡信息
                    } else {
                        isTicketInited = true;
                    }
                } else {
                    //字体颜色颜色变灰
                    rlTicketUseInfo.setClickable(false);
                    // Re-reads the shown text so that a single grey span covers its full length in
                    // place of any blue spans.
                    String str = tvTicketUseInfo.getText().toString();
                    SpannableStringBuilder style = new SpannableStringBuilder(str);
                    style.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTicketUseInfo.setText(style);
                    //取消兑换优惠券
                    if (isTicketInited) {
                        // Removes this card's ticket entries from usedRuleList and restores the
                        // full coupon balance before the new price query.
                        resetRule(TYPE_TICKET);
                        ticketRemain = totalTicket;
                        updateCardInfo();//计算会员卡信息
                    } else {
                        isTicketInited = true;
                    }
                }
            }
        });

        rlTicketUseInfo = (RelativeLayout) findViewById(R.id.rl_ticket_use_info);
        rlTicketUseInfo.setOnClickListener(this);
        // Stays unclickable until the ticket switch is turned on.
        rlTicketUseInfo.setClickable(false);//不可点击
        tvTicketUseInfo = (TextView) findViewById(R.id.tv_ticket_use_info);

        rlScoreUseInfo = (RelativeLayout) findViewById(R.id.rl_score_use_info);
        rlScoreUseInfo.setOnClickListener(this);
        rlScoreUseInfo.setClickable(false);//本不可点击
        tvScoreInfo = (TextView) findViewById(R.id.tv_score_info);

        sbCardScoreState = (SwitchButton) findViewById(R.id.sb_card_score_state);
        // The listener is not attached yet, so this call runs no listener code.
        sbCardScoreState.setChecked(false);
        sbCardScoreState
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // 积分兑换按钮状态改变
                        if (isChecked) {
                            rlScoreUseInfo.setClickable(true);
                            // Same prompt choice as the ticket switch, using the used_score text
                            // and the 积分 marker.
                            if (scoreExchangeRule.size() > 0) {
                                // 显示兑换积分
                                String str = getString(R.string.used_score, 0f, 0f);
                                SpannableStringBuilder style = new SpannableStringBuilder(str);
                                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("使用") + 2, str.indexOf("积分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                //更改"抵"字后的颜色为蓝色
                                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("抵"), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                tvScoreUseInfo.setText(style);
                            } else {
                                // 点击兑换积分
                                String str = getString(R.string.click_to_choose_score);
                                SpannableStringBuilder style = new SpannableStringBuilder(str);
                                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("点击") + 2, str.indexOf("积分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                //更改"积分"字后的颜色为蓝色
                                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("积分") + 2, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                tvScoreUseInfo.setText(style);
                            }

                            // The gate works as for tickets; TYPE_SCORE selects the score branch
                            // of openRule.
                            if (isScoreInited) {
                                openRule(TYPE_SCORE);
                                updateCardInfo();//计算会员卡信息
                            } else {
                                isScoreInited = true;
                            }

                        } else {
                            rlScoreUseInfo.setClickable(false);
                            String str = tvScoreUseInfo.getText().toString();
                            SpannableStringBuilder style = new SpannableStringBuilder(str);
                            style.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvScoreUseInfo.setText(style);
                            // Once the gate is open, drops this card's score entries and restores
                            // the full point balance before re-querying.
                            if (isScoreInited) {
                                resetRule(TYPE_SCORE);
                                scoreRemain = totalScore;
                                updateCardInfo();//计算会员卡信息
                            } else {
                                isScoreInited = true;
                            }
                        }
                    }
                });
        // Looked up after the score listener is attached; the listener only reads it on a state
        // change, and the first one comes later, from showCardInfo.
        tvScoreUseInfo = (TextView) findViewById(R.id.tv_score_use_info);

        tvCardUseNum = (TextView) findViewById(R.id.tv_card_use_num);
        tvCardRemainNum = (TextView) findViewById(R.id.tv_card_remain_num);
        tvCardRule = (TextView) findViewById(R.id.tv_card_rule);

        tvReadRules = (TextView) findViewById(R.id.tv_read_rules);
        tvReadRules.setOnClickListener(this);
        chkCardUseRule = (CheckBox) findViewById(R.id.chk_card_use_rule);
        chkCardUseRule
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // OK is enabled only while the rules box is ticked. Calling setChecked
                        // with the state the box already has does not fire the listener again, so
                        // these calls do not recurse.
                        if (isChecked) {
                            chkCardUseRule.setChecked(true);
                            btnOK.setEnabled(true);
                        } else {
                            chkCardUseRule.setChecked(false);
                            btnOK.setEnabled(false);
                        }
                    }
                });
        btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(this);

        // Gson and the dialog are created here, before initData, because the card display path can
        // reach updateCardInfo, which uses both.
        gson = new Gson();
        pd = new CustomProgressDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the colour spans from the current text each time the activity becomes visible.
        changeTextColor();
    }

    //特定字符串颜色变色
    private void changeTextColor() {
        // Only a switched-on row is recoloured. The markers used depend on whether the card has
        // rules of that type, matching the prompt the switch listener picked for the same state.
        if (sbCardTicketState.isChecked()) {
            String str = tvTicketUseInfo.getText().toString();
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            if (ticketExchangeRule.size() > 0) {
                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("使用") + 2, str.indexOf("礼券") - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //更改"抵"字后的颜色为蓝色
                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("抵"), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("点击") + 2, str.indexOf("礼券"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("礼券") + 2, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//更改"券"字后的颜色为蓝色
            }
            tvTicketUseInfo.setText(style);
        }

        if (sbCardScoreState.isChecked()) {
            String str = tvScoreUseInfo.getText().toString();
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            if (scoreExchangeRule.size() > 0) {
                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("使用") + 2, str.indexOf("积分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //更改"抵"字后的颜色为蓝色
                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("抵"), str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("点击") + 2, str.indexOf("积分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //更改"积分"字后的颜色为蓝色
                style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), str.indexOf("积分") + 2, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            tvScoreUseInfo.setText(style);
        }

        // The used-amount line is blue from its start up to the first 元 and red from after 剩余 up
        // to the last 元; the total_used text must contain both markers.
        String strCardUseNum = tvCardUseNum.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(strCardUseNum);
        //更改整型颜色为深蓝
        style.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), 0, strCardUseNum.indexOf("元"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //更改最后面价格颜色为红色
        style.setSpan(new ForegroundColorSpan(Color.rgb(245, 0, 0)), strCardUseNum.indexOf("剩余") + 2, strCardUseNum.lastIndexOf("元"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvCardUseNum.setText(style);

        // The balance line gets blue from its start up to 礼券 and from after the / up to the last
        // 积分.
        String strCardRemainNum = tvCardRemainNum.getText().toString();
        SpannableStringBuilder style1 = new SpannableStringBuilder(strCardRemainNum);
        //更改第一个金额的颜色为蓝色
        style1.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), 0, strCardRemainNum.indexOf("礼券"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //更改第二个金额的颜色为蓝色
        style1.setSpan(new ForegroundColorSpan(Color.rgb(26, 152, 227)), strCardRemainNum.indexOf("/") + 1, strCardRemainNum.lastIndexOf("积分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvCardRemainNum.setText(style1);
    }

    private void initData() {
        // Clearing both gates means the switch changes made while the first card is shown only
        // open them.
        isTicketInited = false;
        isScoreInited = false;
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded and the views keep their layout defaults.
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("parkID")) {
            parkID = bundle.getInt("parkID");
        }

        if (bundle.containsKey("plate")) {
            curPlate = bundle.getString("plate");
        }
        if (bundle.containsKey("shouldPay")) {
            shouldPay = bundle.getDouble("shouldPay", 0D);
        }

        if (bundle.containsKey("discountCodes")) {
            discountCodes = bundle.getString("discountCodes");
        }

        if (bundle.containsKey("usedRuleList")) {
            // Rules passed in by the caller seed usedRuleList, so a card used earlier is restored
            // rather than auto-picked.
            List<AppUsedCardRule> list = (List<AppUsedCardRule>) bundle.getSerializable("usedRuleList");
            if (list != null && list.size() > 0) {
                usedRuleList.addAll(list);
            }
        }

        if (bundle.containsKey("memberCards")) {
            // The list is replaced, not merged. Without this extra, cardList stays empty and no
            // card is shown.
            cardList = (List<AppUserMemberCard>) bundle
                    .getSerializable("memberCards");
            initCardInfo(cardList);
        }

        // Runs after the first card is shown, so it overrides the clickable state
        // caculateExchangeNum set. For example, shouldPay 1.5 makes both switches and OK
        // unclickable.
        if (shouldPay < USE_CARD_LIMIT_MONEY) {
            sbCardScoreState.setClickable(false);
            sbCardTicketState.setClickable(false);
            btnOK.setClickable(false);
        } else {
            sbCardScoreState.setClickable(true);
            sbCardTicketState.setClickable(true);
            btnOK.setClickable(true);
        }
    }

    private void getPreCard() {
        // Steps back one card; showCardInfo ignores an index outside the list.
        --curIndex;
        showCardInfo(curIndex);
    }

    private void getNextCard() {
        // Steps forward one card; showCardInfo ignores an index past the end.
        ++curIndex;
        showCardInfo(curIndex);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_toleft:
                getPreCard();
                break;
            case R.id.img_toright:
                getNextCard();
                break;
            case R.id.rl_ticket_use_info://优惠券兑换
                // Opens the coupon choice screen with the current card; the choice comes back in
                // onActivityResult under REQUEST_TICKET.
                if (curCard != null) {
                    Intent intent = new Intent(CardPayActivity.this, ChooseTicketActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putSerializable("card", curCard);
                    intent.putExtras(bdl);
                    startActivityForResult(intent, REQUEST_TICKET);
                } else {
                    showToast("会员卡信息为空!");
                }
                break;
            case R.id.rl_score_use_info://积分兑换
                // Opens the point choice screen with the current card; the choice comes back under
                // REQUEST_SCORE.
                if (curCard != null) {
                    Intent intent = new Intent(CardPayActivity.this, ChooseScoreActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putSerializable("card", curCard);
                    intent.putExtras(bdl);
                    startActivityForResult(intent, REQUEST_SCORE);
                } else {
                    showToast("会员卡信息为空!");
                }
                break;
            case R.id.tv_read_rules://阅读兑换规则
                if (curCard != null) {
                    // Only the rule description is passed on; returning with RESULT_OK ticks the
                    // agreement box.
                    Intent intent = new Intent(CardPayActivity.this, CardExchangeRuleActivity.class);
                    intent.putExtra("ruleDesc", curCard.getRuleDesc());
                    startActivityForResult(intent, REQUEST_EXCHANGE_RULE);
                } else {
                    showToast("会员卡信息为空!");
                }
                break;
            case R.id.btn_ok:
                // Confirmation needs the agreement box ticked, even though the box also controls
                // whether OK is enabled.
                if (!chkCardUseRule.isChecked()) {
                    showToast("请查看并同意兑换规则");
                    return;
                }
                Intent intent2 = new Intent();
                // Only the current card's entries, matched by card code, are returned under
                // usedRuleList. With no used rules at all, the result carries no extras.
                if (usedRuleList != null && usedRuleList.size() > 0) {
                    Bundle bdl = new Bundle();
                    ArrayList<AppUsedCardRule> list = new ArrayList<AppUsedCardRule>();
                    for (int i = 0; i < usedRuleList.size(); i++) {
                        if (usedRuleList.get(i).getCardCode().equals(curCard.getCardCode())) {
                            list.add(usedRuleList.get(i));
                        }
                    }
                    bdl.putSerializable("usedRuleList", list);
                    intent2.putExtras(bdl);
                }
                // The caller gets RESULT_OK; unlike goBack, this path can carry the rule list.
                setResult(Activity.RESULT_OK, intent2);
                CardPayActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        // 广播接收器
        IntentFilter filter = new IntentFilter();
        // onReceive checks the same action string again before handling the intent.
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAT_QUERY_PRICE");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                if ("cn.com.pelrara.changzhoupark.BROADCAT_QUERY_PRICE".equals(intent
                        .getAction())) {
                    // Dismisses the dialog, then applies a successful reply with data the same way
                    // as the updateCardInfo callback.
                    pd.dismiss();
                    ResultInfo result = (ResultInfo) intent
                            .getSerializableExtra("result");
                    if (result != null && result.isSuccess()
                            && result.getData() != null) {
                        if (result.getData().get("orderList") != null) {
                            List<OrderBO> list = (List<OrderBO>) result.getData().get(
                                    "orderList");
                            if (list != null && list.size() > 0) {
                                OrderBO item = list.get(0);
                                // Free money is capped at the amount due; for example, 12 free on
                                // 10 due becomes 10.
                                freeMoney = item.getMemberFreeMoney();
                                // 免费金额大于结算总额
                                if (freeMoney > shouldPay) {
                                    freeMoney = shouldPay;
                                }
                            }
                        }

                        if (result.getData().get("userMemberCards") != null) {
                            List<AppUserMemberCard> list = (List<AppUserMemberCard>) result.getData().get(
                                    "userMemberCards");
                            if (list != null && list.size() > 0) {
                                for (int x = 0; x < list.size(); x++) {
                                    // Cards are matched by memberCardID; when none matches, the
                                    // old totals stay.
                                    if (curCard.getMemberCardID() == list.get(x)
                                            .getMemberCardID()) {
                                        totalScore = list.get(x).getMemberPoints();
                                        totalTicket = list.get(x).getCouponPoints();
                                        break;
                                    }
                                }
                            }
                        }

                        // Reached only for a successful result with data.
                        updatePayMoney();
                    }
                }
            }
        };

        registerAppReceiver(receiver, filter);
    }

    /**
     * 重新计算会去卡信息
     */
    private void updatePayMoney() {
        // First line shows the free amount and the rest still due; for example, 3 free on 10 due
        // shows 3 and 7.
        tvCardUseNum.setText(getString(R.string.total_used, freeMoney, shouldPay - freeMoney));
        double usedScoreMoney = 0;
        int scoreRuleType = 0;//积分兑换规则类型
        // Sums the values of the current card's used score rules. scoreRemain becomes totalScore
        // minus the points of the last matching rule, and that rule's type decides the unit word.
        for (int i = 0; i < usedRuleList.size(); i++) {
            for (int j = 0; j < scoreExchangeRule.size(); j++) {
                if (usedRuleList.get(i).getCardCode().equals(curCard.getCardCode()) && usedRuleList.get(i).getRuleID() == scoreExchangeRule.get(j).getRuleID()) {
                    scoreRuleType = scoreExchangeRule.get(j).getRuleType();
                    usedScoreMoney += scoreExchangeRule.get(j).getValue();
                    scoreRemain = totalScore.subtract(new BigDecimal(scoreExchangeRule.get(j).getPoints()));
                }
            }
        }

        // Points in use is totalScore minus scoreRemain; zero or less shows the choose prompt
        // instead.
        String strScore = getString(R.string.used_score, totalScore.subtract(scoreRemain), usedScoreMoney);
        if (totalScore.subtract(scoreRemain).doubleValue() <= 0) {
            strScore = getString(R.string.click_to_choose_score);
        }
        //当规则类型为按时金额改为按时间显示
        if (scoreRuleType == 3) {
            // Rule type 3 swaps the money unit 元 for the minute unit 分钟 in the shown text.
            strScore = strScore.replace("元", "分钟");
        }
        tvScoreUseInfo.setText(strScore);

        double usedTicketMoney = 0;
        int ticketRuleType = 0;//优惠券兑换规则类型
        // Same pass for coupons: sums the used ticket rule values and sets ticketRemain from the
        // last matching rule.
        for (int i = 0; i < usedRuleList.size(); i++) {
            for (int j = 0; j < ticketExchangeRule.size(); j++) {
                if (usedRuleList.get(i).getCardCode().equals(curCard.getCardCode()) && usedRuleList.get(i).getRuleID() == ticketExchangeRule.get(j).getRuleID()) {
                    ticketRuleType = ticketExchangeRule.get(j).getRuleType();
                    usedTicketMoney += ticketExchangeRule.get(j).getValue();
                    ticketRemain = totalTicket.subtract(new BigDecimal(ticketExchangeRule.get(j).getPoints()));
                }
            }
        }

        // The balances are written after both loops, so they show the recomputed remain values.
        tvCardRemainNum.setText(getString(R.string.total_remain, ticketRemain, scoreRemain));

        String strTicket = getString(R.string.used_ticket, totalTicket.subtract(ticketRemain), usedTicketMoney);
        if (totalTicket.subtract(ticketRemain).doubleValue() <= 0) {
            strTicket = getString(R.string.click_to_choose_ticket);
        }
        //当规则类型为按时金额改为按时间显示
        if (ticketRuleType == 3) {
            strTicket = strTicket.replace("元", "分钟");
        }
        tvTicketUseInfo.setText(strTicket);
        // setText with a plain String drops spans, so the colours are reapplied last.
        changeTextColor();// 特定颜色变色
    }

    /**
     * 初始化会员卡信息
     */
    private void initCardInfo(List<AppUserMemberCard> cardList) {
        // With no cards, the arrows and OK button are hidden, both rows are disabled, and curIndex
        // stays -1.
        if (cardList == null || cardList.size() == 0) {
            imgToLeft.setVisibility(View.GONE);
            imgToRight.setVisibility(View.GONE);
            rlScoreUseInfo.setEnabled(false);
            rlTicketUseInfo.setEnabled(false);
            btnOK.setVisibility(View.GONE);
            return;
        }
        // The first card is shown by default.
        curIndex = 0;
        showCardInfo(curIndex);
    }

    /**
     * 显示会员卡信息
     */
    private void showCardInfo(int index) {
        // An out-of-range index leaves the shown card and every field untouched.
        if (index < 0 || index >= cardList.size()) {
            return;
        }

        // Both switches are turned off with their gates closed before anything else, so the
        // previous card's switch state cannot start rule changes for this card.
        closeSwitchButton();
        rlTicketUseInfo.setEnabled(true);
        rlScoreUseInfo.setEnabled(true);
        // Arrows hide at the ends of the list; with three cards, index 0 hides the left arrow and
        // index 2 hides the right.
        if (curIndex == 0) {
            imgToLeft.setVisibility(View.GONE);
        } else {
            imgToLeft.setVisibility(View.VISIBLE);
        }
        if (index == cardList.size() - 1) {
            imgToRight.setVisibility(View.GONE);
        } else {
            imgToRight.setVisibility(View.VISIBLE);
        }

        // Each card starts from the full amount due and no free money.
        remainMoney = shouldPay;
        freeMoney = 0D;

        curCard = cardList.get(curIndex);
        scoreRemain = curCard.getMemberPoints();// 当前卡剩余积分
        ticketRemain = curCard.getCouponPoints();// 当前卡剩余优惠券

        tvCardName.setText(curCard.getMemberCardName());
        tvBusinessName.setText(curCard.getParkName());
        tvCardNum.setText(String.format("%s", curCard.getCardCode()));
        tvPhoneNum.setText(curCard.getPhone());
        tvCardRule.setText(curCard.getUseDesc());// 会员卡兑换规则描述
        tvTicketUseInfo.setText(getString(R.string.click_to_choose_ticket));
        tvScoreUseInfo.setText(getString(R.string.click_to_choose_score));
        // Until a reply arrives, the used line shows 0 free and the whole amount due.
        tvCardUseNum.setText(getString(R.string.total_used, 0f, shouldPay));

        // 计算积分兑换规则
        scoreExchangeRule.clear();
        ticketExchangeRule.clear();
        // Rules with any other deduction type are left out of both lists.
        if (curCard.getMemberCardRules() != null) {
            for (int i = 0; i < curCard.getMemberCardRules().size(); i++) {
                if (curCard.getMemberCardRules().get(i).getDeductionType() == TYPE_SCORE) {
                    scoreExchangeRule.add(curCard.getMemberCardRules().get(i));
                } else if (curCard.getMemberCardRules().get(i).getDeductionType() == TYPE_TICKET) {
                    ticketExchangeRule.add(curCard.getMemberCardRules().get(i));
                }
            }
            // 优惠券兑换规则按金额升序
            sortExchangeRule(ticketExchangeRule);
            // 积分兑换规则按金额升序
            sortExchangeRule(scoreExchangeRule);
        }

        totalScore = curCard.getMemberPoints();// 当前卡积分
        totalTicket = curCard.getCouponPoints();// 当前卡优惠券
        // Both remain values are reset to the card totals before any used rule is applied.
        scoreRemain = scoreRemain = totalScore;
        ticketRemain = ticketRemain = totalTicket;
        tvCardRemainNum.setText(getString(R.string.total_remain, ticketRemain, scoreRemain));// 显示积分余额 优惠券余额

        // A card counts as used when usedRuleList holds any entry with its card code.
        boolean isUsed = false;
        for (int x = 0; x < usedRuleList.size(); x++) {
            if (usedRuleList.get(x).getCardCode()
                    .equals(curCard.getCardCode())) {
                isUsed = true;
                break;
            }
        }

        // Unused cards get an automatic pick; used cards show their earlier choice.
        if (!isUsed) {
            // 未使用当前会员卡,则计算最优会员卡
            caculateExchangeNum();// 计算最优会员卡组合
        } else {
            // 已使用当前会员卡,则直接显示已兑换过的信息
            showExchangeNum();
        }

        // For a used card, the server is asked for the price and updatePayMoney recolours the text
        // when the reply arrives; otherwise the colours are applied here.
        boolean isUsedCard = false;
        if (usedRuleList != null && usedRuleList.size() > 0) {
            for (int j = 0; j < usedRuleList.size(); j++) {
                if (curCard.getCardCode().equals(
                        usedRuleList.get(j).getCardCode())) {
                    isUsedCard = true;
                    // 已使用的会员卡更新会员卡信息
                    updateCardInfo();
                    break;
                }
            }
        }

        if (!isUsedCard) {
            changeTextColor();// 特定颜色变色
        }
    }

    /**
     * 会员卡切换后关闭兑换按钮
     */
    private void closeSwitchButton() {
        // The gates are cleared before and after setChecked. A switch that was on fires its
        // listener, which finds the gate closed and only opens it, so the second clearing closes
        // it again.
        isScoreInited = false;
        isTicketInited = false;
        sbCardScoreState.setChecked(false);
        sbCardTicketState.setChecked(false);
        isScoreInited = false;
        isTicketInited = false;
    }

    /**
     * 计算最优兑换方案
     */
    private void caculateExchangeNum() {
        // 根据最优会员卡信息计算兑换方案
        int maxIndex = 0;

        // The coupon pick needs remainMoney at or above USE_CARD_LIMIT_MONEY; below that, the
        // switch is made unclickable and the no-available text is shown.
        if (remainMoney >= USE_CARD_LIMIT_MONEY) {
            // 达到可使用会员卡支付的条件
            sbCardTicketState.setClickable(true);//可以点击
            if (ticketExchangeRule.size() >= 1) {
                // 设置优惠券最大可兑额度
                for (int i = 0; i < ticketExchangeRule.size(); i++) {
                    // The loop leaves maxIndex at the first rule whose value exceeds shouldPay, or
                    // at the last rule when none does; for example, values 1 and 3 with 5 due give
                    // index 1.
                    maxIndex = i;
                    if (ticketExchangeRule.get(i).getValue() <= shouldPay) {
                        continue;
                    } else {
                        break;
                    }
                }
                double ticketMoney = ticketExchangeRule.get(maxIndex).getValue();
                double points = ticketExchangeRule.get(maxIndex).getPoints();
                int ruleType = ticketExchangeRule.get(maxIndex).getRuleType();
                // A rule with points shows the coupon total, the points and the value; a rule
                // without points shows the no-available text.
                if (points > 0) {
                    String strTicket = getString(R.string.total_ticket, totalTicket, points, ticketMoney);
                    //规则类型为时间抵扣时字眼修改
                    if (ruleType == 3) {
                        strTicket = strTicket.replace("元", "分钟");
                    }
                    tvTicketInfo.setText(strTicket);
                } else {
                    tvTicketInfo.setText(getString(R.string.total_ticket_no_available, totalTicket));
                }

                // The picked rule is recorded for this card and its value is taken off
                // remainMoney, floored at 0. Checking the switch then only opens its gate.
                AppUsedCardRule usedRule = new AppUsedCardRule();
                usedRule.setCardCode(curCard.getCardCode());
                usedRule.setRuleID(ticketExchangeRule.get(maxIndex).getRuleID());
                if (!usedRuleList.contains(usedRule)) {
                    usedRuleList.add(usedRule);
                    remainMoney = remainMoney > ticketMoney ? remainMoney
                            - ticketMoney : 0;
                    sbCardTicketState.setChecked(true);
                }
            } else {
                tvTicketInfo
                        .setText(getString(R.string.total_ticket_no_available, totalTicket));
            }
        } else {
            // 未达到会员卡支付的条件
            tvTicketInfo.setText(getString(R.string.total_ticket_no_available, totalTicket));
            sbCardTicketState.setClickable(false);//不可点击
        }

        // The score pick tests remainMoney after the coupon pick, so coupons are applied first;
        // for example, 10 due and a coupon rule worth 4 leave 6 for points.
        if (remainMoney >= USE_CARD_LIMIT_MONEY) {
            sbCardScoreState.setClickable(true);//可以点击
            if (scoreExchangeRule.size() >= 1) {
                // 设置积分最大可兑额度
                for (int i = 0; i < scoreExchangeRule.size(); i++) {
                    maxIndex = i;
                    // Unlike the coupon loop, this limit is the remaining amount rather than
                    // shouldPay.
                    if (scoreExchangeRule.get(i).getValue() <= remainMoney) {
                        continue;
                    } else {
                        break;
                    }
                }
                double scoreMoney = scoreExchangeRule.get(maxIndex).getValue();

                double points = scoreExchangeRule.get(maxIndex).getPoints();
                int ruleType = scoreExchangeRule.get(maxIndex).getRuleType();
                if (points > 0) {
                    String strScore = getString(R.string.total_score, totalScore, points, scoreMoney);
                    //规则类型为时间抵扣时字眼修改
                    if (ruleType == 3) {
                        strScore = strScore.replace("元", "分钟");
                    }
                    tvScoreInfo.setText(strScore);
                } else {
                    tvScoreInfo.setText(getString(R.string.total_score_no_available, totalScore));
                }

                // Recorded only when the same card and rule pair is not already present; checking
                // the switch then only opens its gate.
                AppUsedCardRule usedRule = new AppUsedCardRule();
                usedRule.setCardCode(curCard.getCardCode());
                usedRule.setRuleID(scoreExchangeRule.get(maxIndex).getRuleID());
                if (!usedRuleList.contains(usedRule)) {
                    usedRuleList.add(usedRule);
                    remainMoney = remainMoney > scoreMoney ? remainMoney
                            - scoreMoney : 0;
                    sbCardScoreState.setChecked(true);
                }
            } else {
                tvScoreInfo
                        .setText(getString(R.string.total_score_no_available, totalScore));
            }
        } else {
            // 未达到会员卡支付的条件
            tvScoreInfo.setText(getString(R.string.total_score_no_available, totalScore));
            sbCardScoreState.setClickable(false);
        }
    }

    /**
     * 显示已兑换过的信息
     */
    private void showExchangeNum() {
        // Restores the display for a card already in usedRuleList instead of picking new rules.
        int maxIndex = -1;
        if (ticketExchangeRule.size() >= 1) {
            // 设置优惠券最大可兑额度
            for (int j = 0; j < usedRuleList.size(); j++) {
                for (int i = 0; i < ticketExchangeRule.size(); i++) {

                    // Every used entry is scanned and a later match overwrites maxIndex; an entry
                    // matches on rule ID with deduction type 2.
                    if (usedRuleList.get(j).getRuleID() == ticketExchangeRule.get(i).getRuleID() && ticketExchangeRule.get(i).getDeductionType() == 2) {
                        maxIndex = i;
                        break;
                    }
                }
            }

            // A match turns the switch on; its gate is closed, so this does not reach the server.
            if (maxIndex != -1) {
                sbCardTicketState.setChecked(true);
            }

            // Without a match, the last rule (the highest value after sorting) is shown, but the
            // switch stays off.
            if (maxIndex == -1) {
                maxIndex = ticketExchangeRule.size() - 1;
            }
            double money = ticketExchangeRule.get(maxIndex).getValue();
            double points = ticketExchangeRule.get(maxIndex).getPoints();
            int ruleType = ticketExchangeRule.get(maxIndex).getRuleType();
            String strTicket = getString(R.string.total_ticket, totalTicket, points, money);
            //规则类型为时间抵扣时字眼修改
            if (ruleType == 3) {
                strTicket = strTicket.replace("元", "分钟");
            }
            tvTicketInfo.setText(strTicket);
        } else {
            // With no coupon rules, the total is shown with 0 points and 0 value.
            tvTicketInfo.setText(getString(R.string.total_ticket, Double.valueOf(totalTicket.doubleValue()), 0f, 0f));//显示累计优惠券兑换信息
        }

        maxIndex = -1;
        if (scoreExchangeRule.size() >= 1) {
            // 设置积分最大可兑额度
            for (int j = 0; j < usedRuleList.size(); j++) {
                for (int i = 0; i < scoreExchangeRule.size(); i++) {
                    // Same scan for points, matching on rule ID with deduction type 1; the last
                    // matching entry wins.
                    if (usedRuleList.get(j).getRuleID() == scoreExchangeRule.get(i).getRuleID() && scoreExchangeRule.get(i).getDeductionType() == 1) {
                        maxIndex = i;
                        break;
                    }
                }
            }

            if (maxIndex != -1) {
                sbCardScoreState.setChecked(true);
            }

            if (maxIndex == -1) {
                maxIndex = scoreExchangeRule.size() - 1;
            }
            double money = scoreExchangeRule.get(maxIndex).getValue();
            double points = scoreExchangeRule.get(maxIndex).getPoints();
            int ruleType = scoreExchangeRule.get(maxIndex).getRuleType();//规则类型
            String strScore = getString(R.string.total_score, totalScore, points, money);
            //规则类型为时间抵扣时字眼修改
            if (ruleType == 3) {
                strScore = strScore.replace("元", "分钟");
            }
            tvScoreInfo.setText(strScore);
        } else {
            tvScoreInfo.setText(getString(R.string.total_score_no_available, totalScore));//显示累计积分兑换信息
        }
    }

    /**
     * 同类会员卡按兑换的金额升序
     */
    private void sortExchangeRule(List<AppMemberCardRule> list) {
        // Null, empty and single-element lists are already in order.
        if (list == null || list.size() == 0 || list.size() == 1) {
            return;
        }
        int i, j;
        // Each rule at i is compared with every later rule and swapped with any that has a smaller
        // value than the smallest found so far.
        for (i = 0; i < list.size(); i++) {
            // For example, values 5,2,8,1 become 1,5,8,2 after pass 0, then 1,2,8,5 after pass 1,
            // then 1,2,5,8 after pass 2.
            double small = list.get(i).getValue();
            for (j = i + 1; j < list.size(); j++) {
                if (small > list.get(j).getValue()) {
                    AppMemberCardRule smallObj = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, smallObj);
                    small = list.get(i).getValue();
                }
            }
        }
    }

    /**
     * 取消注册Receivers
     */
    private void unregisterReceivers() {
        // Called from onDestroy, after the dialog is dismissed.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        // Analytics page tracking ends before the framework pause and restarts after the framework
        // resume.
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
    protected void onDestroy() {
        // The dialog is dismissed before the receiver is removed and the activity goes away.
        if (pd != null) {
            pd.dismiss();
        }
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * 更新会员卡信息
     */
    private void updateCardInfo() {
        // Each of the three callbacks below hides this dialog.
        pd.show(getResources().getString(R.string.pd_query));
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("plate", curPlate);
        params.put("parkID", parkID + "");

        // Only the current card's entries are sent, so the price reflects this card alone.
        curCardUsedRules.clear();
        for (int j = 0; j < usedRuleList.size(); j++) {
            if (curCard.getCardCode().equals(usedRuleList.get(j).getCardCode())) {
                curCardUsedRules.add(usedRuleList.get(j));
            }
        }
        params.put("memberCardJsonRule", gson.toJson(curCardUsedRules));
        params.put("discountCodes", discountCodes);
        // A successful reply is handled the same way as the price broadcast: capped free money,
        // refreshed totals, then updatePayMoney.
        NetUtil.request(this, 0, NetUrl.askOrderURL(), params,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        pd.hide();
                        if (result != null && result.isSuccess()
                                && result.getData() != null) {
                            if (result.getData().get("orderList") != null) {
                                List<OrderBO> list = (List<OrderBO>) result.getData().get("orderList");
                                if (list != null && list.size() > 0) {
                                    OrderBO item = list.get(0);
                                    freeMoney = item.getMemberFreeMoney();
                                    // 免费金额大于结算总额

                                    if (freeMoney > shouldPay) {
                                        freeMoney = shouldPay;

                                    }
                                }
                            }

                            if (result.getData().get("userMemberCards") != null) {
                                List<AppUserMemberCard> list = (List<AppUserMemberCard>) result.getData().get("userMemberCards");
                                if (list != null && list.size() > 0) {
                                    for (int x = 0; x < list.size(); x++) {
                                        if (curCard.getMemberCardID() == list.get(x).getMemberCardID()) {
                                            totalScore = list.get(x).getMemberPoints();
                                            totalTicket = list.get(x)
                                                    .getCouponPoints();
                                            break;
                                        }
                                    }
                                }
                            }
                            updatePayMoney();
                        }
                    }
                },

                new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String error) {
                        pd.hide();
                        // A failed request leaves all amounts and balances as they were.
                        showToast("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child returns without data, so it is handled before data is read.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // Ticking the box fires its listener, which enables OK.
        if (requestCode == REQUEST_EXCHANGE_RULE && resultCode == RESULT_OK) {
            chkCardUseRule.setChecked(true);
            return;
        }
        // data is read only for the score and ticket results.
        Bundle userInfo = data.getExtras();
        if (userInfo == null) {
            return;
        }

        // A score choice first removes this card's earlier score entries, then adds the returned
        // rule and lowers scoreRemain by the returned points; for example, 500 total and 200
        // points leave 300.
        if (requestCode == REQUEST_SCORE && resultCode == RESULT_OK) {
            // 选择积分兑换
            resetRule(TYPE_SCORE);
            AppUsedCardRule r = (AppUsedCardRule) userInfo.getSerializable("rule");
            double points = userInfo.getDouble("points");
            if (!usedRuleList.contains(r)) {
                usedRuleList.add(r);
                scoreRemain = totalScore
                        .subtract(new BigDecimal(points));
            }
            // Asks the server for the price with the updated entries.
            updateCardInfo();
        } else if (requestCode == REQUEST_TICKET && resultCode == RESULT_OK) {
            // 选择优惠券兑换
            resetRule(TYPE_TICKET);
            // A coupon choice works the same way: earlier ticket entries are removed, the returned
            // rule is added and ticketRemain drops by its points.
            AppUsedCardRule r = (AppUsedCardRule) userInfo.getSerializable("rule");
            double points = userInfo.getDouble("points");
            if (!usedRuleList.contains(r)) {
                usedRuleList.add(r);
                ticketRemain = totalTicket
                        .subtract(new BigDecimal(points));
            }
            updateCardInfo();
        }
    }

    /**
     * 兑换规则
     *
     * @param type 兑换类型 1代表积分兑换，2代表优惠券兑换
     */
    private void openRule(int type) {
        // Picks one rule of the given type for the current card. The loop stops at the first rule
        // whose value exceeds remainMoney, or at the last rule. The rule is shown, added to
        // usedRuleList unless present, and its value taken off remainMoney, floored at 0.
        if (type == TYPE_TICKET) {
            if (ticketExchangeRule.size() >= 1) {
                int maxIndex = 0;
                // 设置优自动优惠券最大可兑额度
                for (int i = 0; i < ticketExchangeRule.size(); i++) {
                    maxIndex = i;
                    if (ticketExchangeRule.get(i).getValue() <= remainMoney) {
                        continue;
                    } else {
                        break;
                    }
                }

                double money = ticketExchangeRule.get(maxIndex).getValue();
                double points = ticketExchangeRule.get(maxIndex).getPoints();
                int ruleType = ticketExchangeRule.get(maxIndex).getRuleType();
                if (points > 0) {
                    String str = getString(R.string.total_ticket, totalTicket, points, money);
                    //规则类型为时间抵扣时字眼修改
                    if (ruleType == 3) {
                        str = str.replace("元", "分钟");
                    }
                    tvTicketInfo.setText(str);
                } else {
                    tvTicketInfo
                            .setText(getString(R.string.total_ticket_no_available, totalTicket));
                }

                AppUsedCardRule usedRule = new AppUsedCardRule();
                usedRule.setCardCode(curCard.getCardCode());

                usedRule.setRuleID(ticketExchangeRule.get(maxIndex).getRuleID());
                if (!usedRuleList.contains(usedRule)) {
                    usedRuleList.add(usedRule);
                    remainMoney = remainMoney > money ? remainMoney
                            - money : 0;
                }
            } else {
                tvTicketInfo
                        .setText(getString(R.string.total_ticket_no_available, totalTicket));
            }
        } else if (type == 1) {
            // Type 1 is TYPE_SCORE; any type other than 1 or 2 does nothing.
            int maxIndex = 0;
            if (scoreExchangeRule.size() >= 1) {
                // 设置优自动积分最大可兑额度
                for (int i = 0; i < scoreExchangeRule.size(); i++) {
                    maxIndex = i;
                    if (scoreExchangeRule.get(i).getValue() <= remainMoney) {
                        continue;
                    } else {
                        break;
                    }
                }

                double money = scoreExchangeRule.get(maxIndex).getValue();
                double points = scoreExchangeRule.get(maxIndex).getPoints();
                int ruleType = scoreExchangeRule.get(maxIndex).getRuleType();
                if (points > 0) {
                    String str = getString(R.string.total_score, totalScore, points, money);
                    //规则类型为时间抵扣时字眼修改
                    if (ruleType == 3) {
                        str = str.replace("元", "分钟");
                    }
                    tvScoreInfo.setText(str);
                } else {
                    tvScoreInfo.setText(getString(R.string.total_score_no_available, totalScore));
                }

                AppUsedCardRule usedRule = new AppUsedCardRule();
                usedRule.setCardCode(curCard.getCardCode());
                usedRule.setRuleID(scoreExchangeRule.get(maxIndex).getRuleID());
                if (!usedRuleList.contains(usedRule)) {
                    usedRuleList.add(usedRule);
                    remainMoney = remainMoney > money ? remainMoney
                            - money : 0;
                }
            } else {
                tvScoreInfo.setText(getString(R.string.total_score_no_available, totalScore));
            }
        }
    }

    /**
     * 更新选择规则后已使用的规则集合列表
     *
     * @param type 兑换类型 1 代表积分兑换 2 代表优惠券兑换
     */
    private void resetRule(int type) {
        // For the current card only, removes each usedRuleList entry whose rule ID is among the
        // rules of the given type; other cards' entries stay.
        if (type == TYPE_SCORE) {
            for (int i = 0; i < usedRuleList.size(); i++) {
                for (int j = 0; j < scoreExchangeRule.size(); j++) {
                    if (usedRuleList.get(i).getCardCode().equals(curCard.getCardCode()) && usedRuleList.get(i).getRuleID() == scoreExchangeRule.get(j).getRuleID()) {
                        usedRuleList.remove(i);
                        // Stepping i back after remove keeps the entry that shifted into slot i
                        // from being skipped; break leaves the inner loop because the entry is
                        // gone.
                        i--;
                        break;
                    }
                }
            }
        } else if (type == TYPE_TICKET) {
            for (int i = 0; i < usedRuleList.size(); i++) {
                for (int j = 0; j < ticketExchangeRule.size(); j++) {
                    if (usedRuleList.get(i).getCardCode().equals(curCard.getCardCode()) && usedRuleList.get(i).getRuleID() == ticketExchangeRule.get(j).getRuleID()) {
                        usedRuleList.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void goBack(View v) {
        // Back returns RESULT_CANCELED with an empty intent, so no rule list goes back to the
        // caller.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        CardPayActivity.this.finish();
    }
}
