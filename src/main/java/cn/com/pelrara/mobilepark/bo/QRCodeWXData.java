/*
 * Holds an app user ID, a park ID and a discount ID, all read-only ints that default to 0 when not
 * filled.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class QRCodeWXData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int appUserID;
	private int parkID;
	private int discountID;

	public int getAppUserID() {
		return appUserID;
	}

	public int getParkID() {
		return parkID;
	}

	public int getDiscountID() {
		return discountID;
	}
}
