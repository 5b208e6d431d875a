/*
 * Validates phone numbers, plates, emails and nicknames with regular expressions. Phone and plate
 * patterns are read from shared preferences first, and built-in defaults are used when they are
 * missing or empty.
 */
package cn.com.pelrara.util;

import java.util.regex.Pattern;

import cn.com.pelrara.util.sharedpref.SharedPrefTool;

/**
 * 格式校验。手机号和车牌的正则由服务器下发（登录时保存在 "regInfo"），未下发时用默认值
 */
public class RegularExpression {

	private static final String PROVINCES = "京津沪渝冀晋辽吉黑苏浙皖闽赣鲁豫鄂湘粤琼川贵云陕甘青蒙桂藏宁新";
	private static final String DEFAULT_TEL = "^1\\d{10}$";
	/**
	 * The default plate is 7 characters: a province character, a letter, four letters or digits,
	 * and one final letter, digit or marker character.
	 */
	private static final String DEFAULT_PLATE = "^[" + PROVINCES + "][A-Z][A-Z0-9]{4}[A-Z0-9挂学警港澳]$";
	/**
	 * The new-energy default is 8 characters: a province character, a letter, then six letters or
	 * digits.
	 */
	private static final String DEFAULT_PLATE_NEW_ENERGY = "^[" + PROVINCES + "][A-Z][A-Z0-9]{6}$";

	public static boolean isTeleNo(String telNo) {
		if (telNo == null) {
			return false;
		}
		String reg = SharedPrefTool.getValue("regInfo", "phoneNumberReg", null);
		if (reg == null || reg.length() == 0) {
			reg = DEFAULT_TEL;
		}
		// Pattern.matches requires the whole string to match.
		return Pattern.matches(reg, telNo);
	}

	/**
	 * @param mode 0 普通车牌（7位），1 新能源车牌（8位）
	 */
	public static boolean isPlate(String plate, int mode) {
		if (plate == null) {
			return false;
		}
		int length = mode == 1 ? 8 : 7;
		// Length is checked before any regex, so a stored pattern cannot accept another length.
		if (plate.length() != length) {
			return false;
		}
		// One stored pattern serves both modes; the mode only chooses the default and the required
		// length.
		String reg = SharedPrefTool.getValue("regInfo", "plateNumberRegExp", null);
		if (reg == null || reg.length() == 0) {
			reg = mode == 1 ? DEFAULT_PLATE_NEW_ENERGY : DEFAULT_PLATE;
		}
		return Pattern.matches(reg, plate);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 昵称：1到16位中文、字母、数字或下划线
	 */
	public static boolean isUserName(String userName) {
		return userName != null && Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,16}$", userName);
	}
}
