/*
 * Gathers the app's shared literals into one class made only of public static final fields, with
 * no methods and no state that can change once the class is initialized. Most fields are strings
 * in a few families: dotted action names under TYPE_ and BROADCAST_, short keys under KEY_ and a
 * few bare names, SP_ names, and slash-led request paths under URL_; the rest are int codes for
 * paging, plate kinds, click types and request codes. Every field but FILE_PATH is a compile-time
 * constant, so the compiler copies its value into each class that reads it, and an edited value
 * reaches only classes recompiled afterwards. FILE_PATH is instead computed once during class
 * initialization. Several different names carry identical values, and any code comparing on the
 * value sees them as one.
 */
package cn.com.pelrara.mobilepark.constance;

import android.os.Environment;

/**
 * 入参、出参相关常量
 * Title: Constant
 * 
 */
public class Constant {
    /**
     * The TYPE_ values are full dotted strings rather than short keys, so anything that matches
     * them has to compare the whole text. TYPE_WEATHERCITY and TYPE_SIMPLE_REQUEST share one
     * package-style prefix and end with text equal to their own constant names.
     */
    public static final String TYPE_WEATHERCITY = "cn.com.pelrara.changzhoupark.server.TYPE_WEATHERCITY";
    public static final String TYPE_SIMPLE_REQUEST = "cn.com.pelrara.changzhoupark.server.TYPE_SIMPLE_REQUEST";
    /**
     * The middle segments of this value differ from the two TYPE_ values above, so a test on the
     * prefix those two share would not accept it; only an exact comparison with this constant
     * matches it.
     */
    public static final String TYPE_CANCEL_REQUEST = "cn.com.pelrara.sellmanager.client.TYPE_CANCEL_REQUEST";

