/*
 * Describes a parking lot: ID, name, address, a uid string, x/y coordinates, entrance and border
 * strings, space counts, several int flags, rate text and a daily money ceiling. ID, name, the
 * favourite flag and the entrance index have setters, so a caller can adjust those four on an
 * object already filled. Every other field is read-only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class Park implements Serializable {

	private static final long serialVersionUID = 1L;

	private int parkID;
	private String parkName;
	private String address;
	private String uid;
	private int dataType;
	private double coordinateX;
	private double coordinateY;
	/**
	 * Entrance coordinates are kept as one unparsed string, unlike the two double coordinates
	 * above.
	 */
	private String coordinateEntrance;
	/**
	 * Also an unparsed string; this class does no parsing of it.
	 */
	private String border;
	/**
	 * Four separate int counts; nothing in this class keeps them consistent with each other, so
	 * check each one where it is used.
	 */
	private int spaceCount;
	private int totalCount;
	private int rentCount;
	private int longRentCount;
	private int rentSwitch;
	private int isRoadSide;
	private int appState;
	private int isFav;
	/**
	 * Has a setter, so it can change after loading; it is an int with no range check here.
	 */
	private int entranceIndex;
	private String rateInfo;
	private String standard;
	/**
	 * A double with no cap or range check in this class.
	 */
	private double dayMoneyCeiling;

	public int getParkID() {
		return parkID;
	}

	public void setParkID(int parkID) {
		this.parkID = parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getAddress() {
		return address;
	}

	public String getUid() {
		return uid;
	}

	public int getDataType() {
		return dataType;
	}

	public double getCoordinateX() {
		return coordinateX;
	}

	public double getCoordinateY() {
		return coordinateY;
	}

	public String getCoordinateEntrance() {
		return coordinateEntrance;
	}

	public String getBorder() {
		return border;
	}

	public int getSpaceCount() {
		return spaceCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getRentCount() {
		return rentCount;
	}

	public int getLongRentCount() {
		return longRentCount;
	}

	public int getRentSwitch() {
		return rentSwitch;
	}

	public int getIsRoadSide() {
		return isRoadSide;
	}

	public int getAppState() {
		return appState;
	}

	public int getIsFav() {
		return isFav;
	}

	public void setIsFav(int isFav) {
		this.isFav = isFav;
	}

	public int getEntranceIndex() {
		return entranceIndex;
	}

	public void setEntranceIndex(int entranceIndex) {
		this.entranceIndex = entranceIndex;
	}

	public String getRateInfo() {
		return rateInfo;
	}

	public String getStandard() {
		return standard;
	}

	public double getDayMoneyCeiling() {
		return dayMoneyCeiling;
	}
}
