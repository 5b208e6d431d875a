/*
 * Stand-in: the login/account paths of the replacement server (see StubServer). Test source only.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.constance.Constant;
import cn.com.pelrara.util.MD5;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Login and account: SMS codes, login, regexp info, version check, phone binding, nickname, help
 * requests and their history.
 *
 * An SMS code is kept in the Store and printed on the server's console (there is no SMS gateway).
 * Login accepts the hash LoginActivity sends, MD5.encrypt(number, code, SysConfig.getMD5Style()),
 * computed here with the app's own MD5 helper, or the hash the user last logged in with.
 */
public class LoginRoutes {

    private static final Random RANDOM = new Random();

    public static void register(StubServer server) {
        server.route(Constant.URL_GET_SMSCODE, LoginRoutes::smsCode);
        server.route(Constant.URL_LOGIN, LoginRoutes::login);
        server.route(Constant.URL_GET_REGEXP_INFO, LoginRoutes::regexpInfo);
        server.route(Constant.URL_GET_CHECK_VERSION, LoginRoutes::checkVersion);
        server.route(Constant.URL_CHECK_OLD_TEL, LoginRoutes::checkOldTel);
        server.route(Constant.URL_TEL_BIND, LoginRoutes::telBind);
        server.route(Constant.URL_UPDATEUSERINFO, LoginRoutes::updateUserInfo);
        server.route(Constant.URL_GET_REQUEST_HELP, LoginRoutes::requestHelp);
        server.route(Constant.URL_GET_REQUEST_HELP_HISTORY, LoginRoutes::replyList);
    }

    /** The login hash of a number and code, as LoginActivity computes it. */
    public static String loginHash(String telNo, String code) {
        return MD5.encrypt(telNo, code, SysConfig.getMD5Style());
    }

    /**
     * telNO, functionType (1 login, 3 member card, 4 bind a new number, 5 check the old number),
     * codeSendType (0 text, 1 voice). Fails with errorType 1 when a code was sent less than a minute
     * ago, and errorType 2 when the day's text codes are used up (the app then offers a voice code).
     */
    static Reply smsCode(Request req) {
        Store store = req.store;
        String telNo = req.param("telNO", "");
        String functionType = req.param("functionType", "1");
        int sendType = req.intParam("codeSendType", 0);
        if (!telNo.matches(store.telNumberRegExp)) {
            return Reply.fail("手机号码格式不正确");
        }
        Store.User caller = req.user();
        if ("4".equals(functionType)) {
            Store.User owner = store.userByTel(telNo);
            if (owner != null && owner != caller) {
                return Reply.fail("该手机号已绑定其他账号");
            }
        } else if ("5".equals(functionType)) {
            if (caller == null || !telNo.equals(caller.telNo)) {
                return Reply.fail("手机号与已绑定的手机号不一致");
            }
        }
        long now = System.currentTimeMillis();
        Store.SmsCode last = store.lastSmsCode(telNo, functionType);
        if (last != null && now - last.sentAt < store.smsResendMillis) {
            return Reply.fail("验证码已发送，请稍后再试").put("errorType", 1);
        }
        if (sendType == 0 && textCodesToday(store, telNo, now) >= store.smsPerDay) {
            return Reply.fail("今日短信验证码次数已用完，请使用语音验证码").put("errorType", 2);
        }
        Store.SmsCode code = new Store.SmsCode();
        code.telNo = telNo;
        code.functionType = functionType;
        code.codeSendType = sendType;
        code.code = String.format("%06d", RANDOM.nextInt(1000000));
        code.sentAt = now;
        store.smsCodes.add(code);
        System.out.println("StubServer SMS to " + telNo + " (" + (sendType == 1 ? "语音" : "短信") + "): 验证码 "
                + code.code);
        return Reply.ok(sendType == 1 ? "语音验证码已发送，请注意接听" : "验证码已发送");
    }

    private static int textCodesToday(Store store, String telNo, long now) {
        long dayStart = now - now % (24 * 3600 * 1000L);
        int count = 0;
        for (Store.SmsCode code : store.smsCodes) {
            if (code.telNo.equals(telNo) && code.codeSendType == 0 && code.sentAt >= dayStart) {
                count++;
            }
        }
        return count;
    }

    /**
     * username (the number), pwd (the login hash). An unknown number gets a new account (the app has
     * no sign-up screen). Each login gives a new appToken.
     */
    static Reply login(Request req) {
        Store store = req.store;
        String telNo = req.param("username", "");
        String pwd = req.param("pwd", "");
        Store.User user = store.userByTel(telNo);
        Store.SmsCode code = store.lastSmsCode(telNo, "1");
        boolean byCode = code != null && store.checkSmsCode(telNo, "1", code.code)
                && loginHash(telNo, code.code).equals(pwd);
        boolean byStoredHash = user != null && user.password != null && user.password.equals(pwd);
        if (!byCode && !byStoredHash) {
            return Reply.fail("用户名或密码错误");
        }
        if (byCode) {
            code.used = true;
        }
        if (user == null) {
            user = store.newUser(telNo);
        }
        user.password = pwd;
        user.appToken = UUID.randomUUID().toString().replace("-", "");
        return Reply.ok("登录成功").put("appUser", appUser(store, user));
    }

