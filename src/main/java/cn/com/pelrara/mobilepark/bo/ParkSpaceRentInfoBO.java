/*
 * Describes one rental offer for a parking space, all read-only. It holds a pause flag, a state, a
 * BigDecimal unit fee and unit, a type, and the space, park and rent IDs. It also holds time
 * period, start, end, remark and tenant plate strings.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ParkSpaceRentInfoBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pauseFlag;
	private int state;
	/**
	 * Exact BigDecimal, unlike the double unitFee in RentableParkingSpace.
	 */
	private BigDecimal unitFee;
	private int unit;
	private int type;
	private int parkingSpaceID;
	private int parkID;
	private int rentID;
	private String timePeriod;
	/**
	 * Start and end are strings here, not Dates, so they must be parsed before they can be
	 * compared as times.
	 */
	private String startTime;
	private String endTime;
	private String rentRemark;
	private String tenantPlate;

	public int getPauseFlag() {
		return pauseFlag;
	}

	public int getState() {
		return state;
	}

	public BigDecimal getUnitFee() {
		return unitFee;
	}

	public int getUnit() {
		return unit;
	}

	public int getType() {
		return type;
	}

	public int getParkingSpaceID() {
		return parkingSpaceID;
	}

	public int getParkID() {
		return parkID;
	}

	public int getRentID() {
		return rentID;
	}

	public String getTimePeriod() {
		return timePeriod;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getRentRemark() {
		return rentRemark;
	}

	public String getTenantPlate() {
		return tenantPlate;
	}
}
