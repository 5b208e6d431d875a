package cn.com.pelrara.mobilepark.person;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;

/** Issue 14, job 5: withdraw part of the balance with an SMS code; the recharge screen's confirm. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
    private ParkSpaceTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ParkSpaceTestSupport().start();
        support.login();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void withdrawWithACode() throws Exception {
        support.store.wallet(support.user.userID).balance = new BigDecimal("100.00");
        final WithdrawCashActivity withdraw = Robolectric.buildActivity(WithdrawCashActivity.class,
                new Intent().putExtra("balance", "100.00")).setup().get();
        withdraw.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> support.store.lastSmsCode(ParkSpaceTestSupport.TEL, "4") != null);

        ((EditText) withdraw.findViewById(R.id.et_cash)).setText("30");
        ((EditText) withdraw.findViewById(R.id.et_code)).setText(support.store.lastSmsCode(ParkSpaceTestSupport.TEL, "4").code);
        ((EditText) withdraw.findViewById(R.id.et_alipay)).setText("zhangsan@example.com");
        ((EditText) withdraw.findViewById(R.id.et_name)).setText("张三");
        withdraw.findViewById(R.id.btn_ok).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> new BigDecimal("70.00").equals(support.store.wallet(support.user.userID).balance));
        waitFor(withdraw::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        assertEquals(-30.0, support.store.balanceChanges.get(0).changeBalance, 0.001);
    }

    @Test
    public void rechargeConfirm() throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.et_recharge)).setText("50");
        recharge.findViewById(R.id.rl_zfb).performClick();
        recharge.findViewById(R.id.btn_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(recharge::isFinishing);
        assertTrue(shadowOf(recharge).getResultIntent().getBooleanExtra("isSucceed", false));

        recharge.findViewById(R.id.base_title_right_img).performClick();
        Intent history = shadowOf(recharge).getNextStartedActivity();
        assertEquals(RechargeListActivity.class.getName(), history.getComponent().getClassName());
    }
}
