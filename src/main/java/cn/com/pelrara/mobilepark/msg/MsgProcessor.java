/*
 * Turns incoming push messages for the parking app into stored message-center records, system
 * notifications and in-app broadcasts sent through the home activity. The first public process
 * takes a parsed AppMsg. When its local show type is 0 it reports the id as read, builds a
 * ServiceItemBO generically and stores it. It then fans out by topic through sendBroadCast. The
 * second public process takes a topic, a JSON body and an id, reports the id as read, and routes
 * most topics to a handler that parses the JSON, fills a ServiceItemBO with a fixed numeric type,
 * inserts it through MsgDAO, raises the unread count and broadcasts. All state is shared through
 * UserConfig, PelraraApplication and MsgDAO, and two static helpers store locally produced
 * plate-binding and park-follow entries the same way.
 */
package cn.com.pelrara.mobilepark.msg;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.bo.AppAuthMsg;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppCarAuthMsg;
import cn.com.pelrara.mobilepark.bo.AppCarShareMsg;
import cn.com.pelrara.mobilepark.bo.AppDisCountMsg;
import cn.com.pelrara.mobilepark.bo.AppExchangeScoreMsg;
import cn.com.pelrara.mobilepark.bo.AppMsg;
import cn.com.pelrara.mobilepark.bo.AppMsgDetail;
import cn.com.pelrara.mobilepark.bo.AppParkingSpaceManualPublishMsg;
import cn.com.pelrara.mobilepark.bo.AppParkingSpaceMsg;
import cn.com.pelrara.mobilepark.bo.AppParkingSpaceRentMsg;
import cn.com.pelrara.mobilepark.bo.AppVisitorMsg;
import cn.com.pelrara.mobilepark.bo.CarMsg;
import cn.com.pelrara.mobilepark.bo.CheckVisitorMsg;
import cn.com.pelrara.mobilepark.bo.LockCarMsg;
import cn.com.pelrara.mobilepark.bo.ParkInfoBO;
import cn.com.pelrara.mobilepark.bo.ParkMsg;
import cn.com.pelrara.mobilepark.bo.ParkUserAuthMsg;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceNoticeMsg;
import cn.com.pelrara.mobilepark.bo.ParkingSpaceReservationMsg;
import cn.com.pelrara.mobilepark.bo.PatrolProblemMsg;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpaceMsg;
import cn.com.pelrara.mobilepark.bo.ReplyHelpMsg;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.RoadsideUnpayMsg;
import cn.com.pelrara.mobilepark.bo.ServiceItemBO;
import cn.com.pelrara.mobilepark.bo.SimpleLuLuMsg;
import cn.com.pelrara.mobilepark.bo.SimpleMsg;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.bo.VisitorCarMsg;
import cn.com.pelrara.mobilepark.bo.WithDrawMsg;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields, so any instance behaves like any other and a new one can be made per
 * message. Each call reads and writes shared state kept elsewhere: the login, user and device
 * token in UserConfig, the unread counter and home activity on PelraraApplication, and the local
 * message table behind MsgDAO. The topic constants below are the routing keys. The numbers in
 * their comments are the msgType values the handlers write, which changeTypeInt2String reproduces
 * for the AppMsg path.
 */
public class MsgProcessor {

    // 停车场站消息，消息类型：2（消息存数据库）
    public static final String TOPIC_PARK_MSG = "parkMsg";
    // 车辆消息，消息类型：5（消息存数据库）
    public static final String TOPIC_CAR_MSG = "carMsg";
    // 认证类，消息数据库，消息类型：3
    public static final String TOPIC_AUTH_MSG = "authMsg";
    /**
     * Log tag used by both process overloads when they catch an exception and return false.
     */
    private static final String TAG = MsgProcessor.class.getSimpleName();
    // 收到账单完成通知
    public static final String TOPIC_SUFFIX_FINISH_ORDER = "finishOrder";
    // 非消息类型，版本通知
    public static final String TOPIC_SUFFIX_CLIENT_VERSION = "clientVersion";
    // 非消息类型，有新的可用停车券通知
    public static final String TOPIC_SUFFIX_USABLE_COUPONS = "usableCoupons";
    //锁车提醒，消息类型：12(消息存数据库)
    public static final String TOPIC_LOCKCAR_MSG = "lockCarMsg";
    //惠民停车，消息类型：6(消息存数据库)
    public static final String TOPIC_VISITOR_MSG = "visitorMsg";
    //车场直连，消息类型：7(消息存数据库)
    public static final String TOPIC_VISITOR_CAR_MSG = "visitorCarMsg";
    //用户认证结果通知，消息类型：9(消息存数据库)
    public static final String TOPIC_MSG_TYPE_PARKUSERAUTH = "parkUserAuthMsg";
    //车位服务续费通知，消息类型：11(消息存数据库)
    public static final String TOPIC_MSG_TYPE_PARKINGSPACE = "parkingSpace";
    //停车场车位信息，消息类型：15(消息存数据库)
    public static final String MSG_TYPE_PARKINGSPACE_NOTICE = "parkingSpaceNotice";
    //优惠券领取消息推送，消息类型：16(消息存数据库)
    public static final String MSG_TYPE_DISCOUNT_RECIVE_MSG = "discountRecvMsg";
    //锁住的车出场提醒，消息类型：17(消息存数据库)
    public static final String TOPIC_LOCKED_CAR_MSG = "exitLockedCar";
    // 异地登录强制用户登出，既是消息，又不是消息
    public static final String MSG_TYPE_EXIT_MSG = "exitMsg";
    //兑换停车券成功通知，消息类型：18（消息存数据库）
    public static final String TOPIC_MSG_TYPE_EXCHANGE_SCORE = "memberCard";
    //用户车辆邀请通知，消息类型：19（消息存数据库）
    public static final String TOPIC_MSG_TYPE_CAR_SHARE = "carShareMsg";
    //车辆提现结果通知消息，消息类型：32（消息存数据库）
    public static final String TOPIC_MSG_TYPE_WITHDRAW = "withDrawMsg";
    //车位分享通知消息，消息类型：20（消息存数据库）
    public static final String TOPIC_MSG_TYPE_PARKINGSPACE_PUBLISHING = "parkingSpacePublishing";
    //预约成交通知消息，消息类型：26（消息存数据库）
    public static final String TOPIC_MSG_TYPE_PARKINGSPACE_RESERVED = "parkingSpaceReserved";
    //预约成功通知消息，消息类型：27（消息存数据库）
    public static final String TOPIC_MSG_TYPE_RESERVATION_SUCCEED = "reservationSucceed";
    //预约进场提醒消息，消息类型：28（消息存数据库）
    public static final String TOPIC_MSG_TYPE_PARKINGSPACE_ENTERED = "parkingSpaceEntered";
    //预约取消通知消息，消息类型：29（消息存数据库）
    public static final String TOPIC_MSG_TYPE_PARKINGSPACE_RESERVATION_CANCELED = "parkingSpaceReservationCanceled";
    //授权后自己车位取消通知消息，消息类型：21（消息存数据库）
    public static final String TOPIC_MSG_TYPE_RESERVATION_CANCELED = "reservationCanceled";
    //成交完成通知消息，消息类型：30（消息存数据库）
    public static final String TOPIC_MSG_TYPE_PARKINGSPACE_FINISHED = "parkingSpaceFinished";
    //预约完成通知消息，消息类型：31（消息存数据库）
    public static final String TOPIC_MSG_TYPE_RESERVATION_FINISHED = "reservationFinished";
    //订单接近超时通知消息，消息类型：22（消息存数据库）
    public static final String TOPIC_MSG_TYPE_PARKINGSPACE_NEAR_OVERTIME = "parkingSpaceNearOverTime";
    //订单已超时消息，消息类型：23（消息存数据库）
    public static final String TOPIC_MSG_TYPE_PARKINGSPACE_ALREADY_OVERTIME = "parkingSpaceAlreadyOverTime";
    //预约提醒消息，消息类型：24（消息存数据库）
    public static final String TOPIC_MSG_TYPE_RESERVATION_REMIND = "reservationRemind";
    //车位手工发布消息，消息类型：25（消息存数据库）
    public static final String TOPIC_MSG_TYPE_PARKINGSPACE_MANUAL_PUBLISH = "parkingSpaceManualPublish";
    //预约接近超时消息，消息类型：33（消息存数据库）
    public static final String TOPIC_MSG_TYPE_RESERVATION_NEAR_OVERTIME = "reservationNearOverTime";
    //预约已超时消息，消息类型：34（消息存数据库）
    public static final String TOPIC_MSG_TYPE_RESERVATION_ALREADY_OVERTIME = "reservationAlreadyOverTime";
    //回复求助消息，消息类型：35（消息存数据库）
    public static final String TOPIC_MSG_TYPE_REPLYHELP = "replyHelp";
    //巡查问题消息，消息类型：36（消息存数据库）
    public static final String TOPIC_MSG_TYPE_PATROL_PROBLEM = "patrolProblem";
    //短租续租提醒消息，消息类型  37  （消息存数据库）
    public static final String TOPIC_MSG_TYPE_RSSERVATIONRENEWAL = "reservationRenewal";
    //缴费成功，十分钟提醒，消息类型  38  （消息存数据库）
    public static final String TOPIC_MSG_TYPE_ROADSIDE_TEN_MINUTES = "roadsideTenMinutes";
    //缴费成功，十五分钟提醒，消息类型  39  （消息存数据库）
    public static final String TOPIC_MSG_TYPE_ROADSIDE_FIFTEEN_MUNUTES = "roadsideFifteenMinutes";
    //欠费未结清提醒，消息类型  40  （消息存数据库）
    public static final String TOPIC_MSG_TYPE_ROADSIDE_UNPAY = "roadsideUnpay";
    //车辆认证提醒，消息类型  41  （消息存数据库）
    public static final String TOPIC_MSG_TYPE_CAR_AUTH_MSG = "carAuthMsg";
    //路边普通消息，消息类型：43（消息存数据库）
    public static final String TOPIC_MSG_TYPE_ROADSIDE_NOTICE = "roadsideNotice";
    //简单的普通文本消息类型，消息类型：42（消息存数据库）
    public static final String TOPIC_MSG_TYPE_NORMAL_MSG = "normalMsg";

