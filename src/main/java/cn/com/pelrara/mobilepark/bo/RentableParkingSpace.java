/*
 * Describes a parking space offered for rent. It holds rent, park and space IDs, names and codes,
 * type and unit codes, a double unit fee, long-rent and overtime counts, a keep time, a time
 * period string and seven Date values. Only parkName and appState have setters, so a caller can
 * relabel the park or update the app state on an object already filled; the rest stays as loaded.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class RentableParkingSpace implements Serializable {

	private static final long serialVersionUID = 1L;

	private int rentID;
	private int parkID;
	private String parkName;
	private String parkingSpaceCode;
	private int parkingSpaceID;
	private String regionName;
	private int appState;
	private int rentType;
	private int type;
	private int unit;
	/**
	 * A double, unlike the BigDecimal unitFee in ParkSpaceRentInfoBO, so totals computed from it
	 * can carry rounding error.
	 */
	private double unitFee;
	private int longRentTimeType;
	private int longRentPayMinutes;
	/**
	 * overTimeMinutes and rentOvertimeTimes are separate ints; this class does not relate one to
	 * the other.
	 */
	private int overTimeMinutes;
	private int rentOvertimeTimes;
	private int reservationKeepTime;
	/**
	 * A string beside the Date start and end below; it is not parsed here.
	 */
	private String timePeriod;
	private Date startTime;
	private Date endTime;
	private Date systemTime;
	/**
	 * Independent of rentEndTime at the end of the list; the two Dates are not checked against
	 * each other.
	 */
	private Date longRentEndTime;
	private Date createTime;
	private Date rentEndTime;

	public int getRentID() {
		return rentID;
	}

	public int getParkID() {
		return parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getParkingSpaceCode() {
		return parkingSpaceCode;
	}

	public int getParkingSpaceID() {
		return parkingSpaceID;
	}

	public String getRegionName() {
		return regionName;
	}

	public int getAppState() {
		return appState;
	}

	/**
	 * Setter with no range check; any int is accepted.
	 */
	public void setAppState(int appState) {
		this.appState = appState;
	}

	public int getRentType() {
		return rentType;
	}

	public int getType() {
		return type;
	}

	public int getUnit() {
		return unit;
	}

	public double getUnitFee() {
		return unitFee;
	}

	public int getLongRentTimeType() {
		return longRentTimeType;
	}

	public int getLongRentPayMinutes() {
		return longRentPayMinutes;
	}

	public int getOverTimeMinutes() {
		return overTimeMinutes;
	}

	public int getRentOvertimeTimes() {
		return rentOvertimeTimes;
	}

	public int getReservationKeepTime() {
		return reservationKeepTime;
	}

	public String getTimePeriod() {
		return timePeriod;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Date getSystemTime() {
		return systemTime;
	}

	public Date getLongRentEndTime() {
		return longRentEndTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getRentEndTime() {
		return rentEndTime;
	}
}
