/*
 * Read-only authorization type bound to one park: type ID and name, a noNeedPlate flag, apply key,
 * state code, and the park ID and name. Unlike AppNewAuthType, it carries its own park, so a flat
 * list of these can span several parks.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppParkAuthType implements Serializable {

	private static final long serialVersionUID = 1L;

	private int authTypeID;
	private String authTypeName;
	private int noNeedPlate;
	private String applyKey;
	private int state;
	private int parkID;
	private String parkName;

	public int getAuthTypeID() {
		return authTypeID;
	}

	public String getAuthTypeName() {
		return authTypeName;
	}

	public int getNoNeedPlate() {
		return noNeedPlate;
	}

	public String getApplyKey() {
		return applyKey;
	}

	public int getState() {
		return state;
	}

	public int getParkID() {
		return parkID;
	}

	public String getParkName() {
		return parkName;
	}
}