    //来访车辆检测结果，消息类型：44（消息存数据库）
    public static final String TOPIC_MSG_TYPE_CHECK_VISITOR = "checkVisitor";

    public static final String CLIENTID_PREFIX = "MobilePark";
    public static final String CLIENTINFO = "client/MobilePark/settings/";

    /**
     * Takes no arguments and sets nothing, because the class keeps no state of its own.
     */
    public MsgProcessor() {
    }

    /**
     * 将消息服务的type 转为int 型存储
     *
     * @param type
     * @return
     */
    private int changeTypeInt2String(String type) {
        // Maps a topic string to the integer msgType stored in the message table. This is used on
        // the AppMsg path, where the record is built generically instead of by a per-topic
        // handler. The numbers agree with the ones the handlers hard-code, so a message stored by
        // either path lands under the same type. For example, "carMsg" gives 5 and "withDrawMsg"
        // gives 32. A new topic needs a case here as well as a handler, or its AppMsg records are
        // stored as type 0.
        int typeId = 0;
        // A switch on a String matches case-sensitively and throws NullPointerException for a null
        // value. In process(AppMsg) that exception is caught and the call returns false, after the
        // read report, the last-read id and the date value have already been updated.
        switch (type) {
            case TOPIC_SUFFIX_FINISH_ORDER:
                // Bill completion, the same value processFinishOrder writes.
                typeId = 10;
                break;
            case TOPIC_CAR_MSG:
                typeId = 5;
                break;
            case TOPIC_VISITOR_MSG:
                // 惠民停车
                typeId = 6;
                break;
            case TOPIC_VISITOR_CAR_MSG:
                // 车场直连
                typeId = 7;
                break;
            case TOPIC_PARK_MSG:
                typeId = 2;
                break;
            case TOPIC_AUTH_MSG:
                // 实名认证
                typeId = 3;
                break;
            case TOPIC_LOCKCAR_MSG:
                //锁车提醒
                typeId = 12;
                break;
            case TOPIC_LOCKED_CAR_MSG:
                //锁住的车出场提醒
                typeId = 17;
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE:
                //停车场车位变更信息
                typeId = 11;
                break;
            case TOPIC_MSG_TYPE_PARKUSERAUTH:
                //车位认证通知
                typeId = 9;
                break;
            case MSG_TYPE_PARKINGSPACE_NOTICE:
                //停车场车位信息
                typeId = 15;
                break;
            case MSG_TYPE_DISCOUNT_RECIVE_MSG:
                //优惠券领取消息处理
                typeId = 16;
                break;
            case TOPIC_MSG_TYPE_EXCHANGE_SCORE:
                //兑换停车券成功通知
                typeId = 18;
                break;
            case TOPIC_MSG_TYPE_CAR_SHARE:
                //车辆邀请通知
                typeId = 19;
                break;
            case TOPIC_MSG_TYPE_WITHDRAW:
                //车辆提现通知
                typeId = 32;
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_PUBLISHING:
                //车位分享消息
                typeId=20;
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_RESERVED:
                //预约成交通知消息
                typeId=26;
                break;
            case TOPIC_MSG_TYPE_RESERVATION_SUCCEED:
                //预约成功通知消息
                typeId=27;
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_ENTERED:
                //预约进场提醒消息
                typeId=28;
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_RESERVATION_CANCELED:
                // 预约取消通知消息
                typeId=29;
                break;
            case TOPIC_MSG_TYPE_RESERVATION_CANCELED:
                // 授权后自己车位取消通知消息
                typeId=21;
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_FINISHED:
                // 成交完成通知消息
                typeId=30;
                break;
            case TOPIC_MSG_TYPE_RESERVATION_FINISHED:
                // 预约完成通知消息
                typeId=31;
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_NEAR_OVERTIME:
                // 订单接近超时通知消息
                typeId=22;
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_ALREADY_OVERTIME:
                // 订单已超时消息
                typeId=23;
                break;
            case TOPIC_MSG_TYPE_RESERVATION_REMIND:
                // 预约提醒消息
                typeId=24;
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_MANUAL_PUBLISH:
                // 车位手工发布消息
                typeId=25;
                break;
            // Reservation close to timing out, the same 33 that processReversationNearOvertime
            // writes.
            case TOPIC_MSG_TYPE_RESERVATION_NEAR_OVERTIME:
                typeId=33;
                break;
            case TOPIC_MSG_TYPE_RESERVATION_ALREADY_OVERTIME:
                // 预约已超时消息
                typeId=34;
                break;
            case TOPIC_MSG_TYPE_REPLYHELP:
                // 回复求助消息
                typeId=35;
                break;
            case TOPIC_MSG_TYPE_PATROL_PROBLEM:
                //巡查问题通知
                typeId = 36;
                break;
            case TOPIC_MSG_TYPE_RSSERVATIONRENEWAL:
                //短租续费提醒
                typeId = 37;
                break;
            case TOPIC_MSG_TYPE_ROADSIDE_TEN_MINUTES:
                //路边停车缴费成功车辆提醒--10分钟
                typeId = 38;
                break;
            case TOPIC_MSG_TYPE_ROADSIDE_FIFTEEN_MUNUTES:
                //路边停车缴费成功车辆提醒--15分钟
                typeId = 39;
                break;
            case TOPIC_MSG_TYPE_ROADSIDE_UNPAY:
                //路边停车欠费车辆提醒
                typeId = 40;
                break;
            // Car authentication reminder, the same 41 that processCarAuthMsg writes.
            case TOPIC_MSG_TYPE_CAR_AUTH_MSG:
                typeId = 41;
                break;
            // Plain text message, the same 42 that processNormalMsg writes.
            case TOPIC_MSG_TYPE_NORMAL_MSG:
                typeId = 42;
                break;
            // Roadside notice, the same 43 that processLuLuNormalMsg writes.
            case TOPIC_MSG_TYPE_ROADSIDE_NOTICE:
                typeId = 43;
                break;
            // Visitor check result, the same 44 that processCheckVisitorlMsg writes.
            case TOPIC_MSG_TYPE_CHECK_VISITOR:
                typeId = 44;
                break;
            // The version notice, the forced-logout message and any topic with no case all fall to
            // 0, including the usable-coupons topic. None of the per-topic handlers in this class
            // writes 0, so such records stand apart from handler-stored ones.
            case TOPIC_SUFFIX_CLIENT_VERSION:
            case MSG_TYPE_EXIT_MSG:
            default:
                typeId = 0;
                break;
        }
        // Unknown topics get 0 rather than an error, so the AppMsg path still stores them.
        return typeId;
    }

    /**
     * 已登录时通知服务器将指定范围的消息设为已读，
     * 若为退出消息，请求成功后执行登出处理。
     */
    private void setReciveMsgRead(final String topic, final String msg, int minId, int maxId) {
        // Takes the device token from UserConfig and reads it again when the first value is empty.
        // The value ends up as the deviceToken request parameter below.
        String device_token = UserConfig.getDeviceToken().isEmpty() ? "" : UserConfig.getDeviceToken();
        if (device_token.isEmpty()) {
            device_token = UserConfig.getDeviceToken();
        }
        // The server is told about reads only while a user is logged in and a non-empty token is
        // present. Otherwise nothing is sent, and a forced-logout message, whose handling sits in
        // the success listener, is then not acted on.
        if (UserConfig.isLogin()) {
            if (device_token != null && !device_token.isEmpty()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("deviceToken", device_token);
                // minID and maxID bound the id range to mark as read. Both callers in this class
                // pass the same id twice, so a message with id 57 sends minID=57 and maxID=57, a
                // range covering one message.
                map.put("minID", minId + "");
                map.put("maxID", maxId + "");
                // platform is sent as the literal "1" on every request from this method.
                map.put("platform", "1");
                // 0: GET
                NetUtil.request(0, NetUrl.setMsgRead(), map, new NetUtil.NetListener() {
                    @Override
                    public void onResponse(String json) {
                        // Only the success listener acts. When the topic equals the forced-logout
                        // type, compared ignoring case, processExit logs the user out. Other
                        // topics need nothing from the response.
                        if (topic.equalsIgnoreCase(MSG_TYPE_EXIT_MSG)) {
                            processExit(msg);
                        }

                    }
                }, new NetUtil.NetListenerError() {
                    // The error listener is empty. A failed request neither retries nor logs out,
                    // and the caller's handling of other topics goes on regardless.
                    @Override
                    public void onErrorResponse(String json) {
                    }
                });
            }
        }

    }

