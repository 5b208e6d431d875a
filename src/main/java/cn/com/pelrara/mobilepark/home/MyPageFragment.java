/*
 * Builds the "Mine" page and routes each row tap. The header shows login state, name and phone,
 * free-password status, the auto-lock switch and the cache size. Rows that need an account go
 * through startWithLogin. When logged in it opens the target page; otherwise it opens
 * LoginActivity with that row's loginForFunc code. setAutoLock changes auto-lock on the server,
 * with bAutoLocking blocking overlapping requests, and the saved user then redraws the header.
 * handleRereshView and handleFragment also redraw the header, but only after onCreateView has set
 * view.
 */
package cn.com.pelrara.mobilepark.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseFragment;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.card.MyCardCouponActivity;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.freepassword.SupportFreePasswordActivity;
import cn.com.pelrara.mobilepark.invoice.MyInvoiceActivity;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.login.ModifyNickNameActivity;
import cn.com.pelrara.mobilepark.mycar.MyCarListActivity;
import cn.com.pelrara.mobilepark.order.OrderListActivity;
import cn.com.pelrara.mobilepark.park.ParkFavoriteActivity;
import cn.com.pelrara.mobilepark.person.MyParkSpaceActivity;
import cn.com.pelrara.mobilepark.setting.AboutActivity;
import cn.com.pelrara.mobilepark.setting.HelpActivity;
import cn.com.pelrara.mobilepark.setting.SettingActivity;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.RoundImageView;
import cn.com.pelrara.util.view.SwitchButton;

/**
 * 我的：个人信息及各功能入口。未登录时，需要登录的入口先进入登录页（loginForFunc为登录后要去的功能）。
 */
public class MyPageFragment extends BaseFragment implements View.OnClickListener {
    // bound by MyPageFragment_ViewBinding
    LinearLayout ll_ok;
    LinearLayout ll_cancel;
    /**
     * Confirmation panel shown before auto-lock is turned on; ll_ok confirms and ll_cancel closes
     * it.
     */
    RelativeLayout rl_lock_operate;
    RelativeLayout rl_person_info;
    RelativeLayout rl_mycar;
    RelativeLayout rl_myspace;
    RelativeLayout rl_mybill;
    RelativeLayout rl_favorite_parks;
    RelativeLayout rl_my_wallet;
    TextView tv_free_password;
    RelativeLayout rl_free_password;
    SwitchButton sb_auto_lock;
    RelativeLayout rl_auto_lock;
    RelativeLayout rl_help;
    RelativeLayout rl_advice;
    TextView tv_cache_size;
    RelativeLayout rl_clean_cache;
    RelativeLayout rl_about;
    FrameLayout fl_root;
    RoundImageView iv_person_info;
    TextView tv_login_state;
    TextView tv_user_name;
    TextView tv_telno;
    RelativeLayout rl_my_invoice;
    LinearLayout ll_right;

    /**
     * Root view from onCreateView; it is non-null only after inflation, so callbacks check it
     * before touching bound widgets.
     */
    private View view;
    /**
     * True while an auto-lock request is outstanding; both the response callback and the error
     * callback clear it.
     */
    private boolean bAutoLocking = false;

