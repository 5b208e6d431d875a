/*
 * Checks that the park list in MapActivity follows the search centre. The first search uses the
 * centre cached under SP_CACHE, and the next one the first location broadcast. A far park is
 * placed 0.5 east of the shared one and the cached centre is put on it. Each search then returns
 * only the park near its centre, and the single name in the list tells which centre was used.
 */
package cn.com.pelrara.mobilepark.park;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.rows;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.settle;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.home.MapActivity;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;

/** The map searches the parks around its centre, then around the first location fix; a row opens the park. */
@RunWith(RobolectricTestRunner.class)
public class ParkMapSearchTest {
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
    public void theMapCentreThenTheFirstFixSearchTheParksAroundThem() throws Exception {
        support.park(3003, "远郊停车场", ParkSpaceTestSupport.LON + 0.5, ParkSpaceTestSupport.LAT);
        // the centre the map was last left at
        SharedPrefTool.setValue("SP_CACHE", "MAP_CENTER_LAT", Double.toString(ParkSpaceTestSupport.LAT));
        SharedPrefTool.setValue("SP_CACHE", "MAP_CENTER_LON", Double.toString(ParkSpaceTestSupport.LON + 0.5));
        // MapActivity opens with showType 0. The list under test lives in BaiduMapFragment, found
        // by the tag equal to its class name.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("showType", 0)).setup().get();
        final BaiduMapFragment fragment = (BaiduMapFragment) map.getSupportFragmentManager()
                .findFragmentByTag(BaiduMapFragment.class.getName());
        final ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        waitFor(() -> rows(list).getCount() == 1 && "远郊停车场".equals(((Park) rows(list).getItem(0)).getParkName()));
        settle(); // the map's own status change searches the same centre again

        // A location broadcast at the shared park's coordinates becomes the new centre, so the
        // list switches to PARK_NAME alone.
        map.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION")
                .putExtra("latitude", ParkSpaceTestSupport.LAT).putExtra("longitude", ParkSpaceTestSupport.LON));
        waitFor(() -> rows(list).getCount() == 1
                && ParkSpaceTestSupport.PARK_NAME.equals(((Park) rows(list).getItem(0)).getParkName()));
        // After settling, the name is checked again, so no late answer for the old centre has
        // replaced the new list.
        settle();
        assertEquals(ParkSpaceTestSupport.PARK_NAME, ((Park) rows(list).getItem(0)).getParkName());

        // Position 1 with id 0 taps the first data row, the shared park, whose bean the detail
        // intent carries.
        list.performItemClick(rows(list).getView(0, null, list), 1, 0);
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(ParkDetailInforActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ParkSpaceTestSupport.PARK_NAME, ((Park) next.getSerializableExtra("park")).getParkName());
    }
}
