/*
 * Signs a user in with a phone number and an SMS verification code, then routes to the screen that
 * asked for the login. Typing is handled by watchers that toggle the clear icons and by layout
 * listeners that scroll the form up when the keyboard opens. A code request runs verify(), which
 * strips an optional four-digit prefix and picks the server URLs, then getSMSCode() posts a signed
 * request and afterFetch() starts the resend countdown. login() needs the agreement box ticked and
 * verify() to pass, hashes the code, posts it, stores the session in UserConfig and hands off to
 * goToFuncActivity() with the id read in initData(). tempUserName and tempPassword carry values
 * from login() into its callback, and timer is shared by afterFetch() and onDestroy().
 */
package cn.com.pelrara.mobilepark.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.account.MyPageActivity;
import cn.com.pelrara.mobilepark.account.PlateAddActivity;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.card.MyCardCouponActivity;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.freepassword.SupportFreePasswordActivity;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.invoice.MyInvoiceActivity;
import cn.com.pelrara.mobilepark.msg.MsgActivity;
import cn.com.pelrara.mobilepark.mycar.MyCarListActivity;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.order.OrderListActivity;
import cn.com.pelrara.mobilepark.order.PayForOtherActivity;
import cn.com.pelrara.mobilepark.park.ParkDetailInforActivity;
import cn.com.pelrara.mobilepark.park.ParkFavoriteActivity;
import cn.com.pelrara.mobilepark.parkingspace.ParkingSpaceDetaiForZActivity;
import cn.com.pelrara.mobilepark.person.MyParkSpaceActivity;
import cn.com.pelrara.mobilepark.qrcode.CaptureActivity;
import cn.com.pelrara.mobilepark.setting.HelpActivity;
import cn.com.pelrara.mobilepark.setting.SettingActivity;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.MD5;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.Signature;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.LogUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener so the clear icons, the skip link, the two agreement links and
 * tv_yuyin share one onClick switch; the code and login buttons get their own anonymous listeners
 * in initView().
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_skip)
    TextView tv_skip;
    @BindView(R.id.btn_getSMSCode)
    Button btnGetCode;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.rl_loginBg)
    ScrollView sv_login;
    @BindView(R.id.et_username)
    EditText etUserName;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.iv_clear_username)
    ImageView ivClearUserName;
    @BindView(R.id.iv_clear_pwd)
    ImageView ivClearPwd;
    @BindView(R.id.cb_agree)
    CheckBox cbAgree;
    @BindView(R.id.tv_loin_notice)
    TextView tvLoinNotice;
    @BindView(R.id.tv_provicy)
    TextView tvProvicy;
    @BindView(R.id.tv_yuyin)
    TextView tv_yuyin;
    @BindView(R.id.ll_yuyin)
    LinearLayout ll_yuyin;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Blocks the screen during login; initView() makes it non-cancelable, and the phone-number
     * rule fetch also hides it when its response arrives.
     */
    private CustomProgressDialog pd;
    /**
     * Shown only while a code request is in flight; unlike pd it keeps the dialog's default
     * cancelable setting.
     */
    private CustomProgressDialog pdCode;
    /**
     * Starts as the stored user's number, then login() overwrites it with the number minus any
     * server prefix; it is both the username sent and an input to the MD5 hash.
     */
    private String tempUserName;
    /**
     * Holds the hashed code between login() and its success callback, which saves it with
     * UserConfig.setPassword().
     */
    private String tempPassword = "";
    /**
     * When the code field holds exactly this mask, login() sends the saved hash from UserConfig
     * instead of hashing the field's text; the field's dialer input accepts '*', so the mask can
     * be typed.
     */
    private final static String PASSWORD_SHOW = "******";
    /**
     * Target screen id for after login; 0 when the extra is absent, which goToFuncActivity() maps
     * to the home screen, and any negative value makes login() return RESULT_OK to the caller.
     */
    private int fromHomeFuncID = 0;
    /**
     * Countdown length in seconds; afterFetch() multiplies it by 1000, giving a 60000 ms timer
     * with 1000 ms ticks.
     */
    private final static int msgWaitTime = 60; //获取验证码等待时间
    private BroadcastReceiver receiver = null;
    /**
     * At most one countdown runs at a time: afterFetch() cancels the old one before starting a new
     * one, and onDestroy() cancels it.
     */
    CountDownTimer timer = null;
    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * The window feature must be requested before setContentView, or Android throws.
     * ButterKnife.bind must come before initView(), which uses the bound views, and initView()
     * must run before initData(), because the regex callback calls pd, which initView() creates.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //无title
        setContentView(R.layout.login);
        ButterKnife.bind(this);
        initView();
        initData();
        registerReceivers();
    }
    private void initData(){
        // Missing extra gives 0, so a plain launch ends on the home screen after login.
        fromHomeFuncID = getIntent().getIntExtra("loginForFunc", 0);
        geTelRegExp();
    }
    private void initView(){
        ivClearUserName.setOnClickListener(this);
        ivClearPwd.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
        // Shows the username clear icon only while the field has text; clearing through the icon
        // fires this watcher again and hides it.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (etUserName.getText().toString().length() > 0) {
                    ivClearUserName.setVisibility(View.VISIBLE);
                } else {
                    ivClearUserName.setVisibility(View.GONE);
                }
            }
        });
        // Fires on every layout pass of the window, not only on focus changes; the password field
        // adds an identical listener, so one keyboard change posts the same scrollTo twice, and
        // the second call moves nothing further.
        etUserName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // A difference above a quarter of the root height means the soft keyboard is
                // shown; a smaller one comes from system bars. The scroll is posted so it runs
                // after the current layout pass.
                int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                // Example: with a root height of 1920 px and r.bottom of 1100, heightDiff is 820,
                // which is above 480, so the form scrolls; a 144 px navigation bar alone stays
                // under the threshold.
                if (heightDiff > getWindow().getDecorView().getRootView().getHeight() / 4) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                        sv_login.scrollTo(0, PelraraApplication.dip2px(120));
                        }
                    });
                }
                Log.d("Keyboard Size", "Size: " + heightDiff);
            }
        });
        etPassword.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                if (heightDiff > getWindow().getDecorView().getRootView().getHeight() / 4) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            sv_login.scrollTo(0, PelraraApplication.dip2px(120));
                        }
                    });
                }
                Log.d("Keyboard Size", "Size: " + heightDiff);
            }
        });
        // DialerKeyListener limits the code field to dialer characters such as digits, '*', '#'
        // and '+', and brings up a numeric keypad.
        etPassword.setKeyListener(DialerKeyListener.getInstance());
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (etPassword.getText().toString().length() > 0) {
                    ivClearPwd.setVisibility(View.VISIBLE);
                } else {
                    ivClearPwd.setVisibility(View.GONE);
                }
            }
        });
        // The button asks for a code with send type 0; tv_yuyin asks with send type 1 through
        // onClick.
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSMSCode(0);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // Prefills the number only when a stored user has one and the last login was not a
        // third-party login; otherwise the field stays empty.
        UserBO user = UserConfig.getUser();
        if (user != null) {
            tempUserName = user.getTelNo();
            if(tempUserName!=null){
                if(UserConfig.isThirdLogin()==false){
                    etUserName.setText(tempUserName);
                }
            }
        }
        // The code field always starts empty, so a fresh code or the mask must be entered.
        etPassword.setText("");

        pd = new CustomProgressDialog(this);
        // Non-cancelable, so the back key cannot remove the dialog while a login request is
        // pending.
        pd.setCancelable(false);

        pdCode = new CustomProgressDialog(this);
        tvLoinNotice.setOnClickListener(this);
        tvProvicy.setOnClickListener(this);
        tv_yuyin.setOnClickListener(this);
    }

    /**
     * Registers a receiver for a single auth action; onReceive reads the error-code extra, with -1
     * as the default.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_COMMAND_SENDAUTH");
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
                if ("cn.com.pelrara.changzhoupark.BROADCAST_COMMAND_SENDAUTH".equals(intent.getAction())) {
                    intent.getIntExtra("KEY_WX_ERRCODE", -1);
                }
            }
        };
        registerAppReceiver(receiver, intentFilter);
    }
    /**
     * Disables both code triggers and starts the countdown; tv_yuyin stays grey and disabled for
     * the whole minute, because onTick only updates btnGetCode.
     */
    private void afterFetch(){
        //调用获取验证码接口后
        btnGetCode.setText(String.format("%d秒", msgWaitTime));
        btnGetCode.setEnabled(false);
        tv_yuyin.setEnabled(false);
        tv_yuyin.setTextColor(Color.GRAY);
        // Cancels any running countdown first, so two timers never write their ticks to the same
        // button.
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(msgWaitTime * 1000, 1000) {
            @Override
            public void onTick(long arg0) {
                // arg0 is the milliseconds left, so integer division gives whole seconds, for
                // example 59400 / 1000 = 59.
                btnGetCode.setText(String.format("%d秒", arg0 / 1000));
                btnGetCode.setEnabled(false);
            }
            @Override
            public void onFinish() {
                // When time runs out the button resets and ll_yuyin is revealed, offering the
                // second send type from then on.
                btnGetCode.setText("获取验证码");
                btnGetCode.setEnabled(true);
                ll_yuyin.setVisibility(View.VISIBLE);
                tv_yuyin.setEnabled(true);
                tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
            }
        }.start();
    }
    private void unregisterReceivers() {
        unregisterReceiver(receiver);
    }
    /**
     * Dismisses both dialogs so no dialog window outlives the activity, and cancels the timer so
     * no later tick touches views of a destroyed activity.
     */
    protected void onDestroy() {
        if (pd != null)
            pd.dismiss();
        if (pdCode != null) {
            pdCode.dismiss();
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * Ends the analytics page span started in onResume() under the same TAG, keeping page start
     * and end calls paired.
     */
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Request code 7 returns a "telNo" extra that replaces the number field; every result,
     * whatever its code, is then passed to the share API so its own flows can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String telNo;
            switch (requestCode) {
                case 7:
                    telNo = data.getStringExtra("telNo");
                    etUserName.setText(telNo);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only for a non-empty number that passes RegularExpression.isTeleNo once any
     * prefix is removed. As a side effect it points SysConfig at the chosen server, so it must run
     * before each request. Example: "6666" followed by an 11-digit number sets serverType 2 and
     * validates only those 11 digits; "0000" gives 3, "8888" gives 1, and no prefix gives 0.
     */
    private boolean verify() {
        String telNo = etUserName.getText().toString();

        if (StringUtil.isNull2(telNo)) {
            showToast("电话号码为空，请重新输入！");
            return false;
        }

        int serverType = 0;
        if (telNo.startsWith("0000")) {
            serverType = 3;
            telNo = telNo.substring(4);
        } else if (telNo.startsWith("6666")) {
            serverType = 2;
            telNo = telNo.substring(4);
        } else if (telNo.startsWith("8888")) {
            serverType = 1;
            telNo = telNo.substring(4);
        }

        if (!RegularExpression.isTeleNo(telNo)) {
            showToast("电话号码格式错误，请重新输入！");
            return false;
        }

        // Both the main and RS server URLs are set only after validation passes, so a rejected
        // number leaves the previous server choice in place.
        SysConfig.setServerURLByType(serverType);
        // 定位RS服务器地址
        SysConfig.setRSServerURLByType(serverType);
        return true;
    }

    /**
     * Asks the server to send a login code to the number. codeSendType is 0 from the button and 1
     * from tv_yuyin. verify() does not return the stripped number, so the prefix is removed again
     * here in the same way.
     */
    public void getSMSCode(int codeSendType) {
        if (verify()) {
            String telNo = etUserName.getText().toString();
            if (telNo.startsWith("0000")) {
                telNo = telNo.substring(4);
            } else if (telNo.startsWith("6666")) {
                telNo = telNo.substring(4);
            } else if (telNo.startsWith("8888")) {
                telNo = telNo.substring(4);
            }

            Map<String, String> map = new HashMap<>();
            Map<String, Object> signMap = new HashMap<>();
            // The formatted current time is the request's randomString and is also covered by the
            // signature.
            String timeStamp = StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHMS_EN
                    .toString());
            map.put("telNO", telNo);
            map.put("randomString", timeStamp);
            map.put("functionType", "1");
            map.put("codeSendType", codeSendType + "");
            map.put("loginAppType", String.valueOf(100)); // 登录类型
            // signMap repeats every request field except the signature itself, with loginAppType
            // as an Integer rather than a String; the signature is computed over these entries and
            // then added to map.
            signMap.put("telNO", telNo);
            signMap.put("randomString", timeStamp);
            signMap.put("functionType", "1");
            signMap.put("codeSendType", codeSendType + "");
            signMap.put("loginAppType", 100);
            String sign = Signature.getSign(signMap, "YOUR_SIGN_KEY");
            map.put("sign", sign);
            pdCode.show("正获取验证码...");
            NetUtil.request(1, NetUrl.getSmsCodeURL(), map, new NetUtil.NetListener() {
                @Override
                public void onResponse(String response) {
                    pdCode.dismiss();
                    // A null ResultInfo means the response could not be parsed, so only the
                    // default failure text is shown and no countdown starts.
                    ResultInfo ri = DataAccessFacade.getInstance().jsonString2ResultInfo(response);
                    String defaultMsg = "获取验证码失败";
                    if (ri == null) {
                        LogUtil.e(TAG, "JSON解析错误");
                        showToast(defaultMsg);
                        return;
                    }

                    // Success and most failures start the countdown. A failure whose data carries
                    // errorType 2 instead reveals and enables tv_yuyin at once, with no wait;
                    // errorType must be an Integer, because the cast unboxes it.
                    if (!ri.isSuccess()) {
                        showToast(ri.getMessage() != null && !ri.getMessage().isEmpty() ? ri.getMessage() : defaultMsg);
                        if (ri.getData() != null && ri.getData().containsKey("errorType")) {
                            int errorType = (int) ri.getData().get("errorType");
                            if (errorType == 2) {
                                ll_yuyin.setVisibility(View.VISIBLE);
                                tv_yuyin.setEnabled(true);
                                tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
                            } else {
                                afterFetch();
                            }
                        } else {
                            afterFetch();
                        }
                    } else {
                        afterFetch();
                    }
                }
            }, new NetUtil.NetListenerError() {
                @Override
                public void onErrorResponse(String errorMessage) {
                    pdCode.dismiss();
                    showToast("连接超时，请稍后重试");
                }
            });
        }
    }

    /**
     * Order matters: the agreement check comes first, then verify() picks the server, then the
     * prefix is stripped, the code is checked for emptiness and the value to send is derived. The
     * login button is disabled while the request runs, and every failure path turns it back on.
     */
    public void login() {
        if(cbAgree.isChecked() == false){
            showToast("请先同意服务协议和隐私协议");
            return;
        }

        if (verify() == false) {
            return;
        }
        String telNo = etUserName.getText().toString();
        if (telNo.startsWith("0000")) {
            tempUserName = telNo.substring(4);
        } else if (telNo.startsWith("6666")) {
            tempUserName = telNo.substring(4);
        } else if (telNo.startsWith("8888")) {
            tempUserName = telNo.substring(4);
        } else {
            tempUserName = telNo;
        }

        String password = etPassword.getText().toString();
        if (StringUtil.isNull(password)) {
            showToast("验证码为空");
            return;
        }

        // A typed code is hashed with the stripped number using the MD5 style from SysConfig; only
        // the mask reuses the saved hash.
        if (!password.equals(PASSWORD_SHOW)) {
            tempPassword = MD5.encrypt(tempUserName, password, SysConfig.getMD5Style());
        } else {
            tempPassword = UserConfig.getPassword();
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("username", tempUserName);
        map.put("pwd", tempPassword);
        map.put("loginType", "1");
        map.put("loginAppType", String.valueOf(100));//登录类型

        pd.show("正在登录...");
        btnLogin.setClickable(false);
        btnLogin.setEnabled(false);
        NetUtil.request(this, NetUrl.loginURL(), map, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo ri) {
                pd.hide();
                // On success the session flags, the saved hash, the token, the user id and the
                // user object are stored. If the response has no appUser, the token, user id and
                // free-password type are left unchanged, though the login flags are still set.
                if (ri != null && ri.isSuccess()) {
                    UserConfig.setThirdLogin(false);
                    UserConfig.setLogin(true);
                    UserConfig.setPassword(tempPassword);
                    UserBO user = (UserBO) ri.getData().get("appUser");
                    if (user != null) {
                        UserConfig.setToken(user.getAppToken());
                        UserConfig.setUserID(user.getUserID());
                        UserConfig.setUser(user);
                        if (user.getFreePasswordInfo() != null) {
                            UserConfig.setFreePasswordType(user.getFreePasswordInfo().getFreePasswordType());
                        } else {
                            // -1 is stored as the free-password type when the user carries no
                            // free-password info.
                            UserConfig.setFreePasswordType(-1);
                        }
                    }
                    // Push is initialised only after the login state and token are saved, and the
                    // success broadcast follows so listeners see the new state.
                    PelraraApplication.getInstance().initPushSDK();
                    UserConfig.setAutoLogin(true);
                    UserConfig.setSavePassword(true);
                    //广播通知登录成功
                    sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOGIN_SUCCESS"));
                    // Any id of 0 or more routes onward through goToFuncActivity(); a negative id
                    // finishes with RESULT_OK so a caller that used startActivityForResult learns
                    // the login worked.
                    if (fromHomeFuncID >= 0) {//登录后跳转
                        goToFuncActivity(fromHomeFuncID);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    String defaultMsg = "登录失败";
                    if (ri != null) {
                        // The server text has its password word replaced by the verification-code
                        // word, but the decision to show it still checks the original message for
                        // null or emptiness.
                        String message = StringUtil.replaceString(ri.getMessage(), "密码", "验证码");
                        showToast(ri.getMessage() != null && !ri.getMessage().isEmpty() ? message : defaultMsg);
                        btnLogin.setClickable(true);
                        btnLogin.setEnabled(true);
                    } else {
                        btnLogin.setClickable(true);
                        btnLogin.setEnabled(true);
                        showToast("登录失败");
                    }
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String errorMessage) {
                // A network error dismisses the dialog, while the other callbacks only hide it; in
                // every failure path the login button is turned back on.
                pd.dismiss();
                showToast("连接超时，请稍后重试");
                btnLogin.setClickable(true);
                btnLogin.setEnabled(true);
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                // Restores the login button when the network check fails, so the user can try
                // again.
                pd.hide();
                btnLogin.setClickable(true);
                btnLogin.setEnabled(true);
            }
        });

    }

    /**
     * Maps the launch id to the next screen and finishes this one, so back does not return to the
     * login form. Ids 2 and 12 both open the order list; id 16 opens nothing and only calls
     * sendAdvice(). Ids 17 and 18 forward extras from the intent that opened this screen. Ids with
     * no case, such as 1, 7 or 21, leave the activity open.
     */
    private void goToFuncActivity(int funcID) {
        switch (funcID) {
            case 0:
                Intent in = new Intent(this, V3HomeActivity.class);
                startActivity(in);
                finish();
                break;
            case 2:
                in = new Intent(this, OrderListActivity.class);
                startActivity(in);
                finish();
                break;
            case 3:
                in = new Intent(this, PlateAddActivity.class);
                startActivity(in);
                finish();
                break;
            case 4:
                in = new Intent(this, ParkFavoriteActivity.class);
                startActivity(in);
                finish();
                break;
            case 5:
                in = new Intent(this, MyCarListActivity.class);
                startActivity(in);
                finish();
                break;
            case 6:
                in = new Intent(this, SettingActivity.class);
                startActivity(in);
                finish();
                break;
            case 8:
                in = new Intent(this, MyParkSpaceActivity.class);
                startActivity(in);
                finish();
                break;
            case 9:
                in = new Intent(this, PayForOtherActivity.class);
                startActivity(in);
                finish();
                break;
            case 10:
                in = new Intent(this,MsgActivity.class);
                startActivity(in);
                finish();
                break;
            case 11:
                in = new Intent(this, CaptureActivity.class);
                startActivity(in);
                finish();
                break;
            case 12:
                in = new Intent(this, OrderListActivity.class);
                startActivity(in);
                finish();
                break;
            case 13:
                in = new Intent(this, MyCardCouponActivity.class);
                startActivity(in);
                finish();
                break;
            case 14:
                in = new Intent(this, SupportFreePasswordActivity.class);
                startActivity(in);
                finish();
                break;
            case 15:
                in = new Intent(this, HelpActivity.class);
                startActivity(in);
                finish();
                break;
            case 16:
                PelraraApplication.getInstance().sendAdvice();
                finish();
                break;
            case 17:
                in = new Intent(this, ParkingSpaceDetaiForZActivity.class);
                // Passes the serialized "data" extra and the rent type on unchanged, with rent
                // type 0 when it is absent.
                in.putExtra("data", getIntent().getSerializableExtra("data"));
                in.putExtra("rentType", getIntent().getIntExtra("rentType", 0));
                startActivity(in);
                finish();
                break;
            case 18:
                in = new Intent(this, ParkDetailInforActivity.class);
                in.putExtra("park", getIntent().getSerializableExtra("park"));
                startActivity(in);
                finish();
                break;
            case 19:
                in = new Intent(this, MyPageActivity.class);
                startActivity(in);
                finish();
                break;
            case 20:
                in = new Intent(this, MyInvoiceActivity.class);
                startActivity(in);
                finish();
            default:
                break;
        }
    }

    /**
     * Shared handler for the views registered in initView(); the ids not listed here are never
     * registered with this listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_username:
                etUserName.setText("");
                break;
            case R.id.iv_clear_pwd:
                etPassword.setText("");
                // Both focus calls are made so the cleared code field also gets focus back in
                // touch mode.
                etPassword.requestFocus();
                etPassword.requestFocusFromTouch();
                break;
            // Skipping goes straight to the home screen without any login and closes this screen.
            case R.id.tv_skip:
                Intent in = new Intent(this, V3HomeActivity.class);
                startActivity(in);
                finish();
                break;
            case R.id.tv_loin_notice:
                Intent intent1 = new Intent(LoginActivity.this,
                        LoginNoticeActivity.class);
                intent1.putExtra("contentTittle", "服务协议");
                // Both agreements are bundled HTML pages loaded from the app's assets.
                intent1.putExtra("contentUrl", "file:///android_asset/tongtongtingchetext.htm");
                startActivity(intent1);
                break;
            case R.id.tv_provicy:
                Intent intent2 = new Intent(LoginActivity.this,
                        LoginNoticeActivity.class);
                intent2.putExtra("contentTittle", "隐私协议");
                intent2.putExtra("contentUrl", "file:///android_asset/czprivacy_policy.htm");
                startActivity(intent2);
                break;
            case R.id.tv_yuyin:
                getSMSCode(1);
                break;
        }

    }

    /**
     * On ACTION_DOWN the keyboard is hidden when a focused EditText is touched outside its bounds,
     * and the event is still dispatched normally. Other actions go to the window first and fall
     * back to onTouchEvent.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    //此事件处理方案在view没有获取焦点时会导致键盘关闭失效
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * Fetches the server's phone and plate number patterns with no parameters and stores each
     * non-null pattern in the "regInfo" preferences under its own key. Errors and failed network
     * checks are ignored, so previously stored patterns stay in place.
     */
    private void geTelRegExp(){
        HashMap<String, String> map = new HashMap<>();
        NetUtil.request(this, NetUrl.getregexpinfo(), map, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo ri) {
                pd.hide();
                if (ri != null && ri.isSuccess()) {
                   // Both keys are optional; a pattern missing from the response leaves its stored
                   // value unchanged.
                   if(ri.getData().containsKey("telNumberRegExp") == true){
                       String regExp = (String) ri.getData().get("telNumberRegExp");
                       if (regExp != null) {
                           SharedPrefTool.setValue("regInfo", "phoneNumberReg", regExp);
                       }
                   }
                    if(ri.getData().containsKey("plateNumberRegExp") == true){
                        String regExp = (String) ri.getData().get("plateNumberRegExp");
                        if (regExp != null) {
                            SharedPrefTool.setValue("regInfo", "plateNumberRegExp", regExp);
                        }
                    }
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String errorMessage) {

            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {

            }
        });
    }
}
