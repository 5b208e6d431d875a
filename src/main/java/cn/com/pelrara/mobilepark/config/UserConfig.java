/*
 * Stores per-user settings and session state as strings in the SharedPreferences file named by
 * SP_NAME, always going through the private get and set wrappers over SharedPrefTool. Booleans are
 * written as "true" or "false", and numbers are written with String.valueOf and read back through
 * TypeConvert fallbacks that match each getter's default; the no-notice start time is the
 * exception and uses Long.parseLong. The user and the purchased card tickets are stored as Gson
 * JSON. Card tickets are keyed by the current user ID, so setUserID must run before getCardTickets
 * or saveCardTickets reaches the intended user's list.
 */
package cn.com.pelrara.mobilepark.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.com.pelrara.mobilepark.bo.CardTicket;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.sharedpref.SharedPrefTool;

/**
 * 用户配置，保存在 SharedPreferences "SP_USERCONFIG"
 */
public class UserConfig {

	private static final String SP_NAME = "SP_USERCONFIG";
	/** 关闭自动锁车提示后多久内不再提示（毫秒） */
	private static final long NO_NOTICE_PERIOD = 24 * 60 * 60 * 1000L;

	/**
	 * Pairs a province-name prefix with the one-character plate prefix returned by getPlateFirst;
	 * getPlateFirst scans rows in array order and the first matching row wins.
	 */
	private static final String[][] PROVINCE_PLATE = { { "北京", "\u4eac" }, { "天津", "\u6d25" },
			{ "上海", "\u6caa" }, { "重庆", "\u6e1d" }, { "河北", "\u5180" }, { "山西", "\u664b" },
			{ "辽宁", "\u8fbd" }, { "吉林", "\u5409" }, { "黑龙江", "\u9ed1" }, { "江苏", "\u82cf" },
			{ "浙江", "\u6d59" }, { "安徽", "\u7696" }, { "福建", "\u95fd" }, { "江西", "\u8d63" },
			{ "山东", "\u9c81" }, { "河南", "\u8c6b" }, { "湖北", "\u9102" }, { "湖南", "\u6e58" },
			{ "广东", "\u7ca4" }, { "海南", "\u743c" }, { "四川", "\u5ddd" }, { "贵州", "\u8d35" },
			{ "云南", "\u4e91" }, { "陕西", "\u9655" }, { "甘肃", "\u7518" }, { "青海", "\u9752" },
			{ "内蒙古", "\u8499" }, { "广西", "\u6842" }, { "西藏", "\u85cf" }, { "宁夏", "\u5b81" },
			{ "新疆", "\u65b0" } };

	private static String get(String key, String def) {
		return SharedPrefTool.getValue(SP_NAME, key, def);
	}

	private static void set(String key, String value) {
		SharedPrefTool.setValue(SP_NAME, key, value);
	}

	private static boolean getBoolean(String key) {
		// A missing key defaults to "false", and any stored value other than exactly "true" also
		// reads as false.
		return "true".equals(get(key, "false"));
	}

	private static void setBoolean(String key, boolean value) {
		set(key, String.valueOf(value));
	}

	public static int getUserID() {
		// The stored default "0" and the fallback 0 both make a missing user ID read as 0.
		return TypeConvert.parseInt(get("USER_ID", "0"), 0);
	}

	public static void setUserID(int userID) {
		set("USER_ID", String.valueOf(userID));
	}

	/**
	 * @return 未保存用户时为 null
	 */
	public static UserBO getUser() {
		// A null default lets an unsaved user and a stored empty string both return null below.
		String json = get("USER", null);
		if (json == null || json.length() == 0) {
			return null;
		}
		return new Gson().fromJson(json, UserBO.class);
	}

	public static void setUser(UserBO user) {
		set("USER", user == null ? null : new Gson().toJson(user));
	}

	public static boolean isLogin() {
		return getBoolean("IS_LOGIN");
	}

	public static void setLogin(boolean login) {
		setBoolean("IS_LOGIN", login);
	}

	public static String getToken() {
		return get("TOKEN", "");
	}

	public static void setToken(String token) {
		set("TOKEN", token);
	}

	public static String getPassword() {
		return get("PASSWORD", "");
	}

	public static void setPassword(String password) {
		set("PASSWORD", password);
	}

	public static void setSavePassword(boolean savePassword) {
		setBoolean("SAVE_PASSWORD", savePassword);
	}

	public static void setAutoLogin(boolean autoLogin) {
		setBoolean("AUTO_LOGIN", autoLogin);
	}

	public static boolean isThirdLogin() {
		return getBoolean("THIRD_LOGIN");
	}

	public static void setThirdLogin(boolean thirdLogin) {
		setBoolean("THIRD_LOGIN", thirdLogin);
	}

	public static void setQuit(boolean quit) {
		setBoolean("QUIT", quit);
	}

	public static double getLatitude() {
		return TypeConvert.parseDouble(get("LATITUDE", "0"), 0);
	}

	public static void setLatitude(double latitude) {
		set("LATITUDE", String.valueOf(latitude));
	}