    /**
     * Unlike every BROADCAST_ constant after it, this value is a short camel-case key rather than
     * a dotted action name, so it belongs with the KEY_ style strings and should not be mixed into
     * the set of action values.
     */
    public static final String BROADCAST_CODE = "broadcastCode";
    /**
     * From here each BROADCAST_ value is a dotted string; most share one prefix and end with text
     * equal to the field's own name, so BROADCAST_ADD_COUPON ends in BROADCAST_ADD_COUPON. The
     * pattern has exceptions, noted at their fields, so senders and listeners should refer to the
     * constant rather than rebuild the string from its name. Equal strings cannot be told apart by
     * any value comparison, so a new entry needs a suffix no other entry uses.
     */
    public static final String BROADCAST_ADD_COUPON = "cn.com.pelrara.changzhoupark.BROADCAST_ADD_COUPON";
    public static final String BROADCAST_ADD_PARKSPACEORDER = "cn.com.pelrara.changzhoupark.BROADCAST_ADD_PARKSPACEORDER";
    public static final String BROADCAST_ADD_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_ADD_PLATE";
    public static final String BROADCAST_ADD_PLATE_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_ADD_PLATE_SUCCESS";
    public static final String BROADCAST_ADD_SHARE_CAR = "cn.com.pelrara.changzhoupark.BROADCAST_ADD_SHARE_CAR";
    public static final String BROADCAST_APPLY_CAR_CERTIFY_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CAR_CERTIFY_SUCCESS";
    public static final String BROADCAST_APPLY_CERTIFY_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS";
    public static final String BROADCAST_ASK_AMOUNT = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_AMOUNT";
    public static final String BROADCAST_ASK_COUPONS = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_COUPONS";
    public static final String BROADCAST_ASK_ORDER = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER";
    public static final String BROADCAST_ASK_ORDER_FOR_DETAIL = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER_FOR_DETAIL";
    public static final String BROADCAST_ASK_ORDER_FOR_HOME = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER_FOR_HOME";
    public static final String BROADCAST_ASK_ORDER_FOR_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER_FOR_MSG";
    public static final String BROADCAST_ASK_ORDER_FOR_OTHER = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER_FOR_OTHER";
    public static final String BROADCAST_ASK_ORDER_FOR_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_ORDER_FOR_PLATE";
    public static final String BROADCAST_ASK_PARKSPACE_AUTH = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_PARKSPACE_AUTH";
    public static final String BROADCAST_ASK_VISITOR_AMOUNT = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_VISITOR_AMOUNT";
    public static final String BROADCAST_AUTH_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG";
    /**
     * This value carries different middle segments from the BROADCAST_ entries around it, so it
     * falls outside any grouping built on the prefix its neighbours share.
     */
    public static final String BROADCAST_AUTOCOMPLETE_PARKS = "cn.com.pelrara.sellmanager.update.BROADCAST_AUTOCOMPLETE_PARKS";
    public static final String BROADCAST_BANGDINGPLATE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_BANGDINGPLATE_MSG";
    public static final String BROADCAST_BILL_FINISH = "cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH";
    public static final String BROADCAST_BIND_MEMBER_CARD = "cn.com.pelrara.changzhoupark.BROADCAST_BIND_MEMBER_CARD";
    public static final String BROADCAST_BIND_MEMBER_CARD_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_BIND_MEMBER_CARD_SUCCESS";
    public static final String BROADCAST_BIND_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_BIND_PLATE";
    /**
     * The value ends in BUILD_BILL although the field is named BUILD_ORDER, so a string built from
     * the field name would not equal it; the text after the prefix is what the other end must
     * match.
     */
    public static final String BROADCAST_BUILD_ORDER = "cn.com.pelrara.changzhoupark.BROADCAST_BUILD_BILL";
    public static final String BROADCAST_BUY_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_BUY_SUCCESS";
    public static final String BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_FAVORITE_PARK_SUCCESS";
    public static final String BROADCAST_CANCEL_ORDER = "cn.com.pelrara.changzhoupark.BROADCAST_CANCEL_ORDER";
    public static final String BROADCAST_CAR_AUTH_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG";
    public static final String BROADCAST_CAR_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG";
    public static final String BROADCAST_CAR_SHARE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG";
    public static final String BROADCAST_CHANGETYPE_ORDER = "cn.com.pelrara.changzhoupark.BROADCAST_CHANGETYPE_ORDER";
    public static final String BROADCAST_CHANGE_COUPON = "cn.com.pelrara.changzhoupark.BROADCAST_CHANGE_COUPON";
    public static final String BROADCAST_CHANGE_COUPON_FOR_GIVE = "cn.com.pelrara.changzhoupark.BROADCAST_CHANGE_COUPON_FOR_GIVE";
    public static final String BROADCAST_CHANGE_IDENTIFY_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_CHANGE_IDENTIFY_PLATE";
    public static final String BROADCAST_CHANGE_PASSWORD = "cn.com.pelrara.changzhoupark.BROADCAST_CHANGE_PASSWORD";
    public static final String BROADCAST_CHECK_COUPONS_SELECT = "cn.com.pelrara.changzhoupark.BROADCAST_CHECK_COUPONS_SELECT";
    public static final String BROADCAST_CHECK_SMSCODE = "cn.com.pelrara.changzhoupark.BROADCAST_CHECK_SMSCODE";
    public static final String BROADCAST_CHECK_VERSION = "cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VERSION";
    public static final String BROADCAST_CHECK_VISITOR = "cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VISITOR";
    public static final String BROADCAST_COMMAND_SENDAUTH = "cn.com.pelrara.changzhoupark.BROADCAST_COMMAND_SENDAUTH";
    public static final String BROADCAST_DELETE_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_DELETE_PLATE";
    public static final String BROADCAST_DISABLE_MEMBER_CARD = "cn.com.pelrara.changzhoupark.BROADCAST_DISABLE_MEMBER_CARD";
    public static final String BROADCAST_DISABLE_MEMBER_CARD_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_DISABLE_MEMBER_CARD_SUCCESS";
    public static final String BROADCAST_DISCOUNT_RECEIVE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG";
    public static final String BROADCAST_EXCHANGE_DISCOUTN = "cn.com.pelrara.changzhoupark.BROADCAST_EXCHANGE_DISCOUTN";
    public static final String BROADCAST_EXCHANGE_SCORE_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_EXCHANGE_SCORE_SUCCESS";
    public static final String BROADCAST_FEEDBACK = "cn.com.pelrara.changzhoupark.BROADCAST_FEEDBACK";
    public static final String BROADCAST_FIND_CAR_DOWN_MAP = "cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_DOWN_MAP";
    public static final String BROADCAST_FIND_CAR_DOWN_MAP_DATA = "cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_DOWN_MAP_DATA";
    public static final String BROADCAST_FIND_CAR_PIC_PATH = "cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_PIC_PATH";
    public static final String BROADCAST_FIND_CAR_SCAN = "cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_SCAN";
    public static final String BROADCAST_FIND_CAR_SCAN_SAVE = "cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_SCAN_SAVE";
    public static final String BROADCAST_FINISH_YIWANGTONG = "cn.com.pelrara.changzhoupark.BROADCAST_FINISH_YIWANGTONG";
    public static final String BROADCAST_FORGET_PASSWORD = "cn.com.pelrara.changzhoupark.BROADCAST_FORGET_PASSWORD";
    public static final String BROADCAST_GET_2DCODE_POINT = "cn.com.pelrara.changzhoupark.BROADCAST_GET_2DCODE_POINT";
    public static final String BROADCAST_GET_AUTH_FUNC = "cn.com.pelrara.changzhoupark.BROADCAST_GET_AUTH_FUNC";
    public static final String BROADCAST_GET_BILLS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_BILLS";
    public static final String BROADCAST_GET_BILLS_FORDETAIL = "cn.com.pelrara.changzhoupark.BROADCAST_GET_BILLS_FORDETAIL";
    public static final String BROADCAST_GET_BILLS_FORMSG = "cn.com.pelrara.changzhoupark.BROADCAST_GET_BILLS_FORMSG";
    public static final String BROADCAST_GET_BIND_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_BIND_PLATE";
    public static final String BROADCAST_GET_BIND_PLATE_BY_PARK = "cn.com.pelrara.changzhoupark.BROADCAST_GET_BIND_PLATE_BY_PARK";
    public static final String BROADCAST_GET_BIND_PLATE_FOR_HOME = "cn.com.pelrara.changzhoupark.BROADCAST_GET_BIND_PLATE_FOR_HOME";
    public static final String BROADCAST_GET_CARD_EXCHANGE_LOG = "cn.com.pelrara.changzhoupark.BROADCAST_GET_CARD_EXCHANGE_LOG";
    public static final String BROADCAST_GET_CARD_MORE_EXCHANGE_LOG = "cn.com.pelrara.changzhoupark.BROADCAST_GET_CARD_MORE_EXCHANGE_LOG";
    public static final String BROADCAST_GET_CARSTATE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_CARSTATE";
    public static final String BROADCAST_GET_CAR_CERTIFICATE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_CAR_CERTIFICATE";
    public static final String BROADCAST_GET_COUNPON_CAR_STATE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_COUNPON_CAR_STATE";
    public static final String BROADCAST_GET_COUNPON_CAR_STATE_FORGIVE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_COUNPON_CAR_STATE_FORGIVE";
    public static final String BROADCAST_GET_COUPONS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_COUPONS";
    public static final String BROADCAST_GET_COUPON_LOGS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_COUPON_LOGS";
    public static final String BROADCAST_GET_DISCOUNT_INFO = "cn.com.pelrara.changzhoupark.BROADCAST_GET_DISCOUNT_INFO";
    public static final String BROADCAST_GET_EXCHANGE_INFO = "cn.com.pelrara.changzhoupark.BROADCAST_GET_EXCHANGE_INFO";
    public static final String BROADCAST_GET_FAVORITE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_FAVORITE";
    public static final String BROADCAST_GET_FAVORITE_PARKIDS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_FAVORITE_PARKIDS";
    public static final String BROADCAST_GET_MAP_FEATURE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_FEATURE";
    public static final String BROADCAST_GET_MAP_POINT = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_POINT";
    public static final String BROADCAST_GET_MAP_VERSION = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_VERSION";
    public static final String BROADCAST_GET_MODULE_FORCENTER = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MODULE_FORCENTER";
    public static final String BROADCAST_GET_MORE_BILLS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_BILLS";
    public static final String BROADCAST_GET_MORE_COUPONS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_COUPONS";
    public static final String BROADCAST_GET_MORE_COUPON_LOGS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_COUPON_LOGS";
    public static final String BROADCAST_GET_MORE_FAVORITE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_FAVORITE";
    public static final String BROADCAST_GET_MORE_ORDERS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_ORDERS";
    public static final String BROADCAST_GET_MORE_PARKCARD = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_PARKCARD";
    public static final String BROADCAST_GET_MORE_PARKCARD_HISTORY = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_PARKCARD_HISTORY";
    public static final String BROADCAST_GET_MORE_PARKCARD_WHEN_PAY = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_PARKCARD_WHEN_PAY";
    public static final String BROADCAST_GET_MORE_USABLE_COUPONS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MORE_USABLE_COUPONS";
    /**
     * The value ends in GET_PARKSPACE, without the MY part of the field name; matching must use
     * this constant's exact text.
     */
    public static final String BROADCAST_GET_MYPARKSPACE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACE";
    public static final String BROADCAST_GET_MY_CARS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_MY_CARS";
    public static final String BROADCAST_GET_NEAR_PARKS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_NEAR_PARKS";
    public static final String BROADCAST_GET_ORDERS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_ORDERS";
    public static final String BROADCAST_GET_ORDERS_FORDETAIL = "cn.com.pelrara.changzhoupark.BROADCAST_GET_ORDERS_FORDETAIL";
    public static final String BROADCAST_GET_PARK = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARK";
    public static final String BROADCAST_GET_PARKCARD = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKCARD";
    public static final String BROADCAST_GET_PARKCARD_HISTORY = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKCARD_HISTORY";
    public static final String BROADCAST_GET_PARKCARD_WHEN_PAY = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKCARD_WHEN_PAY";
    public static final String BROADCAST_GET_PARKIMAGE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKIMAGE";
    public static final String BROADCAST_GET_PARKS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKS";
    public static final String BROADCAST_GET_PARKSPACEINFO = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACEINFO";
    /**
     * This value and BROADCAST_GET_PARKSPACEORDER1 on the next line differ only by the trailing
     * digit 1, so exact equality keeps them apart, while a startsWith test on this value would
     * also accept the other.
     */
    public static final String BROADCAST_GET_PARKSPACEORDER = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACEORDER";
    public static final String BROADCAST_GET_PARKSPACEORDER1 = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKSPACEORDER1";
    public static final String BROADCAST_GET_PARKUSERID = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARKUSERID";
    public static final String BROADCAST_GET_PARK_DETAIL = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARK_DETAIL";
    public static final String BROADCAST_GET_PARK_DETAIL_FROM_PARKFAVORITE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARK_DETAIL_FROM_PARKFAVORITE";
    public static final String BROADCAST_GET_PARK_SERVICE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARK_SERVICE";
    public static final String BROADCAST_GET_PARK_SOFTDESC = "cn.com.pelrara.changzhoupark.BROADCAST_GET_PARK_SOFTDESC";
    public static final String BROADCAST_GET_QRCODEBYURL = "cn.com.pelrara.changzhoupark.BROADCAST_GET_QRCODEBYURL";
    public static final String BROADCAST_GET_QRCODEBYURL_FOR_COUPON = "cn.com.pelrara.changzhoupark.BROADCAST_GET_QRCODEBYURL_FOR_COUPON";
    public static final String BROADCAST_GET_QRCODEBYURL_WHEN_PAY = "cn.com.pelrara.changzhoupark.BROADCAST_GET_QRCODEBYURL_WHEN_PAY";
    public static final String BROADCAST_GET_ROUTE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_ROUTE";
    public static final String BROADCAST_GET_SMSCODE = "cn.com.pelrara.changzhoupark.BROADCAST_GET_SMSCODE";
    public static final String BROADCAST_GET_USABLE_COUPONS = "cn.com.pelrara.changzhoupark.BROADCAST_GET_USABLE_COUPONS";
    public static final String BROADCAST_GET_USERINFO = "cn.com.pelrara.changzhoupark.BROADCAST_GET_USERINFO";
    public static final String BROADCAST_GIVE_COUPONS = "cn.com.pelrara.changzhoupark.BROADCAST_GIVE_COUPONS";
    public static final String BROADCAST_GOTO_MAP = "cn.com.pelrara.changzhoupark.BROADCAST_GOTO_MAP";
    public static final String BROADCAST_GOTO_PAY_ORDER = "cn.com.pelrara.changzhoupark.BROADCAST_GOTO_PAY_ORDER";
    public static final String BROADCAST_GUANZHU_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_GUANZHU_MSG";
    public static final String BROADCAST_HAD_PAID = "cn.com.pelrara.changzhoupark.BROADCAST_HAD_PAID";
    public static final String BROADCAST_IDENTIFY_AUTH = "cn.com.pelrara.changzhoupark.BROADCAST_IDENTIFY_AUTH";
    /**
     * The prefix of this value has an extra word joined onto the usual package segment, so it
     * falls outside the common prefix shared by its neighbours.
     */
    public static final String BROADCAST_IDENTIFY_MYAUTH = "cn.com.pelrara.changzhouparkbusiness.BROADCAST_IDENTIFY_MYAUTH";
    public static final String BROADCAST_IDENTIFY_REQUEST = "cn.com.pelrara.changzhoupark.BROADCAST_IDENTIFY_REQUEST";
    public static final String BROADCAST_IDENTIFY_TYPE_REQUEST = "cn.com.pelrara.changzhoupark.BROADCAST_IDENTIFY_TYPE_REQUEST";
    /**
     * An extra loc segment sits between the shared prefix and the final name, the only such
     * segment in this block.
     */
    public static final String BROADCAST_LOCATION = "cn.com.pelrara.changzhoupark.loc.BROADCAST_LOCATION";
    public static final String BROADCAST_LOCKCAR_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG";
    public static final String BROADCAST_LOCKCAR_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_SUCCESS";
    public static final String BROADCAST_LOCKED_CAR_EXIT_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_LOCKED_CAR_EXIT_MSG";
    public static final String BROADCAST_LOCK_OR_UNLOCK_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_LOCK_OR_UNLOCK_PLATE";
    public static final String BROADCAST_LOCK_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_LOCK_PLATE";
    public static final String BROADCAST_LOGIN = "cn.com.pelrara.changzhoupark.BROADCAST_LOGIN";
    public static final String BROADCAST_LOGIN_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_LOGIN_SUCCESS";
    public static final String BROADCAST_LOGOUT = "cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT";
    public static final String BROADCAST_LOGOUT_FOR_ALL = "cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT_FOR_ALL";
    public static final String BROADCAST_LOGOUT_FOR_PASSWORD_CHANGE = "cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT_FOR_PASSWORD_CHANGE";
    public static final String BROADCAST_LONG_RENT_XU = "cn.com.pelrara.changzhoupark.BROADCAST_LONG_RENT_XU";
    public static final String BROADCAST_LULU_NORMAL_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_LULU_NORMAL_MSG";
    public static final String BROADCAST_MAP_CHECK_FAIL = "cn.com.pelrara.changzhoupark.BROADCAST_MAP_CHECK_FAIL";
    public static final String BROADCAST_MAP_DOWNLOAD_FAIL = "cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_FAIL";
    public static final String BROADCAST_MAP_DOWNLOAD_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS";
    public static final String BROADCAST_MORE_VISITOR_HISTORY = "cn.com.pelrara.changzhoupark.BROADCAST_MORE_VISITOR_HISTORY";
    public static final String BROADCAST_NORMAL_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_NORMAL_MSG";
    public static final String BROADCAST_PARKINGCAR_ENTERED_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG";
    public static final String BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG";
    public static final String BROADCAST_PARKINGSPACE_CANCEL_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG";
    public static final String BROADCAST_PARKINGSPACE_FINISH_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG";
    public static final String BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG";
    public static final String BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG";
    public static final String BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG";
    public static final String BROADCAST_PARKINGSPACE_RENT_PUBLISH_CHANGE = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RENT_PUBLISH_CHANGE";
    public static final String BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG";
    public static final String BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG";
    public static final String BROADCAST_PARKING_SPACE_FULL_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_FULL_MSG";
    public static final String BROADCAST_PARKING_SPACE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_MSG";
    public static final String BROADCAST_PARK_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARK_MSG";
    public static final String BROADCAST_PARK_USER_AUTH_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG";
    public static final String BROADCAST_PATROL_PROBLEM = "cn.com.pelrara.changzhoupark.BROADCAST_PATROL_PROBLEM";
    public static final String BROADCAST_QUERY_LIMIT_CAR = "cn.com.pelrara.changzhoupark.BROADCAST_QUERY_LIMIT_CAR";
    public static final String BROADCAST_QUERY_MORE_SUPPORT_CARD_PARK = "cn.com.pelrara.changzhoupark.BROADCAST_QUERY_MORE_SUPPORT_CARD_PARK";
    public static final String BROADCAST_QUERY_NEAR_PARK_COUNT = "cn.com.pelrara.changzhoupark.BROADCAST_QUERY_NEAR_PARK_COUNT";
    public static final String BROADCAST_QUERY_NOTPAY_ORDER = "cn.com.pelrara.changzhoupark.BROADCAST_QUERY_NOTPAY_ORDER";
    public static final String BROADCAST_QUERY_PARK_CARD_LIST = "cn.com.pelrara.changzhoupark.BROADCAST_QUERY_PARK_CARD_LIST";
    public static final String BROADCAST_QUERY_PARK_RULES = "cn.com.pelrara.changzhoupark.BROADCAST_QUERY_PARK_RULES";
    public static final String BROADCAST_QUERY_SUPPORT_CARD_PARK = "cn.com.pelrara.changzhoupark.BROADCAST_QUERY_SUPPORT_CARD_PARK";
    /**
     * This value is character for character the same as BROADCAST_ASK_COUPONS, so anything keyed
     * on the string treats a refresh and an ask as one action; if both are used as intent actions,
     * a receiver filtering on either also gets broadcasts sent with the other.
     */
    public static final String BROADCAST_REFRESH_COUPONS = "cn.com.pelrara.changzhoupark.BROADCAST_ASK_COUPONS";
    /**
     * The last segment of this value is spelled BROADCADT_REFRESH_USER_INFO, which differs from
     * the field name, so only the constant itself, not a retyped name, yields the matching string.
     */
    public static final String BROADCAST_REFRESH_USER_INFO = "cn.com.pelrara.changzhoupark.BROADCADT_REFRESH_USER_INFO";
    public static final String BROADCAST_REGISTER = "cn.com.pelrara.changzhoupark.BROADCAST_REGISTER";
    public static final String BROADCAST_REMOVE_MEMBER_CARD = "cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_MEMBER_CARD";
    public static final String BROADCAST_REMOVE_MEMBER_CARD_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_MEMBER_CARD_SUCCESS";
    public static final String BROADCAST_REMOVE_PLATE_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_PLATE_SUCCESS";
    public static final String BROADCAST_REPLY_HELP = "cn.com.pelrara.changzhoupark.BROADCAST_REPLY_HELP";
    /**
     * The value has two underscores between RESERVATION and FINISH, unlike the field name, so the
     * exact text must be kept when matching.
     */
    public static final String BROADCAST_RESERVATION_FINISH_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG";
    public static final String BROADCAST_RESERVATION_SUCCESS_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG";
    /**
     * REVERSATION is spelled the same way in the name and value here and in the next field, so the
     * pair is consistent with each other but not with the RESERVATION spelling of the two fields
     * just above.
     */
    public static final String BROADCAST_REVERSATION_ALREADY_OVERTIME_RECEIVE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_ALREADY_OVERTIME_RECEIVE_MSG";
    public static final String BROADCAST_REVERSATION_NEAR_OVERTIME_RECEIVE_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_NEAR_OVERTIME_RECEIVE_MSG";
    public static final String BROADCAST_ROADSIDE_FIFTEEN_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_FIFTEEN_MSG";
    public static final String BROADCAST_ROADSIDE_TEN_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_TEN_MSG";
    public static final String BROADCAST_ROADSIDE_UNPAY_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG";
    public static final String BROADCAST_SEARCH_MORE_NEAR_PARKS = "cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_MORE_NEAR_PARKS";
    public static final String BROADCAST_SEARCH_MORE_PARKS = "cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_MORE_PARKS";
    public static final String BROADCAST_SEARCH_NEAR_PARKS = "cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_NEAR_PARKS";
    public static final String BROADCAST_SEARCH_PARKS = "cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS";
    public static final String BROADCAST_SEARCH_PARKS_BY_USER = "cn.com.pelrara.changzhoupark.BROADCAST_SEARCH_PARKS_BY_USER";
    public static final String BROADCAST_SEND_PARKDISCOUNT = "cn.com.pelrara.changzhoupark.BROADCAST_SEND_PARKDISCOUNT";
    public static final String BROADCAST_SEND_PARKDISCOUNT_FOR_COUPON = "cn.com.pelrara.changzhoupark.BROADCAST_SEND_PARKDISCOUNT_FOR_COUPON";
    public static final String BROADCAST_SEND_PARKDISCOUNT_WHEN_PAY = "cn.com.pelrara.changzhoupark.BROADCAST_SEND_PARKDISCOUNT_WHEN_PAY";
    public static final String BROADCAST_SERCH_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_SERCH_PLATE";
    public static final String BROADCAST_SET_AUTO_LOCK_NO = "cn.com.pelrara.changzhoupark.BROADCAST_SET_AUTO_LOCK_NO";
    public static final String BROADCAST_SET_AUTO_LOCK_YES = "cn.com.pelrara.changzhoupark.BROADCAST_SET_AUTO_LOCK_YES";
    public static final String BROADCAST_SPACE_RESERVED_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG";
    public static final String BROADCAST_TEL_BIND = "cn.com.pelrara.changzhoupark.BROADCAST_TEL_BIND";
    public static final String BROADCAST_TEL_BIND_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_TEL_BIND_SUCCESS";
    public static final String BROADCAST_THIRD_LOGIN = "cn.com.pelrara.changzhoupark.BROADCAST_THIRD_LOGIN";
    public static final String BROADCAST_TOAST_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_TOAST_MSG";
    public static final String BROADCAST_UNBIND_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE";
    public static final String BROADCAST_UNBIND_PLATE_SUCCESS = "cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS";
    public static final String BROADCAST_UNLOCK_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_UNLOCK_PLATE";
    /**
     * This value, BROADCAST_UPDATE_CITYINFO and BROADCAST_UPDATE_ITEM_PROGRESS drop the BROADCAST_
     * word from their last segment, ending in UPDATE_APK, UPDATE_CITYINFO and
     * UPDATE_ITEM_PROGRESS, so they do not follow the name-equals-suffix pattern of the block.
     */
    public static final String BROADCAST_UPDATE_APK = "cn.com.pelrara.changzhoupark.UPDATE_APK";
    public static final String BROADCAST_UPDATE_CHECK = "cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_CHECK";
    public static final String BROADCAST_UPDATE_CITYINFO = "cn.com.pelrara.changzhoupark.UPDATE_CITYINFO";
    public static final String BROADCAST_UPDATE_DEVICE = "cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_DEVICE";
    public static final String BROADCAST_UPDATE_FAVORITE_PARK = "cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_PARK";
    public static final String BROADCAST_UPDATE_FAVORITE_PARK_FOR_DETAIL = "cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_PARK_FOR_DETAIL";
    public static final String BROADCAST_UPDATE_FAVORITE_ROUTE = "cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_FAVORITE_ROUTE";
    public static final String BROADCAST_UPDATE_ITEM_PROGRESS = "cn.com.pelrara.changzhoupark.UPDATE_ITEM_PROGRESS";
    public static final String BROADCAST_UPDATE_OPERATE_TIME = "cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_OPERATE_TIME";
    public static final String BROADCAST_UPDATE_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_PLATE";
    public static final String BROADCAST_UPDATE_USERINFO = "cn.com.pelrara.changzhoupark.BROADCAST_UPDATE_USERINFO";
    public static final String BROADCAST_VISITOR_ADD_FOR_ACTIVITY = "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_ADD_FOR_ACTIVITY";
    public static final String BROADCAST_VISITOR_CANCEL = "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CANCEL";
    public static final String BROADCAST_VISITOR_CAR_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG";
    public static final String BROADCAST_VISITOR_HISTORY = "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_HISTORY";
    public static final String BROADCAST_VISITOR_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG";
    public static final String BROADCAST_VISITOR_PLATE = "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_PLATE";
    public static final String BROADCAST_VISITOR_RECORD_PARK = "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_RECORD_PARK";
    public static final String BROADCAST_VISITOR_RECORD_PARK_FOR_HOME = "cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_RECORD_PARK_FOR_HOME";
    public static final String BROADCAST_WITHDRAW_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_WITHDRAW_MSG";
    public static final String BROADCAST_WX_BUY_PAY_FINISH = "cn.com.pelrara.changzhoupark.BROADCAST_WX_BUY_PAY_FINISH";
    public static final String BROADCAST_WX_PAY_FINISH = "cn.com.pelrara.changzhoupark.BROADCAST_WX_PAY_FINISH";
    public static final String BROADCAST_YOUMENG_NEW_MSG = "cn.com.pelrara.changzhoupark.BROADCAST_YOUMENG_NEW_MSG";
    /**
     * Both the field name and its value use BROADCAT without the S, so a text search for
     * BROADCAST_QUERY does not find this action; it is the only entry of that form.
     */
    public static final String BROADCAT_QUERY_PRICE = "cn.com.pelrara.changzhoupark.BROADCAT_QUERY_PRICE";

