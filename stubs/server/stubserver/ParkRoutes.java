/*
 * Stand-in: the park, car and plate paths of the replacement server (see StubServer). Test source only.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.mobilepark.constance.Constant;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Parks, cars and plates: park search around a point, park detail, follow/unfollow, park-user
 * identity applications, the user's cars (bind, unbind, lock, share, owner certificate), plates
 * registered with a park's own system.
 *
 * A park's free and rentable counts come from the Store (Park.spaceCount, SpaceRoutes' rent offers).
 * Identity applications stay pending (state 1) until the park approves them in the Store.
 */
public class ParkRoutes {

    /** Parks within this distance of the map centre are "near" (metres). */
    static final double NEAR_METRES = 5000;

    public static void register(StubServer server) {
        server.route(Constant.URL_NEW_SEARCH_PARKS, ParkRoutes::searchParks);
        server.route(Constant.URL_UPDATE_FAVORITE_PARK, ParkRoutes::updateFavorite);
        server.route(Constant.URL_GET_FAVORITE_PARKS, ParkRoutes::favoriteParks);
        server.route(Constant.URL_GET_PARK_INFO_DETAIL, ParkRoutes::parkInfo);
        server.route(Constant.URL_GET_PARK_DETAIL, ParkRoutes::parkDetail);
        server.route(Constant.URL_PARK_SERVICE, ParkRoutes::parkServices);
        server.route(Constant.URL_GET_AUTHBYPLATE_URL, ParkRoutes::authByPlate);
        server.route(Constant.URL_IDENTIFY_REQUEST_V3, ParkRoutes::identify);
        server.route(Constant.URL_GETCERTIFY_PARK, ParkRoutes::certifyPark);
        server.route(Constant.URL_GETCAR_PARK_URL, ParkRoutes::stockCars);
        server.route(Constant.URL_GET_STOCKCARS_BYPARK, ParkRoutes::stockCarsByPark);
        server.route(Constant.URL_GET_PARKUSERID, ParkRoutes::parkUserID);
        server.route(Constant.URL_ADD_PLATE, ParkRoutes::addParkPlate);
        server.route(Constant.URL_UPDATE_PLATE, ParkRoutes::updateParkPlate);
        server.route(Constant.URL_GET_MY_CARS, ParkRoutes::myCars);
        server.route(Constant.URL_GET_MY_CARS_WITH_SHARE, ParkRoutes::myCarsWithShare);
        server.route(Constant.URL_BIND_LOCK_PLATE, ParkRoutes::bindPlate);
        server.route(Constant.URL_REMOVE_PLATE, ParkRoutes::removePlate);
        server.route(Constant.URL_LOCK_CAR_PLATE, ParkRoutes::lockCar);
        server.route(Constant.URL_UPDATE_EXTRA_STATE, ParkRoutes::extraState);
        server.route(Constant.URL_GET_CAR_DETAIL, ParkRoutes::carDetail);
        server.route(Constant.URL_SHARE_CAR, ParkRoutes::shareCar);
        server.route(Constant.URL_DELETE_SHARE_CAR, ParkRoutes::deleteShare);
        server.route(Constant.URL_GET_CAR_CERTIFICATE, ParkRoutes::certificate);
        server.route(Constant.URL_CAR_CERTIFICATE, ParkRoutes::certificateUpload);
    }

    // ------------------------------------------------------------------ helpers

    /** Metres between two points (lat/lon in degrees). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * 6378137.0;
    }

    static double doubleParam(Request req, String name, double def) {
        try {
            return Double.parseDouble(req.param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A park as the app's Park: the stored fields, whether the user follows it, and its rent offers. */
    static Map<String, Object> parkJson(Store store, Store.Park park, Store.User user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("parkID", park.parkID);
        m.put("parkName", park.parkName);
        m.put("address", park.address);
        m.put("uid", park.uid);
        m.put("dataType", park.dataType);
        m.put("coordinateX", park.coordinateX);
        m.put("coordinateY", park.coordinateY);
        m.put("coordinateEntrance", park.coordinateEntrance);
        m.put("totalCount", park.totalCount);
        m.put("spaceCount", park.spaceCount);
        m.put("rentCount", SpaceRoutes.openRents(store, park.parkID, 0).size());
        m.put("longRentCount", SpaceRoutes.openRents(store, park.parkID, 1).size());
        m.put("rentSwitch", park.rentSwitch);
        m.put("isRoadSide", park.isRoadSide);
        m.put("appState", park.appState);
        m.put("rateInfo", park.rateInfo);
        m.put("standard", park.standard);
        m.put("dayMoneyCeiling", park.dayMoneyCeiling);
        m.put("isFav", user != null && store.favorites(user.userID).contains(park.parkID) ? 1 : 0);
        return m;
    }

