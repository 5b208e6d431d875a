/*
 * Serializable account record holding a phone number, app token, user ID, password, user name, a
 * list of AppCar, free-password info and an int extra state. The password can be set but has no
 * getter here. userID, cars and freePasswordInfo have only getters.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.List;

public class UserBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String telNo;
	private String appToken;
	private int userID;
	private AppFreePasswordInfo freePasswordInfo;
	private String password;
	private String userName;
	private List<AppCar> cars;
	private int extraState;

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public int getUserID() {
		return userID;
	}

	public AppFreePasswordInfo getFreePasswordInfo() {
		return freePasswordInfo;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns the stored list itself, which may be null; any change made to it changes this
	 * object.
	 */
	public List<AppCar> getCars() {
		return cars;
	}

	public int getExtraState() {
		return extraState;
	}

	public void setExtraState(int extraState) {
		this.extraState = extraState;
	}
}
