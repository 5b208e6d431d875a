/*
 * Carries a message title, time and text about a reservation, with the park's app state, park ID,
 * plate, region name, space code and reservation ID. All are read-only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class ParkingSpaceReservationMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgTitle;
	private Date msgTime;
	private String msg;
	private int parkAppState;
	private int parkID;
	private String plate;
	private String regionName;
	private String parkingSpaceCode;
	/**
	 * Defaults to 0 when absent, so 0 cannot be told apart from a missing reservation ID.
	 */
	private int reservationID;

	public String getMsgTitle() {
		return msgTitle;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public String getMsg() {
		return msg;
	}

	public int getParkAppState() {
		return parkAppState;
	}

	public int getParkID() {
		return parkID;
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

	public int getReservationID() {
		return reservationID;
	}
}
