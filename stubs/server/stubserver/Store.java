/*
 * Stand-in: the in-memory state of the replacement server (see StubServer). Test source only.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state, shared by all routes classes: plain typed records in maps and lists. Field
 * names of a record that the app reads are the JSON names of the app's bean, so a record can be
 * written as it is. Each area adds the records and collections it needs in its own block below.
 */
public class Store {

    private int lastID = 1000;

    /** A new id for any record. */
    public int nextID() {
        return ++lastID;
    }

    // ------------------------------------------------------------------ settings

    /** Phone-number and plate rules, given to the app by /app/common/getregexpinfo. */
    public String telNumberRegExp = "^1[3-9]\\d{9}$";
    public String plateNumberRegExp = "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$";

    /** How long an SMS code stays valid, and the wait before another code for the same purpose. */
    public long smsCodeValidMillis = 5 * 60 * 1000L;
    public long smsResendMillis = 60 * 1000L;
    /** Text codes a number may get per day; beyond that the server offers a voice code. */
    public int smsPerDay = 5;

    // ------------------------------------------------------------------ users (login area)

    public static class User {
        public int userID;
        public String telNo;
        public String userName;
        public String appToken;
        /** The login hash last accepted (what the app stores and sends again as its password). */
        public String password;
        public int extraState;
        public final List<Car> cars = new ArrayList<Car>();
    }

    /** userID → user */
    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();

    public User userByTel(String telNo) {
        for (User user : users.values()) {
            if (user.telNo != null && user.telNo.equals(telNo)) {
                return user;
            }
        }
        return null;
    }

    public User userByToken(String appToken) {
        if (appToken == null) {
            return null;
        }
        for (User user : users.values()) {
            if (appToken.equals(user.appToken)) {
                return user;
            }
        }
        return null;
    }

    public User newUser(String telNo) {
        User user = new User();
        user.userID = nextID();
        user.telNo = telNo;
        user.userName = telNo;
        users.put(user.userID, user);
        return user;
    }

    /** A car of a user (fields as the app's AppCar). */
    public static class Car {
        public int carID;
        public String plateNo;
        public String carBrand;
        public String carModel;
        // ParkRoutes
        /** 0 open, 1 locked */
        public int isLock;
        /** bit 2: owner certificate passed */
        public int carState;
        public int inRoadSidePark;
    }

    /** An SMS code the server sent (it is printed on the server's console instead of being texted). */
    public static class SmsCode {
        public String telNo;
        /** 1 login, 3 member card, 4 bind a new number, 5 check the old number */
        public String functionType;
        /** 0 text, 1 voice */
        public int codeSendType;
        public String code;
        public long sentAt;
        public boolean used;
    }

    public final List<SmsCode> smsCodes = new ArrayList<SmsCode>();

    /** The latest code sent to the number for the purpose, or null. */
    public SmsCode lastSmsCode(String telNo, String functionType) {
        for (int i = smsCodes.size() - 1; i >= 0; i--) {
            SmsCode code = smsCodes.get(i);
            if (code.telNo.equals(telNo) && code.functionType.equals(functionType)) {
                return code;
            }
        }
        return null;
    }

    /** True when code is the latest unused, unexpired code sent to the number for the purpose. */
    public boolean checkSmsCode(String telNo, String functionType, String code) {
        SmsCode sent = lastSmsCode(telNo, functionType);
        return sent != null && !sent.used && sent.code.equals(code)
                && System.currentTimeMillis() - sent.sentAt <= smsCodeValidMillis;
    }

    /** An app version the server offers (fields as the app's AppVersion). */
    public static class AppVersion {
        public int versionCode;
        public String versionName;
        public String remark;
        public double fileSize;
        public String downloadUrl;
    }

    public final List<AppVersion> versions = new ArrayList<AppVersion>();

    /** A request for help or a complaint (fields the app reads as RequestReply). */
    public static class HelpRequest {
        public int requestID;
        public int userID;
        public int type;
        public int requestType;
        public String plate;
        public int parkID;
        public String parkName;
        public String parkingSpaceCode;
        public String recordTime;
        public String content;
        public Date createTime;
        public String reply;
        public Date replyTime;
        /** 0 waiting for a reply, 1 replied */
        public int state;
    }

    public final List<HelpRequest> helpRequests = new ArrayList<HelpRequest>();

    // ------------------------------------------------------------------ parks (shared)

