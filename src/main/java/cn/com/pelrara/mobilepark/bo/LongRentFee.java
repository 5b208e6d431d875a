/*
 * Combines an AppBill with several Date values, minute and type counts, a park ID, a pay type and
 * a double unit fee. Only payType can be changed after the object is filled; every other field is
 * read-only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class LongRentFee implements Serializable {

	private static final long serialVersionUID = 1L;

	private AppBill appBill;
	private Date createTime;
	private Date systemTime;
	private Date rentEndTime;
	private Date startTime;
	private Date endTime;
	/**
	 * Whole minutes held in an int, so fractions of a minute cannot be represented.
	 */
	private int longRentPayMinutes;
	private int longRentTimeType;
	private int type;
	private int parkID;
	private int payType;
	/**
	 * A double, so fee arithmetic on it is subject to binary rounding, unlike the BigDecimal fees
	 * elsewhere in this package.
	 */
	private double unitFee;

	public AppBill getAppBill() {
		return appBill;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getSystemTime() {
		return systemTime;
	}

	public Date getRentEndTime() {
		return rentEndTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getLongRentPayMinutes() {
		return longRentPayMinutes;
	}

	public int getLongRentTimeType() {
		return longRentTimeType;
	}

	public int getType() {
		return type;
	}

	public int getParkID() {
		return parkID;
	}

	public int getPayType() {
		return payType;
	}

	/**
	 * The only setter, letting a caller record the chosen payment type on an object that is
	 * otherwise read-only.
	 */
	public void setPayType(int payType) {
		this.payType = payType;
	}

	public double getUnitFee() {
		return unitFee;
	}
}
