/*
 * Shows one small-amount password-free payment agreement, passed in the intent under
 * "appFreePassword", and lets the user either cancel it or make its type the default. initData
 * fills the header from the agreement's type code and sets the switch from its invalid flag before
 * it attaches the switch listener; turning the switch off slides in a confirmation panel.
 * Confirming sends the unsign request once the panel has slid out, cancelling flips the switch
 * back, and btn_ok sends the default-type update. The shared flag isNeedNetRequest lets the code
 * revert the switch without reopening the panel. Both requests show the non-cancelable progress
 * dialog and close the screen on success.
 */
package cn.com.pelrara.mobilepark.freepassword;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppFreePasswordInfo;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.SwitchButton;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 小额免密支付详情界面
 */
public class FreePasswordDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page name reported to the analytics page start and end calls in onResume and onPause.
     */
    private static final String TAG = FreePasswordDetailActivity.class.getSimpleName();
    /**
     * Agreement read from the intent in initData; when the extra is missing it stays null and the
     * header, switch and button keep the defaults set in initView.
     */
    private AppFreePasswordInfo freePasswordInfo;
    private CustomProgressDialog pd;
    /**
     * True means the next switch change comes from the user; the code sets it false just before
     * flipping the switch itself, and the listener then sets it back to true instead of reacting,
     * so exactly one programmatic flip is skipped.
     */
    private boolean isNeedNetRequest = true;
    @BindView(R.id.ll_free_type_info)
    LinearLayout ll_free_type_info;
    @BindView(R.id.iv_free_type)
    ImageView iv_free_type;
    @BindView(R.id.tv_free_type)
    TextView tv_free_type;
    @BindView(R.id.rl_open_free_password)
    RelativeLayout rl_open_free_password;
    @BindView(R.id.sb_open_free_password)
    SwitchButton sb_open_free_password;
    /**
     * Confirmation panel that holds ll_unsign_ok and ll_unsign_cancel; it is shown only when the
     * user turns the switch off.
     */
    @BindView(R.id.rl_close_freepassword)
    RelativeLayout rl_close_freepassword;
    @BindView(R.id.ll_unsign_ok)
    LinearLayout ll_unsign_ok;
    @BindView(R.id.ll_unsign_cancel)
    LinearLayout ll_unsign_cancel;
    /**
     * Makes this agreement's type the default; it is enabled only when that type differs from the
     * one stored in UserConfig.
     */
    @BindView(R.id.btn_ok)
    Button btn_ok;
    @BindView(R.id.tv_close_tip)
    TextView tv_close_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.free_password_detail);
        ButterKnife.bind(this);
        // initView disables btn_ok first, and initData may then enable it once the agreement is
        // known, so this order matters.
        initView();
        initData();
    }

    private void initData() {
        freePasswordInfo = (AppFreePasswordInfo) getIntent().getSerializableExtra("appFreePassword");
        if (freePasswordInfo != null) {
            // Only type codes 1, 2 and 12 get their own title, background, icon and tip; any other
            // code keeps the generic title from initView.
            if (freePasswordInfo.getFreePasswordType() == 1) {
                setPageTitle("支付宝免密支付");
                ll_free_type_info.setBackgroundResource(R.drawable.zfb_free_password_back);
                iv_free_type.setImageResource(R.drawable.alipay_detail_free_type);
                tv_free_type.setText("支付宝支付");
                // The close tip resource is a format string, and the agreement's display name
                // fills its placeholder.
                tv_close_tip.setText(String.format(getResources().getString(R.string.close_freepassword_tip),"支付宝免密支付"));
            } else if (freePasswordInfo.getFreePasswordType() == 2) {
                setPageTitle("微信免密支付");
                ll_free_type_info.setBackgroundResource(R.drawable.wx_free_password_back);
                iv_free_type.setImageResource(R.drawable.weixin_detail_free_type);
                tv_free_type.setText("微信支付");
                tv_close_tip.setText(String.format(getResources().getString(R.string.close_freepassword_tip),"微信免密支付"));
            }else if(freePasswordInfo.getFreePasswordType() == 12){
                setPageTitle("工商银行免密支付");
                ll_free_type_info.setBackgroundResource(R.drawable.gongshangbank_free_password_back);
                iv_free_type.setImageResource(R.drawable.gongshangbank_free_type);
                tv_free_type.setText("工行支付");
                tv_close_tip.setText(String.format(getResources().getString(R.string.close_freepassword_tip),"工商银行免密支付"));
            }

            // Example: with a stored default of 2, an agreement of type 2 leaves the button
            // disabled because it is already the default, while type 1 enables it.
            if (freePasswordInfo .getFreePasswordType() == UserConfig.getFreePasswordType()) {
                btn_ok.setEnabled(false);
                btn_ok.setClickable(false);
            } else {
                btn_ok.setEnabled(true);
                btn_ok.setClickable(true);
            }

            // An invalid value of 1 shows the switch on, and any other value shows it off; the
            // listener is attached below, so these calls never open the panel.
            if (freePasswordInfo.getInvalid() == 1) {
                sb_open_free_password.setChecked(true);
            } else {
                sb_open_free_password.setChecked(false);
            }
        }

        sb_open_free_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user turning the switch off opens the panel; turning it on does nothing
                // here.
                if (isNeedNetRequest) {
                    if (!isChecked) {
                        rl_close_freepassword.setVisibility(View.VISIBLE);
                        rl_close_freepassword.startAnimation(AnimationUtils.loadAnimation(FreePasswordDetailActivity.this, R.anim.footer_appear));
                    }
                } else {
                    // Consumes the skip from a programmatic revert and re-arms the listener for
                    // the next user change.
                    isNeedNetRequest = true;
                }
            }
        });
    }

    private void initView() {
        initGoBack();
        ll_unsign_ok.setOnClickListener(this);
        ll_unsign_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        setPageTitle("小额免密支付");
        pd = new CustomProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is pending.
        pd.setCancelable(false);
        btn_ok.setEnabled(false);
        btn_ok.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity window.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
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

    /**
     * 解除签约
     */
    private void freeUnSign(final  AppFreePasswordInfo data) {
        // Without an agreement there is no ID to send, so the method returns without showing the
        // dialog and the switch keeps its off position.
        if(data == null)
            return;

        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("userID", "" + UserConfig.getUserID());
        reqMap.put("freePasswordInfoID", "" + data.getFreepasswordinfoid());

        pd.show("请求中...");
        NetUtil.request(FreePasswordDetailActivity.this, 0, NetUrl.freeUnSignStateUrl(), reqMap, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo response) {
                pd.hide();
                // On success the toast wording follows the type code and the screen closes; no
                // local state is changed here.
                if (response != null && response.isSuccess()) {
                    if(data.getFreePasswordType() == 1)
                        showToast("支付宝免密解约成功");
                    else if(data.getFreePasswordType() == 2)
                        showToast("微信支付免密解约成功");
                    else if(data.getFreePasswordType() == 12)
                        showToast("工商聚合支付免密解约成功");
                    FreePasswordDetailActivity.this.finish();
                } else {
                    // A non-empty server message is preferred; otherwise a generic failure text is
                    // shown.
                    showToast((response != null && response.getMessage() != null && !"".equalsIgnoreCase(response.getMessage())) ? response.getMessage() : "签约协议状态改变失败");
                    // Flips the switch back on with the flag cleared, so the listener does not
                    // reopen the panel.
                    isNeedNetRequest = false;
                    boolean checked = sb_open_free_password.isChecked();
                    sb_open_free_password.setChecked(!checked);
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String error) {
                pd.hide();
                // A transport error reverts the switch the same way, but without a toast.
                isNeedNetRequest = false;
                boolean checked = sb_open_free_password.isChecked();
                sb_open_free_password.setChecked(!checked);
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                // A failed network check also reverts the switch, with no toast.
                pd.hide();
                isNeedNetRequest = false;
                boolean checked = sb_open_free_password.isChecked();
                sb_open_free_password.setChecked(!checked);
            }
        });
    }

    /**
     * 更新默认免密支付类型
     */
    private void updateFreeType(final int freePasswordType) {
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("userID", "" + UserConfig.getUserID());
        reqMap.put("freePasswordType", "" + freePasswordType);

        pd.show("请求中...");
        // Disabled while the request runs so it cannot be sent twice; each failure path below
        // re-enables it.
        btn_ok.setEnabled(false);
        btn_ok.setClickable(false);
        NetUtil.request(FreePasswordDetailActivity.this, 0, NetUrl.updateFreePayType(), reqMap, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo response) {
                pd.hide();
                if (response != null && response.isSuccess()) {
                    showToast(response.getMessage() != null && !"".equalsIgnoreCase(response.getMessage()) ? response.getMessage() : "更新默认免密支付类型成功");
                    // The new default is stored locally only after success, so reopening this
                    // agreement shows the button disabled.
                    UserConfig.setFreePasswordType(freePasswordType);
                    FreePasswordDetailActivity.this.finish();
                } else {
                    showToast(response != null && response.getMessage() != null && !"".equalsIgnoreCase(response.getMessage()) ? response.getMessage() : "更新默认免密支付类型失败");
                    btn_ok.setEnabled(true);
                    btn_ok.setClickable(true);
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String error) {
                pd.hide();
                showToast("连接超时，请稍后重试");
                btn_ok.setEnabled(true);
                btn_ok.setClickable(true);
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                pd.hide();
                btn_ok.setEnabled(true);
                btn_ok.setClickable(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_unsign_ok:
                // The panel slides out first, and the unsign request starts when that animation
                // ends; if no animation loads, the request is sent at once.
                rl_close_freepassword.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(FreePasswordDetailActivity.this, R.anim.footer_disappear);
                if(animation != null){
                    rl_close_freepassword.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            freeUnSign(freePasswordInfo);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }else{
                    freeUnSign(freePasswordInfo);
                }
                break;
            case R.id.ll_unsign_cancel:
                // Cancelling turns the switch back on; the cleared flag makes the listener ignore
                // that flip.
                isNeedNetRequest = false;
                boolean checked = sb_open_free_password.isChecked();
                sb_open_free_password.setChecked(!checked);
                rl_close_freepassword.setVisibility(View.GONE);
                rl_close_freepassword.startAnimation(AnimationUtils.loadAnimation(FreePasswordDetailActivity.this, R.anim.footer_disappear));
                break;
            case R.id.btn_ok:
                // Sends this agreement's own type code as the new default.
                updateFreeType(freePasswordInfo.getFreePasswordType());
                break;
        }
    }
}
