/*
 * Exercises LoginActivity's SMS-code login on a stub server. The main test waits for the number
 * rules fetched on open, then requests a code. Login is refused first for an unticked agreement
 * and then for a wrong code, before the right code logs in and starts the screen chosen by
 * loginForFunc. Other tests check that a known user's no-password record shows on the home
 * screen's my tab, and that a short number never reaches the server. They also check that the
 * agreement links and the skip button open the right screens. noticePage is public and static, so
 * it can be called without a test instance.
 */
package cn.com.pelrara.mobilepark.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.setting.SettingActivity;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;
import stubserver.Store;

/** Log in by SMS code, its refusals, skip, and the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String TEL = "13800000002";
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Builds the login screen with the loginForFunc extra; in the first test, 6 must lead to
     * SettingActivity after login.
     */
    private LoginActivity open(int loginForFunc) {
        Intent intent = new Intent().putExtra("loginForFunc", loginForFunc);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void codeLoginLandsOnTheScreenOfLoginForFunc() throws Exception {
        final LoginActivity activity = open(6);
        // on open the screen fetches the number rules into the "regInfo" prefs
        TestSupport.waitFor(() -> support.server.store.telNumberRegExp.equals(SharedPrefTool.getValue("regInfo", "phoneNumberReg", null)));
        ((EditText) activity.findViewById(R.id.et_username)).setText(TEL);
        final Button getCode = activity.findViewById(R.id.btn_getSMSCode);
        getCode.performClick();
        // the server's answer starts the countdown on the button
        TestSupport.waitFor(() -> getCode.getText().toString().matches("\\d+秒"));
        // The countdown alone does not prove the code reached the store, so the stored code for
        // the number under "1" is checked too.
        assertNotNull(support.server.store.lastSmsCode(TEL, "1"));

        // unticked agreement
        ((EditText) activity.findViewById(R.id.et_password)).setText("000000");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请先同意服务协议和隐私协议", ShadowToast.getTextOfLatestToast());

        // wrong code: the server's message, with 密码 shown as 验证码
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        // The real code is read first so that the wrong one can be picked as whichever of 000000
        // and 111111 differs from it.
        Store.SmsCode code = support.server.store.lastSmsCode(TEL, "1");
        ((EditText) activity.findViewById(R.id.et_password)).setText(code.code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_login).performClick();
        // This refusal comes back from the server, so the toast is awaited, and the user must
        // still be logged out.
        TestSupport.waitFor(() -> "用户名或验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserConfig.isLogin());

        ((EditText) activity.findViewById(R.id.et_password)).setText(code.code);
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> activity.isFinishing());
        assertTrue(UserConfig.isLogin());
        // UserConfig must hold the same user ID and token as the store's record for the number.
        assertEquals(support.server.store.userByTel(TEL).userID, UserConfig.getUserID());
        assertEquals(support.server.store.userByTel(TEL).appToken, UserConfig.getToken());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void knownUserSeesTheirNoPasswordChannelOnTheMyTab() throws Exception {
        // a user whose record holds a signed WeChat no-password channel
        Store.FreePassword wechat = new Store.FreePassword();
        // newUser creates the account before login, so the login finds an existing user who
        // already owns this no-password record.
        wechat.freepasswordinfoid = support.server.store.nextID();
        wechat.userID = support.server.store.newUser(TEL).userID;
        wechat.freePasswordType = 2;
        wechat.invalid = 1;
        support.server.store.freePasswords.add(wechat);
        final LoginActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.et_username)).setText(TEL);
        activity.findViewById(R.id.btn_getSMSCode).performClick();
        TestSupport.waitFor(() -> support.server.store.lastSmsCode(TEL, "1") != null);
        ((EditText) activity.findViewById(R.id.et_password)).setText(support.server.store.lastSmsCode(TEL, "1").code);
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> activity.isFinishing());
        // The home screen is opened after login, and its my tab must label the record 已开通
        // (opened).
        V3HomeActivity home = support.open(V3HomeActivity.class, null);
        assertEquals("已开通", TestSupport.text(home.findViewById(R.id.fl_my), R.id.tv_free_password));
    }

    @Test
    public void shortNumberIsRefused() throws Exception {
        LoginActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.et_username)).setText("1380");
        // A four-digit number is stopped before any code is sent: the store records no code and
        // some toast appears, though its text is not checked.
        activity.findViewById(R.id.btn_getSMSCode).performClick();
        assertTrue(support.server.store.smsCodes.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }

    /** The page LoginNoticeActivity loads for the intent, read from the app's assets. */
    public static String noticePage(Intent notice) throws Exception {
        assertEquals(LoginNoticeActivity.class.getName(), notice.getComponent().getClassName());
        LoginNoticeActivity page = Robolectric.buildActivity(LoginNoticeActivity.class, notice).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The web view must load exactly the URL passed in contentUrl.
        assertEquals(notice.getStringExtra("contentUrl"), url);
        try (java.util.Scanner in = new java.util.Scanner(page.getAssets().open(url.replace("file:///android_asset/", "")), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole file
            // as one string.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void skipOpensHomeAndNoticeOpensTheAgreement() throws Exception {
        LoginActivity activity = open(0);
        activity.findViewById(R.id.tv_loin_notice).performClick();
        Intent notice = shadowOf(activity).getNextStartedActivity();
        // The title extra 服务协议 (service agreement) must match the <title> of the page that is
        // loaded.
        assertEquals("服务协议", notice.getStringExtra("contentTittle"));
        assertTrue(noticePage(notice).contains("<title>服务协议</title>"));
        activity.findViewById(R.id.tv_provicy).performClick();
        assertTrue(noticePage(shadowOf(activity).getNextStartedActivity()).contains("<title>隐私协议</title>"));

        // Skip must start V3HomeActivity and finish the login screen.
        activity.findViewById(R.id.tv_skip).performClick();
        assertEquals(V3HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
