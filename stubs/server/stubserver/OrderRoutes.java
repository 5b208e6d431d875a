/*
 * Stand-in: the replacement server's routes for parking fees, bills, roadside arrears,
 * no-password payments and invoices (the app's own server can't be had). Test source only; state
 * in Store.
 */
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import cn.com.pelrara.mobilepark.constance.Constant;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Fees are computed from the stored parking records (started hours × the park's hourly price).
 * What the server settles by itself settles for real: a fee covered by coupons and member-card
 * rules, or paid from the wallet when the user turned auto-pay on; it then answers finishPay=1 and
 * writes the paid bill. Anything else becomes a pending order for Alipay/WeChat/Bestpay/CMB whose
 * paySign is not signed with the app's key, so the app ends at its signature check or at the pay
 * stand-in's unpaid answer.
 */
public class OrderRoutes {

    public static void register(StubServer server) {
        server.route(Constant.URL_ASK_ORDER, OrderRoutes::askOrder);
        server.route("/home/askVisitorAmount", OrderRoutes::askVisitorAmount);
        server.route("/home/buildOrder", OrderRoutes::buildOrder);
        server.route("/home/changePayMent", OrderRoutes::changePayMent);
        server.route("/home/roadsideUnpayOrder/add", OrderRoutes::payUnpay);
        server.route("/home/roadside/applyleave", OrderRoutes::applyLeave);
        server.route("/home/selectOrders", OrderRoutes::selectOrders);
        server.route("/home/getBillInfo", OrderRoutes::billInfo);
        server.route("/home/cancelOrder", OrderRoutes::cancelOrder);
        server.route("/home/deleteBill", OrderRoutes::deleteBill);
        server.route("/home/hasunpay", OrderRoutes::hasUnpay);
        server.route("/home/unpaylist", OrderRoutes::unpayList);
        server.route("/public/isrequested", OrderRoutes::isRequested);
        server.route(Constant.URL_GET_SUPPORT_FREEPASSWORD, OrderRoutes::supportFreePassword);
        server.route("/home/getAppSignUrl", OrderRoutes::appSignUrl);
        server.route("/home/freePasswordUnSign", OrderRoutes::freePasswordUnSign);
        server.route("/home/updatePayFreeType", OrderRoutes::updatePayFreeType);
        server.route(Constant.URL_GET_INVOICE_BILLS, OrderRoutes::invoiceBills);
        server.route(Constant.URL_REQUEST_INVOICE, OrderRoutes::issueInvoice);
        server.route(Constant.URL_GET_INVOICE_HISTORY, OrderRoutes::invoiceHistory);
        server.route(Constant.URL_GET_INVOICE_PARKS, OrderRoutes::invoiceParks);
        server.route("/home/weixin/normal_invoice.html", OrderRoutes::tempInvoicePage);
        server.route("/NetPayment/BaseHttp.dll", OrderRoutes::cmbWebPay);
    }

    /** How long a car may stay after paying (ms). */
    public static final long AMOUNT_VALID_MILLIS = 15 * 60 * 1000L;

    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    // ------------------------------------------------------------------ fees

    static Store.ParkingRecord record(Store store, String plate, int parkID) {
        for (Store.ParkingRecord record : store.parkingRecords) {
            if (record.plate.equals(plate) && (parkID <= 0 || record.parkID == parkID)) {
                return record;
            }
        }
        return null;
    }

    static int minutes(Store.ParkingRecord record) {
        long ms = System.currentTimeMillis() - record.inTime.getTime();
        return (int) Math.max(1, (ms + 59999) / 60000);
    }

    /** The fee of the stay so far: started hours × the hourly price. */
    static BigDecimal fee(Store.ParkingRecord record) {
        int hours = (minutes(record) + 59) / 60;
        return record.pricePerHour.multiply(new BigDecimal(hours)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    static List<String> split(String joined) {
        List<String> list = new ArrayList<String>();
        if (joined != null) {
            for (String part : joined.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    /** The priced order of a record: coupons by code, member-card rules as JSON [{cardCode, ruleID}]. */
    static class Priced {
        BigDecimal amount;
        BigDecimal freeMoney = BigDecimal.ZERO;
        BigDecimal memberFreeMoney = BigDecimal.ZERO;
        BigDecimal payable;
        List<Store.Coupon> coupons = new ArrayList<Store.Coupon>();
        /** card, rule id, points */
        List<Object[]> cardUses = new ArrayList<Object[]>();
    }

    static Priced price(Store store, Store.User user, Store.ParkingRecord record, String discountCodes,
            String memberCardJsonRule) {
        Priced p = new Priced();
        p.amount = fee(record);
        BigDecimal left = p.amount.subtract(record.advPaid).max(BigDecimal.ZERO);
        for (String code : split(discountCodes)) {
            Store.Coupon coupon = store.couponByCode(code);
            if (coupon == null || user == null || coupon.userID != user.userID || !CardRoutes.usable(coupon)
                    || coupon.parkID != record.parkID || p.coupons.size() >= CardRoutes.MAX_COUPONS_PER_ORDER) {
                continue;
            }
            BigDecimal off = new BigDecimal(String.valueOf(coupon.value)).min(left);
            p.freeMoney = p.freeMoney.add(off);
            left = left.subtract(off);
            p.coupons.add(coupon);
        }
        if (memberCardJsonRule != null && !memberCardJsonRule.isEmpty() && user != null) {
            JsonArray rules = JsonParser.parseString(memberCardJsonRule).getAsJsonArray();
            for (JsonElement element : rules) {
                String cardCode = element.getAsJsonObject().get("cardCode").getAsString();
                int ruleID = element.getAsJsonObject().get("ruleID").getAsInt();
                for (Store.UserCard card : store.userCards) {
                    if (card.removed || card.userID != user.userID || !card.cardCode.equals(cardCode)
                            || card.parkID != record.parkID || card.enableFlag == 0) {
                        continue;
                    }
                    double[] use = CardRoutes.applyRule(card, ruleID, left.doubleValue());
                    if (use != null) {
                        BigDecimal off = new BigDecimal(String.valueOf(use[1])).min(left);
                        p.memberFreeMoney = p.memberFreeMoney.add(off);
                        left = left.subtract(off);
                        p.cardUses.add(new Object[] {card, ruleID, use[0]});
                    }
                }
            }
        }
        p.payable = left;
        return p;
    }

    static Map<String, Object> orderBO(Store.ParkingRecord record, Priced p) {
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("plate", record.plate);
        order.put("parkID", record.parkID);
        order.put("parkName", record.parkName);
        order.put("orderCode", record.orderCode);
        order.put("orderStatus", 1);
        order.put("createTime", new Date());
        order.put("inTime", record.inTime);
        order.put("systemTime", new Date());
        order.put("amountValidTime", AMOUNT_VALID_MILLIS);
        order.put("parkingTime", minutes(record));
        order.put("amountPayable", p.payable.doubleValue());
        order.put("amount", p.amount.doubleValue());
        order.put("freeMoney", p.freeMoney.doubleValue());
        order.put("onlineFreeMoney", 0);
        order.put("memberFreeMoney", p.memberFreeMoney.doubleValue());
        order.put("advPaid", record.advPaid.doubleValue());
        order.put("isRoadside", record.isRoadside);
        order.put("isApplyLeave", record.isApplyLeave);
        order.put("imageURLs", record.imageURLs);
        order.put("supportPayType", record.supportPayType);
        return order;
    }

    static List<Store.UnpayRecord> unpaidOf(Store store, List<String> plates) {
        List<Store.UnpayRecord> list = new ArrayList<Store.UnpayRecord>();
        for (Store.UnpayRecord record : store.unpayRecords) {
            if (!record.paid && plates.contains(record.plate)) {
                list.add(record);
            }
        }
        return list;
    }

    static List<String> plates(Store.User user) {
        List<String> plates = new ArrayList<String>();
        if (user != null) {
            for (Store.Car car : user.cars) {
                plates.add(car.plateNo);
            }
        }
        return plates;
    }

    static BigDecimal sumShould(List<Store.UnpayRecord> records) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Store.UnpayRecord record : records) {
            sum = sum.add(record.should);
        }
        return sum.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    // ------------------------------------------------------------------ asking, building, paying

    /**
     * userID, plate, [parkID], [discountCodes], [memberCardJsonRule], [autoSelectDiscount=1 +
     * shouldPay] → orderList (the open stay) or billList (already paid), with the coupons and cards
     * that may pay it and the plate's arrears, and the reserved space (reservation) when the plate has one
     * at the park; with no stay, the plate's arrears alone.
     */
    static Reply askOrder(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        String plate = req.param("plate", "");
        Store.ParkingRecord record = record(store, plate, req.intParam("parkID", -1));
        if (record == null) {
            // no stay: the plate's arrears (no open order), else nothing to answer
            List<Store.UnpayRecord> unpaid = unpaidOf(store, Collections.singletonList(plate));
            if (unpaid.isEmpty()) {
                return Reply.fail("未查询到车辆" + plate + "的停车记录");
            }
            return Reply.ok().put("orderList", new ArrayList<Object>()).put("unpayRecordList", unpaid)
                    .put("unpayAmount", sumShould(unpaid).toPlainString());
        }
        if (record.paidBillID > 0) {
            for (Store.Bill bill : store.bills) {
                if (bill.appBillID == record.paidBillID) {
                    if (System.currentTimeMillis() - bill.createTime.getTime() <= AMOUNT_VALID_MILLIS) {
                        bill.systemTime = new Date();
                        List<Store.Bill> list = new ArrayList<Store.Bill>();
                        list.add(bill);
                        return withReservation(store, Reply.ok().put("billList", list), record);
                    }
                    // stayed too long after paying: the time since then is a new order (the paid fee
                    // counts as paid in advance)
                    record.paidBillID = 0;
                    record.orderCode = "TC" + store.nextID();
                }
            }
        }
        Priced p = price(store, user, record, req.param("discountCodes"), req.param("memberCardJsonRule"));
        if (!"1".equals(req.param("autoSelectDiscount"))) {
            // the order's coupons (its usedDiscounts) stay out of the usable lists
            record.appliedCoupons = p.coupons;
        }
        List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
        orders.add(orderBO(record, p));
        Reply reply = withReservation(store, Reply.ok().put("orderList", orders), record);
        reply.put("chargeInterfaceInstruction", "<p>每小时" + record.pricePerHour.setScale(2, BigDecimal.ROUND_HALF_UP)
                + "元，不足一小时按一小时计</p>");
        List<Map<String, Object>> used = new ArrayList<Map<String, Object>>();
        for (Store.Coupon coupon : p.coupons) {
            used.add(CardRoutes.parkEleDiscount(coupon));
        }
        reply.put("usedDiscounts", used);
        if (user != null) {
            List<Store.UserCard> cards = new ArrayList<Store.UserCard>();
            for (Store.UserCard card : store.userCards) {
                if (!card.removed && card.userID == user.userID && card.parkID == record.parkID && card.enableFlag == 1) {
                    cards.add(card);
                }
            }
            reply.put("userMemberCards", cards);
            List<String> plateList = new ArrayList<String>();
            plateList.add(plate);
            List<Store.UnpayRecord> unpaid = unpaidOf(store, plateList);
            reply.put("unpayRecordList", unpaid);
            reply.put("unpayAmount", sumShould(unpaid).toPlainString());
            if ("1".equals(req.param("autoSelectDiscount"))) {
                List<Map<String, Object>> can = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> auto = new ArrayList<Map<String, Object>>();
                BigDecimal should = new BigDecimal(req.param("shouldPay", p.payable.toPlainString()));
                for (Store.Coupon coupon : CardRoutes.usableCoupons(store, user.userID, record.parkID, plate)) {
                    can.add(CardRoutes.parkEleDiscount(coupon));
                    if (should.signum() > 0 && auto.size() < CardRoutes.MAX_COUPONS_PER_ORDER) {
                        auto.add(CardRoutes.parkEleDiscount(coupon));
                        should = should.subtract(new BigDecimal(String.valueOf(coupon.value)));
                    }
                }
                reply.put("canUsedDiscount", can);
                reply.put("autoSelectDiscount", auto);
                reply.put("discountDesc", "每笔订单最多使用" + CardRoutes.MAX_COUPONS_PER_ORDER + "张停车券");
            }
        }
        return reply;
    }

    /** The answer with "reservation" (the space as RentableParkingSpace) when the plate has a space reserved at the park. */
    static Reply withReservation(Store store, Reply reply, Store.ParkingRecord record) {
        Store.Reservation r = SpaceRoutes.plateReservation(store, record.plate, record.parkID);
        if (r != null) {
            reply.put("reservation", SpaceRoutes.rentJson(store, store.rent(r.rentID)));
        }
        return reply;
    }

    /** userID, plate, parkID → order (the fee of the visitor's stay) */
    static Reply askVisitorAmount(Request req) {
        Store.ParkingRecord record = record(req.store, req.param("plate", ""), req.intParam("parkID", -1));
        if (record == null) {
            return Reply.fail("未查询到访客车辆的停车记录");
        }
        return Reply.ok().put("order", orderBO(record, price(req.store, req.user(), record, null, null)));
    }

    static Map<String, Object> pendingOrderBO(Store.PendingOrder pending, Store.ParkingRecord record) {
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("orderCode", pending.orderCode);
        order.put("plate", pending.plate);
        order.put("parkID", pending.parkID);
        if (record != null) {
            order.put("parkName", record.parkName);
            order.put("inTime", record.inTime);
            order.put("isRoadside", record.isRoadside);
        }
        order.put("orderStatus", 1);
        order.put("createTime", new Date());
        order.put("amountPayable", pending.amountPayable.doubleValue());
        order.put("payType", pending.payType);
        // Pay strings for the outside channels. paySign is not made with the app's RSA key (the
        // server has no such key), so the app's Rsa.doCheck fails on it.
        String content = "out_trade_no=\"" + pending.orderCode + "\"&total_fee=\"" + pending.amountPayable.toPlainString() + "\"";
        order.put("alipayString", content);
        order.put("bestPayString", content);
        order.put("yiwangtongPayString", content);
        order.put("prepay_id", "prepay" + pending.orderCode);
        order.put("errCode", "SUCCESS");
        order.put("paySign", "unsigned");
        Map<String, Object> wx = new LinkedHashMap<String, Object>();
        wx.put("appID", "YOUR_WX_APP_ID");
        wx.put("mchID", "");
        wx.put("prepayID", "prepay" + pending.orderCode);
        wx.put("noncestr", Long.toHexString(System.nanoTime()));
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.put("packageValue", "Sign=WXPay");
        wx.put("sign", "unsigned");
        order.put("wxPayData", wx);
        return order;
    }

    static Store.Bill newBill(Store store, int userID, int type, String code, String plate, int parkID, String parkName) {
        Store.Bill bill = new Store.Bill();
        bill.appBillID = store.nextID();
        bill.appBillCode = code;
        bill.type = type;
        bill.createTime = new Date();
        bill.systemTime = new Date();
        bill.ps1 = plate;
        bill.parkID = parkID;
        bill.parkName = parkName;
        bill.userID = userID;
        store.bills.add(bill);
        return bill;
    }

    static String extra(Date inTime, Date outTime, BigDecimal parkingAmount, Integer parkingTime) {
        Map<String, Object> extra = new LinkedHashMap<String, Object>();
        extra.put("inTime", inTime);
        extra.put("outTime", outTime);
        extra.put("parkingAmount", parkingAmount);
        extra.put("amountValidTime", AMOUNT_VALID_MILLIS);
        extra.put("parkingTime", parkingTime);
        return StubServer.GSON.toJson(extra);
    }

    /**
     * Settles what needs no outside payment: the coupons and card points are used, the arrears
     * closed, the wallet charged with what is left (0 unless auto-pay covers it), and the paid bill
     * written. Returns the bill.
     */
    static Store.Bill settle(Store store, Store.User user, Store.ParkingRecord record, Priced p,
            List<Store.UnpayRecord> unpaid, BigDecimal fromWallet) {
        int userID = user == null ? 0 : user.userID;
        Store.Bill bill;
        if (record != null) {
            bill = newBill(store, userID, record.isRoadside == 1 ? 9 : 1, record.orderCode, record.plate,
                    record.parkID, record.parkName);
            bill.title = record.parkName + "停车费";
            bill.total = p.amount;
            bill.freeMoney = p.freeMoney.add(p.memberFreeMoney).doubleValue();
            bill.paid = p.payable.add(record.advPaid);
            bill.extra = extra(record.inTime, null, p.amount, minutes(record));
            bill.imageURLs = record.imageURLs;
            for (Store.Coupon coupon : p.coupons) {
                coupon.hasused = 1;
                coupon.hasUsed = 1;
                bill.discountList.add(CardRoutes.parkEleDiscount(coupon));
            }
            for (Object[] use : p.cardUses) {
                Store.UserCard card = (Store.UserCard) use[0];
                BigDecimal points = new BigDecimal(String.valueOf(use[2]));
                int deductionType = 1;
                for (Store.CardRule rule : card.memberCardRules) {
                    if (rule.ruleID == (Integer) use[1]) {
                        deductionType = rule.deductionType;
                    }
                }
                if (deductionType == 2) {
                    card.couponPoints = card.couponPoints.subtract(points);
                } else {
                    card.memberPoints = card.memberPoints.subtract(points);
                }
                CardRoutes.log(store, card, 2, deductionType, points, "停车缴费" + record.orderCode, null, null);
            }
            record.paidBillID = bill.appBillID;
            // the fee so far is settled; staying on past the valid time costs the difference
            record.advPaid = p.amount;
        } else {
            Store.UnpayRecord first = unpaid.get(0);
            bill = newBill(store, userID, 8, "QF" + store.nextID(), first.plate, first.parkID, first.parkName);
            bill.title = "路边停车欠费补缴";
            bill.total = sumShould(unpaid);
            bill.paid = bill.total;
            bill.extra = extra(null, null, bill.total, null);
        }
        bill.status = 2;
        bill.supportPayType = record == null ? 0 : record.supportPayType;
        for (Store.UnpayRecord r : unpaid) {
            r.paid = true;
            bill.unpayRecordList.add(r);
            if (record != null) {
                bill.total = bill.total.add(r.should);
                bill.paid = bill.paid.add(r.should);
            }
        }
        if (fromWallet.signum() > 0 && user != null) {
            Store.Wallet wallet = store.wallet(user.userID);
            wallet.balance = wallet.balance.subtract(fromWallet);
            Store.BalanceChange change = new Store.BalanceChange();
            change.userID = user.userID;
            change.type = 2;
            change.billType = 1;
            change.plate = bill.ps1;
            change.billCode = bill.appBillCode;
            change.parkName = bill.parkName;
            change.parkID = bill.parkID;
            change.billTime = new Date();
            change.changeBalance = fromWallet.negate().doubleValue();
            store.balanceChanges.add(change);
        }
        return bill;
    }

    /** What the wallet pays of the amount: all of it when auto-pay is on and the balance covers it. */
    static boolean walletPays(Store store, Store.User user, BigDecimal due) {
        if (user == null || due.signum() <= 0) {
            return false;
        }
        Store.Wallet wallet = store.wallet(user.userID);
        return wallet.paymentFlag == 1 && wallet.balance.compareTo(due) >= 0;
    }

    static List<Store.UnpayRecord> unpayByIDs(Store store, String ids) {
        List<Store.UnpayRecord> list = new ArrayList<Store.UnpayRecord>();
        for (String id : split(ids)) {
            for (Store.UnpayRecord record : store.unpayRecords) {
                if (String.valueOf(record.recordID).equals(id) && !record.paid) {
                    list.add(record);
                }
            }
        }
        return list;
    }

    static Store.PendingOrder pending(Store store, Store.User user, int payType, String plate, int parkID,
            BigDecimal due, String recordCode, List<Store.UnpayRecord> unpaid, List<Store.Coupon> coupons) {
        Store.PendingOrder pending = new Store.PendingOrder();
        pending.orderCode = "DD" + store.nextID();
        pending.userID = user == null ? 0 : user.userID;
        pending.payType = payType;
        pending.plate = plate;
        pending.parkID = parkID;
        pending.amountPayable = due;
        pending.recordCode = recordCode;
        for (Store.UnpayRecord r : unpaid) {
            pending.unpayRecordIDs.add(r.recordID);
        }
        for (Store.Coupon c : coupons) {
            pending.discountCodes.add(c.discountCode);
        }
        store.pendingOrders.add(pending);
        // the unpaid bill of the order (status 1), until the outside payment is made or it is cancelled
        Store.ParkingRecord record = recordCode == null ? null : record(store, plate, parkID);
        String parkName = record != null ? record.parkName : unpaid.isEmpty() ? "" : unpaid.get(0).parkName;
        Store.Bill bill = newBill(store, pending.userID, record == null ? 8 : record.isRoadside == 1 ? 9 : 1,
                pending.orderCode, plate, parkID, parkName);
        bill.status = 1;
        bill.title = record == null ? "路边停车欠费补缴" : parkName + "停车费";
        bill.total = due;
        bill.paid = BigDecimal.ZERO;
        bill.supportPayType = record == null ? 0 : record.supportPayType;
        bill.extra = record == null ? extra(null, null, due, null)
                : extra(record.inTime, null, fee(record), minutes(record));
        bill.unpayRecordList.addAll(unpaid);
        return pending;
    }

    /**
     * userID, plate, parkID, payType, discountCodes, memberCardJsonRule, unpayRecordIDs, ... → finishPay
     * when nothing is left to pay outside (or the wallet pays it), else order.
     */
    static Reply buildOrder(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        Store.ParkingRecord record = record(store, req.param("plate", ""), req.intParam("parkID", -1));
        if (record == null) {
            return Reply.fail("未查询到停车记录");
        }
        if (record.paidBillID > 0) {
            return Reply.fail("该停车记录已缴费");
        }
        Priced p = price(store, user, record, req.param("discountCodes"), req.param("memberCardJsonRule"));
        List<Store.UnpayRecord> unpaid = unpayByIDs(store, req.param("unpayRecordIDs"));
        BigDecimal due = p.payable.add(sumShould(unpaid));
        if (due.signum() <= 0 || walletPays(store, user, due)) {
            settle(store, user, record, p, unpaid, due);
            return Reply.ok().put("finishPay", 1);
        }
        Store.PendingOrder pending = pending(store, user, req.intParam("payType", 1), record.plate, record.parkID,
                due, record.orderCode, unpaid, p.coupons);
        return Reply.ok().put("order", pendingOrderBO(pending, record));
    }

    /** userID, payType, orderCode → the same order for another channel */
    static Reply changePayMent(Request req) {
        String code = req.param("orderCode", "");
        for (Store.PendingOrder pending : req.store.pendingOrders) {
            if (pending.orderCode.equals(code)) {
                pending.payType = req.intParam("payType", pending.payType);
                return Reply.ok().put("order", pendingOrderBO(pending, record(req.store, pending.plate, pending.parkID)));
            }
        }
        return Reply.fail("订单不存在");
    }

    /** userID, recordID ("12" or "12,15,"), payType, [parkID] → finishPay and orderCode (wallet) or order */
    static Reply payUnpay(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        List<Store.UnpayRecord> unpaid = unpayByIDs(store, req.param("recordID"));
        if (unpaid.isEmpty()) {
            return Reply.fail("欠费记录不存在或已补缴");
        }
        BigDecimal due = sumShould(unpaid);
        if (due.signum() <= 0 || walletPays(store, user, due)) {
            return Reply.ok().put("finishPay", 1).put("orderCode", settle(store, user, null, null, unpaid, due).appBillCode);
        }
        Store.UnpayRecord first = unpaid.get(0);
        Store.PendingOrder pending = pending(store, user, req.intParam("payType", 1), first.plate, first.parkID, due,
                null, unpaid, new ArrayList<Store.Coupon>());
        return Reply.ok().put("order", pendingOrderBO(pending, null));
    }

    /** plate, parkID: a roadside car with nothing to pay asks to leave */
    static Reply applyLeave(Request req) {
        Store.ParkingRecord record = record(req.store, req.param("plate", ""), req.intParam("parkID", -1));
        if (record == null || record.isRoadside != 1) {
            return Reply.fail("未查询到路边停车记录");
        }
        if (fee(record).subtract(record.advPaid).signum() > 0) {
            return Reply.fail("请先缴纳停车费");
        }
        record.isApplyLeave = 1;
        return Reply.ok("申请离场成功");
    }

    // ------------------------------------------------------------------ bills

    static boolean statusMatches(Store.Bill bill, int orderStatus) {
        if (orderStatus == -1) {
            return bill.status == 1 || bill.status == 2;
        }
        return bill.status == orderStatus;
    }

    /**
     * userID, offset, rows, orderStatus (-1 = 1 or 2), [plate], [billType] → totalNum, billList
     * (newest first)
     */
    static Reply selectOrders(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String plate = req.param("plate");
        int orderStatus = req.intParam("orderStatus", Integer.MIN_VALUE);
        int billType = req.intParam("billType", -1);
        List<Store.Bill> all = new ArrayList<Store.Bill>();
        for (Store.Bill bill : req.store.bills) {
            if (bill.deleted || bill.userID != user.userID) {
                continue;
            }
            if (plate != null && !plate.equals(bill.ps1)) {
                continue;
            }
            if (orderStatus != Integer.MIN_VALUE && !statusMatches(bill, orderStatus)) {
                continue;
            }
            if (billType > 0 && bill.type != billType) {
                continue;
            }
            bill.systemTime = new Date();
            all.add(0, bill);
        }
        return Reply.ok().put("totalNum", all.size()).put("billList", req.page(all, -1));
    }

    /** userID, orderCode → billList, unpayRecordList, and for a space's bill its reservation (the space) */
    static Reply billInfo(Request req) {
        Store.Bill bill = req.store.billByCode(req.param("orderCode", ""));
        if (bill == null || bill.deleted) {
            return Reply.fail("账单不存在");
        }
        bill.systemTime = new Date();
        List<Store.Bill> list = new ArrayList<Store.Bill>();
        list.add(bill);
        Reply reply = Reply.ok().put("billList", list).put("unpayRecordList", bill.unpayRecordList);
        for (Store.Reservation r : req.store.reservations) {
            if (r.appBillID == bill.appBillID) {
                Map<String, Object> space = SpaceRoutes.rentJson(req.store, req.store.rent(r.rentID));
                space.put("createTime", r.createTime); // the space is locked from the reservation on
                reply.put("reservation", space);
            }
        }
        return reply;
    }

    /** userID, orderCode: an unpaid bill is cancelled */
    static Reply cancelOrder(Request req) {
        Store.User user = req.user();
        Store.Bill bill = req.store.billByCode(req.param("orderCode", ""));
        if (bill == null || user == null || bill.userID != user.userID) {
            return Reply.fail("账单不存在");
        }
        if (bill.status != 0 && bill.status != 1) {
            return Reply.fail("该账单不能取消");
        }
        bill.status = 4;
        req.store.pendingOrders.removeIf(p -> p.orderCode.equals(bill.appBillCode));
        return Reply.ok("取消成功");
    }

    /** userID, isOffLineBill, appBillID: a finished or cancelled bill is deleted */
    static Reply deleteBill(Request req) {
        Store.User user = req.user();
        int id = req.intParam("appBillID", -1);
        for (Store.Bill bill : req.store.bills) {
            if (bill.appBillID == id && !bill.deleted && user != null && bill.userID == user.userID) {
                if (bill.status != 3 && bill.status != 4) {
                    return Reply.fail("该账单不能删除");
                }
                bill.deleted = true;
                return Reply.ok("删除成功");
            }
        }
        return Reply.fail("账单不存在");
    }

    /** userID → hasUnpay (number of unpaid roadside stays of the user's cars) */
    static Reply hasUnpay(Request req) {
        return Reply.ok().put("hasUnpay", unpaidOf(req.store, plates(req.user())).size());
    }

    /** userID → the unpaid roadside stays of the user's cars (a list) */
    static Reply unpayList(Request req) {
        return Reply.list(unpaidOf(req.store, plates(req.user())));
    }

    /** plate, parkID, recordTime → isRequested (reports already filed for that stay) */
    static Reply isRequested(Request req) {
        String plate = req.param("plate", "");
        int parkID = req.intParam("parkID", -1);
        String recordTime = req.param("recordTime", "");
        int count = 0;
        for (Store.HelpRequest help : req.store.helpRequests) {
            if (plate.equals(help.plate) && help.parkID == parkID && recordTime.equals(help.recordTime)) {
                count++;
            }
        }
        return Reply.ok().put("isRequested", count);
    }

    // ------------------------------------------------------------------ no-password payments

    static final int[] FREE_TYPES = {1, 2, 12};

    static Store.FreePassword freePassword(Store store, int userID, int type) {
        for (Store.FreePassword fp : store.freePasswords) {
            if (fp.userID == userID && fp.freePasswordType == type) {
                return fp;
            }
        }
        return null;
    }

    /** userID, versionName → one row per supported type with the user's signing, the default first */
    static Reply supportFreePassword(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int type : FREE_TYPES) {
            Store.FreePassword fp = freePassword(req.store, user.userID, type);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("freePasswordType", type);
            row.put("invalid", fp == null ? 0 : fp.invalid);
            row.put("freepasswordinfoid", fp == null ? 0 : fp.freepasswordinfoid);
            // the stored default first: the app takes the first signed row as the default
            list.add(Integer.valueOf(type).equals(req.store.freePayTypes.get(user.userID)) ? 0 : list.size(), row);
        }
        return Reply.list(list);
    }

    /**
     * userID, freePasswordType → appSignUrl: the address where the user signs with the payment
     * company (outside the app; its answer can't reach this server, so the signing stays open).
     */
    static Reply appSignUrl(Request req) {
        Store.User user = req.user();
        int type = req.intParam("freePasswordType", -1);
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String url;
        switch (type) {
            case 1:
                url = "alipays://platformapi/startapp?appId=20000067&url=agreement%3Fuser%3D" + user.userID;
                break;
            case 2:
                url = "https://api.mch.weixin.qq.com/papay/entrustweb?user=" + user.userID;
                break;
            case 12:
                url = "icbcpay://sign?user=" + user.userID;
                break;
            default:
                return Reply.fail("不支持的免密支付方式");
        }
        return Reply.ok().put("appSignUrl", url);
    }

    /** userID, freePasswordInfoID → the signing ends */
    static Reply freePasswordUnSign(Request req) {
        Store.User user = req.user();
        int id = req.intParam("freePasswordInfoID", -1);
        for (Store.FreePassword fp : req.store.freePasswords) {
            if (fp.freepasswordinfoid == id && user != null && fp.userID == user.userID) {
                fp.invalid = 0;
                Integer def = req.store.freePayTypes.get(user.userID);
                if (def != null && def == fp.freePasswordType) {
                    req.store.freePayTypes.remove(user.userID);
                }
                return Reply.ok("关闭成功");
            }
        }
        return Reply.fail("未开通该免密支付");
    }

    /** userID, freePasswordType → the default no-password type (must be signed) */
    static Reply updatePayFreeType(Request req) {
        Store.User user = req.user();
        int type = req.intParam("freePasswordType", -1);
        Store.FreePassword fp = user == null ? null : freePassword(req.store, user.userID, type);
        if (fp == null || fp.invalid != 1) {
            return Reply.fail("未开通该免密支付");
        }
        req.store.freePayTypes.put(user.userID, type);
        return Reply.ok("设置成功");
    }

    // ------------------------------------------------------------------ invoices

    /** A paid roadside bill not yet invoiced, as the app's InvoiceBill. */
    static Map<String, Object> invoiceBill(Store.Bill bill) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("assoiatedType", bill.type);
        row.put("billID", bill.appBillID);
        row.put("fee", bill.paid);
        row.put("chargeTime", bill.createTime);
        return row;
    }

    static boolean invoiceable(Store.Bill bill, int userID) {
        return !bill.deleted && bill.userID == userID && (bill.type == 8 || bill.type == 9)
                && (bill.status == 2 || bill.status == 3) && bill.isPrintInvoice == 0 && bill.paid != null
                && bill.paid.signum() > 0;
    }

    /** userID, invoiceBillType, rows, offset → invoiceable roadside bills (newest first) */
    static Reply invoiceBills(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Store.Bill bill : req.store.bills) {
            if (invoiceable(bill, user.userID)) {
                all.add(0, invoiceBill(bill));
            }
        }
        return Reply.list(req.page(all, -1));
    }

    /**
     * userID, assoiatedType_billIDs ("9_12" or "9_12,9_15,"), invoiceTitle, taxID,
     * customerTel, ... → the invoice is issued for those bills
     */
    static Reply issueInvoice(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String title = req.param("invoiceTitle", "");
        if (title.isEmpty()) {
            return Reply.fail("请填写发票抬头");
        }
        if (req.param("customerTel", "").isEmpty()) {
            return Reply.fail("请填写手机号码");
        }
        List<Store.Bill> chosen = new ArrayList<Store.Bill>();
        for (String pair : split(req.param("assoiatedType_billIDs"))) {
            int id = Integer.parseInt(pair.substring(pair.indexOf('_') + 1));
            for (Store.Bill bill : store.bills) {
                if (bill.appBillID == id && invoiceable(bill, user.userID)) {
                    chosen.add(bill);
                }
            }
        }
        if (chosen.isEmpty()) {
            return Reply.fail("没有可开票的账单");
        }
        Store.Invoice invoice = new Store.Invoice();
        invoice.invoiceID = store.nextID();
        invoice.userID = user.userID;
        invoice.invoiceTitle = title;
        invoice.createTime = new Date();
        invoice.fee = BigDecimal.ZERO;
        for (Store.Bill bill : chosen) {
            bill.isPrintInvoice = 1;
            invoice.fee = invoice.fee.add(bill.paid);
            invoice.bills.add(invoiceBill(bill));
        }
        invoice.status = 1;
        store.invoices.add(invoice);
        return Reply.ok("申请成功");
    }

    /** userID, rows, offset → the user's invoices (newest first) */
    static Reply invoiceHistory(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        List<Store.Invoice> all = new ArrayList<Store.Invoice>();
        for (Store.Invoice invoice : req.store.invoices) {
            if (invoice.userID == user.userID) {
                all.add(0, invoice);
            }
        }
        return Reply.list(req.page(all, -1));
    }

    /** USER_ID → parkLists: parks where the user's cars have paid temporary-parking bills */
    static Reply invoiceParks(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        Map<Integer, Map<String, Object>> parks = new LinkedHashMap<Integer, Map<String, Object>>();
        for (Store.Bill bill : req.store.bills) {
            if (bill.deleted || bill.userID != user.userID || bill.type != 1 || (bill.status != 2 && bill.status != 3)) {
                continue;
            }
            Map<String, Object> park = parks.get(bill.parkID);
            if (park == null) {
                park = new LinkedHashMap<String, Object>();
                park.put("parkID", bill.parkID);
                park.put("parkName", bill.parkName);
                Store.Park stored = req.store.parks.get(bill.parkID);
                park.put("parkAddress", stored == null ? "" : stored.address);
                park.put("plates", new ArrayList<String>());
                parks.put(bill.parkID, park);
            }
            @SuppressWarnings("unchecked")
            List<String> plates = (List<String>) park.get("plates");
            if (!plates.contains(bill.ps1)) {
                plates.add(bill.ps1);
            }
        }
        return Reply.ok().put("parkLists", new ArrayList<Map<String, Object>>(parks.values()));
    }

    /** parkid, plate, userID, appToken (or pageType=1) → the web page of temporary-parking bills */
    static Reply tempInvoicePage(Request req) {
        Store.User user = req.user();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>临时停车开票</title></head><body>");
        if (user == null || !req.param("appToken", "").equals(user.appToken)) {
            html.append("<p>请先登录</p>");
        } else if ("1".equals(req.param("pageType"))) {
            for (Store.Invoice invoice : req.store.invoices) {
                if (invoice.userID == user.userID) {
                    html.append("<p>").append(invoice.invoiceTitle).append(" ").append(invoice.fee).append("元 ")
                            .append(TIME.format(invoice.createTime)).append("</p>");
                }
            }
        } else {
            int parkID = req.intParam("parkid", -1);
            String plate = req.param("plate", "");
            for (Store.Bill bill : req.store.bills) {
                if (!bill.deleted && bill.userID == user.userID && bill.type == 1 && bill.parkID == parkID
                        && plate.equals(bill.ps1) && (bill.status == 2 || bill.status == 3)) {
                    html.append("<p>").append(bill.title).append(" ").append(bill.paid).append("元 ")
                            .append(TIME.format(bill.createTime)).append("</p>");
                }
            }
        }
        return Reply.file(html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ CMB web payment

    /**
     * Stand-in for the bank's web payment address (the app's YiWangTong URL setting may point here):
     * it keeps the posted form (jsonRequestData, sign, charset); the bank can't be reached, so
     * nothing is paid.
     */
    static Reply cmbWebPay(Request req) {
        req.store.cmbPayRequests.add(new LinkedHashMap<String, String>(req.params));
        return Reply.file("<html><head><meta charset=\"utf-8\"></head><body><p>一网通支付未完成</p></body></html>"
                .getBytes(StandardCharsets.UTF_8));
    }
}
