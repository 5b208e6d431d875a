/*
 * Pairs a request (plate, park name, content and creation time) with its reply text and reply
 * time, all read-only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class RequestReply implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plate;
	private String parkName;
	private String content;
	private Date createTime;
	private String reply;
	/**
	 * Null when never filled; check it before formatting, as with reply.
	 */
	private Date replyTime;

	public String getPlate() {
		return plate;
	}

	public String getParkName() {
		return parkName;
	}

	public String getContent() {
		return content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public String getReply() {
		return reply;
	}

	public Date getReplyTime() {
		return replyTime;
	}
}
