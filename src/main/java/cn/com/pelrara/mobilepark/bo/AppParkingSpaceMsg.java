/*
 * Read-only parking space message naming a park and carrying the time, text, park ID and parking
 * space ID; an unfilled ID reads as 0.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppParkingSpaceMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String parkName;
	private Date msgTime;
	private String msg;
	private int parkID;
	private int parkingSpaceID;

	public String getParkName() {
		return parkName;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public String getMsg() {
		return msg;
	}

	public int getParkID() {
		return parkID;
	}

	public int getParkingSpaceID() {
		return parkingSpaceID;
	}
}
