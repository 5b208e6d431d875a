/*
 * Robolectric tests of the app's start: the stub server, the application, then WelcomeActivity and
 * the screen it opens. A user who is not logged in is led to LoginActivity, whose visible views
 * are printed through describe. A logged-in user is led to V3HomeActivity. Pressing back and
 * destroying the splash before initialisation ends must leave no screen started. Each test calls
 * start itself, and tearDown stops the server.
 */
package cn.com.pelrara.mobilepark.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.home.V3HomeActivity;
import cn.com.pelrara.mobilepark.login.LoginActivity;

/**
 * The app's start as the launcher does it (the README's start command): the replacement server on
 * this machine, the application, WelcomeActivity, then the screen it opens, printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * Built with the test class instance; nothing runs until a test calls start.
     */
    private final TestSupport support = new TestSupport();

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void newUserIsLedFromWelcomeToLogin() throws Exception {
        support.start();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        final Intent[] next = new Intent[1];
        // Welcome opens the next screen some time after setup, so the started intent is polled for
        // until one appears.
        TestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        // The printout starts with a line like "== LoginActivity" followed by one line per visible
        // control.
        StringBuilder screen = new StringBuilder("== " + login.getClass().getSimpleName() + "\n");
        describe(login.getWindow().getDecorView(), screen);
        System.out.println(screen);
        // The only assertion on the login screen is that the username field exists.
        assertNotNull(login.findViewById(cn.com.pelrara.mobilepark.R.id.et_username));
    }

    @Test
    public void loggedInUserIsLedFromWelcomeToHome() throws Exception {
        support.start();
        // Logging in before Welcome is built makes it go to the home screen and finish.
        support.login("13900000001");
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.waitFor(() -> welcome.isFinishing());
        assertEquals(V3HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOpensNothingOnceTheAppIsReady() throws Exception {
        support.start();
        // With isInitDone false the splash cannot go on and waits.
        PelraraApplication.getInstance().isInitDone = false;
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back is pressed and the activity is paused, stopped and destroyed, all before
        // initialisation is marked done.
        welcome.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        welcome.pause().stop().destroy();
        // Only now is initialisation marked done; the 1.5 s sleep gives any pending step time to
        // run, and still no screen may start.
        PelraraApplication.getInstance().isInitDone = true;
        Thread.sleep(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The visible texts and controls of a view tree, one a line. */
    private static void describe(View view, StringBuilder out) {
        // Returning before the child loop skips a hidden view together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String kind = view.getClass().getSimpleName();
        // EditText and CompoundButton are TextViews too, so they must be checked before the plain
        // TextView case; an EditText prints as "[EditText] text (hint)".
        if (view instanceof EditText) {
            out.append("[").append(kind).append("] ").append(((EditText) view).getText())
                    .append(" (").append(((EditText) view).getHint()).append(")\n");
        } else if (view instanceof CompoundButton) {
            // A checked box prints "[x] label" and an unchecked one "[ ] label".
            out.append("[").append(((CompoundButton) view).isChecked() ? "x" : " ").append("] ")
                    .append(((TextView) view).getText()).append("\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A clickable TextView with text OK prints "<OK>", a plain one just OK; TextViews with
            // empty text print nothing.
            out.append(view.isClickable() ? "<" + ((TextView) view).getText() + ">" : ((TextView) view).getText()).append("\n");
        } else if (view instanceof ImageView && view.isClickable() && view.getId() != View.NO_ID) {
            out.append("<").append(kind).append(" ").append(view.getResources().getResourceEntryName(view.getId())).append(">\n");
        }
        // A group may print its own line before its children, which follow in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
