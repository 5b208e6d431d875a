/*
 * Lists the date patterns used by DateUtils and StringUtil; toString returns the pattern itself,
 * which is how callers pass it to SimpleDateFormat.
 */
package cn.com.pelrara.util;

/**
 * 日期格式
 */
public enum Format {
	DATA_FORMAT_YMDHMS_EN("yyyy-MM-dd HH:mm:ss"),
	DATA_FORMAT_YMDHM_EN("yyyy-MM-dd HH:mm"),
	DATA_FORMAT_YMD_EN("yyyy-MM-dd"),
	DATA_FORMAT_YMD_CH("yyyy年MM月dd日"),
	DATA_FORMAT_HM("HH:mm");

	private final String pattern;

	Format(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public String toString() {
		return pattern;
	}
}
