/*
 * Holds limits for an order on one parking space: latest and start delay times, minimum and
 * maximum units, and maximum days, months and years. It also holds a time status code and the park
 * ID, space ID and space code.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class ParkingSpaceOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date maxDelayTime;
	private Date startDelayTime;
	/**
	 * Nothing in this class checks that minUnits is at most maxUnits, so callers must not assume
	 * it.
	 */
	private int minUnits;
	private int maxUnits;
	/**
	 * Three separate caps, one per calendar unit, each defaulting to 0 when not filled.
	 */
	private int maxDay;
	private int maxMonth;
	private int maxYear;
	private int spaceTimeStatus;
	private int parkID;
	private int parkingSpaceID;
	private String parkingSpaceCode;

	public Date getMaxDelayTime() {
		return maxDelayTime;
	}

	public Date getStartDelayTime() {
		return startDelayTime;
	}

	public int getMinUnits() {
		return minUnits;
	}

	public int getMaxUnits() {
		return maxUnits;
	}

	public int getMaxDay() {
		return maxDay;
	}

	public int getMaxMonth() {
		return maxMonth;
	}

	public int getMaxYear() {
		return maxYear;
	}

	public int getSpaceTimeStatus() {
		return spaceTimeStatus;
	}

	public int getParkID() {
		return parkID;
	}

	public int getParkingSpaceID() {
		return parkingSpaceID;
	}

	public String getParkingSpaceCode() {
		return parkingSpaceCode;
	}
}
