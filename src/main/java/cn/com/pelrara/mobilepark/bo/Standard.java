/*
 * Serializable read-only record of one charging rule: a date type, start and end times as strings,
 * a charge type, a fee, an int unit and a stair string.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class Standard implements Serializable {

	private static final long serialVersionUID = 1L;

	private int dateType;
	private String startTime;
	private String endTime;
	private int chargeType;
	/**
	 * The fee is held as a String, so callers must parse it before any arithmetic.
	 */
	private String fee;
	private int unit;
	private String stair;

	public int getDateType() {
		return dateType;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getChargeType() {
		return chargeType;
	}

	public String getFee() {
		return fee;
	}

	public int getUnit() {
		return unit;
	}

	public String getStair() {
		return stair;
	}
}
