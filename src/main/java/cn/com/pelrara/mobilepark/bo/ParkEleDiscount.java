/*
 * Holds a discount name and code with an int hasUsed flag, all read-only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class ParkEleDiscount implements Serializable {

	private static final long serialVersionUID = 1L;

	private String discountName;
	private String discountCode;
	/**
	 * An int rather than a boolean; its codes are not defined here, and it defaults to 0.
	 */
	private int hasUsed;

	public String getDiscountName() {
		return discountName;
	}

	public String getDiscountCode() {
		return discountCode;
	}

	public int getHasUsed() {
		return hasUsed;
	}
}
