/*
 * Checks MyCarListActivity against a stub store that holds the logged-in user's own car plus
 * another user's car shared to the user's number. Rows are read through ParkSpaceTestSupport.rows.
 * A row click is checked through the activity intent it records, and the delete icon through the
 * car disappearing from both the store and the list.
 */
package cn.com.pelrara.mobilepark.mycar;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.rows;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import stubserver.Store;

/** My cars, own and shared; a row opens its detail; the delete icon unbinds. */
@RunWith(RobolectricTestRunner.class)
public class MyCarListTest {
    private ParkSpaceTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ParkSpaceTestSupport().start();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void listsOwnAndSharedCarsAndUnbindsOne() throws Exception {
        Store.User owner = support.store.newUser("13900000022");
        support.car(owner, "苏D88888");
        // The share record is written straight into the store before login, so the first list load
        // already sees both cars.
        Store.CarShare share = new Store.CarShare();
        share.plate = "苏D88888";
        share.userID = owner.userID;
        share.shareTelNo = ParkSpaceTestSupport.TEL;
        support.store.carShares.add(share);
        support.login();

        final MyCarListActivity list = Robolectric.buildActivity(MyCarListActivity.class).setup().get();
        final ListView cars = (ListView) list.findViewById(R.id.xListView);
        waitFor(() -> rows(cars).getCount() == 2);
        // Row order is asserted: the user's own PLATE comes first, and the shared car second with
        // userType 2.
        assertEquals(ParkSpaceTestSupport.PLATE, ((AppCar) rows(cars).getItem(0)).getPlateNo());
        assertEquals(2, ((AppCar) rows(cars).getItem(1)).getUserType());

        // Clicking the shared row records a CarDetailInfoActivity start that carries the AppCar as
        // the serializable carInfo extra; nothing is actually launched.
        rows(cars).getView(1, null, cars).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CarDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("苏D88888", ((AppCar) detail.getSerializableExtra("carInfo")).getPlateNo());

        // Delete icon on the own car's row; the store and the adapter are polled separately, since
        // each changes on its own.
        rows(cars).getView(0, null, cars).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> support.user.cars.isEmpty());
        waitFor(() -> rows(cars).getCount() == 1);
        // A null carOwner shows the plate no longer has an owner in the store.
        assertNull(support.store.carOwner(ParkSpaceTestSupport.PLATE));
    }
}
