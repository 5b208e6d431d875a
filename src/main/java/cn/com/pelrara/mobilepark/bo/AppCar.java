/*
 * Serializable record of one car as the app sees it: plate, brand and model, lock and state codes,
 * the park it is tied to, and its last known coordinates and record time. Plate, brand, model, ID,
 * lock, state, park ID, roadside flag, park name and last order info have setters, so app code can
 * change them after loading. The other fields have only getters. All int fields default to 0 and
 * the doubles to 0.0 when never filled.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppCar implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plateNo;
	private String carBrand;
	private String carModel;
	private int carID;
	/**
	 * isLock, carState and the other int status fields hold raw codes; this class does not check
	 * their range.
	 */
	private int isLock;
	private int carState;
	private int parkID;
	private int inRoadSidePark;
	private int userType;
	private String parkName;
	private String lastOrderInfo;
	private int parkMember;
	private int appState;
	private int certificateState;
	private String stayParkingspaceCode;
	/**
	 * lastCoordX and lastCoordY are plain doubles, so if they are never filled they read as 0.0,
	 * 0.0 rather than null; only lastRecordTime can be null.
	 */
	private double lastCoordX;
	private double lastCoordY;
	private Date lastRecordTime;

	public String getPlateNo() {
		return plateNo;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public int getCarID() {
		return carID;
	}

	public void setCarID(int carID) {
		this.carID = carID;
	}

	public int getIsLock() {
		return isLock;
	}

	public void setIsLock(int isLock) {
		this.isLock = isLock;
	}

	public int getCarState() {
		return carState;
	}

	public void setCarState(int carState) {
		this.carState = carState;
	}

	public int getParkID() {
		return parkID;
	}

	public void setParkID(int parkID) {
		this.parkID = parkID;
	}

	public int getInRoadSidePark() {
		return inRoadSidePark;
	}

	public void setInRoadSidePark(int inRoadSidePark) {
		this.inRoadSidePark = inRoadSidePark;
	}

	public int getUserType() {
		return userType;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getLastOrderInfo() {
		return lastOrderInfo;
	}

	public void setLastOrderInfo(String lastOrderInfo) {
		this.lastOrderInfo = lastOrderInfo;
	}

	public int getParkMember() {
		return parkMember;
	}

	public int getAppState() {
		return appState;
	}

	public int getCertificateState() {
		return certificateState;
	}

	public String getStayParkingspaceCode() {
		return stayParkingspaceCode;
	}

	public double getLastCoordX() {
		return lastCoordX;
	}

	public double getLastCoordY() {
		return lastCoordY;
	}

	public Date getLastRecordTime() {
		return lastRecordTime;
	}
}
