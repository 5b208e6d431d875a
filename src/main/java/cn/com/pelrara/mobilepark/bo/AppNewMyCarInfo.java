/*
 * Read-only view of a car: plate, brand, model, ID, lock and state codes and an in-park flag, plus
 * a list of AppMyCarParkInfo. Each of those lists auth types, which gives a car, park and auth
 * type tree. Only isLock has a setter, so the lock code is the one field app code can change after
 * loading.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.List;

public class AppNewMyCarInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plate;
	private String carBrand;
	private String carModel;
	private int carID;
	private int isLock;
	private int carState;
	private int inPark;
	private List<AppMyCarParkInfo> parkInfo;

	public String getPlate() {
		return plate;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public String getCarModel() {
		return carModel;
	}

	public int getCarID() {
		return carID;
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

	public int getInPark() {
		return inPark;
	}

	public List<AppMyCarParkInfo> getParkInfo() {
		return parkInfo;
	}
}
