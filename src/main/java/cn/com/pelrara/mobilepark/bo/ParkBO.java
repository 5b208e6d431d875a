/*
 * Holds only a park's ID, name and address, read-only. It is a smaller shape than Park, with no
 * coordinates or counts.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class ParkBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int parkID;
	private String parkName;
	private String address;

	public int getParkID() {
		return parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public String getAddress() {
		return address;
	}
}
