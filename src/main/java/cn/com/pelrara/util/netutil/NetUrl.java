/*
 * Builds each server endpoint address by joining the configured server URL with a path constant
 * from Constant. The join is plain concatenation and runs on every call, so a server address
 * changed in SysConfig applies to the next address built. Any slash between the two parts must
 * come from the values themselves.
 */
package cn.com.pelrara.util.netutil;

import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.constance.Constant;

/**
 * 服务器接口地址：SysConfig 配置的服务器地址 + Constant 中的接口路径
 */
public class NetUrl {

    /**
     * If SysConfig.getServerURL() returned null, Java concatenation would produce the text "null"
     * followed by the path instead of throwing; the same holds for each method here.
     */
    public static String addPlateURL() {
        return SysConfig.getServerURL() + Constant.URL_ADD_PLATE;
    }

    public static String askCouponURL() {
        return SysConfig.getServerURL() + Constant.URL_ASK_COUNPONS;
    }

    public static String askOrderURL() {
        return SysConfig.getServerURL() + Constant.URL_ASK_ORDER;
    }

    /** 自动锁车开关（参数 value） */
    public static String autoLockCarURL() {
        // Reads URL_UPDATE_EXTRA_STATE rather than a constant named for locking, so editing that
        // constant moves this address too.
        return SysConfig.getServerURL() + Constant.URL_UPDATE_EXTRA_STATE;
    }

    public static String bindCardURL() {
        return SysConfig.getServerURL() + Constant.URL_BIND_MEMBER_CARD;
    }

    public static String bindParkDiscountURL() {
        return SysConfig.getServerURL() + Constant.URL_BIND_PARKDISCOUNT;
    }

    public static String bindPlateURL() {
        return SysConfig.getServerURL() + Constant.URL_BIND_LOCK_PLATE;
    }

    public static String bindTelNoURL() {
        return SysConfig.getServerURL() + Constant.URL_TEL_BIND;
    }

    public static String cancelOrderURL() {
        return SysConfig.getServerURL() + Constant.URL_CANCEL_ORDER;
    }

    /** 取消访客登记（访客 V3 接口都在 /home/visitor/ 下） */
    public static String cancelVisitor() {
        // cancelVisitor, checkVisitor and getVisitHistory have no URL suffix in their names, but
        // they return a full address built the same way.
        return SysConfig.getServerURL() + Constant.URL_CANCEL_VISIT_RIGIST;
    }

    public static String certificateCarInfo() {
        return SysConfig.getServerURL() + Constant.URL_CAR_CERTIFICATE;
    }

    public static String changeCouponURL() {
        return SysConfig.getServerURL() + Constant.URL_CHANGE_COUPON;
    }

    public static String changePayURL() {
        return SysConfig.getServerURL() + Constant.URL_CHANGE_PAY;
    }

    /** 更新用户信息（昵称） */
    public static String updateUserInfoURL() {
        return SysConfig.getServerURL() + Constant.URL_UPDATEUSERINFO;
    }

    public static String checkCouponsLimitURL() {
        return SysConfig.getServerURL() + Constant.URL_CHECK_COUNPONS_LIMIT;
    }

    public static String checkVisitor() {
        return SysConfig.getServerURL() + Constant.URL_CHECK_VISITOR;
    }

    public static String controlAILock() {
        return SysConfig.getServerURL() + Constant.URL_CONTROL_AI_LOCK;
    }

    public static String deleteCardURL() {
        // Reads URL_REMOVE_MEMBER_CARD, a different constant from the URL_DISABLE_MEMBER_CARD read
        // by disableCardURL, so the two are separate endpoints.
        return SysConfig.getServerURL() + Constant.URL_REMOVE_MEMBER_CARD;
    }

    public static String deleteShareCarURL() {
        return SysConfig.getServerURL() + Constant.URL_DELETE_SHARE_CAR;
    }

