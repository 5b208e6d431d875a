package cn.com.pelrara.mobilepark.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.login.LoginActivity;

/** Job 1: the splash waits for the application's setup, then opens login or home. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private String openedFromSplash() throws Exception {
        final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void loggedOutOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), openedFromSplash());
    }

    @Test
    public void loggedInOpensHome() throws Exception {
        support.login("13900000001");
        assertEquals(V3HomeActivity.class.getName(), openedFromSplash());
    }
}
