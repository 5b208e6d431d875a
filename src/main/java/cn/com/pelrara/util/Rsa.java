/*
 * Verifies a SHA1-with-RSA signature over UTF-8 content against an X.509-encoded public key, with
 * key and signature in Base64. Any null input or exception yields false.
 */
package cn.com.pelrara.util;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA 验签（SHA1WithRSA，公钥和签名为Base64）
 */
public class Rsa {

	private static final String TAG = Rsa.class.getSimpleName();
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * @return 签名与内容、公钥相符
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		if (content == null || sign == null || publicKey == null) {
			return false;
		}
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// X509EncodedKeySpec expects the DER SubjectPublicKeyInfo encoding of the key.
			byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(pubKey);
			signature.update(content.getBytes("UTF-8"));
			// verify returns false when the signature does not match; decoding or key errors land
			// in the catch.
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "doCheck", e);
			return false;
		}
	}
}