    /**
     * The method flags are lower case, and String.equals is case-sensitive, so a value written as
     * GET in capitals would match neither constant.
     */
    public static final String GET = "get";
    public static final String POST = "post";

    /**
     * These bare keys sit apart from the KEY_ family: TYPE holds SERVICE_TYPE rather than its own
     * name, and RESULT holds result, the same text as KEY_RESULT further down, so a lookup under
     * either name reaches the same entry.
     */
    public static final String TYPE = "SERVICE_TYPE";
    public static final String METHOD = "method";
    public static final String URL = "url";
    public static final String GET_FILE = "getFile";
    public static final String RESULT = "result";

    /**
     * MD5 is the standard algorithm name understood by the Java security API;
     * MessageDigest.getInstance, for example, throws NoSuchAlgorithmException for a name no
     * installed provider supports.
     */
    public static final String MD5 = "MD5";

    /**
     * These three are camel-case keys; KEY_ZFB_APP_FREE_SIGN holds appSignUrl, close to the tail
     * of URL_GET_ZFB_FREE_SIGN_URL near the bottom of the class but differing in the case of its
     * first letter, so neither string can be derived from the other by simple concatenation.
     */
    public static final String KEY_SYS_VERSION_NUM = "sysVersionNum";
    public static final String KEY_SYSTEM_TIME = "systemTime";
    public static final String KEY_ZFB_APP_FREE_SIGN = "appSignUrl";

    /**
     * SP_APK is the first of the SP_ names, and every SP_ constant holds its own name as its
     * value, so SP_CACHE holds SP_CACHE; no KEY_ value starts with SP_, so these strings never
     * equal a KEY_ value.
     */
    public static final String SP_APK = "SP_APK";

    /**
     * pageType and plates are short keys; KEY_PLATES and KEY_PLATE_LIST name different strings,
     * plates and plateList, so one cannot stand in for the other.
     */
    public static final String KEY_PAGE_TYPE = "pageType";
    public static final String KEY_PLATES = "plates";

    public static final String KEY_PLATE_LIST = "plateList";
    /**
     * NEW_ENERGY_PLATE and REGULAR_PLATE are the two plate kinds as ints, 1 and 0. An int field
     * that is never assigned holds 0 in Java, so such a field already reads as REGULAR_PLATE, and
     * any value other than 0 or 1 matches neither constant.
     */
    public static final int NEW_ENERGY_PLATE = 1;
    public static final int REGULAR_PLATE = 0;

    /**
     * The value spells contentTittle with a double t, as the field name does; a contentTitle
     * spelling would be a different string, so the key must be written exactly like this.
     */
    public static final String KEY_CONTENT_TITTLE = "contentTittle";
    public static final String KEY_CONTENT_URL = "contentUrl";

    /**
     * imgUrls and imgUrl differ only by a final s, and KEY_IMAGE further down holds just img, so
     * three similar keys are all distinct strings.
     */
    public static final String KEY_IMAGE_URLS = "imgUrls";
    public static final String KEY_IMAGE_URL = "imgUrl";
    public static final String KEY_MY_STOCK_CARS = "myStockCars";

    /**
     * park, parkspaceList, parkspaceMap and parkspaceOccupyMap are separate keys; parkspaceMap is
     * also distinct from parkspaceAuthMap held by KEY_PARK_SPACE_AUTH_MAP further down.
     */
    public static final String KEY_PARK = "park";
    public static final String KEY_PARKSPACE_LIST = "parkspaceList";
    public static final String KEY_PARKSPACE_MAP = "parkspaceMap";
    public static final String KEY_PARKSPACEOCCUPY_MAP = "parkspaceOccupyMap";
    /**
     * PAGENUM is 15. If results are fetched in pages of this size, 40 items span three pages
     * holding 15, 15 and 10, and a request after two full pages starts at item 30. TYPE_LOAD and
     * TYPE_MORE, 1 and 2, are distinct, and neither is 0, so an int left at its default matches
     * neither.
     */
    public static final int PAGENUM = 15;
    public static final int TYPE_LOAD = 1;
    public static final int TYPE_MORE = 2;

    public static final String KEY_PLATE = "plate";
    public static final String KEY_ISSUEID = "issueID";

    public static final String KEY_OLD_PLATE = "oldPlate";
    public static final String KEY_NEW_PLATE = "newPlate";
    public static final String KEY_SELECTED_COUPON_LIST = "selectedCouponList";
    public static final String KEY_CAR_VIEW_BO = "carViewBo";

    /**
     * The HOME_REQUESTCODE_ values together with REQUESTCODE_SMS use 0 and every number from 2 to
     * 20 exactly once, leaving 1 free. They are not listed in numeric order, so check the whole
     * set before adding one, and keep each new value distinct so that a comparison against any of
     * these constants picks out one case only.
     */
    public static final int HOME_REQUESTCODE = 0;
    public static final int HOME_REQUESTCODE_ORDER = 2;
    public static final int HOME_REQUESTCODE_BINDPLATE = 3;
    public static final int HOME_REQUESTCODE_FAVORITE = 4;
    public static final int HOME_REQUESTCODE_CAR = 5;
    public static final int HOME_REQUESTCODE_SETTING = 6;
    public static final int HOME_REQUESTCODE_MY_MSG = 10;
    public static final int HOME_REQUESTCODE_MY_BILL = 12;
    public static final int HOME_REQUESTCODE_MY_WALLET = 13;
    public static final int HOME_REQUESTCODE_FREE_PASSWORD = 14;
    public static final int HOME_REQUESTCODE_REQUEST_HELP = 15;
    /**
     * SCAN at 11 follows REQUEST_HELP at 15 in the listing, and MY_SPACE at 8 and PAY_FEE at 9
     * come after it, so the numbers, not the position in the source, define the set.
     */
    public static final int HOME_REQUESTCODE_SCAN = 11;
    public static final int HOME_REQUESTCODE_MY_SPACE = 8;
    public static final int HOME_REQUESTCODE_PAY_FEE = 9;
    public static final int HOME_REQUESTCODE_FEED_BACK = 16;
    public static final int HOME_REQUESTCODE_ZHU_YONG = 17;
    public static final int HOME_REQUESTCODE_PARK_DETAIL = 18;
    public static final int HOME_REQUESTCODE_MY_PAGE = 19;
    public static final int HOME_REQUESTCODE_INVOICE = 20;

