/*
 * Serializable extra details for a parking bill: entry and exit times, the parking amount, a long
 * amountValidTime and the parking time, all read through getters only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class AppBillExtra_1 implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date inTime;
	private Date outTime;
	private BigDecimal parkingAmount;
	private long amountValidTime;
	/**
	 * Integer rather than int, so getParkingTime can return null when the value is unset, and
	 * callers that unbox it must check first.
	 */
	private Integer parkingTime;

	public Date getInTime() {
		return inTime;
	}

	public Date getOutTime() {
		return outTime;
	}

	public BigDecimal getParkingAmount() {
		return parkingAmount;
	}

	public long getAmountValidTime() {
		return amountValidTime;
	}

	public Integer getParkingTime() {
		return parkingTime;
	}
}
