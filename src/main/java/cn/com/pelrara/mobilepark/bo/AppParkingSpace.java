/*
 * One parking space of a user: park and space IDs, a user ID, park name, space code, region,
 * plate, rent remark, and int codes for use type, status, rent state, overdue, charge type,
 * supported pay type and payment unit, plus a validity end time and a double price. Park ID, space
 * ID, park name, space code and use type have setters so app code can build or adjust an entry.
 * The rest are read-only. Lists of these are carried by AppUserParkingSpaceInfo.parkingSpaceData.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppParkingSpace implements Serializable {

	private static final long serialVersionUID = 1L;

	private int parkID;
	private int parkingSpaceID;
	private int userID;
	private String parkName;
	private String parkingSpaceCode;
	private String regionName;
	private String plate;
	private String rentRemark;
	private int useType;
	private int status;
	private int rentState;
	private int overdue;
	/**
	 * validEndTime stays null if never filled, so callers reading it must allow for null.
	 */
	private Date validEndTime;
	private int chargeType;
	private int supportPayType;
	private int paymentUnit;
	/**
	 * price is a double, so decimal amounts such as 0.1 are stored inexactly.
	 */
	private double price;

	public int getParkID() {
		return parkID;
	}

	public void setParkID(int parkID) {
		this.parkID = parkID;
	}

	public int getParkingSpaceID() {
		return parkingSpaceID;
	}

	public void setParkingSpaceID(int parkingSpaceID) {
		this.parkingSpaceID = parkingSpaceID;
	}

	public int getUserID() {
		return userID;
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

	public void setParkingSpaceCode(String parkingSpaceCode) {
		this.parkingSpaceCode = parkingSpaceCode;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getPlate() {
		return plate;
	}

	public String getRentRemark() {
		return rentRemark;
	}

	public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}

	public int getStatus() {
		return status;
	}

	public int getRentState() {
		return rentState;
	}

	public int getOverdue() {
		return overdue;
	}

	public Date getValidEndTime() {
		return validEndTime;
	}

	public int getChargeType() {
		return chargeType;
	}

	public int getSupportPayType() {
		return supportPayType;
	}

	public int getPaymentUnit() {
		return paymentUnit;
	}

	public double getPrice() {
		return price;
	}
}
