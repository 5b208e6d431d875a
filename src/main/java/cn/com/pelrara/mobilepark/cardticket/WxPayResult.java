/*
 * Serializable read-only set of WeChat Pay request fields, all strings: app ID, merchant ID,
 * prepay ID, nonce string, timestamp, package value and signature.
 */
package cn.com.pelrara.mobilepark.cardticket;

import java.io.Serializable;

/**
 * 购券微信支付参数
 */
public class WxPayResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appID;
	private String mchID;
	private String prepayID;
	private String noncestr;
	/**
	 * The timestamp is a String, not a number, so it is passed on as given without conversion.
	 */
	private String timestamp;
	private String packageValue;
	private String sign;

	public String getAppID() {
		return appID;
	}

	public String getMchID() {
		return mchID;
	}

	public String getPrepayID() {
		return prepayID;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getSign() {
		return sign;
	}
}
