/*
 * A Robolectric test of SettingActivity with a logged-in user from the stub server. It checks that
 * the phone number is shown and that each row starts its screen. It then checks that logging out
 * clears the login and starts LoginActivity. Each click is followed at once by reading the next
 * started intent, since next consumes one intent per call.
 */
package cn.com.pelrara.mobilepark.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.CheckOldTelActivity;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.mobilepark.login.ModifyNickNameActivity;

/** Settings show the user and lead to nickname, phone, help, about; log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Started before each test and stopped after it, so the login made in the test lives only for
     * that test.
     */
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
     * getNextStartedActivity removes the intent it returns, so a second call gives the intent of
     * the next click, not the same one again.
     */
    private String next(SettingActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsUserLinksAndLogsOut() throws Exception {
        support.login("13800000008");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The number shown is the one the user logged in with.
        assertEquals("13800000008", ((TextView) activity.findViewById(R.id.tv_setting_tel)).getText().toString());
        activity.findViewById(R.id.rl_setting_nickname).performClick();
        assertEquals(ModifyNickNameActivity.class.getName(), next(activity));
        activity.findViewById(R.id.rl_setting_tel).performClick();
        assertEquals(CheckOldTelActivity.class.getName(), next(activity));
        activity.findViewById(R.id.rl_setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(activity));
        // One tap both clears the saved login, as UserConfig.isLogin shows, and starts
        // LoginActivity.
        activity.findViewById(R.id.btn_setting_logout).performClick();
        assertFalse(UserConfig.isLogin());
        assertEquals(LoginActivity.class.getName(), next(activity));
    }
}
