/*
 * MyAliPayHandler calls exactly one of these methods per result, chosen by resultStatus 9000, 8000
 * or other.
 */
package cn.com.pelrara.mobilepark.cardticket;

import java.util.Map;

/**
 * 支付宝支付结果回调，参数为结果串解析出的 resultStatus / result / memo
 */
public interface OnPaidListener {
	void onPaying(Map<String, String> params);

	void onSuccess(Map<String, String> params);

	void onFail(Map<String, String> params);
}
