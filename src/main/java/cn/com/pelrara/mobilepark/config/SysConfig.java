/*
 * Static access to app settings stored as strings in the "SP_SYSCONFIG" SharedPreferences file,
 * falling back to string resources for defaults. getServerURL combines the stored base URL with
 * the stored server type to pick the address, and setServerURLByType changes which one later reads
 * return. The class also keeps a few constants, an in-memory flag and the in-park stay details.
 */
package cn.com.pelrara.mobilepark.config;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;

/**
 * 系统配置，保存在 SharedPreferences "SP_SYSCONFIG"
 */
public class SysConfig {

	/**
	 * Every key in this class lives in this one preferences file.
	 */
	private static final String SP_NAME = "SP_SYSCONFIG";

	/** MD5.encrypt 的加密方式：1 为账号与密码一起加密 */
	private static final int MD5_STYLE = 1;

	/**
	 * Static, so it lives only as long as the process and is not persisted; this class only sets
	 * it.
	 */
	private static boolean homeWeatherInit = false;

	/**
	 * 服务器地址：类型0为 "SERVER_URL"，其他类型为 "SERVER_URL_类型"（未设置时同类型0），
	 * 默认值为 R.string.server_url
	 */
	public static String getServerURL() {
		// Needs the application instance for the resource default, so it cannot be called before
		// PelraraApplication exists.
		String def = PelraraApplication.getInstance().getString(R.string.server_url);
		String url = SharedPrefTool.getValue(SP_NAME, "SERVER_URL", def);
		// The stored type is text parsed with 0 as fallback. For example, type 2 reads
		// "SERVER_URL_2" and falls back to the base URL if that key is unset; type 0 keeps the
		// base URL.
		int type = TypeConvert.parseInt(SharedPrefTool.getValue(SP_NAME, "SERVER_TYPE", "0"), 0);
		if (type != 0) {
			url = SharedPrefTool.getValue(SP_NAME, "SERVER_URL_" + type, url);
		}
		return url;
	}

	/**
	 * 图片等相对路径的前缀
	 */
	public static String getCoreUrl() {
		// Returns the same address as getServerURL, so both follow the current server type.
		return getServerURL();
	}

	/**
	 * 招商银行一网通网页支付地址：SharedPreferences "YIWANGTONG_URL"，默认值为 R.string.yiwangtong_url
	 */
	public static String getYiWangTongURL() {
		String def = PelraraApplication.getInstance().getString(R.string.yiwangtong_url);
		return SharedPrefTool.getValue(SP_NAME, "YIWANGTONG_URL", def);
	}

	/**
	 * 登录时按账号前缀选择服务器：0正式，1、2、3为其他服务器
	 */
	public static void setServerURLByType(int serverType) {
		// Stored as text, and read back by getServerURL on its next call.
		SharedPrefTool.setValue(SP_NAME, "SERVER_TYPE", String.valueOf(serverType));
	}

	/**
	 * 定位RS服务器，与业务服务器同一类型
	 */
	public static void setRSServerURLByType(int serverType) {
		// Stored under its own key; no getter in this class reads RS_SERVER_TYPE.
		SharedPrefTool.setValue(SP_NAME, "RS_SERVER_TYPE", String.valueOf(serverType));
	}

	public static int getMD5Style() {
		// Always 1 here, so getMD5Style never varies at run time.
		return MD5_STYLE;
	}

	public static void setHomeWeatherInit(boolean init) {
		homeWeatherInit = init;
	}

	/**
	 * 保存停车场内停车信息（车场、车牌、区域、车位号）
	 */
	public static void setStayInfo(int parkID, String plate, String regionName, String parkingSpaceCode) {
		// Four separate writes, with the park ID stored as text; a reader may see a mix of old and
		// new values between writes.
		SharedPrefTool.setValue(SP_NAME, "STAY_PARK_ID", String.valueOf(parkID));
		SharedPrefTool.setValue(SP_NAME, "STAY_PLATE", plate);
		SharedPrefTool.setValue(SP_NAME, "STAY_REGION_NAME", regionName);
		SharedPrefTool.setValue(SP_NAME, "STAY_PARKING_SPACE_CODE", parkingSpaceCode);
	}

	/**
	 * 车位室内地图页面（ParkSpaceIndoorDetailActivity）：SharedPreferences "INDOOR_DETAIL_MAP_URL"，
	 * 默认值为 R.string.indoor_detail_map_url
	 */
	public static String getIndoorDetailMapURL() {
		// Same pattern as getYiWangTongURL: the stored value wins over the resource default.
		String def = PelraraApplication.getInstance().getString(R.string.indoor_detail_map_url);
		return SharedPrefTool.getValue(SP_NAME, "INDOOR_DETAIL_MAP_URL", def);
	}

	/**
	 * 停车场室内地图页面（ParkSpaceIndoorMapActivity）：SharedPreferences "INDOOR_MAP_URL"，
	 * 默认值为 R.string.indoor_map_url
	 */
	public static String getIndoorMapURL() {
		// The key differs from INDOOR_DETAIL_MAP_URL, so the two map pages are configured
		// separately.
		String def = PelraraApplication.getInstance().getString(R.string.indoor_map_url);
		return SharedPrefTool.getValue(SP_NAME, "INDOOR_MAP_URL", def);
	}
}