    /**
     * REQUESTCODE_SMS at 7 fills the gap between HOME_REQUESTCODE_SETTING at 6 and
     * HOME_REQUESTCODE_MY_SPACE at 8, so it shares one numbering with the HOME_ codes even without
     * that prefix.
     */
    public static final int REQUESTCODE_SMS = 7;
    /**
     * The field is named for replies but holds requestList; only this constant's text matters to
     * whatever reads the key.
     */
    public static final String KEY_REPLY_LIST = "requestList";
    /**
     * KEY_ERRORTYPE here and KEY_ERROR_TYPE a few lines down both hold errorType, so either name
     * reaches the same entry; changing one without the other would split what is now a single key.
     */
    public static final String KEY_ERRORTYPE = "errorType";
    public static final String KEY_ISPRESENCE = "isPresence";
    public static final String KEY_COUNT = "count";
    public static final String KEY_ID_CODE = "idCode";
    public static final String KEY_ERROR_TYPE = "errorType";
    /**
     * requestID ends with a capital ID, as do most identifier keys here such as parkID, carID and
     * visitID; keys compare case-sensitively, so requestId would be a different string.
     */
    public static final String KEY_REQUESTID = "requestID";
    public static final String KEY_SMSCODE = "smscode";
    public static final String KEY_SMSCODE_TYPE = "smscodetype";

    /**
     * msg, msgList and lastMsgID are separate keys, and KEY_MESSAGE further down holds message,
     * which is a different string from msg.
     */
    public static final String KEY_MSG = "msg";
    public static final String KEY_MSG_LIST = "msgList";
    public static final String KEY_LAST_READ_MSGID = "lastMsgID";
    /**
     * coordinateX and coordinateY are one of four coordinate key pairs in this class: KEY_USER_X
     * and KEY_USER_Y hold userX and userY, KEY_USER_COORDX and KEY_USER_COORDY hold coordX and
     * coordY, and KEY_COORDX and KEY_COORDY hold their own upper-case names, so each pair names
     * different strings.
     */
    public static final String KEY_COORDINATEX = "coordinateX";
    public static final String KEY_COORDINATEY = "coordinateY";

    /**
     * payType here and pay_type held by KEY_PAY_TYPE further down are different strings despite
     * the similar field names, and KEY_PAYMENT_TYPE adds a third, paymentType.
     */
    public static final String KEY_PAYTYPE = "payType";
    public static final String KEY_BILL_LIST = "billList";
    public static final String KEY_UNPAY_LIST = "unpayList";
    /**
     * KEY_BILL_PARK_SPACE holds reservation, the same text as KEY_RESERVATION further down, so the
     * two names address one entry.
     */
    public static final String KEY_BILL_PARK_SPACE = "reservation";
    public static final String KEY_BILL_TYPE = "billType";
    public static final String KEY_BILL = "bill";

    public static final String KEY_DISCOUNTCODE = "discountCode";
    /**
     * couponList is also the value of KEY_COUPONLOG_LIST, so values written under these two names
     * land on the same key.
     */
    public static final String KEY_COUPON_LIST = "couponList";

    public static final String KEY_RENT_TIME = "rentTime";
    public static final String KEY_RENT_TYPE = "rentType";
    public static final String KEY_AMOUNT_PAY_ABLE = "amountPayable";
    public static final String KEY_AMOUNT = "amount";

    public static final String KEY_CHANGE_LIST = "changeList";
    public static final String KEY_CHANGE_DETAIL = "changeDetail";
    public static final String KEY_ORDER_STATUS = "orderStatus";
    public static final String KEY_RENTINFO = "rentInfo";

    public static final String KEY_STAY_INFO = "stayInfo";
    /**
     * The invoice keys mix casing: KEY_INVOICE_BILL_TOTAL holds invoiceBillTOTAL and
     * KEY_INVOICE_BILL_IDS holds invoiceBillIDS with upper-case endings, KEY_INVOICE_PARK_LISTS
     * holds parkLists without the invoice prefix, and KEY_DATA_INVOICE holds just invoice. String
     * comparison is case-sensitive, so each must be copied exactly.
     */
    public static final String KEY_INVOICE_BILL_TYPE = "invoiceBillType";
    public static final String KEY_INVOICE_BILL_TOTAL = "invoiceBillTOTAL";
    public static final String KEY_INVOICE_ADDRESS = "invoiceAddress";
    public static final String KEY_INVOICE_REG_TELNO = "invoiceRegTel";
    public static final String KEY_INVOICE_PARK_LISTS = "parkLists";
    public static final String KEY_INVOICE_BANK_COUNT = "invoiceBankCount";
    public static final String KEY_INVOICE_BANK = "invoiceBank";
    public static final String KEY_INVOICE_BILL_LIST = "invoiceBillList";
    public static final String KEY_DATA_INVOICE = "invoice" ;
    public static final String KEY_INVOICE_BILL_IDS = "invoiceBillIDS";

    public static final String KEY_SPACE_COUNT = "spaceCount";
    public static final String KEY_DIRECTION = "direction";
    public static final String KEY_DELAY_RULE_LIST = "delayRuleList";
    public static final String KEY_RULE_LIST = "ruleList";
    public static final String KEY_LONGRENT = "longRent";
    public static final String KEY_PARKINGSPACE = "parkingSpace";
    public static final String KEY_LONG_RENTABLE_PARKING_SPACE = "longRentableParkingSpace";
    public static final String KEY_RENTABLE_PARKING_SPACE = "rentableParkingSpace";
    /**
     * reservation here equals the value of KEY_BILL_PARK_SPACE, and the status held by
     * KEY_RESULT_STATUS differs from orderStatus held by KEY_ORDER_STATUS and userOwnerState held
     * by KEY_OWNER_STATE.
     */
    public static final String KEY_RESERVATION = "reservation";
    public static final String KEY_RESULT_STATUS = "status";

    /**
     * appToken and appUserID are camel-case keys, different from APP_TOKEN held by USER_APP_TOKEN
     * and from USER_ID held by USER_ID further down; similar names here hold unrelated strings.
     */
    public static final String KEY_APP_TOKEN = "appToken";
    public static final String KEY_APP_USER_ID = "appUserID";
    /**
     * deviceToken and staticDeviceToken are separate keys, and KEY_DEVICE_ID further down adds a
     * third, deviceID.
     */
    public static final String KEY_DEVICE_TOKEN = "deviceToken";
    public static final String KEY_STATIC_DEVICE_TOKEN = "staticDeviceToken";
    /**
     * isAutoLogin here and IS_AUTO_LOGIN further down are different strings, as are username, pwd
     * and USER_PASSWORD, which holds its own name.
     */
    public static final String KEY_ISAUTO_LOGIN = "isAutoLogin";
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_PASSWORD = "pwd";
    public static final String KEY_APP_USER = "appUser";
    /**
     * plateNumberReg is a prefix of plateNumberRegExp held by KEY_PLATE_NUMBER_REG_EXP further
     * down, so only an exact comparison separates them; phoneNumberReg likewise differs from
     * telNumberRegExp held by KEY_TEL_NUMBER_REG_EXP.
     */
    public static final String KEY_PLATE_NUMBER_REG = "plateNumberReg";
    public static final String KEY_APP_PARK_SPACE_INFO = "appParkSpaceInfo";

    public static final String KEY_BALANCE = "balance";

    public static final String KEY_IS_REQUESTED = "isRequested";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_APP_BILL = "appBill";
    public static final String KEY_APP_FREE_PASSWORD = "appFreePassword";
    public static final String KEY_PHONE_NUMBER_REG = "phoneNumberReg";
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_FREE_PASSWORD_TYPE = "freePasswordType";
    public static final String KEY_APPCARS_WITH_SHARE = "appCarsWithShare";

    public static final String KEY_TOTAL_PRICE = "totalPrice";
    /**
     * parkName is also the value of KEY_PARKNAME further down, so the two names are
     * interchangeable for lookups.
     */
    public static final String KEY_PARK_NAME = "parkName";

    public static final String KEY_VISIT_TIME = "visitTime";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_ENDTIME = "endTime";
    public static final String KEY_STARTTIME = "startTime";
    public static final String KEY_CAN_GIVE = "canGive";
    /**
     * The field is spelled RESERVERID but holds reservationID; the value is what must match.
     */
    public static final String KEY_RESERVERID = "reservationID";

    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_SEARCH_TEXT = "searchText";
    public static final String KEY_SEARCH_TYPE = "searchType";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_LAST_SEARCH_CITY = "lastCity";
    public static final String KEY_LAST_DISTRICT = "lastDistrict";
    /**
     * KEY_PARK_LIST holds the generic list, not parkList; parkList belongs to
     * KEY_SUPPORT_CARD_LIST and parks to KEY_PARKS_LIST, so these three park list keys all differ.
     */
    public static final String KEY_PARK_LIST = "list";

    public static final String KEY_UNPAY_RECORD_LIST = "unpayRecordList";
    public static final String KEY_UNPAY_RECORD_IDS = "unpayRecordIDs";
    public static final String KEY_UNPAY_AMOUNT = "unpayAmount";
    public static final String KEY_UNPAY_TOTAL = "unpayTotal";
    public static final String KEY_PLATEFORM_TYPE = "plateFormType";

    public static final String KEY_AMOUNT_VALID_TIME = "amountValidTime";
    public static final String KEY_COUPON = "coupon";
    public static final String KEY_USECOUPON_DESC = "discountDesc";
    public static final String KEY_CAN_APP_PAY = "canAppPay";
    public static final String KEY_FINISH_PAY = "finishPay";
    public static final String KEY_YIWANGTONG_PAY_TYPE = "yiwangtongPayType";
    public static final String KEY_IN_TIME = "inTime";
    public static final String KEY_BILL_IN_TIME = "billInTime";
    public static final String KEY_CREATE_TIME = "createTime";
    public static final String KEY_HAS_CAR_FLAG = "hasCarFlag";
    /**
     * lockflag keeps flag in lower case, unlike the camel-case hasCarFlag just above, so a
     * lockFlag spelling would be a different key.
     */
    public static final String KEY_LOCK_FLAG = "lockflag";

    public static final String KEY_NAME = "name";
    public static final String KEY_SHARE_USER_ID = "shareUserID";

    public static final String KEY_CARID = "carID";
    public static final String KEY_CAR_DETAIL = "carDetail";

    public static final String KEY_HOME_INIT = "homeInit";
    public static final String KEY_HOME_NEAR = "homeNearInit";
    public static final String KEY_HOME_CAR = "homeCarInit";
    public static final String KEY_HOME_WEATHER = "homeWeatherInit";

    /**
     * KEY_PARKING_SPACE_LIST holds rentableParkingSpaceList, which starts with the
     * rentableParkingSpace held by KEY_RENTABLE_PARKING_SPACE; the field name does not mention
     * renting, so go by the value.
     */
    public static final String KEY_PARKING_SPACE_LIST = "rentableParkingSpaceList";

    public static final String KEY_USER_X = "userX";
    public static final String KEY_USER_Y = "userY";

    public static final String KEY_PARKS_LIST = "parks";

    /**
     * ParkAuthType begins with an upper-case P, and KEY_PARKAUTH_TYPE further down holds
     * parkAuthTpyeList, a different string, so the two similar field names must not be swapped.
     */
    public static final String KEY_PARK_AUTH_TYPE = "ParkAuthType";

