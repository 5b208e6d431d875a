/*
 * Pairs a double discount with an int num as a plain mutable bean. Both fields stay 0 until their
 * setters run.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class DiscountItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private double discount;
	private int num;

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
