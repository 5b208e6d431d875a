/*
 * Serializable read-only record of one visitor-car entry. It holds IDs for the visit, park and
 * operator, several int codes for visitor type, state, time type, sex and parking-space locking,
 * and the plate, unit, park name and visitor phone. Every time value is a String, and a QR code
 * string is included as well.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class VisitCar implements Serializable {

	private static final long serialVersionUID = 1L;

	private int visitID;
	private int parkID;
	private int operatorID;
	private int visitorType;
	private int visitState;
	private int visitTimeType;
	private int visitorsex;
	private int lockParkingSpace;
	private String plate;
	private String carUnit;
	private String parkName;
	private String visitTime;
	/**
	 * Renaming any field changes its serialized form, so lower-case names such as visitstarttime
	 * and visitendtime must stay exactly as spelled.
	 */
	private String visitstarttime;
	private String visitendtime;
	private String inTime;
	private String outTime;
	private String createTime;
	private String visitorPhone;
	private String qrcode;
	/**
	 * An int code, unlike the string timestamps above; this class does not check its range.
	 */
	private int isVisited;

	public int getVisitID() {
		return visitID;
	}

	public int getParkID() {
		return parkID;
	}

	public int getOperatorID() {
		return operatorID;
	}

	public int getVisitorType() {
		return visitorType;
	}

	public int getVisitState() {
		return visitState;
	}

	public int getVisitTimeType() {
		return visitTimeType;
	}

	public int getVisitorsex() {
		return visitorsex;
	}

	public int getLockParkingSpace() {
		return lockParkingSpace;
	}

	public String getPlate() {
		return plate;
	}

	public String getCarUnit() {
		return carUnit;
	}

	public String getParkName() {
		return parkName;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public String getVisitstarttime() {
		return visitstarttime;
	}

	public String getVisitendtime() {
		return visitendtime;
	}

	public String getInTime() {
		return inTime;
	}

	public String getOutTime() {
		return outTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getVisitorPhone() {
		return visitorPhone;
	}

	public String getQrcode() {
		return qrcode;
	}

	public int getIsVisited() {
		return isVisited;
	}
}
