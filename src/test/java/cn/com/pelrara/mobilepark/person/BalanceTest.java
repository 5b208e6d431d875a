/*
 * Drives the withdraw and recharge screens against a stub server that ParkSpaceTestSupport starts
 * and logs into before each test and stops after it. The withdraw test seeds a wallet balance,
 * asks for an SMS code, fills the form and accepts the confirmation dialog. It then checks the
 * store for the reduced balance and a balance-change record. The recharge test checks the
 * empty-amount toast, places one order per payment channel, and checks that pending orders are
 * recorded while the wallet stays at zero. The screens talk to the server asynchronously, so
 * results are read from the stub store through waitFor polling.
 */
package cn.com.pelrara.mobilepark.person;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import stubserver.Store;

/** Withdraw part of the balance with an SMS code. Recharge through the chosen channel. */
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
        // The balance extra passed to the screen matches the seeded wallet, so the screen and the
        // server agree: 100.00 minus the 30 typed below gives the 70.00 awaited later.
        support.store.wallet(support.user.userID).balance = new BigDecimal("100.00");
        final WithdrawCashActivity withdraw = Robolectric.buildActivity(WithdrawCashActivity.class,
                new Intent().putExtra("balance", "100.00")).setup().get();
        withdraw.findViewById(R.id.btn_get_code).performClick();
        // The code field can only be filled once the server has issued a code, so the test polls
        // the store before reading it.
        waitFor(() -> support.store.lastSmsCode(ParkSpaceTestSupport.TEL, "4") != null);

        ((EditText) withdraw.findViewById(R.id.et_cash)).setText("30");
        ((EditText) withdraw.findViewById(R.id.et_code)).setText(support.store.lastSmsCode(ParkSpaceTestSupport.TEL, "4").code);
        ((EditText) withdraw.findViewById(R.id.et_alipay)).setText("zhangsan@example.com");
        ((EditText) withdraw.findViewById(R.id.et_name)).setText("张三");
        withdraw.findViewById(R.id.btn_ok).performClick();
        // Pressing OK only raises a confirmation dialog; the withdrawal request goes out when its
        // positive button is clicked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // BigDecimal.equals also compares scale, so the store must hold exactly 70.00 and not 70
        // for this wait to end.
        waitFor(() -> new BigDecimal("70.00").equals(support.store.wallet(support.user.userID).balance));
        waitFor(withdraw::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        // The first recorded balance change must be the withdrawal itself as a negative amount,
        // compared as a double within 0.001.
        assertEquals(-30.0, support.store.balanceChanges.get(0).changeBalance, 0.001);
    }

    /**
     * Types an amount, presses OK and accepts the confirmation dialog; both recharge channels in
     * the test below go through it.
     */
    private static void confirm(RechargeActivity recharge, String amount) {
        ((EditText) recharge.findViewById(R.id.et_recharge)).setText(amount);
        recharge.findViewById(R.id.btn_ok).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rechargeThroughTheChosenChannel() throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.btn_ok).performClick();
        // With the amount field still empty, OK shows a toast instead of a dialog, so no order is
        // created yet.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        // Alipay (the default): the server's recharge order ends at the app's signature check
        confirm(recharge, "50");
        waitFor(() -> "验签错误".equals(ShadowToast.getTextOfLatestToast()));
        // WeChat, with its client on the phone
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package under the WeChat client's package name lets the screen accept that
        // channel before its checkbox is ticked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        recharge.findViewById(R.id.cb_wx).performClick();
        // Clearing toasts keeps the earlier, identical signature-check toast from ending the next
        // wait at once.
        ShadowToast.reset();
        confirm(recharge, "20.5");
        waitFor(() -> "验签错误".equals(ShadowToast.getTextOfLatestToast()));
        List<Store.PendingOrder> orders = support.store.pendingOrders;
        assertEquals(2, orders.size());
        // Amounts are stored with two decimals, so the typed 20.5 becomes 20.50; the pay type
        // follows the channel selected when each order was placed.
        assertEquals("50.00/1", orders.get(0).amountPayable + "/" + orders.get(0).payType);
        assertEquals("20.50/2", orders.get(1).amountPayable + "/" + orders.get(1).payType);
        // No recharge completes, so the wallet stays at zero and the recharge screen stays open.
        assertEquals(0, support.store.wallet(support.user.userID).balance.signum());
        assertFalse(recharge.isFinishing());

        // The title bar's right image opens the recharge history list.
        recharge.findViewById(R.id.base_title_right_img).performClick();
        Intent history = shadowOf(recharge).getNextStartedActivity();
        assertEquals(RechargeListActivity.class.getName(), history.getComponent().getClassName());
    }
}
