/*
 * Thin JSON helpers that delegate to DataAccessFacade's shared Gson, so beans are converted with
 * the same settings as the network layer's parsing.
 */
package cn.com.pelrara.util.netutil;

import java.lang.reflect.Type;
import java.util.List;

import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;

/**
 * Gson 转换工具，与 DataAccessFacade 使用同一个 Gson（同一日期格式）
 */
public class GsonUtil {

    public static String bean2json(Object bean) {
        return DataAccessFacade.gson.toJson(bean);
    }

    public static <T> T json2bean(String json, Class<T> cls) {
        return DataAccessFacade.gson.fromJson(json, cls);
    }

    public static <T> List<T> jsonToList(String json, Type type) {
        return DataAccessFacade.gson.fromJson(json, type);
    }
}
