/*
 * Builds a request signature from the parameters sorted by name, joined as name=value pairs with
 * the secret appended, and MD5-hashed into upper-case hex.
 */
package cn.com.pelrara.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 请求签名：参数按名称排序后拼成 k1=v1&k2=v2...&key=密钥，取MD5（大写）
 */
public class Signature {

	public static String getSign(Map<String, ?> params, String secret) {
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			Object value = params.get(key);
			// Null or empty values are left out entirely, name included.
			if (value == null || "".equals(value.toString())) {
				continue;
			}
			sb.append(key).append('=').append(value).append('&');
		}
		sb.append("key=").append(secret);
		// Style 0 hashes only the second argument; for example, {b=2, a=1} hashes "a=1&b=2&key="
		// followed by the secret.
		String md5 = MD5.encrypt("", sb.toString(), 0);
		return md5 == null ? "" : md5.toUpperCase();
	}
}
