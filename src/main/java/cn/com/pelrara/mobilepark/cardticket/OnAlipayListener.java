/*
 * Callback that receives the Alipay order string and its order code to start a payment.
 */
package cn.com.pelrara.mobilepark.cardticket;

/**
 * 拿到支付宝支付串后发起支付
 */
public interface OnAlipayListener {
	void alipay(String aliPayString, String orderCode);
}
