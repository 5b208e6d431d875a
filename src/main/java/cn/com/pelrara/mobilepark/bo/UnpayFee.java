/*
 * Mutable serializable pair of a record ID and an int pay type.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class UnpayFee implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as a String here, while UnpayRecord keeps recordID as an int, so callers convert
	 * between the two.
	 */
	private String recordID;
	private int payType;

	public String getRecordID() {
		return recordID;
	}

	public void setRecordID(String recordID) {
		this.recordID = recordID;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
}
