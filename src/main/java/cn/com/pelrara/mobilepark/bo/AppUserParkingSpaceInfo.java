/*
 * One park's view for a user: the user's AppParkingSpace entries there, the park name, ID and
 * address, support flags for visitor registration and plate change, a region count, the user's
 * auth type, a used count and a list of AppAuthFunc entries. All fields are read-only, so the
 * lists come straight from deserialization and are null when omitted.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.List;

public class AppUserParkingSpaceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AppParkingSpace> parkingSpaceData;
	private String parkName;
	private int parkID;
	private String address;
	private int supportVistorRegistration;
	private int supportChangePlate;
	private int regionNum;
	private int userAuthType;
	private int haveUsedNum;
	private List<AppAuthFunc> funcList;

	public List<AppParkingSpace> getParkingSpaceData() {
		return parkingSpaceData;
	}

	public String getParkName() {
		return parkName;
	}

	public int getParkID() {
		return parkID;
	}

	public String getAddress() {
		return address;
	}

	public int getSupportVistorRegistration() {
		return supportVistorRegistration;
	}

	public int getSupportChangePlate() {
		return supportChangePlate;
	}

	public int getRegionNum() {
		return regionNum;
	}

	public int getUserAuthType() {
		return userAuthType;
	}

	public int getHaveUsedNum() {
		return haveUsedNum;
	}

	public List<AppAuthFunc> getFuncList() {
		return funcList;
	}
}
