/*
 * Lets the user withdraw account balance to an Alipay account after confirming with an SMS
 * verification code. onCreate binds the views, then initData fills the amount from the "balance"
 * extra and enables the buttons only when that balance is positive. The code button (send type 0)
 * and the tv_yuyin link (send type 1) both go through getMsgCode; on success, afterFetch starts a
 * 60-second countdown that locks both. btn_ok runs verify, then a confirmation dialog, then the
 * withdrawal request, and finishes with RESULT_OK when the server reports success.
 */
package cn.com.pelrara.mobilepark.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.MessageBox;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.Signature;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 提现界面
 */
public class WithdrawCashActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WithdrawCashActivity.class.getSimpleName();
    /**
     * Seconds of the countdown; afterFetch multiplies it by 1000 to get the timer length in
     * milliseconds.
     */
    private static final int msgWaitTime = 60;//单位为秒，获取验证码之后，默认60秒再次获取验证码
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.et_cash)
    EditText etCash;
    @BindView(R.id.tv_balance_unit)
    TextView tvBalanceUnit;
    @BindView(R.id.tv_withdraw_unit)
    TextView tvWithdrawUnit;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;//获取验证码
    @BindView(R.id.tv_sendMsg)
    TextView tvSendMsg;
    @BindView(R.id.et_alipay)
    EditText etAlipay;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.ll_yuyin)
    LinearLayout ll_yuyin;
    @BindView(R.id.tv_yuyin)
    TextView tv_yuyin;
    /**
     * Logged-in user read in initData; when null or lacking a valid phone number, getMsgCode sends
     * nothing and the hint text is left unchanged.
     */
    private UserBO user;
    /**
     * Balance string taken from the starting Intent; verify parses it as the upper limit for the
     * amount.
     */
    private String balance = "";
    /**
     * Countdown created once on the first successful send and restarted on later sends; onDestroy
     * cancels it so it stops updating views after the screen is gone.
     */
    private CountDownTimer timer = null;
    /**
     * Cancelable dialog shown while a verification code is requested.
     */
    private CustomProgressDialog pd;
    /**
     * Non-cancelable dialog shown while the withdrawal is submitted, so the user cannot dismiss it
     * mid-request.
     */
    private CustomProgressDialog notCancelPd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.withdraw_cash);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        setPageTitle(getResources().getString(R.string.title_withdraw));
        initGoBack();
        btnGetCode.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        pd = new CustomProgressDialog(this);
        etCash.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 小数点后最多保留两位
                if (s.toString().contains(".") && (s.length() - 1 - s.toString().indexOf(".") > 2)) {
                    // Truncates to two decimals, e.g. "12.345": the dot is at index 2 and 6-1-2=3
                    // > 2, so the text becomes subSequence(0,5) = "12.34".
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    // setText fires this watcher again, so each correction runs once more on the
                    // corrected text.
                    etCash.setText(s);
                    // Moves the cursor to the end, because setText would otherwise leave it at the
                    // start.
                    etCash.setSelection(s.length());
                }

                // 以小数点开头时补0
                if (s.toString().trim().substring(0).equals(".")) {
                    // A lone "." becomes "0.", and the cursor is put after the dot at index 2.
                    s = "0" + s;
                    etCash.setText(s);
                    etCash.setSelection(2);
                }

                // 以0开头时后面只能跟小数点
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // "05" is cut back to "0", while "0.5" passes because its second character is
                    // the dot.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        etCash.setText(s.subSequence(0, 1));
                        etCash.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);
        // This link asks for the code with send type 1; the code button uses type 0.
        tv_yuyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMsgCode(1);
            }
        });
    }

    private void initData() {
        user = UserConfig.getUser();
        // Null when the extra is missing; then the fields stay empty and both buttons keep their
        // layout-defined state.
        balance = getIntent().getStringExtra("balance");
        if (balance != null) {
            tvBalance.setText(balance);
            etCash.setText(balance);
            etCash.requestFocus();//获取焦点
            if (user != null && RegularExpression.isTeleNo(user.getTelNo())) {
                // For an 11-character number, substring(7) gives the last four characters shown in
                // the hint.
                tvSendMsg.setText("将向您尾号" + user.getTelNo().substring(7) + "的手机发送验证码");
            }
            // Enables the buttons only for a positive balance, so a zero balance leaves nothing to
            // withdraw or verify.
            if (Double.valueOf(balance) > 0) {
                btnOk.setEnabled(true);
                btnGetCode.setEnabled(true);
            }
        }
    }

    /**
     * 获取验证码
     */
    public void getMsgCode(int codeSendType) {
        if (user != null && RegularExpression.isTeleNo(user.getTelNo())) {
            // Request parameters; signParams repeats the same values, but loginAppType is an
            // Integer there and a String here.
            Map<String, String> params = new HashMap<>();
            Map<String, Object> signParams = new HashMap<>();
            // The formatted current time is sent as randomString and also takes part in the
            // signature.
            String time = StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHMS_EN.toString());
            params.put("telNO", user.getTelNo());
            params.put("randomString", time);
            params.put("functionType", "4");
            params.put("codeSendType", "" + codeSendType);
            params.put("loginAppType", String.valueOf(100));
            //参与签名的参数
            signParams.put("telNO", user.getTelNo());
            signParams.put("randomString", time);
            signParams.put("functionType", "4");
            signParams.put("codeSendType", "" + codeSendType);
            signParams.put("loginAppType", 100);
            // The signature is computed over signParams only, then added to the request as "sign".
            params.put("sign", Signature.getSign(signParams, "SIGN_SECRET_PLACEHOLDER"));
            pd.show("正获取验证码...");
            NetUtil.request(this, 1, NetUrl.getSmsCodeURL(), params,
                    new NetUtil.NetListenerR() {
                        @Override
                        public void onResponse(ResultInfo result) {
                            pd.hide();
                            String defaultMsg = "获取验证码失败";
                            if (result != null) {
                                if (result.isSuccess()) {
                                    afterFetch();
                                } else {
                                    // Falls back to the default text when the server message is
                                    // null or empty.
                                    showToast(result.getMessage() == null
                                            || result.getMessage().isEmpty() ? defaultMsg : result.getMessage());
                                    if (result.getData() != null && result.getData().containsKey("errorType")) {
                                        Integer errorType = (Integer) result.getData().get("errorType");
                                        // Error type 2 shows and enables the tv_yuyin link without
                                        // starting the countdown, so the user can retry at once
                                        // with send type 1.
                                        if (errorType == 2) {
                                            ll_yuyin.setVisibility(View.VISIBLE);
                                            tv_yuyin.setEnabled(true);
                                            tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
                                        } else {
                                            // Every other failure still starts the countdown,
                                            // exactly as a success would.
                                            afterFetch();
                                        }
                                    } else {
                                        afterFetch();
                                    }
                                }
                            } else {
                                showToast(defaultMsg);
                            }

                        }
                    }, new NetUtil.NetListenerError() {
                        @Override
                        public void onErrorResponse(String arg0) {
                            pd.hide();
                            showToast("连接超时，请稍后重试");
                        }
                    }, new OnNetCheckListener() {
                        @Override
                        public void netCheckER() {
                            pd.hide();
                        }
                    }
            );
        }
    }

    /**
     * Locks both send controls and runs the countdown; the button shows seconds left, e.g. "60秒"
     * at first, and onFinish restores "获取" and re-enables the link.
     */
    private void afterFetch() {
        btnGetCode.setText(String.format("%d秒", msgWaitTime));
        btnGetCode.setEnabled(false);
        tv_yuyin.setEnabled(false);
        tv_yuyin.setTextColor(Color.GRAY);
        // The timer is built only on the first call; later calls restart the same instance.
        if (timer == null) {
            timer = new CountDownTimer(msgWaitTime * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnGetCode.setText(String.format("%d秒", millisUntilFinished / 1000));
                    btnGetCode.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    btnGetCode.setText("获取");
                    btnGetCode.setEnabled(true);
                    ll_yuyin.setVisibility(View.VISIBLE);
                    tv_yuyin.setEnabled(true);
                    tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
                }
            };
            timer.start();
        } else {
            timer.start();
        }
    }

    /**
     * 提现
     */
    private void exchangeCash() {
        // verify shows its own toast on the first failing check, so nothing is sent unless every
        // check passes.
        if (verify()) {
            // Nothing is sent until the user confirms this dialog; the cancel listener does
            // nothing.
            MessageBox.showMessage(this, "点击确认提现" + etCash.getText().toString()
                            + "元至" + etAlipay.getText().toString() + "支付宝账户",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The amount is sent as the raw text of the field, already limited to
                            // two decimals by the watcher.
                            Map<String, String> params = new HashMap<>();
                            params.put("amount", etCash.getText().toString());
                            params.put("account", etAlipay.getText().toString());
                            params.put("name", etName.getText().toString());
                            params.put("idCode", etCode.getText().toString());
                            // The non-cancelable dialog stays up until one of the three callbacks
                            // below hides it.
                            notCancelPd.show(getResources().getString(R.string.pd_sumbit));
                            NetUtil.request(WithdrawCashActivity.this, NetUrl.exchangeCashURL(), params, new NetUtil.NetListenerR() {
                                @Override
                                public void onResponse(ResultInfo result) {
                                    notCancelPd.hide();
                                    if (result != null) {
                                        if (result.isSuccess()) {
                                            // The caller can read isSucceed=true from the returned
                                            // Intent to see that the withdrawal went through.
                                            Intent intent = new Intent();
                                            intent.putExtra("isSucceed", true);
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        } else {
                                            showToast(result.getMessage() != null
                                                    && !result.getMessage().isEmpty() ? result.getMessage()
                                                    : "请求失败");
                                        }
                                    } else {
                                        showToast("网络请求失败");
                                    }
                                }
                            }, new NetUtil.NetListenerError() {
                                @Override
                                public void onErrorResponse(String arg0) {
                                    notCancelPd.hide();
                                    showToast("连接超时，请稍后重试");
                                }
                            }, new OnNetCheckListener() {
                                @Override
                                public void netCheckER() {
                                    notCancelPd.hide();
                                }
                            });
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
            );
        }
    }

    /**
     * Checks in order: amount present, amount > 0, amount ≤ balance, code present, account present
     * and shaped like a phone number or email, name present.
     */
    private boolean verify() {
        String cash = etCash.getText().toString();
        String alipay = etAlipay.getText().toString();
        String name = etName.getText().toString();
        String code = etCode.getText().toString();
        if (StringUtil.isNullorSpace(cash)) {
            showToast("请输入提现金额");
            return false;
        }
        // compareTo(...) < 1 means less than or equal, so an amount of "0" or "0.00" is rejected.
        if ((new BigDecimal(cash)).compareTo(new BigDecimal(BigInteger.ZERO)) < 1) {
            showToast("提现金额需大于0");
            return false;
        }
        // compareTo == 1 means greater, e.g. 12.50 against a balance of 12.34 is refused, while an
        // amount equal to the balance is allowed.
        if ((new BigDecimal(cash)).compareTo((new BigDecimal(balance))) == 1) {
            showToast("提现金额不能超过账户余额");
            return false;
        }
        if (StringUtil.isNullorSpace(code)) {
            showToast("请输入验证码");
            return false;
        }
        if (StringUtil.isNullorSpace(alipay)) {
            showToast("请输入您的提现支付宝账号");
            return false;
        } else if (!RegularExpression.isTeleNo(alipay) && !RegularExpression.isEmail(alipay)) {
            showToast("请输入正确支付宝账号（手机号码或者邮箱）");
            return false;
        }
        if (StringUtil.isNullorSpace(name)) {
            showToast("请输入您的支付宝认证姓名");
            return false;
        }
        return true;
    }

    /**
     * Dismisses both dialogs and cancels the timer before calling super, so no callback later
     * touches a destroyed window.
     */
    @Override
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (notCancelPd != null) {
            notCancelPd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Handles only the two buttons registered in initView; tv_yuyin has its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                // Send type 0 is used for the regular code button.
                getMsgCode(0);
                break;
            case R.id.btn_ok:
                exchangeCash();
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends page tracking under TAG; onResume starts it again, so the two calls stay paired.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Starts page tracking under TAG each time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
}
