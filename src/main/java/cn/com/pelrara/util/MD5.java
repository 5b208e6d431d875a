/*
 * Produces lower-case hexadecimal MD5 digests of raw bytes or of login credentials.
 */
package cn.com.pelrara.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 登录密码加密：style 1 为账号和密码一起加密，其他为只加密密码。结果为小写十六进制
	 */
	public static String encrypt(String user, String pwd, int style) {
		// Style 1 hashes the user name followed directly by the password; for example, "ab" and
		// "12" hash "ab12".
		String content = style == 1 ? user + pwd : pwd;
		try {
			return getMessageDigest(content.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return getMessageDigest(content.getBytes());
		}
	}

	/**
	 * 字节的MD5，小写十六进制
	 */
	public static String getMessageDigest(byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255 so %02x gives two digits; for
				// example, -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
