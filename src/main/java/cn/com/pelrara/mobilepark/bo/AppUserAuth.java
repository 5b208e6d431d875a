/*
 * Read-only user authorization entry with an auth type ID, a state code and a park ID; unfilled
 * ints read as 0.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppUserAuth implements Serializable {

	private static final long serialVersionUID = 1L;

	private int authTypeID;
	private int state;
	private int parkID;

	public int getAuthTypeID() {
		return authTypeID;
	}

	public int getState() {
		return state;
	}

	public int getParkID() {
		return parkID;
	}
}
