/*
 * Holds the current temperature and weather condition as display strings. Gson fills the two
 * private fields by their JSON names, and WeatherAssistant discards a result where either one is
 * null.
 */
package cn.com.pelrara.mobilepark.home.weather;

import java.io.Serializable;

/**
 * 当前天气：温度（如"26°C"）和天气状况（如"多云转晴"）
 */
public class WeatherBO implements Serializable {
    private String curTemp;
    private String tianQiInfo;

    public String getCurTemp() {
        return curTemp;
    }

    public void setCurTemp(String curTemp) {
        this.curTemp = curTemp;
    }

    public String getTianQiInfo() {
        return tianQiInfo;
    }

    public void setTianQiInfo(String tianQiInfo) {
        this.tianQiInfo = tianQiInfo;
    }
}