    /** A user as the app's UserBO; freePasswordInfo: the default no-password signing, else the first signed one. */
    public static Map<String, Object> appUser(Store store, Store.User user) {
        Map<String, Object> bo = new LinkedHashMap<String, Object>();
        bo.put("userID", user.userID);
        bo.put("telNo", user.telNo);
        bo.put("userName", user.userName);
        bo.put("appToken", user.appToken);
        bo.put("extraState", user.extraState);
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        for (Store.Car car : user.cars) {
            cars.add(ParkRoutes.appCarJson(store, car, user, 1));
        }
        bo.put("cars", cars);
        Integer def = store.freePayTypes.get(user.userID);
        Store.FreePassword info = def == null ? null : OrderRoutes.freePassword(store, user.userID, def);
        for (Store.FreePassword fp : store.freePasswords) {
            if (info == null && fp.userID == user.userID && fp.invalid == 1) {
                info = fp;
            }
        }
        bo.put("freePasswordInfo", info);
        return bo;
    }

    static Reply regexpInfo(Request req) {
        return Reply.ok().put(Constant.KEY_TEL_NUMBER_REG_EXP, req.store.telNumberRegExp)
                .put(Constant.KEY_PLATE_NUMBER_REG_EXP, req.store.plateNumberRegExp);
    }

    /** versionCode → the offered versions newer than it, newest first (empty: up to date). */
    static Reply checkVersion(Request req) {
        int current = req.intParam("versionCode", 0);
        List<Store.AppVersion> newer = new ArrayList<Store.AppVersion>();
        for (Store.AppVersion version : req.store.versions) {
            if (version.versionCode > current) {
                newer.add(version);
            }
        }
        newer.sort((a, b) -> b.versionCode - a.versionCode);
        return Reply.list(newer);
    }

    /** smscode, telNo: the code sent to the user's current number for functionType 5. */
    static Reply checkOldTel(Request req) {
        Store.User user = req.user();
        String telNo = req.param("telNo", "");
        String smscode = req.param("smscode", "");
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        if (!telNo.equals(user.telNo) || !req.store.checkSmsCode(telNo, "5", smscode)) {
            return Reply.fail("验证码错误");
        }
        req.store.lastSmsCode(telNo, "5").used = true;
        return Reply.ok("验证成功");
    }

    /**
     * smscode, telNo: binds the number (code of functionType 4) to the user. The login hash changes
     * with the number, so the new one is returned as newPsw.
     */
    static Reply telBind(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        String telNo = req.param("telNo", "");
        String smscode = req.param("smscode", "");
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        if (!store.checkSmsCode(telNo, "4", smscode)) {
            return Reply.fail("验证码错误");
        }
        Store.User owner = store.userByTel(telNo);
        if (owner != null && owner != user) {
            return Reply.fail("该手机号已绑定其他账号");
        }
        store.lastSmsCode(telNo, "4").used = true;
        user.telNo = telNo;
        user.password = loginHash(telNo, smscode);
        return Reply.ok("绑定成功").put(Constant.KEY_NEW_PASSWORD, user.password).put("appToken", user.appToken);
    }

    /** username: the user's new nickname. */
    static Reply updateUserInfo(Request req) {
        Store.User user = req.user();
        String name = req.param("username", "").trim();
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        if (name.isEmpty()) {
            return Reply.fail("昵称不能为空");
        }
        user.userName = name;
        return Reply.ok("修改成功");
    }

    /** plate, parkID, content, type, requestType, parkingSpaceCode, recordTime → a stored request. */
    static Reply requestHelp(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        Store.HelpRequest help = new Store.HelpRequest();
        help.requestID = store.nextID();
        help.userID = user == null ? 0 : user.userID;
        help.type = req.intParam("type", 4);
        help.requestType = req.intParam("requestType", 0);
        help.plate = req.param("plate", "");
        help.parkID = req.intParam("parkID", 0);
        Store.Park park = store.parks.get(help.parkID);
        help.parkName = park == null ? "" : park.parkName;
        help.parkingSpaceCode = req.param("parkingSpaceCode", "");
        help.recordTime = req.param("recordTime");
        help.content = req.param("content", "");
        help.createTime = new Date();
        store.helpRequests.add(help);
        return Reply.ok("提交成功").put("requestID", help.requestID);
    }

    /** userID, requestType, offset, rows → the user's requests of that type, newest first. */
    static Reply replyList(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        int requestType = req.intParam("requestType", 0);
        int offset = Math.max(0, req.intParam("offset", 0));
        int rows = req.intParam("rows", 10);
        List<Store.HelpRequest> mine = new ArrayList<Store.HelpRequest>();
        List<Store.HelpRequest> all = req.store.helpRequests;
        for (int i = all.size() - 1; i >= 0; i--) {
            Store.HelpRequest help = all.get(i);
            if (help.userID == user.userID && help.requestType == requestType) {
                mine.add(help);
            }
        }
        int end = rows < 0 ? mine.size() : Math.min(mine.size(), offset + rows);
        List<Store.HelpRequest> page = offset < end ? mine.subList(offset, end) : new ArrayList<Store.HelpRequest>();
        return Reply.ok().put(Constant.KEY_REPLY_LIST, new ArrayList<Store.HelpRequest>(page));
    }
}
