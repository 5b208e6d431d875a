/*
 * Converts between dates and text using the patterns from Format, and shifts dates by days, months
 * or years through Calendar. A new SimpleDateFormat is built for each call.
 */
package cn.com.pelrara.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期转换和计算
 */
public class DateUtils {

	public static String dateTimeToStr(Date date) {
		return dateToFormatStr(date, Format.DATA_FORMAT_YMDHMS_EN.toString());
	}

	public static String dateToFormatStr(Date date, String pattern) {
		if (date == null) {
			// A null date formats to an empty string.
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * "yyyy-MM-dd" 转日期，失败返回 null
	 */
	public static Date strToDate(String str) {
		return parse(str, Format.DATA_FORMAT_YMD_EN.toString());
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转日期，失败返回 null
	 */
	public static Date strToDateTime(String str) {
		return parse(str, Format.DATA_FORMAT_YMDHMS_EN.toString());
	}

	private static Date parse(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			// SimpleDateFormat.parse(String) need not consume the whole text, so trailing text
			// after a match is ignored.
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date getDateBeforeOrAfterDays(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date getDateBeforeOrAfterMonthes(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static Date getDateBeforeOrAfterYears(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.add carries into larger fields and clamps the day; for example, one month after
		// Jan 31 is the last day of February.
		c.add(field, amount);
		return c.getTime();
	}
}