    /** A park (fields as the app's Park); park areas add what they need. */
    public static class Park {
        public int parkID;
        public String parkName;
        public String address;
        public double coordinateX;
        public double coordinateY;
        // ParkRoutes / SpaceRoutes
        /** 0 the app's own park, 1 an outside park known by uid */
        public int dataType;
        public String uid;
        public int totalCount;
        /** free spaces now; -1 unknown */
        public int spaceCount = -1;
        public int isRoadSide;
        /** bit 1 live counts, bit 3 indoor map, bit 12 indoor BLE map */
        public int appState;
        public String rateInfo;
        /** entrances "lon,lat,type;lon,lat,type" */
        public String coordinateEntrance;
        /** charge standards, a JSON array of the app's Standard */
        public String standard;
        public double dayMoneyCeiling;
        /** 1 when spaces of the park may be rented out */
        public int rentSwitch = 1;
    }

    /** parkID → park */
    public final Map<Integer, Park> parks = new LinkedHashMap<Integer, Park>();

    // ------------------------------------------------------------------ messages, visitors, find car (MsgRoutes)

    /** A message the server pushes to a user; the app pulls the unread ones (/home/getIosMsgByUser). */
    public static class PushMsg {
        public int msgID;
        public int userID;
        /** the topic, e.g. "normalMsg", "visitorMsg", "exitMsg" */
        public String msgType;
        /** the topic's payload, a JSON object as text */
        public String msgData;
        public boolean read;
    }

    public final List<PushMsg> pushMsgs = new ArrayList<PushMsg>();

    /** Queues a message for the user and returns it. */
    public PushMsg push(int userID, String msgType, String msgData) {
        PushMsg msg = new PushMsg();
        msg.msgID = nextID();
        msg.userID = userID;
        msg.msgType = msgType;
        msg.msgData = msgData;
        pushMsgs.add(msg);
        return msg;
    }

    /** A park's visitor rules (fields as the app's VisitConfig). */
    public static class VisitConfig {
        /** 1: people may be registered as visitors */
        public int humanVisitFlag;
        /** 1 person, 3 person with or without a car, other: vehicle */
        public int visitorType;
        /** 1 only own space, 2 own space first, 3 never own space */
        public int useSelfParkSpaceFlag;
    }

    /** parkID → visitor rules */
    public final Map<Integer, VisitConfig> visitConfigs = new LinkedHashMap<Integer, VisitConfig>();
    /** userID → parks where the user may register visitors */
    public final Map<Integer, List<Integer>> visitorParks = new LinkedHashMap<Integer, List<Integer>>();

    /** A registered visit (fields as the app's VisitCar). */
    public static class Visit {
        public int visitID;
        public int userID;
        public int parkID;
        public int operatorID;
        /** 1 person, 0 vehicle */
        public int visitorType;
        /** 1 left, 2 arrived, 3 expired, 4 pending, 5 cancelled */
        public int visitState;
        public int visitTimeType;
        public int visitorsex;
        public int lockParkingSpace;
        public int hasCarFlag;
        public String plate;
        public String carUnit;
        public String parkName;
        public String visitTime;
        public String visitstarttime;
        public String visitendtime;
        public String inTime;
        public String outTime;
        public String createTime;
        public String visitorPhone;
        public String qrcode;
        /** 1 when the visitor came (left or arrived), else 0 */
        public int isVisited;
    }

    public final List<Visit> visits = new ArrayList<Visit>();

    /** A park's indoor map for finding the car: the page package, map data and point lists. */
    public static class ParkMap {
        public byte[] mapJson;
        public int qrVersion = 1;
        public int featureVersion = 1;
        public int mapPointVersion = 1;
        public String config;
        /** fields as the app's findcar.bo.Point2DCode / Feature / MapPoint / Menu */
        public final List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> features = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> mapPoints = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> menus = new ArrayList<Map<String, Object>>();
    }

    /** parkID → indoor map */
    public final Map<Integer, ParkMap> parkMaps = new LinkedHashMap<Integer, ParkMap>();
    /** The map page package (a zip holding index.html) shared by all parks; null = none. */
    public byte[] mapPageZip;

    // ------------------------------------------------------------------ wallet, member cards, coupons (CardRoutes)

    /** A user's wallet: balance and whether parking fees are paid from it automatically (1). */
    public static class Wallet {
        public java.math.BigDecimal balance = java.math.BigDecimal.ZERO;
        public int paymentFlag;
    }

