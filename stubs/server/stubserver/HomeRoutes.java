/*
 * Stand-in: the home-page paths of the replacement server (see StubServer). Test source only.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.com.pelrara.mobilepark.constance.Constant;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * The home page: nearby parks and weather at the user's location, home adverts, the user's
 * unpaid no-password bills, the user's spaces and reservations, and park-user identities (the
 * parks that know the user, one park's identity kinds, the user's applications).
 *
 * Registered after ParkRoutes: it answers getUserAuthType for parkID 0 (all parks whose own system
 * knows the user, as the home page asks) and hands any other park to ParkRoutes.
 */
public class HomeRoutes {

    /** "附近1000米内有N个停车场" */
    static final double HOME_NEAR_METRES = 1000;

    public static void register(StubServer server) {
        server.route(Constant.URL_GET_LOCATION_INFO, HomeRoutes::locationInfo);
        server.route(Constant.URL_GET_ADVERT_LIST, HomeRoutes::adverts);
        server.route(Constant.URL_FREE_UNPAY_BILL_URL, HomeRoutes::unpaidBills);
        server.route(Constant.URL_GET_USER_PARK_SPACE_INFO, HomeRoutes::parkSpaceInfo);
        server.route(Constant.URL_GET_USER_AUTH_TYPE, HomeRoutes::userAuthTypes);
        server.route(Constant.URL_IDENTIFY_TYPE_REQUEST, HomeRoutes::parkAuthTypes);
        server.route(Constant.URL_GET_USER_AUTH, HomeRoutes::userAuths);
    }

    /** Open rent offers of parks within the distance of the point. */
    static int nearRents(Store store, double x, double y, double metres) {
        int count = 0;
        for (Store.Rent rent : SpaceRoutes.openRents(store, -1, -1)) {
            Store.Park park = store.park(rent.parkID);
            if (park != null && ParkRoutes.distance(y, x, park.coordinateY, park.coordinateX) <= metres) {
                count++;
            }
        }
        return count;
    }

    /**
     * userID, coordX, coordY, cityName → parkCount (parks within 1000 m), weatherResult (the
     * city's weather as JSON, when known), spaceCount (open rent offers within 1000 m, when any)
     */
    static Reply locationInfo(Request req) {
        Store store = req.store;
        double x = ParkRoutes.doubleParam(req, "coordX", 0);
        double y = ParkRoutes.doubleParam(req, "coordY", 0);
        int parkCount = 0;
        for (Store.Park park : store.parks.values()) {
            if (ParkRoutes.distance(y, x, park.coordinateY, park.coordinateX) <= HOME_NEAR_METRES) {
                parkCount++;
            }
        }
        Reply reply = Reply.ok().put("parkCount", parkCount);
        Store.Weather weather = store.weathers.get(req.param("cityName", ""));
        if (weather != null) {
            reply.put("weatherResult", StubServer.GSON.toJson(weather));
        }
        int spaceCount = nearRents(store, x, y, HOME_NEAR_METRES);
        if (spaceCount > 0) {
            reply.put("spaceCount", spaceCount);
        }
        return reply;
    }

    /** userID → the home adverts (a list) */
    static Reply adverts(Request req) {
        return Reply.list(req.store.adverts);
    }

    /** userID, type → billList: the user's unpaid bills of the type (20 no-password), latest first */
    static Reply unpaidBills(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int type = req.intParam("type", -1);
        List<Store.Bill> list = new ArrayList<Store.Bill>();
        for (Store.Bill bill : req.store.bills) {
            if (bill.userID == user.userID && bill.type == type && bill.status == 1 && !bill.deleted) {
                list.add(0, bill);
            }
        }
        return Reply.ok().put("billList", list);
    }

