/*
 * Holds a rule ID, a discount name and a BigDecimal points value, exposed read-only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.math.BigDecimal;

public class MemberCardRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ruleID;
	private String discountName;
	/**
	 * BigDecimal keeps exact decimal points; compare values with compareTo, since equals also
	 * checks scale, so 1.0 and 1.00 are not equal.
	 */
	private BigDecimal points;

	public int getRuleID() {
		return ruleID;
	}

	public String getDiscountName() {
		return discountName;
	}

	public BigDecimal getPoints() {
		return points;
	}
}
