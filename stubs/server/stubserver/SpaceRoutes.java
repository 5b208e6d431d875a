/*
 * Stand-in: the parking-space paths of the replacement server (see StubServer). Test source only.
 */
package stubserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Parking spaces: rent offers and their search, reservations (single and long rent), the long-rent
 * fee and its bill, the user's own and rented spaces, renewals, the owner's rent setting (publish,
 * pause, remind the tenant), the smart lock, the space's point on the indoor map, and withdrawing
 * and recharging the wallet's balance (a recharge is an order for Alipay/WeChat, which stays unpaid).
 *
 * Bills made here go into the Store's shared bill list (type 6 long rent, 4 renewal, status 1
 * unpaid); paying them through Alipay/WeChat/Bestpay needs a signature the replacement server
 * can't make, so they stay unpaid unless their amount is zero, which settles at once.
 */
public class SpaceRoutes {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static void register(StubServer server) {
        server.route(Constant.URL_SEARCH_PARKING_SPACE, SpaceRoutes::searchSpaces);
        server.route(Constant.URL_SPACE_POINT, SpaceRoutes::spacePoint);
        server.route(Constant.URL_GET_YUYUE_SPACE, SpaceRoutes::reserve);
        server.route(Constant.URL_GET_RENTSPACE_PLATE, SpaceRoutes::rentPlates);
        server.route(Constant.URL_GET_RENT_TIME_URL, SpaceRoutes::rentTime);
        server.route(Constant.URL_GET_LONG_RENT, SpaceRoutes::longRentFee);
        server.route(Constant.URL_GET_LONG_RENT_XU, SpaceRoutes::longRentFee);
        server.route(Constant.URL_GET_LONG_RENT_PAY, SpaceRoutes::longRentPay);
        server.route(Constant.URL_GET_LONG_RENT_XU_PAY, SpaceRoutes::longRentPay);
        server.route(Constant.URL_GET_CANCEL_YUYUE, SpaceRoutes::cancelReservation);
        server.route(Constant.URL_GET_MYPARKSPACE, SpaceRoutes::myParkSpace);
        server.route(Constant.URL_GET_PARKINGSPACEORDER, SpaceRoutes::spaceOrder);
        server.route(Constant.URL_GET_PARKSPACEINFO, SpaceRoutes::spaceInfo);
        server.route(Constant.URL_ADD_PARKINGSPACEORDER, SpaceRoutes::addSpaceOrder);
        server.route(Constant.URL_CONTROL_AI_LOCK, SpaceRoutes::controlLock);
        server.route(Constant.URL_GET_RENT_INFO_URL, SpaceRoutes::rentInfo);
        server.route(Constant.URL_SET_RENT_INFO_URL, SpaceRoutes::setRentInfo);
        server.route(Constant.URL_STOP_RENT, SpaceRoutes::stopRent);
        server.route(Constant.URL_RNMIND_TENANT, SpaceRoutes::remindTenant);
        server.route(Constant.URL_EXCHANGE_CASH_URL, SpaceRoutes::withdraw);
        server.route(Constant.URL_RECHARGE_URL, SpaceRoutes::recharge);
    }

    // ------------------------------------------------------------------ helpers

