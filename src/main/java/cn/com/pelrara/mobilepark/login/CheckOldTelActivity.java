/*
 * Lets the signed-in user confirm their current phone number with an SMS code before rebinding it.
 * The number is read from the stored user into tvTel, and both getMsgCode and checkTel must pass
 * verify first. getMsgCode sends a signed code request. On success, and on most failures,
 * afterFetch starts a 60-second countdown that locks the send buttons until onFinish re-enables
 * them and shows the ll_yuyin row. checkTel submits the typed code and, if the server accepts it,
 * opens TelBindActivity with showType 1 and closes this screen; onDestroy releases the dialogs,
 * the timer and the receiver.
 */
package cn.com.pelrara.mobilepark.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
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
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.Signature;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckOldTelActivity extends BaseActivity {

    /**
     * Page name reported to the analytics page start and end calls in onResume and onPause.
     */
    private static final String TAG = TelBindActivity.class.getSimpleName();
    private BroadcastReceiver receiver = null;
    @BindView(R.id.tel)
    TextView tvTel;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_yuyin)
    TextView tv_yuyin;
    @BindView(R.id.ll_yuyin)
    LinearLayout ll_yuyin;
    /**
     * Dialog shown only while a code is being requested; notCancelPd is the non-cancelable one
     * used while the code is being checked.
     */
    private CustomProgressDialog pd = null;
    private CustomProgressDialog notCancelPd;
    private String tel = null;
    /**
     * Countdown length in seconds; afterFetch multiplies it by 1000 for CountDownTimer, giving
     * 60000 ms.
     */
    private final static int msgWaitTime = 60;
    /**
     * Created lazily by the first afterFetch and reused by later ones; cancelled and cleared in
     * onDestroy.
     */
    private CountDownTimer timer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chektel);
        ButterKnife.bind(this);
        initView();
        registerReceivers();
    }

    private void initView() {
        setPageTitle("更换手机号");
        initGoBack();
        UserBO user = UserConfig.getUser();
        if (user != null) {
            // The stored number is shown only when it passes isTeleNo; otherwise tvTel keeps
            // whatever text the layout gives it.
            if (RegularExpression.isTeleNo(user.getTelNo())) {
                tvTel.setText(user.getTelNo());
            }
        }
        // The send button is enabled only for text longer than 10 characters, so an 11-digit
        // number (11 > 10) enables it while an empty field leaves it disabled.
        if (tvTel.getText().toString().length() > 10) {
            tvGetCode.setEnabled(true);
        } else {
            tvGetCode.setEnabled(false);
        }
        pd = new CustomProgressDialog(CheckOldTelActivity.this);
        tvGetCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes 0 as codeSendType, while the tv_yuyin handler below passes 1; the value
                // goes to the server unchanged.
                getMsgCode(0);
            }
        });

        notCancelPd = new CustomProgressDialog(CheckOldTelActivity.this);
        notCancelPd.setCancelable(false);
        tv_yuyin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getMsgCode(1);
            }
        });
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();

        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };
        registerAppReceiver(receiver, intentFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(receiver);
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
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
        }
        if (notCancelPd != null) {
            notCancelPd.dismiss();
        }
        // Cancelling the timer stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * 获取验证码
     */

    public void getMsgCode(int type) {
        if (!verify()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        Map<String, Object> signMap = new HashMap<String, Object>();
        // One timestamp serves as randomString in both maps, so the signed value equals the value
        // that is sent.
        String time = StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHMS_EN.toString());
        params.put("telNO", tvTel.getText().toString());
        params.put("randomString", time);
        params.put("functionType", "5");
        params.put("codeSendType", "" + type);
        params.put("loginAppType", String.valueOf(100));

        // signMap repeats every entry of params (loginAppType as an Integer here, as a String
        // there) and the signature computed over it is added as sign. Any field added or changed
        // must be changed in both maps.
        signMap.put("telNO", tvTel.getText().toString());
        signMap.put("randomString", time);
        signMap.put("functionType", "5");
        signMap.put("codeSendType", "" + type);
        signMap.put("loginAppType", 100);
        String signNew = Signature.getSign(signMap, "SIGN_KEY_PLACEHOLDER");
        params.put("sign", signNew);

        pd.show("正获取验证码...");
        // Every outcome hides pd: response, error and failed network check.
        NetUtil.request(CheckOldTelActivity.this, 1, NetUrl.getSmsCodeURL(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                pd.hide();
                String noticeMsg = "获取验证码失败";
                // A null result only shows the default message. A success starts the countdown. A
                // failure shows the server message when non-empty; if data holds errorType 2, the
                // tv_yuyin option is enabled without a countdown, and any other or absent
                // errorType still starts the countdown.
                if (resultInfo == null) {
                    showToast(noticeMsg);
                } else {
                    if (resultInfo.isSuccess()) {
                        afterFetch();
                    } else {
                        noticeMsg = resultInfo.getMessage() != null && !resultInfo.getMessage().isEmpty()
                                ? resultInfo.getMessage() : noticeMsg;
                        showToast(noticeMsg);
                        Map<String, Object> data = resultInfo.getData();
                        if (data != null && data.containsKey("errorType")) {
                            if (((int) data.get("errorType")) == 2) {
                                ll_yuyin.setVisibility(View.VISIBLE);
                                tv_yuyin.setEnabled(true);
                                tv_yuyin.setTextColor(getResources().getColor(
                                        R.color.theme_color_dim));
                            } else {
                                afterFetch();
                            }
                        } else {
                            afterFetch();
                        }
                    }
                }

            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String s) {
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

    public void checkTel(View view) {
        if (!verify()) {
            return;
        }
        String msgCode = etCode.getText().toString();
        // An empty or blank code is rejected locally before any request is sent.
        if (StringUtil.isNullorSpace(msgCode)) {
            showToast("验证码为空");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("smscode", msgCode);
        params.put("userID", UserConfig.getUserID() + "");
        params.put("telNo", tvTel.getText().toString());
        notCancelPd.show(getResources().getString(R.string.pd_sumbit));

        NetUtil.request(CheckOldTelActivity.this, NetUrl.getCheckOldTelUrl(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                notCancelPd.hide();
                String noticeMsg = "验证码错误";
                // Only a non-null successful result moves on. finish() removes this screen, so
                // going back from TelBindActivity skips it.
                if (resultInfo != null && resultInfo.isSuccess()) {
                    Intent intent = null;
                    intent = new Intent(CheckOldTelActivity.this,
                            TelBindActivity.class);
                    intent.putExtra("showType", 1);
                    startActivity(intent);
                    finish();
                } else {
                    // Null-safe fallback: a missing result or an empty message shows the default
                    // wrong-code text.
                    noticeMsg = resultInfo != null && resultInfo.getMessage() != null && !resultInfo.getMessage().isEmpty()
                            ? resultInfo.getMessage() : noticeMsg;
                    showToast(noticeMsg);
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String s) {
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

    /**
     * Checks for an empty number first, then the format; only a number that passes both is stored
     * in the tel field.
     */
    private boolean verify() {
        String tel = tvTel.getText().toString();
        if (StringUtil.isNullorSpace(tel)) {
            showToast("手机号不能为空,请重新输入！");
            return false;
        }
        if (!RegularExpression.isTeleNo(tel)) {
            showToast("手机号格式不正确，请重新输入！");
            return false;
        }
        this.tel = tel;
        return true;
    }

    private void afterFetch() {
        // Shows the full 60 seconds at once, because the first onTick only fires after the timer
        // starts.
        String waitMsg = String.format("%d秒", msgWaitTime);
        tvGetCode.setText(waitMsg);
        tvGetCode.setEnabled(false);
        tv_yuyin.setEnabled(false);
        tv_yuyin.setTextColor(Color.GRAY);
        if (timer == null) {
            timer = new CountDownTimer(msgWaitTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, truncated; for example 59400 ms left displays 59.
                    String msgCode = String.format("%d秒", millisUntilFinished / 1000);
                    tvGetCode.setText(msgCode);
                    tvGetCode.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, code sending is unlocked and the tv_yuyin option is
                    // revealed and enabled as an alternative.
                    tvGetCode.setText("发送验证码");
                    tvGetCode.setEnabled(true);
                    ll_yuyin.setVisibility(View.VISIBLE);
                    tv_yuyin.setEnabled(true);
                    tv_yuyin.setTextColor(getResources().getColor(
                            R.color.theme_color_dim));
                }
            };
            timer.start();
        } else {
            // Calling start() on the existing timer restarts it from the full 60 seconds.
            timer.start();
        }
    }
}
