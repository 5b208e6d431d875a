package cn.com.pelrara.mobilepark;

import java.math.BigDecimal;
import java.util.Date;

import stubserver.Store;

/**
 * For the card/coupon and order/invoice tests: the replacement server in-process on a free port as
 * the app's server URL, a logged-in user with a car, and records put into the server's store.
 */
public class CardOrderTestSupport extends TestSupport {

    public static final String TEL = "13900000001";
    public static final String PLATE = "鄂A12345";
    public static final int PARK_ID = 1877;
    public static final String PARK_NAME = "中心停车场";

    public Store.User user;

    public CardOrderTestSupport start() throws Exception {
        super.start();
        Store.Park park = new Store.Park();
        park.parkID = PARK_ID;
        park.parkName = PARK_NAME;
        park.address = "解放大道1号";
        store.parks.put(PARK_ID, park);
        return this;
    }

    /** A user with one car, logged in on the app as LoginActivity leaves it. */
    public Store.User login() {
        return login(TEL, PLATE);
    }

    @Override
    public Store.User login(String telNo, String... plates) {
        user = super.login(telNo, plates);
        return user;
    }

    /** A coupon type of the park: value yuan off, giveFlag as BitUtils bits (1 give, 2 lend). */
    public Store.DiscountType discountType(String name, double value, int giveFlag) {
        Store.DiscountType type = new Store.DiscountType();
        type.discountID = store.nextID();
        type.parkID = PARK_ID;
        type.parkName = PARK_NAME;
        type.discountName = name;
        type.useDesc = "本停车场可用";
        type.discountType = 1;
        type.value = value;
        type.giveFlag = giveFlag;
        type.businessName = "中心商场";
        store.discountTypes.add(type);
        return type;
    }

    /** A member card of the park whose holder is the phone, with points. */
    public Store.CardType cardType(String phone, double memberPoints, double couponPoints) {
        Store.CardType type = new Store.CardType();
        type.memberCardID = store.nextID();
        type.parkID = PARK_ID;
        type.parkName = PARK_NAME;
        type.memberCardName = "金卡";
        type.useDesc = "停车可用积分抵扣";
        type.ruleDesc = "积分兑换规则";
        type.holders.put(phone, new BigDecimal[] {new BigDecimal(memberPoints), new BigDecimal(couponPoints)});
        store.cardTypes.add(type);
        return type;
    }

    /** The card bound by the user (as the bind route leaves it). */
    public Store.UserCard userCard(Store.CardType type, String phone) {
        Store.UserCard card = new Store.UserCard();
        card.appMemberCardID = store.nextID();
        card.memberCardID = type.memberCardID;
        card.cardCode = "HY" + card.appMemberCardID;
        card.memberCardName = type.memberCardName;
        card.parkName = type.parkName;
        card.parkID = type.parkID;
        card.phone = phone;
        card.useDesc = type.useDesc;
        card.ruleDesc = type.ruleDesc;
        card.memberPoints = type.holders.get(phone)[0];
        card.couponPoints = type.holders.get(phone)[1];
        card.memberCardRules.addAll(type.memberCardRules);
        card.userID = user.userID;
        store.userCards.add(card);
        return card;
    }

    /** A car in the park since minutesAgo, at pricePerHour. */
    public Store.ParkingRecord parked(String plate, int minutesAgo, double pricePerHour, boolean roadside) {
        Store.ParkingRecord record = new Store.ParkingRecord();
        record.orderCode = "TC" + store.nextID();
        record.plate = plate;
        record.parkID = PARK_ID;
        record.parkName = PARK_NAME;
        record.inTime = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        record.isRoadside = roadside ? 1 : 0;
        record.pricePerHour = new BigDecimal(String.valueOf(pricePerHour));
        store.parkingRecords.add(record);
        return record;
    }

    /** An unpaid roadside stay of the plate. */
    public Store.UnpayRecord unpaid(String plate, double should) {
        Store.UnpayRecord record = new Store.UnpayRecord();
        record.recordID = store.nextID();
        record.plate = plate;
        record.parkID = PARK_ID;
        record.parkName = PARK_NAME;
        record.parkingSpaceCode = "A0" + record.recordID % 100;
        record.startTime = "2026-12-01 08:00:00";
        record.endTime = "2026-12-01 10:00:00";
        record.total = new BigDecimal(String.valueOf(should)).setScale(2);
        record.should = record.total;
        store.unpayRecords.add(record);
        return record;
    }

    /** A bill of the logged-in user (type 1 parking), with the extra the detail screen reads. */
    public Store.Bill bill(int status, double total, Date createTime, String code) {
        Store.Bill bill = new Store.Bill();
        bill.appBillID = store.nextID();
        bill.appBillCode = code != null ? code : "ZD" + bill.appBillID;
        bill.type = 1;
        bill.status = status;
        bill.title = PARK_NAME + "停车费";
        bill.total = new BigDecimal(String.valueOf(total));
        bill.paid = status == 1 ? BigDecimal.ZERO : bill.total;
        bill.createTime = createTime;
        bill.systemTime = new Date();
        bill.ps1 = PLATE;
        bill.parkID = PARK_ID;
        bill.parkName = PARK_NAME;
        bill.extra = "{\"inTime\":\"2026-12-01 08:00:00\",\"amountValidTime\":900000,\"parkingAmount\":" + total + "}";
        bill.userID = user.userID;
        store.bills.add(bill);
        return bill;
    }
}
