/*
 * Binds a parking member card to the user's phone number for one car park. On start it reads the
 * park from the launching extras, fills in the stored phone number when it matches the phone
 * pattern, and asks the server which cards that park supports, adding one row per card. The user
 * asks for a text or voice code; on success or most failures a 60-second countdown then locks both
 * code controls. Confirming checks the agreement box, the phone and the code before posting the
 * bind request. On success it broadcasts an event, opens the card coupon screen and closes itself.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkMemberCard;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.Signature;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.LogUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加会员卡Activity
 */
public class AddMyCardActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.et_phone_num)
    EditText etPhoneNum;
    @BindView(R.id.et_sms_code)
    EditText etSmsCode;
    @BindView(R.id.btn_fetch_code)
    Button btnFetchCode;
    @BindView(R.id.tv_park_name)
    TextView tvParkName;
    @BindView(R.id.tv_soft_rule)
    TextView tvSoftRule;
    @BindView(R.id.cb_is_read_rule)
    CheckBox cbIsReadRule;
    @BindView(R.id.btn_ok)
    Button btnOK;
    @BindView(R.id.ll_card_support_cards)
    LinearLayout llCardSupportCards;
    /**
     * Link for asking for a voice code; it is enabled and coloured only after a countdown ends or
     * the server reports errorType 2.
     */
    @BindView(R.id.tv_yuyin)
    TextView tv_yuyin;
    /**
     * Container for the voice-code link, made visible in those same two cases.
     */
    @BindView(R.id.ll_yuyin)
    LinearLayout ll_yuyin;
    private static final String TAG = AddMyCardActivity.class.getSimpleName();
    /**
     * Used both as the first button label and, times 1000, as the timer length in milliseconds.
     */
    private static final int MSG_WAIT_TIME = 60; //重新获取验证码等待时间，60s
    /**
     * A RESULT_OK answer from the rule screen under this code ticks the agreement box.
     */
    private static final int REQUEST_CARD_RULE = 1;

    /**
     * Stays -1 when there are no extras; querySupportCard skips any value <= 0, so a missing park
     * means no card query.
     */
    private int parkID = -1;             //泊车场ID
    private String parkName = "";           //泊车场名字
    /**
     * pd can be cancelled by the user and covers the card query; notCancelPd is made
     * non-cancellable and covers the bind request.
     */
    private CustomProgressDialog pd;
    private CustomProgressDialog notCancelPd;
    /**
     * Holds the cards from the last successful query; it is cleared before each refill.
     */
    private List<AppParkMemberCard> cardList = new ArrayList<AppParkMemberCard>();
    private BroadcastReceiver receiver = null;
    /**
     * Keeps the latest countdown so onDestroy can cancel it before the views go away.
     */
    private CountDownTimer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_my_card_activity);
        // Binding must come before initView and initData, which use the bound views.
        ButterKnife.bind(this);
        initView();
        initData();
        // Registered here and unregistered in onDestroy, so each activity instance registers
        // exactly once.
        registerReceivers();

        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TAG names this page for analytics; onPause ends the same page name.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private void initData() {
        Intent intent;
        Bundle bundle;
        intent = getIntent();
        bundle = intent.getExtras();

        // Without extras nothing loads: the park name stays empty, the phone is not filled in and
        // no card query is made.
        if(bundle != null) {
            // A serialized Park takes precedence over the separate parkID and parkName extras; the
            // fallback defaults are 0 and "", and an ID of 0 also blocks the query.
            Park park = (Park) bundle.getSerializable("park");
            if(park != null) {
                parkID = park.getParkID();
                parkName = park.getParkName();
            }
            else {
                parkID = bundle.getInt("parkID", 0 );
                parkName = bundle.getString("parkName", "");
            }

            tvParkName.setText(parkName);

            // 填充用户手机号码
            UserBO sysUser = UserConfig.getUser();
            if(sysUser != null) {
                String phoneNum = sysUser.getTelNo();
                // Only a number that passes the phone pattern is filled in; otherwise the field is
                // left for the user to type.
                if(RegularExpression.isTeleNo(phoneNum))
                    etPhoneNum.setText(phoneNum);
            }

            //查询支持的会员卡列表
            querySupportCard();
        }
    }

    private void initView() {
        setPageTitle(getResources().getString(R.string.title_AddCardPark));
        initGoBack();

        btnFetchCode.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        tvSoftRule.setOnClickListener(this);
        pd = new CustomProgressDialog(this);
        notCancelPd = new CustomProgressDialog(this);
        notCancelPd.setCancelable(false);
        tv_yuyin.setOnClickListener(this);
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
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
    protected void onDestroy() {
        // Dialogs are closed and the countdown stopped so no callback updates views of a destroyed
        // activity.
        if(pd != null)
            pd.dismiss();

        if(notCancelPd != null)
            notCancelPd.dismiss();

        if(timer != null)
            timer.cancel();

        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void goBack(View v) {
        // Back just finishes, with no result set.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The fetch button asks for a text code (type 0) and the voice link asks for a voice
            // code (type 1).
            case R.id.btn_fetch_code: //发送验证码
                getSMSCode(0);
                break;
            case R.id.btn_ok: //确认
                addMemberCard();
                break;
            case R.id.tv_soft_rule:
                // Passes the park so the rule screen can show its terms; its result is handled in
                // onActivityResult.
                Intent intent = new Intent(this, CardServiceRuleActivity.class);
                intent.putExtra("parkID", parkID);
                startActivityForResult(intent, REQUEST_CARD_RULE);
                break;
            case R.id.tv_yuyin:
                getSMSCode(1);
                break;
        }
    }

    /**
     * 绑定会员卡,把用户和会员卡绑定在一起
     */
    private void addMemberCard() {
        // Checks run in a fixed order: agreement box, then phone number, then a non-empty code;
        // the first failure shows a toast and stops.
        if(!cbIsReadRule.isChecked()) {
            showToast("请先阅读并同意会员卡服务协议!");
           return;
        }
        if(!verify()) {
            showToast("手机号码格式不对!");
            return;
        }
        String code = etSmsCode.getText().toString();
        if(TextUtils.isEmpty(code)) {
            showToast("验证码为空");
            return;
        }

        // The bind request carries the typed code, the phone number, the stored user ID and the
        // park ID, all as strings.
        Map<String, String> param = new HashMap<>();
        param.put("idCode", code);
        param.put("phone", etPhoneNum.getText().toString());
        param.put("userID", UserConfig.getUserID()+"");
        param.put("parkID", parkID + "");
        // Each of the three callbacks below hides this dialog, so it cannot stay on screen after
        // the request ends.
        notCancelPd.show(getResources().getString(R.string.pd_handle));
        NetUtil.request(this, NetUrl.bindCardURL(), param, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo r) {
                notCancelPd.hide();
                // A null result counts as a failure and falls through to the default error
                // message.
                if (r != null && r.isSuccess()) {
                    showToast("添加会员卡成功");
                    // Announces the bind under this action string so any listening receiver can
                    // react.
                    Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_BIND_MEMBER_CARD_SUCCESS");
                    sendBroadcast(intent);

                    // 添加成功后跳转到我的卡券页面
                    Intent myCardIntent = new Intent(AddMyCardActivity.this, cn.com.pelrara.mobilepark.card.MyCardCouponActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("pageType", 2);
                    myCardIntent.putExtras(bundle);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing coupon screen in the task and
                    // removes the activities above it; pageType 2 is passed to that screen.
                    myCardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myCardIntent);

                    finish();

                }
                else{
                    // Used whenever the server gives no message or an empty one.
                    String errorMessage = "添加会员卡失败,无可绑定会员卡或者会员卡已被其他用户绑定";
                    if(r != null && r.getMessage() != null && !r.getMessage().isEmpty()){
                        errorMessage = r.getMessage();
                    }
                    showToast(errorMessage);
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String result) {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                // When the network check fails, only the dialog is hidden; no toast is shown.
                notCancelPd.hide();
            }
        });
    }

    /*获取验证码
        type:0:文字验证码，1；语音验证码
     */
    public void getSMSCode(int type) {
        // Stops before building any request if the phone is empty or malformed; verify has already
        // shown the reason.
        if(!verify())
            return;

        Map<String, String> params = new HashMap<>();
        Map<String, Object> signMap = new HashMap<>();

        // The current time, formatted with the pattern, serves as the request's randomString and
        // appears in both the sent fields and the signed fields.
        String randomString = StringUtil.formatDate(new Date(), Format.DATA_FORMAT_YMDHMS_EN.toString());
        params.put("telNO", etPhoneNum.getText().toString());
        params.put("randomString", randomString);
        //3绑定会员卡
        params.put("functionType", "3");
        //0文字验证码，1语音验证码
        params.put("codeSendType", type + "");
        params.put("loginAppType", String.valueOf(100));

        // signMap repeats the five request fields; userID is added to params only after signing,
        // so the signature does not cover it, and loginAppType is signed as the Integer 100 but
        // sent as the string "100".
        signMap.put("telNO", etPhoneNum.getText().toString());
        signMap.put("randomString", randomString);
        signMap.put("functionType", "3");
        signMap.put("codeSendType", type + "");
        signMap.put("loginAppType", 100);

        String sign = Signature.getSign(signMap, "YOUR_SIGN_KEY");
        // The signature travels in the request as the sign field.
        params.put("sign", sign);
        params.put("userID", UserConfig.getUserID()+"");
        NetUtil.request(1, NetUrl.getSmsCodeURL(), params, new NetUtil.NetListener() {
            @Override
            public void onResponse(String result) {
                String message = "获取验证码失败";
                // A null result means the response could not be parsed, so the default failure
                // message is shown and no countdown starts.
                ResultInfo ri = DataAccessFacade.getInstance().jsonString2ResultInfo(result);
                if (ri == null) {
                    LogUtil.e(TAG, "JSON解析错误");
                    showToast(message);
                } else {
                    // On failure the server message replaces the default when present; errorType 2
                    // reveals the voice option and leaves the fetch button enabled, any other
                    // errorType or none starts the countdown, and the return stops a second
                    // afterFetch.
                    if (!ri.isSuccess()) {
                        if(ri.getMessage() != null && !ri.getMessage().isEmpty())
                            message = ri.getMessage();
                        showToast(message);
                        if(ri.getData() != null && ri.getData().containsKey("errorType")){
                            // The errorType value is unboxed as an Integer before comparison.
                            int type = (int)ri.getData().get("errorType");
                            if(type == 2){//可再点击语音验证码发送
                                ll_yuyin.setVisibility(View.VISIBLE);
                                tv_yuyin.setEnabled(true);
                                tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
                            }
                            else{
                                afterFetch();
                            }
                        }
                        else{
                            afterFetch();
                        }
                        return;
                    }

                    afterFetch(); //成功
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String result) {
                // On a network error no countdown starts, so both controls stay as they were.
                showToast("连接超时，请稍后重试");
            }
        });
    }

    private void afterFetch() {
        // The label and disabled state are set at once so the button is locked before the first
        // tick.
        btnFetchCode.setText(String.format("%d秒", MSG_WAIT_TIME));
        btnFetchCode.setEnabled(false);

        //点击语音验证码后为不可点击
        tv_yuyin.setEnabled(false);
        tv_yuyin.setTextColor(Color.GRAY);

        // 60 * 1000 = 60000 ms in 1000 ms steps; each tick shows whole seconds by truncation, so
        // 45300 ms remaining shows "45秒".
        timer = new CountDownTimer(MSG_WAIT_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnFetchCode.setText(String.format("%d秒", millisUntilFinished / 1000));
                btnFetchCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the fetch button gets its text back and is re-enabled,
                // and the voice link is shown and enabled in the theme colour.
                btnFetchCode.setText("获取验证码");
                btnFetchCode.setEnabled(true);
                ll_yuyin.setVisibility(View.VISIBLE);
                tv_yuyin.setEnabled(true);
                tv_yuyin.setTextColor(getResources().getColor(R.color.theme_color_dim));
            }
        };

        timer.start();
    }

    /**
     * 验证输入信息
     */
    private boolean verify() {
        String phoneNum = etPhoneNum.getText().toString();
        // An empty number is rejected before the pattern check; each failure shows its own toast
        // and returns false.
        if(StringUtil.isNull2(phoneNum)) {
            showToast("电话号码为空,请重新输入！");
            return false;
        }

        if(!RegularExpression.isTeleNo(phoneNum)) {
            showToast("电话号码格式错误,请重新输入！");
            return false;
        }

       return true;
    }

    /**
     * 会员卡添加的泊车场，查询该泊车场的可添加的会员卡列表
     */
    public void querySupportCard() {
        // Skips the request for the unset ID -1 and for the fallback ID 0.
        if(parkID <= 0) return;
        Map<String, String> params = new HashMap<>();
        params.put("parkID", parkID + "");
        params.put("userID", Integer.toString(UserConfig.getUserID()));

        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.queryParkCardListURL(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo r) {
                pd.hide();
                if (r != null && r.isSuccess()) {
                    // Cleared on every successful response; rows are rebuilt only when the new
                    // list is non-empty, so an empty list leaves the old rows showing with no
                    // toast.
                    cardList.clear();
                    if(r.getData().containsKey("cardList")){
                        List<AppParkMemberCard> list = (List<AppParkMemberCard>) r.getData().get("cardList");
                        if(list != null && list.size() > 0){
                            cardList.addAll(list);
                            showParkList(cardList);
                        }
                    }
                    else {
                        // This toast appears only when the response lacks the cardList key
                        // entirely.
                        showToast("暂无支持的会员卡!");
                    }

                } else {
                    // Default used when the result is null or carries no message.
                    String errorMessage = "查询失败!";
                    if(r != null && r.getMessage() != null && !r.getMessage().isEmpty()){
                        errorMessage = r.getMessage();
                    }

                    showToast(errorMessage);
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String result) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the rule screen, leaves the checkbox as it was.
        if (requestCode == REQUEST_CARD_RULE && resultCode == RESULT_OK) {
            cbIsReadRule.setChecked(true);
        }
    }

    /**
     * 显示支持的会员卡
     */
    private void showParkList(List<AppParkMemberCard> list) {
        // With no cards the existing rows are left untouched.
        if (list == null || list.size() < 1) {
            return;
        }

        // Old rows are removed first so repeated queries do not stack duplicate rows.
        llCardSupportCards.removeAllViews();
        for (int i = 0; i < list.size(); i ++) {
            // Inflated with no parent; the layout params are supplied at addView instead.
            View view = LayoutInflater.from(this).inflate(R.layout.card_item, null);
            TextView tvCardName = (TextView) view.findViewById(R.id.tv_card_name);
            TextView tvParkName = (TextView) view.findViewById(R.id.tv_park_name);
            TextView tvCardRule = (TextView) view.findViewById(R.id.tv_card_rule);

            tvCardName.setText(list.get(i).getMemberCardName());
            // Each row shows this screen's park name rather than a value taken from the card.
            tvParkName.setText(parkName);
            tvCardRule.setText(list.get(i).getUseDesc());

            // Each row fills the width and is 66 units high through getFixPx, with 10-unit left,
            // right and bottom margins and no top margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication.getFixPx(this, 66));
            params.setMargins(PelraraApplication.getFixPx(this,10), 0, PelraraApplication.getFixPx(this,10), PelraraApplication.getFixPx(this,10));
            llCardSupportCards.addView(view, params);
        }
    }
}
