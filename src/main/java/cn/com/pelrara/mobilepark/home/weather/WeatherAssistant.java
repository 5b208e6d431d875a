/*
 * Parses a weather JSON string with Gson into a WeatherBO. It returns null for null or empty
 * input, for a parse exception (which is logged), or when the temperature or condition is missing,
 * so callers need only a null check.
 */
package cn.com.pelrara.mobilepark.home.weather;

import android.util.Log;

import com.google.gson.Gson;

/**
 * 解析服务器返回的天气信息（weatherResult）
 */
public class WeatherAssistant {
    private static final String TAG = WeatherAssistant.class.getSimpleName();

    /**
     * @param json 天气JSON，如 {"curTemp":"26°C","tianQiInfo":"晴"}
     * @return 天气，无法解析或缺少温度/天气状况时返回null
     */
    public WeatherBO getWeather(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            WeatherBO bo = new Gson().fromJson(json, WeatherBO.class);
            if (bo == null || bo.getCurTemp() == null || bo.getTianQiInfo() == null) {
                return null;
            }
            return bo;
        } catch (Exception e) {
            Log.e(TAG, "[getWeather]", e);
            return null;
        }
    }
}
