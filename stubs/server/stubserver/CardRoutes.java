/*
 * Stand-in: the replacement server's routes for the wallet, member cards, coupons and card tickets
 * (the app's own server can't be had). Test source only; state in Store.
 */
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.mobilepark.constance.Constant;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Wallet (balance, changes, auto-pay flag), member cards (park cards, binding by phone and SMS
 * code, disable/remove, use log, exchanging points for coupons), coupons (lists, claiming by
 * printed code / WeChat QR / another user's QR, give, lend, return, change plate, the coupon
 * center page) and card tickets (ticketPay: an Alipay/WeChat order that stays unpaid).
 */
public class CardRoutes {

    public static void register(StubServer server) {
        server.route(Constant.URL_GET_USER_BALANCE, CardRoutes::balance);
        server.route(Constant.URL_SET_PAYMENT_FLAG_URL, CardRoutes::setPaymentFlag);
        server.route(Constant.URL_GET_CHANGE_LIST, CardRoutes::changeList);
        server.route(Constant.URL_QUERY_SUPPORT_CARD_PARK, CardRoutes::cardParks);
        server.route(Constant.URL_QUERY_PARK_CARD_LIST, CardRoutes::parkCardList);
        server.route(Constant.URL_GET_PARK_SOFTDESC, CardRoutes::softDesc);
        server.route(Constant.URL_BIND_MEMBER_CARD, CardRoutes::bindCard);
        server.route(Constant.URL_SELECT_PARKCARD, CardRoutes::cardList);
        server.route(Constant.URL_REMOVE_MEMBER_CARD, CardRoutes::removeCard);
        server.route(Constant.URL_DISABLE_MEMBER_CARD, CardRoutes::disableCard);
        server.route(Constant.URL_GET_CARD_EXCHANGE_LOG, CardRoutes::cardLog);
        server.route(Constant.URL_GET_EXCHANGE_INFO, CardRoutes::exchangeInfo);
        server.route(Constant.URL_EXCHANGE_DISCOUTN, CardRoutes::exchangeDiscount);
        server.route(Constant.URL_SELECT_COUPONS, CardRoutes::selectCoupons);
        server.route(Constant.URL_BIND_PARKDISCOUNT, CardRoutes::bindParkDiscount);
        server.route(Constant.URL_GET_QRCODEBYURL, CardRoutes::qrCodeByUrl);
        server.route(Constant.URL_GET_BIND_PLATES, CardRoutes::bindPlates);
        server.route(Constant.URL_SEND_PARKDISCOUNT, CardRoutes::sendParkDiscount);
        server.route(Constant.URL_GET_COUPONCAR_STATE, CardRoutes::couponCarState);
        server.route(Constant.URL_CHANGE_COUPON, CardRoutes::changeCoupon);
        server.route(Constant.URL_ASK_COUNPONS, CardRoutes::canUseDiscount);
        server.route(Constant.URL_CHECK_COUNPONS_LIMIT, CardRoutes::limitDiscount);
        server.route("/home/weixin/coupon_center.html", CardRoutes::couponCenterPage);
        server.route("/home/weixin/coupon_center_get", CardRoutes::couponCenterGet);
        server.route("/home/ticketPay", CardRoutes::ticketPay);
    }

    /** Most coupons one order may use. */
    public static final int MAX_COUPONS_PER_ORDER = 3;

    // ------------------------------------------------------------------ helpers

    static Store.User userByID(Store store, int userID) {
        return store.users.get(userID);
    }

    static Store.DiscountType discountType(Store store, int discountID) {
        for (Store.DiscountType type : store.discountTypes) {
            if (type.discountID == discountID) {
                return type;
            }
        }
        return null;
    }

    static Store.UserCard userCard(Store store, int appMemberCardID) {
        for (Store.UserCard card : store.userCards) {
            if (card.appMemberCardID == appMemberCardID && !card.removed) {
                return card;
            }
        }
        return null;
    }

    static Store.CardType cardType(Store store, int memberCardID) {
        for (Store.CardType type : store.cardTypes) {
            if (type.memberCardID == memberCardID) {
                return type;
            }
        }
        return null;
    }

