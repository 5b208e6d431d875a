/*
 * Formats, compares and describes the date and time strings the app shows, plus a few
 * null-tolerant string helpers. Dates go through one private parse helper that returns null for
 * null or unparseable input. Callers turn that null into empty strings, false or 0 rather than
 * throwing. Day comparisons work by formatting both dates as yyyy-MM-dd in the default time zone
 * and comparing the text.
 */
package cn.com.pelrara.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.config.SysConfig;

/**
 * 字符串和时间文字
 */
public class StringUtil {

	/**
	 * Index 0 is unused so that day numbers 1 to 7 index the array directly.
	 */
	private static final String[] WEEK_DAYS = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * null、空串或 "null"
	 */
	public static boolean isNull2(String s) {
		// isNull runs first, so trim is never called on null.
		return isNull(s) || "null".equalsIgnoreCase(s.trim());
	}

	public static boolean isNullorSpace(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * null 转为 ""
	 */
	public static String getString(String s) {
		return s == null ? "" : s;
	}

	public static String substring(String s, int start, int end) {
		if (s == null) {
			return "";
		}
		// Bounds are clamped, so substring("abc", -1, 10) gives "abc", and start >= end gives "".
		start = Math.max(0, start);
		end = Math.min(s.length(), end);
		return start < end ? s.substring(start, end) : "";
	}

	public static String replaceString(String src, String from, String to) {
		if (src == null || from == null || to == null) {
			// If any argument is null, src is returned unchanged.
			return src;
		}
		return src.replace(from, to);
	}

	/**
	 * 车场名中的"通通"、"路路"标记换成"官方"
	 */
	public static String replaceTongTongOrLuluByOfficalTag(String name) {
		if (name == null) {
			return "";
		}
		return name.replace("通通", "官方").replace("路路", "官方");
	}

	/**
	 * 比较时段的开始和结束（HH:mm）
	 *
	 * @return 1 结束在当天；2 相隔不足1小时；3 结束在次日；4 时长等于24小时
	 */
	public static int compareTime(String start, String end) {
		// Inputs must look like "HH:mm"; a missing colon or a non-number throws.
		int s = minuteOfDay(start);
		int e = minuteOfDay(end);
		if (s == e) {
			return 4;
		}
		// An end earlier than start is moved to the next day; for example, 23:30 to 00:10 gives
		// 10+1440-1410 = 40, so the result is 2.
		int diff = e > s ? e - s : e + 24 * 60 - s;
		if (diff < 60) {
			return 2;
		}
		// For example, 08:00 to 18:00 gives 1, and 22:00 to 06:00 gives 3.
		return e > s ? 1 : 3;
	}

	private static int minuteOfDay(String hm) {
		String[] parts = hm.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/**
	 * 重复日 "1,3,5" 转为 "周一、周三、周五"
	 */
	public static String getCustomRepeat(String repeatStr) {
		if (repeatStr == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String day : repeatStr.split(",")) {
			// Non-numeric or out-of-range entries are skipped.
			int d = TypeConvert.parseInt(day, 0);
			if (d >= 1 && d <= 7) {
				if (sb.length() > 0) {
					sb.append("、");
				}
				sb.append(WEEK_DAYS[d]);
			}
		}
		return sb.toString();
	}

	/**
	 * 时长文字，如 "1天2小时3分钟"
	 */
	public static String getDuration(long ms) {
		// Partial minutes are dropped.
		return getDurationFromMin((int) (ms / 60000L));
	}

	public static String getDurationFromMin(int minutes) {
		// For example, 1563 minutes gives 1天2小时3分钟; zero gives 0分钟, because minutes are printed
		// when nothing else was.
		int days = minutes / (24 * 60);
		int hours = minutes % (24 * 60) / 60;
		int mins = minutes % 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (mins > 0 || sb.length() == 0) {
			sb.append(mins).append("分钟");
		}
		return sb.toString();
	}

	/**
	 * 两个时间（yyyy-MM-dd HH:mm:ss）之间的时长文字
	 */
	public static String getDatePoor(String start, String end) {
		Date s = parseDateTime(start);
		Date e = parseDateTime(end);
		if (s == null || e == null) {
			return "";
		}
		return getDuration(e.getTime() - s.getTime());
	}

	/**
	 * 相差的小时数（end - start）
	 */
	public static long getHourDiff(String start, String end) {
		// Integer division truncates, so 90 minutes gives 1 hour; unparseable input gives 0.
		return diffMillis(start, end) / (60 * 60 * 1000L);
	}

	/**
	 * 相差的分钟数（end - start）
	 */
	public static long getMinDiff(String start, String end) {
		return diffMillis(start, end) / (60 * 1000L);
	}

	private static long diffMillis(String start, String end) {
		Date s = parseDateTime(start);
		Date e = parseDateTime(end);
		if (s == null || e == null) {
			return 0;
		}
		return e.getTime() - s.getTime();
	}

	/**
	 * @return end 晚于 start
	 */
	public static boolean isAfter(String start, String end) {
		Date s = parseDateTime(start);
		Date e = parseDateTime(end);
		// Returns false if either side fails to parse.
		return s != null && e != null && e.after(s);
	}

	/**
	 * 时间（yyyy-MM-dd HH:mm:ss）晚于现在
	 */
	public static boolean isAfterNow(String time) {
		Date d = parseDateTime(time);
		return d != null && d.after(new Date());
	}

	/**
	 * 时间（yyyy-MM-dd HH:mm）晚于现在
	 */
	public static boolean isAfterNowHour(String time) {
		Date d = parse(time, Format.DATA_FORMAT_YMDHM_EN.toString());
		return d != null && d.after(new Date());
	}

	/**
	 * 日期（yyyy-MM-dd）早于今天
	 */
	public static boolean isBeforeToday(String day) {
		Date d = parse(day, Format.DATA_FORMAT_YMD_EN.toString());
		if (d == null) {
			return false;
		}
		// Today's midnight is found by formatting now as a date and parsing it back, so today
		// itself is not before today.
		return d.before(parse(formatDate(new Date(), Format.DATA_FORMAT_YMD_EN.toString()),
				Format.DATA_FORMAT_YMD_EN.toString()));
	}

	public static boolean isSameDay(Date a, Date b) {
		if (a == null || b == null) {
			return false;
		}
		String pattern = Format.DATA_FORMAT_YMD_EN.toString();
		return formatDate(a, pattern).equals(formatDate(b, pattern));
	}

	/**
	 * 友好时间：今天显示 HH:mm，昨天显示"昨天 HH:mm"，今年显示 MM-dd HH:mm，否则 yyyy-MM-dd
	 */
	public static String getfriendlyTime(Date date) {
		if (date == null) {
			return "";
		}
		Date now = new Date();
		if (isSameDay(date, now)) {
			return formatDate(date, "HH:mm");
		}
		Calendar c = Calendar.getInstance();
		// Stepping back a day through Calendar handles month and year boundaries.
		c.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(date, c.getTime())) {
			return "昨天 " + formatDate(date, "HH:mm");
		}
		// Same year but not today or yesterday.
		if (formatDate(date, "yyyy").equals(formatDate(now, "yyyy"))) {
			return formatDate(date, "MM-dd HH:mm");
		}
		return formatDate(date, Format.DATA_FORMAT_YMD_EN.toString());
	}

	/**
	 * 入场、离场截止时间：今天、明天或日期，加 HH:mm
	 */
	public static String getRentEnterOutTimeString(Date date) {
		if (date == null) {
			return "";
		}
		if (isSameDay(date, new Date())) {
			return "今天" + formatDate(date, "HH:mm");
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		if (isSameDay(date, c.getTime())) {
			return "明天" + formatDate(date, "HH:mm");
		}
		return formatDate(date, "MM月dd日HH:mm");
	}

	/**
	 * 时段出租的时段 "HH:mm-HH:mm"，结束不晚于开始时为"次日"
	 */
	public static String getLongRentTimeString(Date start, Date end) {
		if (start == null || end == null) {
			return "";
		}
		String s = formatDate(start, "HH:mm");
		String e = formatDate(end, "HH:mm");
		// Comparing the text works because both times are zero-padded to the same width; equal
		// times also count as the next day, for example 09:00-次日09:00.
		return s + "-" + (e.compareTo(s) <= 0 ? "次日" : "") + e;
	}

	/**
	 * 车位预约的租用时间
	 */
	public static String getRentTimeString(RentableParkingSpace space) {
		if (space == null || space.getStartTime() == null || space.getEndTime() == null) {
			return "";
		}
		// The end shows only its time on the same day as the start, otherwise the full date and
		// time.
		String end = isSameDay(space.getStartTime(), space.getEndTime())
				? formatDate(space.getEndTime(), "HH:mm")
				: formatDate(space.getEndTime(), Format.DATA_FORMAT_YMDHM_EN.toString());
		return formatDate(space.getStartTime(), Format.DATA_FORMAT_YMDHM_EN.toString()) + "至" + end;
	}

	/**
	 * 车位单价的单位，如 "元/60分钟"
	 */
	public static String getSpacePriceInfo(RentableParkingSpace space) {
		// Unlike getRentTimeString, space must not be null here.
		return String.format("元/%d分钟", space.getUnit());
	}

	/**
	 * 车辆进出场图片地址
	 */
	public static String getImageLoadURL(int recordID, int parkID) {
		// The server URL is used as a prefix as it is; no separator is added.
		return SysConfig.getServerURL() + "getRecordImage?recordID=" + recordID + "&parkID=" + parkID;
	}

	private static Date parseDateTime(String s) {
		return parse(s, Format.DATA_FORMAT_YMDHMS_EN.toString());
	}

	private static Date parse(String s, String pattern) {
		// Shared by every parsing method in this class; a null or unparseable string gives null.
		if (s == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
