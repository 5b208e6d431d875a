/*
 * Read-only member card rule: its ID, a points amount and a value, both doubles, plus deduction
 * and rule type codes. Because points and value are doubles, sums of them are subject to binary
 * rounding.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppMemberCardRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ruleID;
	private double points;
	private double value;
	private int deductionType;
	private int ruleType;

	public int getRuleID() {
		return ruleID;
	}

	public double getPoints() {
		return points;
	}

	public double getValue() {
		return value;
	}

	public int getDeductionType() {
		return deductionType;
	}

	public int getRuleType() {
		return ruleType;
	}
}