    /**
     * CarCertificateData is camel case with a capital C, while the other three car certificate
     * keys here hold their own upper-case names, so this group mixes two conventions.
     */
    public static final String KEY_CAR_CERTIFICATE_DATA = "CarCertificateData";
    public static final String KEY_CAR_CERTIFICATE_DRIVING_PATH = "KEY_CAR_CERTIFICATE_DRIVING_PATH";
    public static final String KEY_CAR_CERTIFICATE_VEHICLE_PATH = "KEY_CAR_CERTIFICATE_VEHICLE_PATH";
    public static final String KEY_CAR_CERTIFICATE = "KEY_CAR_CERTIFICATE";

    /**
     * authorized and plateBinded, for KEY_CHECK_PLATE_BIND, are keys whose text does not repeat
     * the field names.
     */
    public static final String KEY_AUTHORIZED = "authorized";
    public static final String KEY_CHECK_PLATE_BIND = "plateBinded";

    public static final String KEY_USER_AUTH_LIST = "userAuthList";
    /**
     * The value spells Tpye, with p and y swapped relative to the field name; the letters of the
     * value are what any other side must use.
     */
    public static final String KEY_PARKAUTH_TYPE = "parkAuthTpyeList";
    public static final String KEY_USER_OWNER_LIST = "userOwnerList";
    public static final String KEY_PARKAUTH_FUNCS = "userAuthFuncs";
    public static final String KEY_AUTH_TYPE_ID = "authTypeID";
    public static final String KEY_PARKAUTH_PARAMS = "userAuthParams";
    public static final String KEY_OWNER_STATE = "userOwnerState";
    public static final String KEY_SOFT_DESC = "softDesc";

    /**
     * couponList here equals the value of KEY_COUPON_LIST, so the log list and the coupon list
     * share one key, while couponLog on the next line is separate.
     */
    public static final String KEY_COUPONLOG_LIST = "couponList";
    public static final String KEY_COUPONLOG = "couponLog";

    public static final String KEY_PARKUSER_ID = "parkUserID";
    public static final String KEY_TO_APP_USER_ID = "toAppUserID";
    public static final String KEY_CAR_MODEL = "carModel";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_LOGIN_FOR_FUNC = "loginForFunc";
    public static final String KEY_CITY = "city";
    public static final String KEY_POI = "poi";
    public static final String KEY_VISITOR_CARMSG = "visitorCarMsg";

    /**
     * KEY_COUPON_TYPE holds type, the same text as KEY_TYPE further down, so values put under
     * these two names in one map would overwrite each other.
     */
    public static final String KEY_COUPON_TYPE = "type";
    public static final String KEY_SHOW_TYPE = "showType";
    public static final String KEY_LOGIN_APP_TYPE = "loginAppType";
    public static final String KEY_PARK_ID = "parkID";
    public static final String KEY_TOTAL_COUNT = "totalCount";
    public static final String KEY_TOTAL_NUM = "totalNum";
    public static final String KEY_IMAGE = "img";
    public static final String KEY_CUR_PAGE = "curPage";
    public static final String KEY_ROWS = "rows";

    public static final String KEY_MEMBER_POINTS = "memberPoints";
    /**
     * The value is appMemberCardID, with an app prefix absent from the field name, while
     * KEY_MEMBER_CARD further down holds memberCard.
     */
    public static final String KEY_MEMBER_CARD_ID = "appMemberCardID";
    public static final String KEY_RULE1 = "rule1";
    public static final String KEY_RULE2 = "rule2";
    public static final String KEY_RULE_TYPE = "ruleType";
    /**
     * KEY_FROM_MSG holds its own upper-case name, while the next field KEY_HAS_FROM_MSG holds
     * hasDoFromMsg, so the two are not related by their text.
     */
    public static final String KEY_FROM_MSG = "KEY_FROM_MSG";
    public static final String KEY_HAS_FROM_MSG = "hasDoFromMsg";
    public static final String KEY_VALUE = "value";

    public static final String KEY_MEMBER_FREE_MONEY = "memberFreeMoney";
    public static final String KEY_PARK_POINTS = "parkPoints";
    public static final String KEY_RULE_DESC = "ruleDesc";
    public static final String KEY_ORDER_CODE = "orderCode";
    /**
     * The spelling CURWEARHER is the same in name and value, so using the constant keeps both ends
     * aligned.
     */
    public static final String KEY_CURWEARHER = "KEY_CURWEARHER";

    /**
     * IsInPark starts with a capital I, unlike isFirstOpen and isFirstOpenHome below it, so a
     * lower-case spelling would be a different key.
     */
    public static final String KEY_ISINPARK = "IsInPark";
    public static final String KEY_ISFIRST_OPEN = "isFirstOpen";
    public static final String KEY_ISFIRST_OPEN_HOME = "isFirstOpenHome";
    public static final String KEY_AUTOSELECTDISCOUNT = "autoSelectDiscount";

    public static final String KEY_IS_REQUEST_LOCATION = "isRequestLocation";

    public static final String KEY_MEMBER_CARDS = "memberCards";
    /**
     * pay_type uses an underscore and differs from payType held by KEY_PAYTYPE; both exist side by
     * side as separate keys.
     */
    public static final String KEY_PAY_TYPE = "pay_type";
    public static final String KEY_MEMBER_CARD_JSONRULE = "memberCardJsonRule";

    /**
     * drivingRouteResult is a camel-case key, unlike the upper-case KEY_FINDCAR_ values that
     * follow it.
     */
    public static final String KEY_DRIVING_ROUTE_RESULT = "drivingRouteResult";
    /**
     * A KEY_FINDCAR_ value ending in an underscore can take a suffix with the separator already in
     * place: appending 12 to KEY_FINDCAR_MAP_POINT_ gives KEY_FINDCAR_MAP_POINT_12.
     * KEY_FINDCAR_PHOTO_PATH, KEY_FINDCAR_PARKID and KEY_FINDCAR_INFO have no trailing underscore
     * and are complete strings.
     */
    public static final String KEY_FINDCAR_MAP_DOWN_OK_ = "KEY_FINDCAR_MAP_DOWN_OK_";

    public static final String KEY_FINDCAR_MAP_POINT_ = "KEY_FINDCAR_MAP_POINT_";
    public static final String KEY_FINDCAR_2DCODE_POINT_ = "KEY_FINDCAR_2DCODE_POINT_";
    public static final String KEY_FINDCAR_MAP_FEATURE_ = "KEY_FINDCAR_MAP_FEATURE_";
    public static final String KEY_FINDCAR_MAP_DATA_DOWN_OK_ = "KEY_FINDCAR_MAP_DATA_DOWN_OK_";

    public static final String KEY_FINDCAR_PHOTO_PATH = "KEY_FINDCAR_PHOTO_PATH";

    /**
     * The five CURRENT_ values and KEY_FINDCAR_NEW_MAP_VERSION_ also end with an underscore, so a
     * suffix goes straight after it in the same way as for the map keys above.
     */
    public static final String KEY_FINDCAR_CURRENT_MAP_VERSION_ = "KEY_FINDCAR_CURRENT_MAP_VERSION_";
    public static final String KEY_FINDCAR_CURRENT_MAP_POINT_VERSION_ = "KEY_FINDCAR_CURRENT_MAP_POINT_VERSION_";
    public static final String KEY_FINDCAR_CURRENT_MAP_2DCODE_VERSION_ = "KEY_FINDCAR_CURRENT_MAP_2DCODE_VERSION_";
    public static final String KEY_FINDCAR_CURRENT_MAP_FEATURE_VERSION_ = "KEY_FINDCAR_CURRENT_MAP_FEATURE_VERSION_";
    public static final String KEY_FINDCAR_CURRENT_MAP_DATA_VERSION_ = "KEY_FINDCAR_CURRENT_MAP_DATA_VERSION_";
    public static final String KEY_FINDCAR_NEW_MAP_VERSION_ = "KEY_FINDCAR_NEW_MAP_VERSION_";

    public static final String KEY_FINDCAR_PARKID = "KEY_FINDCAR_PARKID";
    public static final String KEY_FINDCAR_INFO = "KEY_FINDCAR_INFO";

    /**
     * discountList is held both here and by KEY_DISCOUNT_LIST a few lines down, so the two names
     * reach one entry.
     */
    public static final String KEY_PARKDISCOUNTLIST = "discountList";

    /**
     * publishedParkingSpaceList is the text behind the RENT_SPACE field name;
     * reservedParkingSpaceList, held by KEY_RESERVED_PARKING_SPACE_LIST below, is also the value
     * of KEY_RESERVATION_SPACE_LIST further on.
     */
    public static final String KEY_RENT_SPACE_LIST = "publishedParkingSpaceList";
    public static final String KEY_CITY_NO = "cityNo";
    public static final String KEY_RESERVED_PARKING_SPACE_LIST = "reservedParkingSpaceList";
    public static final String KEY_DISCOUNT_LIST = "discountList";

    public static final String KEY_CARD_TYPE = "cardType";
    public static final String KEY_ORDER_STATE = "orderState";
    public static final String KEY_RULE_ID = "ruleID";
    public static final String KEY_CARD = "card";

    public static final String KEY_AUTH_TYPE_LIST = "authTypeList";

    /**
     * KEY_AUTH_INFO holds userInfo, a value that does not mention auth.
     */
    public static final String KEY_AUTH_INFO = "userInfo";

    /**
     * routeList is plain, while usedDiscounts for KEY_USEDISCOUNTS_LIST has no List ending,
     * KEY_SUPPORT_CARD_LIST holds parkList and KEY_PARK_CARD_LIST holds cardList; the value, not
     * the field name, sets each key.
     */
    public static final String KEY_ROUTE_LIST = "routeList";
    public static final String KEY_USEDISCOUNTS_LIST = "usedDiscounts";
    public static final String KEY_SUPPORT_CARD_LIST = "parkList";
    public static final String KEY_PARK_CARD_LIST = "cardList";
    public static final String KEY_MY_CARD_TICKET = "cardTicket";
    public static final String KEY_USER_CARD_LIST = "userCardList";

    public static final String KEY_ORDER = "order";
    /**
     * KEY_TRAFFICCONTROLSRULE holds its own upper-case name, unlike the camel-case keys around it
     * such as order and cardLogList.
     */
    public static final String KEY_TRAFFICCONTROLSRULE = "KEY_TRAFFICCONTROLSRULE";
    public static final String KEY_CARD_LOG_LIST = "cardLogList";

    public static final String KEY_USER_AUTH_ONE_PARK = "userAuthOnePark";
    public static final String KEY_USER_HAS_AUTH_ONE_PARK = "userHasAuthOnePark";
    public static final String KEY_PARK_DISCOUNT_ID = "discountID";

    /**
     * parkEleDiscountList, AppParkeleDiscontList and StatDiscountList differ in case and spelling:
     * the second starts upper case, writes ele in lower case and spells Discont, and the third
     * also starts upper case, so each must be copied exactly.
     */
    public static final String KEY_PARKELEDISCOUNT_LIST = "parkEleDiscountList";
    public static final String KEY_APP_PARKELE_DISCONT_LIST = "AppParkeleDiscontList";
    public static final String KEY_STAT_DISCOUNT_LIST = "StatDiscountList";
    public static final String KEY_DEDUCTION_TYPE = "deductionType";
    public static final String KEY_PARK_SERVICE_LIST = "parkServiceList";
    public static final String KEY_USER_COORDX = "coordX";
    public static final String KEY_USER_COORDY = "coordY";

    public static final String KEY_UNREADMSG_NOTICE = "unReadMsgNotice";

    public static final String KEY_LOGIN = "login";

    public static final String KEY_APP_CAR = "appCar";
    public static final String KEY_QRCODE = "qrCode";
    public static final String KEY_CAR_UNIT = "carUnit";

    public static final String SP_LOCATE_CITY = "SP_LOCATE_CITY";

