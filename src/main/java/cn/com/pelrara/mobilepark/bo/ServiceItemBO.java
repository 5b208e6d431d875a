/*
 * Mutable holder for one message item. It holds position, ID, type, subtype, style, type flag and
 * version ints; title, content, object and image strings; a time; an extend type with one extend
 * value; and a list of AppMsgDetail entries. Every field has a getter and a setter, and the
 * setters store what they are given without checks.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ServiceItemBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int defaulting to 0; no setter in this class checks its range.
	 */
	private int savepos;
	private int msgID;
	private int msgType;
	private int msgSubType;
	private int msgStyle;
	private int msgTypeFlag;
	private int version;
	private String msgTitle;
	private String msgContent;
	private Date msgTime;
	/**
	 * A plain string; this class does not parse it into an object.
	 */
	private String msgObject;
	private String imgUrl;
	private int extendType;
	/**
	 * Only one extend value slot; nothing in this class ties its contents to extendType.
	 */
	private String extendValue1;
	private List<AppMsgDetail> msgDetails;

	public int getSavepos() {
		return savepos;
	}

	public void setSavepos(int savepos) {
		this.savepos = savepos;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgSubType() {
		return msgSubType;
	}

	public void setMsgSubType(int msgSubType) {
		this.msgSubType = msgSubType;
	}

	public int getMsgStyle() {
		return msgStyle;
	}

	public void setMsgStyle(int msgStyle) {
		this.msgStyle = msgStyle;
	}

	public int getMsgTypeFlag() {
		return msgTypeFlag;
	}

	public void setMsgTypeFlag(int msgTypeFlag) {
		this.msgTypeFlag = msgTypeFlag;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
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

	public Date getMsgTime() {
		return msgTime;
	}

	/**
	 * Stores the Date reference it is given, so later changes to that Date show here.
	 */
	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgObject() {
		return msgObject;
	}

	public void setMsgObject(String msgObject) {
		this.msgObject = msgObject;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getExtendType() {
		return extendType;
	}

	public void setExtendType(int extendType) {
		this.extendType = extendType;
	}

	public String getExtendValue1() {
		return extendValue1;
	}

	public void setExtendValue1(String extendValue1) {
		this.extendValue1 = extendValue1;
	}

	public List<AppMsgDetail> getMsgDetails() {
		return msgDetails;
	}

	/**
	 * Stores the list reference it is given, so the caller and this object share one list; passing
	 * null makes getMsgDetails return null.
	 */
	public void setMsgDetails(List<AppMsgDetail> msgDetails) {
		this.msgDetails = msgDetails;
	}
}
