/*
 * Builds the URL-encoded payment request for the bank payment, either wrapped in an app-launch URI
 * or as plain form parameters. It can also POST such parameters to a URL on a background thread.
 * createPayString percent-encodes its two inputs through encode, and its flag-2 output fits the
 * form content type that uploadParam declares.
 */
package cn.com.pelrara.util;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 招商银行一网通支付
 */
public class YiWangTongUtil {

	private static final String TAG = YiWangTongUtil.class.getSimpleName();

	/**
	 * 生成支付请求
	 *
	 * @param payString 支付请求数据
	 * @param sign      签名
	 * @param flag      1 为调起一网通App的地址，2 为网页支付提交的参数
	 */
	public static String createPayString(String payString, String sign, int flag) {
		// Both values are URL-encoded so that an '&' or '=' inside the JSON or the signature can't
		// split the query. A null value becomes an empty field; for example, a null sign gives
		// "&sign=&charset=utf-8".
		String data = "jsonRequestData=" + encode(payString) + "&sign=" + encode(sign) + "&charset=utf-8";
		// Any flag other than 1, not only 2, returns the bare parameter string.
		if (flag == 1) {
			return "cmbmobilebank://CMBLS/FunctionJump?action=gofuncn&funcid=200013&serverid=CMBEUserPay"
					+ "&requesttype=post&cmb_app_trans_parms_start=here&" + data;
		}
		return data;
	}

	/**
	 * 后台提交参数到一网通网页支付
	 */
	public static void uploadParam(final String params, final String url) {
		// The call returns at once and the caller gets no result: the outcome is only logged, as
		// the response code or the exception.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(params.getBytes("UTF-8"));
					out.close();
					// Reading the response code completes the exchange and waits for the server's
					// reply.
					Log.i(TAG, "uploadParam: " + conn.getResponseCode());
				} catch (Exception e) {
					Log.e(TAG, "uploadParam", e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Never throws. Null input encodes as an empty string, and an encoding failure also yields an
	 * empty string.
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