    public MyPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_page_fragment, container, false);
        // Binding must come before the setOnClickListener calls below, because those use the bound
        // fields.
        ButterKnife.bind(this, view);
        ll_ok.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        ll_right.setOnClickListener(this);
        rl_person_info.setOnClickListener(this);
        rl_mycar.setOnClickListener(this);
        rl_myspace.setOnClickListener(this);
        rl_mybill.setOnClickListener(this);
        rl_favorite_parks.setOnClickListener(this);
        rl_my_wallet.setOnClickListener(this);
        rl_free_password.setOnClickListener(this);
        rl_auto_lock.setOnClickListener(this);
        rl_help.setOnClickListener(this);
        rl_advice.setOnClickListener(this);
        rl_clean_cache.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_my_invoice.setOnClickListener(this);
        // 开关只显示状态，点击由整行处理
        sb_auto_lock.setClickable(false);
        // Fills the header at creation. Later refreshes come from handleRereshView, handleFragment
        // and setAutoLock.
        showUserInfo();
        return view;
    }

    /**
     * 显示用户信息、免密支付、自动锁车及缓存大小
     */
    private void showUserInfo() {
        UserBO user = UserConfig.getUser();
        // Both checks are needed: if the logged-in flag is set but no user is stored, the
        // logged-out layout is shown.
        if (UserConfig.isLogin() && user != null) {
            tv_login_state.setVisibility(View.GONE);
            tv_user_name.setVisibility(View.VISIBLE);
            tv_telno.setVisibility(View.VISIBLE);
            tv_user_name.setText(user.getUserName() == null ? "" : user.getUserName());
            // A null or empty phone number shows the unbound-phone text instead of a blank.
            tv_telno.setText(user.getTelNo() == null || user.getTelNo().isEmpty() ? "未绑定手机号" : user.getTelNo());
            sb_auto_lock.setChecked(BitUtils.getBitValue(user.getExtraState(), 1) == 1);
            // Any free-password type above 0 counts as opened; 0 or a negative value shows as not
            // opened.
            tv_free_password.setText(UserConfig.getFreePasswordType() > 0 ? "已开通" : "未开通");
        } else {
            // When logged out, the switch is forced off and the free-password label is blanked, so
            // no earlier user's state remains.
            tv_login_state.setVisibility(View.VISIBLE);
            tv_login_state.setText("登录/注册");
            tv_user_name.setVisibility(View.GONE);
            tv_telno.setVisibility(View.GONE);
            sb_auto_lock.setChecked(false);
            tv_free_password.setText("");
        }
        // Bytes are divided by 1024 twice and shown with two decimals; for example, 3,145,728
        // bytes gives 3.00, shown as "3.00M".
        tv_cache_size.setText(String.format("%.2fM", getCacheSize() / 1024f / 1024f));
    }

    private long getCacheSize() {
        // A detached fragment has no Activity, so the size is reported as 0 rather than reading
        // the cache directories.
        if (getActivity() == null) {
            return 0;
        }
        // Sums the internal and external cache trees. The external directory may be null, which
        // fileSize counts as 0.
        return fileSize(getActivity().getCacheDir()) + fileSize(getActivity().getExternalCacheDir());
    }

    private static long fileSize(File f) {
        // A null or missing path adds 0 bytes. A file adds its length. A directory adds the
        // recursive sum of its entries.
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        // listFiles returns null for a directory it cannot read, and such a directory then adds
        // nothing.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += fileSize(c);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        // Removes only the entries inside the directory; the directory itself is kept.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                // A subdirectory is emptied before it is deleted, because File.delete fails on a
                // non-empty directory. A failed delete is ignored, and its bytes still show in the
                // refreshed size.
                deleteChildren(c);
                c.delete();
            }
        }
    }

    /**
     * 已登录时打开目标页面，否则打开登录页，登录后再进入loginForFunc对应的功能
     */
    private void startWithLogin(Class<?> target, int loginForFunc) {
        if (UserConfig.isLogin()) {
            startActivity(new Intent(getActivity(), target));
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("loginForFunc", loginForFunc);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Each login-guarded row passes its own loginForFunc code; the about row opens without any
        // login check.
        switch (v.getId()) {
            case R.id.ll_right:
                startWithLogin(SettingActivity.class, 6);
                break;
            case R.id.rl_person_info:
                // 登录后（loginForFunc 19）进入个人页面；已登录时修改昵称
                startWithLogin(ModifyNickNameActivity.class, 19);
                break;
            case R.id.rl_mycar:
                startWithLogin(MyCarListActivity.class, 5);
                break;
            case R.id.rl_myspace:
                startWithLogin(MyParkSpaceActivity.class, 8);
                break;
            case R.id.rl_mybill:
                startWithLogin(OrderListActivity.class, 12);
                break;
            case R.id.rl_favorite_parks:
                startWithLogin(ParkFavoriteActivity.class, 4);
                break;
            case R.id.rl_my_wallet:
                startWithLogin(MyCardCouponActivity.class, 13);
                break;
            case R.id.rl_free_password:
                startWithLogin(SupportFreePasswordActivity.class, 14);
                break;
            case R.id.rl_help:
                startWithLogin(HelpActivity.class, 15);
                break;
            case R.id.rl_my_invoice:
                startWithLogin(MyInvoiceActivity.class, 20);
                break;
            case R.id.rl_advice:
                // When logged in, feedback goes through the application object; otherwise login
                // opens with code 16.
                if (UserConfig.isLogin()) {
                    PelraraApplication.getInstance().sendAdvice();
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("loginForFunc", 16);
                    startActivity(intent);
                }
                break;
            case R.id.rl_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.rl_clean_cache:
                deleteChildren(getActivity().getCacheDir());
                deleteChildren(getActivity().getExternalCacheDir());
                tv_cache_size.setText(String.format("%.2fM", getCacheSize() / 1024f / 1024f));
                showToast("缓存已清除");
                break;
            case R.id.rl_auto_lock:
                // When not logged in, login opens with code -1, and the method returns so the
                // switch and panel stay untouched.
                if (!UserConfig.isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("loginForFunc", -1);
                    startActivity(intent);
                    return;
                }
                // The switch is not clickable, so isChecked reflects the state last drawn by
                // showUserInfo from the stored user.
                if (sb_auto_lock.isChecked()) {
                    // 关闭自动锁车无需确认
                    setAutoLock(0);
                } else {
                    // Turning auto-lock on asks first: the confirmation panel slides in, and ll_ok
                    // or ll_cancel decides.
                    rl_lock_operate.setVisibility(View.VISIBLE);
                    rl_lock_operate.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear));
                }
                break;
            case R.id.ll_ok:
                // The panel is hidden without the disappear animation, and then enabling is sent
                // to the server.
                rl_lock_operate.setVisibility(View.GONE);
                setAutoLock(1);
                break;
            case R.id.ll_cancel:
                rl_lock_operate.setVisibility(View.GONE);
                rl_lock_operate.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear));
                break;
        }
    }

    /**
     * 设置自动锁车（1开启，0关闭），成功后更新本地用户的extraState
     */
    private void setAutoLock(final int flag) {
        // A tap while a request is pending is dropped, not queued.
        if (bAutoLocking) {
            return;
        }
        bAutoLocking = true;
        Map<String, String> map = new HashMap<String, String>();
        // The user id and the 1 or 0 flag are both sent as strings.
        map.put("userID", UserConfig.getUserID() + "");
        map.put("value", flag + "");
        NetUtil.request(getActivity(), NetUrl.autoLockCarURL(), map, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo response) {
                bAutoLocking = false;
                // The flag is written to the stored user's extraState and saved only when the
                // server reports success and a user is still stored. showUserInfo then reads the
                // new value.
                if (response != null && response.isSuccess() && UserConfig.getUser() != null) {
                    UserBO user = UserConfig.getUser();
                    user.setExtraState(flag);
                    UserConfig.setUser(user);
                    showToast(flag == 1 ? "已开启自动锁车" : "已关闭自动锁车");
                } else {
                    // Shows the server's message when it is non-empty; otherwise it shows a
                    // generic failure text.
                    showToast(response != null && response.getMessage() != null && !response.getMessage().isEmpty()
                            ? response.getMessage() : "设置失败");
                }
                // Redraws after both success and failure so the switch matches the saved user. The
                // redraw is skipped if the layout was never created.
                if (view != null) {
                    showUserInfo();
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String msg) {
                // On a network error the busy flag is cleared but nothing is redrawn, so the
                // switch keeps its previous state.
                bAutoLocking = false;
                showToast("连接超时，请稍后重试");
            }
        }, null);
    }

    @Override
    public void handleRereshView() {
        if (view != null) {
            showUserInfo();
        }
    }

    @Override
    public void handleFragment(Intent intent) {
        // A null intent, a null action, or a layout not yet created ends the call before any
        // widget is touched.
        if (intent == null || intent.getAction() == null || view == null) {
            return;
        }
        // 手机号绑定、昵称修改或车辆锁定设置变化后刷新个人信息
        if (intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_TEL_BIND_SUCCESS")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCADT_REFRESH_USER_INFO")
                || intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_SUCCESS")) {
            showUserInfo();
        }
    }
}
