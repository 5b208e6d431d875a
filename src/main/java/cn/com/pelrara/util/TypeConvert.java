/*
 * Parses strings into int or double after trimming, and returns the caller's default instead of
 * throwing when the input is null or can't be parsed.
 */
package cn.com.pelrara.util;

/**
 * 字符串转数值，失败时返回默认值
 */
public class TypeConvert {

	public static int parseInt(String value, int def) {
		if (value == null) {
			return def;
		}
		try {
			// Trimming first means " 42 " parses to 42, while "4.2" or an empty string falls back
			// to def.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double parseDouble(String value, double def) {
		if (value == null) {
			return def;
		}
		try {
			// Double.parseDouble also accepts forms such as "1e3" or "NaN", and these are returned
			// rather than defaulted.
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
