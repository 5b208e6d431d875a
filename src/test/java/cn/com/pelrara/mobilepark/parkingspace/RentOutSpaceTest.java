/*
 * Exercises the owner's side of renting out a space against the stub server's Store. The first
 * test sets a continuous offer in ParkSpaceSetRentActivity, launched from ParkSpaceRentActivity.
 * It checks the stored offer and the result handed back, then reopens the rent screen to see the
 * offer published and pauses it. The second test drives the repeat-day pickers on their own. The
 * third seeds three balance changes, of which only the space's income may appear in
 * ChangeListActivity, and opens that record.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.text;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkingSpace;
import stubserver.StubServer;
import stubserver.Store;

/** Rent out my space: set it (continuous, price), see it published, pause it; the repeat-day pickers; the income list and one record. */
@RunWith(RobolectricTestRunner.class)
public class RentOutSpaceTest {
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
    public void setPublishAndPause() throws Exception {
        Store.Space space = support.space(support.user, "B2-001");
        // The Store space becomes the app's AppParkingSpace by a GSON round trip, and the same
        // bean is passed to both rent screens.
        AppParkingSpace bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(space), AppParkingSpace.class);
        final ParkSpaceRentActivity rent = Robolectric.buildActivity(ParkSpaceRentActivity.class,
                new Intent().putExtra("parkingSpace", bo)).setup().get();
        // With no offer for the space in the Store, the state line shows the not-set caption.
        waitFor(() -> "未设置车位出租信息".equals(text(rent, R.id.tv_rent_state)));

        rent.findViewById(R.id.rl_rent_info).performClick();
        Intent edit = shadowOf(rent).getNextStartedActivity();
        assertEquals(ParkSpaceSetRentActivity.class.getName(), edit.getComponent().getClassName());
        // Robolectric only records the started intent, so the set-rent screen is built from it
        // here. Its result is read from its shadow below rather than delivered to the rent screen.
        ParkSpaceSetRentActivity set = Robolectric.buildActivity(ParkSpaceSetRentActivity.class, edit).setup().get();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Continuous mode is chosen first. Each click on the start or end row is followed by a
        // getData call with that row's time in yyyy-MM-dd HH:mm:ss form: one hour after now for
        // the start and five hours after now for the end.
        set.findViewById(R.id.rl_continue).performClick();
        set.findViewById(R.id.rl_continue_start).performClick();
        set.getData(f.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
        set.findViewById(R.id.rl_continue_end).performClick();
        set.getData(f.format(new Date(System.currentTimeMillis() + 5 * 3600 * 1000L)));
        // One press of plus gives the unit fee of 5.5 asserted below.
        set.findViewById(R.id.ll_plus).performClick();
        set.findViewById(R.id.btn_ok).performClick();
        // The test waits for the offer in the Store and then for finish(), so the server has taken
        // the offer before the result code and isSucceed flag are checked.
        waitFor(() -> !support.store.rents.isEmpty());
        waitFor(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(shadowOf(set).getResultIntent().getBooleanExtra("isSucceed", false));
        final Store.Rent offer = support.store.rents.get(0);
        assertEquals(5.5, offer.unitFee, 0.001);
        // Continuous mode is stored as type 2, and the reopened screen names the method as
        // continuous.
        assertEquals(2, offer.type);

        // A new rent screen built with the same bean reloads the offer from the Store and shows it
        // as published.
        final ParkSpaceRentActivity again = Robolectric.buildActivity(ParkSpaceRentActivity.class,
                new Intent().putExtra("parkingSpace", bo)).setup().get();
        waitFor(() -> "发布中，等待租客预订".equals(text(again, R.id.tv_rent_state)));
        assertEquals("连续出租", text(again, R.id.tv_method));
        // The stop icon pauses the offer rather than removing it: the same offer object gets
        // pauseFlag 1.
        again.findViewById(R.id.iv_rent_stop).performClick();
        waitFor(() -> offer.pauseFlag == 1);
    }

    @Test
    public void pickRepeatDays() throws Exception {
        // Both repeat extras are empty, so the custom picker is reached with no days passed in.
        RentRepeatActivity repeat = Robolectric.buildActivity(RentRepeatActivity.class,
                new Intent().putExtra("rentRepeatStr", "").putExtra("rentRepeat", "")).setup().get();
        repeat.findViewById(R.id.rl_custom).performClick();
        Intent custom = shadowOf(repeat).getNextStartedActivity();
        assertEquals(RentRepeatCustomActivity.class.getName(), custom.getComponent().getClassName());

        RentRepeatCustomActivity days = Robolectric.buildActivity(RentRepeatCustomActivity.class, custom).setup().get();
        // Ticking days 6 and 7 and pressing the title button returns RESULT_OK with them joined as
        // "6,7".
        days.findViewById(R.id.cb_repeat_day6).performClick();
        days.findViewById(R.id.cb_repeat_day7).performClick();
        days.findViewById(R.id.base_title_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(days).getResultCode());
        assertEquals("6,7", shadowOf(days).getResultIntent().getStringExtra("repeatCustom"));
    }

    @Test
    public void incomeListAndOneRecord() throws Exception {
        Store.Space space = support.space(support.user, "B2-001");
        // Space income: type 1 with a bill code and this space's park and space IDs, the one row
        // the list must show.
        Store.BalanceChange change = new Store.BalanceChange();
        change.userID = support.user.userID;
        change.type = 1;
        change.billCode = "R1001";
        change.parkName = ParkSpaceTestSupport.PARK_NAME;
        change.billTime = new Date();
        change.changeBalance = 12.5;
        change.parkID = space.parkID;
        change.parkingSpaceID = space.parkingSpaceID;
        support.store.balanceChanges.add(change);
        // the user's other changes (a parking bill paid from the wallet, a withdrawal) are not the space's income
        Store.BalanceChange bill = new Store.BalanceChange();
        bill.userID = support.user.userID;
        // Type 2 with the park but no space ID.
        bill.type = 2;
        bill.parkID = space.parkID;
        bill.changeBalance = -6;
        support.store.balanceChanges.add(bill);
        Store.BalanceChange withdraw = new Store.BalanceChange();
        withdraw.userID = support.user.userID;
        // Type 1 like the income, but with no park or space, so the type alone does not make a
        // change count as this space's income.
        withdraw.type = 1;
        withdraw.changeBalance = -20;
        support.store.balanceChanges.add(withdraw);
        AppParkingSpace bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(space), AppParkingSpace.class);

        final ChangeListActivity list = Robolectric.buildActivity(ChangeListActivity.class,
                new Intent().putExtra("parkingSpace", bo)).setup().get();
        final android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.xlv_balance);
        // Once rows appear exactly one must be there, so both other changes of the same user are
        // left out.
        waitFor(() -> ParkSpaceTestSupport.rows(rows).getCount() > 0);
        assertEquals(1, ParkSpaceTestSupport.rows(rows).getCount());
        // Position 1 with id 0 taps the first data row; the record screen, from the person
        // package, is then built from the captured intent.
        rows.performItemClick(ParkSpaceTestSupport.rows(rows).getView(0, null, rows), 1, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("cn.com.pelrara.mobilepark.person.ChangeDetailActivity", detail.getComponent().getClassName());

        Activity record = Robolectric.buildActivity(cn.com.pelrara.mobilepark.person.ChangeDetailActivity.class, detail).setup().get();
        assertEquals("R1001", text(record, R.id.tv_order_id));
        // The amount appears as 12.5, without padding to two decimals.
        assertEquals("12.5", text(record, R.id.tv_amount));
    }
}
