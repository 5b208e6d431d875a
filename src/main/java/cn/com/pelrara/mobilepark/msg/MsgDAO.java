package cn.com.pelrara.mobilepark.msg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.bo.AppMsgDetail;
import cn.com.pelrara.mobilepark.bo.ServiceItemBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;

/**
 * 业务消息的本地存储（SQLite）。每行属于当前登录用户，按消息时间倒序读出。
 */
public class MsgDAO {
    private static final String TAG = MsgDAO.class.getSimpleName();
    private static final String DB_NAME = "msg.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "service_item";

    private static DBHelper helper;
    private static Context helperContext;

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "savepos INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "userID INTEGER, msgID INTEGER, msgType INTEGER, msgSubType INTEGER, "
                    + "msgStyle INTEGER, msgTypeFlag INTEGER, version INTEGER, "
                    + "msgTitle TEXT, msgContent TEXT, msgTime INTEGER, msgObject TEXT, "
                    + "imgUrl TEXT, extendType INTEGER, extendValue1 TEXT, msgDetails TEXT, "
                    + "parkID INTEGER, plate TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    private static synchronized SQLiteDatabase getDB() {
        Context context = PelraraApplication.getInstance().getApplicationContext();
        if (helper == null || helperContext != context) {
            helper = new DBHelper(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    public static synchronized void insertMsgItem(ServiceItemBO bo) {
        if (bo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("userID", UserConfig.getUserID());
        values.put("msgID", bo.getMsgID());
        values.put("msgType", bo.getMsgType());
        values.put("msgSubType", bo.getMsgSubType());
        values.put("msgStyle", bo.getMsgStyle());
        values.put("msgTypeFlag", bo.getMsgTypeFlag());
        values.put("version", bo.getVersion());
        values.put("msgTitle", bo.getMsgTitle());
        values.put("msgContent", bo.getMsgContent());
        values.put("msgTime", (bo.getMsgTime() == null ? new Date() : bo.getMsgTime()).getTime());
        values.put("msgObject", bo.getMsgObject());
        values.put("imgUrl", bo.getImgUrl());
        values.put("extendType", bo.getExtendType());
        values.put("extendValue1", bo.getExtendValue1());
        if (bo.getMsgDetails() != null) {
            values.put("msgDetails", DataAccessFacade.gson.toJson(bo.getMsgDetails()));
        }
        // 取消关注停车场、解绑车牌时按停车场/车牌删除消息，所以单独存一份
        int parkID = 0;
        String plate = null;
        if (bo.getMsgType() == -1) {
            try {
                parkID = Integer.parseInt(bo.getExtendValue1());
            } catch (Exception e) {
                parkID = 0;
            }
        }
        if (bo.getMsgObject() != null) {
            try {
                JsonElement el = new JsonParser().parse(bo.getMsgObject());
                if (el.isJsonObject()) {
                    JsonObject obj = el.getAsJsonObject();
                    if (obj.has("parkID") && !obj.get("parkID").isJsonNull()) {
                        parkID = obj.get("parkID").getAsInt();
                    }
                    if (obj.has("plate") && !obj.get("plate").isJsonNull()) {
                        plate = obj.get("plate").getAsString();
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "[insertMsgItem]msgObject is not json");
            }
        }
        values.put("parkID", parkID);
        values.put("plate", plate);
        getDB().insert(TABLE, null, values);
    }

    /**
     * @param msgType 0 为全部，否则只取该类型
     */
    public static synchronized List<ServiceItemBO> getServiceItem(int msgType) {
        List<ServiceItemBO> list = new ArrayList<ServiceItemBO>();
        Cursor c;
        if (msgType == 0) {
            c = getDB().rawQuery("SELECT * FROM " + TABLE + " WHERE userID = ? ORDER BY msgTime DESC, savepos DESC",
                    new String[]{String.valueOf(UserConfig.getUserID())});
        } else {
            c = getDB().rawQuery("SELECT * FROM " + TABLE + " WHERE userID = ? AND msgType = ? ORDER BY msgTime DESC, savepos DESC",
                    new String[]{String.valueOf(UserConfig.getUserID()), String.valueOf(msgType)});
        }
        try {
            while (c.moveToNext()) {
                ServiceItemBO bo = new ServiceItemBO();
                bo.setSavepos(c.getInt(c.getColumnIndex("savepos")));
                bo.setMsgID(c.getInt(c.getColumnIndex("msgID")));
                bo.setMsgType(c.getInt(c.getColumnIndex("msgType")));
                bo.setMsgSubType(c.getInt(c.getColumnIndex("msgSubType")));
                bo.setMsgStyle(c.getInt(c.getColumnIndex("msgStyle")));
                bo.setMsgTypeFlag(c.getInt(c.getColumnIndex("msgTypeFlag")));
                bo.setVersion(c.getInt(c.getColumnIndex("version")));
                bo.setMsgTitle(c.getString(c.getColumnIndex("msgTitle")));
                bo.setMsgContent(c.getString(c.getColumnIndex("msgContent")));
                bo.setMsgTime(new Date(c.getLong(c.getColumnIndex("msgTime"))));
                bo.setMsgObject(c.getString(c.getColumnIndex("msgObject")));
                bo.setImgUrl(c.getString(c.getColumnIndex("imgUrl")));
                bo.setExtendType(c.getInt(c.getColumnIndex("extendType")));
                bo.setExtendValue1(c.getString(c.getColumnIndex("extendValue1")));
                String details = c.getString(c.getColumnIndex("msgDetails"));
                if (details != null) {
                    List<AppMsgDetail> detailList = DataAccessFacade.json2list(details,
                            new TypeToken<List<AppMsgDetail>>() {
                            }.getType());
                    bo.setMsgDetails(detailList);
                }
                list.add(bo);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static synchronized void deleteServiceItem(int savepos) {
        getDB().delete(TABLE, "savepos = ?", new String[]{String.valueOf(savepos)});
    }

    public static synchronized void deleteAllServiceItem() {
        getDB().delete(TABLE, "userID = ?", new String[]{String.valueOf(UserConfig.getUserID())});
    }

    public static synchronized void deleteServiceItemByParkID(int parkID) {
        getDB().delete(TABLE, "userID = ? AND parkID = ?",
                new String[]{String.valueOf(UserConfig.getUserID()), String.valueOf(parkID)});
    }

    public static synchronized void deleteServiceItemByPlate(String plate) {
        if (plate == null) {
            return;
        }
        getDB().delete(TABLE, "userID = ? AND plate = ? COLLATE NOCASE",
                new String[]{String.valueOf(UserConfig.getUserID()), plate});
    }
}