    static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat(DATE_TIME).format(date);
    }

    /** The active reservation (waiting for its fee, or running) of a rent offer, or null. */
    static Store.Reservation activeReservation(Store store, int rentID) {
        for (Store.Reservation r : store.reservations) {
            if (r.rentID == rentID && (r.state == 1 || r.state == 3)) {
                return r;
            }
        }
        return null;
    }

    /** The plate's active reservation of a space at the park, or null. */
    static Store.Reservation plateReservation(Store store, String plate, int parkID) {
        for (Store.Reservation r : store.reservations) {
            if (plate.equals(r.plate) && (r.state == 1 || r.state == 3) && store.rent(r.rentID).parkID == parkID) {
                return r;
            }
        }
        return null;
    }

    static boolean isOpen(Store store, Store.Rent rent, Date now) {
        if (rent.pauseFlag != 0 || activeReservation(store, rent.rentID) != null) {
            return false;
        }
        if (rent.rentType == 0 && rent.type == 2 && rent.endTime != null && !rent.endTime.after(now)) {
            return false;
        }
        return true;
    }

    /** A park's open offers of a kind (rentType -1 = all; parkID -1 = all parks), in the order offered. */
    static List<Store.Rent> openRents(Store store, int parkID, int rentType) {
        Date now = new Date();
        List<Store.Rent> list = new ArrayList<Store.Rent>();
        for (Store.Rent rent : store.rents) {
            if ((parkID < 0 || rent.parkID == parkID) && (rentType < 0 || rent.rentType == rentType)
                    && isOpen(store, rent, now)) {
                list.add(rent);
            }
        }
        return list;
    }

    /** A rent offer as the app's RentableParkingSpace. */
    static Map<String, Object> rentJson(Store store, Store.Rent rent) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("rentID", rent.rentID);
        m.put("parkID", rent.parkID);
        m.put("parkName", rent.parkName);
        m.put("parkingSpaceCode", rent.parkingSpaceCode);
        m.put("parkingSpaceID", rent.parkingSpaceID);
        m.put("regionName", rent.regionName);
        m.put("appState", rent.appState);
        m.put("rentType", rent.rentType);
        m.put("type", rent.type);
        m.put("unit", rent.unit);
        m.put("unitFee", rent.unitFee);
        m.put("longRentTimeType", rent.longRentTimeType);
        m.put("longRentPayMinutes", rent.longRentPayMinutes);
        m.put("overTimeMinutes", rent.overTimeMinutes);
        m.put("rentOvertimeTimes", rent.rentOvertimeTimes);
        m.put("reservationKeepTime", rent.reservationKeepTime);
        m.put("timePeriod", rent.timePeriod);
        m.put("startTime", rent.startTime);
        m.put("endTime", rent.endTime);
        m.put("systemTime", new Date());
        m.put("longRentEndTime", rent.longRentEndTime);
        m.put("createTime", rent.createTime);
        m.put("rentEndTime", rent.rentType == 1 ? rent.longRentEndTime : rent.endTime);
        return m;
    }

    /** The end of one long-rent period starting at start (1 week, 2 month, 3 quarter, 4 year). */
    static Date periodEnd(Date start, int longRentTimeType) {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        switch (longRentTimeType) {
        case 1:
            c.add(Calendar.DAY_OF_MONTH, 7);
            break;
        case 3:
            c.add(Calendar.MONTH, 3);
            break;
        case 4:
            c.add(Calendar.YEAR, 1);
            break;
        default:
            c.add(Calendar.MONTH, 1);
            break;
        }
        return c.getTime();
    }

    /** A reservation as the app's ParkingSpaceReservationBO. */
    static Map<String, Object> reservationJson(Store store, Store.Reservation r) {
        Store.Rent rent = store.rent(r.rentID);
        Store.Park park = store.park(rent.parkID);
        Date now = new Date();
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("parkID", rent.parkID);
        m.put("reservationID", r.reservationID);
        m.put("rentID", r.rentID);
        m.put("rentType", rent.rentType);
        m.put("state", r.state);
        m.put("enterRecordID", r.enterRecordID);
        m.put("leaveRecordID", r.leaveRecordID);
        m.put("reservationKeepTime", rent.reservationKeepTime);
        m.put("rentState", r.enterRecordID > 0 && r.endTime != null && r.endTime.before(now) ? 7 : 0);
        m.put("appState", rent.appState);
        m.put("intelligentLockState", r.intelligentLockState);
        m.put("type", rent.type);
        // a long rent waiting for its fee has renewalFlag 0 (the app offers "continue paying")
        m.put("renewalFlag", r.state == 1 ? 0 : 1);
        m.put("myCreatedBill", 1);
        m.put("amountValidTime", 0L);
        m.put("advancedPaid", 0.0);
        m.put("coordinateX", park == null ? 0.0 : park.coordinateX);
        m.put("coordinateY", park == null ? 0.0 : park.coordinateY);
        m.put("startTime", r.startTime);
        m.put("createTime", r.createTime);
        m.put("endTime", r.endTime);
        m.put("systemTime", now);
        m.put("rentEndTime", rent.rentType == 1 ? rent.longRentEndTime : rent.endTime);
        m.put("parkName", rent.parkName);
        m.put("plate", r.plate);
        m.put("regionName", rent.regionName);
        m.put("parkingSpaceCode", rent.parkingSpaceCode);
        return m;
    }

    /** The owner's single-rent offer of a space, or null. */
    static Store.Rent ownerRent(Store store, int parkingSpaceID) {
        Store.Rent found = null;
        for (Store.Rent rent : store.rents) {
            if (rent.rentType == 0 && rent.parkingSpaceID == parkingSpaceID && rent.ownerUserID > 0) {
                found = rent;
            }
        }
        return found;
    }

    /**
     * The state of a space's rent setting as ParkSpaceRentInfoBO.state: 0 not set, 1 published,
     * 2 paused, 4 reserved, 5 tenant's car in, 6 ends within 30 minutes, 7 overtime, 9 ended.
     */
    static int rentState(Store store, Store.Rent rent, String[] remark, String[] tenantPlate) {
        if (rent == null) {
            remark[0] = "未设置车位出租信息";
            return 0;
        }
        Date now = new Date();
        Store.Reservation r = activeReservation(store, rent.rentID);
        if (r != null && r.state == 3) {
            tenantPlate[0] = r.plate;
            if (r.enterRecordID > 0) {
                if (r.endTime != null && r.endTime.before(now)) {
                    return 7;
                }
                if (r.endTime != null && r.endTime.getTime() - now.getTime() < 30 * 60 * 1000L) {
                    return 6;
                }
                return 5;
            }
            return 4;
        }
        if (rent.pauseFlag == 1) {
            remark[0] = "已暂停发布";
            return 2;
        }
        if (rent.type == 2 && rent.endTime != null && !rent.endTime.after(now)) {
            remark[0] = "出租时间已结束";
            return 9;
        }
        remark[0] = "发布中，等待租客预订";
        return 1;
    }

    static Map<String, Object> spaceJson(Store store, Store.Space space) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("parkID", space.parkID);
        m.put("parkingSpaceID", space.parkingSpaceID);
        m.put("userID", space.userID);
        m.put("parkName", space.parkName);
        m.put("parkingSpaceCode", space.parkingSpaceCode);
        m.put("regionName", space.regionName);
        m.put("plate", space.plate);
        m.put("useType", space.useType);
        String[] remark = {""};
        String[] tenant = {""};
        int state = space.useType == 1 ? rentState(store, ownerRent(store, space.parkingSpaceID), remark, tenant) : -1;
        m.put("rentRemark", space.rentRemark != null ? space.rentRemark : remark[0]);
        m.put("status", space.validEndTime != null && space.validEndTime.before(new Date()) ? 1 : space.status);
        m.put("rentState", state);
        m.put("overdue", space.overdue);
        m.put("validEndTime", space.validEndTime);
        m.put("chargeType", space.chargeType);
        m.put("supportPayType", space.supportPayType);
        m.put("paymentUnit", space.paymentUnit);
        m.put("price", space.price);
        return m;
    }

    /** A new unpaid bill of the user (type 6 long rent, 4 renewal); a zero amount is paid at once. */
    static Store.Bill newBill(Store store, Store.User user, int type, int parkID, String ps1, BigDecimal total, String extra) {
        Store.Park park = store.park(parkID);
        Store.Bill bill = new Store.Bill();
        bill.appBillID = store.nextID();
        bill.appBillCode = "S" + bill.appBillID;
        bill.type = type;
        bill.total = total;
        bill.paid = BigDecimal.ZERO;
        bill.status = total.signum() > 0 ? 1 : 2;
        bill.title = type == 4 ? "车位续费" : "车位长租";
        bill.createTime = new Date();
        bill.systemTime = bill.createTime;
        bill.ps1 = ps1;
        bill.parkID = parkID;
        bill.parkName = park == null ? "" : park.parkName;
        bill.extra = extra;
        bill.userID = user.userID;
        store.bills.add(bill);
        return bill;
    }

    /** An order to pay a bill through an outside channel (fields as OrderBO; no signature can be made here). */
    static Map<String, Object> orderJson(Store store, Store.User user, Store.Bill bill, int payType) {
        Store.PendingOrder pending = new Store.PendingOrder();
        pending.orderCode = bill.appBillCode;
        pending.userID = user.userID;
        pending.payType = payType;
        pending.plate = bill.ps1;
        pending.parkID = bill.parkID;
        pending.amountPayable = bill.total.subtract(bill.paid);
        store.pendingOrders.add(pending);
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("orderCode", bill.appBillCode);
        order.put("plate", bill.ps1);
        order.put("parkID", bill.parkID);
        order.put("parkName", bill.parkName);
        order.put("orderStatus", bill.status);
        order.put("createTime", bill.createTime);
        order.put("systemTime", new Date());
        order.put("amountPayable", pending.amountPayable.doubleValue());
        order.put("amount", bill.total.doubleValue());
        order.put("payType", payType);
        order.put("supportPayType", bill.supportPayType);
        order.put("alipayString", "");
        order.put("bestPayString", "");
        order.put("prepay_id", "");
        order.put("errCode", "");
        order.put("paySign", "");
        return order;
    }

    // ------------------------------------------------------------------ offers and reservations

    /**
     * parkID (optional), coordX, coordY, rows, offset, rentType (-1 all, 0 single, 1 long) →
     * rentableParkingSpaceList: open offers of the park, or of parks near the point, nearest first
     */
    static Reply searchSpaces(Request req) {
        final Store store = req.store;
        final double x = ParkRoutes.doubleParam(req, "coordX", 0);
        final double y = ParkRoutes.doubleParam(req, "coordY", 0);
        int parkID = req.intParam("parkID", -1);
        List<Store.Rent> rents = openRents(store, parkID, req.intParam("rentType", -1));
        if (parkID < 0) {
            for (int i = rents.size() - 1; i >= 0; i--) {
                Store.Park park = store.park(rents.get(i).parkID);
                if (park == null || ParkRoutes.distance(y, x, park.coordinateY, park.coordinateX) > ParkRoutes.NEAR_METRES) {
                    rents.remove(i);
                }
            }
            Collections.sort(rents, new Comparator<Store.Rent>() {
                @Override
                public int compare(Store.Rent a, Store.Rent b) {
                    Store.Park pa = store.park(a.parkID);
                    Store.Park pb = store.park(b.parkID);
                    return Double.compare(ParkRoutes.distance(y, x, pa.coordinateY, pa.coordinateX),
                            ParkRoutes.distance(y, x, pb.coordinateY, pb.coordinateX));
                }
            });
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Rent rent : req.page(rents, 10)) {
            list.add(rentJson(store, rent));
        }
        return Reply.ok().put("rentableParkingSpaceList", list);
    }

    /** parkID, parkingSpaceCode, plate → parkingSpacePoint (and parkEntrancePoint) on the park's indoor map */
    static Reply spacePoint(Request req) {
        Map<String, Object> point = req.store.spacePoints.get(req.intParam("parkID", -1) + ":" + req.param("parkingSpaceCode", ""));
        if (point == null) {
            return Reply.fail("暂无该车位的位置信息");
        }
        return Reply.ok().put("parkingSpacePoint", point).put("parkEntrancePoint", point);
    }

    /** parkID, userID → appCars: the user's cars that may take a space */
    static Reply rentPlates(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        for (Store.Car car : user.cars) {
            cars.add(ParkRoutes.appCarJson(req.store, car, user, 1));
        }
        return Reply.ok().put("appCars", cars);
    }

    /** rentID → rentTime: the offer with the server's time */
    static Reply rentTime(Request req) {
        Store.Rent rent = req.store.rent(req.intParam("rentID", -1));
        if (rent == null) {
            return Reply.fail("车位不存在");
        }
        return Reply.ok().put("rentTime", rentJson(req.store, rent));
    }

    /**
     * rentID, and plate (one of the user's cars) or tel + newPlate (someone else's car) → reservationID.
     * A single rent starts at once and keeps the space for its keep time; a long rent waits for its
     * fee (state 1). status TELNO_IS_UNREGISTERED when tel has no account; failure status
     * PARKINGSPACE_IS_RESERVED when the space is taken.
     */
    static Reply reserve(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        Store.Rent rent = store.rent(req.intParam("rentID", -1));
        if (rent == null) {
            return Reply.fail("车位不存在");
        }
        Date now = new Date();
        if (!isOpen(store, rent, now)) {
            return Reply.fail("该车位已被预订").put("status", "PARKINGSPACE_IS_RESERVED");
        }
        String plate = req.param("plate", "");
        String tel = req.param("tel", "");
        if (plate.isEmpty()) {
            plate = req.param("newPlate", "");
            if (!tel.matches(store.telNumberRegExp)) {
                return Reply.fail("手机号码格式不正确");
            }
        }
        if (!plate.matches(store.plateNumberRegExp)) {
            return Reply.fail("车牌号格式不正确");
        }
        for (Store.Reservation r : store.reservations) {
            if (plate.equals(r.plate) && (r.state == 1 || r.state == 3) && store.rent(r.rentID).rentType == rent.rentType) {
                return Reply.fail("该车辆已有车位预订");
            }
        }
        Store.Reservation r = new Store.Reservation();
        r.reservationID = store.nextID();
        r.rentID = rent.rentID;
        r.userID = user.userID;
        r.plate = plate;
        r.tel = tel;
        r.createTime = now;
        if (rent.rentType == 1) {
            r.state = 1;
            r.startTime = now;
            r.endTime = periodEnd(now, rent.longRentTimeType);
        } else {
            r.state = 3;
            r.startTime = rent.startTime != null && rent.startTime.after(now) ? rent.startTime : now;
            r.endTime = rent.endTime;
        }
        store.reservations.add(r);
        Reply reply = Reply.ok(rent.rentType == 1 ? "预订成功，请在" + rent.longRentPayMinutes + "分钟内支付租金" : "预订成功")
                .put("reservationID", r.reservationID);
        if (!tel.isEmpty() && store.userByTel(tel) == null) {
            reply = Reply.ok("预订成功，车主" + tel + "尚未注册，是否邀请他使用").put("reservationID", r.reservationID)
                    .put("status", "TELNO_IS_UNREGISTERED");
        } else {
            reply.put("status", "OK");
        }
        return reply;
    }

    /** reservationID → the reservation cancelled (a car that has entered can't cancel) */
    static Reply cancelReservation(Request req) {
        Store store = req.store;
        Store.Reservation r = store.reservation(req.intParam("reservationID", -1));
        Store.User user = req.user();
        if (r == null || (user != null && r.userID != user.userID)) {
            return Reply.fail("预订不存在");
        }
        if (r.state != 1 && r.state != 3) {
            return Reply.fail("预订已结束");
        }
        if (r.enterRecordID > 0) {
            return Reply.fail("车辆已入场，不能取消预订");
        }
        r.state = 4;
        if (r.appBillID > 0) {
            for (Store.Bill bill : store.bills) {
                if (bill.appBillID == r.appBillID && bill.status == 1) {
                    bill.status = 4;
                }
            }
        }
        return Reply.ok("已取消预订");
    }

    /** userID, reservationID → a list with the long-rent fee of the reservation (and its bill once made) */
    static Reply longRentFee(Request req) {
        Store store = req.store;
        Store.Reservation r = store.reservation(req.intParam("reservationID", -1));
        if (r == null || store.rent(r.rentID).rentType != 1) {
            return Reply.fail("长租预订不存在");
        }
        Store.Rent rent = store.rent(r.rentID);
        Map<String, Object> fee = new LinkedHashMap<String, Object>();
        fee.put("createTime", r.createTime);
        fee.put("systemTime", new Date());
        fee.put("startTime", r.startTime);
        fee.put("endTime", r.endTime);
        fee.put("rentEndTime", rent.longRentEndTime);
        fee.put("longRentPayMinutes", rent.longRentPayMinutes);
        fee.put("longRentTimeType", rent.longRentTimeType);
        fee.put("type", rent.type);
        fee.put("parkID", rent.parkID);
        fee.put("payType", 0);
        fee.put("unitFee", rent.unitFee);
        for (Store.Bill bill : store.bills) {
            if (bill.appBillID == r.appBillID && bill.status == 1) {
                fee.put("appBill", bill);
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(fee);
        return Reply.list(list);
    }

    /**
     * userID, parkID, payType, reservationID, fee → order (to pay through the channel), or finishPay 1
     * and orderCode when nothing is to be paid
     */
    static Reply longRentPay(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        Store.Reservation r = store.reservation(req.intParam("reservationID", -1));
        if (r == null || r.userID != user.userID || (r.state != 1 && r.state != 3)) {
            return Reply.fail("预订不存在或已失效");
        }
        Store.Rent rent = store.rent(r.rentID);
        Store.Bill bill = null;
        for (Store.Bill b : store.bills) {
            if (b.appBillID == r.appBillID && b.status == 1) {
                bill = b;
            }
        }
        if (bill == null) {
            bill = newBill(store, user, 6, rent.parkID, r.plate, BigDecimal.valueOf(rent.unitFee).setScale(2, BigDecimal.ROUND_HALF_UP),
                    "{\"startTime\":\"" + formatDate(r.startTime) + "\",\"endTime\":\"" + formatDate(r.endTime) + "\"}");
            r.appBillID = bill.appBillID;
        }
        if (bill.status == 2) {
            r.state = 3;
            return Reply.ok().put("finishPay", 1).put("orderCode", bill.appBillCode);
        }
        return Reply.ok().put("order", orderJson(store, user, bill, req.intParam("payType", 0)));
    }

    // ------------------------------------------------------------------ my spaces

    /**
     * userID → parkspaceMap (parkID → the user's spaces), parkReservationMap (parkID → the user's
     * running reservations), parkspaceOccupyMap (parkID → how many of the user's spaces are taken)
     */
    static Reply myParkSpace(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        Map<String, List<Map<String, Object>>> spaceMap = new LinkedHashMap<String, List<Map<String, Object>>>();
        Map<String, Integer> occupyMap = new LinkedHashMap<String, Integer>();
        for (Store.Space space : store.spaces) {
            if (space.userID != user.userID) {
                continue;
            }
            String key = String.valueOf(space.parkID);
            if (!spaceMap.containsKey(key)) {
                spaceMap.put(key, new ArrayList<Map<String, Object>>());
                occupyMap.put(key, 0);
            }
            spaceMap.get(key).add(spaceJson(store, space));
            Store.Rent rent = ownerRent(store, space.parkingSpaceID);
            if (rent != null && activeReservation(store, rent.rentID) != null) {
                occupyMap.put(key, occupyMap.get(key) + 1);
            }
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
            reservationMap.get(key).add(reservationJson(store, r));
        }
        return Reply.ok().put("parkspaceMap", spaceMap).put("parkReservationMap", reservationMap)
                .put("parkspaceOccupyMap", occupyMap);
    }

    /**
     * userID, parkID, parkingSpaceID → parkSpaceOrderList: the renewal window of the space (from its
     * validity end, by day up to 31, by month up to 12, by year up to 3), empty when it has no rules
     */
    static Reply spaceOrder(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        Store.Space space = store.space(req.intParam("parkingSpaceID", -1));
        if (user == null || space == null || space.userID != user.userID) {
            return Reply.fail("车位不存在");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (space.delayRule != null && space.status != 1) {
            Date start = space.validEndTime == null || space.validEndTime.before(new Date()) ? new Date() : space.validEndTime;
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            order.put("startDelayTime", start);
            order.put("maxDelayTime", null);
            order.put("minUnits", 1);
            order.put("maxUnits", 31);
            order.put("maxDay", 31);
            order.put("maxMonth", 12);
            order.put("maxYear", 3);
            order.put("spaceTimeStatus", 0);
            order.put("parkID", space.parkID);
            order.put("parkingSpaceID", space.parkingSpaceID);
            order.put("parkingSpaceCode", space.parkingSpaceCode);
            list.add(order);
        }
        return Reply.ok().put("parkSpaceOrderList", list);
    }

    /** userID, parkID, parkingSpaceID → parkspaceList (the space), delayRuleList (its renewal rules) */
    static Reply spaceInfo(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        Store.Space space = store.space(req.intParam("parkingSpaceID", -1));
        if (user == null || space == null || space.userID != user.userID) {
            return Reply.fail("车位不存在");
        }
        List<Map<String, Object>> spaces = new ArrayList<Map<String, Object>>();
        spaces.add(spaceJson(store, space));
        List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
        if (space.delayRule != null) {
            Map<String, Object> rule = new LinkedHashMap<String, Object>();
            rule.put("content", space.delayRule);
            rules.add(rule);
        }
        return Reply.ok().put("parkspaceList", spaces).put("delayRuleList", rules);
    }

    /**
     * userID, parkID, payType, totalPrice, parkingSpaceID, start, end → a renewal bill (type 4) and
     * its order; a zero price renews at once (finishPay 1, orderCode)
     */
    static Reply addSpaceOrder(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        Store.Space space = store.space(req.intParam("parkingSpaceID", -1));
        if (user == null || space == null || space.userID != user.userID) {
            return Reply.fail("车位不存在");
        }
        Date start = parseDate(req.param("start"));
        Date end = parseDate(req.param("end"));
        if (start == null || end == null || !end.after(start)) {
            return Reply.fail("续费时间不正确");
        }
        BigDecimal total = money(req, "totalPrice");
        if (total == null || total.signum() < 0) {
            return Reply.fail("续费金额不正确");
        }
        Store.Bill bill = newBill(store, user, 4, space.parkID, space.parkingSpaceCode, total,
                "{\"startTime\":\"" + formatDate(start) + "\",\"endTime\":\"" + formatDate(end) + "\"}");
        if (bill.status == 2) {
            space.validEndTime = end;
            return Reply.ok().put("finishPay", 1).put("orderCode", bill.appBillCode);
        }
        return Reply.ok().put("order", orderJson(store, user, bill, req.intParam("payType", 0)));
    }

    /** userID, parkID, regionName, parkingSpaceCode, type 1 raise / 2 lower → the reservation's smart lock */
    static Reply controlLock(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int parkID = req.intParam("parkID", -1);
        String code = req.param("parkingSpaceCode", "");
        for (Store.Reservation r : store.reservations) {
            Store.Rent rent = store.rent(r.rentID);
            if (r.userID == user.userID && r.state == 3 && rent.parkID == parkID && code.equals(rent.parkingSpaceCode)) {
                if (r.intelligentLockState == -1) {
                    return Reply.fail("地锁离线");
                }
                r.intelligentLockState = "2".equals(req.param("type")) ? 0 : 1;
                return Reply.ok(r.intelligentLockState == 1 ? "升锁指令已发送" : "降锁指令已发送");
            }
        }
        return Reply.fail("没有该车位的使用权");
    }

    // ------------------------------------------------------------------ renting out my space

    /** userID, parkingSpaceID, parkID → rentInfo: the space's rent setting and its state */
    static Reply rentInfo(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        Store.Space space = store.space(req.intParam("parkingSpaceID", -1));
        if (user == null || space == null || space.userID != user.userID) {
            return Reply.fail("车位不存在");
        }
        Store.Rent rent = ownerRent(store, space.parkingSpaceID);
        String[] remark = {""};
        String[] tenant = {""};
        int state = rentState(store, rent, remark, tenant);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("pauseFlag", rent == null ? -1 : rent.pauseFlag);
        info.put("state", state);
        info.put("unitFee", rent == null ? new BigDecimal("5.00") : BigDecimal.valueOf(rent.unitFee).setScale(2, BigDecimal.ROUND_HALF_UP));
        info.put("unit", rent == null ? 60 : rent.unit);
        info.put("type", rent == null ? 0 : rent.type);
        info.put("parkingSpaceID", space.parkingSpaceID);
        info.put("parkID", space.parkID);
        info.put("rentID", rent == null ? 0 : rent.rentID);
        info.put("timePeriod", rent == null ? "" : rent.timePeriod);
        info.put("startTime", rent == null ? "" : formatDate(rent.startTime));
        info.put("endTime", rent == null ? "" : formatDate(rent.endTime));
        info.put("rentRemark", remark[0]);
        info.put("tenantPlate", tenant[0]);
        return Reply.ok().put("rentInfo", info);
    }

    /**
     * parkingSpaceID, parkID, unitFee, type (1 daily period with timePeriod days, 2 continuous),
     * startTime, endTime → the setting saved and published
     */
    static Reply setRentInfo(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        Store.Space space = store.space(req.intParam("parkingSpaceID", -1));
        if (user == null || space == null || space.userID != user.userID) {
            return Reply.fail("车位不存在");
        }
        if (space.useType != 1) {
            return Reply.fail("租用的车位不能出租");
        }
        double unitFee;
        try {
            unitFee = Double.parseDouble(req.param("unitFee", "0"));
        } catch (NumberFormatException e) {
            return Reply.fail("价格不正确");
        }
        if (unitFee <= 0) {
            return Reply.fail("价格需大于0");
        }
        int type = req.intParam("type", 0);
        Date start = parseDate(req.param("startTime"));
        Date end = parseDate(req.param("endTime"));
        if ((type != 1 && type != 2) || start == null || end == null) {
            return Reply.fail("出租时间不正确");
        }
        if (type == 2 && !end.after(start)) {
            return Reply.fail("结束时间需晚于开始时间");
        }
        if (type == 1 && req.param("timePeriod", "").isEmpty()) {
            return Reply.fail("请选择重复方式");
        }
        Store.Rent rent = ownerRent(store, space.parkingSpaceID);
        if (rent != null && activeReservation(store, rent.rentID) != null) {
            return Reply.fail("车位已被预订，暂不能修改");
        }
        if (rent == null) {
            rent = new Store.Rent();
            rent.rentID = store.nextID();
            rent.parkID = space.parkID;
            rent.parkName = space.parkName;
            rent.parkingSpaceID = space.parkingSpaceID;
            rent.parkingSpaceCode = space.parkingSpaceCode;
            rent.regionName = space.regionName;
            rent.rentType = 0;
            rent.ownerUserID = user.userID;
            Store.Park park = store.park(space.parkID);
            rent.appState = park == null ? 0 : park.appState;
            store.rents.add(rent);
        }
        rent.unitFee = unitFee;
        rent.type = type;
        rent.startTime = start;
        rent.endTime = end;
        rent.timePeriod = type == 1 ? req.param("timePeriod") : "";
        rent.createTime = new Date();
        rent.pauseFlag = 0;
        return Reply.ok("设置成功");
    }

    /** parkingSpaceID, parkID → the space's offer paused */
    static Reply stopRent(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        Store.Space space = store.space(req.intParam("parkingSpaceID", -1));
        if (user == null || space == null || space.userID != user.userID) {
            return Reply.fail("车位不存在");
        }
        Store.Rent rent = ownerRent(store, space.parkingSpaceID);
        if (rent == null) {
            return Reply.fail("未设置车位出租信息");
        }
        rent.pauseFlag = 1;
        return Reply.ok("已暂停发布");
    }

    /** rentID → a message to the tenant to leave (at most once in 5 minutes) */
    static Reply remindTenant(Request req) {
        Store store = req.store;
        Store.Rent rent = store.rent(req.intParam("rentID", -1));
        Store.Reservation r = rent == null ? null : activeReservation(store, rent.rentID);
        if (r == null || r.state != 3) {
            return Reply.fail("车位当前没有租客");
        }
        long now = System.currentTimeMillis();
        if (now - rent.lastRemind < 5 * 60 * 1000L) {
            return Reply.fail("5分钟内只能提醒一次");
        }
        rent.lastRemind = now;
        store.push(r.userID, "normalMsg", "{\"msgTitle\":\"车位到期提醒\",\"content\":\"您租用的车位" + rent.parkingSpaceCode
                + "即将到期，请尽快驶离\"}");
        return Reply.ok("已提醒租客");
    }

    // ------------------------------------------------------------------ balance

    /** A money parameter in yuan, to the fen; null when it is not a number. */
    private static BigDecimal money(Request req, String name) {
        try {
            return new BigDecimal(req.param(name, "0")).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** amount, account (Alipay), name, idCode (SMS code to the user's number) → the amount taken from the wallet */
    static Reply withdraw(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        if (!store.checkSmsCode(user.telNo, "4", req.param("idCode", ""))) {
            return Reply.fail("验证码错误");
        }
        BigDecimal amount = money(req, "amount");
        Store.Wallet wallet = store.wallet(user.userID);
        if (amount == null || amount.signum() <= 0 || amount.compareTo(wallet.balance) > 0) {
            return Reply.fail("提现金额不正确");
        }
        if (req.param("account", "").isEmpty() || req.param("name", "").isEmpty()) {
            return Reply.fail("请填写支付宝账号和姓名");
        }
        store.lastSmsCode(user.telNo, "4").used = true;
        wallet.balance = wallet.balance.subtract(amount);
        Store.BalanceChange change = new Store.BalanceChange();
        change.userID = user.userID;
        change.type = 1;
        change.billCode = "W" + store.nextID();
        change.billTime = new Date();
        change.changeBalance = amount.negate().doubleValue();
        store.balanceChanges.add(change);
        return Reply.ok("提现申请已提交");
    }

    /** amount, payType 1 Alipay / 2 WeChat → order: the recharge, to be paid through the channel */
    static Reply recharge(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        BigDecimal amount = money(req, "amount");
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("充值金额不正确");
        }
        int payType = req.intParam("payType", -1);
        if (payType != 1 && payType != 2) {
            return Reply.fail("暂不支持该支付方式");
        }
        Store.PendingOrder pending = new Store.PendingOrder();
        pending.orderCode = "CZ" + store.nextID();
        pending.userID = user.userID;
        pending.payType = payType;
        pending.amountPayable = amount;
        store.pendingOrders.add(pending);
        return Reply.ok().put("order", OrderRoutes.pendingOrderBO(pending, null));
    }
}
