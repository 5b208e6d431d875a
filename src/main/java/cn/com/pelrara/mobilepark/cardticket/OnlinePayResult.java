/*
 * Serializable read-only order result carrying an Alipay request string, an order code and WeChat
 * pay parameters in a WxPayResult.
 */
package cn.com.pelrara.mobilepark.cardticket;

import java.io.Serializable;

/**
 * 购券下单结果（data 中的 getOnlinePayResult）
 */
public class OnlinePayResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String alipayRequestString;
	private String orderCode;
	private WxPayResult wxpay;

	public String getAlipayRequestString() {
		return alipayRequestString;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public WxPayResult getWxpay() {
		return wxpay;
	}
}
