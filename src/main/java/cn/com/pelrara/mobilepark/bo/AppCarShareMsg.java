/*
 * Read-only car-share message with a title, a time and content text; with no setters, the fields
 * are filled only by deserialization or reflection.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppCarShareMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgTitle;
	private Date msgTime;
	private String msgContent;

	public String getMsgTitle() {
		return msgTitle;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public String getMsgContent() {
		return msgContent;
	}
}
