/*
 * Starts MapActivity with showType 0, delivers a location broadcast and switches it to rentable
 * spaces. The test then expects the one Rent seeded in the Store (space A-08 at park 3301) to be
 * the list's only data row. rows counts adapter items without header and footer views, so the wait
 * ignores the list's own decorations.
 */
package cn.com.pelrara.mobilepark.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.TestSupport;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.park.BaiduMapFragment;
import cn.com.pelrara.util.view.XListView;
import stubserver.Store;

/**
 * MapActivity on its own: the park finder switched to rentable spaces, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Used both for the park and for the location broadcast, so the park sits at the user's
     * position.
     */
    static final double LON = 119.9547;
    static final double LAT = 31.7793;

    /**
     * Started in setUp and stopped in tearDown.
     */
    TestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new TestSupport().start();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    @Test
    public void switchesToRentableSpaces() throws Exception {
        Store.Park park = new Store.Park();
        park.parkID = 3301;
        park.parkName = "万达广场停车场";
        park.coordinateX = LON;
        park.coordinateY = LAT;
        t.store.parks.put(park.parkID, park);
        Store.Rent rent = new Store.Rent();
        rent.rentID = t.store.nextID();
        rent.parkID = park.parkID;
        rent.parkName = park.parkName;
        rent.parkingSpaceCode = "A-08";
        // rentType 0 at unit fee 3, open from now for eight hours (8*3600*1000L = 28800000 ms), so
        // the rent stays current while the test runs.
        rent.rentType = 0;
        rent.unitFee = 3;
        rent.startTime = new Date();
        rent.endTime = new Date(System.currentTimeMillis() + 8 * 3600 * 1000L);
        t.store.rents.add(rent);

        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("showType", 0)).setup().get();
        BaiduMapFragment fragment = (BaiduMapFragment) map.getSupportFragmentManager()
                .findFragmentById(R.id.map_activity_near);
        assertNotNull(fragment);
        // Idling the main looper delivers the location to the fragment before the click.
        map.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION")
                .putExtra("latitude", LAT).putExtra("longitude", LON));
        shadowOf(Looper.getMainLooper()).idle();

        map.findViewById(R.id.tv_chewei).performClick();
        // The selected tab's text turns white.
        assertEquals(Color.WHITE, ((TextView) map.findViewById(R.id.tv_chewei)).getCurrentTextColor());
        final XListView spaces = fragment.getView().findViewById(R.id.list_lalongstitudeandlocation);
        TestSupport.waitFor(() -> rows(spaces) == 1);
        ListAdapter adapter = spaces.getAdapter();
        // Adapter positions count headers first, so the first data item sits at
        // getHeaderViewsCount().
        RentableParkingSpace space = (RentableParkingSpace) adapter.getItem(spaces.getHeaderViewsCount());
        assertEquals("A-08", space.getParkingSpaceCode());
    }

    static int rows(XListView list) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter counts as zero rows. For example, 3 items with 1 header and 1 footer give
        // 3-1-1 = 1.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
