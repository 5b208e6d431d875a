/*
 * Reads typed values out of a response's data map; each getter accepts a null map.
 */
package cn.com.pelrara.util;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;

/**
 * 读取 ResultInfo 的 data 中的值
 */
public class ResultInfoUtil {

    /** 取值的文本，无此键时为 null */
    public static String getAsString(Map<String, Object> data, String key) {
        Object value = data == null ? null : data.get(key);
        return value == null ? null : value.toString();
    }

    /** 取整数值，无此键或不是数字时为 0 */
    public static int getAsInt(Map<String, Object> data, String key) {
        Object value = data == null ? null : data.get(key);
        // intValue truncates, so 3.9 becomes 3; a string such as "5" is not a Number and gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** 把 data 中的列表转换成 type 所指的列表，无此键时为 null */
    public static <T> List<T> getAsList(Map<String, Object> data, String key, Type type) {
        Object value = data == null ? null : data.get(key);
        if (value == null) {
            return null;
        }
        // Round-trips the value through a Gson tree, so the maps and lists from earlier parsing
        // become the element type named by type.
        return DataAccessFacade.gson.fromJson(DataAccessFacade.gson.toJsonTree(value), type);
    }
}
