/*
 * Read-only rent message for a parking space: title, time and text, the park name and ID, the
 * space code and ID, the plate and a rentID. A single message thus names both the space, by code
 * and by ID, and the rent it concerns.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppParkingSpaceRentMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgTitle;
	private Date msgTime;
	private String msg;
	private String parkName;
	private int parkID;
	private String parkingSpaceCode;
	private int parkingSpaceID;
	private String plate;
	/**
	 * rentID reads as 0 when the source omits it.
	 */
	private int rentID;

	public String getMsgTitle() {
		return msgTitle;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public String getMsg() {
		return msg;
	}

	public String getParkName() {
		return parkName;
	}

	public int getParkID() {
		return parkID;
	}

	public String getParkingSpaceCode() {
		return parkingSpaceCode;
	}

	public int getParkingSpaceID() {
		return parkingSpaceID;
	}

	public String getPlate() {
		return plate;
	}

	public int getRentID() {
		return rentID;
	}
}
