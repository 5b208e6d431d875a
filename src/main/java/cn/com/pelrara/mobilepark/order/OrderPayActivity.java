/*
 * Shows the parking fee for one plate at one park, lets the user apply coupons, member-card rules
 * and outstanding arrears, and then pays through one of four channels (payType 1, 2, 6 or 7).
 * initData picks how the order is loaded. Order queries are handled by dealOrder, which redraws
 * the screen through refreshAmount and adjustViews. After an order is shown, MoneyRefreshThread
 * re-queries the amount every minute while the screen is in front; onPause stops it and onResume
 * restarts it. Paying goes pay(View) → buildOrder (or setLeaveRequest) → pay(OrderBO), which hands
 * the signed order to the chosen payment SDK. Results come back through mHandler, a broadcast or
 * onActivityResult, and each path marks the button paid, then either broadcasts BROADCAST_HAD_PAID
 * or opens OrderDetailActivity after 3 s.
 */
package cn.com.pelrara.mobilepark.order;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppUsedCardRule;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ParkEleDiscount;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.card.CardPayActivity;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.coupon.CouponSelectActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.wxapi.WXPayTool;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.MessageBox;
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

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账单支付界面
 * <p>
 * 里面包含订单的基础信息，如车牌，收费时长，金额等显示界面
 * 并且含有跳转使用优惠券和会员卡界面功能
 * 可以使用支付宝、微信、易支付、一网通等方式支付
 * 该界面可以使用一个计时器，在前台定时刷新
 * </p>
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OrderPayActivity.class.getSimpleName();
    /**
     * Message.what value the Alipay worker thread uses to pass its result string to mHandler on
     * the main thread.
     */
    private static final int RQF_PAY = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and each one
     * must stay distinct from the others, including YIZHIFU_REQUEST_CODE.
     */
    private static final int COUPONSELECT = 2;
    public static final int REQUEST_MEMBER_CARD_PAY = 3;
    public static final int RC_UNPAY_CHOOSE = 4;
    //易支付
    private static final int YIZHIFU_REQUEST_CODE = 1000;

    /**
     * Created in registerReceivers, which onCreate calls, and unregistered in onDestroy; it
     * listens for the order, bill, visitor-amount and WeChat-finish broadcasts.
     */
    private BroadcastReceiver receiver = null;
    private OrderBO curOrder;
    /**
     * pd can be cancelled and covers queries and buildOrder. wxPay_pd cannot be cancelled; it
     * stays up while WeChat handles the payment and is hidden by the WX_PAY_FINISH broadcast or by
     * onRestart.
     */
    private CustomProgressDialog pd;
    private CustomProgressDialog wxPay_pd;
    private CustomProgressDialog notCancelPd; //跳转进入付款详情页面

    /**
     * Taken from the "type" extra in initData. 0 means an order passed in the intent, 1 means a
     * query by plate and park, and 2 means a visitor-amount query; any other value loads nothing.
     */
    private int type = 0;
    private int parkID;
    private String curPlate = "";
    /**
     * Set only by the four checkbox listeners, so it stays -1 until showPayType or the user checks
     * a box. It is copied into the order in pay(View) and forwarded to OrderDetailActivity as
     * "pay_type".
     */
    private int payType = -1; //1:支付宝支付 2:微信支付 6:易支付 7:一网通
    /**
     * Becomes true after the server first returns a built order. From then on, buildOrder calls
     * changePayMent with the existing orderCode instead of building again, and onRestart only
     * checks the WeChat dialog once this is set.
     */
    private boolean isBulidOrder = false;  //如果已经创建了订单|用于用户重进支付界面
    /**
     * isCountMoney is the loop condition of MoneyRefreshThread. shouldRefreshMoney is set the
     * first time the thread starts and never cleared, so onResume can restart the refresh after
     * every pause.
     */
    private boolean isCountMoney = false;
    private boolean shouldRefreshMoney = false;

    /**
     * Null means no refresh thread is held. Before creating one, each creator (dealOrder, the
     * ASK_ORDER receiver, onResume) checks that it is null, so only one thread is started at a
     * time.
     */
    private MoneyRefreshThread moneyRefreshThread;
    private TextView orderJinE;
    private TextView tvCouponNum;//优惠券数量
    private View contentView;//外边布局
    /**
     * Created without an app id; pay(OrderBO) registers the app id carried by each WeChat order
     * just before sendReq.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Main-thread handler that posts the delayed redirects to OrderDetailActivity.
     */
    private Handler hanle = new Handler();
    private PaymentTask paymentTask;
    /**
     * From the "showType" extra. A value of 1 switches the title to the 代客 form and hides the
     * park-name row; the value is also forwarded to the arrears chooser.
     */
    private int showType = 0;

    /**
     * Coupons the server says can be used, with the already-used ones appended by
     * sendGetCounponRequest. adjustViews counts the entries whose hasUsed is not 1 for the "有N张可用"
     * label.
     */
    private List<ParkEleDiscount> eleDiscountData = new ArrayList<ParkEleDiscount>();
    /**
     * Replaced wholesale from the "usedDiscounts" key of any order response.
     */
    private List<ParkEleDiscount> hasUsedEleDiscountData = new ArrayList<ParkEleDiscount>(); //已经使用了的停车券
    /**
     * The current coupon selection. Its codes are comma-joined into "discountCodes" by askOrder,
     * bgAskOrder and buildOrder; it is refilled from the server's auto-selection or from the
     * coupon screen's result.
     */
    private List<ParkEleDiscount> autoSelectDiscountData = new ArrayList<ParkEleDiscount>(); //选中使用的停车券
    /**
     * Last joined code string; passed to CardPayActivity so card rules are priced against the same
     * coupons.
     */
    private String disCountCodes = ""; //使用优惠券列表的字符串
    /**
     * Cleared and refilled whenever a response carries "userMemberCards". The card-pay row is
     * shown only when this is non-empty and the order's gross amount is above zero.
     */
    private ArrayList<AppUserMemberCard> memberCards = new ArrayList<AppUserMemberCard>(); //用户绑定车牌拥有的会员卡
    /**
     * Serialized with Gson into "memberCardJsonRule" for every order query and build while
     * non-empty.
     */
    private ArrayList<AppUsedCardRule> usedRuleList = new ArrayList<AppUsedCardRule>(); //用于存储当前订单选中使用的计费卡

    private Gson gson = new Gson();
    /**
     * From the "other" extra. When it is 1, a successful payment broadcasts BROADCAST_HAD_PAID and
     * closes the screen instead of opening the bill detail.
     */
    private int fromOther = 0;

    //未缴欠费信息-------------------
    private ArrayList<UnpayRecord> unpayLst = new ArrayList<>();//欠费访客记录列表

    /**
     * unpayAllRecordIdList is rebuilt from each response. unpayRecordIdList holds the IDs actually
     * settled; while bChooseUnpay is false, it is reset to all IDs before use.
     */
    ArrayList<String> unpayAllRecordIdList = new ArrayList<String>();//所有欠费访客记录Id
    ArrayList<String> unpayRecordIdList = new ArrayList<String>();//缴费欠费访客记录Id

    private boolean isUnpaySpread = false;//欠费明细项是否展开
    /**
     * BigDecimal keeps cent amounts exact when arrears are added to the fee. unpayAllSelected is
     * parsed from the "unpayAmount" string; unpaySelected comes back from the chooser.
     */
    private BigDecimal unpayAllSelected = new BigDecimal(BigInteger.ZERO);//欠费访客总额
    private BigDecimal unpaySelected = new BigDecimal(BigInteger.ZERO);//缴费欠费访客总额

    //已申请离场--------------------
    private boolean isCanLeaveState = false;//是否已离场-是：申请离场
    /**
     * Set in adjustViews from advPaid + amount; the same test picks the red or grey colour of the
     * arrears total.
     */
    private boolean bUnpay = true;//欠费访客可点

    /**
     * Taken from "discountDesc" in the coupon response and passed to CouponSelectActivity.
     */
    private String useCouponDesc = "";
    /**
     * Stays false until the arrears chooser returns RESULT_OK and never resets. While false, every
     * total uses all arrears; afterwards the chosen subset is used.
     */
    private boolean bChooseUnpay = false;

    /**
     * Set to amountPayable in sendGetCounponRequest, sent with two decimals as "shouldPay", and
     * passed to the coupon screen.
     */
    private double shouldPay = 0; //止付扣费，前端可使用停车优惠券的金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order);
        // The bind must come before initView, because initView calls methods on bound fields such
        // as cb_yzf, cbYwt, rlUnpayTotal and tv_right_button; initData then needs every view
        // assigned.
        ButterKnife.bind(this);
        initView();
        initData();
        registerReceivers();
    }

    private void initView() {
        // The title-bar "刷新" button runs refreshClick, which re-queries the order and refetches
        // coupons.
        this.setPageTitle("停车缴费");
        initGoBack();
        rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshClick();
            }
        };
        setBtnRightBtn("刷新", rightListener);

        // 优惠券信息
        freeMoneyText = (TextView) findViewById(R.id.order_free_money);
        freeMoneyText.setOnClickListener(this);

        selectCouponLayout = (LinearLayout) findViewById(R.id.order_coupons_layout);
        orderJinE = (TextView) findViewById(R.id.order_jine);
        // 微信支付宝
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        weiXinZhifuCheck = (CheckBox) findViewById(R.id.cb_wx);
        zhiFuBaoCheck = (CheckBox) findViewById(R.id.cb_zfb);
        zhiFuBaoCheck.setChecked(false);
        weiXinZhifuCheck.setChecked(false);
        cb_yzf.setChecked(false);
        cbYwt.setChecked(false);
        // The four pay checkboxes behave like a radio group. Checking one unchecks the other three
        // and sets payType to 1, 2, 6 or 7. Unchecking the only checked box checks it again, so a
        // tap cannot leave none selected. For example, with WeChat on, checking Alipay unchecks
        // WeChat; WeChat's listener then sees Alipay checked and leaves it alone.
        zhiFuBaoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    weiXinZhifuCheck.setChecked(false);
                    cb_yzf.setChecked(false);
                    cbYwt.setChecked(false);
                    payType = 1;
                } else {
                    // Re-checking happens only when no other box is on, which is the case of a
                    // direct tap on the selected box; when another box is being checked, this test
                    // fails.
                    if (!weiXinZhifuCheck.isChecked()
                            && !cb_yzf.isChecked() && !cbYwt.isChecked()) {
                        zhiFuBaoCheck.setChecked(true);
                    }
                }
            }
        });

        weiXinZhifuCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    zhiFuBaoCheck.setChecked(false);
                    cb_yzf.setChecked(false);
                    cbYwt.setChecked(false);
                    payType = 2;
                } else {
                    if (!zhiFuBaoCheck.isChecked()
                            && !cb_yzf.isChecked() && !cbYwt.isChecked()) {
                        weiXinZhifuCheck.setChecked(true);
                    }
                }
            }
        });

        // 易支付
        cb_yzf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weiXinZhifuCheck.setChecked(false);
                    zhiFuBaoCheck.setChecked(false);
                    cbYwt.setChecked(false);
                    payType = 6;

                } else {
                    if (!weiXinZhifuCheck.isChecked() && !zhiFuBaoCheck.isChecked()
                             && !cbYwt.isChecked()) {
                        cb_yzf.setChecked(true);
                    }
                }
            }
        });

        //一网通
        cbYwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weiXinZhifuCheck.setChecked(false);
                    zhiFuBaoCheck.setChecked(false);
                    cb_yzf.setChecked(false);
                    payType = 7;
                } else {
                    if (!weiXinZhifuCheck.isChecked() && !zhiFuBaoCheck.isChecked()
                            && !cb_yzf.isChecked()) {
                        cbYwt.setChecked(true);
                    }
                }
            }
        });

        // 车辆信息
        tvPlate = (TextView) findViewById(R.id.spPlate);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvPark = (TextView) findViewById(R.id.tvPark);
        tvParkingTime = (TextView) findViewById(R.id.tvParkingTime);
        tvInTime = (TextView) findViewById(R.id.tvInTime);
        // The progress bar and content stay hidden until adjustViews has an order to show.
        progressBar = findViewById(R.id.progressBar);
        contentView = findViewById(R.id.orderDetail);

        tvNoParkingInfo = findViewById(R.id.tvNoParkingInfo);
        pd = new CustomProgressDialog(this);
        wxPay_pd = new CustomProgressDialog(this);
        // Cannot be cancelled, because the WeChat hand-off is closed only by the finish broadcast
        // or by onRestart.
        wxPay_pd.setCancelable(false);

        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.INVISIBLE);


        // The "no parking info" view doubles as a retry button that runs askOrder.
        tvNoParkingInfo.setOnClickListener(this);

        tvCouponNum = (TextView) findViewById(R.id.tv_coupon_num);
        llCardPayLayout = (LinearLayout) findViewById(R.id.ll_card_pay_layout);
        tvCardFreeMoney = (TextView) findViewById(R.id.tv_card_free_money);
        tvCardFreeMoney.setOnClickListener(this);
        llSplit = (LinearLayout) findViewById(R.id.ll_split); //用于优惠券界面跟计费卡界面中间的分割线

        rlUnpayTotal.setOnClickListener(this);
        rlCheckCar.setOnClickListener(this);
        tv_right_button.setOnClickListener(this);

        notCancelPd = new CustomProgressDialog(this);
        // Cannot be cancelled, so the 3 s countdown before the bill detail opens runs to the end.
        notCancelPd.setCancelable(false);
        paymentTask = new PaymentTask(this);
    }

    private void askOrder() {
        // Without a login the user id would be meaningless, so the query stops here with a toast.
        if (!UserConfig.isLogin()) {
            showToast("请先登录，再操作");
            return;
        }
        tvNoParkingInfo.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("plate", curPlate);
        params.put("parkID", Integer.toString(parkID));
        // Chosen card rules and coupon codes are sent so the server returns the amount after these
        // deductions.
        if (usedRuleList != null && usedRuleList.size() > 0) {
            params.put("memberCardJsonRule", gson.toJson(usedRuleList));
        }
        if (autoSelectDiscountData != null && autoSelectDiscountData.size() > 0) {
            // Joins the codes with commas and no trailing comma, e.g. c1, c2, c3 gives "c1,c2,c3";
            // the string is also stored in disCountCodes.
            String discountCodes = "";
            for (int i = 0; i < autoSelectDiscountData.size(); i++) {
                if (i == autoSelectDiscountData.size() - 1) {
                    discountCodes += autoSelectDiscountData.get(i).getDiscountCode();
                } else {
                    discountCodes += (autoSelectDiscountData.get(i).getDiscountCode() + ",");
                }

            }
            disCountCodes = discountCodes;
            params.put("discountCodes", discountCodes);
        }
        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.askOrderURL(), params,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        pd.hide();
                        // Passing false means coupons are not fetched again; instead the
                        // one-minute refresh thread starts if it is not running.
                        dealOrder(resultInfo, false);
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String error) {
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
     * 处理从自己的服务器获取的订单信息；在重新获取金额的子线程中也有该方法，因此并没有做过多处理
     * @param resultInfo 服务器返回的信息
     * @param isNeedGetInfo 是否需要重新获取优惠券信息
     */
    private void dealOrder(ResultInfo resultInfo, final boolean isNeedGetInfo) {
        // Only a successful response with data updates state; anything else shows the server
        // message or a default toast. An "orderList" response means an unpaid order, and a
        // "billList" response means a bill already exists.
        if (resultInfo != null && resultInfo.isSuccess() && resultInfo.getData() != null) {
            if (resultInfo.getData().get("orderList") != null) {
                List<OrderBO> orders = (List<OrderBO>) resultInfo.getData()
                        .get("orderList");
                if (orders != null && orders.size() > 0) {
                    curOrder = orders.get(0);
                    // Double quotes are stripped from the rate description before it is stored,
                    // because refreshAmount renders it as HTML.
                    if (resultInfo.getData().containsKey("chargeInterfaceInstruction")) {//自动获取的金额直接拿费率说明
                        String chargeInterfaceInstruction = resultInfo.getData().get("chargeInterfaceInstruction").toString();
                        if (!StringUtil.isNull(chargeInterfaceInstruction)) {
                            chargeInterfaceInstruction = chargeInterfaceInstruction.replace("\"", "");

                        }
                        curOrder.setChargeInterfaceInstruction(chargeInterfaceInstruction);
                    }

                    if (resultInfo.getData().containsKey("usedDiscounts")) {//已经选择的优惠券
                        hasUsedEleDiscountData = (List<ParkEleDiscount>) resultInfo.getData().get("usedDiscounts");
                    }
                    refreshAmount(curOrder);
                    // The initial load and the refresh button pass true. That fetches coupons,
                    // whose handler calls askOrder, which returns here with false and starts the
                    // refresh thread.
                    if (isNeedGetInfo) {
                        sendGetCounponRequest();
                    } else {
                        //如果金额发生改变，从后台重新获取配置信息
                        if (moneyRefreshThread == null) {
                            // shouldRefreshMoney is set with the first start so onResume can
                            // restart the refresh after a pause.
                            shouldRefreshMoney = true;
                            isCountMoney = true;
                            moneyRefreshThread = new MoneyRefreshThread();
                            moneyRefreshThread.start();
                        }
                    }

                }
            } else if (resultInfo.getData().get("billList") != null) {
                // A bill already exists, so the detail screen replaces this one; CLEAR_TOP removes
                // activities stacked above an existing detail instance.
                List orders = (List) resultInfo.getData()
                        .get("billList");
                if (orders != null && orders.size() > 0) {
                    Intent intent = new Intent(OrderPayActivity.this,
                            OrderDetailActivity.class);
                    intent.putExtra("pay_type", payType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("bill", (Serializable) orders.get(0));
                    startActivity(intent);
                    finish();
                }
            }

            // The card list is cleared on every response with the key, and views are redrawn only
            // when cards are present.
            if (resultInfo.getData().containsKey("userMemberCards")) {
                List<AppUserMemberCard> cards = (List<AppUserMemberCard>) resultInfo
                        .getData().get("userMemberCards");
                memberCards.clear();
                if (cards != null && cards.size() > 0) {
                    memberCards.addAll(cards);
                    adjustViews();
                }
            }
            // The card-pay row needs a positive gross (payable + member-free + free) and at least
            // one card. For example, 0 + 0 + 0 hides it even when the user has cards.
            if (curOrder != null && (curOrder.getAmountPayable() + curOrder.getMemberFreeMoney() + curOrder.getFreeMoney()) > 0) {
                if (memberCards.size() > 0) {
                    llCardPayLayout.setVisibility(View.VISIBLE);
                } else {
                    llCardPayLayout.setVisibility(View.GONE);
                }
            } else {
                llCardPayLayout.setVisibility(View.GONE); //不要计费卡功能
            }
            // The divider is shown whenever at least one of the coupon and card rows is visible.
            if (llCardPayLayout.getVisibility() != View.VISIBLE && selectCouponLayout.getVisibility() != View.VISIBLE) {
                llSplit.setVisibility(View.GONE);
            } else {
                llSplit.setVisibility(View.VISIBLE);
            }


            // Rebuilds the list of all arrears IDs from the records; the section is shown only
            // when records exist.
            if (resultInfo.getData().get("unpayRecordList") != null) {
                unpayLst = (ArrayList<UnpayRecord>) resultInfo.getData().get("unpayRecordList");
                unpayAllRecordIdList.clear();

                if (unpayLst != null && unpayLst.size() > 0) {
                    llUnpay.setVisibility(View.VISIBLE);
                    for (int i = 0; i < unpayLst.size(); i++) {
                        unpayAllRecordIdList.add("" + unpayLst.get(i).getRecordID());
                    }

                    // In leave state this overlay is shown over the arrears section, which cannot
                    // be combined with a leave request.
                    if (isCanLeaveState) {
                        v_fore_color.setVisibility(View.VISIBLE);
                    } else {
                        v_fore_color.setVisibility(View.GONE);
                    }

                } else {
                    llUnpay.setVisibility(View.GONE);
                }
            }

            // The arrears total is parsed exactly. Outside leave state it is added to the fee,
            // e.g. payable 8.0 plus "5.50" shows 13.50 with "(补缴欠费5.50元)"; once the user has
            // chosen a subset, unpaySelected replaces the full total.
            if (resultInfo.getData().get("unpayAmount") != null) {
                String unpayAmount = (String) resultInfo.getData().get("unpayAmount");
                unpayAllSelected = new BigDecimal(unpayAmount);
                    if (isCanLeaveState) {
                        tv_other_info.setVisibility(View.GONE);
                        if (!bChooseUnpay) {
                            tvUnpayTotal.setText(String.format("%s", unpayAllSelected.setScale(2, BigDecimal.ROUND_HALF_UP)));
                        } else {
                            tvUnpayTotal.setText(String.format("%s", unpaySelected.setScale(2, BigDecimal.ROUND_HALF_UP)));
                        }
                    } else {
                        tv_other_info.setVisibility(View.VISIBLE);
                        if (!bChooseUnpay) {
                            tvUnpayTotal.setText(String.format("%s", unpayAllSelected.setScale(2, BigDecimal.ROUND_HALF_UP)));
                            tv_other_info.setText(String.format("(补缴欠费%s元)", unpayAllSelected.setScale(2, BigDecimal.ROUND_HALF_UP)));
                            tv_money.setText(String.format("%.2f", new BigDecimal(String.valueOf(curOrder.getAmountPayable())).add(unpayAllSelected)));

                        } else {
                            tvUnpayTotal.setText(String.format("%s", unpaySelected.setScale(2, BigDecimal.ROUND_HALF_UP)));
                            tv_other_info.setText(String.format("(补缴欠费%s元)", unpaySelected.setScale(2, BigDecimal.ROUND_HALF_UP)));
                            tv_money.setText(String.format("%.2f", new BigDecimal(String.valueOf(curOrder.getAmountPayable())).add(unpaySelected)));
                        }

                    }
                }

        } else {
            // Shows the server's message when it has one, otherwise a generic failure text.
            if (resultInfo != null && resultInfo.getMessage() != null && !resultInfo.getMessage().isEmpty()) {
                showToast(resultInfo.getMessage());
            } else {
                showToast("查询支付信息失败!");
            }
        }
    }

    /**
     * 从服务器重新获取金额信息；包含优惠券和停车卡的信息
     */
    private void bgAskOrder() {
        // Silent version of askOrder for the refresh thread: no login check, no dialog, and errors
        // are ignored. It sends the same plate, park, coupon and card parameters so the refreshed
        // amount keeps the current deductions.
        tvNoParkingInfo.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("plate", curPlate);
        params.put("parkID", Integer.toString(parkID));

        if (autoSelectDiscountData != null && autoSelectDiscountData.size() > 0) {
            String discountCodes = "";
            for (int i = 0; i < autoSelectDiscountData.size(); i++) {
                if (i == autoSelectDiscountData.size() - 1) {
                    discountCodes += autoSelectDiscountData.get(i).getDiscountCode();
                } else {
                    discountCodes += (autoSelectDiscountData.get(i).getDiscountCode() + ",");
                }

            }
            disCountCodes = discountCodes;
            params.put("discountCodes", discountCodes);
        }

        if (usedRuleList != null && usedRuleList.size() > 0) {
            params.put("memberCardJsonRule", gson.toJson(usedRuleList));
        }

        NetUtil.request(this, NetUrl.askOrderURL(), params,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        // Reusing dealOrder with false keeps the refresh from fetching coupons
                        // again or starting a second thread.
                        dealOrder(resultInfo, false);
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String error) {

                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                    }
                });
    }

    private void initData() {
        // Both flags start false so the refresh thread is only started once an order has been
        // fetched.
        isCountMoney = false;
        shouldRefreshMoney = false;
        type = getIntent().getIntExtra("type", 0);
        fromOther = getIntent().getIntExtra("other", 0);
        if (type == 0) {
            // Type 0 uses the order passed in the intent; a missing order shows the retry view
            // instead.
            progressBar.setVisibility(View.GONE);
            showType = this.getIntent().getIntExtra("showType", 0);
            if (showType == 1) {
                this.setPageTitle("停车缴费(代客)");
                ll_park_name.setVisibility(View.GONE);
            } else {
                ll_park_name.setVisibility(View.VISIBLE);
            }
            curOrder = (OrderBO) getIntent().getSerializableExtra("order");
            if (curOrder == null) {
                showToast("无停车记录。");
                tvNoParkingInfo.setVisibility(View.VISIBLE);
            } else {
                // A result passed with the order supplies the coupons already applied, so they can
                // be appended to the usable list later.
                if (getIntent().getSerializableExtra("result")!= null) {
                    ResultInfo resultInfo = (ResultInfo)getIntent().getSerializableExtra("result");
                    if (resultInfo.getData().containsKey("usedDiscounts")) {//已经选择的优惠券
                        hasUsedEleDiscountData = (List<ParkEleDiscount>) resultInfo.getData().get("usedDiscounts");
                    }
                }
                tvNoParkingInfo.setVisibility(View.GONE);
                curPlate = curOrder.getPlate();
                parkID = curOrder.getParkID();
                // Draws the passed order first, then fetches coupons; that chain ends in askOrder
                // and starts the periodic refresh.
                adjustViews();
                sendGetCounponRequest();
            }
        } else if (type == 1) {
            curPlate = getIntent().getStringExtra("plate");
            parkID = getIntent().getIntExtra("parkID", 0);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userID", Integer.toString(UserConfig.getUserID()));
            params.put("plate", curPlate);
            // parkID is omitted when it is 0 or missing from the intent, and the query goes by
            // plate alone.
            if (parkID > 0) {
                params.put("parkID", "" + parkID);
            }
            pd.show(getResources().getString(R.string.pd_query));
            NetUtil.request(this, NetUrl.askOrderURL(), params,
                    new NetUtil.NetListenerR() {
                        @Override
                        public void onResponse(ResultInfo resultInfo) {
                            pd.hide();
                            dealOrder(resultInfo, true);
                        }
                    }, new NetUtil.NetListenerError() {
                        @Override
                        public void onErrorResponse(String error) {
                            pd.hide();
                            showToast("连接超时，请稍后重试");
                        }
                    }, new OnNetCheckListener() {
                        @Override
                        public void netCheckER() {
                            pd.hide();
                        }
                    });
        } else if (type == 2) {
            curPlate = getIntent().getStringExtra("plate");
            parkID = getIntent().getIntExtra("parkID", 0);
            pd.show(getResources().getString(R.string.pd_query));
            Map<String, String> params = new HashMap<String, String>();
            params.put("userID", Integer.toString(UserConfig.getUserID()));
            params.put("plate", curPlate);
            params.put("parkID", Integer.toString(parkID));

            NetUtil.request(this, 0, NetUrl.getAskVisitorAmountUrl(), params,
                    new NetUtil.NetListenerR() {
                        @Override
                        public void onResponse(ResultInfo result) {
                            pd.hide();
                            if (result != null && result.isSuccess()) {
                                curOrder = (OrderBO) result.getData().get("order");
                                refreshAmount(curOrder);
                            } else {
                                String error = "查询支付金额失败!";
                                if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                                    error = result.getMessage();
                                }
                                showToast(error);
                            }
                        }
                    }, new NetUtil.NetListenerError() {
                        @Override
                        public void onErrorResponse(String error) {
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
    }


    /**
     * Reads supportPayType as a bit mask: negative disables payment, 0 enables Alipay and WeChat,
     * and otherwise bits 0, 1, 5 and 6 switch Alipay, WeChat, 易支付 and 一网通. For example, 35 (binary
     * 100011) enables the first three and hides 一网通.
     */
    private void showPayType(OrderBO order) {
        int supportPayType = order.getSupportPayType();
        if (supportPayType == 0) {
            // For 0, only the Alipay and WeChat boxes are switched on; the 易支付 and 一网通 rows keep
            // their earlier state.
            rl_wx.setAlpha(1);
            weiXinZhifuCheck.setEnabled(true);
            zhiFuBaoCheck.setEnabled(true);
        } else if (supportPayType < 0) {
            rl_wx.setAlpha((float) 0.3);
            weiXinZhifuCheck.setEnabled(false);
            zhiFuBaoCheck.setEnabled(false);
            // A negative mask also disables the pay button, although adjustViews re-evaluates the
            // button afterwards.
            tv_right_button.setEnabled(false);
        } else {
            if (((supportPayType >> 0) & 1) == 1) {
                zhiFuBaoCheck.setEnabled(true);
            } else {
                zhiFuBaoCheck.setEnabled(false);
            }
            if (((supportPayType >> 1) & 1) == 1) {
                rl_wx.setAlpha(1);
                weiXinZhifuCheck.setEnabled(true);
            } else {
                rl_wx.setAlpha((float) 0.3);
                weiXinZhifuCheck.setEnabled(false);
            }
            if (((supportPayType >> 5) & 1) == 1) {
                rl_yzf.setVisibility(View.VISIBLE);
                v_yizhifu.setVisibility(View.VISIBLE);
                cb_yzf.setEnabled(true);
            } else {
                rl_yzf.setVisibility(View.GONE);
                v_yizhifu.setVisibility(View.GONE);
                cb_yzf.setEnabled(false);
            }
            if (((supportPayType >> 6) & 1) == 1) {
                rlYwt.setVisibility(View.VISIBLE);
                vYiwangtong.setVisibility(View.VISIBLE);
                cbYwt.setEnabled(true);
            } else {
                rlYwt.setVisibility(View.GONE);
                vYiwangtong.setVisibility(View.GONE);
                cbYwt.setEnabled(false);
            }
        }
        // Checks the first enabled box in the order Alipay, WeChat, 易支付; its listener then sets
        // payType. 一网通 is never picked by default.
        if (zhiFuBaoCheck.isEnabled()) {
            zhiFuBaoCheck.setChecked(true);
        } else if (weiXinZhifuCheck.isEnabled()) {
            weiXinZhifuCheck.setChecked(true);
        } else if (cb_yzf.isEnabled()) {
            cb_yzf.setChecked(true);
        }
    }


    private void adjustViews() {
        // Every display update goes through here; nothing is drawn until curOrder exists.
        if (curOrder == null) {
            return;
        }

        // Leave state is recomputed from the current amounts on each redraw.
        isCanLeaveState = false;
        showPayType(curOrder);
        parkID = curOrder.getParkID();
        tvPlate.setText(curOrder.getPlate());
        // Counts only coupons not marked used (hasUsed != 1), so the appended already-used coupons
        // are excluded.
        int totalDiscounts = 0; //总优惠券数量
        for (int i = 0; i < eleDiscountData.size(); i++) {
            ParkEleDiscount discount = eleDiscountData.get(i);
            if (discount.getHasUsed() != 1) {
                totalDiscounts += 1;
            }
        }
        String num = String.format("有%d张可用", totalDiscounts);
        tvCouponNum.setText(num);
        tv_right_button.setText("支付");
        // Payment is possible only when the gross fee (payable + free + member-free) is positive
        // and the park supports at least one channel.
        if (curOrder.getAmountPayable() + curOrder.getFreeMoney() + curOrder.getMemberFreeMoney() <= 0 || curOrder.getSupportPayType() < 0) {
            tv_right_button.setEnabled(false);
        } else {
            tv_right_button.setEnabled(true);
        }
        if (autoSelectDiscountData != null && autoSelectDiscountData.size() > 0) {
            // Shows the coupon deduction excluding the online part, i.e. freeMoney minus
            // onlineFreeMoney.
            freeMoneyText.setText(String.format("已抵%s", getString(R.string.order_amount, curOrder.getFreeMoney() - curOrder.getOnlineFreeMoney())));
        } else {
            freeMoneyText.setText("未选停车券");
        }


        // Gross fee before deductions; e.g. payable 8.00 with 2.00 coupon and 0 card deduction
        // shows 10.00.
        orderJinE.setText(String.format("%.2f",
                curOrder.getAmountPayable() + curOrder.getFreeMoney() + curOrder.getMemberFreeMoney()));
        if (curOrder.getIsRoadside() == 1) {
            // Roadside orders also show the total including the advance already paid: advPaid +
            // payable + free + member-free.
            rlCurTotal.setVisibility(View.VISIBLE);
            tvCurTotal.setText(String.format("%.2f", curOrder.getAdvPaid() + curOrder.getAmountPayable() + curOrder.getFreeMoney() + curOrder.getMemberFreeMoney()));
            // Colours the arrears total red or grey depending on whether advPaid + amount is
            // positive.
            if (curOrder.getAdvPaid() + curOrder.getAmount() > 0) {
                bUnpay = true;
                tvUnpayTotal.setTextColor(getResources().getColor(R.color.red));
            } else {
                bUnpay = false;
                tvUnpayTotal.setTextColor(getResources().getColor(R.color.txt_grey3));
            }

            if (curOrder.getAdvPaid() > 0) {
                rlCurPaid.setVisibility(View.VISIBLE);
                tvCurPaid.setText(String.format("%.2f", curOrder.getAdvPaid()));
            } else {
                rlCurPaid.setVisibility(View.GONE);
            }
            // Nothing payable and no advance paid turns the button into "申请离场" and enables it even
            // though the fee is zero; the next test switches the text to "已申请" if leave was
            // already requested.
            if (curOrder.getAmountPayable() == 0 && curOrder.getAdvPaid() <= 0) {
                tv_right_button.setEnabled(true);
                tv_right_button.setText("申请离场");
                isCanLeaveState = true;
            }
            if (curOrder.getAmountPayable() == 0 && curOrder.getAdvPaid() <= 0 && curOrder.getIsApplyLeave() == 1) {
                tv_right_button.setEnabled(true);
                tv_right_button.setText("已申请");
                isCanLeaveState = true;
            }


        }

        tvPark.setText(curOrder.getParkName());
        // Parking time is in minutes and converted to milliseconds, e.g. 95 minutes gives
        // 5,700,000 ms.
        tvParkingTime.setText(StringUtil.getDuration(curOrder.getParkingTime() * 60000L));
        tvInTime.setText(StringUtil.formatDate(curOrder.getInTime(),
                Format.DATA_FORMAT_YMDHMS_EN.toString()));
        selectCouponLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // A null, empty or lone-comma image list hides the vehicle photo row.
        if (curOrder.getImageURLs() == null || curOrder.getImageURLs().equals("") || curOrder.getImageURLs().equals(",")) {
            rlCheckCar.setVisibility(View.GONE);
            vCheckCar.setVisibility(View.GONE);
        } else {
            rlCheckCar.setVisibility(View.VISIBLE);
            vCheckCar.setVisibility(View.VISIBLE);
        }

        //支付金额变更---------------------------------------------
        if (isCanLeaveState) {
            tv_money.setText(String.format("%.2f", curOrder.getAmountPayable()));

        } else {
            // The amount to pay is the fee plus either all arrears or, after the user picked some,
            // only the picked ones; in leave state arrears are left out.
            if (!bChooseUnpay) {
                tv_money.setText(String.format("%.2f", new BigDecimal(String.valueOf(curOrder.getAmountPayable())).add(unpayAllSelected)));

            } else {
                tv_money.setText(String.format("%.2f", new BigDecimal(String.valueOf(curOrder.getAmountPayable())).add(unpaySelected)));
            }
        }
        //优惠金额显示或隐藏---------------------------------------------
        if (curOrder.getFreeMoney() > 0 || (curOrder.getMemberFreeMoney() > 0)) {
            // The discount row shows coupon plus card deductions as a negative figure and is
            // hidden when both are zero.
            rl_freemoney.setVisibility(View.VISIBLE);
            tv_order_freemoney_jine.setText(String.format("-%.2f", curOrder.getFreeMoney() + curOrder.getMemberFreeMoney()));
        } else {
            rl_freemoney.setVisibility(View.GONE);
        }
        //-----------------------------------------------
        if (isCanLeaveState) {
            // The need-to-pay line uses the same rule as tv_money, so the two figures match.
            tv_order_needpay_jine.setText(String.format("%.2f", curOrder.getAmountPayable()));
        } else {
            if (!bChooseUnpay) {
                tv_order_needpay_jine.setText(String.format("%.2f", new BigDecimal(String.valueOf(curOrder.getAmountPayable())).add(unpayAllSelected)));
            } else {
                tv_order_needpay_jine.setText(String.format("%.2f", new BigDecimal(String.valueOf(curOrder.getAmountPayable())).add(unpaySelected)));
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_unpay_total:
                // Outside leave state the arrears chooser opens with the current selection; before
                // any choice has been made it is seeded with every arrears ID.
                if (!isCanLeaveState) {
                    Intent unpayintent = new Intent(this, OrderUnpayChooseListActivity.class);
                    Bundle unpaybundle = new Bundle();
                    unpaybundle.putSerializable("unpayList", unpayLst);
                    unpaybundle.putBoolean("isCanLeaveState", isCanLeaveState);
                    unpaybundle.putInt("showType", showType);
                    if (!bChooseUnpay) {
                        unpayRecordIdList.clear();
                        unpayRecordIdList.addAll(unpayAllRecordIdList);
                    }
                    unpaybundle.putSerializable("unpayRecordIdList", unpayRecordIdList);

                    unpayintent.putExtras(unpaybundle);
                    startActivityForResult(unpayintent, RC_UNPAY_CHOOSE);
                } else {
                    // In leave state arrears cannot be added, so a dialog offers the bill list
                    // (orderState 5) instead and closes this screen on confirm.
                    new AlertDialog.Builder(OrderPayActivity.this, R.style.AlertDialog)
                            .setTitle("不能补缴欠费提醒")
                            .setMessage("您的本次停车费为0，不能同时补缴欠费，欠费可在“我的账单”中单独补缴。请确认是否进入“我的账单”补缴欠费？")
                            .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(OrderPayActivity.this,
                                            OrderListActivity.class);
                                    intent.putExtra("orderState", 5);
                                    startActivity(intent);
                                    OrderPayActivity.this.finish();
                                }
                            }).setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
                break;
            case R.id.rl_check_car:
                // Passes the photo URLs and entry time to the vehicle viewer; parkingSpaceCode is
                // sent empty.
                Intent carIntent = new Intent(OrderPayActivity.this, CarViewActivity.class);
                carIntent.putExtra("imgUrls", curOrder.getImageURLs());
                carIntent.putExtra("plate", curOrder.getPlate());
                carIntent.putExtra("isRoadside", curOrder.getIsRoadside());
                carIntent.putExtra("parkID",curOrder.getParkID());
                carIntent.putExtra("parkingSpaceCode", "");
                carIntent.putExtra("recordTime", StringUtil.formatDate(curOrder.getInTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
                startActivity(carIntent);
                break;
            case R.id.tv_card_free_money:
                Intent card = new Intent(OrderPayActivity.this, CardPayActivity.class);
                Bundle bundle_card = new Bundle();
                bundle_card.putInt("parkID", parkID);
                bundle_card.putString("plate", curPlate);
                // shouldPay is the fee before card deductions, payable + member-free, e.g. 6.00 +
                // 4.00 gives 10.00 for the card screen to price rules against.
                bundle_card.putDouble("shouldPay", curOrder.getAmountPayable() + curOrder.getMemberFreeMoney());
                bundle_card.putSerializable("memberCards", memberCards);
                bundle_card.putString("discountCodes", disCountCodes);
                bundle_card.putSerializable("usedRuleList", usedRuleList);
                card.putExtras(bundle_card);
                startActivityForResult(card, REQUEST_MEMBER_CARD_PAY);
                break;
            case R.id.order_free_money:

                Intent intent = new Intent(OrderPayActivity.this,
                        CouponSelectActivity.class);
                // The coupon screen receives the usable, already-used and currently selected lists
                // in one ResultInfo, and returns its choice in "selectDiscountData".
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.addData("couponList", eleDiscountData);
                resultInfo.addData("selectedCouponList", hasUsedEleDiscountData);
                resultInfo.addData("autoSelectData", autoSelectDiscountData);
                intent.putExtra("result", resultInfo);
                intent.putExtra("parkID", parkID);
                intent.putExtra("discountDesc", useCouponDesc);
                intent.putExtra("plate", curOrder.getPlate());
                intent.putExtra("parkName", curOrder.getParkName());
                intent.putExtra("shouldPay", shouldPay);
                // cardNum counts only the member cards bound to this park; the extra is absent
                // when the user has no cards at all.
                if (memberCards.size() > 0) {
                    int smartNum = 0;
                    for (int i = 0; i < memberCards.size(); i++) {
                        AppUserMemberCard card1 = memberCards.get(i);
                        int smartID = card1.getParkID();
                        if (smartID == parkID) {
                            smartNum += 1;
                        }
                    }
                    intent.putExtra("cardNum", smartNum);
                }
                startActivityForResult(intent, COUPONSELECT);
                break;
            case R.id.tv_right_button:
                // Stops before any request when WeChat is chosen but not installed.
                if(!invalid()){
                    showToast("请先安装微信或者更换支付方式");
                    return;
                }
                pay(v);
                break;
            case R.id.tvNoParkingInfo:
                // Retry path from the no-parking-info view.
                askOrder();
                break;
            default:
                break;
        }

    }

    private boolean invalid() {
        // Returns false only for WeChat (payType 2) without the client installed; every other
        // channel passes.
        if (payType ==2 ) {
            return PelraraApplication.isWXClientInstalled(this);
        }
        return true;
    }

    /**
     * 先建立订单，并且把订单提交到后台，然后判断是否建立完成，如果付款完成订单就是完成状态，不需要再进行调用微信进行付款程序
     * @param v 触发该函数的视图对象
     */
    private void pay(View v) {
        final OrderBO order = curOrder;
        // Writes the chosen channel into curOrder itself, so buildOrder and the later SDK call
        // read the same value.
        order.setPayType(payType);
        if (payType == 7) {//一网通
            // For 一网通 the order records 1 when the CMB app is installed and 2 otherwise;
            // pay(OrderBO) makes the same check to choose app or web.
            if (PelraraApplication.isCMBAppInstalled()) {
                order.setYiwangtongPayType(1);
            } else {
                order.setYiwangtongPayType(2);
            }
        }

        // For roadside orders the periodic refresh is stopped so the amount does not change under
        // an order being paid.
        if (order.getIsRoadside() == 1) {
            if (moneyRefreshThread != null) {
                isCountMoney = false;
                moneyRefreshThread.interrupt();
                moneyRefreshThread = null;
            }
        }

        // A zero-fee roadside stop sends a leave request instead of building a paid order.
        if (isCanLeaveState) {
            setLeaveRequest(order);
        } else {
            buildOrder(order);
        }
    }

    private void buildOrder(final OrderBO order) {
        Map<String, String> params = new HashMap<String, String>();
        String requestUrl = "";
        // The first tap builds the order with the full fee breakdown. Later taps reuse the server
        // order through changePayMent, sending only the new payType and the orderCode.
        if (!isBulidOrder) {
            requestUrl = SysConfig.getServerURL() + "/home/buildOrder";
            params.put("userID", Integer.toString(UserConfig.getUserID()));
            params.put("plate", order.getPlate());
            params.put("parkID", Integer.toString(order.getParkID()));
            params.put("payType", String.valueOf(order.getPayType()));
            params.put("createTime", StringUtil.formatDate(order.getCreateTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
            params.put("paymentType", "1");
            params.put("orderStatus", "" + order.getOrderStatus());
            params.put("inTime", StringUtil.formatDate(order.getInTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
            params.put("amountValidTime", "" + order.getAmountValidTime());
            params.put("spbill_create_ip", PelraraApplication.getLocalIpAddress());
            if (order.getPayType() == 7) {//一网通交易类型
                params.put("yiwangtongPayType", "" + order.getYiwangtongPayType());
            }

            if (autoSelectDiscountData != null && autoSelectDiscountData.size() > 0) {
                String discountCodes = "";
                for (int i = 0; i < autoSelectDiscountData.size(); i++) {
                    if (i == autoSelectDiscountData.size() - 1) {
                        discountCodes += autoSelectDiscountData.get(i).getDiscountCode();
                    } else {
                        discountCodes += (autoSelectDiscountData.get(i).getDiscountCode() + ",");
                    }

                }
                disCountCodes = discountCodes;
                params.put("discountCodes", discountCodes);
            }
            if (order.getParkRemark() != null && !"".equalsIgnoreCase(order.getParkRemark())) {
                params.put("parkRemark", order.getParkRemark());//备注
            }
            if (usedRuleList != null && usedRuleList.size() > 0) {
                params.put("memberCardJsonRule", gson.toJson(usedRuleList));
                params.put("memberFreeMoney", "" + curOrder.getMemberFreeMoney());
            }
            params.put("freeMoney", "" + order.getFreeMoney());
            params.put("onlineFreeMoney", "" + order.getOnlineFreeMoney());


            // While no arrears subset was chosen, every arrears ID is selected and the full
            // arrears total is added, e.g. "8.0" + "5.50" sends amountPayable "13.50" with
            // unpayRecordIDs "101,102".
            if (!bChooseUnpay) {
                unpayRecordIdList.clear();
                unpayRecordIdList.addAll(unpayAllRecordIdList);
                params.put("amountPayable", "" + new BigDecimal(String.valueOf(order.getAmountPayable())).add(unpayAllSelected));
            } else {
                params.put("amountPayable", "" + new BigDecimal(String.valueOf(order.getAmountPayable())).add(unpaySelected));
            }

            // IDs are comma-joined without a trailing comma. With no arrears IDs, amountPayable is
            // overwritten with the order fee alone.
            if (unpayRecordIdList.size() > 0) {
                String unpayRecordIDs = "";
                for (String rcid : unpayRecordIdList) {
                    if (unpayRecordIDs.length() > 0) {
                        unpayRecordIDs += ",";
                    }
                    unpayRecordIDs += rcid;
                }
                params.put("unpayRecordIDs", unpayRecordIDs);
            } else {
                params.put("amountPayable", "" + order.getAmountPayable());
            }

            if (order.getIsRoadside() == 1) {
                // Roadside orders also report the advance already paid.
                params.put("advPaid", "" + order.getAdvPaid());
            }

        } else {//如果当前用户不是第一次进入 订单已经创建完成 就需要修改付款方 修改订单信息 然后再进行下一步支付
            requestUrl = SysConfig.getServerURL() + "/home/changePayMent";
            params.put("userID", Integer.toString(UserConfig.getUserID()));
            params.put("payType", String.valueOf(order.getPayType()));
            params.put("spbill_create_ip", PelraraApplication.getLocalIpAddress());
            params.put("orderCode", "" + order.getOrderCode());
        }


        pd.show(getResources().getString(R.string.pd_handle));
        // The button stays disabled while the request is in flight so a second tap cannot send
        // another; failures and network-check errors enable it again.
        tv_right_button.setEnabled(false);
        tv_right_button.setClickable(false);
        NetUtil.request(this, 0, requestUrl, params,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        pd.hide();
                        if (result != null && result.isSuccess()) {
                            // A returned order carries the signed payment data: the flag switches
                            // later taps to changePayMent, and the payment SDK is started right
                            // away.
                            if (result.getData().containsKey("order") && result.getData().get("order") != null) {
                                isBulidOrder = true;
                                OrderBO orderBO = (OrderBO) result.getData()
                                        .get("order");
                                curOrder = orderBO;
                                pay(curOrder);
                            } else if (result.getData().containsKey("finishPay") && (Integer) result.getData().get("finishPay") == 1) {
                                // finishPay 1 means the server has closed the order without an SDK
                                // step, so the button is marked paid directly.
                                tv_right_button.setText("支付完成");
                                tv_right_button.setEnabled(false);
                                tv_right_button.setClickable(false);
                                // With fromOther 1 the caller is told by broadcast and this screen
                                // closes; otherwise a 3 s countdown leads to the bill detail.
                                if (fromOther == 1) {

                                    Intent broadcast = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID");
                                    sendBroadcast(broadcast);
                                    finish();
                                } else {
                                    notCancelPd.show("即将转入账单详情...");
                                    hanle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (notCancelPd != null) {
                                                notCancelPd.hide();
                                            }
                                            Intent intent = new Intent(OrderPayActivity.this,
                                                    OrderDetailActivity.class);
                                            intent.putExtra("showType", 1);
                                            intent.putExtra("pay_type", payType);
                                            intent.putExtra("plate", curOrder.getPlate());
                                            intent.putExtra("orderCode", curOrder.getOrderCode());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 3000);
                                }
                            }
                        } else {
                            // On failure the button becomes usable again and the server message,
                            // if any, is shown.
                            tv_right_button.setEnabled(true);
                            tv_right_button.setClickable(true);
                            String error = "支付失败";
                            if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                                error = result.getMessage();
                            }
                            showToast(error);
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String result) {
                        showToast(result);
                        pd.hide();
                        tv_right_button.setEnabled(true);
                        tv_right_button.setClickable(true);
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                        tv_right_button.setEnabled(true);
                        tv_right_button.setClickable(true);
                    }
                });
    }

    private void registerReceivers() {
        // The four broadcasts deliver the same kinds of results as the direct requests; each
        // handler mirrors the matching callback so the screen reacts the same way whichever path
        // brought the data.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BUILD_BILL");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ASK_VISITOR_AMOUNT");
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH");
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                // Handles order, coupon and card data like dealOrder, but leaves out the rate
                // description and arrears; it also starts the refresh thread when none is running.
                if ("cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER".equals(intent.getAction())) {
                    pd.hide();
                    ResultInfo result = (ResultInfo) intent.getSerializableExtra("result");
                    if (result != null && result.isSuccess() && result.getData() != null) {
                        if (result.getData().get("orderList") != null) {
                            List<OrderBO> orders = (List<OrderBO>) result
                                    .getData().get("orderList");
                            if (orders != null && orders.size() > 0) {
                                curOrder = orders.get(0);
                                if (result.getData().containsKey("usedDiscounts")) {//已经选择的优惠券
                                    hasUsedEleDiscountData = (List<ParkEleDiscount>) result.getData().get("usedDiscounts");
                                }
                                refreshAmount(curOrder);
                                if (moneyRefreshThread == null) {
                                    shouldRefreshMoney = true;
                                    isCountMoney = true;
                                    moneyRefreshThread = new MoneyRefreshThread();
                                    moneyRefreshThread.start();
                                }
                            }
                        } else if (result.getData().get("billList") != null) {
                            // An existing bill opens the detail screen and closes this one.
                            List orders = (List) result
                                    .getData().get("billList");
                            if (orders != null && orders.size() > 0) {
                                Intent intent2 = new Intent(OrderPayActivity.this,
                                        OrderDetailActivity.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent2.putExtra("bill", (Serializable) orders.get(0));
                                intent2.putExtra("pay_type", payType);
                                startActivity(intent2);
                                finish();
                            }
                        }
                        if (result.getData().containsKey("userMemberCards")) {
                            List<AppUserMemberCard> cards = (List<AppUserMemberCard>) result
                                    .getData().get("userMemberCards");
                            memberCards.clear();
                            if (cards != null && cards.size() > 0) {
                                memberCards.addAll(cards);
                                adjustViews();
                            }
                        }
                        if (curOrder != null && (curOrder.getAmountPayable() + curOrder.getMemberFreeMoney() + curOrder.getFreeMoney()) > 0) {
                            if (memberCards.size() > 0) {
                                llCardPayLayout.setVisibility(View.VISIBLE);
                            } else {
                                llCardPayLayout.setVisibility(View.GONE);
                            }
                        } else {
                            llCardPayLayout.setVisibility(View.GONE); //不要计费卡功能
                        }
                        if (llCardPayLayout.getVisibility() != View.VISIBLE && selectCouponLayout.getVisibility() != View.VISIBLE) {
                            llSplit.setVisibility(View.GONE);
                        } else {
                            llSplit.setVisibility(View.VISIBLE);
                        }


                    } else {
                        String error = "查询支付信息失败!";
                        if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                            error = result.getMessage();
                        }
                        showToast(error);
                    }
                } else if ("cn.com.pelrara.changzhoupark.BROADCAST_BUILD_BILL".equals(intent.getAction())) {
                    // Same handling as the buildOrder callback: start the SDK with the returned
                    // order, or treat finishPay 1 as completed.
                    pd.hide();
                    ResultInfo result = (ResultInfo) intent.getSerializableExtra("result");
                    if (result != null && result.isSuccess()) {
                        if (result.getData().containsKey("order") && result.getData().get("order") != null) {
                            isBulidOrder = true;
                            OrderBO orderBO = (OrderBO) result.getData()
                                    .get("order");
                            curOrder = orderBO;
                            pay(curOrder);
                        } else if (result.getData().containsKey("finishPay") && (Integer) result.getData().get("finishPay") == 1) {
                            tv_right_button.setText("支付完成");
                            tv_right_button.setEnabled(false);
                            tv_right_button.setClickable(false);
                            if (fromOther == 1) {

                                Intent broadcast = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID");
                                sendBroadcast(broadcast);
                                finish();
                            } else {
                                notCancelPd.show("即将转入账单详情...");
                                hanle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (notCancelPd != null) {
                                            notCancelPd.hide();
                                        }
                                        Intent intent = new Intent(OrderPayActivity.this,
                                                OrderDetailActivity.class);
                                        intent.putExtra("showType", 1);
                                        intent.putExtra("plate", curOrder.getPlate());
                                        intent.putExtra("pay_type", payType);
                                        intent.putExtra("orderCode", curOrder.getOrderCode());
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 3000);
                            }
                        }
                    } else {
                        tv_right_button.setEnabled(true);
                        tv_right_button.setClickable(true);
                        String error = "支付失败!";
                        if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                            error = result.getMessage();
                        }
                        showToast(error);
                    }
                } else if ("cn.com.pelrara.changzhoupark.BROADCAST_ASK_VISITOR_AMOUNT".equals(intent.getAction())) {
                    // Visitor-amount result; it only redraws the amount.
                    pd.hide();
                    ResultInfo result = (ResultInfo) intent.getSerializableExtra("result");
                    if (result != null && result.isSuccess()) {
                        curOrder = (OrderBO) result.getData().get("order");
                        refreshAmount(curOrder);
                    } else {
                        String error = "查询支付金额失败!";
                        if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                            error = result.getMessage();
                        }
                        showToast(error);
                    }
                } else if ("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH".equals(intent.getAction())) {
                    // A missing extra reads as -1. Only 0 marks the button paid; the detail screen
                    // still opens after 3 s in every case except a fromOther success, provided an
                    // order exists.
                    int isPay = intent.getIntExtra("result", -1);
                    wxPay_pd.hide();
                    if (isPay == 0) {
                        tv_right_button.setText("支付完成");
                        tv_right_button.setEnabled(false);
                        tv_right_button.setClickable(false);
                    }
                    if (isPay == 0 && fromOther == 1) {

                        Intent broadcast = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID");
                        sendBroadcast(broadcast);
                        finish();
                    } else {
                        if (curOrder != null) {
                            notCancelPd.show("即将转入账单详情...", false);
                            hanle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (notCancelPd != null) {
                                        notCancelPd.hide();
                                    }
                                    Intent intent = new Intent(OrderPayActivity.this,
                                            OrderDetailActivity.class);
                                    intent.putExtra("showType", 1);
                                    intent.putExtra("plate", curOrder.getPlate());
                                    intent.putExtra("orderCode", curOrder.getOrderCode());
                                    intent.putExtra("pay_type", payType);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 3000);
                        }

                    }
                }
            }
        };
        // Registered through the BaseActivity helper and removed in onDestroy.
        registerAppReceiver(receiver, intentFilter);
    }


    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }

    /**
     * Updates the fee, amount, duration, card deduction and rate description, then calls
     * adjustViews, which overwrites tv_money with the figure that includes arrears.
     */
    private void refreshAmount(OrderBO order) {

        tv_money.setText(getString(R.string.order_amount_payable, order.getAmountPayable()));
        // Uses the same enable rule as adjustViews: a positive gross fee and a non-negative
        // supportPayType.
        if (order.getAmountPayable() + order.getFreeMoney() + order.getMemberFreeMoney() <= 0 ||
                curOrder.getSupportPayType() < 0) {
            tv_right_button.setEnabled(false);
        } else {
            tv_right_button.setEnabled(true);
        }
        tvAmount.setText(getString(R.string.order_amount, order.getAmount()));
        tvParkingTime.setText(StringUtil.getDuration(order.getParkingTime() * 60000L));


        tvPlate.setText(order.getPlate());

        tvCardFreeMoney.setText(String.format("已抵%s", getString(R.string.order_amount, order.getMemberFreeMoney())));

        // The rate description is rendered as HTML, and the row is hidden when the text is null or
        // empty.
        if (StringUtil.isNull(order.getChargeInterfaceInstruction())) {
            llChargeDesc.setVisibility(View.GONE);
        } else {
            tvChargeDesc.setText(Html.fromHtml(order.getChargeInterfaceInstruction()));
            llChargeDesc.setVisibility(View.VISIBLE);
        }


        adjustViews();
    }


    private void setInitCounpons() {
        // With no usable coupons nothing is done, not even a re-query.
        if (eleDiscountData == null || eleDiscountData.size() < 1) {
            return;
        }
        Map<String, Integer> disCount = new HashMap<String, Integer>();
        List<String> disCountName = new ArrayList<String>();
        String couponDesc = "";
        // Counts the selected coupons by name while keeping first-seen order; e.g. A, A, B gives
        // {A:2, B:1} and the order A, B.
        for (int i = 0; i < autoSelectDiscountData.size(); i++) {
            if (eleDiscountData != null && eleDiscountData.size() > 0) {
                if (disCount.containsKey(autoSelectDiscountData.get(i).getDiscountName())) {
                    int num = disCount.get(autoSelectDiscountData.get(i).getDiscountName()) + 1;
                    disCount.put(autoSelectDiscountData.get(i).getDiscountName(), num);
                } else {
                    disCount.put(autoSelectDiscountData.get(i).getDiscountName(), 1);
                    disCountName.add(autoSelectDiscountData.get(i).getDiscountName());
                }
            }
        }

        // A name seen once appears bare and repeats get "X" and the count, joined by commas; the
        // example above becomes "AX2,B".
        for (int i = 0; i < disCountName.size(); i++) {
            if (i == disCountName.size() - 1) {
                if (disCount.get(disCountName.get(i)) == 1) {
                    couponDesc += disCountName.get(i);
                } else {
                    couponDesc += (disCountName.get(i) + "X" + disCount.get(disCountName.get(i)));
                }
            } else {
                if (disCount.get(disCountName.get(i)) == 1) {
                    couponDesc += (disCountName.get(i) + ",");
                } else {
                    couponDesc += (disCountName.get(i) + "X" + disCount.get(disCountName.get(i)) + ",");
                }
            }
        }
        //如果是自动选择的优惠券需要自动询价
        askOrder();
    }


    /**
     * Runs on the main thread and receives the Alipay result posted by the worker thread in
     * pay(OrderBO).
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    // PayResult parses the raw SDK string; only its resultStatus is read here.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        tv_right_button.setText("支付完成");
                        tv_right_button.setEnabled(false);
                        tv_right_button.setClickable(false);
                    }
                    // Only a success with fromOther 1 broadcasts and closes; every other outcome,
                    // failures included, moves to the bill detail after 3 s.
                    if (fromOther == 1 && resultStatus.equals("9000")) {

                        Intent broadcast = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID");
                        sendBroadcast(broadcast);
                        finish();
                    } else {
                        notCancelPd.show("即将转入账单详情...", false);
                        hanle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (notCancelPd != null) {
                                    notCancelPd.hide();
                                }
                                Intent intent = new Intent(OrderPayActivity.this,
                                        OrderDetailActivity.class);
                                intent.putExtra("showType", 1);
                                intent.putExtra("pay_type", payType);
                                intent.putExtra("plate", curOrder.getPlate());
                                intent.putExtra("orderCode", curOrder.getOrderCode());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }, 3000);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 不同的支付方式调用不同的服务器来进行支付
     * @param order 需要支付的订单
     */
    public void pay(final OrderBO order) {
        // Dispatches on payType. Alipay, WeChat and 易支付 first check the order's pay string against
        // paySign with Rsa.doCheck and the fixed string, and show "验签错误" when the check fails.
        if (payType == 1) {//支付宝支付
            if (Rsa.doCheck(order.getAlipayString(), order.getPaySign(),
                    "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
                try {
                    Log.i(TAG, "info = " + order.getAlipayString());
                    // PayTask.pay blocks until the Alipay flow ends, so it runs off the main
                    // thread and the result returns through mHandler.
                    new Thread() {
                        public void run() {
                            PayTask alipay = new PayTask(OrderPayActivity.this);
                            String result = alipay.pay(order.getAlipayString()); // 调用支付接口
                            Log.i(TAG, "result = " + result);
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
        } else if (payType == 2) {//微信支付
            // An empty, missing or "SUCCESS" errCode is accepted; any other code ends with a toast
            // asking the user to retry or switch channel.
            if (order.getErrCode() == null || "".equalsIgnoreCase(order.getErrCode()) || (order.getErrCode() != null && order.getErrCode().equalsIgnoreCase("SUCCESS"))) {
                if (Rsa.doCheck(order.getPrepay_id(), order.getPaySign(),
                        "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")){
                    try {
                        Log.e(TAG, "Prepay_id = " + order.getPrepay_id());
                        // WXPayTool turns the order's WeChat data into a PayReq; a null request
                        // does nothing visible.
                        PayReq req = WXPayTool.getPayReq(order.getWxPayData());
                        if (req != null) {
                            wxApi.registerApp(order.getWxPayData().getAppID());
                            wxApi.sendReq(req);
                            // The outcome arrives through the WX_PAY_FINISH broadcast; if the user
                            // returns without it, onRestart hides this dialog.
                            wxPay_pd.show("微信支付转入中...", false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getResources().getString(R.string.remote_call_failed));
                    }
                } else {
                    showToast("验签错误");
                }
            } else {
                showToast("支付失败，请您重试或者更换支付方式");
            }
        } else if (payType == 6) {//易支付
            if (Rsa.doCheck(order.getBestPayString(), order.getPaySign(),
                    "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
                // Results arriving with YIZHIFU_REQUEST_CODE are handled in onActivityResult.
                paymentTask.pay(order.getBestPayString());
            } else {
                showToast("验签错误");
            }
        } else if (payType == 7) {//一网通第三方
            // 一网通 uses the CMB app when installed and the web page otherwise, matching the
            // yiwangtongPayType sent to the server.
            if (PelraraApplication.isCMBAppInstalled()) {
                callCMBApp(order);
            } else {
                callCMBWeb(order);
            }
        }
    }


    /**
     * 调用一网通app进行支付
     * @param order 需要支付的订单
     */
    private void callCMBApp(final OrderBO order) {
        // Any failure to start the viewer, such as no app handling the URI, is logged, shown to
        // the user, and the pay button is enabled again so payment can be retried.
        try {
            Intent it = new Intent();
            // Builds a view URI from the order's 一网通 pay string and paySign with mode 1 and lets
            // the system open it.
            it.setData(Uri.parse(
                    YiWangTongUtil.createPayString(order.getYiwangtongPayString(), order.getPaySign(), 1)));
            it.setAction("android.intent.action.VIEW");
            startActivity(it);
        } catch (Exception e) {
            Log.d(TAG, "Exception", e);
            showToast(getResources().getString(R.string.remote_call_failed));
            tv_right_button.setEnabled(true);
            tv_right_button.setClickable(true);
        }
    }


    /**
     * 调用一网通对应的网页进行支付
     * @param order 需要支付的订单
     */
    private void callCMBWeb(final OrderBO order) {

        Bundle bundle = new Bundle();
        // The web screen receives the whole order serialized in the bundle.
        bundle.putSerializable("order", order);
        Intent intent = new Intent(OrderPayActivity.this, YiWangTongWebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialogs and unregistering the receiver keeps them from outliving the
        // activity.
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
        }
        unregisterReceivers();

        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Stops the refresh thread when the screen leaves the front: the flag ends its loop and
        // the interrupt cuts the one-minute sleep short.
        if (isCountMoney) {
            isCountMoney = false;
            if (moneyRefreshThread != null) {
                moneyRefreshThread.interrupt();
                moneyRefreshThread = null;
            }
        } else {
            moneyRefreshThread = null;
        }
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the refresh only after an order has been fetched once, as shouldRefreshMoney
        // records.
        if (shouldRefreshMoney) {
            isCountMoney = true;
            if (moneyRefreshThread == null) {
                moneyRefreshThread = new MoneyRefreshThread();
                moneyRefreshThread.start();
            }
        }
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the WeChat dialog is still up on return, no finish broadcast arrived, so the dialog
        // is hidden and the user is asked to pay again.
        if (isBulidOrder) {
            if (wxPay_pd != null && wxPay_pd.isShowing()) {
                wxPay_pd.hide();
                if (curOrder != null && payType == 2) {
                    showToast("请重新支付");
                    tv_right_button.setEnabled(true);
                    tv_right_button.setClickable(true);
                }
            }
        }
    }

    /**
     * Runs until isCountMoney is cleared or another activity comes to the front. Each pass waits
     * 60 s and then runs bgAskOrder on the UI thread.
     */
    class MoneyRefreshThread extends Thread {

        @Override
        public void run() {
            while (isCountMoney && PelraraApplication.isTopActivity(
                    OrderPayActivity.this, OrderPayActivity.class.getName())) {

                try {
                    // An interrupt here is caught below, and the loop then re-checks isCountMoney,
                    // which onPause has already cleared.
                    Thread.sleep(60 * 1000);
                    // bgAskOrder touches views, so it runs on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bgAskOrder();
                        }
                    });
                } catch (Exception e) {
                    // Any exception is logged and the loop continues with its condition check.
                    e.printStackTrace();
                    Log.e(TAG, "MoneyRefreshTime sleep error");
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes the coupon list and the new selection from the returned ResultInfo and re-prices
        // the order with askOrder.
        if (requestCode == COUPONSELECT && resultCode == RESULT_OK) {
            //处理选中优惠券的操作
            Map<String, Integer> disCount = new HashMap<String, Integer>();
            List<String> disCountName = new ArrayList<String>();
            String couponDesc = "";
            if (data.getSerializableExtra("result") != null) {
                ResultInfo info = (ResultInfo) (data.getSerializableExtra(
                        "result"));
                if (info != null && info.getData().containsKey("couponList")) {
                    eleDiscountData = (List<ParkEleDiscount>) info.getData().get(
                            "couponList");
                }
                if (info != null && info.getData().containsKey("selectDiscountData")) {
                    autoSelectDiscountData = (List<ParkEleDiscount>) info.getData().get(
                            "selectDiscountData");
                }
            }
            // With no usable coupons the method returns before re-pricing, so the selection is
            // stored but the amount is not queried again.
            if (eleDiscountData == null || eleDiscountData.size() < 1) {
                return;
            }
            for (int i = 0; i < autoSelectDiscountData.size(); i++) {
                if (disCount.containsKey(autoSelectDiscountData.get(i).getDiscountName())) {
                    int num = disCount.get(autoSelectDiscountData.get(i).getDiscountName()) + 1;
                    disCount.put(autoSelectDiscountData.get(i).getDiscountName(), num);
                } else {
                    disCount.put(autoSelectDiscountData.get(i).getDiscountName(), 1);
                    disCountName.add(autoSelectDiscountData.get(i).getDiscountName());
                }
            }

            // Builds the same "AX2,B" style description as setInitCounpons.
            for (int i = 0; i < disCountName.size(); i++) {
                if (i == disCountName.size() - 1) {
                    if (disCount.get(disCountName.get(i)) == 1) {
                        couponDesc += disCountName.get(i);
                    } else {
                        couponDesc += (disCountName.get(i) + "X" + disCount.get(disCountName.get(i)));
                    }
                } else {
                    if (disCount.get(disCountName.get(i)) == 1) {
                        couponDesc += (disCountName.get(i) + ",");
                    } else {
                        couponDesc += (disCountName.get(i) + "X" + disCount.get(disCountName.get(i)) + ",");
                    }
                }
            }

            // Joins the new codes with commas; askOrder rebuilds the same string from the
            // selection.
            String discountCodes = "";
            for (int i = 0; i < autoSelectDiscountData.size(); i++) {
                if (i == autoSelectDiscountData.size() - 1) {
                    discountCodes += autoSelectDiscountData.get(i).getDiscountCode();
                } else {
                    discountCodes += (autoSelectDiscountData.get(i).getDiscountCode() + ",");
                }

            }
            disCountCodes = discountCodes;
            askOrder();
        } else if (requestCode == REQUEST_MEMBER_CARD_PAY) { //使用会员卡界面返回来的值
            // A non-empty rule list from CardPayActivity replaces the current one and re-prices;
            // an empty list clears the rules without a new query.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("usedRuleList")) {
                    usedRuleList.clear();
                    List<AppUsedCardRule> rules = (List<AppUsedCardRule>) bundle.getSerializable("usedRuleList");
                    if (rules != null && rules.size() > 0) {
                        usedRuleList.addAll(rules);
                        askOrder();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling resets the label and re-prices only if rules had been applied.
                tvCardFreeMoney.setText("未使用会员卡");
                if (usedRuleList != null && usedRuleList.size() > 0) {
                    usedRuleList.clear();
                    askOrder();
                }
            }

        }
        // From here on, the chosen arrears subset replaces the full total in every calculation.
        if (requestCode == RC_UNPAY_CHOOSE && resultCode == RESULT_OK) {
            bChooseUnpay = true;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("unpayRecordIdList")) {
                    unpayRecordIdList.clear();
                    List<String> idList = (List<String>) bundle.getSerializable("unpayRecordIdList");
                    if (idList != null && idList.size() > 0) {
                        unpayRecordIdList.addAll(idList);
                    }
                }
                if (bundle.containsKey("unpaySelected")) {
                    BigDecimal totalSelected = (BigDecimal) bundle.getSerializable("unpaySelected");
                    unpaySelected = new BigDecimal(BigInteger.ZERO);
                    if (totalSelected != null) {
                        unpaySelected = totalSelected;
                        tvUnpayTotal.setText(String.format("%s", totalSelected.setScale(2, BigDecimal.ROUND_HALF_UP)));
                        // compareTo < 1 means the chosen total is zero or less, so the "(补缴欠费…)"
                        // note is hidden and the fee is shown unchanged.
                        if (unpaySelected.compareTo(new BigDecimal(BigInteger.ZERO)) < 1) {
                            tv_other_info.setVisibility(View.GONE);
                            tv_money.setText(String.format("%.2f", new BigDecimal(String.valueOf(curOrder.getAmountPayable())).add(unpaySelected)));
                        } else {
                            tv_money.setText(String.format("%.2f", new BigDecimal(String.valueOf(curOrder.getAmountPayable())).add(unpaySelected)));
                            tv_other_info.setText(String.format("(补缴欠费%s元)", unpaySelected.setScale(2, BigDecimal.ROUND_HALF_UP)));
                            tv_other_info.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        // A RESULT_OK marks the payment done; with fromOther 1 it broadcasts and closes, otherwise
        // the detail screen opens after 3 s whatever the result.
        if (requestCode == YIZHIFU_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                tv_right_button.setText("支付完成");
                tv_right_button.setEnabled(false);
                tv_right_button.setClickable(false);
            }

            if (fromOther == 1 && resultCode == RESULT_OK) {
                Intent broadcast = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID");
                sendBroadcast(broadcast);
                finish();
            } else {
                notCancelPd.show("即将转入账单详情...", false);
                hanle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notCancelPd != null) {
                            notCancelPd.hide();
                        }
                        Intent intent = new Intent(OrderPayActivity.this,
                                OrderDetailActivity.class);
                        intent.putExtra("showType", 1);
                        intent.putExtra("pay_type", payType);
                        intent.putExtra("plate", curOrder.getPlate());
                        intent.putExtra("orderCode", curOrder.getOrderCode());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, 3000);
            }
        }
    }

    /**
     * Set in initView; runs refreshClick from the title bar.
     */
    View.OnClickListener rightListener;

    @BindView(R.id.ll_park_name)
    LinearLayout ll_park_name;


    @BindView(R.id.tv_other_info)
    TextView tv_other_info;


    /**
     * The one action button: "支付" starts payment, and in leave state it shows "申请离场" or "已申请" and
     * sends a leave request instead.
     */
    @BindView(R.id.tv_right_button)
    TextView tv_right_button;


    private TextView freeMoneyText;

    @BindView(R.id.cb_ywt)
    CheckBox cbYwt;
    @BindView(R.id.cb_yzf)
    CheckBox cb_yzf;
    private LinearLayout llCardPayLayout;
    @BindView(R.id.ll_charge_desc)
    LinearLayout llChargeDesc;
    LinearLayout llPayInfo;
    private LinearLayout llSplit;
    @BindView(R.id.ll_unpay)
    LinearLayout llUnpay;
    private View progressBar;
    @BindView(R.id.rl_check_car)
    RelativeLayout rlCheckCar;
    @BindView(R.id.rl_cur_paid)
    RelativeLayout rlCurPaid;
    @BindView(R.id.rl_cur_total)
    RelativeLayout rlCurTotal;
    @BindView(R.id.rl_unpay_total)
    RelativeLayout rlUnpayTotal;
    @BindView(R.id.rl_ywt)
    RelativeLayout rlYwt;
    @BindView(R.id.rl_freemoney)
    RelativeLayout rl_freemoney;
    RelativeLayout rl_need_pay;
    private RelativeLayout rl_wx;
    @BindView(R.id.rl_yzf)
    RelativeLayout rl_yzf;
    private LinearLayout selectCouponLayout;
    private TextView tvAmount;
    private TextView tvCardFreeMoney;
    @BindView(R.id.tv_charge_desc)
    TextView tvChargeDesc;
    @BindView(R.id.tv_cur_paid)
    TextView tvCurPaid;
    @BindView(R.id.tv_cur_total)
    TextView tvCurTotal;
    private TextView tvInTime;
    private View tvNoParkingInfo;
    private TextView tvPark;
    private TextView tvParkingTime;
    private TextView tvPlate;
    @BindView(R.id.tv_unpay_total)
    TextView tvUnpayTotal;
    @BindView(R.id.tv_money)
    TextView tv_money;
    @BindView(R.id.tv_order_freemoney_jine)
    TextView tv_order_freemoney_jine;
    @BindView(R.id.tv_order_needpay_jine)
    TextView tv_order_needpay_jine;
    @BindView(R.id.v_check_car)
    View vCheckCar;
    @BindView(R.id.v_yiwangtong)
    View vYiwangtong;
    @BindView(R.id.v_fore_color)
    View v_fore_color;
    @BindView(R.id.v_yizhifu)
    View v_yizhifu;
    private CheckBox weiXinZhifuCheck;
    private CheckBox zhiFuBaoCheck;

    private void refreshClick() {
        // Full re-query for the refresh button; parkID is sent only when positive.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("plate", curPlate);
        if (parkID > 0) {
            params.put("parkID", "" + parkID);
        }
        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.askOrderURL(), params,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        pd.hide();
                        // Passing true fetches coupons again, so the selection is re-derived from
                        // the server's auto-selection.
                        dealOrder(resultInfo, true);
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String error) {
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
     * 从服务器获取停车优惠券信息
     */
    private void sendGetCounponRequest() {
        // Asks the order URL for usable coupons with autoSelectDiscount set, so the server also
        // proposes a selection for the current fee.
        String requestUrl = NetUrl.askOrderURL();
        Map<String, String> params = new HashMap<String, String>();
        // The fee before coupons is stored and sent with two decimals, e.g. 8 becomes "8.00".
        shouldPay = curOrder.getAmountPayable();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("plate", curOrder.getPlate());
        params.put("parkID", Integer.toString(curOrder.getParkID()));
        params.put("autoSelectDiscount", "1");

        params.put("shouldPay", String.format("%.2f", shouldPay));


        // Without a network only a toast is shown and no request is sent.
        if (!PelraraApplication.isNetworkAvailable(this)) {
            showToast(getResources().getString(R.string.no_net));
        } else {
            pd.show(getResources().getString(R.string.pd_query));
            NetUtil.request(this, requestUrl, params,
                    new NetUtil.NetListenerR() {
                        @Override
                        public void onResponse(ResultInfo result) {
                            pd.hide();
                            if (result != null && result.isSuccess()) {
                                if (result.getData() != null && result.getData().get("canUsedDiscount") != null) {
                                    List<ParkEleDiscount> disList = (List<ParkEleDiscount>) result.getData().get("canUsedDiscount");
                                    // A non-empty list replaces the usable coupons and the
                                    // already-used ones are appended; an empty list leaves the old
                                    // entries, and a missing key clears them.
                                    if (disList != null && disList.size() > 0) {
                                        eleDiscountData.clear();
                                        eleDiscountData.addAll(disList);
                                        if (hasUsedEleDiscountData != null) {
                                            eleDiscountData.addAll(hasUsedEleDiscountData);//因为已经被选择的优惠券没返回在列表中，所以需要在这里添加进去
                                        }
                                    }
                                } else {
                                    eleDiscountData.clear();
                                }
                                if (result.getData() != null && result.getData().get("autoSelectDiscount") != null) {
                                    List<ParkEleDiscount> disList = (List<ParkEleDiscount>) result.getData().get("autoSelectDiscount");
                                    // The server's auto-selection replaces the current one only
                                    // when it is non-empty; a missing key clears the selection.
                                    if (disList != null && disList.size() > 0) {
                                        autoSelectDiscountData.clear();
                                        autoSelectDiscountData.addAll(disList);
                                    }
                                } else {
                                    autoSelectDiscountData.clear();
                                }
                                // setInitCounpons calls askOrder when usable coupons exist, and
                                // askOrder runs again below, so such a response sends two order
                                // queries.
                                setInitCounpons();
                                if (result.getData() != null && result.getData().get("discountDesc") != null) {
                                    useCouponDesc = (String) result.getData().get("discountDesc");
                                }
                            } else {
                                String error = "查询优惠券信息失败";
                                if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                                    error = result.getMessage();
                                }
                                showToast(error);
                                tvCouponNum.setText("有0张可用");
                            }
                            // Runs after success and failure alike, so the amount is always
                            // re-queried with whatever selection is current.
                            askOrder();
                        }
                    }, new NetUtil.NetListenerError() {
                        @Override
                        public void onErrorResponse(String error) {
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

    }

    /**
     * 停车费为0时调用的申请离场函数
     * @param order 需要支付的订单
     */
    private void setLeaveRequest(final OrderBO order) {
        // Sends only plate and park; on success the button reads "已申请" and stays enabled, and a
        // dialog shows the server message or a default text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("plate", order.getPlate());
        params.put("parkID", "" + order.getParkID());
        tv_right_button.setEnabled(false);
        notCancelPd.show(getResources().getString(R.string.pd_handle));
        NetUtil.request(this, 0, NetUrl.getSetLeaveUrl(), params,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        notCancelPd.hide();
                        if (result != null && result.isSuccess()) {
                            tv_right_button.setEnabled(true);
                            tv_right_button.setText("已申请");
                            String message = "申请离场成功!";
                            if (result != null && result.getMessage() != null && !result.getMessage().equalsIgnoreCase("")) {
                                message = result.getMessage();
                            }
                            MessageBox.showMessage(OrderPayActivity.this, message);
                        } else {
                            String message = "申请离场失败！";
                            if (result != null && result.getMessage() != null && !result.getMessage().equalsIgnoreCase("")) {
                                message = result.getMessage();
                            }
                            showToast(message);
                            tv_right_button.setEnabled(true);
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String result) {
                        notCancelPd.hide();
                        showToast(result);
                        tv_right_button.setEnabled(true);
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        // Only the dialog is hidden on the network-check callback; the button
                        // keeps its disabled state.
                        notCancelPd.hide();
                    }
                });
    }

}
