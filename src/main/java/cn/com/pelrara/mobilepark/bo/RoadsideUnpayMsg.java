/*
 * Carries a message time and content with a record ID and a park ID, all read-only; both IDs
 * default to 0 when not filled.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class RoadsideUnpayMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date msgTime;
	private String content;
	private int recordID;
	private int parkID;

	public Date getMsgTime() {
		return msgTime;
	}

	public String getContent() {
		return content;
	}

	public int getRecordID() {
		return recordID;
	}

	public int getParkID() {
		return parkID;
	}
}
