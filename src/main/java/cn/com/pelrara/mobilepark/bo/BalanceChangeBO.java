/*
 * Read-only record of one balance change: type and bill type codes, plate, bill code, park and
 * space, stay duration text, and the amount changed, unit price, unit and status. It also carries
 * the bill time, rent start and end, book time, and start and end times. These Date fields
 * describe different periods, and any left unfilled reads as null.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class BalanceChangeBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private int billType;
	private String plate;
	private String billCode;
	private String parkName;
	private String parkingSpaceCode;
	/**
	 * stayDuration is ready-made text, not a number, so it cannot be summed or compared as a
	 * length of time without parsing.
	 */
	private String stayDuration;
	private Date billTime;
	private Date rentStartTime;
	private Date rentEndTime;
	private Date bookTime;
	private Date startTime;
	private Date endTime;
	/**
	 * changeBalance is a double; this class does not fix its sign or unit.
	 */
	private double changeBalance;
	private double unitPrice;
	private int unit;
	private int status;

	public int getType() {
		return type;
	}

	public int getBillType() {
		return billType;
	}

	public String getPlate() {
		return plate;
	}

	public String getBillCode() {
		return billCode;
	}

	public String getParkName() {
		return parkName;
	}

	public String getParkingSpaceCode() {
		return parkingSpaceCode;
	}

	public String getStayDuration() {
		return stayDuration;
	}

	public Date getBillTime() {
		return billTime;
	}

	public Date getRentStartTime() {
		return rentStartTime;
	}

	public Date getRentEndTime() {
		return rentEndTime;
	}

	public Date getBookTime() {
		return bookTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public double getChangeBalance() {
		return changeBalance;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public int getUnit() {
		return unit;
	}

	public int getStatus() {
		return status;
	}
}
