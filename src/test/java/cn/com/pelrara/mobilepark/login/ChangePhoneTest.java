/*
 * Covers changing a phone number and binding one when none is set, on a stub server. The change
 * path first verifies the old number with an SMS code on CheckOldTelActivity, which finishes and
 * starts TelBindActivity with showType 1. The new number is then bound with a second code. The
 * bind-only path clears the number in both the store and the app's saved user before opening
 * TelBindActivity directly. Both paths check the toast, the server's user record and UserConfig's
 * cached user. Codes are read from the stub server's store rather than guessed.
 */
package cn.com.pelrara.mobilepark.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import stubserver.Store;

/** Verify the old number by code, then bind the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {
    private static final String OLD_TEL = "13800000003";
    private static final String NEW_TEL = "13800000004";
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void checkOldNumberThenBindTheNewOne() throws Exception {
        Store.User user = support.login(OLD_TEL);
        final CheckOldTelActivity check = Robolectric.buildActivity(CheckOldTelActivity.class).setup().get();
        // The check screen shows the logged-in number as read from the saved user.
        assertEquals(OLD_TEL, ((TextView) check.findViewById(R.id.tel)).getText().toString());
        check.findViewById(R.id.tv_get_code).performClick();
        // The code request is asynchronous, so the test polls the store for the latest code for
        // the old number under "5".
        TestSupport.waitFor(() -> support.server.store.lastSmsCode(OLD_TEL, "5") != null);
        ((EditText) check.findViewById(R.id.et_code)).setText(support.server.store.lastSmsCode(OLD_TEL, "5").code);
        // Calls the click handler directly, passing null for the view.
        check.checkTel(null);
        TestSupport.waitFor(() -> check.isFinishing());
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(TelBindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("showType", 0));

        final TelBindActivity bind = Robolectric.buildActivity(TelBindActivity.class, next).setup().get();
        // With showType 1 the bind screen labels its number field 新手机号 (new phone number).
        assertEquals("新手机号", ((TextView) bind.findViewById(R.id.tv_tel)).getText().toString());
        ((EditText) bind.findViewById(R.id.et_tel)).setText(NEW_TEL);
        bind.findViewById(R.id.tv_get_code).performClick();
        // Codes for binding are looked up under "4", unlike the check step's "5".
        TestSupport.waitFor(() -> support.server.store.lastSmsCode(NEW_TEL, "4") != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(support.server.store.lastSmsCode(NEW_TEL, "4").code);
        bind.bindTel(null);
        TestSupport.waitFor(() -> bind.isFinishing());
        assertEquals("更改手机号成功!", ShadowToast.getTextOfLatestToast());
        // Both the app's cached user and the server's record must carry the new number.
        assertEquals(NEW_TEL, UserConfig.getUser().getTelNo());
        assertEquals(NEW_TEL, user.telNo);
    }

    @Test
    public void bindWhenNoneIsBound() throws Exception {
        Store.User user = support.login("13800000005");
        // Clearing the number in the store and in UserConfig's saved user makes both sides agree
        // that no phone is bound.
        user.telNo = null;
        cn.com.pelrara.mobilepark.bo.UserBO bo = UserConfig.getUser();
        bo.setTelNo(null);
        UserConfig.setUser(bo);
        // Opened without showType, the bind screen starts with an empty number field, and success
        // reads 绑定手机成功! rather than the change message.
        final TelBindActivity bind = Robolectric.buildActivity(TelBindActivity.class).setup().get();
        assertEquals("", ((EditText) bind.findViewById(R.id.et_tel)).getText().toString());
        ((EditText) bind.findViewById(R.id.et_tel)).setText(NEW_TEL);
        bind.findViewById(R.id.tv_get_code).performClick();
        TestSupport.waitFor(() -> support.server.store.lastSmsCode(NEW_TEL, "4") != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(support.server.store.lastSmsCode(NEW_TEL, "4").code);
        bind.bindTel(null);
        TestSupport.waitFor(() -> bind.isFinishing());
        assertEquals("绑定手机成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_TEL, user.telNo);
        assertEquals(NEW_TEL, UserConfig.getUser().getTelNo());
    }
}
