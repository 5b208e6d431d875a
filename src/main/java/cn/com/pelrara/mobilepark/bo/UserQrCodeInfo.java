/*
 * Serializable payload for a user's QR code: app user ID, user name, phone number and a list of
 * plate strings. appUserID and userName can only be written here.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.List;

public class UserQrCodeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int appUserID;
	private String userName;
	private String telNO;
	private List<String> plates;

	public void setAppUserID(int appUserID) {
		this.appUserID = appUserID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTelNO() {
		return telNO;
	}

	public void setTelNO(String telNO) {
		this.telNO = telNO;
	}

	public List<String> getPlates() {
		return plates;
	}

	/**
	 * Keeps the caller's list reference, so later edits to that list show through this object.
	 */
	public void setPlates(List<String> plates) {
		this.plates = plates;
	}
}
