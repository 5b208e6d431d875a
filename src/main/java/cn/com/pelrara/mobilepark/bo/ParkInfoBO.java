/*
 * Mutable holder that pairs a park's ID, name, uid string and data type with a message: a type
 * code, a time, a title and text.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class ParkInfoBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int parkID;
	private String parkName;
	/**
	 * A string identifier kept apart from the int parkID; the two are not checked against each
	 * other.
	 */
	private String parkUID;
	/**
	 * An int code whose values this class does not set out; it defaults to 0.
	 */
	private int dataType;
	private int type;
	/**
	 * setMsgTime stores the Date reference it is given, so later changes to that Date show here.
	 */
	private Date msgTime;
	private String msgTitle;
	private String msg;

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

	public String getParkUID() {
		return parkUID;
	}

	public void setParkUID(String parkUID) {
		this.parkUID = parkUID;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