    /**
     * userID, coordX, coordY → appParkSpaceInfo (the user's spaces by park, as
     * AppUserParkingSpaceInfo), parkReservationMap (parkID → the user's running reservations),
     * spaceCount (open rent offers within 1000 m, when any), localShowVistorRegistration (1 when
     * the user may register visitors)
     */
    static Reply parkSpaceInfo(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        Map<Integer, List<Store.Space>> byPark = new LinkedHashMap<Integer, List<Store.Space>>();
        for (Store.Space space : store.spaces) {
            if (space.userID == user.userID) {
                if (!byPark.containsKey(space.parkID)) {
                    byPark.put(space.parkID, new ArrayList<Store.Space>());
                }
                byPark.get(space.parkID).add(space);
            }
        }
        List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Integer, List<Store.Space>> e : byPark.entrySet()) {
            int parkID = e.getKey();
            Store.Park park = store.park(parkID);
            List<Integer> funcIDs = store.parkFuncs.get(parkID);
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("parkID", parkID);
            info.put("parkName", park != null ? park.parkName : e.getValue().get(0).parkName);
            info.put("address", park == null ? "" : park.address);
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            int owned = 0;
            int used = 0;
            for (Store.Space space : e.getValue()) {
                data.add(SpaceRoutes.spaceJson(store, space));
                if (space.useType == 1) {
                    owned++;
                }
                for (Store.ParkingRecord record : store.parkingRecords) {
                    if (record.parkID == parkID && space.parkingSpaceCode != null
                            && space.parkingSpaceCode.equals(record.parkingSpaceCode)) {
                        used++;
                    }
                }
            }
            info.put("parkingSpaceData", data);
            Set<String> regions = new LinkedHashSet<String>();
            for (Store.Space space : store.spaces) {
                if (space.parkID == parkID && space.regionName != null) {
                    regions.add(space.regionName);
                }
            }
            info.put("regionNum", regions.size());
            info.put("userAuthType", owned > 0 ? 1 : 2);
            info.put("haveUsedNum", used);
            info.put("supportVistorRegistration", funcIDs != null && funcIDs.contains(2) ? 1 : 0);
            info.put("supportChangePlate", funcIDs != null && funcIDs.contains(6) ? 1 : 0);
            List<Map<String, Object>> funcs = new ArrayList<Map<String, Object>>();
            if (funcIDs != null) {
                for (int funcID : funcIDs) {
                    Map<String, Object> func = new LinkedHashMap<String, Object>();
                    func.put("funcID", funcID);
                    func.put("funcName", funcID == 2 ? "访客登记" : funcID == 6 ? "更换车牌" : "功能" + funcID);
                    funcs.add(func);
                }
            }
            info.put("funcList", funcs);
            infos.add(info);
        }
        Map<String, List<Map<String, Object>>> reservationMap = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (Store.Reservation r : store.reservations) {
            if (r.userID != user.userID || (r.state != 1 && r.state != 3)) {
                continue;
            }
            String key = String.valueOf(store.rent(r.rentID).parkID);
            if (!reservationMap.containsKey(key)) {
                reservationMap.put(key, new ArrayList<Map<String, Object>>());
            }
            reservationMap.get(key).add(SpaceRoutes.reservationJson(store, r));
        }
        Reply reply = Reply.ok().put("appParkSpaceInfo", infos).put("parkReservationMap", reservationMap);
        int spaceCount = nearRents(store, ParkRoutes.doubleParam(req, "coordX", 0),
                ParkRoutes.doubleParam(req, "coordY", 0), HOME_NEAR_METRES);
        if (spaceCount > 0) {
            reply.put("spaceCount", spaceCount);
        }
        List<Integer> visitorParks = store.visitorParks.get(user.userID);
        reply.put("localShowVistorRegistration", visitorParks != null && !visitorParks.isEmpty() ? 1 : 0);
        return reply;
    }

    /**
     * parkID 0, userID → authTypeList: the identity kinds of every park whose own system knows the
     * user (by account or phone), with the user's state; any other parkID is ParkRoutes' answer
     */
    static Reply userAuthTypes(Request req) throws Exception {
        if (req.intParam("parkID", -1) != 0) {
            return ParkRoutes.userAuthTypes(req);
        }
        Store store = req.store;
        Store.User user = req.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (user != null) {
            Set<Integer> parkIDs = new LinkedHashSet<Integer>();
            for (Store.ParkUser pu : store.parkUsers) {
                if (pu.userID == user.userID || (pu.phone != null && pu.phone.equals(user.telNo))) {
                    parkIDs.add(pu.parkID);
                }
            }
            for (int parkID : parkIDs) {
                for (Store.AuthType type : ParkRoutes.authTypesOf(store, parkID)) {
                    list.add(ParkRoutes.authTypeJson(store, type, user));
                }
            }
        }
        return Reply.ok().put("authTypeList", list);
    }

    /** parkID, type → parkAuthTpyeList (sic): the park's identity kinds */
    static Reply parkAuthTypes(Request req) {
        Store store = req.store;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.AuthType type : ParkRoutes.authTypesOf(store, req.intParam("parkID", -1))) {
            list.add(ParkRoutes.authTypeJson(store, type, req.user()));
        }
        return Reply.ok().put("parkAuthTpyeList", list);
    }

    /** userID, type → userOwnerList: the user's latest application of each identity kind (as AppUserAuth) */
    static Reply userAuths(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        Map<String, Map<String, Object>> latest = new LinkedHashMap<String, Map<String, Object>>();
        for (Store.AuthApply apply : store.authApplies) {
            if (apply.userID != user.userID) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("authTypeID", apply.authTypeID);
            m.put("parkID", apply.parkID);
            m.put("state", apply.state);
            latest.put(apply.parkID + ":" + apply.authTypeID, m);
        }
        return Reply.ok().put("userOwnerList", new ArrayList<Map<String, Object>>(latest.values()));
    }
}
