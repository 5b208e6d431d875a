/*
 * Read-only visitor message: title, time and text, plus a visitor ID, an int type and the visitor
 * time. The visitor time is a Date separate from msgTime, and unfilled fields read as null or 0.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppVisitorMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgTitle;
	private Date msgTime;
	private String msg;
	private int visitorID;
	private int type;
	private Date visitorTime;

	public String getMsgTitle() {
		return msgTitle;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public String getMsg() {
		return msg;
	}

	public int getVisitorID() {
		return visitorID;
	}

	public int getType() {
		return type;
	}

	public Date getVisitorTime() {
		return visitorTime;
	}
}
