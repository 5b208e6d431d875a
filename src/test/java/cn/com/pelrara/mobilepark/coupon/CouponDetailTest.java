/*
 * Opens a coupon's detail screen from a store coupon converted to the app's type and drives its
 * operation menu. One test gives the coupon to a second user and checks that the owner and plate
 * changed in the store. The other changes the plate by picking from a dialog. setUp does not log
 * in, since each test logs in its own way: after creating the second user, or with extra plates.
 */
package cn.com.pelrara.mobilepark.coupon;

import static cn.com.pelrara.mobilepark.CardOrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.pelrara.mobilepark.CardOrderTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkeleDiscont;
import cn.com.pelrara.util.view.InputPlateView;
import stubserver.CardRoutes;
import stubserver.StubServer;
import stubserver.Store;

/** A coupon's detail, giving it to another user, and changing its plate. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailTest {
    /**
     * Phone of the second user, who receives the coupon.
     */
    private static final String OTHER_TEL = "13900000002";
    private CardOrderTestSupport support;

    @Before
    public void setUp() throws Exception {
        // No login here; each test logs in after its own setup.
        support = new CardOrderTestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private NewCouponDetailActivity openDetail(Store.Coupon coupon) {
        // Gson round trip giving the object the screen reads from its coupon extra.
        AppParkeleDiscont bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(coupon), AppParkeleDiscont.class);
        return Robolectric.buildActivity(NewCouponDetailActivity.class, new Intent().putExtra("coupon", bo))
                .setup().get();
    }

    /** Taps the entry of the operation menu whose text is the label. */
    private static void operate(NewCouponDetailActivity detail, String label) {
        // The operation list is opened from the title's right image before its rows are read.
        detail.findViewById(R.id.base_title_right_img).performClick();
        ListView list = (ListView) detail.findViewById(R.id.lv_coupon_operate);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by their label text, so the test does not depend on menu order.
            if (label.equals(((android.widget.TextView) row.findViewById(R.id.tv_operate_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when no row has the label, instead of passing without any action.
        throw new AssertionError("no operation " + label);
    }

    @Test
    public void giveToAnotherUser() throws Exception {
        // The receiving user exists in the store before the give screen looks up its phone.
        Store.User other = support.store.newUser(OTHER_TEL);
        support.login();
        Store.DiscountType type = support.discountType("5元停车券", 5, 1);
        final Store.Coupon coupon = CardRoutes.issueCoupon(support.store, type, support.user.userID,
                CardOrderTestSupport.PLATE);

        NewCouponDetailActivity detail = openDetail(coupon);
        assertEquals(coupon.discountCode,
                ((android.widget.TextView) detail.findViewById(R.id.tv_coupon_code)).getText().toString());
        operate(detail, "转赠");
        // The menu click starts the give screen after a delay, so the test waits before taking the
        // intent.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent give = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CouponGiveActivity.class.getName(), give.getComponent().getClassName());
        // -1 as the default makes a missing showType extra fail this check.
        assertEquals(0, give.getIntExtra("showType", -1));

        final CouponGiveActivity giveActivity = Robolectric.buildActivity(CouponGiveActivity.class, give).setup().get();
        ((EditText) giveActivity.findViewById(R.id.coupon_give_telphone)).setText(OTHER_TEL);
        ((InputPlateView) giveActivity.findViewById(R.id.ip_view)).setPlate("鄂B88888");
        giveActivity.findViewById(R.id.bSubmit).performClick();
        waitFor(() -> giveActivity.isFinishing());
        // The store's coupon record itself now belongs to the other user with the new plate.
        assertEquals(other.userID, coupon.userID);
        assertEquals("鄂B88888", coupon.plate);
    }

    @Test
    public void changePlate() throws Exception {
        // Logs in with two plates; item 0 of the plate dialog is expected to give the second
        // plate.
        Store.User user = support.login(CardOrderTestSupport.TEL, CardOrderTestSupport.PLATE, "鄂A99999");
        Store.DiscountType type = support.discountType("5元停车券", 5, 0);
        final Store.Coupon coupon = CardRoutes.issueCoupon(support.store, type, user.userID, CardOrderTestSupport.PLATE);

        NewCouponDetailActivity detail = openDetail(coupon);
        operate(detail, "更换车牌");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "鄂A99999".equals(coupon.plate));
    }
}
