/*
 * Runs the screen where a user binds a phone number to the account or, when the intent's showType
 * is 1, replaces it. The user enters a number and asks for an SMS or voice code through
 * getMsgCode, which signs the request and, on most replies, calls afterFetch to lock the code
 * buttons for a 60-second countdown. bindTel then submits the number and code. On success it saves
 * the number that verify() stored in the tel field, plus any new password or token, into
 * UserConfig, sends a broadcast and closes. onDestroy dismisses both dialogs, cancels the
 * countdown and unregisters the receiver.
 */
package cn.com.pelrara.mobilepark.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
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

//手机绑定和修改手机号：showType=0，绑定手机；showType=1，修改手机号
public class TelBindActivity extends BaseActivity
{
    /**
     * Used as the page name for the analytics page start and end calls in onResume and onPause.
     */
    private static final String TAG = TelBindActivity.class.getSimpleName();
    /**
     * Countdown length in seconds; afterFetch multiplies it by 1000 for the timer's total time in
     * milliseconds.
     */
    private static final int msgWaitTime = 60;

    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    private CustomProgressDialog pd;
    //广播接收器
    private BroadcastReceiver receiver = null;
    /**
     * Holds the last number that passed verify(); bindTel saves it into the stored user after the
     * server confirms.
     */
    private String tel="";

    private int showType = 0;//0-绑定手机；1-修改手机号

