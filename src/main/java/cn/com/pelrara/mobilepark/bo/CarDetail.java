/*
 * Read-only detail of one car: plate, park name, user type, certificate, car and lock states, an
 * in-park flag and a list of AppCarShareInfo entries. The list is null when the source omits it.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.List;

public class CarDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plate;
	private String parkName;
	private int userType;
	private int carCertificateState;
	private int carState;
	private int isLock;
	private int inPark;
	private List<AppCarShareInfo> carShareInfo;

	public String getPlate() {
		return plate;
	}

	public String getParkName() {
		return parkName;
	}

	public int getUserType() {
		return userType;
	}

	public int getCarCertificateState() {
		return carCertificateState;
	}

	public int getCarState() {
		return carState;
	}

	public int getIsLock() {
		return isLock;
	}

	public int getInPark() {
		return inPark;
	}

	public List<AppCarShareInfo> getCarShareInfo() {
		return carShareInfo;
	}
}