    /** The user's latest application for an identity at a park, or null. */
    static Store.AuthApply lastApply(Store store, int userID, int parkID, int authTypeID) {
        Store.AuthApply last = null;
        for (Store.AuthApply apply : store.authApplies) {
            if (apply.userID == userID && apply.parkID == parkID && apply.authTypeID == authTypeID) {
                last = apply;
            }
        }
        return last;
    }

    /** An identity kind of a park with the user's state (-1 not applied, 1 pending, 2 passed, 3 rejected). */
    static Map<String, Object> authTypeJson(Store store, Store.AuthType type, Store.User user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("authTypeID", type.authTypeID);
        m.put("authTypeName", type.authTypeName);
        m.put("applyKey", type.applyKey);
        m.put("noNeedPlate", type.noNeedPlate);
        m.put("parkID", type.parkID);
        Store.Park park = store.park(type.parkID);
        m.put("parkName", park == null ? "" : park.parkName);
        Store.AuthApply apply = user == null ? null : lastApply(store, user.userID, type.parkID, type.authTypeID);
        m.put("state", apply == null ? -1 : apply.state);
        return m;
    }

    static List<Store.AuthType> authTypesOf(Store store, int parkID) {
        List<Store.AuthType> list = new ArrayList<Store.AuthType>();
        for (Store.AuthType type : store.authTypes) {
            if (type.parkID == parkID) {
                list.add(type);
            }
        }
        return list;
    }

    /** A park with its identity kinds, as AppMyCarParkInfo. */
    static Map<String, Object> carParkJson(Store store, Store.Park park, Store.User user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("parkID", park.parkID);
        m.put("parkName", park.parkName);
        m.put("isFav", user != null && store.favorites(user.userID).contains(park.parkID) ? 1 : 0);
        List<Map<String, Object>> auths = new ArrayList<Map<String, Object>>();
        for (Store.AuthType type : authTypesOf(store, park.parkID)) {
            auths.add(authTypeJson(store, type, user));
        }
        m.put("authList", auths);
        return m;
    }

    /** Whether the share is for the user (by account, or by number for a number not yet registered). */
    static boolean sharedWith(Store.CarShare share, Store.User user) {
        return share.shareUserID == user.userID
                || (share.shareUserID == 0 && user.telNo != null && user.telNo.equals(share.shareTelNo));
    }

    /** Whether the user may drive the car: its owner or a user it is shared with. */
    static int userType(Store store, Store.User user, String plate) {
        if (store.car(user, plate) != null) {
            return 1;
        }
        for (Store.CarShare share : store.carShares) {
            if (share.plate.equals(plate) && sharedWith(share, user)) {
                return 2;
            }
        }
        return 0;
    }

    static Store.CarCertificate certificateOf(Store store, String plate) {
        for (Store.CarCertificate c : store.certificates) {
            if (c.plate.equals(plate)) {
                return c;
            }
        }
        return null;
    }

