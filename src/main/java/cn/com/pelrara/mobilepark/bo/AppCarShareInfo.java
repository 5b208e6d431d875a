/*
 * Read-only link between a user ID, a shared user ID and a share phone number string; the fields
 * stay at null or 0 unless deserialization fills them.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppCarShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shareTelNo;
	private int userID;
	private int shareUserID;

	public String getShareTelNo() {
		return shareTelNo;
	}

	public int getUserID() {
		return userID;
	}

	public int getShareUserID() {
		return shareUserID;
	}
}
