/*
 * Read-only message with a title, time and text plus a list of RentableParkingSpace entries. The
 * getter returns the held list itself, so it is null when not filled and changes made through it
 * affect this message.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AppParkingSpaceManualPublishMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgTitle;
	private Date msgTime;
	private String msg;
	private List<RentableParkingSpace> rentableList;

	public String getMsgTitle() {
		return msgTitle;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public String getMsg() {
		return msg;
	}

	public List<RentableParkingSpace> getRentableList() {
		return rentableList;
	}
}