    public static final String SP_CACHE = "SP_CACHE";
    /**
     * Though listed among the SP_ names, this holds a camel-case key, localShowVistorRegistration,
     * spelled Vistor as in the field name.
     */
    public static final String KEY_LOCAL_SHOW_VISTORREGISTRATION = "localShowVistorRegistration";

    public static final String SP_CAR_INFO = "SP_CAR_INFO";
    public static final String SP_USER_INFO = "SP_USER_INFO";
    public static final String SP_PARK_INFO = "SP_PARK_INFO";
    public static final String SP_SERVICE_INFO = "SP_SERVICE_INFO";
    public static final String SP_SERVICE_INFO_INDEX = "SP_SERVICE_INFO_INDEX";
    public static final String SP_SYSCONFIG = "SP_SYSCONFIG";
    /**
     * appCars and isAppFinish are keys placed among the SP_ names; KEY_APP_NEED_FINISH holds
     * isAppFinish, not text built from NEED.
     */
    public static final String KEY_APP_CARS = "appCars";
    public static final String KEY_APP_NEED_FINISH = "isAppFinish";

    /**
     * SERVER_URL and KEY_SERVER_URL hold different strings, each its own name, and
     * KEY_RS_SERVER_URL adds a third; none of the three contains an address.
     * KEY_HULVE_UPADTE_VERSION below holds updateVersion.
     */
    public static final String SERVER_URL = "SERVER_URL";
    public static final String KEY_SERVER_URL = "KEY_SERVER_URL";
    public static final String KEY_RS_SERVER_URL = "KEY_RS_SERVER_URL";
    public static final String KEY_HULVE_UPADTE_VERSION = "updateVersion";

    /**
     * Every URL_ value is a request path that starts with a slash and carries no host, so a base
     * has to be joined in front; joined by plain concatenation, a base that ends in a slash would
     * give base//public/checkVersion. URL_UPDATE_CHECK and URL_GET_CHECK_VERSION further down hold
     * the same path.
     */
    public static final String URL_UPDATE_CHECK = "/public/checkVersion";
    public static final String URL_FREE_UNSIGN_URL = "/home/freePasswordUnSign";
    public static final String URL_MY_SPACE_URL = "/home/parkingSpaces";
    public static final String URL_ASK_ORDER = "/home/askOrder";
    public static final String URL_ASK_AMOUNT = "/home/askAmount";
    /**
     * The version segment of these paths comes in four spellings across the class, /home/v3api/,
     * /home/apiV3/, /public/v3api/ and /public/apiV3/; they are different strings, so copy the
     * segment used by the constant in question.
     */
    public static final String URL_GET_INVOICE_PARKS = "/home/v3api/getInvoiceParks";
    /**
     * The invoice paths share /home/invoice/, apart from URL_GET_INVOICE_PARKS on the previous
     * line, which sits under /home/v3api/.
     */
    public static final String URL_GET_INVOICE_BILLS = "/home/invoice/bills";
    public static final String URL_GET_INVOICE_HISTORY = "/home/invoice/history";
    public static final String URL_GET_INVOICE_DETAIL = "/home/invoice/details";
    public static final String URL_GET_INVOICE_TEMP_BILLS = "/home/invoice/getTempBill";
    public static final String URL_INVOICE_RECORD_LIST = "/home/invoice/invoiceRecordList";
    public static final String URL_REQUEST_INVOICE = "/home/invoice/issue";
    public static final String URL_ASK_VISITOR_AMOUNT = "/home/askVisitorAmount";
    public static final String URL_CHANGE_COUPON = "/home/changeCoupons";
    public static final String URL_CHECK_COUNPONS_LIMIT = "/home/limitDiscount";
    /**
     * URL_CHECK_VISITOR sits under /home/visitor/, as do URL_CANCEL_VISIT_RIGIST,
     * URL_VISITOR_CONFIG and URL_VISITOR_HISTORY, while URL_CANCEL_VISITOR and
     * URL_GET_VISITOR_HISTORY hold similar paths directly under /home/; the two cancel paths and
     * the two history paths are different strings.
     */
    public static final String URL_CHECK_VISITOR = "/home/visitor/checkvisitor";
    public static final String URL_CHECK_OLD_TEL = "/home/checkOldTel";

    public static final String URL_SET_LEAVE = "/home/roadside/applyleave";

    public static final String URL_BUILD_ORDER = "/home/buildOrder";
    public static final String URL_CANCEL_ORDER = "/home/cancelOrder";
    public static final String URL_GETCAR_PARK_URL = "/home/getMyStockCars";
    public static final String URL_GET_MY_CARS = "/home/getMyCars";
    public static final String URL_GET_MY_CARS_WITH_SHARE = "/home/myCarsWithShare";
    public static final String URL_GET_QRCODEBYURL = "/home/getQRCodeByUrl";
    public static final String URL_BIND_LOCK_PLATE = "/home/bindPlate";
    public static final String URL_LOCK_CAR_PLATE = "/home/lockCar";
    public static final String URL_GET_STOCKCARS_BYPARK = "/home/getMyCarsByParkID";

    public static final String URL_GET_PARKUSERID = "/home/getParkUserID";
    /**
     * URL_GET_PARK_INFO_DETAIL and URL_GET_PARK_DETAIL both hold /public/getParkInfo, so the two
     * names lead to one path.
     */
    public static final String URL_GET_PARK_INFO_DETAIL= "/public/getParkInfo";
    public static final String URL_GET_PARKSPACE_AUTHINFO = "/home/getParkSpaceAuthInfo";
    public static final String URL_GET_MYPARKSPACE = "/home/parkingSpaceAuth/query";
    /**
     * URL_IDENTIFY_REQUEST and URL_IDENTIFY_REQUEST_V3 end in the same userAuthApply and differ
     * only by the /v3api/ segment, so as strings they are two separate paths.
     */
    public static final String URL_IDENTIFY_REQUEST = "/home/userAuthApply";
    public static final String URL_IDENTIFY_REQUEST_V3 = "/home/v3api/userAuthApply";
    public static final String URL_IDENTIFY_TYPE_REQUEST = "/home/getParkAuthType";
    public static final String URL_GET_USER_AUTH = "/home/getUserAuth";
    public static final String URL_GET_AUTH_FUNC = "/home/getUserAuthFuncs";

    public static final String URL_GET_USER_AUTH_TYPE = "/home/v3api/getUserAuthType";
    public static final String URL_ADD_PLATE = "/home/addPlate";
    public static final String URL_UPDATE_PLATE = "/home/updatePlate";
    public static final String URL_REMOVE_PLATE = "/home/removePlate";
    public static final String URL_GET_AUTHBYPLATE_URL = "/home/getAuthInfo";
    public static final String URL_EXCHANGE_CASH_URL = "/home/exchangecash";
    public static final String URL_RECHARGE_URL = "/home/recharge";
    public static final String URL_TEL_BIND = "/home/telBind";
    /**
     * The rent paths share /home/rent/; URL_GET_CANCEL_YUYUE and URL_GET_YUYUE_SPACE further down
     * extend it with /parkingspace/.
     */
    public static final String URL_SET_RENT_INFO_URL = "/home/rent/publishrentinfo";
    public static final String URL_GET_RENT_INFO_URL = "/home/rent/rentinfo";
    public static final String URL_GET_RENT_TIME_URL = "/home/rent/renttime";
    public static final String URL_GET_PARKSPACEINFO = "/home/getParkSpaceInfo";
    public static final String URL_THIRDPARTY_LOGIN = "/public/thirdPartyLogin";
    public static final String URL_SELECT_COUPONS = "/home/selectCoupons";
    public static final String URL_ASK_COUNPONS = "/home/v3api/getCanUseDiscount";
    public static final String URL_SERCH_PLATE = "/home/searchPlate";
    public static final String URL_SHARE_CAR = "/home/shareCar";
    public static final String URL_DELETE_SHARE_CAR = "/home/deleteShareCar";
    public static final String URL_CAR_CERTIFICATE = "/home/carCertificate";
    public static final String URL_CANCEL_VISITOR = "/home/cancelvisitor";
    public static final String URL_CANCEL_VISIT_RIGIST = "/home/visitor/cancelvisitor";
    public static final String URL_UPDATEDEVICE_INFO = "/home/updateDeviceInfo";
    public static final String URL_UPDATEUSERINFO = "/home/updateUserInfo";
    public static final String URL_UPDATE_OPERATETIME = "/home/recordUserOperate";
    public static final String URL_GET_CAR_DETAIL = "/home/carDetail";
    public static final String URL_RNMIND_TENANT = "/home/rent/remindtenant";
    public static final String URL_STOP_RENT = "/home/rent/stoprent";
    public static final String URL_RECORD_VISITOR = "/home/recordvisitor";
    public static final String URL_GET_VISITOR_HISTORY = "/home/getvisitorhistory";

    /**
     * URL_MY_NEAR_PARK and URL_SEARCH_NEAR_PARKS both hold /public/searchNearParks, so two names
     * lead to one path.
     */
    public static final String URL_MY_NEAR_PARK = "/public/searchNearParks";
    public static final String URL_SEARCH_NEAR_PARKS = "/public/searchNearParks";
    public static final String URL_NEW_SEARCH_PARKS = "/public/newSearchParks";
    public static final String URL_SEARCH_PARKING_SPACE = "/public/apiV3/getRentParkingspaces";

    public static final String URL_LOGIN = "/public/login";

    /**
     * URL_GET_PARK_SOFTDESC and URL_QUERY_PARK_RULES hold the same /home/membercard/parksoftdesc
     * path.
     */
    public static final String URL_GET_PARK_SOFTDESC = "/home/membercard/parksoftdesc";
    public static final String URL_QUERY_PARK_RULES = "/home/membercard/parksoftdesc";

    public static final String URL_EXCHANGE_DISCOUTN = "/home/membercard/exchangediscount";

    public static final String URL_AUTOCOMPLETE_PARKS = "/public/autocompleteparks";
    public static final String URL_IS_REQUESTED = "/public/isrequested";

    public static final String URL_GETCERTIFY_PARK= "/home/v3api/getCarParkInfo";

    /**
     * The parkingspacepoint paths share /home/parkingspacepoint/; URL_GET_LOCATION_INFO among them
     * is a /public/v3api/ path outside that group.
     */
    public static final String URL_SPACE_POINT = "/home/parkingspacepoint/parkingspace";
    public static final String URL_GET_MAP_POINT = "/home/parkingspacepoint/searchmappoint";
    public static final String URL_GET_MAP_FEATURE = "/home/parkingspacepoint/searchfeature";
    public static final String URL_GET_2DCODE_POINT = "/home/parkingspacepoint/pointlist";
    public static final String URL_GET_MAP_PACKAGE = "/home/parkingspacepoint/package";
    public static final String URL_GET_LOCATION_INFO = "/public/v3api/getLocationInfo";
    public static final String URL_GET_SLDH_MENU_URL = "/home/parkingspacepoint/getmenu";
    public static final String URL_GET_CHANGEPLATE_PARKS = "/home/changeplateparks";
    public static final String URL_GET_CHANGE_LIST = "/home/getchangelist";
    public static final String URL_GET_USER_BALANCE = "/home/getuserbalance";

    public static final String URL_GET_COUNPON_INFO = "/home/getCouponByIssueID";
    public static final String URL_SEND_PARKDISCOUNT = "/home/sendParkDiscount";
    public static final String URL_BIND_PARKDISCOUNT = "/home/binddiscountcode";
    public static final String URL_GET_REQUEST_HELP = "/public/requesthelp";
    public static final String URL_GET_REQUEST_HELP_HISTORY = "/home/replylist";

    public static final String URL_GET_RENTSPACE_PLATE = "/home/getUnreservedBindPlateByPark";

