/*
 * Turns the server's JSON envelope into a ResultInfo, converting each entry under data either to
 * the bean type registered for its key or to plain Java values. jsonString2ResultInfo reads
 * success and message from the root, then walks data's entries: a key found in DATA_TYPES goes
 * through the shared Gson instance, and any other key goes through toPlainValue, which recurses
 * over arrays and objects. The static gson is also used directly by json2class and json2list, so
 * its settings govern every conversion here. DATA_TYPES is filled once in the static initializer
 * and is only read afterwards.
 */
package cn.com.pelrara.mobilepark.netaccess;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import cn.com.pelrara.mobilepark.bo.AppAuthFunc;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppCarCertificate;
import cn.com.pelrara.mobilepark.bo.AppMemberCardUseRecord;
import cn.com.pelrara.mobilepark.bo.AppMyCarParkInfo;
import cn.com.pelrara.mobilepark.bo.AppNewMyCarInfo;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.AppParkMemberCard;
import cn.com.pelrara.mobilepark.bo.AppParkeleDiscont;
import cn.com.pelrara.mobilepark.bo.AppParkingSpace;
import cn.com.pelrara.mobilepark.bo.AppUserAuth;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;
import cn.com.pelrara.mobilepark.bo.AppUserParkingSpaceInfo;
import cn.com.pelrara.mobilepark.bo.BalanceChangeBO;
import cn.com.pelrara.mobilepark.bo.CarDetail;
import cn.com.pelrara.mobilepark.bo.DelayRule;
import cn.com.pelrara.mobilepark.bo.InvoiceParkPlates;
import cn.com.pelrara.mobilepark.bo.MemberCardRule;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.bo.PageInfo;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ParkBO;
import cn.com.pelrara.mobilepark.bo.ParkEleDiscount;
import cn.com.pelrara.mobilepark.bo.ParkServiceItem;
import cn.com.pelrara.mobilepark.bo.ParkSpaceRentInfoBO;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceOrder;
import cn.com.pelrara.mobilepark.bo.ParkingSpacePoint;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceReservationBO;
import cn.com.pelrara.mobilepark.bo.QRCodeWX;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.bo.RequestReply;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.bo.VisitCar;
import cn.com.pelrara.mobilepark.bo.VisitConfig;
import cn.com.pelrara.mobilepark.cardticket.OnlinePayResult;

/**
 * 服务器返回数据的解析
 *
 * 服务器的返回形如 {"success":true,"message":"...","data":{...}}。data 中的值按调用者的强制转换给出：
 * 整数为 Integer，DATA_TYPES 中登记的键转换为登记的 bean 或 bean 列表，其余保持 JSON 的原样
 * （字符串、Boolean、List、Map）。
 * usedDiscounts 在 MsgActivity 中被转换为 List&lt;AppParkeleDiscont&gt;，但那里只判空并转交给
 * AppBill.setDiscountList，各处取用其元素时都是 ParkEleDiscount，故登记为 List&lt;ParkEleDiscount&gt;。
 */
public class DataAccessFacade {

    /**
     * Sets the pattern Gson uses to write Date fields, and tries first when reading them, for
     * every bean converted here: year first, 24-hour time.
     */
    public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Created lazily by getInstance; the class keeps no per-instance state, so the instance only
     * serves as the receiver for jsonString2ResultInfo.
     */
    private static DataAccessFacade instance;

    /** data 中的键 → 调用者转换成的类型 */
    private static final Map<String, Type> DATA_TYPES = new HashMap<String, Type>();