    /**
     * A car as the app's AppCar, for a user who owns it (1) or has it shared (2): the park of its
     * open stay with that park's appState and position, the stay's space and entry time, and whether
     * the user holds a member card there.
     */
    static Map<String, Object> appCarJson(Store store, Store.Car car, Store.User user, int userType) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("plateNo", car.plateNo);
        m.put("carBrand", car.carBrand);
        m.put("carModel", car.carModel);
        m.put("carID", car.carID);
        m.put("isLock", car.isLock);
        m.put("carState", car.carState);
        Store.ParkingRecord stay = OrderRoutes.record(store, car.plateNo, -1);
        Store.Park park = stay == null ? null : store.park(stay.parkID);
        m.put("parkID", stay == null ? 0 : stay.parkID);
        m.put("parkName", stay == null ? "" : stay.parkName);
        m.put("appState", park == null ? 0 : park.appState);
        m.put("lastCoordX", park == null ? 0 : park.coordinateX);
        m.put("lastCoordY", park == null ? 0 : park.coordinateY);
        m.put("stayParkingspaceCode", stay == null ? null : stay.parkingSpaceCode);
        m.put("lastRecordTime", stay == null ? null : stay.inTime);
        int member = 0;
        for (Store.UserCard card : store.userCards) {
            if (stay != null && !card.removed && card.userID == user.userID && card.parkID == stay.parkID) {
                member = 1;
            }
        }
        m.put("parkMember", member);
        m.put("inRoadSidePark", car.inRoadSidePark);
        m.put("userType", userType);
        Store.CarCertificate cert = certificateOf(store, car.plateNo);
        m.put("certificateState", cert == null ? -1 : cert.certificateState);
        return m;
    }

    // ------------------------------------------------------------------ parks

    /** keyword, coordX, coordY → list: parks near the point (or matching the keyword), nearest first */
    static Reply searchParks(Request req) {
        final double x = doubleParam(req, "coordX", 0);
        final double y = doubleParam(req, "coordY", 0);
        String keyword = req.param("keyword", "").trim();
        Store.User user = req.user();
        List<Store.Park> found = new ArrayList<Store.Park>();
        for (Store.Park park : req.store.parks.values()) {
            if (keyword.isEmpty()) {
                if (distance(y, x, park.coordinateY, park.coordinateX) <= NEAR_METRES) {
                    found.add(park);
                }
            } else if ((park.parkName != null && park.parkName.contains(keyword))
                    || (park.address != null && park.address.contains(keyword))) {
                found.add(park);
            }
        }
        Collections.sort(found, new Comparator<Store.Park>() {
            @Override
            public int compare(Store.Park a, Store.Park b) {
                return Double.compare(distance(y, x, a.coordinateY, a.coordinateX),
                        distance(y, x, b.coordinateY, b.coordinateX));
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Park park : found) {
            list.add(parkJson(req.store, park, user));
        }
        return Reply.ok().put("list", list);
    }

    /** userID, parkID (own park) or UID (outside park), isFavorite 1 follow / 0 unfollow → parkID or outParkUID */
    static Reply updateFavorite(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String uid = req.param("UID", "");
        Store.Park park = uid.isEmpty() ? req.store.park(req.intParam("parkID", -1)) : req.store.parkByUid(uid);
        if (park == null) {
            return Reply.fail("停车场不存在");
        }
        List<Integer> favorites = req.store.favorites(user.userID);
        if ("1".equals(req.param("isFavorite"))) {
            if (!favorites.contains(park.parkID)) {
                favorites.add(park.parkID);
            }
        } else {
            favorites.remove(Integer.valueOf(park.parkID));
        }
        Reply reply = Reply.ok();
        if (uid.isEmpty()) {
            reply.put("parkID", park.parkID);
        } else {
            reply.put("outParkUID", park.uid);
        }
        return reply;
    }

    /** userID, offset, rows → list: followed parks, latest first */
    static Reply favoriteParks(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        List<Integer> favorites = req.store.favorites(user.userID);
        for (int i = favorites.size() - 1; i >= 0; i--) {
            Store.Park park = req.store.park(favorites.get(i));
            if (park != null) {
                all.add(parkJson(req.store, park, user));
            }
        }
        return Reply.ok().put("list", req.page(all, 15));
    }

    /** parkID or UID → list with the one park */
    static Reply parkInfo(Request req) {
        String uid = req.param("UID", "");
        Store.Park park = uid.isEmpty() ? req.store.park(req.intParam("parkID", -1)) : req.store.parkByUid(uid);
        if (park == null) {
            return Reply.fail("停车场不存在");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(parkJson(req.store, park, req.user()));
        return Reply.ok().put("list", list);
    }

    static List<Store.ParkService> servicesOf(Store store, int parkID) {
        List<Store.ParkService> list = new ArrayList<Store.ParkService>();
        for (Store.ParkService service : store.parkServices) {
            if (service.parkID == parkID) {
                list.add(service);
            }
        }
        return list;
    }

    /**
     * parkID → list (the park), parkServiceList, userAuthFuncs (the park's functions, for a user who
     * passed one of its identities or is registered with it), rentableParkingSpace and
     * longRentableParkingSpace (a first open offer of each kind)
     */
    static Reply parkDetail(Request req) {
        Store store = req.store;
        Store.Park park = store.park(req.intParam("parkID", -1));
        if (park == null) {
            return Reply.fail("停车场不存在");
        }
        Store.User user = req.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(parkJson(store, park, user));
        Reply reply = Reply.ok().put("list", list).put("parkServiceList", servicesOf(store, park.parkID));
        List<Map<String, Object>> funcs = new ArrayList<Map<String, Object>>();
        if (user != null && isParkMember(store, user, park.parkID) && store.parkFuncs.get(park.parkID) != null) {
            for (int funcID : store.parkFuncs.get(park.parkID)) {
                Map<String, Object> func = new LinkedHashMap<String, Object>();
                func.put("funcID", funcID);
                func.put("funcName", funcID == 2 ? "访客登记" : funcID == 6 ? "更换车牌" : "功能" + funcID);
                funcs.add(func);
            }
        }
        reply.put("userAuthFuncs", funcs);
        List<Store.Rent> shortRents = SpaceRoutes.openRents(store, park.parkID, 0);
        if (!shortRents.isEmpty()) {
            reply.put("rentableParkingSpace", SpaceRoutes.rentJson(store, shortRents.get(0)));
        }
        List<Store.Rent> longRents = SpaceRoutes.openRents(store, park.parkID, 1);
        if (!longRents.isEmpty()) {
            reply.put("longRentableParkingSpace", SpaceRoutes.rentJson(store, longRents.get(0)));
        }
        return reply;
    }

    static boolean isParkMember(Store store, Store.User user, int parkID) {
        if (store.parkUser(parkID, user.userID) != null) {
            return true;
        }
        for (Store.AuthApply apply : store.authApplies) {
            if (apply.userID == user.userID && apply.parkID == parkID && apply.state == 2) {
                return true;
            }
        }
        return false;
    }

    /** userID, parkID → parkServiceList */
    static Reply parkServices(Request req) {
        return Reply.ok().put("parkServiceList", servicesOf(req.store, req.intParam("parkID", -1)));
    }

    // ------------------------------------------------------------------ park-user identities

    /** parkID, userID → authTypeList: the park's identity kinds with the user's state */
    static Reply userAuthTypes(Request req) {
        Store.User user = req.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.AuthType type : authTypesOf(req.store, req.intParam("parkID", -1))) {
            list.add(authTypeJson(req.store, type, user));
        }
        return Reply.ok().put("authTypeList", list);
    }

    /** parkID, plate → a list of the park's identity kinds with the state of the plate's owner */
    static Reply authByPlate(Request req) {
        Store.User owner = req.store.carOwner(req.param("plate", ""));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.AuthType type : authTypesOf(req.store, req.intParam("parkID", -1))) {
            list.add(authTypeJson(req.store, type, owner));
        }
        return Reply.list(list);
    }

    /**
     * appUserID, parkID, authTypeID, and from the form: plate, userInfo ("name:value,..."),
     * parkUserID → a pending application. A pending or passed application of the same kind is kept.
     */
    static Reply identify(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int parkID = req.intParam("parkID", -1);
        int authTypeID = req.intParam("authTypeID", -1);
        Store.AuthType type = null;
        for (Store.AuthType t : authTypesOf(store, parkID)) {
            if (t.authTypeID == authTypeID) {
                type = t;
            }
        }
        if (type == null) {
            return Reply.fail("该停车场没有此认证方式");
        }
        String plate = req.param("plate", "");
        if (type.noNeedPlate == 0 && plate.isEmpty() && req.params.containsKey("plate")) {
            return Reply.fail("请选择车牌");
        }
        Store.AuthApply last = lastApply(store, user.userID, parkID, authTypeID);
        if (last != null && last.state == 1) {
            return Reply.fail("您的认证申请正在审批中");
        }
        if (last != null && last.state == 2) {
            return Reply.fail("您已通过此认证");
        }
        Store.AuthApply apply = new Store.AuthApply();
        apply.applyID = store.nextID();
        apply.userID = user.userID;
        apply.parkID = parkID;
        apply.authTypeID = authTypeID;
        apply.plate = plate;
        apply.userInfo = req.param("userInfo", "");
        apply.parkUserID = req.intParam("parkUserID", 0);
        apply.state = 1;
        apply.createTime = new Date();
        store.authApplies.add(apply);
        return Reply.ok("认证申请已提交，请等待审批");
    }

    /** userID, plate, coordX, coordY → carParkInfo: the nearest park with identity kinds (within 5 km) */
    static Reply certifyPark(Request req) {
        Store store = req.store;
        double x = doubleParam(req, "coordX", 0);
        double y = doubleParam(req, "coordY", 0);
        Store.Park nearest = null;
        double best = NEAR_METRES;
        for (Store.Park park : store.parks.values()) {
            double d = distance(y, x, park.coordinateY, park.coordinateX);
            if (d <= best && !authTypesOf(store, park.parkID).isEmpty()) {
                best = d;
                nearest = park;
            }
        }
        Reply reply = Reply.ok();
        if (nearest != null) {
            reply.put("carParkInfo", carParkJson(store, nearest, req.user()));
        }
        return reply;
    }

    /**
     * certifiteType, coordX, coordY → myStockCars: the user's plates registered with parks' own
     * systems, each with those parks and their identity kinds
     */
    static Reply stockCars(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        Map<String, Map<String, Object>> byPlate = new LinkedHashMap<String, Map<String, Object>>();
        for (Store.ParkUser pu : store.parkUsers) {
            if (pu.userID != user.userID || store.park(pu.parkID) == null) {
                continue;
            }
            for (String plate : pu.plates) {
                Map<String, Object> car = byPlate.get(plate);
                if (car == null) {
                    car = new LinkedHashMap<String, Object>();
                    car.put("plate", plate);
                    car.put("parkInfo", new ArrayList<Map<String, Object>>());
                    byPlate.put(plate, car);
                }
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> parks = (List<Map<String, Object>>) car.get("parkInfo");
                parks.add(carParkJson(store, store.park(pu.parkID), user));
            }
        }
        return Reply.ok().put("myStockCars", new ArrayList<Map<String, Object>>(byPlate.values()));
    }

    /** userID, parkID → appCars: the user's plates registered with the park's own system */
    static Reply stockCarsByPark(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int parkID = req.intParam("parkID", -1);
        Store.ParkUser pu = store.parkUser(parkID, user.userID);
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        if (pu != null) {
            Store.Park park = store.park(parkID);
            for (String plate : pu.plates) {
                Map<String, Object> car = new LinkedHashMap<String, Object>();
                car.put("plateNo", plate);
                car.put("parkID", parkID);
                car.put("parkName", park == null ? "" : park.parkName);
                cars.add(car);
            }
        }
        return Reply.ok().put("appCars", cars);
    }

    /** parkID, plate, phone → parkuserid of the park user holding the plate (or the phone) */
    static Reply parkUserID(Request req) {
        int parkID = req.intParam("parkID", -1);
        String plate = req.param("plate", "");
        String phone = req.param("phone", "");
        for (Store.ParkUser pu : req.store.parkUsers) {
            if (pu.parkID == parkID && (pu.plates.contains(plate) || (!phone.isEmpty() && phone.equals(pu.phone)))) {
                return Reply.ok().put("parkuserid", pu.parkUserID);
            }
        }
        return Reply.fail("未找到车场用户");
    }

    /** appUserID, plate, parkUserID, parkID, carBrand, carModel → the plate registered with the park */
    static Reply addParkPlate(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int parkID = req.intParam("parkID", -1);
        if (store.park(parkID) == null) {
            return Reply.fail("停车场不存在");
        }
        String plate = req.param("plate", "");
        if (!plate.matches(store.plateNumberRegExp)) {
            return Reply.fail("车牌号格式不正确");
        }
        for (Store.ParkUser pu : store.parkUsers) {
            if (pu.parkID == parkID && pu.plates.contains(plate)) {
                return Reply.fail("该车牌已在本停车场登记");
            }
        }
        Store.ParkUser pu = store.parkUser(parkID, user.userID);
        if (pu == null) {
            pu = new Store.ParkUser();
            pu.parkUserID = store.nextID();
            pu.parkID = parkID;
            pu.userID = user.userID;
            pu.phone = user.telNo;
            store.parkUsers.add(pu);
        }
        pu.plates.add(plate);
        return Reply.ok("添加成功");
    }

    /** parkID, appUserID, oldPlate, newPlate → the park's registered plate changed */
    static Reply updateParkPlate(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int parkID = req.intParam("parkID", -1);
        String oldPlate = req.param("oldPlate", "");
        String newPlate = req.param("newPlate", "");
        if (!newPlate.matches(store.plateNumberRegExp)) {
            return Reply.fail("车牌号格式不正确");
        }
        if (newPlate.equals(oldPlate)) {
            return Reply.fail("新车牌与原车牌相同");
        }
        Store.ParkUser pu = store.parkUser(parkID, user.userID);
        if (pu == null || !pu.plates.contains(oldPlate)) {
            return Reply.fail("原车牌未在本停车场登记");
        }
        for (Store.ParkUser other : store.parkUsers) {
            if (other.parkID == parkID && other.plates.contains(newPlate)) {
                return Reply.fail("该车牌已在本停车场登记");
            }
        }
        pu.plates.set(pu.plates.indexOf(oldPlate), newPlate);
        return Reply.ok("更换成功");
    }

    // ------------------------------------------------------------------ the user's cars

    /**
     * coordX, coordY → AppMyCarParkInfo: the user's cars (as AppNewMyCarInfo), each with the parks
     * whose identities it may apply for (parks the user follows and the park it is in)
     */
    static Reply myCars(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        for (Store.Car car : user.cars) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("plate", car.plateNo);
            m.put("carBrand", car.carBrand);
            m.put("carModel", car.carModel);
            m.put("carID", car.carID);
            m.put("isLock", car.isLock);
            m.put("carState", car.carState);
            Store.ParkingRecord stay = OrderRoutes.record(store, car.plateNo, -1);
            m.put("inPark", stay == null ? 0 : stay.parkID);
            List<Integer> parkIDs = new ArrayList<Integer>(store.favorites(user.userID));
            if (stay != null && !parkIDs.contains(stay.parkID)) {
                parkIDs.add(stay.parkID);
            }
            List<Map<String, Object>> parkInfo = new ArrayList<Map<String, Object>>();
            for (int parkID : parkIDs) {
                Store.Park park = store.park(parkID);
                if (park != null && !authTypesOf(store, parkID).isEmpty()) {
                    parkInfo.add(carParkJson(store, park, user));
                }
            }
            m.put("parkInfo", parkInfo);
            cars.add(m);
        }
        return Reply.ok().put("AppMyCarParkInfo", cars);
    }

    /** userID → appCarsWithShare: own cars (userType 1), then cars shared with the user (2) */
    static Reply myCarsWithShare(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        for (Store.Car car : user.cars) {
            cars.add(appCarJson(store, car, user, 1));
        }
        for (Store.CarShare share : store.carShares) {
            if (sharedWith(share, user)) {
                Store.User owner = store.users.get(share.userID);
                Store.Car car = owner == null ? null : store.car(owner, share.plate);
                if (car != null) {
                    cars.add(appCarJson(store, car, user, 2));
                }
            }
        }
        return Reply.ok().put("appCarsWithShare", cars);
    }

    /** userID, plate, carBrand, carModel, plateOperationType 1 → the car bound to the user */
    static Reply bindPlate(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String plate = req.param("plate", "");
        if (!plate.matches(store.plateNumberRegExp)) {
            return Reply.fail("车牌号格式不正确");
        }
        Store.User owner = store.carOwner(plate);
        if (owner == user) {
            return Reply.fail("您已绑定该车辆");
        }
        if (owner != null) {
            return Reply.fail("该车辆已被其他用户绑定");
        }
        Store.Car car = new Store.Car();
        car.carID = store.nextID();
        car.plateNo = plate;
        car.carBrand = req.param("carBrand", "");
        car.carModel = req.param("carModel", "");
        user.cars.add(car);
        return Reply.ok("绑定成功");
    }

    /** userID, plate, plateOperationType 2 → the owner's car removed (with its shares), or a share given up */
    static Reply removePlate(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String plate = req.param("plate", "");
        Store.Car car = store.car(user, plate);
        if (car != null) {
            if (car.isLock == 1) {
                return Reply.fail("车辆已锁定，请先解锁");
            }
            user.cars.remove(car);
            for (int i = store.carShares.size() - 1; i >= 0; i--) {
                if (store.carShares.get(i).plate.equals(plate)) {
                    store.carShares.remove(i);
                }
            }
            return Reply.ok("删除成功");
        }
        for (int i = store.carShares.size() - 1; i >= 0; i--) {
            Store.CarShare share = store.carShares.get(i);
            if (share.plate.equals(plate) && sharedWith(share, user)) {
                store.carShares.remove(i);
                return Reply.ok("删除成功");
            }
        }
        return Reply.fail("未绑定该车辆");
    }

    /** userID, parkID, plate, lockflag 1 lock / 0 unlock → the car's lock state; the car must be in the park */
    static Reply lockCar(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String plate = req.param("plate", "");
        if (userType(store, user, plate) == 0) {
            return Reply.fail("未绑定该车辆");
        }
        Store.User owner = store.carOwner(plate);
        Store.Car car = store.car(owner, plate);
        if ((car.carState & 2) == 0) {
            return Reply.fail("请先进行车主认证");
        }
        if (OrderRoutes.record(store, plate, req.intParam("parkID", -1)) == null) {
            return Reply.fail("车辆不在停车场内，无法锁车");
        }
        car.isLock = "1".equals(req.param("lockflag")) ? 1 : 0;
        return Reply.ok(car.isLock == 1 ? "锁车成功" : "解锁成功");
    }

    /** value → the user's extraState (bit 1 = lock automatically) */
    static Reply extraState(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        user.extraState = req.intParam("value", user.extraState);
        return Reply.ok();
    }

    /** userID, plate → carDetail: user type, park, certificate state, shares (or the share's source) */
    static Reply carDetail(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String plate = req.param("plate", "");
        int type = userType(store, user, plate);
        if (type == 0) {
            return Reply.fail("未绑定该车辆");
        }
        Store.User owner = store.carOwner(plate);
        Store.Car car = store.car(owner, plate);
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("plate", plate);
        Store.ParkingRecord stay = OrderRoutes.record(store, plate, -1);
        detail.put("parkName", stay == null ? null : stay.parkName);
        detail.put("userType", type);
        Store.CarCertificate cert = certificateOf(store, plate);
        detail.put("carCertificateState", cert == null ? -1 : cert.certificateState);
        detail.put("carState", car.carState);
        detail.put("isLock", car.isLock);
        detail.put("inPark", stay == null ? 0 : stay.parkID);
        List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
        for (Store.CarShare share : store.carShares) {
            if (share.plate.equals(plate) && (type == 1 || sharedWith(share, user))) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                // a shared user sees where the car comes from: the owner's number
                m.put("shareTelNo", type == 1 ? share.shareTelNo : owner.telNo);
                m.put("userID", share.userID);
                m.put("shareUserID", share.shareUserID);
                shares.add(m);
            }
        }
        detail.put("carShareInfo", shares);
        return Reply.ok().put("carDetail", detail);
    }

    /** plate, telNo, userID → the car shared with the number's user; failure with notRegister "1" (share kept) when no account has the number */
    static Reply shareCar(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String plate = req.param("plate", "");
        Store.Car car = store.car(user, plate);
        if (car == null) {
            return Reply.fail("只有车主可以共享车辆");
        }
        if ((car.carState & 2) == 0) {
            return Reply.fail("请先进行车主认证");
        }
        String telNo = req.param("telNo", "");
        if (!telNo.matches(store.telNumberRegExp)) {
            return Reply.fail("手机号码格式不正确");
        }
        Store.User target = store.userByTel(telNo);
        if (target == user) {
            return Reply.fail("不能共享给自己");
        }
        for (Store.CarShare share : store.carShares) {
            if (share.plate.equals(plate) && telNo.equals(share.shareTelNo)) {
                return Reply.fail("已共享给该用户");
            }
        }
        Store.CarShare share = new Store.CarShare();
        share.plate = plate;
        share.userID = user.userID;
        share.shareUserID = target == null ? 0 : target.userID;
        share.shareTelNo = telNo;
        store.carShares.add(share);
        if (target == null) {
            // the share waits for the number to register; the app then offers its download link
            return Reply.fail("车辆已共享，该手机号尚未注册").put("notRegister", "1");
        }
        return Reply.ok("共享成功");
    }

    /** plate, telNo, userID, appUserID, shareUserID → the share removed (by the owner) */
    static Reply deleteShare(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String plate = req.param("plate", "");
        int shareUserID = req.intParam("shareUserID", -1);
        String telNo = req.param("telNo", "");
        for (int i = 0; i < store.carShares.size(); i++) {
            Store.CarShare share = store.carShares.get(i);
            if (share.plate.equals(plate) && share.shareUserID == shareUserID
                    && (shareUserID != 0 || telNo.equals(share.shareTelNo))
                    && (share.userID == user.userID || sharedWith(share, user))) {
                store.carShares.remove(i);
                return Reply.ok("删除成功");
            }
        }
        return Reply.fail("共享记录不存在");
    }

    /** userID, plate → CarCertificateData when the plate has an owner certificate */
    static Reply certificate(Request req) {
        Store.CarCertificate cert = certificateOf(req.store, req.param("plate", ""));
        Reply reply = Reply.ok();
        if (cert != null) {
            reply.put("CarCertificateData", cert);
        }
        return reply;
    }

    /**
     * multipart: appUserID, plate, carBrand, carSeries, carEngine; files vLicence, idCardFace,
     * idCardCon, dLicence → the certificate stored as pending (2). A new certificate needs the
     * vehicle and driving licences.
     */
    static Reply certificateUpload(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String plate = req.param("plate", "");
        if (store.car(user, plate) == null) {
            return Reply.fail("只有车主可以进行车主认证");
        }
        Store.CarCertificate cert = certificateOf(store, plate);
        if (cert != null && cert.certificateState != 0) {
            return Reply.fail(cert.certificateState == 1 ? "车主认证已通过" : "车主认证正在审批");
        }
        if (cert == null && (!req.files.containsKey("vLicence") || !req.files.containsKey("dLicence"))) {
            return Reply.fail("请上传行驶证和驾驶证照片");
        }
        if (cert == null) {
            cert = new Store.CarCertificate();
            cert.userID = user.userID;
            cert.plate = plate;
            store.certificates.add(cert);
        }
        cert.carBrand = req.param("carBrand", "");
        cert.carSeries = req.param("carSeries", "");
        cert.carEngine = req.param("carEngine", "");
        String dir = "upload/certificate/" + store.nextID() + "/";
        if (req.files.containsKey("vLicence")) {
            cert.licenseNoImagepath = dir + "vLicence.jpg";
            store.uploads.put(cert.licenseNoImagepath, req.files.get("vLicence"));
        }
        if (req.files.containsKey("dLicence")) {
            cert.drivingLicenseImagepath = dir + "dLicence.jpg";
            store.uploads.put(cert.drivingLicenseImagepath, req.files.get("dLicence"));
        }
        if (req.files.containsKey("idCardFace")) {
            cert.idcardFaceImagepath = dir + "idCardFace.jpg";
            store.uploads.put(cert.idcardFaceImagepath, req.files.get("idCardFace"));
        }
        if (req.files.containsKey("idCardCon")) {
            cert.idcardConImagepath = dir + "idCardCon.jpg";
            store.uploads.put(cert.idcardConImagepath, req.files.get("idCardCon"));
        }
        cert.certificateState = 2;
        cert.certificateRemark = "";
        return Reply.ok("提交成功，请等待审核");
    }
}
