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
        public int parkID;
        public String parkName;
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
    }

    /** parkID → park */
    public final Map<Integer, Park> parks = new LinkedHashMap<Integer, Park>();
}
