/*
 * Holds two doubles, an int unit and two discount strings; only price and unit have setters.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class RuleItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private double mprice;
	private double price;
	private int unit;
	/**
	 * Discounts are strings, not numbers, so they must be parsed before any arithmetic.
	 */
	private String mdiscount;
	private String discount;

	public double getMprice() {
		return mprice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public String getMdiscount() {
		return mdiscount;
	}

	public String getDiscount() {
		return discount;
	}
}
