package cn.com.pelrara.mobilepark;

import java.util.Date;

import cn.com.pelrara.mobilepark.config.UserConfig;
import stubserver.Store;

/**
 * For the park/car and parking-space tests: the replacement server in-process on a free port as the
 * app's server URL, a park near the user's position, a logged-in user, and a wait that runs the
 * main looper until a request's callback has run.
 */
public class ParkSpaceTestSupport extends TestSupport {

    public static final String TEL = "13900000021";
    public static final String PLATE = "苏D12345";
    public static final int PARK_ID = 3001;
    public static final String PARK_NAME = "文化宫停车场";
    /** The user's (and the park's) position. */
    public static final double LON = 119.9547;
    public static final double LAT = 31.7793;

    public Store.User user;
    public Store.Park park;

    public ParkSpaceTestSupport start() throws Exception {
        super.start();
        park = park(PARK_ID, PARK_NAME, LON, LAT);
        UserConfig.setLongtitude(LON);
        UserConfig.setLatitude(LAT);
        return this;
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
    @Override
    public Store.User login(String telNo, String... plates) {
        user = super.login(telNo, plates);
        return user;
    }

    public Store.User login() {
        return login(TEL, PLATE);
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
}
