/*
 * Supports the offline find-car feature: it keeps local folders and shared-preference entries for
 * parked-car info, photos and per-park map data, requests map updates, and turns a scanned QR code
 * into a launch of ScanOptionActivity. getMapVersion starts a version request through
 * NetAccessService, and getMapVersionR takes a result map, stores it as the newest MapVersion and
 * starts a request for each part whose stored current version differs. The other methods ending in
 * R, together with saveMapFile and saveMapDataFile, read that stored MapVersion back to check MD5s
 * and record which version is now held. The page and data parts each set a flag, and isMapDownOK
 * needs both flags. The static time and parkID fields are shared by every call.
 */
package cn.com.pelrara.mobilepark.findcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.QRCodeWX;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.constance.Constant;
import cn.com.pelrara.mobilepark.findcar.bo.Feature;
import cn.com.pelrara.mobilepark.findcar.bo.FindCarInfo;
import cn.com.pelrara.mobilepark.findcar.bo.MapPoint;
import cn.com.pelrara.mobilepark.findcar.bo.MapVersion;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.mobilepark.findcar.bo.Point2DCode;
import cn.com.pelrara.mobilepark.netaccess.NetAccessService;
import cn.com.pelrara.util.DateUtils;
import cn.com.pelrara.util.FileOperation;
import cn.com.pelrara.util.MD5;
import cn.com.pelrara.util.ResultInfoUtil;
import cn.com.pelrara.util.Zip;
import cn.com.pelrara.util.netutil.GsonUtil;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FindCarUtil
{
    private static final String TAG = FindCarUtil.class.getSimpleName();
    
    /**
     * Set by getMapVersion and read by the save methods and R methods, which log the milliseconds
     * since then; one value serves all parks, so a new version check resets it for every pending
     * download.
     */
    public static long time = 0l;
    
    /**
     * Makes sure the external-storage root, its "MobilePark" folder and
     * Constant.FILE_PATH/findcar/userPath exist, then returns that last path; for example,
     * userPath "12" gives FILE_PATH + "/findcar/12". A failed mkdir is only logged, so the path is
     * returned even when the folder could not be made.
     */
    public static String getFilePathFindCar(String userPath)
    {
        File file = null;
        String sdPath = Environment.getExternalStorageDirectory()
            .toString();
        
        File f1 = new File(sdPath);
        // mkdir creates only this one level; the later mkdirs call also makes any missing parent
        // folders.
        if (!f1.exists())
        {
            boolean suc1 = f1.mkdir();
            Log.i(TAG, "[f1] " + suc1);
        }
        
        File f2 = new File(sdPath, "MobilePark");
        if (!f2.exists())
        {
            boolean suc2 = f2.mkdir();
            Log.i(TAG, "[f2] " + suc2);
        }
        
        // 判断目录是否存在
        PelraraApplication.getInstance()
            .initDirs();
        // The returned folder is built from Constant.FILE_PATH, not from sdPath; the two folders
        // above are still created first.
        String macgicFilePath = Constant.FILE_PATH + "/findcar";
        file = new File(macgicFilePath, userPath);
        
        if (!file.exists())
        {
            boolean success = file.mkdirs();
            Log.i(TAG, "[success]" + success);
            Log.i(TAG, "[path]" + file.getPath());
            Log.i(TAG, "[path]" + file.getAbsolutePath());
        }
        return file.getPath();
    }
    
    /**
     * Takes the same steps but returns the shared findcar root. saveMapFile writes map.zip here
     * and unzips it into the same folder, so there is one page package for all parks, while
     * map.json and log.txt go into a per-park subfolder.
     */
    public static String getFilePathFindCar()
    {
        File file = null;
        String sdPath = Environment.getExternalStorageDirectory()
            .toString();
        
        File f1 = new File(sdPath);
        if (!f1.exists())
        {
            boolean suc1 = f1.mkdir();
            Log.i(TAG, "[f1] " + suc1);
        }
        
        File f2 = new File(sdPath, "MobilePark");
        if (!f2.exists())
        {
            boolean suc2 = f2.mkdir();
            Log.i(TAG, "[f2] " + suc2);
        }
        
        // 判断目录是否存在
        PelraraApplication.getInstance()
            .initDirs();
        String macgicFilePath = Constant.FILE_PATH + "/findcar";
        file = new File(macgicFilePath);
        
        if (!file.exists())
        {
            boolean success = file.mkdirs();
            Log.i(TAG, "[success]" + success);
            Log.i(TAG, "[path]" + file.getPath());
            Log.i(TAG, "[path]" + file.getAbsolutePath());
        }
        return file.getPath();
    }
    
    /** 获取FindCar的信息 */
    public static FindCarInfo getFindCarInfo(int orderId, int cityID,
        String plate)
    {
        // The preference file name is the order and city joined as digits, and the key carries the
        // plate; for example, orderId 12, cityID 3 and plate "A1" read key "KEY_FINDCAR_INFOA1"
        // from file "SP_FINDCAR123". saveFindCarInfo and delFindCarInfo build the same two names.
        String sharePreName = "SP_FINDCAR" + orderId + cityID;
        String keyPreName = "KEY_FINDCAR_INFO" + plate;
        // When nothing was saved, the null default is what reaches json2bean.
        String findCarInfoJSON = SharedPrefTool.getValue(sharePreName,
            keyPreName, null);
        
        FindCarInfo findCarInfo = GsonUtil.json2bean(findCarInfoJSON,
            FindCarInfo.class);
        return findCarInfo;
    }
    
    /** 保存FindCar的信息 */
    public static void saveFindCarInfo(FindCarInfo findCarInfo, int orderId,
        int cityID, String plate)
    {
        // The object is stored as JSON under the same file and key names that getFindCarInfo reads
        // back.
        String findCarInfoJSON = GsonUtil.bean2json(findCarInfo);
        
        String sharePreName = "SP_FINDCAR" + orderId + cityID;
        String keyPreName = "KEY_FINDCAR_INFO" + plate;
        SharedPrefTool.setValue(sharePreName, keyPreName, findCarInfoJSON);
    }
    
    /** 删除FindCar的信息 */
    public static void delFindCarInfo(int orderId, int cityID, String plate)
    {
        String sharePreName = "SP_FINDCAR" + orderId + cityID;
        String keyPreName = "KEY_FINDCAR_INFO" + plate;
        // Only this plate's key is removed; other plates under the same order and city keep their
        // entries.
        SharedPrefTool.deleteValue(sharePreName, keyPreName);
    }
    
    /** 保存最新的地图信息 */
    public static void saveNewMapVersion(MapVersion mapVersion, String parkID)
    {
        // Kept in the common "SP_FINDCAR" file under a key per park. It is overwritten on every
        // version check and wiped by clearCache.
        String newMapVersionJson = GsonUtil.bean2json(mapVersion);
        String sharePreName = "SP_FINDCAR";
        String keyName = "KEY_FINDCAR_NEW_MAP_VERSION_" + parkID;
        SharedPrefTool.setValue(sharePreName, keyName, newMapVersionJson);
    }
    
    /** 获取最新的地图信息 */
    public static MapVersion getNewMapVersion(String parkID)
    {
        String sharePreName = "SP_FINDCAR";
        String keyName = "KEY_FINDCAR_NEW_MAP_VERSION_" + parkID;
        // Null when no check has stored a version for this park yet.
        String newMapVersionJson = SharedPrefTool.getValue(sharePreName,
            keyName, null);
        MapVersion newMapVersion = GsonUtil.json2bean(newMapVersionJson,
            MapVersion.class);
        return newMapVersion;
    }
    
    /** 检测地图版本信息 */
    public static void getMapVersion(Activity activity, String parkID)
    {
        // Marks the start of this update round for the elapsed-time logs written later.
        time = System.currentTimeMillis();
        Log.i(TAG, "[检查车场地图版本]");
        // The request runs inside NetAccessService as a started service, so this method returns at
        // once; the park is passed as an extra and is not part of the URL.
        Intent mIntent = new Intent(activity, NetAccessService.class);
        mIntent.putExtra("SERVICE_TYPE",
            "cn.com.pelrara.changzhoupark.server.TYPE_SIMPLE_REQUEST");
        mIntent.putExtra("method", "get");
        mIntent.putExtra("parkID", parkID);
        mIntent.putExtra("url", SysConfig.getServerURL()
            + "/home/parkingspacepoint/package");
        mIntent.putExtra("broadcastCode",
            "cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_VERSION");
        activity.startService(mIntent);
    }
    
    /**
     * 地图版本信息回调
     */
    public static void getMapVersionR(Activity activity,
        Map<String, Object> result, String parkID)
    {
        // A null result leaves every stored version and flag as it was, so no download starts.
        if (result == null)
        {
            return;
        }
        
        // The three counters arrive as ints and are turned into decimal strings, so they can be
        // compared with the stored current versions using equals; for example, qr_last 7 becomes
        // "7".
        MapVersion mapVersion = new MapVersion();
        mapVersion.map_md5 = ResultInfoUtil.getAsString(result, "map_md5");
        mapVersion.map_url = ResultInfoUtil.getAsString(result, "map_url");
        mapVersion.page_md5 = ResultInfoUtil.getAsString(result, "page_md5");
        mapVersion.page_url = ResultInfoUtil.getAsString(result, "page_url");
        mapVersion.qr_last = ResultInfoUtil
            .getAsInt(result, "qr_last") + "";
        mapVersion.feature_last = ResultInfoUtil.getAsInt(result,
            "feature_last") + "";
        mapVersion.mapPoint_last = ResultInfoUtil.getAsInt(result,
            "mapPoint_last") + "";
        // config is copied as a string only when the key is present; otherwise it keeps the
        // MapVersion default.
        if(result.get("config")!=null)
        {
        	mapVersion.config=result.get("config").toString();
        }
        // 保存最新的地图版本信息
        FindCarUtil.saveNewMapVersion(mapVersion, parkID);
        // 判断是否有最新二维码信息，有则下载
        String currentQrVersion = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_CURRENT_MAP_2DCODE_VERSION_" + parkID, "");
        // The new version was saved just above, before any request starts, because the R methods
        // and save methods read it back through getNewMapVersion. A missing current version
        // defaults to "", so the first check for a park always requests; a stored "6" against a
        // server "7" also requests.
        if (mapVersion.qr_last != null
            && !currentQrVersion.equals(mapVersion.qr_last))
        {
            FindCarUtil.get2DCodePoint(activity, parkID);
        }
        // 判断是否有最新特征点信息，有则下载
        String currentFeatureVersion = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_CURRENT_MAP_FEATURE_VERSION_" + parkID, "");
        // Same test for feature points: a stored version different from the server's starts
        // getMapFeatrue.
        if (mapVersion.feature_last != null
            && !currentFeatureVersion.equals(mapVersion.feature_last))
        {
            FindCarUtil.getMapFeatrue(activity, parkID);
        }
        // 判断是否有最新地图层信息，有则下载
        String currentMapPointVersion = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_CURRENT_MAP_POINT_VERSION_" + parkID, "");
        // Same test for map points, leading to getMapPoint.
        if (mapVersion.mapPoint_last != null
            && !currentMapPointVersion.equals(mapVersion.mapPoint_last))
        {
            FindCarUtil.getMapPoint(activity, parkID);
        }
        // 判断是否有最新地图页面包，有则下载
        String currentMapPageVersion = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_CURRENT_MAP_VERSION_", "");
        // True means the page package needs no download in this round.
        boolean mapPageDown = false;
        // The current page version key has no park ID, so one page version is shared by every
        // park, in line with saveMapFile writing into the shared findcar root.
        if (mapVersion.page_md5 != null
            && !currentMapPageVersion.equals(mapVersion.page_md5))
        {
            // The download URL comes from the server response, and getFile "true" is passed along
            // so the bytes can reach saveMapFile.
            Intent mIntent = new Intent(activity, NetAccessService.class);
            mIntent.putExtra("SERVICE_TYPE",
                "cn.com.pelrara.changzhoupark.server.TYPE_SIMPLE_REQUEST");
            mIntent.putExtra("method", "get");
            mIntent.putExtra("url", mapVersion.page_url);
            mIntent.putExtra("broadcastCode",
                "cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_DOWN_MAP");
            mIntent.putExtra("getFile", "true");
            activity.startService(mIntent);
        }
        else
        {
            mapPageDown = true;
        }
        // 判断是否有最新地图数据包，有则下载
        String currentMapDataVersion = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_CURRENT_MAP_DATA_VERSION_" + parkID, "");
        boolean mapDataDown = false;
        // The data version is kept per park and is compared against map_md5, not a counter.
        if (mapVersion.map_md5 != null
            && !currentMapDataVersion.equals(mapVersion.map_md5))
        {
            Intent mIntent = new Intent(activity, NetAccessService.class);
            mIntent.putExtra("SERVICE_TYPE",
                "cn.com.pelrara.changzhoupark.server.TYPE_SIMPLE_REQUEST");
            mIntent.putExtra("method", "get");
            mIntent.putExtra("url", mapVersion.map_url);
            mIntent.putExtra("broadcastCode",
                "cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_DOWN_MAP_DATA");
            mIntent.putExtra("getFile", "true");
            activity.startService(mIntent);
        }
        else
        {
            mapDataDown = true;
        }
        
        // Success is broadcast here only when neither file needed downloading and both done flags
        // are already set. If a download started, saveMapFile or saveMapDataFile sends the
        // broadcast after writing.
        if (mapDataDown && mapPageDown)
        {
            if (isMapDownOK(parkID))
            {
                // With no home activity, nothing is broadcast, though the versions are still
                // saved.
                if (PelraraApplication.getInstance().homeActivity != null)
                {
                    // 广播地图下载成功消息
                    Intent intentonline = new Intent(
                        "cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS");
                    PelraraApplication.getInstance().homeActivity.sendBroadcast(
                        intentonline);
                }
                
            }
        }
        
    }
    
    /** 保存找车地图 */
    public static void saveMapFile(byte[] bytes, String parkID)
    {
        // Goes into the shared root, so a new page package replaces the one used by every park.
        File wallpaperFile = new File(getFilePathFindCar(), "map.zip");
        OutputStream wallpaperStream = null;
        try
        {
            // The bytes are accepted only if their MD5 equals page_md5 from the stored new
            // version, ignoring case; bytes that are truncated or stale fall to the else branch.
            String md5 = MD5.getMessageDigest(bytes);
            MapVersion newMapVersion = getNewMapVersion(parkID);
            // If no new version has been stored, the else branch does nothing either, and only the
            // time is logged.
            if (newMapVersion != null && newMapVersion.page_md5 != null
                && md5.equalsIgnoreCase(newMapVersion.page_md5))
            {
                wallpaperStream = new FileOutputStream(wallpaperFile);
                wallpaperStream.write(bytes);
                wallpaperStream.close();
                // This is recorded only after a successful unzip, so a failed unzip is retried.
                if (Zip.unZip(wallpaperFile.getPath(), getFilePathFindCar(),
                    true))
                {
                    // The page version key and the page done flag carry no park ID, matching the
                    // keys read by getMapVersionR and isMapDownOK.
                    SharedPrefTool.setValue("SP_FINDCAR",
                        "KEY_FINDCAR_CURRENT_MAP_VERSION_",
                        newMapVersion.page_md5);
                    SharedPrefTool.setValue("SP_FINDCAR",
                        "KEY_FINDCAR_MAP_DOWN_OK_", "true");
                    // Success is broadcast only once the data flag for this park is also set;
                    // otherwise the later data save sends it.
                    if (isMapDownOK(parkID))
                    {
                        if (PelraraApplication.getInstance().homeActivity != null)
                        {
                            // 广播地图下载成功消息
                            Intent intentonline = new Intent(
                                "cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS");
                            PelraraApplication.getInstance().homeActivity.sendBroadcast(
                                intentonline);
                        }
                    }
                }
            }
            else
            {
                // Clearing page_md5 means any further bytes fail the check above until the next
                // version check stores a fresh MD5, and the current page version stays unchanged
                // so that check asks again.
                if (newMapVersion != null)
                {
                    // 将新保存地图版本信息中的md5、url置空
                    newMapVersion.page_md5 = "";
                    newMapVersion.page_url="";
                    FindCarUtil.saveNewMapVersion(newMapVersion, parkID);
                    // Failure is broadcast only when no complete map is already held, so an older
                    // complete map does not lead to a failure notice.
                    if (PelraraApplication.getInstance().homeActivity != null
                        && !FindCarUtil.isMapDownOK(parkID))
                    {
                        // 广播地图下载失败消息
                        Intent intentonline = new Intent(
                            "cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_FAIL");
                        PelraraApplication.getInstance().homeActivity.sendBroadcast(
                            intentonline);
                    }
                }
            }
            // Logs the milliseconds since the last getMapVersion call.
            Log.i(TAG, "[保存地图耗时]" + (System.currentTimeMillis() - time));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Covers the path where write throws before the close inside the try runs.
            if(wallpaperStream != null)
            {
                // 最后不要忘记关闭
                try
                {
                    wallpaperStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /** 保存找车地图数据 */
    public static void saveMapDataFile(byte[] bytes, String parkID)
    {
        // Unlike the page package, map.json goes into the folder for this park and is not
        // unzipped.
        File wallpaperFile = new File(getFilePathFindCar(parkID), "map.json");
        OutputStream wallpaperStream = null;
        try
        {
            String md5 = MD5.getMessageDigest(bytes);
            MapVersion newMapVersion = getNewMapVersion(parkID);
            // Same MD5 check as saveMapFile, against map_md5 from the stored new version.
            if (newMapVersion != null && newMapVersion.map_md5 != null
                && md5.equalsIgnoreCase(newMapVersion.map_md5))
            {
                wallpaperStream = new FileOutputStream(wallpaperFile);
                wallpaperStream.write(bytes);
                wallpaperStream.close();
                // Only after the write succeeds are the per-park data version and done flag
                // recorded, so a failed write is retried on the next version check.
                SharedPrefTool.setValue("SP_FINDCAR",
                    "KEY_FINDCAR_CURRENT_MAP_DATA_VERSION_" + parkID,
                    newMapVersion.map_md5);
                SharedPrefTool.setValue("SP_FINDCAR",
                    "KEY_FINDCAR_MAP_DATA_DOWN_OK_" + parkID,
                    "true");
                // Success is broadcast only when the shared page flag is also set.
                if (isMapDownOK(parkID))
                {
                    if (PelraraApplication.getInstance().homeActivity != null)
                    {
                        // 广播地图下载成功消息
                        Intent intentonline = new Intent(
                            "cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_SUCCESS");
                        PelraraApplication.getInstance().homeActivity.sendBroadcast(
                            intentonline);
                    }
                }
            }
            else
            {
                // Emptying map_md5 blocks further data saves for this park until the next version
                // check.
                if (newMapVersion != null)
                {
                    // 将新保存地图版本信息中的md5、url置空
                    newMapVersion.map_md5 = "";
                    newMapVersion.map_url="";
                    FindCarUtil.saveNewMapVersion(newMapVersion, parkID);
                    // As with the page package, failure is reported only when no complete map is
                    // held.
                    if (PelraraApplication.getInstance().homeActivity != null
                        && !FindCarUtil.isMapDownOK(parkID))
                    {
                        // 广播地图下载失败消息
                        Intent intentonline = new Intent(
                            "cn.com.pelrara.changzhoupark.BROADCAST_MAP_DOWNLOAD_FAIL");
                        PelraraApplication.getInstance().homeActivity.sendBroadcast(
                            intentonline);
                    }
                }
            }
            Log.i(TAG, "[保存地图数据耗时]" + (System.currentTimeMillis() - time));
        }
        catch (FileNotFoundException e)
        {
            // Errors are printed and nothing is recorded, so the download repeats on the next
            // check.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(wallpaperStream != null)
            {
                // 最后不要忘记关闭
                try
                {
                    wallpaperStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /** 保存日志 */
    public static void saveLog(byte[] bytes, String parkID)
    {
        // Writes the bytes to log.txt in this park's folder with no checks, replacing any earlier
        // log.
        File wallpaperFile = new File(getFilePathFindCar(parkID), "log.txt");
        OutputStream wallpaperStream = null;
        try
        {
            // FileOutputStream truncates an existing file, so only the latest bytes remain.
            wallpaperStream = new FileOutputStream(wallpaperFile);
            wallpaperStream.write(bytes);
            wallpaperStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(wallpaperStream != null)
            {
                // 最后不要忘记关闭
                try
                {
                    wallpaperStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /** 判断地图是否下载成功 */
    public static boolean isMapDownOK(String parkID)
    {
        // The page flag is global and the data flag is per park; both must be exactly "true". For
        // example, a page flag of "true" with no data flag for park 5 gives false.
        String mapDownPageOK = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_MAP_DOWN_OK_", "");
        String mapDownDataOK = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_MAP_DATA_DOWN_OK_" + parkID, "");
        if ("true".equals(mapDownPageOK) && "true".equals(mapDownDataOK))
        {
            return true;
        }
        return false;
    }
    
    /**
     * The point of a find-car QR code's fields: 2 is the floor, 3 and 4 the coordinates, 5 the
     * point ID and 6 an optional name. Each number is parsed as a float, then truncated toward
     * zero: "12.9" gives 12 and "-0.5" gives 0. A non-numeric field gives null.
     */
    private static Point parsePoint(String[] valueList)
    {
        float x;
        float y;
        float pointIdValue;
        try
        {
            // Indexes 3 to 5 are not bounds-checked here; both callers first drop codes with fewer
            // than six fields. Float parsing accepts strings such as "NaN", which the int cast
            // turns into 0, and values past the int range are clamped to Integer.MAX_VALUE or
            // MIN_VALUE.
            x = Float.parseFloat(valueList[3]);
            y = Float.parseFloat(valueList[4]);
            pointIdValue = Float.parseFloat(valueList[5]);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        String pointName = "";
        // A name is read only when the code has seven or more fields.
        if (valueList.length > 6)
        {
            pointName = valueList[6];
        }
        Point point = new Point((int)x, (int)y, valueList[2], pointName);
        point.pointId = (int)pointIdValue;
        // Stamps the point with the time of the scan.
        point.time = DateUtils.dateTimeToStr(new Date());
        return point;
    }

    // 处理微信二维码的扫描
    public static void dealWithMapWX(final Activity activity, QRCodeWX qrcode,
        int parkID)
    {
        // Handles a scanned code with the layout that parsePoint reads, with field 1 holding the
        // park ID, and leads to one of these outcomes: a toast, a picker for the plate, or a
        // launch of ScanOptionActivity for the single matching car.
        if (qrcode == null || qrcode.getData() == null)
        {
            return;
        }
        String data = qrcode.getData();
        // String.split drops trailing empty fields, so "a,5,B1,10.5,20,3," gives six fields.
        String[] valueList = data.split(",");
        // Codes that are too short are ignored silently; "a,5,B1,10.5,20,3" passes and becomes x
        // 10, y 20, floor "B1", point 3.
        if (valueList.length < 6)
        {
            return;
        }
        
        String parkID2DCode = valueList[1];
        // The park check is skipped when parkID is zero or negative, so any park's code is
        // accepted then. Otherwise it compares text: parkID 5 against the field "05" is a
        // mismatch.
        if (parkID2DCode != null && parkID > 0
            && !parkID2DCode.equalsIgnoreCase(parkID+""))
        {
            Toast.makeText(activity, "不是本车场的二维码", Toast.LENGTH_LONG)
                .show();
            return;
        }
        // 保存parkID到缓存中
        setParkID(parkID2DCode);
        // setParkID has already stored the code's park, so a code with bad numbers still changes
        // the cached park before returning here.
        final Point point = parsePoint(valueList);
        if (point == null)
        {
            return;
        }
        // size counts the user's cars in the code's park, and index keeps the position of the last
        // one found.
        int size = 0;
        int index = 0;
        // With no car list, size stays 0 and the user sees the toast that no car is parked here.
        if (UserConfig.getUser()
            .getCars() != null)
        {
            for (int i = 0; i < UserConfig.getUser()
                .getCars()
                .size(); i++)
            {
                if ((((AppCar) UserConfig.getUser()
                    .getCars()
                    .get(i))
                    .getParkID() + "").equalsIgnoreCase(parkID2DCode))
                {
                    size += 1;
                    index = i;
                }
            }
        }
        
        // A second pass with the same test fills plates in list order, so it has exactly size
        // entries.
        if (size > 1)
        {
            final String[] plates = new String[size];
            int plateIndex = 0;
            for (int i = 0; i < UserConfig.getUser()
                .getCars()
                .size(); i++)
            {
                if ((((AppCar) UserConfig.getUser()
                    .getCars()
                    .get(i))
                    .getParkID() + "").equalsIgnoreCase(parkID2DCode))
                {
                    plates[plateIndex] = ((AppCar) UserConfig.getUser()
                        .getCars()
                        .get(i))
                        .getPlateNo();
                    plateIndex += 1;
                }
            }
            
            // The first plate is shown as selected, but only tapping an item starts the search;
            // cancel just closes the dialog.
            new AlertDialog.Builder(activity, R.style.AlertDialog)
                .setTitle("请选择要扫码寻车车辆")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(plates,
                    0,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String plate = plates[which];
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("point", point);
                            // getParkID returns the park that setParkID stored above.
                            activity.startActivity(new Intent(activity,
                                ScanOptionActivity.class).putExtras(bundle)
                                .putExtra("parkID", getParkID())
                                .putExtra("plate", plate));// 直接寻车
                            // The map check starts right after the launch, so any new data can
                            // download while the scan options are shown.
                            FindCarUtil.getMapVersion(activity, getParkID());
                            dialog.dismiss();
                        }
                    })
                .setNegativeButton("取消", null)
                .show();
        }
        else if (size == 1)
        {
            // A single match skips the dialog and uses the car found by the first pass.
            Bundle bundle = new Bundle();
            bundle.putSerializable("point", point);
            activity.startActivity(new Intent(activity,
                ScanOptionActivity.class).putExtras(bundle)
                .putExtra("parkID", parkID2DCode)
                .putExtra("plate", ((AppCar) UserConfig.getUser()
                    .getCars()
                    .get(index))
                    .getPlateNo()));// 直接寻车
            FindCarUtil.getMapVersion(activity, getParkID());
            
        }
        else
        {
            Toast.makeText(activity, "您没有车辆停在该车场", Toast.LENGTH_LONG)
                .show();
        }
    }
    
    // 处理微信二维码的扫描
    public static void dealWithMapWX(final Activity activity, QRCodeWX qrcode,
        int parkID, String plate)
    {
        if (qrcode == null || qrcode.getData() == null)
        {
            return;
        }
        String data = qrcode.getData();
        String[] valueList = data.split(",");
        if (valueList.length < 6)
        {
            return;
        }
        
        String parkID2DCode = valueList[1];
        if (parkID2DCode != null && parkID > 0
            && !parkID2DCode.equalsIgnoreCase(parkID + ""))
        {
            Toast.makeText(activity, "不是本车场的二维码", Toast.LENGTH_LONG)
                .show();
            return;
        }
        // 保存parkID到缓存中
        setParkID(parkID2DCode);
        final Point point = parsePoint(valueList);
        if (point == null)
        {
            return;
        }
        
        if (plate != null && !plate.isEmpty())
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("point", point);
            // CLEAR_TOP with NEW_TASK brings up ScanOptionActivity as the top activity, closing
            // any activities above an existing instance in its task.
            activity.startActivity(new Intent(activity,
                ScanOptionActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(bundle)
                .putExtra("parkID", parkID2DCode)
                .putExtra("plate", plate));
            
            FindCarUtil.getMapVersion(activity, getParkID());
        }
        else
        {
            // Counts the matching cars as in the other overload; index ends on the last match.
            int size = 0;
            int index = 0;
            if (UserConfig.getUser()
                .getCars() != null)
            {
                for (int i = 0; i < UserConfig.getUser()
                    .getCars()
                    .size(); i++)
                {
                    if ((((AppCar) UserConfig.getUser()
                        .getCars()
                        .get(i))
                        .getParkID() + "").equalsIgnoreCase(parkID2DCode))
                    {
                        size += 1;
                        index = i;
                    }
                }
            }
            
            if (size > 1)
            {
                final String[] plates = new String[size];
                int plateIndex = 0;
                for (int i = 0; i < UserConfig.getUser()
                    .getCars()
                    .size(); i++)
                {
                    if ((((AppCar) UserConfig.getUser()
                        .getCars()
                        .get(i))
                        .getParkID() + "").equalsIgnoreCase(parkID2DCode))
                    {
                        plates[plateIndex] = ((AppCar) UserConfig.getUser()
                            .getCars()
                            .get(i))
                            .getPlateNo();
                        plateIndex += 1;
                    }
                }
                
                // The picker path starts the activity without the task flags that the other two
                // launch paths add.
                new AlertDialog.Builder(activity, R.style.AlertDialog)
                    .setTitle("请选择要扫码寻车车辆")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setSingleChoiceItems(plates,
                        0,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                int which)
                            {
                                String plate = plates[which];
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("point", point);
                                activity.startActivity(new Intent(activity,
                                    ScanOptionActivity.class).putExtras(bundle)
                                    .putExtra("parkID", getParkID())
                                    .putExtra("plate", plate));// 直接寻车
                                FindCarUtil.getMapVersion(activity,
                                    getParkID());
                                dialog.dismiss();
                            }
                        })
                    .setNegativeButton("取消", null)
                    .show();
            }
            else if (size == 1)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("point", point);
                activity.startActivity(new Intent(activity,
                    ScanOptionActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtras(bundle)
                    .putExtra("parkID", parkID2DCode)
                    .putExtra("plate", ((AppCar) UserConfig.getUser()
                        .getCars()
                        .get(index))
                        .getPlateNo()));// 直接寻车
                FindCarUtil.getMapVersion(activity, getParkID());
                
            }
            else
            {
                Toast.makeText(activity, "您没有车辆停在该车场", Toast.LENGTH_LONG)
                    .show();
            }
        }
        
    }
    
    /** 获取地图特征点 */
    public static void getMapFeatrue(Activity activity, String parkID)
    {
        // Asks for the park's feature points; the result map is later handed to getMapFeatrueR.
        Intent mIntent = new Intent(activity, NetAccessService.class);
        mIntent.putExtra("method", "get");
        mIntent.putExtra("SERVICE_TYPE",
            "cn.com.pelrara.changzhoupark.server.TYPE_SIMPLE_REQUEST");
        mIntent.putExtra("url", SysConfig.getServerURL()
            + "/home/parkingspacepoint/searchfeature");
        mIntent.putExtra("broadcastCode",
            "cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_FEATURE");
        mIntent.putExtra("parkID", parkID);
        activity.startService(mIntent);
    }
    
    /**
     * 地图特征点信息回调
     */
    public static void getMapFeatrueR(Activity activity,
        Map<String, Object> result, String parkID)
    {
        // The whole stored feature list for the park is replaced by this response.
        List<Feature> featureList = ResultInfoUtil.getAsList(result,
            "featureList",
            new TypeToken<List<Feature>>()
            {
            }.getType());
        String mapFeature = GsonUtil.bean2json(featureList);
        SharedPrefTool.setValue("SP_FINDCAR", "KEY_FINDCAR_MAP_FEATURE_"
            + parkID, mapFeature);
        // 保存当前内存缓存中保存的车场地图特征点版本号
        MapVersion newVersion = getNewMapVersion(parkID);
        if (newVersion != null && newVersion.feature_last != null)
        {
            SharedPrefTool.setValue("SP_FINDCAR",
                "KEY_FINDCAR_CURRENT_MAP_FEATURE_VERSION_" + parkID,
                newVersion.feature_last);
        }
        Log.i(TAG, "[获取特征点耗时]" + (System.currentTimeMillis() - time));
    }
    
    /** 获取地图点 */
    public static void getMapPoint(Activity activity, String parkID)
    {
        // Same request pattern as getMapFeatrue, for map points.
        Intent mIntent = new Intent(activity, NetAccessService.class);
        mIntent.putExtra("method", "get");
        mIntent.putExtra("SERVICE_TYPE",
            "cn.com.pelrara.changzhoupark.server.TYPE_SIMPLE_REQUEST");
        mIntent.putExtra("url", SysConfig.getServerURL()
            + "/home/parkingspacepoint/searchmappoint");
        mIntent.putExtra("broadcastCode",
            "cn.com.pelrara.changzhoupark.BROADCAST_GET_MAP_POINT");
        mIntent.putExtra("parkID", parkID);
        activity.startService(mIntent);
    }
    
    /**
     * 地图位置信息回调
     */
    public static void getMapPointR(Activity activity,
        Map<String, Object> result, String parkID)
    {
        // Replaces the stored map points for the park and then records the mapPoint_last version
        // held in the stored new version.
        List<MapPoint> mapPointList = ResultInfoUtil.getAsList(result,
            "mapPointList",
            new TypeToken<List<MapPoint>>()
            {
            }.getType());
        String mapPoint = GsonUtil.bean2json(mapPointList);
        SharedPrefTool.setValue("SP_FINDCAR", "KEY_FINDCAR_MAP_POINT_"
            + parkID, mapPoint);
        // 保存当前内存缓存中保存的车场地图位置点版本号
        MapVersion newVersion = getNewMapVersion(parkID);
        if (newVersion != null && newVersion.mapPoint_last != null)
        {
            SharedPrefTool.setValue("SP_FINDCAR",
                "KEY_FINDCAR_CURRENT_MAP_POINT_VERSION_" + parkID,
                newVersion.mapPoint_last);
        }
        Log.i(TAG, "[获取地图点耗时]" + (System.currentTimeMillis() - time));
    }
    
    /** 返回本地缓存保存的特征点信息 */
    public static String getMapFeatrue(String parkID)
    {
        // Returns the raw JSON saved by getMapFeatrueR, or null if none has been fetched for this
        // park.
        String mapFeature = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_MAP_FEATURE_" + parkID,
            null);
        return mapFeature;
    }
    
    /** 返回本地缓存保存的地图点信息 */
    public static String getMapPoint(String parkID)
    {
        // Raw JSON saved by getMapPointR, or null before the first fetch.
        String mapPoint = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_MAP_POINT_" + parkID,
            null);
        return mapPoint;
    }
    
    /***
     * 获取服务器上的二维码路径点到本地缓存
     * 
     * @param activity
     */
    public static void get2DCodePoint(Activity activity, String parkID)
    {
        // Fetches the park's list of QR code points, which get2DCodePointR stores for
        // getLocal2DCodeInfo.
        Intent mIntent = new Intent(activity, NetAccessService.class);
        mIntent.putExtra("method", "get");
        mIntent.putExtra("SERVICE_TYPE",
            "cn.com.pelrara.changzhoupark.server.TYPE_SIMPLE_REQUEST");
        mIntent.putExtra("url", SysConfig.getServerURL()
            + "/home/parkingspacepoint/pointlist");
        mIntent.putExtra("broadcastCode",
            "cn.com.pelrara.changzhoupark.BROADCAST_GET_2DCODE_POINT");
        mIntent.putExtra("parkID", parkID);
        activity.startService(mIntent);
    }
    
    /***
     * 获取服务器上的二维码路径点到本地缓存\信息回调
     * 
     * @param activity
     * @param result
     * @param parkID
     */
    public static void get2DCodePointR(Activity activity,
        Map<String, Object> result, String parkID)
    {
        // Stores the list as JSON, replacing the old one, then records qr_last from the stored new
        // version.
        List<Point2DCode> pointList = ResultInfoUtil.getAsList(result,
            "pointList",
            new TypeToken<List<Point2DCode>>()
            {
            }.getType());
        String point2DCodes = GsonUtil.bean2json(pointList);
        SharedPrefTool.setValue("SP_FINDCAR", "KEY_FINDCAR_2DCODE_POINT_"
            + parkID, point2DCodes);
        // 保存当前内存缓存中保存的车场地图二维码版本号
        MapVersion newVersion = getNewMapVersion(parkID);
        if (newVersion != null && newVersion.qr_last != null)
        {
            SharedPrefTool.setValue("SP_FINDCAR",
                "KEY_FINDCAR_CURRENT_MAP_2DCODE_VERSION_" + parkID,
                newVersion.qr_last);
        }
        
        Log.i(TAG, "[获取二维码点耗时]" + (System.currentTimeMillis() - time));
    }
    
    /***
     * 获取本地缓存中保存的二维码信息，直接返回数据
     * 
     * @param activity
     * @param urlContext
     * @return true 二维码信息存在 false二维码不存在
     */
    public static boolean getLocal2DCodeInfo(Activity activity,
        String urlContext, String parkID, String plate)
    {
        // Looks up a scanned URL in the cached QR points for the park. On the first match it
        // starts ScanOptionActivity and a map check and returns true; false tells the caller
        // nothing was launched.
        Log.i(TAG, "[判断本地缓存是否包含二维码信息]");
        String point2DCodes = SharedPrefTool.getValue("SP_FINDCAR",
            "KEY_FINDCAR_2DCODE_POINT_" + parkID,
            null);
        List<Point2DCode> pointList = GsonUtil.jsonToList(point2DCodes,
            new TypeToken<List<Point2DCode>>()
            {
            }.getType());
        // A missing or empty cache returns false before urlContext is used.
        if (pointList == null || pointList.size() == 0)
        {
            return false;
        }
        for (Point2DCode point2DCode : pointList)
        {
            // The comparison is exact and case-sensitive, and the first matching entry wins.
            if (urlContext.equals(point2DCode.urlContext))
            {
                // This constructor also takes the stored point ID and a timestamp, unlike the one
                // parsePoint uses.
                final Point point = new Point(point2DCode.x,
                    point2DCode.y,
                    point2DCode.floor,
                    point2DCode.pointName,
                    point2DCode.pointID,
                    DateUtils.dateTimeToStr(new Date()));
                Bundle bundle = new Bundle();
                bundle.putSerializable("point", point);
                activity.startActivity(new Intent(activity,
                    ScanOptionActivity.class).putExtras(bundle)
                    .putExtra("parkID", parkID)
                    .putExtra("plate", plate));// 直接寻车
                // The version check uses the cached park from getParkID, not the parkID argument.
                FindCarUtil.getMapVersion(activity, getParkID());
                Log.i(TAG, "[判断本地缓存是否包含二维码信息]:包含!");
                return true;
                
            }
        }
        return false;
        
    }
    
    /** 清空FindCar缓存 */
    public static void clearCache()
    {
        // Wipes the whole "SP_FINDCAR" file: map versions, done flags, cached lists and the stored
        // park ID. The per-order files and the static parkID in memory are not touched.
        SharedPrefTool.clear("SP_FINDCAR");
    }
    
    /** 保存找车照片路径 */
    public static void saveFindCarPhoto(String photoPath, int orderId,
        int cityID)
    {
        // The photo path is keyed by orderId alone, the same file name that getFindCarPhoto and
        // delFindCarPhoto use.
        String sharePreName = "SP_FINDCAR" + orderId;
        String keyPreName = "KEY_FINDCAR_PHOTO_PATH";
        SharedPrefTool.setValue(sharePreName, keyPreName, photoPath);
    }
    
    /** 获取找车照片路径 */
    public static String getFindCarPhoto(int orderId)
    {
        String sharePreName = "SP_FINDCAR" + orderId;
        String keyPreName = "KEY_FINDCAR_PHOTO_PATH";
        return SharedPrefTool.getValue(sharePreName, keyPreName, null);
    }
    
    /** 删除找车照片 */
    public static void delFindCarPhoto(int orderId)
    {
        String photoPath = getFindCarPhoto(orderId);
        // The file is deleted only when a non-empty path was stored; the preference key is removed
        // either way.
        if (photoPath != null && photoPath.length() > 0)
        {
            FileOperation.deleteFile(photoPath);
        }
        String sharePreName = "SP_FINDCAR" + orderId;
        String keyPreName = "KEY_FINDCAR_PHOTO_PATH";
        SharedPrefTool.deleteValue(sharePreName, keyPreName);
    }
    
    /** 清除停车相关信息 */
    public static void clearCarInfo(int orderId, int cityID)
    {
        // Removes the order's photo and then the saved info for every plate in the user's car
        // list, under this order and city.
        delFindCarPhoto(orderId);
        if (UserConfig.getUser().getCars() != null
            && UserConfig.getUser().getCars().size() > 0)
        {
            for (int i = 0; i < UserConfig.getUser()
                .getCars()
                .size(); i++)
            {
                FindCarUtil.delFindCarInfo(orderId,
                    cityID,
                    ((AppCar) UserConfig.getUser()
                        .getCars()
                        .get(i))
                        .getPlateNo());
            }
        }
    }
    
    /**
     * An in-memory copy of the last park set; it starts as "" and getParkID fills it from
     * preferences on first use.
     */
    private static String parkID = "";
    /** 赋值ParkID */
    public static void setParkID(String value)
    {
        parkID = value;
        // Also stored in preferences, so getParkID can restore it after the process restarts.
        SharedPrefTool.setValue("SP_FINDCAR", "KEY_FINDCAR_PARKID", value);
    }
    
    /** 获取ParkID */
    public static String getParkID()
    {
        // Reloads from preferences only while the cached value is null or empty; if nothing was
        // ever stored, it stays "".
        if (parkID == null || parkID.length() == 0)
        {
            parkID = SharedPrefTool.getValue("SP_FINDCAR",
                "KEY_FINDCAR_PARKID",
                "");
        }
        return parkID;
    }
    
}
