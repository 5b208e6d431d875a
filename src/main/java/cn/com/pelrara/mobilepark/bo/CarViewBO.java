/*
 * Car view data with an image URL, plate, an isRoadside int and a start time kept as a String
 * rather than parsed into a Date; all four can be set by app code.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class CarViewBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imgUrl;
	private String plate;
	private int isRoadside;
	private String startTime;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public void setIsRoadside(int isRoadside) {
		this.isRoadside = isRoadside;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
