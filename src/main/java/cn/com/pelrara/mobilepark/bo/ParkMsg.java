/*
 * Carries a message title, time and text with a park name and three URL strings: an image, a park
 * image and a detail link. All are read-only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class ParkMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgTitle;
	private Date msgTime;
	private String msg;
	private String parkName;
	private String imgUrl;
	private String parkImageUrl;
	/**
	 * Stored as a plain string; this class does not check that it is a well-formed URL.
	 */
	private String detailUrl;

	public String getMsgTitle() {
		return msgTitle;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public String getMsg() {
		return msg;
	}

	public String getParkName() {
		return parkName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getParkImageUrl() {
		return parkImageUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
