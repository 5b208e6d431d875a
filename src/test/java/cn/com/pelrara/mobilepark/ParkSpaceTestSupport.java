package cn.com.pelrara.mobilepark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;
import stubserver.StubServer;
import stubserver.Store;

/**
 * For the park/car and parking-space tests: the replacement server in-process on a free port as the
 * app's server URL, a park near the user's position, a logged-in user, and a wait that runs the
 * main looper until a request's callback has run.
 */
public class ParkSpaceTestSupport {

    public static final String TEL = "13900000021";
    public static final String PLATE = "苏D12345";
    public static final int PARK_ID = 3001;
    public static final String PARK_NAME = "文化宫停车场";
    /** The user's (and the park's) position. */
    public static final double LON = 119.9547;
    public static final double LAT = 31.7793;

    public final StubServer server = new StubServer();
    public Store store;
    public Store.User user;
    public Store.Park park;

    public ParkSpaceTestSupport start() throws Exception {
        server.start(0);
        store = server.store;
        SharedPrefTool.setValue("SP_SYSCONFIG", "SERVER_URL", server.baseUrl());
        park = park(PARK_ID, PARK_NAME, LON, LAT);
        UserConfig.setLongtitude(LON);
        UserConfig.setLatitude(LAT);
        return this;
    }

    public void stop() {
        server.stop();
    }

    public Store.Park park(int parkID, String name, double lon, double lat) {
        Store.Park p = new Store.Park();
        p.parkID = parkID;
        p.parkName = name;
        p.address = "延陵西路" + parkID + "号";
        p.coordinateX = lon;
        p.coordinateY = lat;
        p.totalCount = 200;
        p.spaceCount = 35;
        p.appState = 1;
        store.parks.put(parkID, p);
        return p;
    }

    /** A user with the cars, logged in on the app as LoginActivity leaves it. */
    public Store.User login(String telNo, String... plates) {
        Store.User u = store.newUser(telNo);
        for (String plate : plates) {
            car(u, plate);
        }
        u.appToken = UUID.randomUUID().toString();
        UserBO bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(u), UserBO.class);
        UserConfig.setLogin(true);
        UserConfig.setUserID(u.userID);
        UserConfig.setToken(u.appToken);
        UserConfig.setUser(bo);
        user = u;
        return u;
    }

    public Store.User login() {
        return login(TEL, PLATE);
    }

    public Store.Car car(Store.User u, String plate) {
        Store.Car car = new Store.Car();
        car.carID = store.nextID();
        car.plateNo = plate;
        car.carBrand = "";
        car.carModel = "";
        u.cars.add(car);
        return car;
    }

    /** A park-user identity kind of the park with the form fields (JSON array of names). */
    public Store.AuthType authType(String name, String applyKey) {
        Store.AuthType type = new Store.AuthType();
        type.authTypeID = store.nextID();
        type.parkID = PARK_ID;
        type.authTypeName = name;
        type.applyKey = applyKey;
        type.noNeedPlate = 1;
        store.authTypes.add(type);
        return type;
    }

    /** A space of the park owned by the user. */
    public Store.Space space(Store.User owner, String code) {
        Store.Space space = new Store.Space();
        space.parkingSpaceID = store.nextID();
        space.parkID = PARK_ID;
        space.parkName = PARK_NAME;
        space.parkingSpaceCode = code;
        space.regionName = "B1";
        space.userID = owner.userID;
        space.useType = 1;
        space.validEndTime = new Date(System.currentTimeMillis() + 100L * 24 * 3600 * 1000);
        store.spaces.add(space);
        return space;
    }

    /** An offer of the park: single (rentType 0, continuous for the next hours) or long rent (1, by month). */
    public Store.Rent rent(int rentType, String code, double unitFee) {
        Store.Rent rent = new Store.Rent();
        rent.rentID = store.nextID();
        rent.parkID = PARK_ID;
        rent.parkName = PARK_NAME;
        rent.parkingSpaceID = store.nextID();
        rent.parkingSpaceCode = code;
        rent.regionName = "B1";
        rent.rentType = rentType;
        rent.type = 2;
        rent.unitFee = unitFee;
        rent.longRentTimeType = 2;
        rent.startTime = new Date(System.currentTimeMillis() - 60000L);
        rent.endTime = new Date(System.currentTimeMillis() + 5 * 3600 * 1000L);
        rent.longRentEndTime = new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        rent.createTime = new Date();
        store.rents.add(rent);
        return rent;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, so that requests already sent have answered. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The adapter rows of a list, without the list's header and footer views. */
    public static android.widget.Adapter rows(android.widget.ListView list) {
        android.widget.Adapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
