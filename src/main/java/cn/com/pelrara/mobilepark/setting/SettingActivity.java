/*
 * Settings screen that shows the current user's nickname and phone number and sends each row tap
 * to its own screen. The phone row picks between checking the old number and binding a new one
 * from the stored user. Logout clears the stored login state, sends a logout broadcast, starts the
 * login screen with CLEAR_TOP and NEW_TASK, and finishes this screen.
 */
package cn.com.pelrara.mobilepark.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.CheckOldTelActivity;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.login.ModifyNickNameActivity;
import cn.com.pelrara.mobilepark.login.TelBindActivity;
import cn.com.pelrara.util.RegularExpression;

import com.umeng.analytics.MobclickAgent;

/**
 * 设置：昵称、手机号、帮助、推荐、关于、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingActivity.class.getSimpleName();

    @BindView(R.id.tv_setting_nickname)
    TextView tvNickName;
    @BindView(R.id.tv_setting_tel)
    TextView tvTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; the platform throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_activity);
        // Binding must follow setContentView, since ButterKnife looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        setPageTitle("设置");
        initGoBack();
        findViewById(R.id.rl_setting_nickname).setOnClickListener(this);
        findViewById(R.id.rl_setting_tel).setOnClickListener(this);
        findViewById(R.id.rl_setting_help).setOnClickListener(this);
        findViewById(R.id.rl_setting_recommend).setOnClickListener(this);
        findViewById(R.id.rl_setting_about).setOnClickListener(this);
        findViewById(R.id.btn_setting_logout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 昵称、手机号在子页面里可能被修改，回来时重新显示
        UserBO user = UserConfig.getUser();
        // A missing user or null name shows empty text; a missing phone number shows the "not
        // bound" label.
        tvNickName.setText(user == null || user.getUserName() == null ? "" : user.getUserName());
        tvTel.setText(user == null || user.getTelNo() == null ? "未绑定" : user.getTelNo());
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_setting_nickname) {
            startActivity(new Intent(this, ModifyNickNameActivity.class));
        } else if (id == R.id.rl_setting_tel) {
            UserBO user = UserConfig.getUser();
            // 已绑定手机先验证原手机号，否则直接绑定
            if (user != null && RegularExpression.isTeleNo(user.getTelNo())) {
                startActivity(new Intent(this, CheckOldTelActivity.class));
            } else {
                Intent intent = new Intent(this, TelBindActivity.class);
                intent.putExtra("showType", 0);
                startActivity(intent);
            }
        } else if (id == R.id.rl_setting_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.rl_setting_recommend) {
            startActivity(new Intent(this, RecommentActivity.class));
        } else if (id == R.id.rl_setting_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.btn_setting_logout) {
            logout();
        }
    }

    /**
     * The login flag, auto-login and token are cleared before the broadcast, so anything that
     * reads UserConfig in response already sees the logged-out state.
     */
    private void logout() {
        UserConfig.setLogin(false);
        UserConfig.setAutoLogin(false);
        UserConfig.setToken("");
        sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT"));
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in its task, and this
        // screen then finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
