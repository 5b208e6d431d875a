/*
 * Stand-in: the message, visitor and find-car paths of the replacement server (see StubServer).
 * Test source only.
 */
package stubserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.com.pelrara.mobilepark.constance.Constant;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Messages: the app pulls the unread messages queued for its user (Store.push) and reports the ones
 * it has read. Visitors: the parks where a user may register visitors, their rules, registration,
 * history and cancelling. Find car: a park's indoor map version, point lists, menu, and the page
 * package and map data files (downloaded by URL, checked by MD5).
 */
public class MsgRoutes {

    private static final Random RANDOM = new Random();
    private static final String PAGE_FILE = "/findcar/page";
    private static final String MAP_FILE = "/findcar/mapdata";

    public static void register(final StubServer server) {
        server.route(Constant.URL_MSG_UNREAD, MsgRoutes::unreadMsgs);
        server.route(Constant.URL_MSG_HAD_READ, MsgRoutes::msgRead);

        server.route(Constant.URL_GET_VISITOR_PARK_LIST, MsgRoutes::visitorParks);
        server.route(Constant.URL_VISITOR_CONFIG, MsgRoutes::visitorConfig);
        server.route(Constant.URL_CHECK_VISITOR, MsgRoutes::checkVisitor);
        server.route(Constant.URL_VISITOR_HISTORY, MsgRoutes::visitorHistory);
        server.route(Constant.URL_CANCEL_VISIT_RIGIST, MsgRoutes::cancelVisitor);

        server.route(Constant.URL_GET_MAP_PACKAGE, req -> mapPackage(server, req));
        server.route(Constant.URL_GET_2DCODE_POINT, MsgRoutes::pointList);
        server.route(Constant.URL_GET_MAP_FEATURE, MsgRoutes::featureList);
        server.route(Constant.URL_GET_MAP_POINT, MsgRoutes::mapPointList);
        server.route(Constant.URL_GET_SLDH_MENU_URL, MsgRoutes::menu);
        server.route(PAGE_FILE, MsgRoutes::pageFile);
        server.route(MAP_FILE, MsgRoutes::mapFile);
    }

    // ------------------------------------------------------------------ messages

