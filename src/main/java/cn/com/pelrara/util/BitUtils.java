package cn.com.pelrara.util;

/**
 * 位运算工具
 */
public class BitUtils {

	/**
	 * 取 value 的第 bit 位（从1开始，第1位为最低位）
	 *
	 * @return 0 或 1
	 */
	public static int getBitValue(int value, int bit) {
		return (value >> (bit - 1)) & 1;
	}
}
