package cn.com.pelrara.util.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.bo.ServiceItemIndex;

/**
 * SharedPreferences 读写工具，文件名由调用方给出
 */
public class SharedPrefTool {

	private static SharedPreferences getSP(String spName) {
		return PelraraApplication.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public static void setValue(String spName, String key, String value) {
		getSP(spName).edit().putString(key, value).commit();
	}

	public static String getValue(String spName, String key, String def) {
		return getSP(spName).getString(key, def);
	}

	public static void deleteValue(String spName, String key) {
		getSP(spName).edit().remove(key).commit();
	}

	public static void clear(String spName) {
		getSP(spName).edit().clear().commit();
	}

	/**
	 * 消息索引以JSON保存
	 */
	public static ServiceItemIndex getMsgIndexValue(String spName, String key) {
		String json = getValue(spName, key, null);
		if (json == null || json.length() == 0) {
			return null;
		}
		return new Gson().fromJson(json, ServiceItemIndex.class);
	}
}
