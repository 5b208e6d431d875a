/*
 * Holds a coupon ID, a park ID, an app user ID and a unique string, read through getters only. No
 * setter or constructor assigns them, so any values come from reflection or deserialization.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class CouponQrCodeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int couponID;
	private int parkID;
	private int appUserID;
	private String unique;

	public int getCouponID() {
		return couponID;
	}

	public int getParkID() {
		return parkID;
	}

	public int getAppUserID() {
		return appUserID;
	}

	public String getUnique() {
		return unique;
	}
}