    /** A new coupon of the type for the user and plate. */
    public static Store.Coupon issueCoupon(Store store, Store.DiscountType type, int userID, String plate) {
        Store.Coupon coupon = new Store.Coupon();
        coupon.eleDiscountID = store.nextID();
        coupon.issueID = coupon.eleDiscountID;
        coupon.discountID = type.discountID;
        coupon.discountCode = "YH" + coupon.eleDiscountID;
        coupon.discountName = type.discountName;
        coupon.useDesc = type.useDesc;
        coupon.plate = plate;
        coupon.parkID = type.parkID;
        coupon.parkName = type.parkName;
        coupon.businessName = type.businessName;
        coupon.parkOperatorName = type.parkOperatorName;
        coupon.discountType = type.discountType;
        coupon.validTime = new Date(System.currentTimeMillis() + type.validDays * 24L * 3600 * 1000);
        coupon.giveFlag = type.giveFlag;
        coupon.value = type.value;
        coupon.userID = userID;
        store.coupons.add(coupon);
        return coupon;
    }

    /** Unused, unexpired coupons of the user. */
    static boolean usable(Store.Coupon coupon) {
        return coupon.hasused == 0 && coupon.validTime != null && coupon.validTime.after(new Date());
    }

    /** The coupon as the app's ParkEleDiscount. */
    public static Map<String, Object> parkEleDiscount(Store.Coupon coupon) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("discountName", coupon.discountName);
        map.put("discountCode", coupon.discountCode);
        map.put("hasUsed", coupon.hasused);
        return map;
    }

    /**
     * The user's coupons that may pay at the park for the plate (best value first), less those the
     * plate's open order is priced with (the app lists those from its usedDiscounts).
     */
    public static List<Store.Coupon> usableCoupons(Store store, int userID, int parkID, String plate) {
        List<Store.Coupon> list = new ArrayList<Store.Coupon>();
        Store.ParkingRecord record = OrderRoutes.record(store, plate, parkID);
        for (Store.Coupon coupon : store.coupons) {
            if (coupon.userID == userID && usable(coupon) && coupon.parkID == parkID
                    && (coupon.plate == null || coupon.plate.isEmpty() || coupon.plate.equals(plate))
                    && (record == null || !record.appliedCoupons.contains(coupon))) {
                list.add(coupon);
            }
        }
        list.sort((a, b) -> Double.compare(b.value, a.value));
        return list;
    }

    /** The card's points taken by a rule and the money it covers: {points, money}. */
    public static double[] applyRule(Store.UserCard card, int ruleID, double fee) {
        for (Store.CardRule rule : card.memberCardRules) {
            if (rule.ruleID == ruleID) {
                BigDecimal have = rule.deductionType == 2 ? card.couponPoints : card.memberPoints;
                if (have.doubleValue() < rule.points) {
                    return null;
                }
                // a time rule (ruleType 3) covers its minutes at the park's hourly fee; here the fee is
                // the money for the stay, so the value in money is taken as given
                return new double[] {rule.points, Math.min(rule.value, fee)};
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ wallet

    /** userID → balance (numeric text), paymentFlag */
    static Reply balance(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        Store.Wallet wallet = req.store.wallet(user.userID);
        return Reply.ok().put("balance", wallet.balance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
                .put("paymentFlag", wallet.paymentFlag);
    }

    /** paymentFlag 0/1 (the caller comes from the login headers) */
    static Reply setPaymentFlag(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int flag = req.intParam("paymentFlag", -1);
        if (flag != 0 && flag != 1) {
            return Reply.fail("参数错误");
        }
        req.store.wallet(user.userID).paymentFlag = flag;
        return Reply.ok("设置成功");
    }

    /**
     * userID, offset, rows, type, parkID, parkingSpaceID (each -1 = any; the wallet sends -1, a space's
     * income list type 1 and the space) → totalCount, changeList (newest first)
     */
    static Reply changeList(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int type = req.intParam("type", -1);
        int parkID = req.intParam("parkID", -1);
        int parkingSpaceID = req.intParam("parkingSpaceID", -1);
        List<Store.BalanceChange> all = new ArrayList<Store.BalanceChange>();
        for (Store.BalanceChange change : req.store.balanceChanges) {
            if (change.userID == user.userID && (type < 0 || change.type == type)
                    && (parkID < 0 || change.parkID == parkID)
                    && (parkingSpaceID < 0 || change.parkingSpaceID == parkingSpaceID)) {
                all.add(0, change);
            }
        }
        return Reply.ok().put("totalCount", all.size()).put("changeList", req.page(all, -1));
    }

    // ------------------------------------------------------------------ member cards

    /** Parks that have member cards → list (as Park) */
    static Reply cardParks(Request req) {
        List<Map<String, Object>> parks = new ArrayList<Map<String, Object>>();
        List<Integer> seen = new ArrayList<Integer>();
        for (Store.CardType type : req.store.cardTypes) {
            if (seen.contains(type.parkID)) {
                continue;
            }
            seen.add(type.parkID);
            Map<String, Object> park = new LinkedHashMap<String, Object>();
            park.put("parkID", type.parkID);
            park.put("parkName", type.parkName);
            Store.Park stored = req.store.parks.get(type.parkID);
            park.put("address", stored == null ? "" : stored.address);
            parks.add(park);
        }
        return Reply.ok().put("list", req.page(parks, -1));
    }

    /** parkID → cardList (memberCardName, useDesc) */
    static Reply parkCardList(Request req) {
        int parkID = req.intParam("parkID", -1);
        List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
        for (Store.CardType type : req.store.cardTypes) {
            if (type.parkID == parkID) {
                Map<String, Object> card = new LinkedHashMap<String, Object>();
                card.put("memberCardName", type.memberCardName);
                card.put("useDesc", type.useDesc);
                cards.add(card);
            }
        }
        return Reply.ok().put("cardList", cards);
    }

    /** parkID (-1 none) → softDesc */
    static Reply softDesc(Request req) {
        String desc = req.store.cardSoftDescs.get(req.intParam("parkID", -1));
        Reply reply = Reply.ok();
        if (desc != null) {
            reply.put("softDesc", desc);
        }
        return reply;
    }

    /**
     * idCode (SMS code of functionType 3), phone, userID, parkID: binds each of the park's cards the
     * phone holds on the park's system.
     */
    static Reply bindCard(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String phone = req.param("phone", "");
        String code = req.param("idCode", "");
        if (!store.checkSmsCode(phone, "3", code)) {
            return Reply.fail("验证码错误或已过期");
        }
        int parkID = req.intParam("parkID", -1);
        int bound = 0;
        for (Store.CardType type : store.cardTypes) {
            if (type.parkID != parkID || !type.holders.containsKey(phone)) {
                continue;
            }
            boolean already = false;
            for (Store.UserCard card : store.userCards) {
                if (!card.removed && card.userID == user.userID && card.memberCardID == type.memberCardID
                        && phone.equals(card.phone)) {
                    already = true;
                }
            }
            if (already) {
                continue;
            }
            BigDecimal[] points = type.holders.get(phone);
            Store.UserCard card = new Store.UserCard();
            card.appMemberCardID = store.nextID();
            card.memberCardID = type.memberCardID;
            card.cardCode = "HY" + type.parkID + phone.substring(phone.length() - 4) + card.appMemberCardID;
            card.memberCardName = type.memberCardName;
            card.parkName = type.parkName;
            card.parkID = type.parkID;
            card.phone = phone;
            card.useDesc = type.useDesc;
            card.ruleDesc = type.ruleDesc;
            card.memberPoints = points[0];
            card.couponPoints = points[1];
            card.memberCardRules = new ArrayList<Store.CardRule>(type.memberCardRules);
            card.userID = user.userID;
            store.userCards.add(card);
            bound++;
        }
        store.lastSmsCode(phone, "3").used = true;
        if (bound == 0) {
            return Reply.fail("该手机号在此停车场没有可绑定的会员卡");
        }
        return Reply.ok("绑定成功");
    }

    /** userID, offset, rows, type 0 valid / 1 invalid (cardType 0 = valid as well) → userCardList */
    static Reply cardList(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        boolean invalid = "1".equals(req.param("type", req.param("cardType", "0")));
        List<Store.UserCard> all = new ArrayList<Store.UserCard>();
        for (Store.UserCard card : req.store.userCards) {
            if (card.removed || card.userID != user.userID) {
                continue;
            }
            boolean cardInvalid = card.enableFlag == 0 || card.useFlag == 1 || card.useFlag == 2;
            if (cardInvalid == invalid) {
                all.add(card);
            }
        }
        return Reply.ok().put("userCardList", req.page(all, -1));
    }

    static Reply removeCard(Request req) {
        Store.User user = req.user();
        Store.UserCard card = userCard(req.store, req.intParam("appMemberCardID", -1));
        if (user == null || card == null || card.userID != user.userID) {
            return Reply.fail("会员卡不存在");
        }
        card.removed = true;
        return Reply.ok("删除成功");
    }

    static Reply disableCard(Request req) {
        Store.User user = req.user();
        Store.UserCard card = userCard(req.store, req.intParam("appMemberCardID", -1));
        if (user == null || card == null || card.userID != user.userID) {
            return Reply.fail("会员卡不存在");
        }
        card.enableFlag = 0;
        log(req.store, card, 0, 0, BigDecimal.ZERO, "停用会员卡", null, null);
        return Reply.ok("停用成功");
    }

    static void log(Store store, Store.UserCard card, int ruleType, int deductionType, BigDecimal points,
            String remark, String discountName, String discountCode) {
        Store.CardLog log = new Store.CardLog();
        log.appMemberCardID = card.appMemberCardID;
        log.ruleType = ruleType;
        log.deductionType = deductionType;
        log.deductionPoints = points;
        log.remark = remark;
        log.useTime = new Date();
        log.discountName = discountName;
        log.discountCode = discountCode;
        store.cardLogs.add(log);
    }

    /** appMemberCardID, offset, rows → cardLogList (newest first) */
    static Reply cardLog(Request req) {
        int id = req.intParam("appMemberCardID", -1);
        List<Store.CardLog> all = new ArrayList<Store.CardLog>();
        for (Store.CardLog log : req.store.cardLogs) {
            if (log.appMemberCardID == id) {
                all.add(0, log);
            }
        }
        return Reply.ok().put("cardLogList", req.page(all, -1));
    }

    /** appMemberCardID → ruleList (points for coupons) */
    static Reply exchangeInfo(Request req) {
        Store.UserCard card = userCard(req.store, req.intParam("appMemberCardID", -1));
        if (card == null) {
            return Reply.fail("会员卡不存在");
        }
        Store.CardType type = cardType(req.store, card.memberCardID);
        return Reply.ok().put("ruleList", type == null ? new ArrayList<Object>() : req.page(type.exchangeRules, -1));
    }

    /** appMemberCardID, ruleID: takes the points and gives the coupon */
    static Reply exchangeDiscount(Request req) {
        Store store = req.store;
        Store.UserCard card = userCard(store, req.intParam("appMemberCardID", -1));
        if (card == null || card.enableFlag == 0) {
            return Reply.fail("会员卡不可用");
        }
        Store.CardType type = cardType(store, card.memberCardID);
        int ruleID = req.intParam("ruleID", -1);
        Store.ExchangeRule rule = null;
        if (type != null) {
            for (Store.ExchangeRule r : type.exchangeRules) {
                if (r.ruleID == ruleID) {
                    rule = r;
                }
            }
        }
        if (rule == null) {
            return Reply.fail("兑换规则不存在");
        }
        if (card.memberPoints.compareTo(rule.points) < 0) {
            return Reply.fail("积分不足");
        }
        Store.DiscountType discount = discountType(store, rule.discountID);
        Store.User user = userByID(store, card.userID);
        String plate = user != null && !user.cars.isEmpty() ? user.cars.get(0).plateNo : "";
        Store.Coupon coupon = issueCoupon(store, discount, card.userID, plate);
        card.memberPoints = card.memberPoints.subtract(rule.points);
        log(store, card, 1, 1, rule.points, "积分兑换" + coupon.discountName, coupon.discountName, coupon.discountCode);
        return Reply.ok("兑换成功");
    }

    // ------------------------------------------------------------------ coupons

    /** userID, offset, rows, type 1 valid / 0 used or expired → count, couponList */
    static Reply selectCoupons(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        boolean valid = "1".equals(req.param("type", "1"));
        List<Store.Coupon> all = new ArrayList<Store.Coupon>();
        for (Store.Coupon coupon : req.store.coupons) {
            if (coupon.userID == user.userID && usable(coupon) == valid) {
                all.add(coupon);
            }
        }
        return Reply.ok().put("count", all.size()).put("couponList", req.page(all, -1));
    }

    /** A printed park code: userID, parkID, discountCode, plate */
    static Reply bindParkDiscount(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        String code = req.param("discountCode", "");
        Integer discountID = store.printedCodes.get(code);
        Store.DiscountType type = discountID == null ? null : discountType(store, discountID);
        if (type == null || type.parkID != req.intParam("parkID", -1)) {
            return Reply.fail("停车券不存在或已被领取");
        }
        store.printedCodes.remove(code);
        issueCoupon(store, type, user.userID, req.param("plate", ""));
        return Reply.ok("领取成功");
    }

    /** codeUrl → qrCode */
    static Reply qrCodeByUrl(Request req) {
        Map<String, Object> qr = req.store.wxQrCodes.get(req.param("codeUrl", ""));
        if (qr == null) {
            return Reply.fail("二维码无效");
        }
        return Reply.ok().put("qrCode", qr);
    }

    /** userID → appCars */
    static Reply bindPlates(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        return Reply.ok().put("appCars", user.cars);
    }

    /**
     * A coupon handed out by a QR code: toAppUserID, parkID, discountID (the coupon type), plate,
     * unique (one-time token of a user's QR; "" for WeChat), appUserID (who handed it out),
     * [discountCode = the WeChat ticket].
     */
    static Reply sendParkDiscount(Request req) {
        Store store = req.store;
        Store.User to = userByID(store, req.intParam("toAppUserID", -1));
        if (to == null) {
            return Reply.fail("用户不存在");
        }
        Store.DiscountType type = discountType(store, req.intParam("discountID", -1));
        if (type == null || type.parkID != req.intParam("parkID", -1)) {
            return Reply.fail("停车券不存在");
        }
        String unique = req.param("unique", "");
        String ticket = req.param("discountCode", "");
        String token = !unique.isEmpty() ? unique : ticket;
        if (!token.isEmpty()) {
            if (store.usedUniques.contains(token)) {
                return Reply.fail("该二维码已被使用");
            }
            store.usedUniques.add(token);
        }
        issueCoupon(store, type, to.userID, req.param("plate", ""));
        return Reply.ok("领取成功");
    }

    static Store.Coupon couponByIssue(Store store, int issueID) {
        for (Store.Coupon coupon : store.coupons) {
            if (coupon.issueID == issueID) {
                return coupon;
            }
        }
        return null;
    }

    /** issueID, oldPlate → IsInPark (1 when the plate is parked at the coupon's park) */
    static Reply couponCarState(Request req) {
        Store.Coupon coupon = couponByIssue(req.store, req.intParam("issueID", -1));
        if (coupon == null) {
            return Reply.fail("停车券不存在");
        }
        String plate = req.param("oldPlate", "");
        int inPark = 0;
        for (Store.ParkingRecord record : req.store.parkingRecords) {
            if (record.plate.equals(plate) && record.parkID == coupon.parkID) {
                inPark = 1;
            }
        }
        return Reply.ok().put("IsInPark", inPark);
    }

    /**
     * issueID, oldPlate, newPlate, type 1 give / 2 lend (+ telNO, userID) / 3 return / 4 change
     * plate.
     */
    static Reply changeCoupon(Request req) {
        Store store = req.store;
        Store.Coupon coupon = couponByIssue(store, req.intParam("issueID", -1));
        if (coupon == null || !usable(coupon)) {
            return Reply.fail("停车券不可用");
        }
        if (!coupon.plate.equals(req.param("oldPlate", coupon.plate))) {
            return Reply.fail("车牌不一致");
        }
        String newPlate = req.param("newPlate", "");
        int type = req.intParam("type", -1);
        switch (type) {
            case 1:
            case 2: {
                if ((coupon.giveFlag >> (type - 1) & 1) == 0) { // BitUtils bits: 1 give, 2 lend, 3 return
                    return Reply.fail(type == 1 ? "该停车券不可转赠" : "该停车券不可转借");
                }
                Store.User to = store.userByTel(req.param("telNO", ""));
                if (to == null) {
                    return Reply.fail("该手机号未注册");
                }
                if (to.userID == coupon.userID) {
                    return Reply.fail("不能转给自己");
                }
                if (type == 2) {
                    coupon.lenderUserID = coupon.userID;
                    coupon.giveFlag = 1 << 2; // the borrower may only give it back
                } else {
                    coupon.lenderUserID = 0;
                }
                coupon.userID = to.userID;
                coupon.plate = newPlate;
                return Reply.ok(type == 1 ? "转赠成功" : "转借成功");
            }
            case 3: {
                if (coupon.lenderUserID == 0) {
                    return Reply.fail("该停车券不是借来的");
                }
                Store.User lender = userByID(store, coupon.lenderUserID);
                coupon.userID = coupon.lenderUserID;
                coupon.lenderUserID = 0;
                Store.DiscountType discount = discountType(store, coupon.discountID);
                coupon.giveFlag = discount == null ? 0 : discount.giveFlag;
                coupon.plate = !newPlate.isEmpty() ? newPlate
                        : lender != null && !lender.cars.isEmpty() ? lender.cars.get(0).plateNo : "";
                return Reply.ok("归还成功");
            }
            case 4:
                if (newPlate.isEmpty()) {
                    return Reply.fail("请选择车牌");
                }
                coupon.plate = newPlate;
                return Reply.ok("更换车牌成功");
            default:
                return Reply.fail("参数错误");
        }
    }

    /** userID, plate, parkID, shouldPay → parkEleDiscountList, discountDesc */
    static Reply canUseDiscount(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Coupon coupon : usableCoupons(req.store, user.userID, req.intParam("parkID", -1),
                req.param("plate", ""))) {
            list.add(parkEleDiscount(coupon));
        }
        return Reply.ok().put("parkEleDiscountList", list)
                .put("discountDesc", "每笔订单最多使用" + MAX_COUPONS_PER_ORDER + "张停车券");
    }

    /** discountCodes (comma-joined), parkID: the coupons may be used together */
    static Reply limitDiscount(Request req) {
        String codes = req.param("discountCodes", "");
        int parkID = req.intParam("parkID", -1);
        int count = 0;
        for (String code : codes.split(",")) {
            if (code.trim().isEmpty()) {
                continue;
            }
            Store.Coupon coupon = req.store.couponByCode(code.trim());
            if (coupon == null || !usable(coupon) || coupon.parkID != parkID) {
                return Reply.fail("停车券" + code + "不能在本停车场使用");
            }
            count++;
        }
        if (count > MAX_COUPONS_PER_ORDER) {
            return Reply.fail("每笔订单最多使用" + MAX_COUPONS_PER_ORDER + "张停车券");
        }
        return Reply.ok();
    }

    // ------------------------------------------------------------------ coupon center (a web page)

    /** userID, appToken → a page listing the coupons that may be claimed */
    static Reply couponCenterPage(Request req) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>领券中心</title></head><body>");
        String userID = req.param("userID", "");
        String token = req.param("appToken", "");
        int shown = 0;
        for (Store.DiscountType type : req.store.discountTypes) {
            if (!type.inCenter) {
                continue;
            }
            shown++;
            html.append("<p>").append(type.parkName).append(" ").append(type.discountName).append(" <a href=\"")
                    .append(StubServer.ROOT).append("/home/weixin/coupon_center_get?discountID=")
                    .append(type.discountID).append("&userID=").append(userID).append("&appToken=").append(token)
                    .append("\">领取</a></p>");
        }
        if (shown == 0) {
            html.append("<p>暂无可领取的停车券</p>");
        }
        return Reply.file(html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** discountID, userID, appToken: claims one coupon of the center */
    static Reply couponCenterGet(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        Store.DiscountType type = discountType(store, req.intParam("discountID", -1));
        String text;
        if (user == null || !req.param("appToken", "").equals(user.appToken)) {
            text = "请先登录";
        } else if (type == null || !type.inCenter) {
            text = "停车券不存在";
        } else {
            issueCoupon(store, type, user.userID, user.cars.isEmpty() ? "" : user.cars.get(0).plateNo);
            text = "领取成功";
        }
        return Reply.file(("<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ card tickets

    /**
     * payType 1 Alipay / 2 WeChat, paid: an order the outside channel must pay; the app's pay stand-ins
     * answer unpaid, so it stays open.
     */
    static Reply ticketPay(Request req) {
        int payType = req.intParam("payType", 1);
        String orderCode = "GQ" + req.store.nextID();
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("orderCode", orderCode);
        if (payType == 2) {
            Map<String, Object> wx = new LinkedHashMap<String, Object>();
            wx.put("appID", "YOUR_WX_APP_ID");
            wx.put("mchID", "");
            wx.put("prepayID", "prepay" + orderCode);
            wx.put("noncestr", Long.toHexString(System.nanoTime()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("packageValue", "Sign=WXPay");
            // The merchant number and signature are left blank. WeChat Pay checks the request's
            // sign against the merchant's key, so a real server must fill in both fields. This
            // request cannot complete a payment in the WeChat app.
            wx.put("sign", "");
            result.put("wxpay", wx);
        } else {
            // Only the order number, amount and subject go in this string, with no partner, seller
            // or signature fields. Alipay checks the signature of the order string that the app
            // passes to the Alipay SDK, so a real server has to return a signed string. This one
            // cannot start a payment.
            result.put("alipayRequestString", "out_trade_no=\"" + orderCode + "\"&total_fee=\"" + req.param("paid", "0")
                    + "\"&subject=\"购买卡券\"");
        }
        return Reply.ok().put("getOnlinePayResult", result);
    }
}