    static {
        // Keys match exactly and case-sensitively, and several keys share one type. A key absent
        // here falls back to plain values, so a list of beans under an unregistered key arrives as
        // a List of LinkedHashMap.
        DATA_TYPES.put("AppMyCarParkInfo", new TypeToken<List<AppNewMyCarInfo>>() {}.getType());
        DATA_TYPES.put("CarCertificateData", AppCarCertificate.class);
        DATA_TYPES.put("appBill", AppBill.class);
        DATA_TYPES.put("appCars", new TypeToken<List<AppCar>>() {}.getType());
        DATA_TYPES.put("appCarsWithShare", new TypeToken<List<AppCar>>() {}.getType());
        DATA_TYPES.put("appParkSpaceInfo", new TypeToken<List<AppUserParkingSpaceInfo>>() {}.getType());
        DATA_TYPES.put("appUser", UserBO.class);
        DATA_TYPES.put("appVisitors", new TypeToken<List<VisitCar>>() {}.getType());
        DATA_TYPES.put("authTypeList", new TypeToken<List<AppParkAuthType>>() {}.getType());
        DATA_TYPES.put("autoSelectDiscount", new TypeToken<List<ParkEleDiscount>>() {}.getType());
        DATA_TYPES.put("bill", AppBill.class);
        DATA_TYPES.put("billList", new TypeToken<List<AppBill>>() {}.getType());
        DATA_TYPES.put("canUsedDiscount", new TypeToken<List<ParkEleDiscount>>() {}.getType());
        DATA_TYPES.put("carDetail", CarDetail.class);
        DATA_TYPES.put("carParkInfo", AppMyCarParkInfo.class);
        DATA_TYPES.put("cardList", new TypeToken<List<AppParkMemberCard>>() {}.getType());
        DATA_TYPES.put("cardLogList", new TypeToken<List<AppMemberCardUseRecord>>() {}.getType());
        DATA_TYPES.put("changeList", new TypeToken<List<BalanceChangeBO>>() {}.getType());
        DATA_TYPES.put("couponList", new TypeToken<List<AppParkeleDiscont>>() {}.getType());
        DATA_TYPES.put("delayRuleList", new TypeToken<List<DelayRule>>() {}.getType());
        DATA_TYPES.put("getOnlinePayResult", OnlinePayResult.class);
        DATA_TYPES.put("list", new TypeToken<List<Park>>() {}.getType());
        DATA_TYPES.put("longRentableParkingSpace", RentableParkingSpace.class);
        DATA_TYPES.put("myStockCars", new TypeToken<List<AppNewMyCarInfo>>() {}.getType());
        DATA_TYPES.put("order", OrderBO.class);
        DATA_TYPES.put("orderList", new TypeToken<List<OrderBO>>() {}.getType());
        DATA_TYPES.put("pageInfo", PageInfo.class);
        DATA_TYPES.put("parkAuthTpyeList", new TypeToken<List<AppParkAuthType>>() {}.getType());
        DATA_TYPES.put("parkEleDiscountList", new TypeToken<List<ParkEleDiscount>>() {}.getType());
        DATA_TYPES.put("parkEntrancePoint", ParkingSpacePoint.class);
        DATA_TYPES.put("parkLists", new TypeToken<List<InvoiceParkPlates>>() {}.getType());
        // Map-typed keys expect a JSON object in which every value is an array of beans; each
        // object key stays a String.
        DATA_TYPES.put("parkReservationMap", new TypeToken<Map<String, List<ParkingSpaceReservationBO>>>() {}.getType());
        DATA_TYPES.put("parkServiceList", new TypeToken<List<ParkServiceItem>>() {}.getType());
        DATA_TYPES.put("parkSpaceAuthList", new TypeToken<List<AppParkAuthType>>() {}.getType());
        DATA_TYPES.put("parkSpaceOrderList", new TypeToken<List<ParkingSpaceOrder>>() {}.getType());
        DATA_TYPES.put("parkingSpacePoint", ParkingSpacePoint.class);
        DATA_TYPES.put("parks", new TypeToken<List<ParkBO>>() {}.getType());
        DATA_TYPES.put("parkspaceList", new TypeToken<List<AppParkingSpace>>() {}.getType());
        DATA_TYPES.put("parkspaceMap", new TypeToken<Map<String, List<AppParkingSpace>>>() {}.getType());
        DATA_TYPES.put("parkspaceOccupyMap", new TypeToken<Map<String, Integer>>() {}.getType());
        DATA_TYPES.put("qrCode", QRCodeWX.class);
        DATA_TYPES.put("rentInfo", ParkSpaceRentInfoBO.class);
        DATA_TYPES.put("rentTime", RentableParkingSpace.class);
        DATA_TYPES.put("rentableParkingSpace", RentableParkingSpace.class);
        DATA_TYPES.put("rentableParkingSpaceList", new TypeToken<List<RentableParkingSpace>>() {}.getType());
        DATA_TYPES.put("requestList", new TypeToken<List<RequestReply>>() {}.getType());
        DATA_TYPES.put("reservation", RentableParkingSpace.class);
        DATA_TYPES.put("roadsideRecord", UnpayRecord.class);
        DATA_TYPES.put("ruleList", new TypeToken<List<MemberCardRule>>() {}.getType());
        DATA_TYPES.put("unpayRecordList", new TypeToken<List<UnpayRecord>>() {}.getType());
        DATA_TYPES.put("usedDiscounts", new TypeToken<List<ParkEleDiscount>>() {}.getType());
        DATA_TYPES.put("userAuthFuncs", new TypeToken<List<AppAuthFunc>>() {}.getType());
        DATA_TYPES.put("userCardList", new TypeToken<List<AppUserMemberCard>>() {}.getType());
        DATA_TYPES.put("userMemberCards", new TypeToken<List<AppUserMemberCard>>() {}.getType());
        DATA_TYPES.put("userOwnerList", new TypeToken<List<AppUserAuth>>() {}.getType());
        DATA_TYPES.put("visitConfig", VisitConfig.class);
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized DataAccessFacade getInstance() {
        if (instance == null) {
            instance = new DataAccessFacade();
        }
        return instance;
    }

    /**
     * Thin wrappers over the shared gson. json2list takes a Type, such as one from a TypeToken, so
     * the element class survives erasure, and it returns whatever Gson builds for that type.
     */
    public static <T> T json2class(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> List<T> json2list(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * 把服务器返回的 JSON 转换为 ResultInfo，无法解析时返回 null
     */
    public ResultInfo jsonString2ResultInfo(String json) {
        JsonObject root;
        try {
            // Malformed text makes the parser throw, and a root that is an array or primitive
            // makes getAsJsonObject throw; both are RuntimeExceptions, and both yield null.
            root = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        JsonElement success = root.get("success");
        // A missing success, or one that is an object, array or JSON null, makes the reply
        // unusable.
        if (success == null || !success.isJsonPrimitive()) {
            return null;
        }
        ResultInfo result = new ResultInfo();
        // A boolean is taken as is. Any other primitive counts as true only when its text reads
        // true, ignoring case, so 1 or "1" gives false.
        result.setSuccess(success.getAsBoolean());
        JsonElement message = root.get("message");
        if (message != null && !message.isJsonNull()) {
            result.setMessage(message.getAsString());
        }
        JsonElement data = root.get("data");
        // Only an object under data is unpacked; an array, primitive or null data leaves the
        // result's data unset.
        if (data != null && data.isJsonObject()) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                Type type = DATA_TYPES.get(entry.getKey());
                // Example: {"appUser":{...},"count":3} gives a UserBO under appUser and Integer 3
                // under count.
                map.put(entry.getKey(), type != null ? gson.fromJson(entry.getValue(), type)
                        : toPlainValue(entry.getValue()));
            }
            // This top-level map is a HashMap, so data's key order is not kept here, unlike in
            // nested objects.
            result.setData(map);
        }
        return result;
    }

    /**
     * JSON 值 → Java 值：整数为 Integer（超出 int 范围为 Long），其余数字为 Double，
     * 数组为 ArrayList，对象为 LinkedHashMap
     */
    static Object toPlainValue(JsonElement element) {
        // JSON null becomes Java null; the caller still puts the key, so containsKey is true while
        // get returns null.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<Object>(array.size());
            // Recurses, so nested arrays and objects come out as nested ArrayList and
            // LinkedHashMap.
            for (JsonElement item : array) {
                list.add(toPlainValue(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            // LinkedHashMap keeps the object's keys in the order Gson read them.
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toPlainValue(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            // Whole values count as integral: 5, 5.0 and 1E+3 give Integer 5, 5 and 1000. Zero is
            // tested apart so that 0.0 gives Integer 0, while 2.5 fails the test and becomes
            // Double 2.5.
            if (number.signum() == 0 || number.stripTrailingZeros().scale() <= 0) {
                try {
                    // Tries int, then long, then double: 3000000000 exceeds int and becomes Long,
                    // while 1E+30 exceeds long and becomes Double.
                    return number.intValueExact();
                } catch (ArithmeticException e) {
                    try {
                        return number.longValueExact();
                    } catch (ArithmeticException e2) {
                        return number.doubleValue();
                    }
                }
            }
            return number.doubleValue();
        }
        // Only strings reach this point, and they are returned unchanged.
        return primitive.getAsString();
    }
}