	public static double getLongtitude() {
		return TypeConvert.parseDouble(get("LONGTITUDE", "0"), 0);
	}

	public static void setLongtitude(double longtitude) {
		set("LONGTITUDE", String.valueOf(longtitude));
	}

	public static String getCurrentCity() {
		return get("CURRENT_CITY", "");
	}

	public static void setCurrentCity(String city) {
		set("CURRENT_CITY", city);
	}

	public static String getCurrentAddress() {
		return get("CURRENT_ADDRESS", "");
	}

	public static void setCurrentAddress(String address) {
		set("CURRENT_ADDRESS", address);
	}

	public static void setCurrentDistrict(String district) {
		set("CURRENT_DISTRICT", district);
	}

	public static void setCurrentProvince(String province) {
		set("CURRENT_PROVINCE", province);
	}

	public static String getLastSearchCity() {
		return get("LAST_SEARCH_CITY", "");
	}

	public static void setLastSearchCity(String city) {
		set("LAST_SEARCH_CITY", city);
	}

	public static int getLastSearchPark() {
		return TypeConvert.parseInt(get("LAST_SEARCH_PARK", "0"), 0);
	}

	public static void setLastSearchPark(int park) {
		set("LAST_SEARCH_PARK", String.valueOf(park));
	}

	public static String getDeviceToken() {
		return get("DEVICE_TOKEN", "");
	}

	public static void setDeviceToken(String deviceToken) {
		set("DEVICE_TOKEN", deviceToken);
	}

	/**
	 * 车牌首字：定位所在省份的简称，未定位时为 ""
	 */
	public static String getPlateFirst() {
		// Matches by prefix, so a stored name such as "广东省" still maps through the "广东" row; with
		// no saved province or no matching row the result is "".
		String province = get("CURRENT_PROVINCE", "");
		if (province != null) {
			for (String[] p : PROVINCE_PLATE) {
				if (province.startsWith(p[0])) {
					return p[1];
				}
			}
		}
		return "";
	}

	/**
	 * @return -1 为未开通免密支付
	 */
	public static int getFreePasswordType() {
		// -1 is both the default for a missing key and the fallback for an unparsable value, so
		// either case reads as not enabled.
		return TypeConvert.parseInt(get("FREE_PASSWORD_TYPE", "-1"), -1);
	}

	public static void setFreePasswordType(int type) {
		set("FREE_PASSWORD_TYPE", String.valueOf(type));
	}

	/**
	 * @return 该版本已被用户忽略时大于0
	 */
	public static int getHuLveUpdateVersion(String versionName) {
		// Only one ignored version is kept, so setting a new one replaces the old; the result is 1
		// only on an exact match, and a null versionName always gives 0.
		String ignored = get("HULVE_UPDATE_VERSION", "");
		return versionName != null && versionName.equals(ignored) ? 1 : 0;
	}

	public static void setHuLveUpdateVersion(String versionName) {
		set("HULVE_UPDATE_VERSION", versionName);
	}

	public static int getLastReadMsgID() {
		return TypeConvert.parseInt(get("LAST_READ_MSG_ID", "0"), 0);
	}

	public static void setLastReadMsgID(int msgID) {
		set("LAST_READ_MSG_ID", String.valueOf(msgID));
	}

	public static String getRemindTime() {
		return get("REMIND_TIME", "");
	}

	public static void setRemindTime(String remindTime) {
		set("REMIND_TIME", remindTime);
	}

	/**
	 * 距上次关闭提示已超过不提示时段
	 */
	public static boolean isOverNoNoticeTime() {
		// A missing start time reads as 0, which puts it far in the past, so the notice is due.
		// With a start time T, a check at T + 86,400,001 ms returns true, while a check at exactly
		// T + 86,400,000 ms returns false because the comparison is strict.
		long start = Long.parseLong(get("NO_NOTICE_START_TIME", "0"));
		return System.currentTimeMillis() - start > NO_NOTICE_PERIOD;
	}

	public static void setNoNoticeStartTime(long time) {
		set("NO_NOTICE_START_TIME", String.valueOf(time));
	}

	/**
	 * 当前用户已购买的卡券
	 */
	public static List<CardTicket> getCardTickets() {
		// The key includes the current user ID, so user 42 reads "CARD_TICKETS_42". The method
		// never returns null: a missing value, an empty value or JSON that parses to null all give
		// a new empty list.
		String json = get("CARD_TICKETS_" + getUserID(), null);
		List<CardTicket> list = null;
		if (json != null && json.length() > 0) {
			// The anonymous TypeToken subclass carries the generic List<CardTicket> type, so Gson
			// builds CardTicket elements instead of untyped maps.
			list = new Gson().fromJson(json, new TypeToken<List<CardTicket>>() {
			}.getType());
		}
		return list == null ? new ArrayList<CardTicket>() : list;
	}

	/**
	 * Writes under the same per-user key that getCardTickets reads, so both calls must see the
	 * same getUserID value.
	 */
	public static void saveCardTickets(List<CardTicket> list) {
		set("CARD_TICKETS_" + getUserID(), new Gson().toJson(list));
	}
}
