/*
 * General app message with an ID, type string and flag, time, title, content, image URL string,
 * detail content and a local display type, each with a getter and setter. The payload for a
 * particular kind of message sits in msgData as an untyped JSON tree. This lets one message class
 * serve every kind, and readers pick payload members out by key.
 */
package cn.com.pelrara.mobilepark.bo;

import com.google.gson.JsonObject;
import java.io.Serializable;
import java.util.Date;

public class AppMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgType;
	/**
	 * msgData is a Gson JsonObject, so its members are looked up by name at read time; a missing
	 * key only shows up then, not when the message is built.
	 */
	private JsonObject msgData;
	private int msgID;
	private int msgTypeFlag;
	private Date msgTime;
	private String msgTitle;
	private String msgContent;
	private String imgUrls;
	private String detailContents;
	private int localShowType;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public JsonObject getMsgData() {
		return msgData;
	}

	public void setMsgData(JsonObject msgData) {
		this.msgData = msgData;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getMsgTypeFlag() {
		return msgTypeFlag;
	}

	public void setMsgTypeFlag(int msgTypeFlag) {
		this.msgTypeFlag = msgTypeFlag;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(String imgUrls) {
		this.imgUrls = imgUrls;
	}

	public String getDetailContents() {
		return detailContents;
	}

	public void setDetailContents(String detailContents) {
		this.detailContents = detailContents;
	}

	public int getLocalShowType() {
		return localShowType;
	}

	public void setLocalShowType(int localShowType) {
		this.localShowType = localShowType;
	}
}