    /** lastMsgID → msgList: the caller's unread messages after lastMsgID, as {MsgType, MsgData, MsgID}. */
    static Reply unreadMsgs(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int lastMsgID = req.intParam("lastMsgID", 0);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.PushMsg msg : req.store.pushMsgs) {
            if (msg.userID == user.userID && !msg.read && msg.msgID > lastMsgID) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("MsgType", msg.msgType);
                item.put("MsgData", msg.msgData);
                item.put("MsgID", String.valueOf(msg.msgID));
                list.add(item);
            }
        }
        return Reply.ok().put("msgList", list);
    }

    /** minID, maxID: the caller has read its messages with ids in [minID, maxID]. */
    static Reply msgRead(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int minID = req.intParam("minID", 0);
        int maxID = req.intParam("maxID", -1);
        for (Store.PushMsg msg : req.store.pushMsgs) {
            if (msg.userID == user.userID && (minID <= 0 || msg.msgID >= minID) && msg.msgID <= maxID) {
                msg.read = true;
            }
        }
        return Reply.ok();
    }

    // ------------------------------------------------------------------ visitors

    /** USER_ID → parks: the parks where the user may register visitors. */
    static Reply visitorParks(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        List<Map<String, Object>> parks = new ArrayList<Map<String, Object>>();
        List<Integer> ids = req.store.visitorParks.get(user.userID);
        if (ids != null) {
            for (Integer id : ids) {
                Store.Park park = req.store.parks.get(id);
                if (park != null) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("parkID", park.parkID);
                    item.put("parkName", park.parkName);
                    item.put("address", park.address);
                    parks.add(item);
                }
            }
        }
        return Reply.ok().put("parks", parks);
    }

    /** parkID → visitConfig */
    static Reply visitorConfig(Request req) {
        Store.VisitConfig config = req.store.visitConfigs.get(req.intParam("parkID", 0));
        if (config == null) {
            return Reply.fail("该停车场未开放访客登记");
        }
        return Reply.ok().put("visitConfig", config);
    }

    /**
     * Registers a visit: parkID, visitorType (1 person, 0 vehicle), visitTimeType (0 a day: visitTime;
     * 1 a period: visitstarttime, visitendtime), carUnit (name), visitorPhone, plate, visitorsex,
     * hasCarFlag (0 with a car), lockParkingSpace. A person's visit gets a pass code (visitQRCode).
     */
    static Reply checkVisitor(Request req) {
        Store store = req.store;
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int parkID = req.intParam("parkID", 0);
        List<Integer> allowed = store.visitorParks.get(user.userID);
        Store.VisitConfig config = store.visitConfigs.get(parkID);
        if (allowed == null || !allowed.contains(parkID) || config == null) {
            return Reply.fail("您无权在该停车场登记访客");
        }
        int visitorType = req.intParam("visitorType", 0);
        int visitTimeType = req.intParam("visitTimeType", 0);
        int hasCarFlag = req.intParam("hasCarFlag", 0);
        String plate = req.param("plate", "");
        if (visitTimeType == 0 && req.param("visitTime", "").isEmpty()) {
            return Reply.fail("请预约来访时间");
        }
        if (visitTimeType == 1 && (req.param("visitstarttime", "").isEmpty() || req.param("visitendtime", "").isEmpty())) {
            return Reply.fail("请预约来访时段");
        }
        if ((visitorType != 1 || hasCarFlag == 0) && plate.isEmpty()) {
            return Reply.fail("请填写车牌号");
        }
        if (visitorType == 1 && req.param("carUnit", "").isEmpty()) {
            return Reply.fail("请填写访客姓名");
        }
        Store.Visit visit = new Store.Visit();
        visit.visitID = store.nextID();
        visit.userID = user.userID;
        visit.parkID = parkID;
        visit.operatorID = req.intParam("operatorID", user.userID);
        visit.visitorType = visitorType;
        visit.visitState = 4;
        visit.visitTimeType = visitTimeType;
        visit.visitorsex = req.intParam("visitorsex", 1);
        visit.lockParkingSpace = req.intParam("lockParkingSpace", 0);
        visit.hasCarFlag = hasCarFlag;
        visit.plate = plate;
        visit.carUnit = req.param("carUnit", "");
        Store.Park park = store.parks.get(parkID);
        visit.parkName = park == null ? "" : park.parkName;
        visit.visitTime = req.param("visitTime", "");
        visit.visitstarttime = req.param("visitstarttime", "");
        visit.visitendtime = req.param("visitendtime", "");
        visit.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        visit.visitorPhone = req.param("visitorPhone", "");
        if (visitorType == 1) {
            visit.qrcode = String.format("%08d", RANDOM.nextInt(100000000));
        }
        store.visits.add(visit);
        Reply reply = Reply.ok("登记成功").put("visitID", visit.visitID);
        if (visit.qrcode != null) {
            reply.put("visitQRCode", visit.qrcode);
        }
        return reply;
    }

    /**
     * userID, parkID (0 or less: all parks), isVisited (0 not come, 1 came), curPage, rows →
     * pageInfo {currentPage, totalPage}, appVisitors (newest first).
     */
    static Reply visitorHistory(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int parkID = req.intParam("parkID", 0);
        int isVisited = req.intParam("isVisited", 0);
        int rows = Math.max(1, req.intParam("rows", 15));
        int page = Math.max(1, req.intParam("curPage", 0));
        List<Store.Visit> matched = new ArrayList<Store.Visit>();
        for (int i = req.store.visits.size() - 1; i >= 0; i--) {
            Store.Visit visit = req.store.visits.get(i);
            visit.isVisited = (visit.visitState == 1 || visit.visitState == 2) ? 1 : 0;
            if (visit.userID == user.userID && visit.isVisited == isVisited
                    && (parkID <= 0 || visit.parkID == parkID)) {
                matched.add(visit);
            }
        }
        int totalPage = (matched.size() + rows - 1) / rows;
        List<Store.Visit> pageItems = new ArrayList<Store.Visit>();
        for (int i = (page - 1) * rows; i < Math.min(matched.size(), page * rows); i++) {
            pageItems.add(matched.get(i));
        }
        Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
        pageInfo.put("currentPage", page);
        pageInfo.put("totalPage", totalPage);
        return Reply.ok().put("pageInfo", pageInfo).put("appVisitors", pageItems);
    }

    /** userID, visitorID: cancels a visit that has not happened yet. */
    static Reply cancelVisitor(Request req) {
        Store.User user = req.user();
        if (user == null) {
            return Reply.fail("请先登录");
        }
        int visitID = req.intParam("visitorID", 0);
        for (Store.Visit visit : req.store.visits) {
            if (visit.visitID == visitID && visit.userID == user.userID) {
                if (visit.visitState != 4) {
                    return Reply.fail("该登记已无法取消");
                }
                visit.visitState = 5;
                return Reply.ok("已取消登记");
            }
        }
        return Reply.fail("未找到该登记记录");
    }

    // ------------------------------------------------------------------ find car

    /** parkID → the versions of the park's map parts and where to download its files. */
    static Reply mapPackage(StubServer server, Request req) throws Exception {
        int parkID = req.intParam("parkID", 0);
        Store.ParkMap map = req.store.parkMaps.get(parkID);
        if (map == null || map.mapJson == null || req.store.mapPageZip == null) {
            return Reply.fail("该停车场暂无地图");
        }
        String base = server.baseUrl();
        return Reply.ok()
                .put("map_md5", md5(map.mapJson))
                .put("map_url", base + MAP_FILE.substring(1) + "?parkID=" + parkID)
                .put("page_md5", md5(req.store.mapPageZip))
                .put("page_url", base + PAGE_FILE.substring(1))
                .put("qr_last", map.qrVersion)
                .put("feature_last", map.featureVersion)
                .put("mapPoint_last", map.mapPointVersion)
                .put("config", map.config);
    }

    static Reply pointList(Request req) {
        Store.ParkMap map = req.store.parkMaps.get(req.intParam("parkID", 0));
        if (map == null) {
            return Reply.fail("该停车场暂无地图");
        }
        return Reply.ok().put("pointList", map.points);
    }

    static Reply featureList(Request req) {
        Store.ParkMap map = req.store.parkMaps.get(req.intParam("parkID", 0));
        if (map == null) {
            return Reply.fail("该停车场暂无地图");
        }
        return Reply.ok().put("featureList", map.features);
    }

    static Reply mapPointList(Request req) {
        Store.ParkMap map = req.store.parkMaps.get(req.intParam("parkID", 0));
        if (map == null) {
            return Reply.fail("该停车场暂无地图");
        }
        return Reply.ok().put("mapPointList", map.mapPoints);
    }

    /** parkID → the park's menu after a scan (a list; empty when the park has none). */
    static Reply menu(Request req) {
        Store.ParkMap map = req.store.parkMaps.get(req.intParam("parkID", 0));
        return Reply.list(map == null ? new ArrayList<Object>() : map.menus);
    }

    static Reply pageFile(Request req) {
        if (req.store.mapPageZip == null) {
            return Reply.fail("文件不存在");
        }
        return Reply.file(req.store.mapPageZip);
    }

    static Reply mapFile(Request req) {
        Store.ParkMap map = req.store.parkMaps.get(req.intParam("parkID", 0));
        if (map == null || map.mapJson == null) {
            return Reply.fail("文件不存在");
        }
        return Reply.file(map.mapJson);
    }

    static String md5(byte[] bytes) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