    public static final String URL_GET_PARKINGSPACEORDER = "/home/appParkingSpaceOrder/query";
    public static final String URL_GET_FAVORITE_PARKS = "/home/getFavoriteParks";
    public static final String URL_GET_PARK_DETAIL = "/public/getParkInfo";
    public static final String URL_UPDATE_FAVORITE_PARK = "/home/updateFavoritePark";
    /**
     * URL_GET_BIND_PLATES ends in the plural getBindPlates, while URL_GET_BIND_PLATES_BY_PARK
     * holds the singular getBindPlateByPark and URL_GET_RENTSPACE_PLATE holds
     * getUnreservedBindPlateByPark, three distinct paths.
     */
    public static final String URL_GET_BIND_PLATES = "/home/getBindPlates";
    public static final String URL_GET_BIND_PLATES_BY_PARK = "/home/getBindPlateByPark";
    /**
     * USER_ID is placed among the request paths but holds USER_ID, a bare name with no slash.
     */
    public static final String USER_ID = "USER_ID";

    public static final String URL_ADD_PARKINGSPACEORDER = "/home/appParkingSpaceOrder/add";
    public static final String URL_MSG_UNREAD = "/home/getIosMsgByUser";
    public static final String URL_MSG_HAD_READ = "/home/updateIosMsgByUser";
    public static final String URL_GET_HAS_UNPAY = "/home/hasunpay";
    /**
     * USER and WEATHER also hold their own names and are not paths.
     */
    public static final String USER = "USER";
    public static final String WEATHER = "WEATHER";

    public static final String KEY_PROVINCE = "province";
    public static final String KEY_UNIT_FEE = "unitFee";
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_REG_INFO = "regInfo";
    public static final String KEY_UNIQUE = "unique";
    /**
     * DicItemList starts with a capital D, unlike the camel-case keys around it.
     */
    public static final String KEY_DICITEM_LIST = "DicItemList";
    public static final String KEY_USER_PHONE = "userPhone";
    public static final String KEY_CAR_PARK_INFO = "carParkInfo";
    public static final String KEY_CAR_BRAND = "carBrand";

    /**
     * USER_PASSWORD, IS_LOGIN and IS_QUIT hold their own names, while USER_APP_TOKEN holds
     * APP_TOKEN, dropping the USER_ part of the field name; it also differs from appToken held by
     * KEY_APP_TOKEN.
     */
    public static final String USER_PASSWORD = "USER_PASSWORD";
    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String IS_QUIT = "IS_QUIT";
    public static final String USER_APP_TOKEN = "APP_TOKEN";

    /**
     * AppUserList and AppMyCarParkInfo a few lines down start upper case, unlike userID and
     * limitNum between them.
     */
    public static final String KEY_APP_USER_LIST = "AppUserList";
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_LIMIT_NUM = "limitNum";

    public static final String KEY_APP_MY_CAR_PARK_INFO = "AppMyCarParkInfo";
    public static final String KEY_CAR_SHARE_INFO = "carShareInfo";
    public static final String KEY_APP_VISITOR = "appVisitor";
    public static final String KEY_APP_VISITORS = "appVisitors";
    public static final String KEY_VISIT_CAR = "visitCar";
    public static final String KEY_VISIT_ID = "visitID";

    public static final String KEY_VISIT_QRCODE = "visitQRCode";
    public static final String KEY_CODE_URL = "codeUrl";
    /**
     * visitstarttime and visitendtime are all lower case, unlike startTime and endTime held by
     * KEY_STARTTIME and KEY_ENDTIME, and differ from visitorTime held by KEY_VISITOR_TIME further
     * down.
     */
    public static final String KEY_VISIT_STARTTIME = "visitstarttime";
    public static final String KEY_VISIT_ENDTIME = "visitendtime";

    public static final String KEY_VISITOR_ID = "visitorID";

    /**
     * KEY_VISIT_PLATE holds its own upper-case name, whereas KEY_VISITOR_PLATE further down holds
     * visitorPlate; the two are unrelated strings.
     */
    public static final String KEY_VISIT_PLATE = "KEY_VISIT_PLATE";

    public static final String KEY_VISITOR_CONFIG = "visitConfig";

    public static final String URL_GET_VISITOR_PARK_LIST = "/home/authVisitorParkList";
    public static final String URL_VISITOR_CONFIG = "/home/visitor/getvisitorconfig";
    public static final String URL_VISITOR_HISTORY = "/home/visitor/getvisitorhistory";

    public static final String URL_GET_REGEXP_INFO = "/app/common/getregexpinfo";

    /**
     * wxAppID is camel case, while KEY_WX_CODE and KEY_WX_ERRCODE hold their own upper-case names;
     * WX holds a full http address, unlike the URL_ paths, which have no scheme or host.
     */
    public static final String KEY_WEIXIN_APPID = "wxAppID";
    public static final String WX = "http://weixin.qq.com";
    public static final String KEY_WX_CODE = "KEY_WX_CODE";
    public static final String KEY_WX_ERRCODE = "KEY_WX_ERRCODE";
    /**
     * wxPay is camel case, spbill_create_ip for KEY_IPSTRING uses snake case, and visitorsex for
     * KEY_VISITOR_SEX is all lower case.
     */
    public static final String KEY_WXPAY_DATA = "wxPay";
    public static final String KEY_IPSTRING = "spbill_create_ip";
    public static final String KEY_VISITOR_SEX = "visitorsex";

    public static final String KEY_DEVICE_ID = "deviceID";
    /**
     * FILE_PATH is the only field here that is not a compile-time constant:
     * Environment.getExternalStorageDirectory() runs when the class is first initialized, and
     * string concatenation turns the returned File into its path text before /MobilePark is added.
     * The result stays fixed for the rest of the process. Reading this field triggers class
     * initialization, while reading any literal constant here does not, because those values are
     * copied into the reading class.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/MobilePark";

    /**
     * IS_THIRD_LOGIN and IS_REMEMBER_PASSWORD hold their own names, unlike visitorName for
     * KEY_VISITOR_NAME just below.
     */
    public static final String IS_THIRD_LOGIN = "IS_THIRD_LOGIN";
    public static final String IS_REMEMBER_PASSWORD = "IS_REMEMBER_PASSWORD";
    public static final String KEY_VISITOR_NAME = "visitorName";

    public static final String KEY_VISITOR_TIME = "visitorTime";
    public static final String KEY_VISITOR_PLATE = "visitorPlate";
    public static final String KEY_VISITOR_PHONE = "visitorPhone";
    public static final String KEY_VISITOR_TYPE = "visitorType";
    public static final String KEY_VISITOR_MSG = "visitorMsg";
    public static final String KEY_VISIT_TIME_TYPE = "visitTimeType";

    /**
     * LOGIN_TYPE_OUT and LOGIN_TYPE_IN are the strings 0 and 1, not ints, so they must be compared
     * with equals; an Integer 1 never equals either, since String.equals and Integer.equals both
     * return false across the two types.
     */
    public static final String LOGIN_TYPE_OUT = "0";
    public static final String LOGIN_TYPE_IN = "1";
    /**
     * isFROMMAIN mixes case inside the key, so it must be copied exactly.
     */
    public static final String KEY_ISFROM_MAIN = "isFROMMAIN";
    /**
     * USERCLICK_TYPE_SELECT_EXCHANGE_RULE is 6, the same number as HOME_REQUESTCODE_SETTING, so
     * the two can be told apart only by where the number is used, not by the number alone.
     */
    public static final int USERCLICK_TYPE_SELECT_EXCHANGE_RULE = 6;

    public static final String KEY_CHOOSE_MODE = "chooseMode";
    public static final String KEY_RECORD_ID = "recordID";
    public static final String KEY_MEMBER_CARD = "memberCard";
    /**
     * Both roadside unpay paths share /home/roadsideUnpayOrder/ and end in add and state.
     */
    public static final String URL_GET_UNPAY_PAY = "/home/roadsideUnpayOrder/add";
    public static final String URL_GET_UNPAY_ORDER_STATE = "/home/roadsideUnpayOrder/state";
    public static final String KEY_FOR_OTHER = "other";
    /**
     * These membercard paths share /home/membercard/; URL_QUERY_PARK_CARD_LIST ends in
     * parkcardlist and URL_SELECT_PARKCARD in cardlist, so they are separate paths.
     */
    public static final String URL_QUERY_PARK_CARD_LIST = "/home/membercard/parkcardlist";
    public static final String URL_QUERY_SUPPORT_CARD_PARK = "/home/membercard/parklist";
    public static final String URL_GET_CARD_EXCHANGE_LOG = "/home/membercard/cardlog";        //查询积分
    public static final String URL_GET_EXCHANGE_INFO = "/home/membercard/exchangeinfo";          //查询兑换规则
    public static final String URL_SELECT_PARKCARD = "/home/membercard/cardlist";
    public static final String URL_BIND_MEMBER_CARD = "/home/membercard/bind";
    public static final String URL_REMOVE_MEMBER_CARD = "/home/membercard/remove";
    public static final String URL_DISABLE_MEMBER_CARD = "/home/membercard/disable";

    /**
     * URL_GET_SYSTEM_TIME is a /public/ path, while URL_GET_LONG_RENT below sits under
     * /home/rent/.
     */
    public static final String URL_GET_SYSTEM_TIME = "/public/systemtime";
    public static final String URL_GET_LONG_RENT = "/home/rent/longrentfee";

    public static final String URL_GET_BILLINFO = "/home/getBillInfo";                         //账单信息
    public static final String URL_GET_LONG_RENT_FEE_INFO = "/home/apiV3/getLongRentBillInfo";                    //长租账单信息
    public static final String URL_GET_UNPAYLIST = "/home/unpaylist";                         //未支付账单列表
    public static final String URL_SET_PAYMENT_FLAG_URL = "/home/setpaymentflag";
    public static final String URL_FREE_UNPAY_BILL_URL = "/home/getUnPayBills";                         //获取免密未支付订单列表
    public static final String URL_GET_SUPPORT_FREEPASSWORD = "/home/getSupportFreePassword";

    public static final String URL_CHANGE_PAY = "/home/changePayMent";                         //第三方支付设置支付方式
    public static final String URL_GET_DELETE_BILL_URL = "/home/deleteBill";
    public static final String URL_GET_CANCEL_YUYUE = "/home/rent/parkingspace/cancelreservation";
    public static final String URL_GET_YUYUE_SPACE = "/home/rent/parkingspace/reservation";
    /**
     * URL_GET_LONG_RENT_PAY and URL_GET_LONG_RENT_XU_PAY both end in /add but under different
     * parents, longRentOrder and longRentRenewal, and URL_GET_LONG_RENT_XU further down is
     * /home/rent/renewal, a third string.
     */
    public static final String URL_GET_LONG_RENT_PAY = "/home/longRentOrder/add";
    public static final String URL_GET_LONG_RENT_XU_PAY = "/home/longRentRenewal/add";

    public static final String IS_REQUEST_DENGJI = "IS_REQUEST_DENGJI";

    public static final String URL_GET_LONG_RENT_XU = "/home/rent/renewal";
    public static final String URL_CHANGE_HEAD_PIC = "/home/changeHeadPic";
    public static final String URL_PARK_SERVICE = "/public/park/service";
    public static final String URL_UPDATE_EXTRA_STATE = "/home/updateExtraState";
    public static final String URL_GET_CAR_CERTIFICATE = "/home/getCarCertificate";
    public static final String KEY_PLATE_NUMBER_REG_EXP = "plateNumberRegExp";
    public static final String KEY_TEL_NUMBER_REG_EXP = "telNumberRegExp";
    public static final String URL_UPDATE_FREEPAY_TYPE = "/home/updatePayFreeType";

    public static final String KEY_PLATE_ADDLIMIT = "plateAddLimit";
    public static final String KEY_PLATE_OPERATION_TYPE = "plateOperationType";

    public static final String KEY_IS_CONTROL_CITY = "isControlCity";

    public static final String KEY_USER_MEMBERCARDS = "userMemberCards";