    /**
     * 插入数据库，准备处理后续广播
     *
     * @param msg              推送的数据实体
     * @param isNotification   是否显示通知
     */
    public boolean process(AppMsg msg, boolean isNotification) {
        // A null message is rejected before any side effect, returning false.
        if (msg == null) {
            return false;
        }
        try {

            // 根据LocalShowType 是否插入MsgDAO.insertMsgItem(bo)
            if(msg.getLocalShowType() == 0){
                // Reports this single id as read. Because setReciveMsgRead checks for the exit
                // topic, a forced-logout AppMsg with show type 0 triggers processExit from here,
                // with an empty message body.
                setReciveMsgRead(msg.getMsgType(), "", msg.getMsgID(), msg.getMsgID());
                // The id is saved as last read before the record is written, so a failure later in
                // this block still leaves it marked as read.
                UserConfig.setLastReadMsgID(msg.getMsgID());
                PelraraApplication.getInstance().setDateValue();
                ServiceItemBO bo = new ServiceItemBO();
                bo.setMsgTitle(msg.getMsgTitle());
                // Falls back to the current time when the push carries none, so the stored record
                // has a time to sort by.
                bo.setMsgTime(msg.getMsgTime() == null ? new Date() : msg.getMsgTime());
                bo.setMsgContent(msg.getMsgContent());
                // Keeps the raw payload as text in msgObject. A null msgData makes toString throw,
                // and the catch below turns that into false after the earlier steps have already
                // run.
                bo.setMsgObject(msg.getMsgData()
                        .toString());
                bo.setMsgID(msg.getMsgID());
                bo.setVersion(1);
                bo.setImgUrl(msg.getImgUrls());
                // detailContents is JSON text for a list. It is parsed into AppMsgDetail items
                // only when present and non-empty; otherwise the record gets no detail list.
                if(msg.getDetailContents()!=null&&!msg.getDetailContents().isEmpty()) {
                    List<AppMsgDetail> msgList = DataAccessFacade.json2list(msg.getDetailContents(), new TypeToken<List<AppMsgDetail>>() {
                    }.getType());
                    bo.setMsgDetails(msgList);
                }
                // The topic string becomes the same integer the per-topic handlers write; for
                // example, "parkMsg" becomes 2. Unknown topics are stored as 0.
                bo.setMsgType(changeTypeInt2String(msg.getMsgType()));// String
                // 存入数据库为int
                bo.setMsgTypeFlag(msg.getMsgTypeFlag());
                // The insert comes before the counter increment, so if the insert throws, the
                // unread count is not raised.
                MsgDAO.insertMsgItem(bo);
                PelraraApplication.getInstance().setNewMsgCountPlus();
                // Only the system notification depends on the flag; storage and counting happen
                // either way for show type 0.
                if (isNotification) {
                    NotificationMsgUtils.showProjNotification(bo);
                }
            }
            // Runs for every non-null message, whatever its show type, as long as nothing above
            // threw.
            sendBroadCast(msg);

        } catch (Exception e) {
            Log.e(TAG, "[process]error", e);
            return false;
        }
        return true;
    }

