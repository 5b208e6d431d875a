/*
 * Read-only view of one park linked to a car: park ID and name, an isFav int flag and the list of
 * AppNewAuthType entries for it; the list is null when not filled.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.List;

public class AppMyCarParkInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int parkID;
	private String parkName;
	private int isFav;
	private List<AppNewAuthType> authList;

	public int getParkID() {
		return parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public int getIsFav() {
		return isFav;
	}

	public List<AppNewAuthType> getAuthList() {
		return authList;
	}
}