    /** userID → wallet */
    public final Map<Integer, Wallet> wallets = new LinkedHashMap<Integer, Wallet>();

    public Wallet wallet(int userID) {
        Wallet wallet = wallets.get(userID);
        if (wallet == null) {
            wallet = new Wallet();
            wallets.put(userID, wallet);
        }
        return wallet;
    }

    /** A change of a wallet (fields as the app's BalanceChangeBO; type 1 balance change: top-up, withdraw, a space's rent income; 2 bill paid). */
    public static class BalanceChange {
        public int userID;
        public int type;
        public int billType;
        public String plate;
        public String billCode;
        public String parkName;
        public Date billTime;
        public double changeBalance;
        /** the park and the space the change came from (0 none); the change list filters by them */
        public transient int parkID;
        public transient int parkingSpaceID;
    }

    public final List<BalanceChange> balanceChanges = new ArrayList<BalanceChange>();

    /** A rule of a member card for paying (fields as AppMemberCardRule; deductionType 1 points, 2 tickets; ruleType 3 minutes). */
    public static class CardRule {
        public int ruleID;
        public double points;
        public double value;
        public int deductionType;
        public int ruleType;
    }

    /** A rule to exchange points for a coupon (fields as MemberCardRule) and the coupon type it gives. */
    public static class ExchangeRule {
        public int ruleID;
        public String discountName;
        public java.math.BigDecimal points;
        public int discountID;
    }

    /** A park's member card (fields as AppParkMemberCard, plus its rules). */
    public static class CardType {
        public int memberCardID;
        public int parkID;
        public String parkName;
        public String memberCardName;
        public String useDesc;
        public String ruleDesc;
        public final List<CardRule> memberCardRules = new ArrayList<CardRule>();
        public final List<ExchangeRule> exchangeRules = new ArrayList<ExchangeRule>();
        /** phone → points the holder has on the park's system (a card can be bound only for these phones) */
        public final Map<String, java.math.BigDecimal[]> holders = new LinkedHashMap<String, java.math.BigDecimal[]>();
    }

    public final List<CardType> cardTypes = new ArrayList<CardType>();
    /** parkID → the park's member-card service rules text */
    public final Map<Integer, String> cardSoftDescs = new LinkedHashMap<Integer, String>();

    /** A member card bound by a user (fields as AppUserMemberCard). */
    public static class UserCard {
        public int appMemberCardID;
        public int memberCardID;
        public String cardCode;
        public String memberCardName;
        public String parkName;
        public int parkID;
        public String phone;
        public String useDesc;
        public String ruleDesc;
        public java.math.BigDecimal memberPoints = java.math.BigDecimal.ZERO;
        public java.math.BigDecimal couponPoints = java.math.BigDecimal.ZERO;
        public List<CardRule> memberCardRules = new ArrayList<CardRule>();
        /** 0 disabled */
        public int enableFlag = 1;
        /** 1/2 used up */
        public int useFlag;
        public int userID;
        public transient boolean removed;
    }

    public final List<UserCard> userCards = new ArrayList<UserCard>();

    /** A use of a member card (fields as AppMemberCardUseRecord; ruleType 0 operation, 1 coupon, 2 money, 3 time). */
    public static class CardLog {
        public int appMemberCardID;
        public int ruleType;
        public int deductionType;
        public java.math.BigDecimal deductionPoints;
        public String remark;
        public Date useTime;
        public String discountName;
        public String discountCode;
    }

    public final List<CardLog> cardLogs = new ArrayList<CardLog>();

    /** A kind of coupon a park or business hands out. */
    public static class DiscountType {
        public int discountID;
        public int parkID;
        public String parkName;
        public String discountName;
        public String useDesc;
        public int discountType;
        /** money taken off the fee */
        public double value;
        public int validDays = 30;
        public String businessName;
        public String parkOperatorName;
        /** bit 1 may be given, bit 2 may be lent */
        public int giveFlag;
        /** shown in the coupon center (may be claimed there) */
        public boolean inCenter;
    }

    public final List<DiscountType> discountTypes = new ArrayList<DiscountType>();

