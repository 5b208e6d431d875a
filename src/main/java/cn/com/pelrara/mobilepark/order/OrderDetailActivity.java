/*
 * Shows one parking bill in detail and runs its payment. The bill comes either serialized in the
 * launching intent or from a server query by bill code or plate. showBillInfo, showPayType,
 * showUsedDiscount and showUnpayList then render it into the bound views. The bottom button sends
 * a pay-order request, and its answer goes to the Alipay, WeChat or Bestpay SDK picked by three
 * mutually exclusive checkboxes. Results return through mHandler, a broadcast receiver or
 * onActivityResult, and each either finishes (when paying for another user) or reloads the bill
 * three seconds later. For paid type-1 bills, RefreshThread counts bill_out_time down once per
 * second and, once past the grace window, switches the screen to back-payment mode through
 * viewPayType.
 */
package cn.com.pelrara.mobilepark.order;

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
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ParkEleDiscount;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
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

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OrderDetailActivity.class.getSimpleName();
    /**
     * onActivityResult acts only on results that carry this request code, and handles them like
     * the other payment outcomes.
     */
    private static final int YIZHIFU_REQUEST_CODE = 1000;
    //删除订单
    private static final int MENU_DELETE = 1;
    //我要求助
    private static final int MENU_HELP = 2;
    /**
     * Message code that the Alipay worker thread posts to mHandler; it must differ from TIME_OUT
     * because mHandler switches on both.
     */
    private static final int RQF_PAY = 1;
    //更新账单
    private static final int TIME_OUT = 2;
    /**
     * Static handler used only for the three-second delayed bill reloads after a payment;
     * runnables posted here can still run after this screen has gone, which sendBillRequest's
     * guard absorbs.
     */
    private static Handler handle1 = new Handler();
    @BindView(R.id.rl_check_car)
    RelativeLayout rlCheckCar;
    @BindView(R.id.v_check_car)
    View vCheckCar;
    @BindView(R.id.tv_money)
    TextView tv_money;
    @BindView(R.id.tv_freemoney)
    TextView tv_freemoney;
    @BindView(R.id.ll_order_freemoney)
    LinearLayout ll_order_freemoney;
    @BindView(R.id.ll_stay_time)
    LinearLayout llStayTime;
    @BindView(R.id.ll_pay_info)
    LinearLayout ll_pay_info;
    @BindView(R.id.ll_unpay_info)
    LinearLayout ll_unpay_info;
    @BindView(R.id.ll_pay_button)
    LinearLayout ll_pay_button;
    @BindView(R.id.ll_parking_info)
    LinearLayout ll_parking_info;
    @BindView(R.id.ll_park_name)
    LinearLayout ll_park_name;
    LinearLayout ll_cur_bill_in_time;
    @BindView(R.id.ll_cur_bill)
    LinearLayout llCurBill;
    @BindView(R.id.ll_unpay)
    LinearLayout llUnpay;
    @BindView(R.id.ll_unpay_list)
    LinearLayout llUnpayList;
    @BindView(R.id.ll_unpay_control)
    LinearLayout llUnpayControl;
    TextView tvUnpayTotalLabel;
    @BindView(R.id.tv_unpay_total)
    TextView tvUnpayTotal;
    TextView tvUnpayDes;
    @BindView(R.id.tv_order_code)
    TextView tvOrderCode;
    @BindView(R.id.tv_order_status)
    TextView tvOrderStatus;
    @BindView(R.id.tv_amount_payable)
    TextView tvAmountPayable;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_plate)
    TextView tvPlate;
    @BindView(R.id.tv_park)
    TextView tvPark;
    @BindView(R.id.tv_stay_time)
    TextView tvStayTime;
    @BindView(R.id.tv_cur_bill)
    TextView tvCurBill;
    @BindView(R.id.tv_right_button)
    TextView tv_right_button;
    @BindView(R.id.tv_open_control)
    TextView tv_open_control;
    @BindView(R.id.tv_other_info)
    TextView tv_other_info;
    @BindView(R.id.tv_amout_valid_time)
    TextView tvAmoutValidTime;
    private TextView fapiaoText;
    private CheckBox zhiFuBaoCheck;
    private CheckBox weiXinZhifuCheck;
    @BindView(R.id.cb_yzf)
    CheckBox cb_yzf;
    private LinearLayout payStyleLayout;
    private LinearLayout lly_bill_car_out_layout;
    private LinearLayout lly_bill_out_time_layout;
    private LinearLayout llDiscountInfo;
    private LinearLayout llUsedDiscount;
    private LinearLayout lly_order_layout;
    LinearLayout billFapiaoLayout;
    TextView billFapiaoText;
    TextView billPaidMoney;
    private ImageButton ib_bill_help;
    /**
     * The bill currently shown; it is replaced by each successful bill load and by requestOrder,
     * and stays null in launch modes 1 and 2 until the first answer arrives.
     */
    private AppBill order;
    private TextView tvOrderTime;
    private TextView tvInTime;
    private TextView tvOutTime;
    private RelativeLayout rl_wx, rl_aliPay;
    @BindView(R.id.rl_yzf)
    RelativeLayout rl_yzf;
    private CustomProgressDialog pd;
    private CustomProgressDialog wxPay_pd;
    private CustomProgressDialog notCancelPd;
    private BroadcastReceiver receiver = null;
    /**
     * Together with thread this controls RefreshThread: its loop runs only while this flag is true
     * and thread still refers to it, so clearing the flag stops it and a newly started thread
     * makes an older loop exit; both are volatile because the worker reads what the main thread
     * writes.
     */
    private volatile boolean bRunFlag = false;
    private volatile Thread thread;

    // IWXAPI 是第三方app和微信通信的openapi接口
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    //账单缴费类型
    private int payType = -1;
    /**
     * Launch mode from the showType extra: 0 bill passed in, 1 or 2 look-up by bill code or plate,
     * 3 bill passed in but reloaded; initData rewrites it to 0 or 2 in some cases.
     */
    private int showType = 0;
    /**
     * Selects what the bottom button does: 0 sends a pay-order request for payType, 1 runs
     * requestOrder; adJustViews resets it to 0 and the two adJust*PayViews methods set it to 1.
     */
    private int viewPayType = 0;
    private Handler handle = new Handler();
    private String curPlate = "";
    /**
     * When 1, a successful payment broadcasts BROADCAST_HAD_PAID and finishes instead of reloading
     * the bill.
     */
    private int fromOther = 0;//0 自己  1 代缴
    /**
     * Shared with OrderDetailUnpayItemAdapter; showUnpayList refills it in place so the adapter
     * keeps reading the same list object.
     */
    private List<UnpayRecord> orderUnpayLst = Collections.synchronizedList(new ArrayList<UnpayRecord>());
    /**
     * Expanded state of the unpaid-record list, flipped by each click on ll_unpay_control.
     */
    private boolean isUnpaySpread = false;
    //翼支付
    @BindView(R.id.v_yizhifu)
    View v_yizhifu;
    //弹出菜单列表
    private ListView lv_group = null;
    /**
     * Menu entries built in initData; their IDs pick the action in the popup's item listener and
     * their count sets the popup height.
     */
    private ArrayList<AppAuthPopupBO> popupData = new ArrayList<>();
    /**
     * Seconds left before the car must leave after paying; negative values count seconds overdue.
     * showBillInfo writes it on the main thread and RefreshThread decrements it.
     */
    private volatile long bill_out_time;
    private PopupWindow popupWindowIdentify;
    private View progressBar;
    private View orderDetail;

    /**
     * Parsed from the bill's extra JSON; supplies in and out times, parking amount, stay time and
     * amount validity to showBillInfo and to the photo and help intents.
     */
    private AppBillExtra_1 appEtraInfo;

    private PaymentTask paymentTask;
    private LinearLayout fapiaoLayout;
    private OrderDetailUnpayItemAdapter orderUnpayAdapter;
    private View.OnClickListener rightListener;

    /**
     * Order matters: ButterKnife.bind must run before initView touches bound views, and initView
     * creates the dialogs and adapter that initData's renderers and requests use;
     * requestWindowFeature must come before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_detail_a);
        ButterKnife.bind(this);
        initView();
        initData();
        registerReceivers();
    }

    /**
     * Looks up the unbound views, wires the checkboxes and click listeners, and creates the
     * progress dialogs, unpaid-list adapter and Bestpay PaymentTask that later methods use without
     * null checks.
     */
    private void initView() {
        setPageTitle(getResources().getString(R.string.title_Order));
        initGoBack();
        // The title-bar button cancels the bill through submit(); it starts hidden and
        // showBillInfo shows it only for status 0 or 1.
        setBtnRightBtn("取消帐单", rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        setBtnRightBtnVisible(View.GONE);
        fapiaoLayout = (LinearLayout) findViewById(R.id.bill_fapiao_layout);
        fapiaoText = (TextView) findViewById(R.id.bill_fapiao_text);
        payStyleLayout = (LinearLayout) findViewById(R.id.order_pay_style);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        weiXinZhifuCheck = (CheckBox) findViewById(R.id.cb_wx);
        rl_aliPay = (RelativeLayout) findViewById(R.id.rl_aliPay);
        zhiFuBaoCheck = (CheckBox) findViewById(R.id.cb_zfb);

        // All three start unchecked, so payType stays -1 until showPayType checks the first
        // enabled method.
        zhiFuBaoCheck.setChecked(false);
        weiXinZhifuCheck.setChecked(false);
        cb_yzf.setChecked(false);
        // 三种支付方式互斥，且至少保持一种选中
        zhiFuBaoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking this box unchecks the other two; their listeners then see isChecked
                // false but find this box checked, so they do not re-check themselves. Unchecking
                // the only checked box re-checks it, so once any method is chosen exactly one
                // stays selected.
                if (isChecked) {
                    weiXinZhifuCheck.setChecked(false);
                    cb_yzf.setChecked(false);
                    // pay() reads 1 as Alipay; the WeChat and Bestpay listeners below set 2 and 6.
                    payType = 1;
                } else if (!weiXinZhifuCheck.isChecked() && !cb_yzf.isChecked()) {
                    zhiFuBaoCheck.setChecked(true);
                }
            }
        });
        weiXinZhifuCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    zhiFuBaoCheck.setChecked(false);
                    cb_yzf.setChecked(false);
                    payType = 2;
                } else if (!zhiFuBaoCheck.isChecked() && !cb_yzf.isChecked()) {
                    weiXinZhifuCheck.setChecked(true);
                }
            }
        });
        cb_yzf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weiXinZhifuCheck.setChecked(false);
                    zhiFuBaoCheck.setChecked(false);
                    payType = 6;
                } else if (!weiXinZhifuCheck.isChecked() && !zhiFuBaoCheck.isChecked()) {
                    cb_yzf.setChecked(true);
                }
            }
        });
        llDiscountInfo = (LinearLayout) findViewById(R.id.ll_discount_info);
        llUsedDiscount = (LinearLayout) findViewById(R.id.ll_used_discount);
        lly_bill_car_out_layout = (LinearLayout) findViewById(R.id.bill_out_park);
        lly_bill_out_time_layout = (LinearLayout) findViewById(R.id.bill_out_time_layout);
        tvInTime = (TextView) findViewById(R.id.tvInTime);
        tvOutTime = (TextView) findViewById(R.id.tvOutTime);
        tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
        progressBar = findViewById(R.id.progressBar);
        orderDetail = findViewById(R.id.orderDetail);
        lly_order_layout = (LinearLayout) findViewById(R.id.order_detail_bottom);
        ib_bill_help = (ImageButton) findViewById(R.id.ib_bill_help);
        ib_bill_help.setOnClickListener(OrderDetailActivity.this);
        pd = new CustomProgressDialog(this);
        llUnpayControl.setOnClickListener(this);
        orderUnpayAdapter = new OrderDetailUnpayItemAdapter(this, orderUnpayLst);
        tv_right_button.setOnClickListener(this);
        wxPay_pd = new CustomProgressDialog(this);
        // Not cancelable, so the user cannot close it while the WeChat app is in front; the
        // payment broadcast, onRestart or the cancel-request callbacks hide it.
        wxPay_pd.setCancelable(false);
        // Help button and bottom section stay hidden until a bill has been rendered by
        // showBillInfo.
        ib_bill_help.setVisibility(View.GONE);
        lly_order_layout.setVisibility(View.GONE);
        rlCheckCar.setOnClickListener(this);

        // Callback type 14 opens the photo viewer for one unpaid record, read from the clicked
        // view's tag that showUnpayList sets.
        orderUnpayAdapter.setOnUserClickListener(new OnUserClickListener() {
            @Override
            public void onUserClick(View v, int type) {
                if (type == 14) {
                    final UnpayRecord item = (UnpayRecord) v.getTag();
                    if (item != null) {
                        Intent pintent = new Intent(OrderDetailActivity.this, CarViewActivity.class);
                        // With a plate image the viewer gets "plateURL,panoramaURL", otherwise
                        // only the panorama URL; these records are always sent as roadside.
                        if (item.getPlateURL() != null && !item.getPlateURL().equals("")) {
                            pintent.putExtra("imgUrls", item.getPlateURL() + "," + item.getPanoramaURL());
                        } else {
                            pintent.putExtra("imgUrls", item.getPanoramaURL());
                        }
                        pintent.putExtra("plate", item.getPlate());
                        pintent.putExtra("isRoadside", 1);
                        pintent.putExtra("parkID", item.getParkID());
                        pintent.putExtra("parkingSpaceCode", item.getParkingSpaceCode());
                        pintent.putExtra("recordTime", item.getStartTime());
                        OrderDetailActivity.this.startActivity(pintent);
                    }
                }
            }
        });
        // Used only by deleteAppbill, and not cancelable while that request runs.
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);
        paymentTask = new PaymentTask(this);
    }

    /**
     * Counts bill_out_time down once per second on its own thread and posts each display update to
     * the main thread through handle; the notice minutes come from the bill it was started with.
     */
    public class RefreshThread implements Runnable {
        private AppBill order = null;

        public RefreshThread(AppBill order) {
            this.order = order;
        }

        @Override
        public void run() {
            // Comparing thread with the current thread lets a newer RefreshThread take over; the
            // same check after the sleep stops an outdated loop before it decrements the shared
            // counter.
            while (bRunFlag && thread == Thread.currentThread()) {
                try {
                    Thread.sleep(1000);
                    if (thread != Thread.currentThread()) {
                        break;
                    }
                    bill_out_time--;

                    // Views may only change on the main thread, so the text is posted; 125 seconds
                    // shows as 2分5秒, and after zero but inside the grace window the leave-now
                    // views are shown instead.
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bill_out_time > 0) {
                                int minute = (int) (bill_out_time / 60);
                                int second = (int) (bill_out_time - minute * 60);
                                tvAmoutValidTime.setText(String.format("请于%d分%d秒内离开停车场", minute, second));
                            } else if (bill_out_time <= 0 && Math.abs(bill_out_time) < order.getPaymentNoticeMinute() * 60) {
                                adJustAlreadyPayViews();
                            }
                        }
                    });
                    // Once the overdue seconds exceed paymentNoticeMinute*60 (more than 300 with a
                    // notice of 5), TIME_OUT makes mHandler show back-payment views and clearing
                    // bRunFlag ends the loop.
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
     * Chooses how to obtain the bill from the launching intent's showType, then appends the delete
     * and help entries to popupData.
     */
    private void initData() {
        showType = getIntent().getIntExtra("showType", 0);
        fromOther = getIntent().getIntExtra("other", 0);
        orderDetail.setVisibility(View.INVISIBLE);
        Bundle bd = getIntent().getExtras();
        switch (showType) {
            // A bill in the extras is rendered at once; types 8 and 10 are then reloaded from the
            // server with showType set to 2, and other types show the embedded unpaid records.
            // Without a bill the discount and pay sections are hidden.
            case 0:
                // from unpaylist
                if (bd != null && bd.getSerializable("bill") != null) {
                    order = (AppBill) bd.getSerializable("bill");
                    showBillInfo(order);
                    showPayType(order);
                    showUsedDiscount(order.getDiscountList());
                    if (order.getType() == 8 || order.getType() == 10) {
                        // 发送账单请求
                        showType = 2;
                        sendBillRequest(order.getAppBillCode());
                    } else {
                        showUnpayList(order.getUnpayRecordList());
                    }
                } else {
                    llDiscountInfo.setVisibility(View.GONE);
                    ll_pay_button.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                orderDetail.setVisibility(View.VISIBLE);
                break;
            // Cases 1 and 2 share code: a non-empty orderCode extra loads that bill, otherwise the
            // latest bill for the plate extra; the detail view turns visible only when adJustViews
            // renders the answer.
            case 1:
                //form main page  by plate
            case 2:
                curPlate = getIntent().getStringExtra("plate");
                String orderCode = getIntent().getStringExtra("orderCode");
                if (orderCode != null && !"".equalsIgnoreCase(orderCode)) {
                    sendBillRequest(orderCode);
                } else {
                    sendBillRequestFromPay(curPlate);
                }
                break;
            // Nothing is rendered from the extras here; the bill is kept only so it can be
            // reloaded by its code, and showType records whether it is type 8.
            case 3:
                if (bd != null && bd.getSerializable("bill") != null) {
                    order = (AppBill) bd.getSerializable("bill");
                    if (order != null && order.getType() == 8) {
                        showType = 2;
                    } else {
                        showType = 0;
                    }
                    if (order != null && order.getAppBillCode() != null
                            && !"".equalsIgnoreCase(order.getAppBillCode())) {
                        sendBillRequest(order.getAppBillCode());
                    }
                }
                break;
            default:
                break;
        }
        AppAuthPopupBO pop_bo = new AppAuthPopupBO();
        pop_bo.setDisplay("删除账单");
        pop_bo.setResID(R.drawable.bill_delete);
        pop_bo.setID(MENU_DELETE);
        popupData.add(pop_bo);

        AppAuthPopupBO pop_bo1 = new AppAuthPopupBO();
        pop_bo1.setDisplay("我要求助");
        pop_bo1.setResID(R.drawable.bill_help);
        pop_bo1.setID(MENU_HELP);
        popupData.add(pop_bo1);
    }

    /**
     * Groups discounts by name, keeping first-seen order in nameArray and counts in usedInfo, then
     * inflates one row per name; for [A, B, A] it shows "A X 2" then "B". Only the first row shows
     * the label, and the rest keep its space by being INVISIBLE. A null or empty list hides the
     * section.
     */
    private void showUsedDiscount(List<ParkEleDiscount> usedDiscountList) {
        if (null == usedDiscountList || usedDiscountList.size() == 0) {
            llUsedDiscount.removeAllViews();
            llDiscountInfo.setVisibility(View.GONE);
            return;
        }

        // Cleared first because each reload calls this again; otherwise rows from earlier loads
        // would pile up.
        llUsedDiscount.removeAllViews();
        Map<String, Integer> usedInfo = new HashMap<>();
        List<String> nameArray = new ArrayList<>();
        for (int i = 0; i < usedDiscountList.size(); i++) {
            if (usedInfo.containsKey(usedDiscountList.get(i).getDiscountName())) {
                int cnt = usedInfo.get(usedDiscountList.get(i).getDiscountName());
                cnt++;
                usedInfo.put(usedDiscountList.get(i).getDiscountName(), cnt);
            } else {
                usedInfo.put(usedDiscountList.get(i).getDiscountName(), 1);
                nameArray.add(usedDiscountList.get(i).getDiscountName());
            }
        }
        if (nameArray.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();
            for (int j = 0; j < nameArray.size(); j++) {
                String discountName = nameArray.get(j);
                LinearLayout baseItemView = (LinearLayout) inflater.inflate(R.layout.used_discount_item, null);
                TextView tvLabel = (TextView) baseItemView.findViewById(R.id.tv_item_label);
                TextView tvDiscount = (TextView) baseItemView.findViewById(R.id.tv_discount_name);
                if (j == 0) {
                    tvLabel.setVisibility(View.VISIBLE);
                } else {
                    tvLabel.setVisibility(View.INVISIBLE);
                }
                if (usedInfo.get(discountName) > 1) {
                    tvDiscount.setText(String.format("%s X %d", discountName, usedInfo.get(discountName)));
                } else {
                    tvDiscount.setText(discountName);
                }
                llUsedDiscount.addView(baseItemView);
            }
            llDiscountInfo.setVisibility(View.VISIBLE);
        } else {
            llDiscountInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the records into the adapter's list, builds each row with the adapter's getView into
     * a plain LinearLayout, tags each row with its record, and sums getShould into the total. It
     * reads order, so a bill must already be set.
     */
    private void showUnpayList(List<UnpayRecord> unpayList) {
        if (null == unpayList || unpayList.size() == 0) {
            llUnpay.setVisibility(View.GONE);
            ll_unpay_info.setVisibility(View.GONE);
            return;
        }
        ll_unpay_info.setVisibility(View.VISIBLE);
        llCurBill.setVisibility(View.VISIBLE);
        orderUnpayLst.clear();
        orderUnpayLst.addAll(unpayList);
        // payForOtherFlag 0 shows the park name in each row; any other value hides it.
        if (order.getPayForOtherFlag() == 0) {
            //显示代缴标识
            orderUnpayAdapter.setShowParkName(true);
        } else {
            //隐藏代缴标识
            orderUnpayAdapter.setShowParkName(false);
        }
        orderUnpayAdapter.notifyDataSetChanged();
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        if (null != orderUnpayLst && orderUnpayLst.size() > 0) {
            llUnpayList.removeAllViews();
            LinearLayout.LayoutParams layoutParams = null;
            for (int j = 0; j < orderUnpayLst.size(); j++) {
                View itemView = orderUnpayAdapter.getView(j, null, llUnpayList);
                itemView.setTag(orderUnpayLst.get(j));
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llUnpayList.addView(itemView, layoutParams);
                // Summed as BigDecimal and shown rounded half-up to two places, so records of 10
                // and 5.5 display as 15.50.
                total = total.add(orderUnpayLst.get(j).getShould());
            }
        }
        tvUnpayTotal.setText(String.format("%s", total.setScale(2, BigDecimal.ROUND_HALF_UP)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_unpay_control:
                //展开列表
                if (isUnpaySpread) {
                    llUnpayList.setVisibility(View.GONE);
                    tv_open_control.setText("展开");
                    isUnpaySpread = false;
                } else {
                    llUnpayList.setVisibility(View.VISIBLE);
                    tv_open_control.setText("收起");
                    isUnpaySpread = true;
                }
                break;
            case R.id.ib_bill_help:
                onHelp(v);
                break;
            case R.id.rl_check_car:
                //查看车辆照片
                Intent cIntent = new Intent(this, CarViewActivity.class);
                cIntent.putExtra("imgUrls", order.getImageURLs());
                cIntent.putExtra("plate", tvPlate.getText().toString().trim());
                // Types 8, 9 and 10 count as roadside for the photo viewer; the record time is the
                // parsed in-time, or empty when the extra info was never parsed.
                if (order.getType() == 8 || order.getType() == 10 || order.getType() == 9) {
                    cIntent.putExtra("isRoadside", 1);
                } else {
                    cIntent.putExtra("isRoadside", 0);
                }
                cIntent.putExtra("parkID", order.getParkID());
                cIntent.putExtra("parkingSpaceCode", "");

                cIntent.putExtra("recordTime", appEtraInfo != null ? StringUtil.formatDate(appEtraInfo.getInTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()) : "");
                OrderDetailActivity.this.startActivity(cIntent);
                break;
            case R.id.tv_right_button:
                // invalid() returns true when the chosen method can be used, so a false result
                // means WeChat is chosen without its client installed.
                if (!invalid()) {
                    showToast("请先安装微信或者更换支付方式");
                    return;
                }
                if (this.viewPayType == 0) {
                    //支付
                    sendPayOrderRequest(payType);
                } else {
                    //补缴
                    requestOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * True for any payType other than 2; for WeChat the answer comes from
     * PelraraApplication.isWXClientInstalled.
     */
    private boolean invalid() {
        if (payType != 2) {
            // pay interface is other
            return true;
        }
        return PelraraApplication.isWXClientInstalled(this);
    }

    /**
     * Cancels the current bill on the server by its code. Success finishes the activity; a failure
     * shows the server message or a default, and a network error also shows a timeout toast. A
     * failed connectivity check only hides the dialog.
     */
    private void submit() {
        Map<String, String> p = new HashMap<>();
        p.put("userID", "" + UserConfig.getUserID());
        p.put("orderCode", order.getAppBillCode());
        wxPay_pd.show(getResources().getString(R.string.pd_sumbit));

        NetUtil.request(this, NetUrl.cancelOrderURL(), p,
                new NetUtil.NetListenerR() {

                    @Override
                    public void onResponse(ResultInfo result) {
                        wxPay_pd.hide();
                        if (result != null && result.isSuccess()) {
                            showToast("取消帐单成功");
                            OrderDetailActivity.this.finish();
                        } else {
                            String message = "取消账单单失败!";
                            if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                                message = result.getMessage();
                            }
                            showToast(message);
                        }
                    }
                },
                new NetUtil.NetListenerError() {

                    @Override
                    public void onErrorResponse(String error) {
                        wxPay_pd.hide();
                        showToast("连接超时，请稍后重试");
                    }
                },
                new OnNetCheckListener() {

                    @Override
                    public void netCheckER() {
                        wxPay_pd.hide();
                    }
                });
    }

    //添加广播
    private void registerReceivers() {
        // Listens for the WeChat payment result and for bill-finished notices; registered through
        // registerAppReceiver and removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                if ("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH".equals(intent.getAction())) {
                    // A result of 0 means paid and -1 failed; every outcome except a completed
                    // payment for another user reaches the delayed reload below, so a failure also
                    // reloads the bill.
                    int ret = intent.getIntExtra("result", -1);
                    wxPay_pd.hide();
                    if (ret == 0) {
                        tv_right_button.setText("支付完成");
                        tv_right_button.setEnabled(false);
                        tv_right_button.setClickable(false);
                        OrderDetailActivity.this.setBtnRightBtnVisible(View.GONE);
                    } else if (ret == -1) {
                        //-1 失败
                        showToast("请登录微信后重试或者选择其他支付方式" + ret);
                    }
                    if (fromOther == 1 && ret == 0) {
                        OrderDetailActivity.this.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID"));
                        OrderDetailActivity.this.finish();
                    } else {
                        pd.show("正在刷新账单...", false);
                        // The reload runs three seconds later on handle1; sendBillRequest drops it
                        // if this screen is no longer on top.
                        handle1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) {
                                    pd.hide();
                                }
                                sendBillRequest(order.getAppBillCode());
                            }
                        }, 3000);
                    }
                } else if ("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH".equals(intent.getAction())) {
                    pd.hide();
                    ResultInfo info = (ResultInfo) intent.getSerializableExtra("result");
                    if (info != null && info.isSuccess()) {
                        AppBill trackBill = (AppBill) (info.getData().get("bill"));
                        // Only a notice for the displayed bill, with codes compared ignoring case,
                        // stops the countdown, hides it and reloads; anything else just hides the
                        // discount section.
                        if (trackBill != null && trackBill.getAppBillCode().equalsIgnoreCase(order.getAppBillCode())) {
                            bRunFlag = false;
                            lly_bill_out_time_layout.setVisibility(View.GONE);
                            sendBillRequest(trackBill.getAppBillCode());
                        } else {
                            llDiscountInfo.setVisibility(View.GONE);
                        }
                    } else {
                        llDiscountInfo.setVisibility(View.GONE);
                    }
                }
            }
        };
        registerAppReceiver(receiver, filter);
    }

    /**
     * supportPayType is a bit mask with bit 0 for Alipay, bit 1 for WeChat and bit 5 for Bestpay;
     * 35 (binary 100011) enables all three and 2 only WeChat. 0 enables Alipay and WeChat and
     * leaves Bestpay as it was, and a negative value disables both and the pay button. Disabled
     * methods are dimmed to 0.3 alpha.
     */
    private void showPayType(AppBill order2) {
        int supportPayType = order2.getSupportPayType();
        if (supportPayType == 0) {//不限定支付方式
            rl_wx.setAlpha(1);
            weiXinZhifuCheck.setEnabled(true);
            rl_aliPay.setAlpha(1);
            zhiFuBaoCheck.setEnabled(true);
        } else if (supportPayType < 0) {
            rl_wx.setAlpha(0.3f);
            weiXinZhifuCheck.setEnabled(false);
            rl_aliPay.setAlpha(0.3f);
            zhiFuBaoCheck.setEnabled(false);
            tv_right_button.setEnabled(false);
        } else {
            if ((supportPayType & 0x01) == 1) {
                rl_aliPay.setAlpha(1);
                zhiFuBaoCheck.setEnabled(true);
            } else {
                rl_aliPay.setAlpha(0.3f);
                zhiFuBaoCheck.setEnabled(false);
            }
            if (((supportPayType >> 1) & 0x01) == 1) {
                rl_wx.setAlpha(1);
                weiXinZhifuCheck.setEnabled(true);
            } else {
                rl_wx.setAlpha(0.3f);
                weiXinZhifuCheck.setEnabled(false);
            }
            if (((supportPayType >> 5) & 0x01) == 1) {
                rl_yzf.setVisibility(View.VISIBLE);
                v_yizhifu.setVisibility(View.VISIBLE);
                cb_yzf.setEnabled(true);
            } else {
                rl_yzf.setVisibility(View.GONE);
                v_yizhifu.setVisibility(View.GONE);
                cb_yzf.setEnabled(false);
            }
        }

        // Checks the first enabled method in the order Alipay, WeChat, Bestpay, and that
        // checkbox's listener sets payType; when none is enabled payType keeps its earlier value.
        if (zhiFuBaoCheck.isEnabled()) {
            zhiFuBaoCheck.setChecked(true);
        } else if (weiXinZhifuCheck.isEnabled()) {
            weiXinZhifuCheck.setChecked(true);
        } else if (cb_yzf.isEnabled()) {
            cb_yzf.setChecked(true);
        }
    }

    /**
     * Renders every field of the bill and sets the bottom section's mode from its type and status.
     * It reads the create time and plate from the order field, not the argument, so callers set
     * that field to the same bill first. appEtraInfo is dereferenced, so the extra JSON must
     * parse.
     */
    private void showBillInfo(AppBill order2) {
        long nCreateMinute = order.getCreateTime().getTime();

        // A missing server time falls back to the device clock.
        Date date = order2.getSystemTime() == null ? new Date() : order2.getSystemTime();
        long nSystemMinute = date.getTime();
        appEtraInfo = DataAccessFacade.gson.fromJson(order2.getExtra(),
                AppBillExtra_1.class);
        tvOrderCode.setText(order2.getAppBillCode());
        tvOrderStatus.setText(OrderBO.ORDER_STATUS_MAP.get(Integer.toString(order2.getStatus())));
        tvAmountPayable.setText(String.format("%.2f元", order2.getPaid()));
        tvAmount.setText(String.format("%.2f元", order2.getTotal()));
        // Amount still due is total minus paid minus free money, so 20.00 - 5.00 - 3.00 shows
        // 12.00.
        tv_money.setText(String.format("%.2f", order2.getTotal().doubleValue()
                - order2.getPaid().doubleValue() - order2.getFreeMoney()));
        fapiaoText
                .setText(order2.getIsPrintInvoice() > 0 ? "已开发票" : "未开发票");
        tvPlate.setText(StringUtil.getString(order2.getPs1()));
        curPlate = order.getPs1();// 记录查询的车牌
        tvPark.setText(StringUtil.getString(order2.getParkName()));
        tvInTime.setText(StringUtil.formatDate(appEtraInfo.getInTime(),
                Format.DATA_FORMAT_YMDHMS_EN.toString()));
        tvOutTime.setText(StringUtil.formatDate(appEtraInfo.getOutTime(),
                Format.DATA_FORMAT_YMDHMS_EN.toString()));
        tvOrderTime.setText(StringUtil.formatDate(order.getCreateTime(),
                Format.DATA_FORMAT_YMDHMS_EN.toString()));

        if (appEtraInfo.getParkingAmount() != null) {
            tvCurBill.setText(String.format("%s元", appEtraInfo.getParkingAmount().setScale(2, BigDecimal.ROUND_HALF_UP)));
        }
        // 剩余离场时间（秒）
        bill_out_time = (appEtraInfo.getAmountValidTime() - order2.getPaymentNoticeMinute() * 60 * 1000);
        if (bill_out_time < 0) {
            bill_out_time = 0;
        }
        // Deadline is create time plus validity minus the notice minutes (that difference clamped
        // at zero), turned into seconds left from server time. With validity 900000 ms, notice 5
        // and server time 120000 ms after creation: 900000 - 300000 = 600000, then (600000 -
        // 120000) / 1000 = 480 s, shown as 8分0秒.
        bill_out_time = (nCreateMinute + bill_out_time - nSystemMinute) / 1000;
        if (order2.getType() == 8) {
            lly_bill_car_out_layout.setVisibility(View.VISIBLE);
        } else if (order2.getType() == 9) {
            lly_bill_car_out_layout.setVisibility(View.GONE);
            if (appEtraInfo.getParkingTime() != null) {
                llStayTime.setVisibility(View.VISIBLE);
                tvStayTime.setText(StringUtil.getDurationFromMin(appEtraInfo.getParkingTime()));
            }
        }
        // Status 0 or 1 shows the payment section and the cancel title button; any other status
        // hides them.
        if (order2.getStatus() == 0
                || order2.getStatus() == 1) {
            lly_order_layout.setVisibility(View.VISIBLE);
            payStyleLayout.setVisibility(View.VISIBLE);
            OrderDetailActivity.this.setBtnRightBtnVisible(View.VISIBLE);
        } else {
            lly_order_layout.setVisibility(View.GONE);
            OrderDetailActivity.this.setBtnRightBtnVisible(View.GONE);
            payStyleLayout.setVisibility(View.GONE);
        }

        // The invoice row appears only for status 2 or 3.
        if (order2.getStatus() != 2 && order2.getStatus() != 3) {
            fapiaoLayout.setVisibility(View.GONE);
        } else {
            fapiaoLayout.setVisibility(View.VISIBLE);
        }

        if (order2.getType() != 9 && order2.getStatus() == 3) {
            lly_bill_car_out_layout.setVisibility(View.VISIBLE);
        }
        // A paid (status 2) type-1 bill inside its window shows the countdown, or the leave-now
        // views once the deadline has passed by fewer than notice*60 seconds. bRunFlag ensures at
        // most one RefreshThread is started from here while one runs.
        if (order2.getType() == 1 && order2.getStatus() == 2
                && (bill_out_time > 0 || (bill_out_time <= 0 && Math.abs(bill_out_time) < order2.getPaymentNoticeMinute() * 60))) {
            tvAmoutValidTime.setVisibility(View.VISIBLE);
            if (bill_out_time > 0) {
                int minute = (int) (bill_out_time / 60);
                int second = (int) (bill_out_time - minute * 60);
                tvAmoutValidTime.setText(String.format("请于%d分%d秒内离开停车场", minute, second));
                lly_bill_out_time_layout.setVisibility(View.VISIBLE);
                tvAmoutValidTime.setVisibility(View.VISIBLE);
            } else {
                adJustAlreadyPayViews();
            }
            if (!bRunFlag) {
                bRunFlag = true;
                thread = new Thread(new RefreshThread(order2));
                thread.start();
            }
        } else if (order2.getStatus() == 2
                && bill_out_time <= 0 && Math.abs(bill_out_time) > order2.getPaymentNoticeMinute() * 60) {
            adJustPayViews();
        }
        // Parking details show only for types 1, 9 and 20; type 20 never shows the cancel title
        // button.
        if (order2.getType() == 1
                || order2.getType() == 9
                || order2.getType() == 20
                ) {
            ll_parking_info.setVisibility(View.VISIBLE);
        } else {
            ll_parking_info.setVisibility(View.GONE);
        }
        if (order2.getType() == 20) {
            OrderDetailActivity.this.setBtnRightBtnVisible(View.GONE);
        }

        // For status 3 or 4 the help button becomes the more-menu icon, matching onHelp, which
        // opens the popup for those statuses.
        if (order2.getStatus() == 3
                || order2.getStatus() == 4) {
            ib_bill_help
                    .setImageResource(R.drawable.park_detail_more);
            lly_bill_out_time_layout.setVisibility(View.GONE);
        } else {
            ib_bill_help.setImageResource(R.drawable.help);
        }
        ib_bill_help.setVisibility(View.VISIBLE);
        if (order.getPayForOtherFlag() == 0) {
            ll_park_name.setVisibility(View.VISIBLE);
            //显示代缴标识
            orderUnpayAdapter.setShowParkName(true);
        } else {
            ll_park_name.setVisibility(View.GONE);
            //隐藏代缴标识
            orderUnpayAdapter.setShowParkName(false);
        }
        //车辆照片入口
        if (order2.getImageURLs() == null || order2.getImageURLs().equals("")) {
            // The photo entry and its divider appear only when the bill has image URLs.
            rlCheckCar.setVisibility(View.GONE);
            vCheckCar.setVisibility(View.GONE);
        } else {
            rlCheckCar.setVisibility(View.VISIBLE);
            vCheckCar.setVisibility(View.VISIBLE);
        }
        // The free-money row appears only for a positive amount, shown as a deduction such as
        // -3.00元.
        if (order2.getFreeMoney() > 0) {
            ll_order_freemoney.setVisibility(View.VISIBLE);
            tv_freemoney.setText(String.format("-%.2f元", order2.getFreeMoney()));
        } else {
            ll_order_freemoney.setVisibility(View.GONE);
        }
    }

    /**
     * Re-renders after a reload. It first resets the bottom section to normal pay mode
     * (viewPayType 0, button text 支付, countdown hidden), then lets showBillInfo and showPayType
     * switch it as the new bill needs. It does nothing while the order field is null, so callers
     * assign the field first.
     */
    private void adJustViews(AppBill order) {
        if (this.order == null)
            return;
        //更新账单
        this.order = order;
        orderDetail.setVisibility(View.VISIBLE);
        lly_bill_out_time_layout.setVisibility(View.GONE);
        tvAmoutValidTime.setVisibility(View.GONE);
        viewPayType = 0;//0 为支付 1为补缴
        tv_right_button.setText("支付");
        tv_other_info.setVisibility(View.GONE);
        ll_pay_info.setVisibility(View.VISIBLE);
        if (order.getType() == 20) {
            setBtnRightBtnVisible(View.GONE);
        }

        ib_bill_help.setVisibility(View.VISIBLE);
        showBillInfo(order);
        showPayType(order);
        if (order.getStatus() == 3
                || order.getStatus() == 4) {
            ib_bill_help
                    .setImageResource(R.drawable.park_detail_more);
            lly_bill_out_time_layout.setVisibility(View.GONE);
        } else {
            ib_bill_help.setImageResource(R.drawable.help);
        }
    }

    /**
     * Pairs with registerReceivers and is called from onDestroy.
     */
    private void unregisterReceivers() {
        unregisterReceiver(receiver);

    }

    /**
     * Dismisses the dialogs, clears bRunFlag so RefreshThread leaves its loop, and unregisters the
     * receiver. When this is the task root, it starts V3HomeActivity in a new task.
     */
    @Override
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
        }
        if (wxPay_pd != null) {
            wxPay_pd.dismiss();
            wxPay_pd = null;
        }
        if (notCancelPd != null) {
            notCancelPd.dismiss();
            notCancelPd = null;
        }
        if (bRunFlag) {
            bRunFlag = false;
        }
        unregisterReceivers();
        if (isTaskRoot()) {
            // 如果该Activity是Task的Root的话 明确指定main界面
            Intent android = new Intent(this, V3HomeActivity.class);
            android.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(android);
        }
        super.onDestroy();
    }

    /**
     * onPageEnd and onPageStart with TAG bracket this page for MobclickAgent statistics, paired
     * with onPause and onResume.
     */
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

    /**
     * If the WeChat dialog is still showing on return, no payment broadcast has hidden it yet; the
     * dialog is hidden and, for WeChat, the pay button is re-enabled with a prompt to pay again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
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
     * Back payment asks the server for an order by plate and park. An orderList answer opens
     * OrderPayActivity with the first order and finishes; otherwise a billList answer replaces the
     * bill and re-renders. The button is disabled during the request and re-enabled on each
     * outcome.
     */
    private void requestOrder() {
        Map<String, String> p = new HashMap<>();
        p.put("userID", Integer.toString(UserConfig.getUserID()));
        p.put("plate", order.getPs1());
        p.put("parkID", "" + order.getParkID());
        pd.show(getResources().getString(R.string.pd_query));
        tv_right_button.setClickable(false);
        tv_right_button.setEnabled(false);

        NetUtil.request(this, NetUrl.askOrderURL(), p,
                new NetUtil.NetListenerR() {

                    @Override
                    public void onResponse(ResultInfo result) {
                        pd.hide();
                        tv_right_button.setClickable(true);
                        tv_right_button.setEnabled(true);
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            if (!result.getData().containsKey("orderList")) {
                                if (result.getData().containsKey("billList")) {
                                    List<AppBill> billList = (List<AppBill>) result.getData().get("billList");
                                    if (null != billList && billList.size() > 0) {
                                        order = billList.get(0);
                                        OrderDetailActivity.this.adJustViews(billList.get(0));
                                    }
                                    tv_right_button.setClickable(true);
                                    tv_right_button.setEnabled(true);
                                }
                            } else {
                                List<OrderBO> orderLst = (List<OrderBO>) (result.getData()
                                        .get("orderList"));
                                if (orderLst != null && orderLst.size() > 0) {
                                    Intent intent = new Intent(
                                            OrderDetailActivity.this, OrderPayActivity.class);
                                    // 把返回数据存入Intent
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("order", (Serializable) orderLst.get(0));
                                    // The whole result is forwarded only when it also contains a
                                    // usedDiscounts list.
                                    if (result.getData().containsKey("usedDiscounts")) {
                                        List<ParkEleDiscount> usedDiscountList = (List<ParkEleDiscount>) result.getData().get("usedDiscounts");
                                        if (null != usedDiscountList && orderLst.size() > 0) {
                                            intent.putExtra("result", result);
                                        }
                                    }
                                    OrderDetailActivity.this.startActivity(intent);
                                    OrderDetailActivity.this.finish();
                                }
                            }
                        }
                    }
                },
                new NetUtil.NetListenerError() {

                    @Override
                    public void onErrorResponse(String error) {
                        pd.hide();
                        tv_right_button.setClickable(true);
                        tv_right_button.setEnabled(true);
                        showToast("连接超时，请稍后重试");
                    }
                },
                new OnNetCheckListener() {

                    @Override
                    public void netCheckER() {
                        pd.hide();
                        tv_right_button.setClickable(true);
                        tv_right_button.setEnabled(true);
                    }
                });
    }

    private void sendBillRequest(String billCode) {
        // Drops the request when the app is not running, this screen is not on top, or it is
        // finishing; this also covers delayed reloads that fire after the user has left.
        if(!PelraraApplication.isRunning(this) ||!PelraraApplication.isTopActivity(this, OrderDetailActivity.this.getClass().getName())||isFinishing())
            return;
        Map<String, String> p = new HashMap<>();
        p.put("userID", Integer.toString(UserConfig.getUserID()));
        p.put("orderCode", billCode);
        pd.show(getResources().getString(R.string.pd_query));

        NetUtil.request(this, NetUrl.getBillInfo(), p,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        pd.hide();
                        if (result != null && result.isSuccess()) {
                            List<AppBill> billList = (List<AppBill>) (result.getData()
                                    .get("billList"));
                            if (billList != null && billList.size() > 0) {
                                // The field is assigned before adJustViews, whose null guard would
                                // otherwise skip rendering on the first load.
                                order = billList.get(0);
                                adJustViews(billList.get(0));
                                List<ParkEleDiscount> discountInfo = order.getDiscountList();
                                showUsedDiscount(discountInfo);
                            }
                            List<UnpayRecord> unpayList = (List<UnpayRecord>) (result.getData()
                                    .get("unpayRecordList"));
                            // A missing unpayRecordList leaves the shown list untouched, while an
                            // empty one hides it.
                            if (unpayList != null) {
                                showUnpayList(unpayList);
                            }
                        } else {
                            String message = "获取数据失败!";
                            llDiscountInfo.setVisibility(View.GONE);
                            if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                                message = result.getMessage();
                            }
                            showToast(message);
                        }
                    }
                },
                new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String error) {
                        pd.hide();
                        showToast("连接超时，请稍后重试");
                    }
                },
                new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                    }
                });
    }

    /**
     * 根据车牌获取最近的账单
     */
    private void sendBillRequestFromPay(String plate) {
        // Requests one row from offset 0 of billType 1 bills for the plate; unlike sendBillRequest
        // it leaves the unpaid list unchanged.
        Map<String, String> p = new HashMap<>();
        p.put("userID", Integer.toString(UserConfig.getUserID()));
        p.put("plate", plate);
        p.put("billType", "1");
        p.put("offset", "0");
        p.put("rows", "1");
        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getOrdersURL(), p,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        pd.hide();
                        if (result != null && result.isSuccess()) {
                            List<AppBill> billList = (List<AppBill>) (result.getData()
                                    .get("billList"));
                            if (billList != null && billList.size() > 0) {
                                order = billList.get(0);
                                adJustViews(billList.get(0));
                                List<ParkEleDiscount> discountInfo = order.getDiscountList();
                                showUsedDiscount(discountInfo);
                            }
                        } else {
                            String message = "获取数据失败!";
                            llDiscountInfo.setVisibility(View.GONE);
                            if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                                message = result.getMessage();
                            }
                            showToast(message);
                        }
                    }
                },
                new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String error) {
                        pd.hide();
                        showToast("连接超时，请稍后重试");
                    }
                },
                new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                    }
                });
    }

    /**
     * Creates a payment order for the chosen method, sending the device IP from getLocalIpAddress.
     * An answer with an order passes it to pay(); finishPay 1 skips pay(), marks the button paid
     * and reloads after three seconds. The button stays disabled until the request ends.
     */
    private void sendPayOrderRequest(int payType) {
        // Stored so that pay(), which dispatches on the field, and onRestart see the same method
        // as this request.
        this.payType = payType;
        Map<String, String> p = new HashMap<>();
        p.put("userID", Integer.toString(UserConfig.getUserID()));
        p.put("payType", "" + payType);
        p.put("spbill_create_ip", PelraraApplication.getLocalIpAddress());
        p.put("orderCode", "" + order.getAppBillCode());
        pd.show(getResources().getString(R.string.pd_query));

        tv_right_button.setClickable(false);
        tv_right_button.setEnabled(false);

        NetUtil.request(this, NetUrl.changePayURL(), p,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        pd.hide();
                        tv_right_button.setClickable(true);
                        tv_right_button.setEnabled(true);
                        if (result != null && result.isSuccess()) {
                            if (result.getData().containsKey("order") && result.getData().get("order") != null) {
                                OrderBO orderBO = (OrderBO) result.getData().get("order");
                                pay(orderBO);
                            } else if (result.getData().containsKey("finishPay") && (Integer) result.getData().get("finishPay") == 1) {
                                tv_right_button.setText("支付完成");
                                tv_right_button.setEnabled(false);
                                tv_right_button.setClickable(false);
                                pd.show("正在刷新账单...", false);
                                handle1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pd != null) {
                                            pd.hide();
                                        }
                                        sendBillRequest(order.getAppBillCode());
                                    }
                                }, 3000);
                            }
                        } else {
                            String message = "支付失败!";
                            if (result != null && result.getMessage() != null && !result.getMessage().isEmpty()) {
                                message = result.getMessage();
                            }
                            showToast(message);
                        }
                    }
                },
                new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String error) {
                        pd.hide();
                        showToast("连接超时，请稍后重试");
                        tv_right_button.setClickable(true);
                        tv_right_button.setEnabled(true);
                    }
                },
                new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        pd.hide();
                        tv_right_button.setClickable(true);
                        tv_right_button.setEnabled(true);
                    }
                });
    }

    /**
     * Dispatches on payType. Each branch first requires Rsa.doCheck to accept the server's pay
     * signature over that method's payment string, and shows 验签错误 otherwise.
     */
    public void pay(final OrderBO order) {
        // 支付宝
        if (payType == 1) {
            boolean rsa = Rsa.doCheck(order.getAlipayString(),
                    order.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==");
            if (!rsa) {
                showToast("验签错误");
                return;
            }
            try {
                // PayTask.pay runs on a new thread, and its result string is posted to mHandler as
                // RQF_PAY so it is parsed on the main thread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(OrderDetailActivity.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(order.getAlipayString());

                        Message msg = new Message();
                        msg.what = RQF_PAY;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            } catch (Exception e) {
                e.printStackTrace();
                showToast(getResources().getString(R.string.remote_call_failed));
            }
        } else if (payType == 2) {
            // A non-empty errCode other than SUCCESS (any case) stops before the signature check.
            if (order.getErrCode() != null && !"".equalsIgnoreCase(order.getErrCode()) && !order.getErrCode().equalsIgnoreCase("SUCCESS")) {
                showToast("支付失败，请您重试或者更换支付方式");
                return;
            }
            boolean rsa = Rsa.doCheck(order.getPrepay_id(),
                    order.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==");
            if (!rsa) {
                showToast("验签错误");
                return;
            }
            try {
                Log.e(TAG, "Prepay_id = " + order.getPrepay_id());
                // The PayReq is built from the server's WeChat data; the SDK is registered with
                // that data's app ID before sending. The non-cancelable dialog stays until a
                // result broadcast or onRestart hides it, and a null request does nothing.
                PayReq req = WXPayTool.getPayReq(order.getWxPayData());// getWxPayData():服务端返回json数据
                if (req != null) {
                    wxApi.registerApp(order.getWxPayData().getAppID());
                    wxApi.sendReq(req);
                    wxPay_pd.show("微信支付转入中...", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getResources().getString(R.string.remote_call_failed));
            }
        } else if (payType == 6) {
            // 翼支付
            boolean rsa = Rsa.doCheck(order.getBestPayString(), order.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==");
            if (!rsa) {
                showToast("验签错误");
                return;
            }
            // No dialog is shown for Bestpay; onActivityResult handles results carrying
            // YIZHIFU_REQUEST_CODE.
            paymentTask.pay(order.getBestPayString());
        }
    }

    /**
     * Main-thread handler for the Alipay result and the countdown's TIME_OUT. For RQF_PAY, status
     * 9000 marks the button paid; a successful payment for another user broadcasts
     * BROADCAST_HAD_PAID and finishes, and every other outcome reloads the bill after three
     * seconds.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (resultStatus.equals("9000")) {
                        tv_right_button.setText("支付完成");
                        tv_right_button.setEnabled(false);
                        tv_right_button.setClickable(false);
                        OrderDetailActivity.this.setBtnRightBtnVisible(View.GONE);
                    }
                    if (fromOther == 1 && resultStatus.equals("9000")) {
                        OrderDetailActivity.this.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID"));
                        OrderDetailActivity.this.finish();
                    } else {

                        pd.show("正在刷新账单...", false);
                        handle1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pd != null) {
                                    pd.hide();
                                }
                                sendBillRequest(order.getAppBillCode());
                            }
                        }, 3000);
                    }

                    break;
                }
                // Sent by RefreshThread once the grace window has passed.
                case TIME_OUT: {
                    adJustPayViews();
                }
            }
        }
    };

    /**
     * Switches a type-1 bill to back payment. The button reads 补缴 and, through viewPayType 1, runs
     * requestOrder; the overdue message replaces the pay-method block, and the countdown and
     * cancel button are hidden. Other types are left unchanged.
     */
    private void adJustPayViews() {
        if (order == null)
            return;
        if (order.getType() == 1) {
            lly_order_layout.setVisibility(View.VISIBLE);
            ll_pay_button.setVisibility(View.VISIBLE);
            tv_right_button.setEnabled(true);
            tv_right_button.setClickable(true);
            tv_right_button.setText("补缴");
            ll_pay_info.setVisibility(View.GONE);
            tv_other_info.setVisibility(View.VISIBLE);
            tv_other_info.setText("已超时，请补缴费用");
            tv_other_info.setTextColor(0xff333333);
            viewPayType = 1;//0 为支付 1为补缴
            tvAmoutValidTime.setVisibility(View.GONE);
            lly_bill_out_time_layout.setVisibility(View.GONE);
            setBtnRightBtnVisible(View.GONE);
        }
    }


    /**
     * Used while the deadline has passed but the grace window has not: it hides the pay button
     * row, shows the leave-now message and sets viewPayType to 1. A status-3 bill hides the
     * countdown layout again. It reads order without a null check.
     */
    private void adJustAlreadyPayViews() {
        tvAmoutValidTime.setText("免费时间已到,请尽快离场");
        lly_order_layout.setVisibility(View.VISIBLE);
        ll_pay_button.setVisibility(View.GONE);
        viewPayType = 1;//0 为支付 1为补缴
        tvAmoutValidTime.setVisibility(View.VISIBLE);
        lly_bill_out_time_layout.setVisibility(View.VISIBLE);
        setBtnRightBtnVisible(View.GONE);
        if (order.getStatus() == 3) {
            lly_bill_out_time_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Status 3 or 4 opens the more menu; other statuses go straight to HelpActivity. Type-10 bills
     * fill the help request from the first unpaid record and pass the whole list wrapped in a
     * ResultInfo; other types use the bill's park, plate and parsed in-time.
     */
    private void onHelp(View view) {
        if (order == null) {
            showToast("数据获取异常");
            return;
        }
        if (order.getStatus() == 3
                || order.getStatus() == 4) {
            showPopuWindow(view);
        } else {
            Intent intent = new Intent(OrderDetailActivity.this, HelpActivity.class);
            if (order.getType() == 10) {
                if (null != orderUnpayLst && orderUnpayLst.size() > 0) {
                    intent.putExtra("parkID", orderUnpayLst.get(0).getParkID());
                    intent.putExtra("parkName", orderUnpayLst.get(0).getParkName());
                    intent.putExtra("plate", orderUnpayLst.get(0).getPlate());
                    if (orderUnpayLst.get(0).getStartTime() != null) {
                        intent.putExtra("billInTime", orderUnpayLst.get(0).getStartTime());
                    }
                    ResultInfo resultInfo = new ResultInfo();
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("unpayRecordList", orderUnpayLst);
                    resultInfo.setData(dataMap);
                    intent.putExtra("unpayRecordList", resultInfo);
                }
            } else {
                intent.putExtra("parkID", order.getParkID());
                intent.putExtra("parkName", order.getParkName());
                intent.putExtra("plate", order.getPs1());
                appEtraInfo = DataAccessFacade.gson.fromJson(order.getExtra(), AppBillExtra_1.class);
                if (appEtraInfo != null) {
                    intent.putExtra("billInTime", StringUtil.formatDate(appEtraInfo.getInTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
                }
            }
            startActivity(intent);
        }
    }

    private void showPopuWindow(View v) {

        // Built once and reused; each call toggles it. Height follows the entry count as
        // getFixPx(8 + 45 * n), so two entries give getFixPx(98), and the width is getFixPx(152).
        if (popupWindowIdentify == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 获取自定义布局文件popu_view的视图
            View customView = mLayoutInflater.inflate(R.layout.popu_view, null,
                    false);
            lv_group = (ListView) customView.findViewById(R.id.popu_listview);
            PopuGroupAdapter adapter = new PopuGroupAdapter(this, popupData);
            lv_group.setAdapter(adapter);
            // 创建PopupWindow实例,高度随菜单项数量变化
            popupWindowIdentify = new PopupWindow(customView, PelraraApplication.getFixPx(this, 152), PelraraApplication.getFixPx(this, 8 + 45 * popupData.size()));
        }
        // 控制popupwindow的显示/关闭
        if (popupWindowIdentify.isShowing()) {
            popupWindowIdentify.dismiss();
        } else {
            // 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
            popupWindowIdentify.setFocusable(true);
            // 设置允许在外点击消失
            popupWindowIdentify.setOutsideTouchable(true);
            popupWindowIdentify.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });
            // A background drawable is set along with outside-touchable so that touches outside
            // the popup close it.
            popupWindowIdentify.setBackgroundDrawable(new BitmapDrawable());
            // 设置位置
            if (popupData != null && popupData.size() > 0) {
                // The x offset is a 24th of the screen width minus 10, so a width of 1080 gives
                // 35.
                popupWindowIdentify.showAsDropDown(v, (PelraraApplication.getScreenWidth(this) / 24) - 10, 10);
            } else {
                showToast("暂没有可用的功能开放");
            }
        }

        // Reassigned on every call; it dispatches on the entry's ID rather than its position and
        // closes the popup after any choice.
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //当选择选项时,进入相应的界面
                switch (popupData.get(position).getID()) {
                    case MENU_HELP:
                        Intent intent = new Intent(OrderDetailActivity.this, HelpActivity.class);
                        if (order.getType() == 10) {
                            if (null != orderUnpayLst && orderUnpayLst.size() > 0) {
                                intent.putExtra("parkID", orderUnpayLst.get(0).getParkID());
                                intent.putExtra("parkName", orderUnpayLst.get(0).getParkName());
                                intent.putExtra("plate", orderUnpayLst.get(0).getPlate());
                                if (orderUnpayLst.get(0).getStartTime() != null) {
                                    intent.putExtra("billInTime", orderUnpayLst.get(0).getStartTime());
                                }
                                ResultInfo resultInfo = new ResultInfo();
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("unpayRecordList", orderUnpayLst);
                                resultInfo.setData(dataMap);
                                intent.putExtra("unpayRecordList", resultInfo);
                            }
                        } else {
                            intent.putExtra("parkID", order.getParkID());
                            intent.putExtra("parkName", order.getParkName());
                            intent.putExtra("plate", order.getPs1());
                            appEtraInfo = DataAccessFacade.gson.fromJson(order.getExtra(),
                                    AppBillExtra_1.class);
                            if (appEtraInfo != null) {
                                intent.putExtra("billInTime", StringUtil.formatDate(appEtraInfo.getInTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
                            }
                        }
                        startActivity(intent);
                        break;
                    case MENU_DELETE:
                        // Deletion waits for confirmation; only the positive button calls
                        // deleteAppbill.
                        new AlertDialog.Builder(OrderDetailActivity.this, R.style.AlertDialog)   //此处无法使用this
                                .setTitle("提示")
                                .setMessage("是否确认删除该账单")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteAppbill(order);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                        break;
                    default:
                        showToast("不支持此功能，请检查是否有新版本");
                        break;
                }
                popupWindowIdentify.dismiss();
            }
        });
    }

    /**
     * 删除订单
     *
     * @param bill
     */
    private void deleteAppbill(AppBill bill) {
        // Only bills with status 3 or 4 are deleted; a null bill or any other status does nothing.
        // The request sends the offline flag and bill ID, and success finishes the activity.
        if (bill != null && (bill.getStatus() == 3 || bill.getStatus() == 4)) {
            Map<String, String> p = new HashMap<>();
            p.put("userID", Integer.toString(UserConfig.getUserID()));
            p.put("isOffLineBill", bill.getIsOffLineBill() + "");
            p.put("appBillID", bill.getAppBillID() + "");
            notCancelPd.show("删除中");
            NetUtil.request(this, 1, NetUrl.getDeleteBillUrl(), p,
                    new NetUtil.NetListenerR() {
                        @Override
                        public void onResponse(ResultInfo result) {
                            notCancelPd.hide();
                            if (result != null && result.isSuccess()) {
                                showToast("删除成功");
                                finish();
                            } else {
                                String msg = "删除失败";
                                if (result != null && result.getMessage() != null
                                        && !result.getMessage().isEmpty()) {
                                    msg = result.getMessage();
                                }
                                showToast(msg);
                            }
                        }
                    },
                    new NetUtil.NetListenerError() {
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the Bestpay request code like the other payment outcomes: RESULT_OK marks the
        // button paid, a successful payment for another user broadcasts BROADCAST_HAD_PAID and
        // finishes, and anything else reloads the bill after three seconds. Other request codes
        // are ignored.
        if (requestCode == YIZHIFU_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                tv_right_button.setText("支付完成");
                tv_right_button.setEnabled(false);
                tv_right_button.setClickable(false);
                OrderDetailActivity.this.setBtnRightBtnVisible(View.GONE);
            }

            if (fromOther == 1 && resultCode == Activity.RESULT_OK) {
                OrderDetailActivity.this.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID"));
                OrderDetailActivity.this.finish();
            } else {

                pd.show("正在刷新账单...", false);
                handle1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pd != null) {
                            pd.hide();
                        }
                        sendBillRequest(order.getAppBillCode());
                    }
                }, 3000);
            }
        }
    }
}
