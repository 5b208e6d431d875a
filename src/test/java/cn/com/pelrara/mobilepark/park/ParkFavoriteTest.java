/*
 * Lists the user's followed parks in ParkFavoriteActivity and checks that a tapped row starts
 * ParkDetailInforActivity with that row's park. Two parks are followed, the shared one first and
 * park 3002 second, so the newest-first order shows in the list.
 */
package cn.com.pelrara.mobilepark.park;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.rows;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;

/** The followed parks; a row opens the park's detail. */
@RunWith(RobolectricTestRunner.class)
public class ParkFavoriteTest {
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
    public void listsFollowedParksAndOpensOne() throws Exception {
        // A second park 0.01 east of the shared one, followed after it.
        support.park(3002, "南大街停车场", ParkSpaceTestSupport.LON + 0.01, ParkSpaceTestSupport.LAT);
        support.store.favorites(support.user.userID).add(ParkSpaceTestSupport.PARK_ID);
        support.store.favorites(support.user.userID).add(3002);

        final ParkFavoriteActivity favorite = Robolectric.buildActivity(ParkFavoriteActivity.class).setup().get();
        final ListView list = (ListView) favorite.findViewById(R.id.xv_park_favorite);
        waitFor(() -> rows(list).getCount() == 2);
        // the latest followed first
        assertEquals("南大街停车场", ((Park) rows(list).getItem(0)).getParkName());

        // The position passed to performItemClick is one more than the adapter row, as in the
        // other list tests here. Data row 1 is the park followed first, so the detail intent must
        // carry PARK_NAME.
        View row = rows(list).getView(1, null, list);
        list.performItemClick(row, 2, 1);
        // The started activity is waited for rather than read straight after the click.
        waitFor(() -> shadowOf(favorite).peekNextStartedActivity() != null);
        Intent next = shadowOf(favorite).getNextStartedActivity();
        assertEquals(ParkDetailInforActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ParkSpaceTestSupport.PARK_NAME, ((Park) next.getSerializableExtra("park")).getParkName());
    }
}
