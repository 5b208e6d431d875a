package cn.com.pelrara.mobilepark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.Callable;

import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;
import stubserver.StubServer;
import stubserver.Store;

/**
 * For the login/setting and msg/visitor/findcar tests: the replacement server started in-process
 * on a free port and set as the app's server URL, a user logged in through UserConfig, and a wait
 * that runs the main looper until a request's callback has run.
 */
public class LoginMsgTestSupport {

    public final StubServer server = new StubServer();

    public LoginMsgTestSupport start() throws Exception {
        server.start(0);
        SharedPrefTool.setValue("SP_SYSCONFIG", "SERVER_URL", server.baseUrl());
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** A user the server knows, logged in on the app as LoginActivity leaves it. */
    public Store.User login(String telNo) {
        Store.User user = server.store.userByTel(telNo);
        if (user == null) {
            user = server.store.newUser(telNo);
        }
        user.appToken = UUID.randomUUID().toString();
        UserBO bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(user), UserBO.class);
        UserConfig.setLogin(true);
        UserConfig.setUserID(user.userID);
        UserConfig.setToken(user.appToken);
        UserConfig.setUser(bo);
        return user;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
