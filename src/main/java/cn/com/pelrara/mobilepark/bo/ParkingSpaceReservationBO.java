/*
 * Describes one parking-space reservation. It holds park, reservation and rent IDs, enter and
 * leave record IDs, many int state codes, a keep time, an amount validity time, an advance
 * payment, coordinates, six Date values, and name, plate, region and space code strings. Every
 * field is read-only, so callers cannot adjust the object after it is loaded.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class ParkingSpaceReservationBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int parkID;
	private int reservationID;
	private int rentID;
	private int rentType;
	private int state;
	/**
	 * Both record IDs are ints that default to 0, so a missing record reads the same as ID 0.
	 */
	private int enterRecordID;
	private int leaveRecordID;
	/**
	 * An int, while amountValidTime below is a long; this class fixes neither unit.
	 */
	private int reservationKeepTime;
	/**
	 * Three separate state codes; this class does not derive any of them from another.
	 */
	private int rentState;
	private int appState;
	private int intelligentLockState;
	private int type;
	private int renewalFlag;
	private int myCreatedBill;
	private long amountValidTime;
	/**
	 * A double money value, so arithmetic on it is subject to binary rounding.
	 */
	private double advancedPaid;
	private double coordinateX;
	private double coordinateY;
	private Date startTime;
	private Date createTime;
	private Date endTime;
	private Date billTime;
	/**
	 * One of six Dates; each getter returns the stored Date object, so mutating it changes this
	 * reservation.
	 */
	private Date systemTime;
	private Date rentEndTime;
	private String parkName;
	private String plate;
	private String regionName;
	private String parkingSpaceCode;

	public int getParkID() {
		return parkID;
	}

	public int getReservationID() {
		return reservationID;
	}

	public int getRentID() {
		return rentID;
	}

	public int getRentType() {
		return rentType;
	}

	public int getState() {
		return state;
	}

	public int getEnterRecordID() {
		return enterRecordID;
	}

	public int getLeaveRecordID() {
		return leaveRecordID;
	}

	public int getReservationKeepTime() {
		return reservationKeepTime;
	}

	public int getRentState() {
		return rentState;
	}

	public int getAppState() {
		return appState;
	}

	public int getIntelligentLockState() {
		return intelligentLockState;
	}

	public int getType() {
		return type;
	}

	public int getRenewalFlag() {
		return renewalFlag;
	}

	public int getMyCreatedBill() {
		return myCreatedBill;
	}

	public long getAmountValidTime() {
		return amountValidTime;
	}

	public double getAdvancedPaid() {
		return advancedPaid;
	}

	public double getCoordinateX() {
		return coordinateX;
	}

	public double getCoordinateY() {
		return coordinateY;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Date getBillTime() {
		return billTime;
	}

	public Date getSystemTime() {
		return systemTime;
	}

	public Date getRentEndTime() {
		return rentEndTime;
	}

	public String getParkName() {
		return parkName;
	}

	public String getPlate() {
		return plate;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getParkingSpaceCode() {
		return parkingSpaceCode;
	}
}
