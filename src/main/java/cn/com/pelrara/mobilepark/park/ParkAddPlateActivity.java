/*
 * Adds a vehicle plate to a park for the logged-in user. When the stored user has no valid phone
 * number, it first binds a phone through an SMS code. The isNeedTel flag is set in initView from
 * the stored user and is read by onClick and verify. Submitting with the flag set runs bindTel,
 * which clears the flag and then calls addPlate. getMsgCode requests the code, and afterFetch
 * starts a 60-second cooldown on the resend controls. verify copies the entered plate into the
 * plate field, which addPlate then sends.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.mycar.CarNoticeActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.Signature;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.InputPlateView;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ParkAddPlateActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = ParkAddPlateActivity.class.getSimpleName();
    @BindView(R.id.iv_close)
    ImageButton ivClose;
    @BindView(R.id.bSubmit)
    Button bSubmit;
    @BindView(R.id.ip_view)
    InputPlateView ip_view;
    @BindView(R.id.ll_keyboard)
    LinearLayout llKeyboard;
    @BindView(R.id.et_car_brand)
    EditText etCarBrand;
    @BindView(R.id.et_car_type)
    EditText etCarModel;
    /**
     * inflater is assigned in initView but not read anywhere below.
     */
    private LayoutInflater inflater;
    private String plate;
    private String carBrand = "";
    private String carModel = "";
    /**
     * parkUserID and parkID stay 0 when the launching intent has no extras; addPlate sends them as
     * "0".
     */
    private int parkUserID = 0;
    private CustomProgressDialog pd;

    private int parkID = 0;
    private BroadcastReceiver receiver = null;

    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_code)
    EditText etCode;
    /**
     * Created lazily by the first afterFetch and reused for later sends; onDestroy cancels it.
     */
    private CountDownTimer timer = null;
    /**
     * Non-cancelable dialog shown during bindTel and addPlate requests, so the user cannot dismiss
     * it mid-submit.
     */
    private CustomProgressDialog notCancelPd;
    @BindView(R.id.ll_yuyin)
    LinearLayout ll_yuyin;
    @BindView(R.id.tv_yuyin)
    TextView tv_yuyin;

    private static final int msgWaitTime = 60;
    @BindView(R.id.ll_bind_tel)
    LinearLayout llBindTel;
    @BindView(R.id.tv_bind_note)
    TextView tvBindNote;
    /**
     * True when the stored user lacks a valid phone number; it switches submit to bindTel and adds
     * phone and code checks to verify.
     */
    private boolean isNeedTel = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plate_add_a);
        ButterKnife.bind(this);
        initView();
        initData();
        registerReceivers();
    }

    private void initView() {
        inflater = LayoutInflater.from(this);

        ivClose.setOnClickListener(this);
        bSubmit.setOnClickListener(this);

        pd = new CustomProgressDialog(this);

        setPageTitle("添加车辆");
        initGoBack();

        // A phone number counts as bound only if it is non-null and passes
        // RegularExpression.isTeleNo; otherwise the bind-phone section is shown and required.
        if (UserConfig.getUser().getTelNo() != null && RegularExpression.isTeleNo(UserConfig.getUser().getTelNo())) {
            llBindTel.setVisibility(View.GONE);
            isNeedTel = false;
        } else {
            isNeedTel = true;
            llBindTel.setVisibility(View.VISIBLE);
        }
        tvBindNote.setOnClickListener(this);

        // The get-code control is enabled only for 11 or more characters; the TextWatcher below
        // re-applies the same rule on every edit.
        if (etTel.getText().toString().length() > 10) {
            tvGetCode.setEnabled(true);
        } else {
            tvGetCode.setEnabled(false);
        }

        pd = new CustomProgressDialog(this);
        tvGetCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getMsgCode(0);
            }
        });

        etTel.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etTel.getText().toString().length() > 10) {
                    tvGetCode.setEnabled(true);
                } else {
                    tvGetCode.setEnabled(false);
                }

            }
        });

        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);
        // The tv_yuyin control requests the code with codeSendType 1, while tvGetCode uses 0.
        tv_yuyin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMsgCode(1);
            }
        });
        // Uses the plate prefix stored in UserConfig when it is non-empty, otherwise a fixed
        // default character.
        String plateFirst = "鄂";
        if (!"".equalsIgnoreCase(UserConfig.getPlateFirst())) {
            plateFirst = UserConfig.getPlateFirst();
        }
        ip_view.setPlate(plateFirst);
        // Hands the keyboard container to the plate view; iv_close and the back key hide it again
        // through llKeyboard and setKeyboardShow.
        ip_view.initWork(this, llKeyboard);
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so each ID defaults to 0 independently.
            parkID = extras.getInt("parkID");
            parkUserID = extras.getInt("parkUserID");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                llKeyboard.setVisibility(View.GONE);
                ip_view.setKeyboardShow(false);
                break;
            case R.id.bSubmit:
                // isNeedTel picks the path: bindTel chains into addPlate on success, so one tap
                // can run both requests.
                if (isNeedTel) {
                    bindTel(v);
                } else {
                    addPlate(v);
                }
                break;
            case R.id.tv_bind_note:
                Intent intent = new Intent(this, CarNoticeActivity.class);
                intent.putExtra("showType", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the plate keyboard if it is showing and consumes the event; only a
        // second press reaches the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && ip_view.isKeyboardShow()) {
            llKeyboard.setVisibility(View.GONE);
            ip_view.setKeyboardShow(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * verify already rejects an empty code; the extra isNullorSpace check also rejects a code made
     * only of whitespace.
     */
    public void bindTel(final View v) {
        if (verify()) {
            String code = etCode.getText().toString();
            if (StringUtil.isNullorSpace(code)) {
                showToast("验证码为空");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("smscode", code);
            params.put("userID", UserConfig.getUserID() + "");
            params.put("telNo", etTel.getText().toString());
            notCancelPd.show(getResources().getString(R.string.pd_sumbit));
            NetUtil.request(this, NetUrl.bindTelNoURL(), params, new NetUtil.NetListenerR() {
                @Override
                public void onResponse(ResultInfo response) {
                    notCancelPd.hide();
                    if (response != null && response.isSuccess()) {
                        // On success the locally stored user takes the new phone number, plus a
                        // server-issued password when the response data holds "newPsw". It is
                        // saved back through UserConfig.setUser.
                        UserBO userBO = UserConfig.getUser();
                        userBO.setTelNo(etTel.getText().toString());
                        if (response.getData().containsKey("newPsw")) {
                            String newPwd = (String) response.getData().get("newPsw");
                            userBO.setPassword(newPwd);
                            UserConfig.setPassword(newPwd);
                        }
                        UserConfig.setUser(userBO);
                        // Clearing the flag before addPlate makes the verify call inside addPlate
                        // skip the phone and code checks.
                        isNeedTel = false;

                        // sendBroadcast is the system-wide Context broadcast, so any registered
                        // receiver for this action string is notified of the bind.
                        Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_TEL_BIND_SUCCESS");
                        sendBroadcast(intent);
                        addPlate(null);
                    } else {
                        // Shows the server message when it is non-empty, otherwise a generic
                        // bind-failure text; a null response takes the generic text.
                        showToast(response != null && response.getMessage() != null && !response.getMessage().isEmpty() ? response.getMessage() : "绑定手机失败");
                    }
                }
            }, new NetUtil.NetListenerError() {
                @Override
                public void onErrorResponse(String message) {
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
    }

    @SuppressWarnings("unchecked")
    private void addPlate(final View v) {
        if (verify()) {
            // Brand and model are optional and trimmed; empty strings are sent as-is.
            carBrand = etCarBrand.getText().toString().trim();
            carModel = etCarModel.getText().toString().trim();
            Map<String, String> params = new HashMap<>();
            params.put("appUserID", UserConfig.getUserID() + "");
            // plate was set by the verify call just above.
            params.put("plate", plate);
            params.put("parkUserID", parkUserID + "");
            params.put("parkID", parkID + "");
            params.put("carBrand", carBrand);
            params.put("carModel", carModel);
            notCancelPd.show(getResources().getString(R.string.pd_sumbit));
            NetUtil.request(this, NetUrl.addPlateURL(), params, new NetUtil.NetListenerR() {
                @Override
                public void onResponse(ResultInfo response) {
                    notCancelPd.hide();

                    // Only a successful response closes the screen; every failure path keeps it
                    // open so the user can retry.
                    if (response != null && response.isSuccess()) {
                        showToast("添加车牌成功!");
                        finish();
                    } else {
                        if (response != null) {
                            showToast(response.getMessage() != null && !response.getMessage().isEmpty() ? response.getMessage() : "添加车牌失败");
                            Log.i(TAG, "" + response.getMessage());
                        } else {
                            showToast("添加车牌失败!");
                        }

                    }
                }
            }, new NetUtil.NetListenerError() {
                @Override
                public void onErrorResponse(String message) {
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
    }

    /**
     * Besides validating, it copies ip_view's plate into the plate field, so it must run before
     * any request that sends plate.
     */
    private boolean verify() {
        plate = ip_view.getPlate();
        // Phone checks apply only while a bind is pending. Empty input fails first, then the
        // isTeleNo format check, then an empty code.
        if (isNeedTel) {
            if (etTel.getText().toString() == null || "".equalsIgnoreCase(etTel.getText().toString())) {
                showToast("手机号不能为空，请重新输入");
                return false;
            } else {
                if (!RegularExpression.isTeleNo(etTel.getText().toString())) {
                    showToast("手机号格式不正确，请重新输入");
                    return false;
                }
            }
            if (etCode.getText().toString() == null || "".equalsIgnoreCase(etCode.getText().toString())) {
                showToast("验证码不能为空");
                return false;
            }
        }
        if (StringUtil.isNull(plate)) {
            showToast("请填写车牌。");
            return false;
        } else if (ip_view.getPlateMode() == 1 && plate.length() < 8) {
            showToast("请填写完整车牌。");
            return false;
        }
        // The format is checked per mode by RegularExpression.isPlate.
        if (!StringUtil.isNull(plate)
                && !RegularExpression.isPlate(plate, ip_view.getPlateMode())) {
            showToast(String.format("车牌号:%s格式错误，请重新填写。", plate));
            return false;
        }
        return true;
    }

    /**
     * The receiver only logs the action of each intent it gets; it is registered through
     * BaseActivity.registerAppReceiver and removed in onDestroy.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
            }

        };
        this.registerAppReceiver(receiver, filter);
    }

    private void unregisterReceivers() {
        this.unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
        }

        if (notCancelPd != null) {
            notCancelPd.dismiss();
        }

        // Cancelling stops pending onTick and onFinish callbacks from updating views after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }

        unregisterReceivers();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Analytics page-end and pause calls pair with the start and resume calls in onResume.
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
    public void goBack(View v) {
        this.finish();
    }

    /**
     * Same phone rules as the bind branch of verify, but isNullorSpace also rejects
     * whitespace-only input; used only before requesting a code.
     */
    private boolean verifyTel() {
        String tel = etTel.getText().toString();
        if (StringUtil.isNullorSpace(tel)) {
            showToast("手机号不能为空,请重新输入！");
            return false;
        } else if (!RegularExpression.isTeleNo(tel)) {
            showToast("手机号格式不正确，请重新输入！");
            return false;
        }
        return true;
    }

    /**
     * codeSendType is 0 from tvGetCode and 1 from tv_yuyin, and it goes into both the request and
     * the signature.
     */
    public void getMsgCode(final int codeSendType) {
        if (verifyTel()) {
            String telNo = etTel.getText().toString();
            Map<String, String> params = new HashMap<String, String>();
            Map<String, Object> signParams = new HashMap<>();
            // A current timestamp in the Format.DATA_FORMAT_YMDHMS_EN pattern serves as
            // randomString and is included in the signature.
            String randomString = StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHMS_EN.toString());
            params.put("telNO", telNo);
            params.put("randomString", randomString);
            params.put("functionType", "4");
            params.put("codeSendType", codeSendType + "");
            params.put("loginAppType", String.valueOf(100));
            // signParams mirrors params key by key, except that loginAppType is an Integer here
            // and a String in params. The signature is computed over signParams and sent as the
            // extra "sign" field.
            signParams.put("telNO", telNo);
            signParams.put("randomString", randomString);
            signParams.put("functionType", "4");
            signParams.put("codeSendType", codeSendType + "");
            signParams.put("loginAppType", 100);
            String sign = Signature.getSign(signParams, "SIGN_KEY_PLACEHOLDER");
            params.put("sign", sign);
            // With no network only a message is shown; no dialog opens and no cooldown starts.
            if (!PelraraApplication.isNetworkAvailable(this)) {
                showToast(getResources().getString(R.string.no_net));
            } else {
                pd.show("正获取验证码...");
                NetUtil.request(this, 1, NetUrl.getSmsCodeURL(), params, new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo response) {
                        pd.hide();
                        String msg = "获取验证码失败";
                        if (response == null) {
                            showToast(msg);
                        } else if (!response.isSuccess()) {
                            showToast(response.getMessage() != null && !response.getMessage().isEmpty() ? response.getMessage() : msg);
                            // errorType 2 reveals and enables the tv_yuyin option without starting
                            // the cooldown. Any other failure, and success, calls afterFetch. The
                            // cast needs the value to be an Integer.
                            if (response.getData() != null && response.getData().containsKey("errorType")) {
                                if ((int) response.getData().get("errorType") == 2) {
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
                    public void onErrorResponse(String message) {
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
    }

    private void afterFetch() {
        // Shows the 60-second wait at once and disables both send controls until the timer ends.
        tvGetCode.setText(String.format("%d秒", msgWaitTime));
        tvGetCode.setEnabled(false);
        tv_yuyin.setEnabled(false);
        tv_yuyin.setTextColor(Color.GRAY);

        // One timer is kept; a later afterFetch calls start again on it, which restarts the
        // countdown from the full 60 000 ms.
        if (timer == null) {
            timer = new CountDownTimer(msgWaitTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so for example 42 500 ms left shows 42 seconds.
                    tvGetCode.setText(String.format("%d秒", millisUntilFinished / 1000));
                    tvGetCode.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    // When the wait ends, the text send is re-enabled and the tv_yuyin option is
                    // shown and enabled as an alternative.
                    tvGetCode.setText("发送验证码");
                    tvGetCode.setEnabled(true);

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
}
