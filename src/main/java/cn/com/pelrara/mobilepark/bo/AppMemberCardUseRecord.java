/*
 * Read-only record of one member card use: rule and deduction type codes, the points deducted, a
 * remark, the use time, and the discount name and code.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class AppMemberCardUseRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ruleType;
	private int deductionType;
	/**
	 * deductionPoints is a BigDecimal, unlike the double points in AppMemberCardRule, so it keeps
	 * exact decimal digits but is null when not filled.
	 */
	private BigDecimal deductionPoints;
	private String remark;
	private Date useTime;
	private String discountName;
	private String discountCode;

	public int getRuleType() {
		return ruleType;
	}

	public int getDeductionType() {
		return deductionType;
	}

	public BigDecimal getDeductionPoints() {
		return deductionPoints;
	}

	public String getRemark() {
		return remark;
	}

	public Date getUseTime() {
		return useTime;
	}

	public String getDiscountName() {
		return discountName;
	}

	public String getDiscountCode() {
		return discountCode;
	}
}
