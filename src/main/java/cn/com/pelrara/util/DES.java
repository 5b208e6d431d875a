/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding. Ciphertext is carried as
 * Base64 and plaintext as UTF-8. Both directions build their cipher through cipher(), and both log
 * any failure and return null.
 */
package cn.com.pelrara.util;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import java.io.IOException;

/**
 * DES 加解密（二维码内容），密文为Base64
 */
public class DES {

	private static final String TAG = DES.class.getSimpleName();
	/** 密钥：占位值，与发码方约定的密钥不在代码中 */
	private static final String KEY = "DES_KEY_PLACEHOLDER";

	public static String getKey() {
		return KEY;
	}

	public static String encrypt(String data, String key) {
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 text on a single line.
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "encrypt", e);
			return null;
		}
	}

	/**
	 * @return 解密失败时为 null（调用者按可能抛出 IOException 处理）
	 */
	public static String decrypt(String data, String key) throws IOException {
		try {
			// DEFAULT decoding accepts both wrapped and unwrapped Base64.
			byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "decrypt", e);
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 form and throws if there are fewer,
		// which reaches the caller as a null result.
		DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}