    public static String disableCardURL() {
        return SysConfig.getServerURL() + Constant.URL_DISABLE_MEMBER_CARD;
    }

    public static String exchangeCashURL() {
        return SysConfig.getServerURL() + Constant.URL_EXCHANGE_CASH_URL;
    }

    public static String exchangeDiscountURL() {
        return SysConfig.getServerURL() + Constant.URL_EXCHANGE_DISCOUTN;
    }

    public static String freeUnSignStateUrl() {
        return SysConfig.getServerURL() + Constant.URL_FREE_UNSIGN_URL;
    }

    public static String getAddParkingSpaceOrderUrl() {
        return SysConfig.getServerURL() + Constant.URL_ADD_PARKINGSPACEORDER;
    }

    public static String getAdvertList() {
        return SysConfig.getServerURL() + Constant.URL_GET_ADVERT_LIST;
    }

    public static String getAskVisitorAmountUrl() {
        return SysConfig.getServerURL() + Constant.URL_ASK_VISITOR_AMOUNT;
    }

    public static String getAuthByPlateUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_AUTHBYPLATE_URL;
    }

    public static String getBillInfo() {
        return SysConfig.getServerURL() + Constant.URL_GET_BILLINFO;
    }

    public static String getBindPlatesURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_BIND_PLATES;
    }

    public static String getCarCertificateURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_CAR_CERTIFICATE;
    }

    public static String getCarDetailURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_CAR_DETAIL;
    }

    public static String getCarParkURL() {
        return SysConfig.getServerURL() + Constant.URL_GETCAR_PARK_URL;
    }

    public static String getCardExchangeLogURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_CARD_EXCHANGE_LOG;
    }

    public static String getCertifyParkURL() {
        return SysConfig.getServerURL() + Constant.URL_GETCERTIFY_PARK;
    }

    public static String getChangList() {
        return SysConfig.getServerURL() + Constant.URL_GET_CHANGE_LIST;
    }

    public static String getCheckOldTelUrl() {
        return SysConfig.getServerURL() + Constant.URL_CHECK_OLD_TEL;
    }

    public static String getCheckVersionUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_CHECK_VERSION;
    }

    public static String getCouponCarStateURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_COUPONCAR_STATE;
    }

    public static String getCouponInfoURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_COUNPON_INFO;
    }

    public static String getDeleteBillUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_DELETE_BILL_URL;
    }

    public static String getDeleteYuYueUrl() {
        // The method name says delete, but the address comes from URL_GET_CANCEL_YUYUE.
        return SysConfig.getServerURL() + Constant.URL_GET_CANCEL_YUYUE;
    }

    public static String getExchangeInfoURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_EXCHANGE_INFO;
    }

    public static String getFavoriteParksURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_FAVORITE_PARKS;
    }

    public static String getFreePasswordUnPayUrl() {
        return SysConfig.getServerURL() + Constant.URL_FREE_UNPAY_BILL_URL;
    }

    public static String getHasUnpay() {
        return SysConfig.getServerURL() + Constant.URL_GET_HAS_UNPAY;
    }

    public static String getHelpHistoryUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_REQUEST_HELP_HISTORY;
    }

    public static String getIdentifyTypeURL() {
        return SysConfig.getServerURL() + Constant.URL_IDENTIFY_TYPE_REQUEST;
    }

    public static String getInvoiceBill() {
        return SysConfig.getServerURL() + Constant.URL_GET_INVOICE_BILLS;
    }

    public static String getInvoiceParks() {
        return SysConfig.getServerURL() + Constant.URL_GET_INVOICE_PARKS;
    }

    public static String getLocationInfoUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_LOCATION_INFO;
    }

    public static String getLongRentPayUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_LONG_RENT_PAY;
    }

    public static String getLongRentUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_LONG_RENT;
    }

    public static String getLongRentXuFeiUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_LONG_RENT_XU;
    }

    public static String getLongRentXuPayUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_LONG_RENT_XU_PAY;
    }

    public static String getMsgUnReadUrl() {
        return SysConfig.getServerURL() + Constant.URL_MSG_UNREAD;
    }

    public static String getMyCarURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_MY_CARS;
    }

    public static String getMyCarsWithShareURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_MY_CARS_WITH_SHARE;
    }

    public static String getMyParkSpaceURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_MYPARKSPACE;
    }

    public static String getMyStockCarsByPark() {
        return SysConfig.getServerURL() + Constant.URL_GET_STOCKCARS_BYPARK;
    }

    /** 按关键字搜索车场（BaiduMapModeImpl） */
    public static String getNewSearchParksUrl() {
        return SysConfig.getServerURL() + Constant.URL_NEW_SEARCH_PARKS;
    }

    public static String getOrdersURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_ORDERS;
    }

    public static String getParkDetailInfoUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_PARK_DETAIL;
    }

    public static String getParkInfoDetail() {
        return SysConfig.getServerURL() + Constant.URL_GET_PARK_INFO_DETAIL;
    }

    public static String getParkServiceURL() {
        return SysConfig.getServerURL() + Constant.URL_PARK_SERVICE;
    }

    public static String getParkSoftDesc() {
        return SysConfig.getServerURL() + Constant.URL_GET_PARK_SOFTDESC;
    }

    public static String getParkSpaceAuthInfoURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_PARKSPACE_AUTHINFO;
    }

    /** 首页车位信息（userID、coordX、coordY） */
    public static String getParkSpaceInfo() {
        // Not interchangeable with getParkSpaceInfoUrl: the two read different constants and, per
        // their comments, take different parameters.
        return SysConfig.getServerURL() + Constant.URL_GET_USER_PARK_SPACE_INFO;
    }

    /** 单个车位信息（userID、parkID、parkingSpaceID） */
    public static String getParkSpaceInfoUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_PARKSPACEINFO;
    }

    public static String getParkUserIdURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_PARKUSERID;
    }

    public static String getParkingSpaceOrderURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_PARKINGSPACEORDER;
    }

    public static String getQrcodeByurlURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_QRCODEBYURL;
    }

    public static String getRechargeURL() {
        return SysConfig.getServerURL() + Constant.URL_RECHARGE_URL;
    }

    public static String getRentInfoURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_RENT_INFO_URL;
    }

    public static String getRentSpacePlatesUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_RENTSPACE_PLATE;
    }

    public static String getRentTimeUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_RENT_TIME_URL;
    }

    public static String getRequestHelpUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_REQUEST_HELP;
    }

    public static String getRequestInvoice() {
        return SysConfig.getServerURL() + Constant.URL_REQUEST_INVOICE;
    }

    public static String getSLDHMenuUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_SLDH_MENU_URL;
    }

    public static String getSearchParkingSpaceUrl() {
        return SysConfig.getServerURL() + Constant.URL_SEARCH_PARKING_SPACE;
    }

    public static String getSetLeaveUrl() {
        return SysConfig.getServerURL() + Constant.URL_SET_LEAVE;
    }

    public static String getShareCarURL() {
        return SysConfig.getServerURL() + Constant.URL_SHARE_CAR;
    }

    public static String getSmsCodeURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_SMSCODE;
    }

    public static String getSpacePointUrl() {
        return SysConfig.getServerURL() + Constant.URL_SPACE_POINT;
    }

    public static String getSupportFreePassUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_SUPPORT_FREEPASSWORD;
    }

    public static String getUnpayList() {
        return SysConfig.getServerURL() + Constant.URL_GET_UNPAYLIST;
    }

    public static String getUnpayStateUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_UNPAY_ORDER_STATE;
    }

    public static String getUnpayUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_UNPAY_PAY;
    }

    public static String getUserAuthType() {
        return SysConfig.getServerURL() + Constant.URL_GET_USER_AUTH_TYPE;
    }

    public static String getUserAuthURL() {
        return SysConfig.getServerURL() + Constant.URL_GET_USER_AUTH;
    }

    public static String getUserBalance() {
        return SysConfig.getServerURL() + Constant.URL_GET_USER_BALANCE;
    }

    /** 访客历史（访客 V3 接口都在 /home/visitor/ 下） */
    public static String getVisitHistory() {
        return SysConfig.getServerURL() + Constant.URL_VISITOR_HISTORY;
    }

    public static String getVisitorConfigUrl() {
        return SysConfig.getServerURL() + Constant.URL_VISITOR_CONFIG;
    }

    public static String getVisitorParkList() {
        return SysConfig.getServerURL() + Constant.URL_GET_VISITOR_PARK_LIST;
    }

    public static String getYuYueCheUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_YUYUE_SPACE;
    }

    public static String getZfbSignUrl() {
        return SysConfig.getServerURL() + Constant.URL_GET_ZFB_FREE_SIGN_URL;
    }

    public static String getregexpinfo() {
        return SysConfig.getServerURL() + Constant.URL_GET_REGEXP_INFO;
    }

    public static String identifyURLV3() {
        return SysConfig.getServerURL() + Constant.URL_IDENTIFY_REQUEST_V3;
    }

    public static String isRequested() {
        return SysConfig.getServerURL() + Constant.URL_IS_REQUESTED;
    }

    public static String lockCardURL() {
        // Reads URL_LOCK_CAR_PLATE; bindPlateURL reads the separate URL_BIND_LOCK_PLATE.
        return SysConfig.getServerURL() + Constant.URL_LOCK_CAR_PLATE;
    }

    public static String loginURL() {
        return SysConfig.getServerURL() + Constant.URL_LOGIN;
    }

    public static String queryParkCardListURL() {
        return SysConfig.getServerURL() + Constant.URL_QUERY_PARK_CARD_LIST;
    }

    public static String remindTenant() {
        return SysConfig.getServerURL() + Constant.URL_RNMIND_TENANT;
    }

    public static String selectCouponURL() {
        return SysConfig.getServerURL() + Constant.URL_SELECT_COUPONS;
    }

    public static String selectParkCardURL() {
        return SysConfig.getServerURL() + Constant.URL_SELECT_PARKCARD;
    }

    public static String sendParkDiscountURL() {
        return SysConfig.getServerURL() + Constant.URL_SEND_PARKDISCOUNT;
    }

    public static String setMsgRead() {
        return SysConfig.getServerURL() + Constant.URL_MSG_HAD_READ;
    }

    public static String setPaymentFlag() {
        return SysConfig.getServerURL() + Constant.URL_SET_PAYMENT_FLAG_URL;
    }

    public static String setRentInfoURL() {
        return SysConfig.getServerURL() + Constant.URL_SET_RENT_INFO_URL;
    }

    public static String stopRentURL() {
        return SysConfig.getServerURL() + Constant.URL_STOP_RENT;
    }

    /** 解绑车牌 */
    public static String unbindCarURL() {
        return SysConfig.getServerURL() + Constant.URL_REMOVE_PLATE;
    }

    /**
     * Returns exactly what updateFavoriteParkURL returns, since both read
     * URL_UPDATE_FAVORITE_PARK; changing that constant affects callers of both.
     */
    public static String updateFavoritePark() {
        return SysConfig.getServerURL() + Constant.URL_UPDATE_FAVORITE_PARK;
    }

    public static String updateFavoriteParkURL() {
        return SysConfig.getServerURL() + Constant.URL_UPDATE_FAVORITE_PARK;
    }

    public static String updateFreePayType() {
        return SysConfig.getServerURL() + Constant.URL_UPDATE_FREEPAY_TYPE;
    }

    public static String updatePlateURL() {
        return SysConfig.getServerURL() + Constant.URL_UPDATE_PLATE;
    }
}