    /**
     * Sends the in-app broadcast for an AppMsg whose record, if any, process has already stored.
     * Most topics parse msgData into their own payload type and stop silently if that gives null.
     * Every sending case stops if the application instance or its home activity is missing. Case
     * labels match the topic exactly, unlike the case-insensitive comparisons in the String
     * overload of process.
     */
    private void sendBroadCast(AppMsg msg) {
        if (msg == null)
            return;
        // A null topic makes the string switch throw; the caller process catches it and returns
        // false.
        String topic = msg.getMsgType();
        switch (topic) {
            // Bill completion: the parsed AppBill travels inside a ResultInfo under key "bill",
            // attached as extra "result". This is the same shape processFinishOrder sends, so one
            // receiver serves both paths.
            case TOPIC_SUFFIX_FINISH_ORDER:
                // 账单处理
                AppBill bill = DataAccessFacade.json2class(msg.getMsgData()
                        .toString(), AppBill.class);
                if (bill == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH");
                ResultInfo info = new ResultInfo(true);
                info.addData("bill", bill);
                intent.putExtra("result", info);
                PelraraApplication.getInstance().homeActivity
                        .sendBroadcast(intent);
                break;
            // Car entry or exit. Besides the broadcast, the matching car in the saved user is
            // refreshed so its park and state reflect this message.
            case TOPIC_CAR_MSG:
                CarMsg carMsg = DataAccessFacade.json2class(msg.getMsgData()
                        .toString(), CarMsg.class);
                if (carMsg != null) {
                    Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("carMsg", carMsg);
                    i.putExtras(bundle);
                    UserBO user = UserConfig.getUser();
                    if (user.getCars() != null) {
                        // Walks the saved cars and stops at the first plate that matches ignoring
                        // case. With no match the saved user is left as it was and only the
                        // broadcast goes out.
                        for (int k = 0; k < user.getCars().size(); k++) {
                            if (carMsg.getPlate().equalsIgnoreCase(
                                    user.getCars().get(k).getPlateNo())) {
                                // A new AppCar replaces the saved one. Brand, model and lock flag
                                // are carried over from the saved car, while plate, id, state,
                                // roadside flag and park name come from the message. Fields of the
                                // old AppCar not set here are not carried over.
                                AppCar cr = new AppCar();
                                cr.setPlateNo(carMsg.getPlate());
                                cr.setCarBrand(user.getCars().get(k)
                                        .getCarBrand());
                                cr.setCarModel(user.getCars().get(k)
                                        .getCarModel());
                                cr.setCarID(carMsg.getCarID());
                                cr.setIsLock(user.getCars().get(k)
                                        .getIsLock());
                                // The park id is kept only when the message type is 1 (entry); any
                                // other type stores 0. For example, type 1 with parkID 88 saves
                                // 88, and any other type saves 0 even if the message names a park.
                                cr.setParkID(carMsg.getType()==1?carMsg.getParkID():0);
                                cr.setCarState(carMsg.getCarState());
                                cr.setInRoadSidePark(carMsg.getMessageSourceType());
                                cr.setParkName(carMsg.getParkName());
                                user.getCars().set(k, cr);
                                // Persists the whole user with the replaced car before the
                                // broadcast, so a receiver that reloads the user sees the new
                                // state.
                                UserConfig.setUser(user);
                                break;
                            }
                        }
                    }
                    // The home-activity checks come after the user update, so the saved car
                    // changes even when no broadcast can be sent.
                    if (PelraraApplication.getInstance() == null)
                        return;
                    if (PelraraApplication.getInstance().homeActivity == null)
                        return;
                    PelraraApplication.getInstance().homeActivity
                            .sendBroadcast(i);
                }
                break;
            // Visitor message: the parsed AppVisitorMsg goes into a Bundle under "visitorMsg" and
            // is read back as a Serializable extra.
            case TOPIC_VISITOR_MSG:
                AppVisitorMsg VisitorCarMsg = DataAccessFacade.json2class(msg.getMsgData()
                        .toString(), AppVisitorMsg.class);
                if (VisitorCarMsg != null) {
                    if (PelraraApplication.getInstance() == null)
                        return;
                    if (PelraraApplication.getInstance().homeActivity == null)
                        return;
                    Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("visitorMsg", VisitorCarMsg);
                    i.putExtras(bundle);
                    PelraraApplication.getInstance().homeActivity
                            .sendBroadcast(i);
                }
                break;
            // Parking-lot direct link: the same pattern with a VisitorCarMsg under
            // "visitorCarMsg", matching what processVisitorCarMsg sends.
            case TOPIC_VISITOR_CAR_MSG:
                VisitorCarMsg carmsg = DataAccessFacade.json2class(msg.getMsgData()
                        .toString(), VisitorCarMsg.class);
                if (carmsg != null) {
                    if (PelraraApplication.getInstance() == null)
                        return;
                    if (PelraraApplication.getInstance().homeActivity == null)
                        return;
                    Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("visitorCarMsg", carmsg);
                    i.putExtras(bundle);

                    PelraraApplication.getInstance().homeActivity
                            .sendBroadcast(i);
                }
                break;
            // Park messages only signal a refresh. The payload is parsed just so a null result
            // stops the broadcast, and it is not attached.
            case TOPIC_PARK_MSG:
                ParkMsg pkms = DataAccessFacade.json2class(msg.getMsgData()
                        .toString(), ParkMsg.class);
                if (pkms == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                // This declaration of i is the only one in the switch. Because all cases share the
                // switch block's scope, later cases assign to i instead of declaring their own.
                Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARK_MSG");
                PelraraApplication.getInstance().homeActivity
                        .sendBroadcast(i);
                break;
            // Authentication result: parsed only as a gate, then a bare action is sent.
            case TOPIC_AUTH_MSG:
                AppAuthMsg am = DataAccessFacade.json2class(msg.getMsgData()
                        .toString(), AppAuthMsg.class);
                if (am == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG");
                PelraraApplication.getInstance().homeActivity
                        .sendBroadcast(i);
                break;
            // Lock reminder: parsed as LockCarMsg only as a gate. This path attaches no extra,
            // while processLockMsg attaches a ServiceItemBO, so receivers of this action must cope
            // with both.
            case TOPIC_LOCKCAR_MSG:
                LockCarMsg lm = DataAccessFacade.json2class(msg.getMsgData().toString(), LockCarMsg.class);
                if (lm == null) {
                    return;
                }
                if (PelraraApplication.getInstance() == null) {
                    return;
                }
                if (PelraraApplication.getInstance().homeActivity == null) {
                    return;
                }
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Park user authentication: the parsed message itself is attached as
            // "parkUserAuthMsg".
            case TOPIC_MSG_TYPE_PARKUSERAUTH:
                ParkUserAuthMsg um = DataAccessFacade.json2class(msg.getMsgData().toString(), ParkUserAuthMsg.class);
                if (um == null) {
                    return;
                }
                if (PelraraApplication.getInstance() == null) {
                    return;
                }
                if (PelraraApplication.getInstance().homeActivity == null) {
                    return;
                }
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG");
                i.putExtra("parkUserAuthMsg", um);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Parking space renewal: the parsed AppParkingSpaceMsg is attached as
            // "parkingSpaceMsg".
            case TOPIC_MSG_TYPE_PARKINGSPACE:
                AppParkingSpaceMsg pm = DataAccessFacade.json2class(msg.getMsgData().toString(), AppParkingSpaceMsg.class);
                if (pm == null) {
                    return;
                }
                if (PelraraApplication.getInstance() == null) {
                    return;
                }
                if (PelraraApplication.getInstance().homeActivity == null) {
                    return;
                }
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_MSG");
                i.putExtra("parkingSpaceMsg", pm);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Uses the same extra key "parkingSpaceMsg" as the renewal case but carries a
            // ParkingSpaceNoticeMsg and a different action, so receivers must tell the two apart
            // by action.
            case MSG_TYPE_PARKINGSPACE_NOTICE:
                ParkingSpaceNoticeMsg psm = DataAccessFacade.json2class(msg.getMsgData().toString(), ParkingSpaceNoticeMsg.class);
                if (psm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_FULL_MSG");
                i.putExtra("parkingSpaceMsg", psm);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Coupon received: the parsed AppDisCountMsg is attached as "discountReceiveMsg".
            case MSG_TYPE_DISCOUNT_RECIVE_MSG:
                AppDisCountMsg dm = DataAccessFacade.json2class(msg.getMsgData().toString(), AppDisCountMsg.class);
                if (dm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG");
                i.putExtra("discountReceiveMsg", dm);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Parses the same LockCarMsg type as the lock reminder, but sends it in a Bundle under
            // "lockedCarMsg" with the exit action.
            case TOPIC_LOCKED_CAR_MSG:
                LockCarMsg lockedMsg = DataAccessFacade.json2class(msg.getMsgData().toString(), LockCarMsg.class);
                if (lockedMsg == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOCKED_CAR_EXIT_MSG");
                Bundle bundle = new Bundle();
                bundle.putSerializable("lockedCarMsg", lockedMsg);
                i.putExtras(bundle);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Forced logout produces no broadcast here. The logout broadcast comes from
            // processExit once the read report succeeds.
            case MSG_TYPE_EXIT_MSG:
                break;
            // Score exchange, car share and withdraw results parse their payload only as a gate
            // and send a bare action.
            case TOPIC_MSG_TYPE_EXCHANGE_SCORE:
                //兑换停车券成功
                AppExchangeScoreMsg emm = DataAccessFacade.json2class(msg.getMsgData().toString(), AppExchangeScoreMsg.class);
                if (emm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_EXCHANGE_SCORE_SUCCESS");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_CAR_SHARE:
                //车辆邀请通知
                AppCarShareMsg acm = DataAccessFacade.json2class(msg.getMsgData().toString(), AppCarShareMsg.class);
                if (acm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_WITHDRAW:
                //车辆提现通知
                WithDrawMsg wm = DataAccessFacade.json2class(msg.getMsgData().toString(), WithDrawMsg.class);
                if (wm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_WITHDRAW_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // The rent-message family (publishing, authorised-space cancellation, near and already
            // overtime, reminder) shares extra key "KEY_PARKINGSPACE_RENT_RECIEVE_MSG" and payload
            // type AppParkingSpaceRentMsg. Only the action string tells receivers which event
            // arrived.
            case TOPIC_MSG_TYPE_PARKINGSPACE_PUBLISHING:
                //车位分享消息
                AppParkingSpaceRentMsg rm = DataAccessFacade.json2class(msg.getMsgData().toString(), AppParkingSpaceRentMsg.class);
                if (rm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG");
                i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", rm);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Reserved, reservation succeeded, space finished and reservation finished parse
            // RentableParkingSpaceMsg only as a gate and attach nothing.
            case TOPIC_MSG_TYPE_PARKINGSPACE_RESERVED:
                RentableParkingSpaceMsg sm = DataAccessFacade.json2class(msg.getMsgData().toString(), RentableParkingSpaceMsg.class);
                if (sm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_RESERVATION_SUCCEED:
                RentableParkingSpaceMsg spaceMsg = DataAccessFacade.json2class(msg.getMsgData().toString(), RentableParkingSpaceMsg.class);
                if (spaceMsg == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Entry into a reserved space is the one reservation event that attaches its parsed
            // ParkingSpaceReservationMsg, under "msgData".
            case TOPIC_MSG_TYPE_PARKINGSPACE_ENTERED:
                ParkingSpaceReservationMsg prm = DataAccessFacade.json2class(msg.getMsgData().toString(), ParkingSpaceReservationMsg.class);
                if (prm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG");
                i.putExtra("msgData", prm);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // The cancellation by the reserver parses ParkingSpaceReservationMsg as a gate and
            // sends a bare action, unlike the authorised-space cancellation below, which attaches
            // its payload.
            case TOPIC_MSG_TYPE_PARKINGSPACE_RESERVATION_CANCELED:
                ParkingSpaceReservationMsg pcm = DataAccessFacade.json2class(msg.getMsgData().toString(), ParkingSpaceReservationMsg.class);
                if (pcm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i=new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_RESERVATION_CANCELED:
                AppParkingSpaceRentMsg rcm = DataAccessFacade.json2class(msg.getMsgData().toString(), AppParkingSpaceRentMsg.class);
                if (rcm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG");
                i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", rcm);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_FINISHED:
                RentableParkingSpaceMsg pfm = DataAccessFacade.json2class(msg.getMsgData().toString(), RentableParkingSpaceMsg.class);
                if (pfm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_RESERVATION_FINISHED:
                RentableParkingSpaceMsg rfm = DataAccessFacade.json2class(msg.getMsgData().toString(), RentableParkingSpaceMsg.class);
                if (rfm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                // This action string, with its double underscore, is also the one
                // processSpaceReserveFinished sends. Receivers must register it character for
                // character.
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_NEAR_OVERTIME:
                AppParkingSpaceRentMsg pnm = DataAccessFacade.json2class(msg.getMsgData().toString(), AppParkingSpaceRentMsg.class);
                if (pnm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG");
                i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", pnm);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_PARKINGSPACE_ALREADY_OVERTIME:
                AppParkingSpaceRentMsg pom = DataAccessFacade.json2class(msg.getMsgData().toString(), AppParkingSpaceRentMsg.class);
                if (pom == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG");
                i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", pom);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_RESERVATION_REMIND:
                AppParkingSpaceRentMsg rmm = DataAccessFacade.json2class(msg.getMsgData().toString(), AppParkingSpaceRentMsg.class);
                if (rmm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG");
                i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", rmm);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Manual publishing has its own extra key
            // "KEY_PARKINGSPACE_MANUAL_PUBLISH_RECIEVE_MSG" and payload type, separate from the
            // rent family.
            case TOPIC_MSG_TYPE_PARKINGSPACE_MANUAL_PUBLISH:
                AppParkingSpaceManualPublishMsg mpm = DataAccessFacade.json2class(msg.getMsgData().toString(), AppParkingSpaceManualPublishMsg.class);
                if (mpm == null)
                    return;
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG");
                i.putExtra("KEY_PARKINGSPACE_MANUAL_PUBLISH_RECIEVE_MSG", mpm);
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // Reservation near and already overtime, reply help, patrol problem and short-rent
            // renewal do not parse msgData at all. They send a bare action whenever the home
            // activity exists, even for an empty or unparsable payload.
            case TOPIC_MSG_TYPE_RESERVATION_NEAR_OVERTIME:
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_NEAR_OVERTIME_RECEIVE_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_RESERVATION_ALREADY_OVERTIME:
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_ALREADY_OVERTIME_RECEIVE_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_REPLYHELP:
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REPLY_HELP");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_PATROL_PROBLEM:
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PATROL_PROBLEM");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_RSSERVATIONRENEWAL:
                if (PelraraApplication.getInstance() == null) return;
                if (PelraraApplication.getInstance().homeActivity == null) return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LONG_RENT_XU");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            // The roadside payment reminders build the intent before the home-activity checks. The
            // CarMsg or RoadsideUnpayMsg is attached in a Bundle, and the intent is simply dropped
            // when no activity is present.
            case TOPIC_MSG_TYPE_ROADSIDE_TEN_MINUTES:
                CarMsg carTenMSG = DataAccessFacade.json2class(msg.getMsgData().toString(),
                        CarMsg.class);
                if (carTenMSG != null) {
                    i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_TEN_MSG");
                    Bundle tenBundle = new Bundle();
                    tenBundle.putSerializable("carMsg", carTenMSG);
                    i.putExtras(tenBundle);
                    if (PelraraApplication.getInstance() == null) return;
                    if (PelraraApplication.getInstance().homeActivity == null) return;
                    PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                }
                break;
            // Fifteen-minute reminder: same CarMsg key "carMsg" as the ten-minute one, told apart
            // only by action.
            case TOPIC_MSG_TYPE_ROADSIDE_FIFTEEN_MUNUTES:
                CarMsg carFifleenMSG = DataAccessFacade.json2class(msg.getMsgData().toString(),
                        CarMsg.class);
                if (carFifleenMSG != null) {
                    i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_FIFTEEN_MSG");
                    Bundle fifteenBundle = new Bundle();
                    fifteenBundle.putSerializable("carMsg", carFifleenMSG);
                    i.putExtras(fifteenBundle);
                    if (PelraraApplication.getInstance() == null) return;
                    if (PelraraApplication.getInstance().homeActivity == null) return;
                    PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                }
                break;
            // Unpaid roadside fee: the parsed RoadsideUnpayMsg goes under "roadsideUnpayMsg".
            case TOPIC_MSG_TYPE_ROADSIDE_UNPAY:
                RoadsideUnpayMsg roadsideUnpayMsg = DataAccessFacade.json2class(msg.getMsgData().toString(),
                        RoadsideUnpayMsg.class);
                if (roadsideUnpayMsg != null) {
                    i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG");
                    Bundle fifteenBundle = new Bundle();
                    fifteenBundle.putSerializable("roadsideUnpayMsg", roadsideUnpayMsg);
                    i.putExtras(fifteenBundle);
                    if (PelraraApplication.getInstance() == null) return;
                    if (PelraraApplication.getInstance().homeActivity == null) return;
                    PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                }
                break;
            // Car authentication, normal text, roadside notice and visitor check send bare actions
            // without parsing the payload.
            case TOPIC_MSG_TYPE_CAR_AUTH_MSG:
                if (PelraraApplication.getInstance() == null) return;
                if (PelraraApplication.getInstance().homeActivity == null) return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_NORMAL_MSG:
                if (PelraraApplication.getInstance() == null)
                    return;
                if (PelraraApplication.getInstance().homeActivity == null)
                    return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_NORMAL_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
                break;
            case TOPIC_MSG_TYPE_ROADSIDE_NOTICE:
                if (PelraraApplication.getInstance() == null) return;
                if (PelraraApplication.getInstance().homeActivity == null) return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LULU_NORMAL_MSG");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);

                break;
            case TOPIC_MSG_TYPE_CHECK_VISITOR:
                if (PelraraApplication.getInstance() == null) return;
                if (PelraraApplication.getInstance().homeActivity == null) return;
                i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VISITOR");
                PelraraApplication.getInstance().homeActivity.sendBroadcast(i);

                break;
            // Version notices and any topic without a case end without a broadcast.
            case TOPIC_SUFFIX_CLIENT_VERSION:
                break;
            default:
                break;
        }
    }

    /**
     * Stores a locally produced plate-binding entry rather than a server push. There is no read
     * report and no message id. With no isNotification flag, a notification is shown on each call.
     * Main type -2 and subtype -1 keep these entries apart from server types, which this class
     * stores as 0 or above. Callers reach it statically, without an instance.
     */
    public static void processBangDingCar(CarMsg msg) {

        if (msg == null) {
            return;
        }

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();

        //主类型
        bo.setMsgType(-2);
        // The entry text is the CarMsg content as given; unlike processCarServiceMsg, no sentence
        // is built when it is empty.
        bo.setMsgContent(msg.getContent());

        //子类型
        bo.setMsgSubType(-1);

        //样式固定为2
        bo.setMsgStyle(2);
        // Title and time are copied without the current-time fallback the AppMsg path uses.
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        // Here the counter is raised before the insert, while the notification follows the insert.
        PelraraApplication.getInstance().setNewMsgCountPlus();
        MsgDAO.insertMsgItem(bo);
        NotificationMsgUtils.showProjNotification(bo);

        //发送广播
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        // The action carries no payload.
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_BANGDINGPLATE_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Stores a locally produced park-follow entry with main type -1, again without a read report,
     * message id or notification flag. The park name becomes the title and the park's message
     * becomes the content.
     */
    public static void processGuanZhuPark(ParkInfoBO msg) {
        if (msg == null) {
            return;
        }

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(-1);
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgTitle(msg.getParkName());
        bo.setMsgContent(msg.getMsg());
        // extendType records the park's data type and extendValue1 the key for that park. With
        // dataType 0 it holds the numeric parkID as text, otherwise the parkUID string. For
        // example, dataType 0 and parkID 305 give "305", while dataType 1 stores getParkUID()
        // unchanged.
        bo.setExtendType(msg.getDataType());
        bo.setExtendValue1(msg.getDataType() == 0 ? String.valueOf(msg.getParkID()) : msg.getParkUID());

        PelraraApplication.getInstance().setNewMsgCountPlus();
        MsgDAO.insertMsgItem(bo);
        NotificationMsgUtils.showProjNotification(bo);

        //发送广播
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        // The follow broadcast carries no payload.
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_GUANZHU_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);

    }

    /**
     * 退出提示，提示用户在其他地方登录
     */
    private void processExit(String msg) {
        // Clears the login flag first, so later code sees the user as logged out even when no home
        // activity is there to be told. That includes setReciveMsgRead, which then stops sending
        // read reports.
        UserConfig.setLogin(false);
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        // A single broadcast carrying no reason text asks listening screens to log out.
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOGOUT_FOR_ALL");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }


    /**
     * 账单消息
     */
    private void processFinishOrder(String msg, boolean isNotification, int msgId) {
        // Bill completion on the topic/JSON path. A body that parses to null stops before any
        // state change, though the read report was already sent by the caller.
        AppBill bp = DataAccessFacade.json2class(msg, AppBill.class);
        if (bp == null) {
            return;
        }

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        //主类型
        bo.setMsgType(10);
        bo.setMsgObject(msg);
        // The title is fixed and the content is built from the bill code. For example, code A123
        // gives 您的账单A123已经支付完成.
        bo.setMsgTitle("账单通知");
        bo.setMsgContent("您的账单" + bp.getAppBillCode() + "已经支付完成");
        // The time is the moment of processing, not a time from the payload.
        bo.setMsgTime(new Date());
        bo.setMsgID(msgId);
        // The pattern shared by the storing handlers starts here: insert, then raise the unread
        // count, then an optional notification, then the broadcast if a home activity exists. A
        // record is stored and counted even when no screen can be told.
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }

        //以广播通知界面刷新账单
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        // Same intent shape as the finishOrder case of sendBroadCast: the bill wrapped in
        // ResultInfo under "bill", attached as "result".
        Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_BILL_FINISH");
        ResultInfo info = new ResultInfo(true);
        info.addData("bill", bp);
        intent.putExtra("result", info);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(intent);
    }

    /**
     * 停车场站消息
     */
    private void processParkServiceMsg(String json, boolean isNotification, int msgId) {
        // Park service message. The JSON is parsed once, and the raw text is kept as msgObject so
        // the full payload stays available with the record.
        ParkMsg pms = DataAccessFacade.json2class(json, ParkMsg.class);
        if (pms == null) return;

        PelraraApplication.getInstance().setDateValue();

        // The style depends on imgUrl: 1 when it is non-null and non-empty, 2 otherwise. The
        // stored image URL is taken from parkImageUrl, a separate field.
        ServiceItemBO bo = new ServiceItemBO();
        //主类型
        bo.setMsgType(2);
        //数据库 消息类型：2
        if(pms.getImgUrl()!=null&&!"".equalsIgnoreCase(pms.getImgUrl())) bo.setMsgStyle(1);
        else bo.setMsgStyle(2);
        bo.setMsgTitle(pms.getMsgTitle());
        bo.setMsgTime(pms.getMsgTime());
        // The content puts the park name in 【】 brackets before the text. For example, park 北门 and
        // text 车位已满 give 【北门】车位已满.
        bo.setMsgContent("【"+pms.getParkName()+"】"+pms.getMsg());
        bo.setMsgObject(json);
        bo.setImgUrl(pms.getParkImageUrl());
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        // A bare park-message action, the same one sendBroadCast uses for this topic.
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARK_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 车辆服务消息存入数据库
     */
    private void processCarServiceMsg(String json, boolean isNotification, int msgId) {
        // Car entry or exit message. It stores a record whose content may be built locally, then
        // refreshes the saved car list and broadcasts the parsed CarMsg.
        CarMsg msg = DataAccessFacade.json2class(json, CarMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgObject(json);
        bo.setMsgTitle(msg.getMsgTitle());
        //service msg
        bo.setMsgType(5);
        bo.setMsgTime(msg.getMsgTime());

        // When the server sends no content, a sentence is built from the plate, record time,
        // direction and park.
        if (msg.getContent() == null || "".equalsIgnoreCase(msg.getContent())) {
            //无内容时按进离场拼接消息
            int isVip = BitUtils.getBitValue(msg.getCarState(), 1);
            if (isVip == 1 || BitUtils.getBitValue(msg.getCarState(), 2) == 1)
                bo.setMsgContent("您的车辆" + msg.getPlate() + "于" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(msg.getRecordTime())) + ((msg.getType() == 1) ? "进入" : "离开") + msg.getParkName());
            else
                bo.setMsgContent("您的车辆" + msg.getPlate() + "于" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(msg.getRecordTime())) + ((msg.getType() == 1) ? "进入" : "离开") + "***停车场");
        } else {
            bo.setMsgContent(msg.getContent());
        }
        // The subtype stores the raw type from the message, 1 meaning entry in the direction text
        // above.
        bo.setMsgSubType(msg.getType());
        bo.setMsgStyle(2);
        // The image URL is derived by StringUtil.getImageLoadURL from the record id and park id.
        bo.setImgUrl(StringUtil.getImageLoadURL(msg.getRecordID(), msg.getParkID()));
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();

        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        // The intent is built before the saved-user update but sent after it, so receivers that
        // reload the user see the refreshed car.
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CAR_MSG");
        Bundle bundle = new Bundle();
        bundle.putSerializable("carMsg", msg);
        i.putExtras(bundle);
        UserBO user = UserConfig.getUser();
        // Same car refresh as the carMsg case of sendBroadCast: only the first plate matched
        // ignoring case is replaced, and the park id is kept only for type 1.
        if (user.getCars() != null) {
            for (int k = 0; k < user.getCars().size(); k++) {
                if (msg.getPlate().equalsIgnoreCase(user.getCars().get(k).getPlateNo())) {
                    AppCar cr = new AppCar();
                    cr.setPlateNo(msg.getPlate());
                    cr.setCarBrand(user.getCars().get(k).getCarBrand());
                    cr.setCarModel(user.getCars().get(k).getCarModel());
                    cr.setCarID(msg.getCarID());
                    cr.setIsLock(user.getCars().get(k).getIsLock());
                    cr.setParkID(msg.getType() == 1 ? msg.getParkID() : 0);
                    cr.setCarState(msg.getCarState());
                    cr.setInRoadSidePark(msg.getMessageSourceType());
                    cr.setParkName(msg.getParkName());
                    user.getCars().set(k, cr);
                    UserConfig.setUser(user);
                    break;
                }
            }
        }

        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);

    }

    /**
     * 锁住的车出场推送，存入消息中心
     */
    private void processLockedCarExitMsg(String json, boolean isNotification, int msgId) {
        // Exit of a car that is still locked. The title is fixed to 车辆出场未解锁 whatever the payload
        // holds, and the content comes from getMsg.
        LockCarMsg msg = DataAccessFacade.json2class(json, LockCarMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgObject(json);
        bo.setMsgTitle("车辆出场未解锁");
        bo.setMsgType(17);
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgStyle(2);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        // Sends the parsed LockCarMsg in a Bundle under "lockedCarMsg", the same shape as
        // sendBroadCast's exitLockedCar case.
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOCKED_CAR_EXIT_MSG");
        Bundle bundle = new Bundle();
        bundle.putSerializable("lockedCarMsg", msg);
        i.putExtras(bundle);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 车场直连推送
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processVisitorCarMsg(String json, boolean isNotification, int msgId) {
        // Parking-lot direct link. Unlike most handlers this one does not set msgObject, so the
        // stored record holds title, content, time and id but not the raw JSON.
        VisitorCarMsg msg = DataAccessFacade.json2class(json, VisitorCarMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgStyle(2);
        bo.setMsgType(7);
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        // Sends the parsed VisitorCarMsg as a Serializable under "visitorCarMsg".
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG");
        Bundle bundle = new Bundle();
        bundle.putSerializable("visitorCarMsg", msg);
        i.putExtras(bundle);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);

    }

    /**
     * 用户认证消息存入数据库
     */
    private void processAuthMsg(String json, boolean isNotification, int msgId) {
        // Authentication result. The park name serves as the record title, and the broadcast
        // carries no payload.
        AppAuthMsg msg = DataAccessFacade.json2class(json, AppAuthMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(3);
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgTitle(msg.getParkName());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        // Here the counter is raised before the insert.
        PelraraApplication.getInstance().setNewMsgCountPlus();
        MsgDAO.insertMsgItem(bo);
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }


    /**
     * 锁车提醒
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processLockMsg(String json, boolean isNotification, int msgId) {
        // Lock reminder, stored with type 12. Title and content come from the payload, and the raw
        // JSON is kept.
        LockCarMsg msg = DataAccessFacade.json2class(json, LockCarMsg.class);
        if (msg == null) {
            return;
        }

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgStyle(2);
        bo.setMsgType(12);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);

        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }

        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }

        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LOCKCAR_MSG");
        // The extra "lockCarMsg" holds the ServiceItemBO built above, not the parsed LockCarMsg.
        // The sendBroadCast lock case sends no extra at all, so receivers must handle both shapes.
        i.putExtra("lockCarMsg", bo);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);

    }

    /**
     * 车场用户认证消息存入数据库
     */
    private void processParkUserAuth(String json, boolean isNotification, int msgId) {
        // Park user authentication result, stored with type 9. The broadcast attaches the parsed
        // message under "parkUserAuthMsg".
        ParkUserAuthMsg msg = DataAccessFacade.json2class(json, ParkUserAuthMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgStyle(2);
        bo.setMsgType(9);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARK_USER_AUTH_MSG");
        i.putExtra("parkUserAuthMsg", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 车位服务消息存入数据库
     */
    private void processParkingSpace(String json, boolean isNotification, int msgId) {
        // Parking space renewal notice, stored with type 11 and broadcast with the parsed message
        // under "parkingSpaceMsg".
        AppParkingSpaceMsg msg = DataAccessFacade.json2class(json, AppParkingSpaceMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(11);
        // The title appends a fixed suffix to the park name, so park 东门 gives "东门 车位续费通知". A null
        // park name would appear as the text "null".
        bo.setMsgTitle(msg.getParkName() + " 车位续费通知");
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }

        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_MSG");
        i.putExtra("parkingSpaceMsg", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 兑换成功
     */
    private void processExchangeScoreMsg(String json, boolean isNotification, int msgId) {
        // Score-exchange success, stored with type 18. The card name serves as the title, and a
        // three-line content is built from the payload.
        AppExchangeScoreMsg msg = DataAccessFacade.json2class(json, AppExchangeScoreMsg.class);
        if (msg == null) return;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();

        //样式固定为2
        bo.setMsgStyle(2);
        bo.setMsgType(18);
        bo.setMsgTitle(msg.getMemberCardName());
        bo.setMsgTime(msg.getMsgTime());
        // The content has three lines: the message, the coupon code and the exchange time from
        // msgTime, formatted to minutes. For example, msg 兑换成功 and code C01 give 兑换成功, then
        // 停车券编号:C01, then 兑换时间: followed by msgTime as yyyy-MM-dd HH:mm. A null msgTime makes
        // format throw.
        StringBuffer sb = new StringBuffer(msg.getMsg() + "\n");
        sb.append("停车券编号:").append(msg.getDiscountCode() + "\n");
        sb.append("兑换时间:").append(sdf.format(msg.getMsgTime()));
        bo.setMsgContent(sb.toString());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_EXCHANGE_SCORE_SUCCESS");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 车辆共享邀请
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processMsgCarShare(String json, boolean isNotification, int msgId) {
        // Car share invitation, stored with type 19. The content comes from getMsgContent rather
        // than getMsg, and the broadcast is bare.
        AppCarShareMsg msg = DataAccessFacade.json2class(json, AppCarShareMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgStyle(2);
        bo.setMsgType(19);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsgContent());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);

    }

    /**
     * 车位分享预约提醒消息
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processParkingSpacePublishing(String json, boolean isNotification, int msgId) {
        // Parking space publishing, stored with type 20. The parsed AppParkingSpaceRentMsg is
        // attached under the rent-family key, as in sendBroadCast.
        AppParkingSpaceRentMsg msg = DataAccessFacade.json2class(json, AppParkingSpaceRentMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();

        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(20);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_PUBLISHING_RECEIVE_MSG");
        i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 授权车位取消提醒消息
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processParkingSpaceReservationCanceled(String json, boolean isNotification, int msgId) {
        // Cancellation concerning an authorised space, stored with type 21 for the
        // reservationCanceled topic. It attaches the parsed message under the rent-family key.
        AppParkingSpaceRentMsg msg = DataAccessFacade.json2class(json, AppParkingSpaceRentMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();

        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(21);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_CANCELED_RECEIVE_MSG");
        i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 车位订单接近超时提醒消息
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processParkingSpaceNearOvertime(String json, boolean isNotification, int msgId) {
        // Order close to timing out, stored with type 22. It attaches the rent-family payload
        // under the shared key, so receivers tell it apart by action.
        AppParkingSpaceRentMsg msg = DataAccessFacade.json2class(json, AppParkingSpaceRentMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();

        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(22);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_NEAR_OVERTIME_RECEIVE_MSG");
        i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 车位订单已超时提醒消息
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processParkingSpaceAlreadyOvertime(String json, boolean isNotification, int msgId) {
        // Order already timed out, stored with type 23, with the same rent-family payload and key.
        AppParkingSpaceRentMsg msg = DataAccessFacade.json2class(json, AppParkingSpaceRentMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();

        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(23);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_ALREADY_OVERTIME_RECEIVE_MSG");
        i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 车位预约提醒消息
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processParkingSpaceReservationMind(String json, boolean isNotification, int msgId) {
        // Reservation reminder, stored with type 24, with the same rent-family payload and key.
        AppParkingSpaceRentMsg msg = DataAccessFacade.json2class(json, AppParkingSpaceRentMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();

        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(24);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_RESERVATION_MIND_RECEIVE_MSG");
        i.putExtra("KEY_PARKINGSPACE_RENT_RECIEVE_MSG", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 车位手工发布消息
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processParkingSpaceManualPublish(String json, boolean isNotification, int msgId) {
        // Manual publish, stored with type 25. It uses its own payload type and extra key.
        AppParkingSpaceManualPublishMsg msg = DataAccessFacade.json2class(json, AppParkingSpaceManualPublishMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();

        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(25);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_MANUAL_PUBLISH_RECEIVE_MSG");
        i.putExtra("KEY_PARKINGSPACE_MANUAL_PUBLISH_RECIEVE_MSG", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 优惠券领取提示消息
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processDiscountMsg(String json, boolean isNotification, int msgId) {
        // Coupon received, stored with type 16, with the parsed AppDisCountMsg attached as
        // "discountReceiveMsg".
        AppDisCountMsg msg = DataAccessFacade.json2class(json, AppDisCountMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(16);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);

        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }

        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG");
        i.putExtra("discountReceiveMsg", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * 车位消息存入数据库
     *
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processParkingSpaceFull(String json, boolean isNotification, int msgId) {
        // Parking space notice, stored with type 15. It shares the extra key "parkingSpaceMsg"
        // with processParkingSpace but carries a ParkingSpaceNoticeMsg.
        ParkingSpaceNoticeMsg msg = DataAccessFacade.json2class(json, ParkingSpaceNoticeMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(15);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }

        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKING_SPACE_FULL_MSG");
        i.putExtra("parkingSpaceMsg", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Reservation deal made, stored with type 26. The payload is parsed only to fill the record,
     * and the broadcast is bare.
     */
    private void processSpaceReserved(String json, boolean isNotification, int msgId) {
        RentableParkingSpaceMsg msg = DataAccessFacade.json2class(json, RentableParkingSpaceMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(26);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_SPACE_RESERVED_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Reservation succeeded, stored with type 27, with the same RentableParkingSpaceMsg handling
     * and a bare broadcast.
     */
    private void processReserveSuccess(String json, boolean isNotification, int msgId) {
        RentableParkingSpaceMsg msg = DataAccessFacade.json2class(json, RentableParkingSpaceMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(27);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION_SUCCESS_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Car entered a reserved space, stored with type 28. The parsed message is attached under
     * "msgData", the one reservation event that sends its payload.
     */
    private void processSpaceCarEnter(String json, boolean isNotification, int msgId) {
        ParkingSpaceReservationMsg msg = DataAccessFacade.json2class(json, ParkingSpaceReservationMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(28);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGCAR_ENTERED_MSG");
        i.putExtra("msgData", msg);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Reservation cancelled by the reserver, stored with type 29, with a bare broadcast.
     */
    private void processSpacCancel(String json, boolean isNotification, int msgId) {
        ParkingSpaceReservationMsg msg = DataAccessFacade.json2class(json, ParkingSpaceReservationMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(29);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_CANCEL_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Deal finished, stored with type 30, with a bare broadcast.
     */
    private void processSpaceFinished(String json, boolean isNotification, int msgId) {
        RentableParkingSpaceMsg msg = DataAccessFacade.json2class(json, RentableParkingSpaceMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(30);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PARKINGSPACE_FINISH_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Reservation finished, stored with type 31. It sends the double-underscore action that
     * sendBroadCast also uses.
     */
    private void processSpaceReserveFinished(String json, boolean isNotification, int msgId) {
        RentableParkingSpaceMsg msg = DataAccessFacade.json2class(json, RentableParkingSpaceMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(31);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_RESERVATION__FINISH_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Withdraw result, stored with type 32, with a bare broadcast.
     */
    private void processWithdraw(String json, boolean isNotification, int msgId) {
        WithDrawMsg msg = DataAccessFacade.json2class(json, WithDrawMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(32);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_WITHDRAW_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Reservation close to timing out, stored with type 33. Here the payload must parse before
     * anything is stored, while sendBroadCast sends this action without parsing.
     */
    private void processReversationNearOvertime(String json, boolean isNotification, int msgId) {
        AppParkingSpaceRentMsg msg = DataAccessFacade.json2class(json, AppParkingSpaceRentMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(33);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_NEAR_OVERTIME_RECEIVE_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Reservation already timed out, stored with type 34, with the same gating and a bare
     * broadcast.
     */
    private void processReversationAlreadyOvertime(String json, boolean isNotification, int msgId) {
        AppParkingSpaceRentMsg msg = DataAccessFacade.json2class(json, AppParkingSpaceRentMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(34);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REVERSATION_ALREADY_OVERTIME_RECEIVE_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Reply to a help request, stored with type 35 and parsed as ReplyHelpMsg.
     */
    private void processReplyHelp(String json, boolean isNotification, int msgId) {
        ReplyHelpMsg msg = DataAccessFacade.json2class(json, ReplyHelpMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(35);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REPLY_HELP");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Patrol problem, the only handler here that stores style 3 instead of 2, with type 36.
     */
    private void processPatrolProblem(String json, boolean isNotification, int msgId) {
        PatrolProblemMsg msg = DataAccessFacade.json2class(json, PatrolProblemMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式为3
        bo.setMsgStyle(3);
        //主类型
        bo.setMsgType(36);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_PATROL_PROBLEM");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Short-rent renewal reminder, stored with type 37. It parses ParkingSpaceReservationMsg and
     * sends the action sendBroadCast uses for reservationRenewal.
     */
    private void processLongRentXu(String json, boolean isNotification, int msgId) {
        ParkingSpaceReservationMsg msg = DataAccessFacade.json2class(json, ParkingSpaceReservationMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型
        bo.setMsgType(37);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);
        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LONG_RENT_XU");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Paid roadside car not yet left, ten-minute variant, stored with type 38. The title is fixed,
     * and the subtype keeps the CarMsg type.
     */
    private void processTenMinutes(String json, boolean isNotification, int msgId) {
        CarMsg msg = DataAccessFacade.json2class(json, CarMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgObject(json);
        bo.setMsgTitle("缴费成功车辆未离场提醒");
        bo.setMsgType(38);
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getContent());
        bo.setMsgSubType(msg.getType());
        bo.setMsgStyle(2);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);

        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }

        // The intent, with the CarMsg under "carMsg", is built before the home-activity checks and
        // is dropped if they fail.
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_TEN_MSG");
        Bundle bundle = new Bundle();
        bundle.putSerializable("carMsg", msg);
        i.putExtras(bundle);

        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }

        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Fifteen-minute variant, stored with type 39. It has the same fixed title as the ten-minute
     * one, so the stored type is what tells them apart.
     */
    private void processFifteenMinutes(String json, boolean isNotification, int msgId) {
        CarMsg msg = DataAccessFacade.json2class(json, CarMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgObject(json);
        bo.setMsgTitle("缴费成功车辆未离场提醒");
        bo.setMsgType(39);
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getContent());
        bo.setMsgSubType(msg.getType());
        bo.setMsgStyle(2);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);

        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_FIFTEEN_MSG");
        Bundle bundle = new Bundle();
        bundle.putSerializable("carMsg", msg);
        i.putExtras(bundle);
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }

        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Unpaid roadside fee, stored with type 40 under a fixed title. The RoadsideUnpayMsg goes
     * under "roadsideUnpayMsg".
     */
    private void processRoadsideUnpay(String json, boolean isNotification, int msgId) {
        RoadsideUnpayMsg msg = DataAccessFacade.json2class(json, RoadsideUnpayMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgObject(json);
        bo.setMsgTitle("车辆欠费提醒");
        bo.setMsgType(40);
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getContent());
        bo.setMsgStyle(2);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);

        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_ROADSIDE_UNPAY_MSG");
        Bundle bundle = new Bundle();
        bundle.putSerializable("roadsideUnpayMsg", msg);
        i.putExtras(bundle);
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }

        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Car authentication reminder, stored with type 41. Here the counter is raised before the
     * insert.
     */
    private void processCarAuthMsg(String json, boolean isNotification, int msgId) {
        AppCarAuthMsg msg = DataAccessFacade.json2class(json, AppCarAuthMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();

        ServiceItemBO bo = new ServiceItemBO();
        //样式固定为2
        bo.setMsgStyle(2);
        //主类型  41
        bo.setMsgType(41);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        PelraraApplication.getInstance().setNewMsgCountPlus();
        MsgDAO.insertMsgItem(bo);
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }

    /**
     * Plain text message, stored with type 42. SimpleMsg supplies title and content through
     * getTitle and getContent.
     */
    private void processNormalMsg(String json, boolean isNotification, int msgId) {
        SimpleMsg msg = DataAccessFacade.json2class(json, SimpleMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式定为2  详情
        bo.setMsgStyle(2);
        //主类型  42
        bo.setMsgType(42);
        bo.setMsgTitle(msg.getTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getContent());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        PelraraApplication.getInstance().setNewMsgCountPlus();
        MsgDAO.insertMsgItem(bo);
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_NORMAL_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);

    }


    /**
     * 路边普通消息，类型43
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processLuLuNormalMsg(String json, boolean isNotification, int msgId) {
        // Roadside plain notice, stored with type 43, using SimpleLuLuMsg's getTitle and
        // getContent.
        SimpleLuLuMsg msg = DataAccessFacade.json2class(json, SimpleLuLuMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式定为2  详情
        bo.setMsgStyle(2);
        //主类型  43
        bo.setMsgType(43);
        bo.setMsgTitle(msg.getTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getContent());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        PelraraApplication.getInstance().setNewMsgCountPlus();
        MsgDAO.insertMsgItem(bo);
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_LULU_NORMAL_MSG");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);

    }

    /**
     * 来访车辆检测结果，类型44
     * @param json
     * @param isNotification
     * @param msgId
     */
    private void processCheckVisitorlMsg(String json, boolean isNotification, int msgId) {
        // Visitor check result, stored with type 44 from CheckVisitorMsg title and message.
        CheckVisitorMsg msg = DataAccessFacade.json2class(json, CheckVisitorMsg.class);
        if (msg == null) return;
        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        //样式定为2  详情
        bo.setMsgStyle(2);
        //主类型  44
        bo.setMsgType(44);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        PelraraApplication.getInstance().setNewMsgCountPlus();
        MsgDAO.insertMsgItem(bo);
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }
        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_CHECK_VISITOR");
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }



    /**
     * 服务器传入的客户端版本消息
     */
    private void processVersion(String json) {
        // 版本消息不做处理
    }

    /**
     * Entry point for raw pushes. msg is the topic, word the JSON body and second the message id.
     * Topics are matched ignoring case, and each is handed to its handler together with the
     * notification flag and id. Returns false only if an exception escapes; otherwise true,
     * including when no branch matched or a handler stopped early.
     */
    public boolean process(String msg, String word, int second,
                           boolean isNotification) {
        try {

            // Reports the id as read and saves it as the last read id before dispatch. This
            // happens for every topic, including version notices, unknown topics and the
            // forced-logout message, whose logout runs in the read report's success listener.
            setReciveMsgRead(msg, word, second, second);
            UserConfig.setLastReadMsgID(second);

            // Comparisons ignore case, so "CARMSG" reaches processCarServiceMsg here even though
            // the AppMsg path's switches would not match it. Version notices reach only an empty
            // handler.
            if (msg.equalsIgnoreCase(TOPIC_SUFFIX_CLIENT_VERSION)) {
                processVersion(word);
            } else if (msg.equalsIgnoreCase(TOPIC_SUFFIX_FINISH_ORDER)) {
                processFinishOrder(word, isNotification, second);
            } else if (msg.equalsIgnoreCase(TOPIC_CAR_MSG)) {
                processCarServiceMsg(word, isNotification, second);
            } else if (msg.equalsIgnoreCase(TOPIC_PARK_MSG)) {
                processParkServiceMsg(word, isNotification, second);
            } else if (msg.equalsIgnoreCase(TOPIC_AUTH_MSG)) {
                processAuthMsg(word, isNotification, second);
            } else if (msg.equalsIgnoreCase(TOPIC_LOCKCAR_MSG)) {
                processLockMsg(word, isNotification, second);
            } else if (msg.equalsIgnoreCase(TOPIC_VISITOR_MSG)) {
                processVisitorMsg(word, isNotification, second);
            } else if (msg.equalsIgnoreCase(TOPIC_VISITOR_CAR_MSG)) {
                processVisitorCarMsg(word, isNotification, second);
            } else if (msg.equalsIgnoreCase(TOPIC_LOCKED_CAR_MSG)) {
                processLockedCarExitMsg(word, isNotification, second);
            } else if (!msg.equalsIgnoreCase(MSG_TYPE_EXIT_MSG)) {
                if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKUSERAUTH)) {
                    processParkUserAuth(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKINGSPACE)) {
                    processParkingSpace(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(MSG_TYPE_PARKINGSPACE_NOTICE)) {
                    processParkingSpaceFull(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(MSG_TYPE_DISCOUNT_RECIVE_MSG)) {
                    //处理消息领取的广播
                    processDiscountMsg(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_EXCHANGE_SCORE)) {
                    processExchangeScoreMsg(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_CAR_SHARE)) {
                    //处理车辆邀请通知
                    processMsgCarShare(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKINGSPACE_PUBLISHING)) {
                    //处理车位分享通知
                    processParkingSpacePublishing(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_RESERVATION_CANCELED)) {
                    //预约取消提醒
                    processParkingSpaceReservationCanceled(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKINGSPACE_NEAR_OVERTIME)) {
                    //订单接近超时
                    processParkingSpaceNearOvertime(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKINGSPACE_ALREADY_OVERTIME)) {
                    //订单已超时
                    processParkingSpaceAlreadyOvertime(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_RESERVATION_REMIND)) {
                    //预约提醒
                    processParkingSpaceReservationMind(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKINGSPACE_MANUAL_PUBLISH)) {
                    //车位手工发布
                    processParkingSpaceManualPublish(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKINGSPACE_RESERVED)) {
                    //预约成交
                    processSpaceReserved(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_RESERVATION_SUCCEED)) {
                    //预约成功
                    processReserveSuccess(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKINGSPACE_ENTERED)) {
                    //预约进场
                    processSpaceCarEnter(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKINGSPACE_RESERVATION_CANCELED)) {
                    //预约取消
                    processSpacCancel(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PARKINGSPACE_FINISHED)) {
                    //成交完成
                    processSpaceFinished(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_RESERVATION_FINISHED)) {
                    //预约完成
                    processSpaceReserveFinished(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_WITHDRAW)) {
                    //提现
                    processWithdraw(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_RESERVATION_NEAR_OVERTIME)) {
                    //预约接近超时
                    processReversationNearOvertime(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_RESERVATION_ALREADY_OVERTIME)) {
                    //预约已超时
                    processReversationAlreadyOvertime(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_REPLYHELP)) {
                    //回复求助
                    processReplyHelp(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_PATROL_PROBLEM)) {
                    //巡查问题
                    processPatrolProblem(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_RSSERVATIONRENEWAL)) {
                    //短租续费提醒
                    processLongRentXu(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_ROADSIDE_TEN_MINUTES)) {
                    //车辆未离场提醒10分钟
                    processTenMinutes(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_ROADSIDE_FIFTEEN_MUNUTES)) {
                    //车辆未离场提醒15分钟
                    processFifteenMinutes(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_ROADSIDE_UNPAY)) {
                    //车辆欠费车辆提醒
                    processRoadsideUnpay(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_CAR_AUTH_MSG)) {
                    //车辆认证提醒
                    processCarAuthMsg(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_NORMAL_MSG)) {
                    //普通文本消息
                    processNormalMsg(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_ROADSIDE_NOTICE)) {
                    //路边普通文本消息
                    processLuLuNormalMsg(word, isNotification, second);
                } else if (msg.equalsIgnoreCase(TOPIC_MSG_TYPE_CHECK_VISITOR)) {
                    //来访车辆检测结果
                    processCheckVisitorlMsg(word, isNotification, second);
                }

            }
        } catch (Exception e) {
            // Any escaping exception is logged and reported as false. The read report and
            // last-read id set at the top stay in effect.
            Log.e(TAG, "[process]error", e);
            return false;
        }
        // True also for topics no branch matched and for handlers that returned early because
        // their JSON parsed to null.
        return true;
    }

    /**
     * Visitor message, stored with type 6. The parsed AppVisitorMsg is sent in a Bundle under
     * "visitorMsg", the same shape sendBroadCast uses for this topic.
     */
    private void processVisitorMsg(String json, boolean isNotification, int msgId) {
        AppVisitorMsg msg = DataAccessFacade.json2class(json, AppVisitorMsg.class);
        if (msg == null) return;

        PelraraApplication.getInstance().setDateValue();
        ServiceItemBO bo = new ServiceItemBO();
        bo.setMsgStyle(2);
        bo.setMsgType(6);
        bo.setMsgTitle(msg.getMsgTitle());
        bo.setMsgTime(msg.getMsgTime());
        bo.setMsgContent(msg.getMsg());
        bo.setMsgObject(json);
        bo.setMsgID(msgId);

        MsgDAO.insertMsgItem(bo);
        PelraraApplication.getInstance().setNewMsgCountPlus();
        if (isNotification) {
            NotificationMsgUtils.showProjNotification(bo);
        }

        if (PelraraApplication.getInstance() == null) {
            return;
        }
        if (PelraraApplication.getInstance().homeActivity == null) {
            return;
        }
        Intent i = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG");
        Bundle bundle = new Bundle();
        bundle.putSerializable("visitorMsg", msg);
        i.putExtras(bundle);
        PelraraApplication.getInstance().homeActivity.sendBroadcast(i);
    }
}