    public static final String KEY_ORDER_LIST = "orderList";
    /**
     * KEY_SUGGEST_FEEDBACK_TYPE holds its own upper-case name, unlike orderList for KEY_ORDER_LIST
     * above it.
     */
    public static final String KEY_SUGGEST_FEEDBACK_TYPE = "KEY_SUGGEST_FEEDBACK_TYPE";

    /**
     * IS_AUTO_LOGIN holds IS_AUTO_LOGIN and is a different string from isAutoLogin held by
     * KEY_ISAUTO_LOGIN.
     */
    public static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";

    public static final String URL_GET_ORDERS = "/home/selectOrders";
    public static final String URL_GET_CARSTATE = "/home/getCarState";
    public static final String URL_GET_COUPONCAR_STATE = "/home/getCouponCarState";

    /**
     * URL_GET_SMSCODE uses the /public/v3api/ segment, while URL_QUERY_LIMIT_CAR and
     * URL_QUERY_NEAR_PARK_COUNT are plain /public/ paths.
     */
    public static final String URL_GET_SMSCODE = "/public/v3api/smscode";
    public static final String URL_QUERY_LIMIT_CAR = "/public/getLimitCar";
    public static final String URL_QUERY_NEAR_PARK_COUNT = "/public/getParksCount";
    public static final String URL_GET_CHECK_VERSION = "/public/checkVersion";
    public static final String URL_GET_ADVERT_LIST = "/public/v3api/advert/gethomeadvertlist";                         //首页广告资源列表
    public static final String URL_CONTROL_AI_LOCK = "/home/v3api/controlIntelligentLock";                         //车锁控制
    /**
     * last_search_park_num uses snake case, unlike isRoadside below it.
     */
    public static final String KEY_LAST_SEARCH_PARK_NUM = "last_search_park_num";
    public static final String KEY_IS_ROADSIDE = "isRoadside";

    /**
     * owner for KEY_LOCK_OWNER is a bare word; the LOCK part of the field name is absent from the
     * value.
     */
    public static final String KEY_LOCK_PARKINGSPACE = "lockParkingSpace";
    public static final String KEY_LOCK_CAR_MSG = "lockCarMsg";
    public static final String KEY_OPERATORID = "operatorID";
    public static final String KEY_LOCK_OWNER = "owner";

    public static final String KEY_PARKING_SPACE_MSG = "parkingSpaceMsg";

    public static final String KEY_PARKINGSPACE_CODE = "parkingSpaceCode";
    public static final String KEY_ENTRANCE_INDEX = "entranceIndex";

    /**
     * These four are declared public final static rather than public static final; modifier order
     * does not change meaning, so they behave like every other constant here.
     */
    public final static String KEY_SHOULD_PAY = "shouldPay";
    public final static String KEY_NONOTICE_TIME = "noNoticeTime";
    public final static String KEY_CANUSEDISCOUNT = "canUsedDiscount";
    public final static String KEY_SELECT_COUPON_TYPE = "selectCouponType";

    /**
     * URL_GET_USER_PARK_SPACE_INFO ends in getParkSpaceInfo, the same tail as
     * URL_GET_PARKSPACEINFO, but this one sits under /home/apiV3/, so the full paths differ.
     */
    public final static String URL_GET_USER_PARK_SPACE_INFO = "/home/apiV3/getParkSpaceInfo";
    public final static String KEY_PARKINGSPACE_ID = "parkingSpaceID";

    /**
     * 2dcode starts with a digit; that is allowed in a string key even though no Java identifier
     * could start that way.
     */
    public static final String KEY_2D_CODE = "2dcode";
    public static final String KEY_ACCURACY = "accuracy";
    /**
     * KEY_ALIPAY_ACCOUNT holds the bare word account, and carRecord and funcList below likewise do
     * not repeat their field names.
     */
    public static final String KEY_ALIPAY_ACCOUNT = "account";
    public static final String KEY_APP_CARRECORD = "carRecord";
    public static final String KEY_APP_FUNC_MODULE = "funcList";
    public static final String KEY_APP_USER_AUTH = "AppUserAuth";
    public static final String KEY_APP_VERSION_LIST = "AppVersionList";
    public static final String KEY_CAR_CONTENT = "KEY_CAR_CONTENT";
    public static final String KEY_CAR_ITEM_NUM = "KEY_CAR_ITEM_NUM";
    public static final String KEY_CITY_NAME = "cityName";
    public static final String KEY_DATA = "data";
    public static final String KEY_DISCOUNT_RECIEVE_MSG = "discountReceiveMsg";
    public static final String KEY_FROM_ROUTE_TO_MAIN = "KEY_FROM_ROUTE_TO_MAIN";
    public static final String KEY_HAS_UNPAY = "hasUnpay";
    public static final String KEY_IS_FAVORITE = "isFavorite";
    public static final String KEY_IS_FROM_HOME = "KEY_IS_FROM_HOME";
    public static final String KEY_IS_VISITED = "isVisited";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MY_FUNC_MODULE = "KEY_MY_FUNC_MODULE";
    public static final String KEY_MY_FUNC_MODULE_VERSION = "KEY_MY_FUNC_MODULE_VERSION";
    public static final String KEY_NEW_PASSWORD = "newPsw";
    public static final String KEY_OUT_PARK_UID = "outParkUID";
    public static final String KEY_PAGE_INFO = "pageInfo";
    public static final String KEY_PARKINGSPACE_MANUAL_PUBLISH_RECIEVE_MSG = "KEY_PARKINGSPACE_MANUAL_PUBLISH_RECIEVE_MSG";
    public static final String KEY_PARKINGSPACE_RENT_RECIEVE_MSG = "KEY_PARKINGSPACE_RENT_RECIEVE_MSG";
    public static final String KEY_PARKING_SPACE_POINT = "parkingSpacePoint";
    /**
     * parkName here repeats the value of KEY_PARK_NAME.
     */
    public static final String KEY_PARKNAME = "parkName";
    /**
     * KEY_PARKSPACE_AUTHINFO_LIST and KEY_PARKSPACE_AUTH_LIST both hold parkSpaceAuthList.
     */
    public static final String KEY_PARKSPACE_AUTHINFO_LIST = "parkSpaceAuthList";
    public static final String KEY_PARKSPACE_AUTH_LIST = "parkSpaceAuthList";
    public static final String KEY_PARKSPACE_ORDER_LIST = "parkSpaceOrderList";
    public static final String KEY_PARK_CONTENT = "KEY_PARK_CONTENT";
    public static final String KEY_PARK_ENTRANCE_POINT = "parkEntrancePoint";
    public static final String KEY_PARK_ID_LIST = "parkIDs";
    public static final String KEY_PARK_ITEM_NUM = "KEY_PARK_ITEM_NUM";
    public static final String KEY_PARK_RESERVATION_INFO = "parkReservationInfo";
    public static final String KEY_PARK_SEARCH = "searchPark";
    public static final String KEY_PARK_SPACE_AUTH_MAP = "parkspaceAuthMap";
    public static final String KEY_PARK_USER_AUTH_MSG = "parkUserAuthMsg";
    public static final String KEY_PATH = "path";
    public static final String KEY_PAYMENT_FLAG = "paymentFlag";
    public static final String KEY_PAYMENT_TYPE = "paymentType";
    public static final String KEY_RECORD_LIST = "recordList";
    public static final String KEY_REGION_NAME = "regionName";
    public static final String KEY_REMARK = "remark";
    public static final String KEY_REMIND_TIME = "remindTime";
    public static final String KEY_RENT_ID = "rentID";
    public static final String KEY_RENT_PARK_SPACE = "rentParkingSpace";
    public static final String KEY_RENT_PERIOD_REPEAT = "rentRepeat";
    public static final String KEY_RENT_PERIOD_REPEAT_STR = "rentRepeatStr";
    /**
     * KEY_RENT_SPACE_MAP holds parkReservationMap, which mentions reservation rather than rent,
     * and KEY_RESERVATION_SPACE_LIST on the next line repeats reservedParkingSpaceList from
     * KEY_RESERVED_PARKING_SPACE_LIST.
     */
    public static final String KEY_RENT_SPACE_MAP = "parkReservationMap";
    public static final String KEY_RESERVATION_SPACE_LIST = "reservedParkingSpaceList";
    public static final String KEY_RESULT = "result";
    public static final String KEY_ROADSIDE_RECORD = "roadsideRecord";
    /**
     * KEY_ROUTE_PLAN_NODE holds KEY_PLAN_NODE, which drops ROUTE from the field name.
     */
    public static final String KEY_ROUTE_PLAN_NODE = "KEY_PLAN_NODE";
    public static final String KEY_SCANSPAN = "scanSpan";
    public static final String KEY_SERVICE_CONTENT = "KEY_SERVICE_CONTENT";
    public static final String KEY_SERVICE_INFO_INDEX_CONTENT = "KEY_SERVICE_INFO_INDEX_CONTENT";
    public static final String KEY_SERVICE_INFO_INDEX_NUM = "KEY_SERVICE_INFO_INDEX_NUM";
    public static final String KEY_SERVICE_ITEM_NUM = "KEY_SERVICE_ITEM_NUM";
    public static final String KEY_SERVICE_MSGID = "KEY_SERVICE_MSGID";
    public static final String KEY_TELNO = "telNo";
    public static final String KEY_TIME_PERIOD = "timePeriod";
    /**
     * KEY_TYPE repeats the type value of KEY_COUPON_TYPE.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_USER_QRCODE = "userQRCode";
    /**
     * KEY_VERSION holds clientVersion, not version.
     */
    public static final String KEY_VERSION = "clientVersion";
    public static final String KEY_WEATHER_INFO = "weatherinfo";
    public static final String KEY_WEATHER_RESULT = "weatherResult";

    /**
     * These four hold their own names; PASSWORD_MIN_LENGTH is the text PASSWORD_MIN_LENGTH, not a
     * number, so passing it to Integer.parseInt would throw NumberFormatException.
     */
    public static final String LAST_USED_VERCODE = "LAST_USED_VERCODE";
    public static final String MAP_CENTER_LAT = "MAP_CENTER_LAT";
    public static final String MAP_CENTER_LON = "MAP_CENTER_LON";
    public static final String PASSWORD_MIN_LENGTH = "PASSWORD_MIN_LENGTH";


    /**
     * SP_FINDCAR, SP_NOTIFICATE and SP_CAR_CERTIFICATE continue the SP_ pattern of holding their
     * own names.
     */
    public static final String SP_FINDCAR = "SP_FINDCAR";

    /**
     * KEY_COORDX and KEY_COORDY hold their own upper-case names and differ from coordX and coordY
     * held by KEY_USER_COORDX and KEY_USER_COORDY.
     */
    public static final String KEY_COORDX = "KEY_COORDX";
    public static final String KEY_COORDY = "KEY_COORDY";

    public static final String SP_NOTIFICATE = "SP_NOTIFICATE";

    public static final String SP_CAR_CERTIFICATE = "SP_CAR_CERTIFICATE";

    /**
     * DESCRIPTOR is a dotted package-style name that shares no prefix with the BROADCAST_ values.
     */
    public static final String DESCRIPTOR = "com.umeng.share";
    public static final String WB_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * WB_SCOPE below joins its literal pieces with no separator added by the concatenation, so
     * each piece but the last ends in a comma itself; the result lists eight scope names in one
     * string, and since all pieces are literals the joined string is still a compile-time
     * constant.
     */
    public static final String WB_REDIRECT_URL = "http://www.sina.com";

    // 新浪微博SDK实现SSO时使用到的Scope信息，使用”,“分隔。
    public static final String WB_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * URL_GET_ZFB_FREE_SIGN_URL and URL_CHANGE_FREE_SIGN_STATE_URL close the path list under
     * /home/; their field names end in _URL, though like every URL_ value they hold only a path.
     */
    public static final String URL_GET_ZFB_FREE_SIGN_URL = "/home/getAppSignUrl";
    public static final String URL_CHANGE_FREE_SIGN_STATE_URL = "/home/changeFreeSignState";
}
