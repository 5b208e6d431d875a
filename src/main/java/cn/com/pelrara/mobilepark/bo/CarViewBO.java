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

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public int getIsRoadside() {
		return isRoadside;
	}

	public void setIsRoadside(int isRoadside) {
		this.isRoadside = isRoadside;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
