/*
 * Runs payment for a long-term parking-space rental or its renewal. It takes the rent fee from the
 * launching intent or by querying the server, shows the price, the period and, for a new rental, a
 * lock countdown. On the pay button it asks the server to build an order and hands it to Alipay,
 * WeChat or the PaymentTask SDK, picked by three mutually exclusive checkboxes. Results arrive
 * through mHandler, a broadcast or onActivityResult; each path shows a blocking dialog and, three
 * seconds later, opens ParkingSpaceOrderDetailActivity and finishes. The fields payType,
 * curRentFee, curOrder and isBulidOrder are shared by every step of this flow.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkingSpaceRentMsg;
import cn.com.pelrara.mobilepark.bo.LongRentFee;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.PayResult;
import cn.com.pelrara.mobilepark.wxapi.WXPayTool;
import cn.com.pelrara.util.Rsa;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.alipay.sdk.app.PayTask;
import com.bestpay.app.PaymentTask;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：订单支付 <br>
 */
public class ParkingSpaceLongPayActivity extends BaseActivity implements View.OnClickListener {

    Button homeRightBtn;
    ImageButton homeBack;
    TextView homeTitle;
    /**
     * Holds the listener given to setBtnRightBtn in initView; pressing that button cancels the
     * reservation.
     */
    View.OnClickListener rightListener;
    @BindView(R.id.tv_money)
    TextView tv_money;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_period)
    TextView tvPeriod;
    @BindView(R.id.cb_zfb)
    CheckBox cbZfb;
    @BindView(R.id.cb_wx)
    CheckBox cbWx;
    @BindView(R.id.tv_right_button)
    TextView tv_right_button;
    @BindView(R.id.ll_period)
    LinearLayout llPeriod;
    /**
     * pd covers ordinary queries, wxPay_pd stays up while the WeChat app is open, and notCancelPd
     * is non-cancelable and blocks input during cancellation and the delayed redirect.
     */
    private CustomProgressDialog pd, wxPay_pd, notCancelPd;
    private BroadcastReceiver receiver = null;
    /**
     * Read in initData: 0 takes the fee object from the intent, any other value fetches it from
     * the server through askOrder.
     */
    private int type = 0;//0为正常下单，1为重新支付

    /**
     * Stays -1 until a checkbox is checked. It is then 1 for Alipay, 2 for WeChat or 6 for
     * PaymentTask. It is sent to the server and selects the branch in pay(OrderBO).
     */
    private int payType = -1;
    private LongRentFee curRentFee;
    private int reservationID;//预约编号
    private int rentID;//租用编号
    private String curOrderCode = "";
    /**
     * Set once the server has returned an order. After that, buildOrder calls changePayURL with
     * the existing order code instead of creating a second order, so switching payment method
     * reuses the same order.
     */
    private boolean isBulidOrder = false;
    /**
     * Created at field initialisation with this activity as context; pay(OrderBO) registers the
     * app id from the order just before sending the request.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    private static final int MFINISH = 0;
    /**
     * Main-thread handler. MFINISH closes the page when the countdown runs out. It also carries
     * the countdown text updates and the three-second delayed redirects.
     */
    private Handler hanle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MFINISH:
                    ParkingSpaceLongPayActivity.this.finish();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Countdown thread. It is started at most once, because dealOrder checks for null, and
     * onDestroy interrupts it and clears the field.
     */
    private Thread canPayThread;
    private static final String TAG = ParkingSpaceLongPayActivity.class.getSimpleName();
    /**
     * Also chosen from the intent. It selects the rent or renewal endpoints in askOrder and
     * buildOrder, and whether dealOrder shows the countdown.
     */
    private int showType = 0;//0 普通租用支付，显示锁定倒计时；1 续费支付

    /**
     * Value of Message.what that the Alipay worker thread uses to hand its result string to
     * mHandler.
     */
    private static final int RQF_PAY = 1;

    /**
     * Receives the Alipay result on the main thread. The Alipay call itself runs on a background
     * thread in pay(OrderBO).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (ParkingSpaceLongPayActivity.this == null) {
                return;
            }

            if (msg.what == RQF_PAY) {

                // Only a result status of "9000" marks the button as completed. Any other status
                // still leads to the redirect below, without re-enabling the button.
                if (new PayResult((String) msg.obj).getResultStatus().equals("9000")) {
                    tv_right_button.setText("支付完成");
                    tv_right_button.setEnabled(false);
                    tv_right_button.setClickable(false);
                }
                // The second argument passes false so the dialog cannot be dismissed while the
                // redirect is pending.
                notCancelPd.show("即将转入账单详情...", false);
                hanle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notCancelPd != null) {
                            notCancelPd.hide();
                        }

                        Intent intent = new Intent(ParkingSpaceLongPayActivity.this, ParkingSpaceOrderDetailActivity.class);
                        intent.putExtra("showType", 1);
                        // curOrder was stored in dealBuildOrder before pay(order) launched Alipay,
                        // so it is already set when this result arrives.
                        intent.putExtra("plate", curOrder.getPlate());
                        intent.putExtra("orderCode", curOrder.getOrderCode());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }
                }, 3000);


            }

        }
    };

    /**
     * Order returned by the build or change-pay request. The redirects read its plate and order
     * code, and buildOrder sends its code when changing payment method.
     */
    private OrderBO curOrder;

    @BindView(R.id.tv_parkspace_code)
    TextView tv_parkspace_code;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_starttime)
    TextView tvStarttime;
    @BindView(R.id.tv_endtime)
    TextView tvEndtime;

    @BindView(R.id.rl_aliPay)
    RelativeLayout rl_aliPay;
    @BindView(R.id.rl_wx)
    RelativeLayout rl_wx;
    @BindView(R.id.rl_yzf)
    RelativeLayout rl_yzf;
    @BindView(R.id.v_yizhifu)
    View v_yizhifu;
    @BindView(R.id.cb_yzf)
    CheckBox cb_yzf;

    /**
     * Created in initView. pay(OrderBO) starts it with the order's payment string when payType is
     * 6.
     */
    private PaymentTask paymentTask;//翼支付
    /**
     * onActivityResult handles results carrying this request code as the PaymentTask outcome.
     */
    private static final int YIZHIFU_REQUEST_CODE = 1000;//翼支付

    /**
     * Views must be bound before initView installs the checkbox listeners. initView must also run
     * before initData, because initData leads to showPayType, whose setChecked(true) only updates
     * payType if the listeners are already in place.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parking_space_long_pay_activity);
        ButterKnife.bind(this);
        initView();
        initData();
        registerReceivers();
    }

    /**
     * Sets up the title, the cancel-rental button, the checkbox exclusivity and the three progress
     * dialogs.
     */
    private void initView() {

        setPageTitle("租金支付");
        initGoBack();

        setBtnRightBtn("取消租用", rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelYuyue(reservationID);
            }

        });
        // All boxes start unchecked, so the default selection made later in showPayType is a real
        // state change and fires its listener.
        cbZfb.setChecked(false);
        cbWx.setChecked(false);
        cb_yzf.setChecked(false);
        // Checking a box clears the other two and sets payType. Unchecking a box while no other
        // box is checked re-checks it, so exactly one stays selected. When a box is cleared
        // because another one was checked, that other box is already checked, so the else branch
        // does nothing.
        cbZfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    cbWx.setChecked(false);
                    cb_yzf.setChecked(false);
                    payType = 1;
                } else {
                    if (cbWx.isChecked() || cb_yzf.isChecked() || b) {
                        // 已有其他支付方式选中，无需处理
                    } else {
                        cbZfb.setChecked(true);
                    }
                }
            }
        });
        cbWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    cbZfb.setChecked(false);
                    cb_yzf.setChecked(false);
                    payType = 2;
                } else {
                    if (cbZfb.isChecked() || cb_yzf.isChecked() || b) {
                        // 已有其他支付方式选中，无需处理
                    } else {
                        cbWx.setChecked(true);
                    }
                }
            }
        });
        cb_yzf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    cbWx.setChecked(false);
                    cbZfb.setChecked(false);
                    payType = 6;
                } else {
                    if (cbZfb.isChecked() || cbWx.isChecked() || b) {
                        // 已有其他支付方式选中，无需处理
                    } else {
                        cb_yzf.setChecked(true);
                    }
                }
            }
        });
        tv_right_button.setOnClickListener(this);

        // wxPay_pd and notCancelPd are made non-cancelable so the user cannot dismiss them while a
        // payment or redirect is in progress.
        pd = new CustomProgressDialog(this);
        wxPay_pd = new CustomProgressDialog(this);
        wxPay_pd.setCancelable(false);
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);

        paymentTask = new PaymentTask(this);//翼支付

    }

    /**
     * Posts the reservation id to the delete endpoint. On a server success or a server failure the
     * page closes after a toast. On a network error or a failed network check the dialog hides and
     * the page stays open.
     */
    private void CancelYuyue(int reservationID) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("reservationID", "" + reservationID);

        notCancelPd.show("取消中");

        NetUtil.request(ParkingSpaceLongPayActivity.this, 1, NetUrl.getDeleteYuYueUrl(), params,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        notCancelPd.hide();
                        if (result == null || !result.isSuccess()) {
                            // Uses the server message when it is non-empty, otherwise a generic
                            // failure text.
                            showToast(result != null && result.getMessage() != null && !result.getMessage().equalsIgnoreCase("") ? result.getMessage() : "取消失败");
                            ParkingSpaceLongPayActivity.this.finish();
                        } else {
                            showToast("取消租用成功");
                            ParkingSpaceLongPayActivity.this.finish();
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String errorInfo) {
                        notCancelPd.hide();
                        showToast(errorInfo);
                    }
                }, new OnNetCheckListener() {

                    @Override
                    public void netCheckER() {
                        notCancelPd.hide();
                    }
                });
    }

    /**
     * 描述：获取长租信息 <br>
     */
    private void askOrder() {
        if (!UserConfig.isLogin()) {
            showToast("请先登录，再操作");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", Integer.toString(UserConfig.getUserID()));
        params.put("reservationID", Integer.toString(reservationID));

        pd.show(getResources().getString(R.string.pd_query));

        NetUtil.request(ParkingSpaceLongPayActivity.this, 0,  showType == 0 ? NetUrl.getLongRentUrl() : NetUrl.getLongRentXuFeiUrl(), params, new TypeToken<List<LongRentFee>>() {}.getType(),
                new NetUtil.NetListenerL() {
                    @Override
                    public <T> void onResponse(List<T> rentInfo, String resultMessage) {
                        pd.hide();
                        // A null list means the request failed; the server message is shown if it
                        // has one.
                        if (rentInfo == null) {
                            showToast(resultMessage == null || resultMessage.isEmpty() ? "查询失败" : resultMessage);
                            return;
                        }
                        if (rentInfo != null && rentInfo.size() > 0) {
                            // The fetched fee replaces curRentFee, which buildOrder later uses to
                            // create the order.
                            curRentFee = (LongRentFee) rentInfo.get(0);
                            dealOrder(curRentFee);
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String errorInfo) {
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
     * Fills the page from the fee object and, for a new rental, checks and counts down the lock
     * time. The remaining time is createTime plus longRentPayMinutes minus the server's
     * systemTime, so the device clock does not matter. Example: created 10:00:00 with 15 minutes
     * allowed and server time 10:05:00 gives 900000 − 300000 = 600000 ms remaining.
     */
    private void dealOrder(final LongRentFee result) {
        if (result == null) {
            return;
        }
        if(showType == 0 ) {
            long time = result.getCreateTime().getTime() + result.getLongRentPayMinutes() * 60L * 1000L - result.getSystemTime().getTime();
            // A negative remainder means the lock has already expired, so the user is told to rent
            // again and the page finishes.
            if (time < 0) {
                showToast("车位锁定时间已到，请重新租用");
                finish();
            }
        }

        showPayType(result);
        String unit = "周";
        // Time types 1 to 4 map to week, month, quarter and year. Any other value keeps the
        // default week unit.
        switch (result.getLongRentTimeType()) {
            case 1:
                unit = "周";
                break;
            case 2:
                unit = "月";
                break;
            case 3:
                unit = "季";
                break;
            case 4:
                unit = "年";
                break;
            default:
                break;
        }

        // Both fields show two decimals, so a unit fee of 120.5 with type 2 shows 120.50 and
        // 120.50元/月.
        tv_money.setText(String.format("%.2f", result.getUnitFee()));
        tvPrice.setText(String.format("%.2f元/%s", result.getUnitFee(), unit));
        tvStarttime.setText(StringUtil.formatDate(result.getCreateTime(), "yyyy-MM-dd HH:mm"));
        tvEndtime.setText(StringUtil.formatDate(result.getRentEndTime(), "yyyy-MM-dd HH:mm"));

        // Type 1 rentals show dates without times and add a period row built from the start and
        // end times. Other types hide that row and keep the date-time form set above.
        if (result.getType() == 1) {
            llPeriod.setVisibility(View.VISIBLE);
            tvPeriod.setVisibility(View.VISIBLE);
            tvStarttime.setText(StringUtil.formatDate(result.getCreateTime(), "yyyy-MM-dd"));
            tvEndtime.setText(StringUtil.formatDate(result.getRentEndTime(), "yyyy-MM-dd"));
            tvPeriod.setText(StringUtil.getLongRentTimeString(result.getStartTime(), result.getEndTime()));
        } else {
            llPeriod.setVisibility(View.GONE);
            tvPeriod.setVisibility(View.GONE);
        }

        if(showType == 0) {
            tvTime.setVisibility(View.VISIBLE);
            // The null check keeps a second dealOrder call, for example after askOrder, from
            // starting another countdown thread.
            if (this.canPayThread == null) {
                this.canPayThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Recomputes the same remainder as above, then lowers it by 1000 ms
                            // per one-second sleep. For example, 600000 ms runs 600 iterations
                            // before MFINISH is sent.
                            long time = result.getCreateTime().getTime() + result.getLongRentPayMinutes() * 60 * 1000L - result.getSystemTime().getTime();
                            while (time > 0) {

                                String text = "车位已成功锁定，请在" + StringUtil.formatDate(new Date(time), "mm:ss") + "分钟内完成支付,否则系统将自动取消本次租用。";
                                // The prefix contains no 分 before the time text, so stIndex is the
                                // 在 just before the mm:ss text and endIndex is the 分 right after
                                // it.
                                int stIndex = text.indexOf("在");
                                int endIndex = text.indexOf("分");
                                final SpannableString sp = new SpannableString(text);
                                TextAppearanceSpan sp1 = new TextAppearanceSpan(ParkingSpaceLongPayActivity.this, R.style.textMiddleGREY9);
                                // Three spans: grey through 在, the big red style exactly over the
                                // mm:ss digits, and grey from 分 to the end.
                                sp.setSpan(sp1, 0, stIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                TextAppearanceSpan sp2 = new TextAppearanceSpan(ParkingSpaceLongPayActivity.this, R.style.textBigRed);
                                sp.setSpan(sp2, stIndex + 1, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                TextAppearanceSpan sp3 = new TextAppearanceSpan(ParkingSpaceLongPayActivity.this, R.style.textMiddleGREY9);
                                sp.setSpan(sp3, endIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // The spannable is built on the worker thread, but the TextView is
                                // only updated through hanle so the change happens on the main
                                // thread.
                                hanle.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvTime.setText(sp, TextView.BufferType.SPANNABLE);
                                    }
                                });
                                time -= 1000;
                                Thread.sleep(1000);
                            }
                            // Expiry is routed through hanle so finish() runs on the main thread.
                            // An interrupt from onDestroy ends the thread through the catch
                            // without sending MFINISH.
                            if (time <= 0) {
                                android.os.Message msg = new android.os.Message();
                                msg.what = MFINISH;
                                hanle.sendMessage(msg);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                });
                this.canPayThread.start();
            }
        } else {
            tvTime.setVisibility(View.GONE);
        }

    }

    /**
     * Reads type and showType from the intent. Renewals (showType 1) hide the cancel-rental
     * button. For type 0 the fee comes as a serialized extra and a missing one closes the page;
     * otherwise only the ids are read and askOrder fetches the fee.
     */
    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        showType = getIntent().getIntExtra("showType", 0);

        if(showType == 1) {
            setBtnRightBtnVisible(View.GONE);
        }
        if (type == 0) {
            curRentFee = (LongRentFee) getIntent().getSerializableExtra("longRent");
            reservationID = getIntent().getIntExtra("reservationID", 0);
            rentID = getIntent().getIntExtra("rentID", 0);

            if(curRentFee == null) {
                finish();
            }

            dealOrder(curRentFee);
        } else {
            reservationID = getIntent().getIntExtra("reservationID", 0);
            rentID = getIntent().getIntExtra("rentID", 0);
            askOrder();
        }
    }

    // 0 全部可用，负数全部不可用；否则按位：第0位支付宝，第1位微信，第5位翼支付
    private void showPayType(LongRentFee result) {
        // Example: 34 is binary 100010, so Alipay (bit 0) is disabled while WeChat (bit 1) and
        // PaymentTask (bit 5) are enabled. The default check below then picks WeChat and sets
        // payType to 2.
        int paytyp = result.getPayType();
        if (paytyp == 0) {
            rl_wx.setAlpha(1);
            cbWx.setEnabled(true);
            rl_aliPay.setAlpha(1);
            cbZfb.setEnabled(true);
        } else if (paytyp < 0) {
            rl_wx.setAlpha(0.3f);
            cbWx.setEnabled(false);
            rl_aliPay.setAlpha(0.3f);
            cbZfb.setEnabled(false);
            tv_right_button.setEnabled(false);
        } else {
            if ((paytyp & 1) == 1) {
                rl_aliPay.setAlpha(1);
                cbZfb.setEnabled(true);
            } else {
                rl_aliPay.setAlpha(0.3f);
                cbZfb.setEnabled(false);
            }
            if (((paytyp >> 1) & 1) == 1) {
                rl_wx.setAlpha(1);
                cbWx.setEnabled(true);
            } else {
                rl_wx.setAlpha(0.3f);
                cbWx.setEnabled(false);
            }
            if (((paytyp >> 5) & 1) == 1) {
                rl_yzf.setVisibility(View.VISIBLE);
                v_yizhifu.setVisibility(View.VISIBLE);
                cb_yzf.setEnabled(true);
            } else {
                rl_yzf.setVisibility(View.GONE);
                v_yizhifu.setVisibility(View.GONE);
                cb_yzf.setEnabled(false);
            }
        }

        // Checks the first enabled method in the order Alipay, WeChat, PaymentTask. The checkbox
        // listeners turn that into payType. If none is enabled, payType keeps its previous value.
        if (cbZfb.isEnabled()) {
            cbZfb.setChecked(true);
        } else if (cbWx.isEnabled()) {
            cbWx.setChecked(true);
        } else if (cb_yzf.isEnabled()) {
            cb_yzf.setChecked(true);
        }
    }

    /**
     * Handles the build or change-pay response. An order in the data is stored and paid at once.
     * finishPay equal to 1 means payment is already complete, so it redirects using the orderCode
     * from the response. A failure carrying isAppFinish closes the page. Any other failure
     * re-enables the button and shows the message or a default.
     */
    private void dealBuildOrder(ResultInfo result) {
        if (result != null && result.isSuccess()) {


            if(result.getData().containsKey("order") && result.getData().get("order") != null) {
                // From now on buildOrder switches the payment method on this order instead of
                // creating a new one.
                isBulidOrder = true;
                OrderBO order = (OrderBO) result.getData().get("order");
                this.curOrder = order;
                pay(order);
            } else if (result.getData().containsKey("finishPay") && (Integer)result.getData().get("finishPay") == 1) {
                // This redirect reads the code from the response because curOrder may not have
                // been set on this path.
                final String orderCode = (String)result.getData().get("orderCode");
                tv_right_button.setText("支付完成");
                tv_right_button.setEnabled(false);
                tv_right_button.setClickable(false);
                notCancelPd.show("即将转入账单详情...");
                hanle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notCancelPd != null) {
                            notCancelPd.hide();
                        }

                        Intent intent = new Intent(ParkingSpaceLongPayActivity.this, ParkingSpaceOrderDetailActivity.class);
                        intent.putExtra("showType", 1);
                        intent.putExtra("orderCode", orderCode);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }
                }, 3000);

            }

        } else {
            // The presence of the isAppFinish key alone decides the outcome; its value is not
            // read. A toast is shown and the page closes.
            if(result != null && result.getData() != null && result.getData().containsKey("isAppFinish")) {
                showToast(result.getMessage() != null && !result.getMessage().isEmpty() ?  result.getMessage(): "");
                finish();
                return;
            }
            tv_right_button.setEnabled(true);
            tv_right_button.setClickable(true);

            showToast(result != null && result.getMessage() != null && !result.getMessage().isEmpty() ?  result.getMessage(): "支付失败!");
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_right_button:

                if (!invalid()) {
                    showToast("请先安装微信或者更换支付方式");
                    return;

                }
                tv_right_button.setEnabled(false);
                tv_right_button.setClickable(false);

                pay(v);
                break;

            default:
                break;
        }
    }

    /**
     * Returns false only when WeChat is selected and isWXClientInstalled reports it as not
     * installed. Every other payType passes.
     */
    private boolean invalid() {
        if (this.payType == 2)
        {
            return PelraraApplication.isWXClientInstalled(this);
        } else {
            return true;
        }
    }

    /**
     * The clicked view is not used; payment always starts from curRentFee.
     */
    private void pay(View paramView) {
        buildOrder(curRentFee);
    }


    /**
     * Copies payType into the fee. On the first press it posts user, park, pay type, reservation
     * and fee to the rent or renewal pay endpoint, chosen by showType. Once isBulidOrder is set,
     * it posts user, pay type, client IP and the current order code to changePayURL instead. Both
     * routes end in dealBuildOrder, and network failures re-enable the button.
     */
    private void buildOrder(LongRentFee rentFee) {

        if (rentFee == null)
            return;
        rentFee.setPayType(payType);
        final Map<String, String> params = new HashMap<String, String>();
        if(!isBulidOrder) {
            params.put("userID", Integer.toString(UserConfig.getUserID()));
            params.put("parkID", Integer.toString(rentFee.getParkID()));
            params.put("payType", String.valueOf(rentFee.getPayType()));
            params.put("reservationID", String.valueOf(reservationID));
            params.put("fee", String.valueOf(rentFee.getUnitFee()));//金额


            pd.show(getResources().getString(R.string.pd_query));

            NetUtil.request(this, 1, showType == 0 ? NetUrl.getLongRentPayUrl() : NetUrl.getLongRentXuPayUrl(), params,
                    new NetUtil.NetListenerR() {

                        @Override
                        public void onResponse(ResultInfo result) {
                            pd.hide();
                            dealBuildOrder(result);

                        }
                    }, new NetUtil.NetListenerError() {
                        @Override
                        public void onErrorResponse(String errorInfo) {
                            pd.hide();
                            showToast(errorInfo);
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
        } else {
            params.put("userID", Integer.toString(UserConfig.getUserID()));
            params.put("payType", String.valueOf(rentFee.getPayType()));
            params.put("spbill_create_ip", PelraraApplication.getLocalIpAddress()); //用户终端(手机)ip
            if (this.curOrder != null) {
                params.put("orderCode", curOrder.getOrderCode() + "");
            }

            pd.show(getResources().getString(R.string.pd_query));
            NetUtil.request(this, NetUrl.changePayURL(), params,
                    new NetUtil.NetListenerR() {

                        @Override
                        public void onResponse(ResultInfo result) {
                            pd.hide();
                            dealBuildOrder(result);

                        }
                    }, new NetUtil.NetListenerError() {
                        @Override
                        public void onErrorResponse(String errorInfo) {
                            pd.hide();
                            showToast(errorInfo);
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
    }

    /**
     * Listens for two actions. The WeChat finish broadcast carries an int under result, where 0
     * marks success. The cancellation broadcast carries a rent message whose rentID is compared
     * with this page's rentID.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH");
        filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG");
        ParkingSpaceLongPayActivity.this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH")) {
                    int errCode = intent.getIntExtra("result", -1);
                    // Hides the dialog shown when WeChat was launched. Any result code continues
                    // to the redirect; only 0 marks the button complete.
                    wxPay_pd.hide();
                    if (errCode == 0) {
                        tv_right_button.setText("支付完成");
                        tv_right_button.setEnabled(false);
                        tv_right_button.setClickable(false);
                    }
                    notCancelPd.show("即将转入账单详情...", false);
                    hanle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (notCancelPd != null) {
                                notCancelPd.hide();
                            }

                            Intent intent = new Intent(ParkingSpaceLongPayActivity.this, ParkingSpaceOrderDetailActivity.class);
                            intent.putExtra("showType", 1);
                            intent.putExtra("plate", curOrder.getPlate());
                            intent.putExtra("orderCode", curOrder.getOrderCode());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }, 3000);
                }
                else if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG")) {  // 如果长租被取消
                    AppParkingSpaceRentMsg rentMsg = (AppParkingSpaceRentMsg) intent.getSerializableExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG");
                    // Only a cancellation for the rent shown here closes the page; broadcasts
                    // about other rentals are ignored.
                    if (rentMsg != null && rentMsg.getRentID() == rentID) {// 订单被取消
                        finish();
                    }

                }

            }
        };
        registerAppReceiver(ParkingSpaceLongPayActivity.this.receiver, filter);
    }

    /**
     * Paired with registerReceivers from onCreate and called from onDestroy.
     */
    private void unregisterReceivers() {// 解注册Receiver
        unregisterReceiver(ParkingSpaceLongPayActivity.this.receiver);
    }

    /**
     * Every branch first checks the server's signature over the SDK payload with Rsa.doCheck and
     * the embedded public key. A failed check shows a toast and re-enables the button. Alipay's
     * PayTask.pay blocks, so it runs on a new thread and posts its result to mHandler. The WeChat
     * branch also requires errCode to be null, empty or SUCCESS.
     */
    public void pay(final OrderBO order) {
        if (payType == 1) {
            if (Rsa.doCheck(order.getAlipayString(), order.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==") == true) {
                try {
                    new Thread() {
                        public void run() {
                            PayTask alipay = new PayTask(ParkingSpaceLongPayActivity.this);
                            String result = alipay.pay(order.getAlipayString());
                            android.os.Message msg = new android.os.Message();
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
                tv_right_button.setEnabled(true);
                tv_right_button.setClickable(true);
            }
        } else if (payType == 2) {
            if (order.getErrCode() == null || "".equalsIgnoreCase(order.getErrCode()) || order.getErrCode().equalsIgnoreCase("SUCCESS")) {
                if (Rsa.doCheck(order.getPrepay_id(), order.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==") == true) {
                    try {
                        Log.e(TAG, "Prepay_id = " + order.getPrepay_id());
                        // WXPayTool builds the request from the order's WeChat data. When it
                        // returns null, no request is sent and no dialog is shown.
                        PayReq req = WXPayTool.getPayReq(order.getWxPayData());
                        if (req != null) {
                            wxApi.registerApp(order.getWxPayData().getAppID());
                            wxApi.sendReq(req);
                            // The dialog stays up until the finish broadcast or onRestart hides
                            // it.
                            wxPay_pd.show("微信支付转入中...", false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getResources().getString(R.string.remote_call_failed));
                    }
                } else {
                    showToast("验签错误");
                    tv_right_button.setEnabled(true);
                    tv_right_button.setClickable(true);
                }
            } else {
                showToast("支付失败，请您重试或者更换支付方式");
                tv_right_button.setEnabled(true);
                tv_right_button.setClickable(true);
            }
        } else if (payType == 6) {
            if (Rsa.doCheck(order.getBestPayString(), order.getPaySign(), "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALp6m5Tb3k3k1eusRCW7LBebVxxyUlwcG+0ecAya+RLN28+7k8rECrfROAXWx964nsLkyXOdFQBouh5dgo7VPyMCAwEAAQ==")) {
                // onActivityResult handles the outcome under YIZHIFU_REQUEST_CODE.
                paymentTask.pay(order.getBestPayString());

            } else {
                showToast("验签错误");
                tv_right_button.setEnabled(true);
                tv_right_button.setClickable(true);
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        if (isBulidOrder && wxPay_pd != null && wxPay_pd.isShowing()) {
            wxPay_pd.hide();
            if (curOrder != null && payType == 2) {
                showToast("请重新支付");
                tv_right_button.setEnabled(true);
                tv_right_button.setClickable(true);
            }
        }
    }

    /**
     * Dismisses all three dialogs, interrupts the countdown so it cannot fire MFINISH later, and
     * unregisters the receiver, all before the superclass teardown.
     */
    public void onDestroy() {
        if (pd != null) {
            pd.dismiss();
        }
        if (wxPay_pd != null) {
            wxPay_pd.dismiss();
        }
        if (notCancelPd != null) {
            notCancelPd.dismiss();
        }
        if (canPayThread != null) {
            canPayThread.interrupt();
            canPayThread = null;
        }

        unregisterReceivers();

        super.onDestroy();
    }

    protected void onPause() {
        // Analytics page tracking: the page end is recorded on pause and the page start on resume,
        // paired by TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);//统计页面
        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == ParkingSpaceLongPayActivity.YIZHIFU_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                tv_right_button.setText("支付完成");
                tv_right_button.setEnabled(false);
                tv_right_button.setClickable(false);
            }
            notCancelPd.show("即将转入账单详情...", false);
            hanle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (notCancelPd != null) {
                        notCancelPd.hide();
                    }

                    Intent intent = new Intent(ParkingSpaceLongPayActivity.this, ParkingSpaceOrderDetailActivity.class);
                    intent.putExtra("showType", 1);
                    intent.putExtra("plate", curOrder.getPlate());
                    intent.putExtra("orderCode", curOrder.getOrderCode());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();

                }
            }, 3000);

        }
    }

}
