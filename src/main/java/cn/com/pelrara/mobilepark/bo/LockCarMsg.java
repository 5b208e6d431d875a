/*
 * Carries a message title, time and text with a lock flag, a plate and a park ID, read through
 * getters only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class LockCarMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgTitle;
	private Date msgTime;
	private String msg;
	/**
	 * An int flag whose codes are not defined in this class; it stays 0 when not filled.
	 */
	private int lockflag;
	private String plate;
	private int parkID;

	public String getMsgTitle() {
		return msgTitle;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public String getMsg() {
		return msg;
	}

	public int getLockflag() {
		return lockflag;
	}

	public String getPlate() {
		return plate;
	}

	public int getParkID() {
		return parkID;
	}
}
