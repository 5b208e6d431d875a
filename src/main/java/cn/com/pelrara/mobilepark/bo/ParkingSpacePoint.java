/*
 * Holds three strings, a feature point, a floor and a name, all read-only. Floor is text, so it
 * sorts and compares as text.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class ParkingSpacePoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String featurePoint;
	private String floor;
	private String name;

	public String getFeaturePoint() {
		return featurePoint;
	}

	public String getFloor() {
		return floor;
	}

	public String getName() {
		return name;
	}
}
