/*
 * Read-only car certification message with a title, time, text and an int certificateState; with
 * no setters or constructor, its fields are filled only by reflection or deserialization.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppCarAuthMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgTitle;
	private Date msgTime;
	private String msg;
	private int certificateState;

	public String getMsgTitle() {
		return msgTitle;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public String getMsg() {
		return msg;
	}

	public int getCertificateState() {
		return certificateState;
	}
}
