package cn.com.pelrara.util.netutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.login.LoginActivity;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;
import stubserver.StubServer;
import stubserver.Store;

/**
 * LoginActivity's requests go through NetUtil to the replacement server, started in-process on a
 * free port, and their callbacks show the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetUtilServerTest {

    private static final String TEL = "13912345678";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(0);
        SharedPrefTool.setValue("SP_SYSCONFIG", "SERVER_URL", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the request's callback has run). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("no answer from the server", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void smsCodeAndLogin() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity activity = controller.get();
        // On open the screen fetches the number rules; they arrive in the "regInfo" prefs.
        waitFor(() -> SharedPrefTool.getValue("regInfo", "phoneNumberReg", null) != null);
        assertEquals(server.store.telNumberRegExp, SharedPrefTool.getValue("regInfo", "phoneNumberReg", null));

        ((EditText) activity.findViewById(R.id.et_username)).setText(TEL);
        final Button getCode = activity.findViewById(R.id.btn_getSMSCode);
        getCode.performClick();
        // The server issued a code; the answer starts the 60 s countdown on the button.
        waitFor(() -> getCode.getText().toString().endsWith("秒"));
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("\\d+秒"));
        Store.SmsCode code = server.store.lastSmsCode(TEL, "1");
        assertNotNull(code);

        ((EditText) activity.findViewById(R.id.et_password)).setText(code.code);
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> UserConfig.isLogin());
        Store.User user = server.store.userByTel(TEL);
        assertEquals(user.userID, UserConfig.getUserID());
        assertEquals(user.appToken, UserConfig.getToken());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(V3HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