    /** A coupon a user holds (fields as AppParkeleDiscont / ParkEleDiscount). */
    public static class Coupon {
        public int eleDiscountID;
        public int issueID;
        public int discountID;
        public String discountCode;
        public String discountName;
        public String useDesc;
        public String plate;
        public int parkID;
        public String parkName;
        public String businessName;
        public String parkOperatorName;
        public int discountType;
        public Date validTime;
        /** 1 received */
        public int status = 1;
        public int hasused;
        public int hasUsed;
        public int giveFlag;
        public double value;
        public int userID;
        /** the owner who lent it (0 = not lent) */
        public int lenderUserID;
    }

    public final List<Coupon> coupons = new ArrayList<Coupon>();
    /** printed park codes ("PID<parkID>,<code>" QR codes): code → discountID; a code is used once */
    public final Map<String, Integer> printedCodes = new LinkedHashMap<String, Integer>();
    /** WeChat QR code URL → the coupon it hands out (fields as QRCodeWX: dataType, data, ticket) */
    public final Map<String, Map<String, Object>> wxQrCodes = new LinkedHashMap<String, Map<String, Object>>();
    /** unique tokens of user coupon QR codes already used */
    public final List<String> usedUniques = new ArrayList<String>();

    public Coupon couponByCode(String discountCode) {
        for (Coupon coupon : coupons) {
            if (coupon.discountCode.equals(discountCode)) {
                return coupon;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ parking, bills, arrears, no-password, invoices (OrderRoutes)

    /** A car parked now (or just paid and still inside). */
    public static class ParkingRecord {
        public String orderCode;
        public String plate;
        public int parkID;
        public String parkName;
        public Date inTime;
        /** 1 roadside space */
        public int isRoadside;
        public String parkingSpaceCode;
        /** fee per started hour */
        public java.math.BigDecimal pricePerHour = java.math.BigDecimal.ZERO;
        /** already paid in advance (roadside) */
        public java.math.BigDecimal advPaid = java.math.BigDecimal.ZERO;
        public String imageURLs;
        /** bit mask of pay channels (0 = Alipay + WeChat) */
        public int supportPayType;
        public int isApplyLeave;
        /** the bill once the fee was settled; the car may leave until amountValidTime */
        public int paidBillID;
        /** the coupons the open order was last priced with (its usedDiscounts) */
        public List<Coupon> appliedCoupons = new ArrayList<Coupon>();
    }

    public final List<ParkingRecord> parkingRecords = new ArrayList<ParkingRecord>();

    /** A bill (fields as the app's AppBill; type 1 parking, 8 roadside arrears, 9 roadside; status 1 unpaid, 2 paid, 3 finished, 4 cancelled). */
    public static class Bill {
        public int appBillID;
        public String appBillCode;
        public int type;
        public int status;
        public String title;
        public java.math.BigDecimal total;
        public java.math.BigDecimal paid;
        public double freeMoney;
        public Date createTime;
        public Date systemTime;
        public String ps1;
        public int parkID;
        public String parkName;
        public String extra;
        public int paymentNoticeMinute;
        public int supportPayType;
        public int isOffLineBill;
        public int isPrintInvoice;
        public int payForOtherFlag;
        public String imageURLs;
        public List<Map<String, Object>> discountList = new ArrayList<Map<String, Object>>();
        public List<UnpayRecord> unpayRecordList = new ArrayList<UnpayRecord>();
        public int userID;
        public transient boolean deleted;
    }

    public final List<Bill> bills = new ArrayList<Bill>();

    public Bill billByCode(String code) {
        for (Bill bill : bills) {
            if (bill.appBillCode.equals(code)) {
                return bill;
            }
        }
        return null;
    }

    /** A roadside stay left unpaid (fields as the app's UnpayRecord). */
    public static class UnpayRecord {
        public int recordID;
        public String plate;
        public int parkID;
        public String parkName;
        public String parkingSpaceCode;
        public String startTime;
        public String endTime;
        public java.math.BigDecimal total;
        public java.math.BigDecimal should;
        public String plateURL;
        public String panoramaURL;
        public int supportPayType;
        public transient boolean paid;
    }

    public final List<UnpayRecord> unpayRecords = new ArrayList<UnpayRecord>();

    /** An order waiting for a payment through an outside channel. */
    public static class PendingOrder {
        public String orderCode;
        public int userID;
        public int payType;
        public String plate;
        public int parkID;
        public java.math.BigDecimal amountPayable;
        public String recordCode;
        public List<Integer> unpayRecordIDs = new ArrayList<Integer>();
        public List<String> discountCodes = new ArrayList<String>();
    }

    public final List<PendingOrder> pendingOrders = new ArrayList<PendingOrder>();

    /** A no-password payment signing (fields as AppFreePasswordInfo; type 1 Alipay, 2 WeChat, 12 ICBC; invalid 1 = signed). */
    public static class FreePassword {
        public int freepasswordinfoid;
        public int userID;
        public int freePasswordType;
        public int invalid;
    }

    public final List<FreePassword> freePasswords = new ArrayList<FreePassword>();
    /** userID → default no-password type */
    public final Map<Integer, Integer> freePayTypes = new LinkedHashMap<Integer, Integer>();

    /** An issued invoice (fields as the app's InvoiceRecord). */
    public static class Invoice {
        public int invoiceID;
        public int userID;
        public String invoiceTitle;
        public java.math.BigDecimal fee;
        public Date createTime;
        public int status;
        public List<Map<String, Object>> bills = new ArrayList<Map<String, Object>>();
    }

    public final List<Invoice> invoices = new ArrayList<Invoice>();
    /** Payment forms the app posted to the CMB (YiWangTong) web payment address: their params. */
    public final List<Map<String, String>> cmbPayRequests = new ArrayList<Map<String, String>>();

    // ------------------------------------------------------------------ parks, cars, parking spaces (ParkRoutes, SpaceRoutes)

    public Park park(int parkID) {
        return parks.get(parkID);
    }

    public Park parkByUid(String uid) {
        for (Park park : parks.values()) {
            if (uid != null && uid.equalsIgnoreCase(park.uid)) {
                return park;
            }
        }
        return null;
    }

    /** userID → parkIDs the user follows, in the order followed */
    public final Map<Integer, List<Integer>> favoriteParks = new LinkedHashMap<Integer, List<Integer>>();

    public List<Integer> favorites(int userID) {
        List<Integer> list = favoriteParks.get(userID);
        if (list == null) {
            list = new ArrayList<Integer>();
            favoriteParks.put(userID, list);
        }
        return list;
    }

    /** A service a park offers (fields as ParkServiceItem; serviceType 0 phone, 1 web page). */
    public static class ParkService {
        public transient int parkID;
        public int serviceType;
        public String value;
    }

    public final List<ParkService> parkServices = new ArrayList<ParkService>();

    /** A kind of park-user identity a park grants (fields as AppParkAuthType / AppNewAuthType). */
    public static class AuthType {
        public int authTypeID;
        public int parkID;
        public String authTypeName;
        /** the form's fields, a JSON array of names */
        public String applyKey;
        public int noNeedPlate;
    }

    public final List<AuthType> authTypes = new ArrayList<AuthType>();

    /** An application for a park-user identity; state 1 pending, 2 passed, 3 rejected. */
    public static class AuthApply {
        public int applyID;
        public int userID;
        public int parkID;
        public int authTypeID;
        public String plate;
        public String userInfo;
        public int parkUserID;
        public int state;
        public Date createTime;
    }

    public final List<AuthApply> authApplies = new ArrayList<AuthApply>();

    /** parkID → functions its users get (2 visitor registration, 6 change plate) */
    public final Map<Integer, List<Integer>> parkFuncs = new LinkedHashMap<Integer, List<Integer>>();

    /** A user as the park's own system knows them, with the plates registered there. */
    public static class ParkUser {
        public int parkUserID;
        public int parkID;
        public int userID;
        public String phone;
        public final List<String> plates = new ArrayList<String>();
    }

    public final List<ParkUser> parkUsers = new ArrayList<ParkUser>();

    public ParkUser parkUser(int parkID, int userID) {
        for (ParkUser pu : parkUsers) {
            if (pu.parkID == parkID && pu.userID == userID) {
                return pu;
            }
        }
        return null;
    }

    /** A car shared by its owner with another user. */
    public static class CarShare {
        public String plate;
        public int userID;
        public int shareUserID;
        public String shareTelNo;
    }

    public final List<CarShare> carShares = new ArrayList<CarShare>();

    /** An owner certificate of a car (fields as AppCarCertificate; state 0 rejected, 1 passed, 2 pending). */
    public static class CarCertificate {
        public transient int userID;
        public transient String plate;
        public String carBrand;
        public String carSeries;
        public String carEngine;
        public String drivingLicenseImagepath;
        public String idcardFaceImagepath;
        public String idcardConImagepath;
        public String licenseNoImagepath;
        public String certificateRemark;
        public int certificateState;
    }

    public final List<CarCertificate> certificates = new ArrayList<CarCertificate>();

    /** Uploaded files: path under the server URL → bytes */
    public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

    /** The owner (main user) of a plate, or null. */
    public User carOwner(String plate) {
        for (User user : users.values()) {
            for (Car car : user.cars) {
                if (car.plateNo.equals(plate)) {
                    return user;
                }
            }
        }
        return null;
    }

    public Car car(User user, String plate) {
        for (Car car : user.cars) {
            if (car.plateNo.equals(plate)) {
                return car;
            }
        }
        return null;
    }

    /** A parking space a user owns or long-rents (fields as AppParkingSpace; useType 1 owned, 2 rented). */
    public static class Space {
        public int parkingSpaceID;
        public int parkID;
        public String parkName;
        public String parkingSpaceCode;
        public String regionName;
        public int userID;
        public int useType = 1;
        public String plate;
        public Date validEndTime;
        /** 1 expired */
        public int status;
        public int overdue;
        public int chargeType;
        public int supportPayType;
        public int paymentUnit;
        /** renewal price per day */
        public double price;
        public String rentRemark;
        /** the space's renewal rules: a JSON array of the app's RuleItem; null = no renewal in the app */
        public transient String delayRule;
    }

    public final List<Space> spaces = new ArrayList<Space>();

    public Space space(int parkingSpaceID) {
        for (Space space : spaces) {
            if (space.parkingSpaceID == parkingSpaceID) {
                return space;
            }
        }
        return null;
    }

    /**
     * A space offered for rent (fields as RentableParkingSpace): rentType 0 single (an owner's space,
     * type 1 daily period / 2 continuous), 1 long rent (the park's own space, by week/month/quarter/year).
     */
    public static class Rent {
        public int rentID;
        public int parkID;
        public String parkName;
        public int parkingSpaceID;
        public String parkingSpaceCode;
        public String regionName;
        public int appState;
        public int rentType;
        public int type = 2;
        /** minutes per fee unit */
        public int unit = 60;
        public double unitFee;
        public int longRentTimeType;
        public int longRentPayMinutes = 15;
        public int overTimeMinutes;
        public int rentOvertimeTimes = 2;
        public int reservationKeepTime = 20;
        /** period days "1,2,3" (type 1) */
        public String timePeriod;
        public Date startTime;
        public Date endTime;
        public Date longRentEndTime;
        public Date createTime;
        /** the owner (0 = the park) */
        public transient int ownerUserID;
        /** 0 published, 1 paused */
        public transient int pauseFlag;
        public transient long lastRemind;
    }

    public final List<Rent> rents = new ArrayList<Rent>();

    public Rent rent(int rentID) {
        for (Rent rent : rents) {
            if (rent.rentID == rentID) {
                return rent;
            }
        }
        return null;
    }

    /** A reservation of a rent offer (state 1 waiting for the long-rent fee, 3 active, 4 cancelled, 5 finished). */
    public static class Reservation {
        public int reservationID;
        public int rentID;
        public int userID;
        public String plate;
        public String tel;
        public int state;
        public Date createTime;
        public Date startTime;
        public Date endTime;
        public int enterRecordID;
        public int leaveRecordID;
        /** -1 offline, 0 down, 1 up */
        public int intelligentLockState;
        /** the long-rent bill once created */
        public int appBillID;
    }

    public final List<Reservation> reservations = new ArrayList<Reservation>();

    public Reservation reservation(int reservationID) {
        for (Reservation r : reservations) {
            if (r.reservationID == reservationID) {
                return r;
            }
        }
        return null;
    }

    /** "parkID:parkingSpaceCode" → the space's point on the park's indoor map (fields as ParkingSpacePoint) */
    public final Map<String, Map<String, Object>> spacePoints = new LinkedHashMap<String, Map<String, Object>>();

    // ------------------------------------------------------------------ home page (HomeRoutes)

    /** A home-page advert (fields as the app's Advert; img_url is relative to the server URL; url is its page). */
    public static class Advert {
        public int advertID;
        public String img_url;
        public String url;
    }

    public final List<Advert> adverts = new ArrayList<Advert>();

    /** The current weather of a city (fields as the app's home.weather.WeatherBO). */
    public static class Weather {
        public String curTemp;
        public String tianQiInfo;
    }

    /** city name → its current weather */
    public final Map<String, Weather> weathers = new LinkedHashMap<String, Weather>();
}
