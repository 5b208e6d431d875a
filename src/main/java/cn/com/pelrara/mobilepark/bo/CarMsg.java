/*
 * Car message with a title, time, content and plate, the car ID and state, a type, the park ID and
 * name, a record ID and time, a message source type and a parking space code. Title, time,
 * content, plate and type have setters, so app code can build a message locally as well as receive
 * one. The rest stay at null or 0 unless deserialization fills them.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class CarMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgTitle;
	private Date msgTime;
	private String content;
	private String plate;
	private int carID;
	private int carState;
	private int type;
	private int parkID;
	private String parkName;
	private int recordID;
	/**
	 * recordTime is separate from msgTime and can be null even when msgTime is set.
	 */
	private Date recordTime;
	private int messageSourceType;
	private String parkingSpaceCode;

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public int getCarID() {
		return carID;
	}

	public int getCarState() {
		return carState;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getParkID() {
		return parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public int getRecordID() {
		return recordID;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public int getMessageSourceType() {
		return messageSourceType;
	}

	public String getParkingSpaceCode() {
		return parkingSpaceCode;
	}
}