    private CountDownTimer timer = null;//计时器

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tel_bind);
        ButterKnife.bind(this);
        initView();
        registerReceivers();
    }

    private void initView()
    {
        setPageTitle(getResources().getString(R.string.title_bind_tel));
        initGoBack();

        // A missing extra counts as 0, so the screen opens in bind mode unless the caller passes
        // 1.
        showType = getIntent().getIntExtra("showType", 0);
        if(showType==0)
        {
            UserBO user = UserConfig.getUser();
            if (user != null && RegularExpression.isTeleNo(user.getTelNo()))//如果用户已绑定手机，则显示已绑定的手机号码
                etTel.setText(user.getTelNo());
        }
        else
        {
            setPageTitle("更换手机号");
            tvTel.setText("新手机号");
        }

        //如果填写的手机号码>=11，则短信验证码按钮可以被点击
        final String telNumber = etTel.getText().toString();
        // More than 10 characters, so an 11-digit number such as 13800000000 enables the button.
        // This first check covers a number prefilled from the stored user; the watcher below
        // repeats it on each edit.
        if (telNumber.length() > 10)
            tvGetCode.setEnabled(true);
        else
            tvGetCode.setEnabled(false);

        //创建进度窗
        pd = new CustomProgressDialog(this);

        //发送验证码按钮点击
        tvGetCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Passes 0 as codeSendType to request an SMS code; the voice button passes 1.
                getMsgCode(0);
            }
        });//---发送验证码按钮end---

        //处理输入手机号事件
        etTel.addTextChangedListener(new android.text.TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //如果填写的手机号码>=11，则短信验证码按钮可以被点击
                final String telNumber = etTel.getText().toString();
                // Only length is checked here; the format check runs in verify() when a code is
                // requested.
                if (telNumber.length() > 10)
                    tvGetCode.setEnabled(true);
                else
                    tvGetCode.setEnabled(false);

            }
        });//---处理输入手机号事件end

        // Separate from pd and set not cancellable, so the bind submission's dialog stays up until
        // a callback hides it.
        notCancelPd = new CustomProgressDialog(TelBindActivity.this);
        notCancelPd.setCancelable(false);

        //语音验证码按钮点击
        tv_yuyin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                getMsgCode(1);
            }
        });

    }//---initView end---

    private CustomProgressDialog notCancelPd;

    /**
     * 注册广播接收器
     */
    private void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();

        // The filter has no actions, and the receiver is kept in a field so onDestroy can
        // unregister the same instance.
        TelBindActivity.this.receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        registerAppReceiver(receiver, filter);
    }


    /**
     * 注销广播
     */
    private void unregisterReceivers()
    {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        // Ends the analytics page before super.onPause, mirroring onResume, which starts it after
        // super.onResume.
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
    protected void onDestroy()
    {
        if (pd != null)
        {
            pd.dismiss();
        }

        if (notCancelPd != null)
            notCancelPd.dismiss();

        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // this screen's views after it is destroyed.
        if(timer!=null)//销毁页面时，计时器必须要销毁
        {
            timer.cancel();//取消计时器的运行
            timer = null;//销毁计时器
        }

        this.unregisterReceivers();
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    public void getMsgCode(int sendType)
    {
        // verify() shows its own toast on an empty or malformed number, so nothing is sent in that
        // case.
        if (verify())
        {
            String t = etTel.getText().toString();
            Map<String, String> paramMap = new HashMap<String, String>();
            Map<String, Object> signMap = new HashMap<String, Object>();

            // The current time, formatted as a date string, goes into both maps, so the signed
            // value matches the value sent.
            String randomString = StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHMS_EN.toString());
            paramMap.put("telNO", t);
            paramMap.put("randomString", randomString);
            paramMap.put("functionType", "4");
            paramMap.put("codeSendType", sendType + ""); //codeSendType 验证码发送方式 0:短信发送 1:语音验证码
            paramMap.put("loginAppType", String.valueOf(100));

            // signMap repeats the five request values, but loginAppType is an Integer here and a
            // String in paramMap. The sign is added to paramMap only after it is computed, so it
            // is not part of its own input.
            signMap.put("telNO", t);
            signMap.put("randomString", randomString);
            signMap.put("functionType", "4");
            signMap.put("codeSendType", sendType + "");
            signMap.put("loginAppType", 100);//手机:100

            String sign = Signature.getSign(signMap, "SIGN_KEY_PLACEHOLDER");
            paramMap.put("sign", sign);

            pd.show("正获取验证码...");
            // Each of the three callbacks (response, error, failed network check) hides pd, so the
            // dialog never stays up after a request ends.
            NetUtil.request(this, 1 /* POST */, NetUrl.getSmsCodeURL(), paramMap, new NetUtil.NetListenerR()
            {

                @Override
                public void onResponse(ResultInfo result)
                {
                    pd.hide();

                    String errorMsg = "获取验证码失败";
                    // A null result only shows a toast and starts no countdown, so the user can
                    // retry at once.
                    if (result == null)
                    {
                        showToast("获取验证码失败");
                    } else if (!result.isSuccess())
                    {
                        String message = "";
                        if (result.getMessage() == null || result.getMessage().isEmpty())
                        {
                            message = errorMsg;
                        } else
                        {
                            message = result.getMessage();
                        }
                        showToast(message);

                        if (result.getData() != null && result.getData().containsKey("errorType")) {
                            // errorType 2 shows and enables the voice-code row without calling
                            // afterFetch, so the SMS button stays usable. Any other failure, and a
                            // success, starts the 60-second lock.
                            if (((Integer) result.getData().get("errorType") == 2)) {
                                ll_yuyin.setVisibility(View.VISIBLE);
                                tv_yuyin.setEnabled(true);
                                tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
                            } else {
                                afterFetch();
                            }
                        } else {
                            afterFetch();
                        }

                    } else
                    {
                        afterFetch();
                    }
                }
            }, new NetUtil.NetListenerError()
            {
                @Override
                public void onErrorResponse(String arg0)
                {
                    pd.hide();
                    showToast("连接超时，请稍后重试");
                }
            }, new OnNetCheckListener()
            {
                @Override
                public void netCheckER() {
                    pd.hide();
                }
            });
        }
    }//---获取验证码end---

    /**
     * Both views are bound by ButterKnife.bind in onCreate, before initView reads them, even
     * though the fields are declared here.
     */
    @BindView(R.id.tv_yuyin)
    TextView tv_yuyin;

    @BindView(R.id.ll_yuyin)
    LinearLayout ll_yuyin;

    /**
     * 绑定手机号
     */
    public void bindTel(View v)
    {
        if (verify())
        {
            final String smscode = etCode.getText().toString();
            // An empty or blank code is rejected here, so no request is sent and the dialog is
            // never shown.
            if (StringUtil.isNullorSpace(smscode))
            {
                showToast("验证码为空");
                return;
            }

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("smscode", smscode);
            paramMap.put("userID", UserConfig.getUserID() + "");
            paramMap.put("telNo", etTel.getText().toString());
            notCancelPd.show(getResources().getString(R.string.pd_sumbit));
            NetUtil.request(this, NetUrl.bindTelNoURL(), paramMap, new NetUtil.NetListenerR()
            {

                @Override
                public void onResponse(ResultInfo result)
                {
                    notCancelPd.hide();

                    if (result == null || !result.isSuccess())
                    {
                        // Only the toast's fallback text depends on showType; the same request and
                        // URL serve binding and changing.
                        if(showType==0)
                            showToast(result == null || result.getMessage() == null || result.getMessage().isEmpty() ? "绑定手机失败" : result.getMessage());
                        else
                            showToast(result == null || result.getMessage() == null || result.getMessage().isEmpty() ? "更改手机号失败" : result.getMessage());
                    } else
                    {
                        UserBO user = UserConfig.getUser();
                        // Uses the tel field set by verify() when this submission started, not
                        // whatever the text box holds when the reply arrives.
                        user.setTelNo(tel);

                        //如果返回了新密码，则更新保存的密码
                        if (result.getData().containsKey("newPsw")) {
                            String newPsw = (String) result.getData().get("newPsw");

                            user.setPassword(newPsw);
                            UserConfig.setPassword(newPsw);
                        }

                        //如果返回了appToken，则更新保存的token
                        if (result.getData().containsKey("appToken")) {
                            String appToken = (String)result.getData().get("appToken");

                            user.setAppToken(appToken);
                            UserConfig.setToken(appToken);
                        }

                        UserConfig.setUser(user);

                        if(showType==0)
                            showToast("绑定手机成功!");
                        else
                            showToast("更改手机号成功!");

                        //发送手机绑定成功的广播，其他接收者根据需要进行监听
                        Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_TEL_BIND_SUCCESS");
                        // Sent with the action string built above, so any receiver listening for
                        // that action learns the number changed.
                        sendBroadcast(intent);

                        TelBindActivity.this.finish();//关闭当前页面
                    }
                }
            }, new NetUtil.NetListenerError()
            {

                @Override
                public void onErrorResponse(String arg0)
                {
                    notCancelPd.hide();

                    showToast("连接超时，请稍后重试");
                }
            }, new OnNetCheckListener()
            {

                @Override
                public void netCheckER() {
                    notCancelPd.hide();
                }
            });
        }
    }//---绑定手机号码end---

    /**
     * 校验填写的手机号，通过后保存到tel
     */
    private boolean verify()
    {
        // This local variable shadows the field; the field is assigned only when both checks pass,
        // so a failed check keeps the last valid number.
        String tel = etTel.getText().toString();

        if (StringUtil.isNullorSpace(tel)) {
            showToast("手机号不能为空,请重新输入！");
            return false;
        }
        if (!(RegularExpression.isTeleNo(tel))) {
            showToast("手机号格式不正确，请重新输入！");
            return false;
        }

        this.tel=tel;
        return true;
    }

    /**
     * 成功发送短信后的动作
     */
    private void afterFetch()
    {
        // Shows "60秒" and disables both code buttons at once, before the timer's first tick.
        tvGetCode.setText(String.format("%d秒", msgWaitTime));
        tvGetCode.setEnabled(false);
        tv_yuyin.setEnabled(false);
        tv_yuyin.setTextColor(Color.GRAY);

        if(timer == null)//如果计时器为空，则需要生成新的计时器
        {
            //生成计时器
            timer = new CountDownTimer(msgWaitTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    TelBindActivity.this.tvGetCode.setText(String.format("%d秒", millisUntilFinished / 1000));
                    TelBindActivity.this.tvGetCode.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    TelBindActivity.this.tvGetCode.setText("发送验证码");
                    TelBindActivity.this.tvGetCode.setEnabled(true);
                    // When the countdown ends, the voice-code row appears and is enabled even if
                    // no voice error came back, giving a second way to get the code.
                    ll_yuyin.setVisibility(View.VISIBLE);
                    tv_yuyin.setEnabled(true);
                    tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
                }
            };
            //启动计时器
            timer.start();
        }
        else
        {
            //重新启动计时器
            timer.start();
        }
    }//---验证码发送成功后设置end---

    @Override
    public void goBack(View v)
    {
        // Just finishes the activity; dialogs, timer and receiver are released in onDestroy.
        finish();
    }

}
