/*
 * Walks the no-password payment screens against the server that CardOrderTestSupport starts: the
 * list and its notice, a signed row's detail, the hand-off of an unsigned row to the Alipay app,
 * choosing a default, and unsigning. The test seeds one signed WeChat entry (type 2, invalid 1)
 * and marks the Alipay package installed. It then judges each step by its effect on the shared
 * Store: freePayTypes for the default and the entry's invalid flag for the unsign.
 */
package cn.com.pelrara.mobilepark.freepassword;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppFreePasswordInfo;
import cn.com.pelrara.mobilepark.login.LoginActivityTest;
import stubserver.Store;

/** The no-password payment list, signing (handed to Alipay), default and unsign. */
@RunWith(RobolectricTestRunner.class)
public class FreePasswordTest {
    /**
     * Created per test, and setUp's start() and login() give a logged-in user and a Store the test
     * can seed.
     */
    private CardOrderTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new CardOrderTestSupport().start();
        support.login();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void signAlipaySetWechatDefaultThenUnsign() throws Exception {
        // The entry is captured in a final local because the last wait reads its invalid flag
        // after the unsign.
        final Store.FreePassword wechat = new Store.FreePassword();
        wechat.freepasswordinfoid = support.store.nextID();
        wechat.userID = support.user.userID;
        wechat.freePasswordType = 2;
        wechat.invalid = 1;
        support.store.freePasswords.add(wechat);
        // Registers the package name with the shadow package manager, so an installed-app check
        // finds it.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);

        final SupportFreePasswordActivity list = Robolectric.buildActivity(SupportFreePasswordActivity.class)
                .setup().get();
        final LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_support_data);
        // Rows appear only once the server's list has arrived, hence the wait.
        waitFor(() -> rows.getChildCount() == 3);
        list.findViewById(R.id.tv_free_passwprd_note).performClick();
        // noticePage reads the page handed to the started activity, and the title picks out the
        // no-password notice.
        assertTrue(LoginActivityTest.noticePage(shadowOf(list).getNextStartedActivity()).contains("<title>免密支付说明</title>"));

        // the signed WeChat row opens its detail
        rows.getChildAt(1).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(FreePasswordDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(2, ((AppFreePasswordInfo) detailIntent.getSerializableExtra("appFreePassword")).getFreePasswordType());

        // the unsigned Alipay row hands the signing address to Alipay
        rows.getChildAt(0).performClick();
        // The list finishes itself after the hand-off, which is why the started view intent is
        // read only after that.
        waitFor(() -> list.isFinishing());
        Intent sign = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sign.getAction());
        assertTrue(sign.getDataString().startsWith("alipays://"));

        final FreePasswordDetailActivity detail = Robolectric.buildActivity(FreePasswordDetailActivity.class,
                detailIntent).setup().get();
        // Resets the locally kept default to -1 before btn_ok, so no type counts as default yet.
        cn.com.pelrara.mobilepark.config.UserConfig.setFreePasswordType(-1);
        detail.findViewById(R.id.btn_ok).performClick();
        // Integer.valueOf(2).equals(...) stays false, not failing, while the map has no entry for
        // the user yet.
        waitFor(() -> Integer.valueOf(2).equals(support.store.freePayTypes.get(support.user.userID)));

        // reopened, the list puts the default first and shows each row's state
        SupportFreePasswordActivity again = Robolectric.buildActivity(SupportFreePasswordActivity.class).setup().get();
        final LinearLayout shown = (LinearLayout) again.findViewById(R.id.ll_support_data);
        waitFor(() -> shown.getChildCount() == 3);
        // Each row's tag holds its AppFreePasswordInfo. Type 2 now sits first as the default.
        assertEquals(2, ((AppFreePasswordInfo) shown.getChildAt(0).getTag()).getFreePasswordType());
        assertTrue(shown.getChildAt(0).findViewById(R.id.tv_free_password_state).isShown());
        assertEquals("默认", CardOrderTestSupport.text(shown.getChildAt(0), R.id.tv_free_password_state));
        // The second row, still unsigned, shows the add icon.
        assertTrue(shown.getChildAt(1).findViewById(R.id.iv_free_add).isShown());

        ((CompoundButton) detail.findViewById(R.id.sb_open_free_password)).setChecked(false);
        // Unchecking the switch opens this confirmation sheet instead of unsigning at once.
        View sheet = detail.findViewById(R.id.rl_close_freepassword);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        detail.findViewById(R.id.ll_unsign_ok).performClick();
        Animation out = sheet.getAnimation();
        if (out != null) {
            // the host plays the sheet's closing animation to its end
            long start = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
            // The first call starts the animation at start. The second, past its duration, ends
            // it, so its end handling runs.
            out.getTransformation(start, new Transformation());
            out.getTransformation(start + out.getDuration() + 1000, new Transformation());
        }
        // invalid 0 on the shared entry shows that the unsign reached the server.
        waitFor(() -> wechat.invalid == 0);
    }
}
