/*
 * Serializable read-only snapshot of one unpaid parking record. It holds the plate, the park, the
 * parking space, start and end times as strings, two BigDecimal amounts, two image URLs and an int
 * of supported pay types. There are no setters, so values come from outside this class's methods.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.math.BigDecimal;

public class UnpayRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private int recordID;
	private String plate;
	private int parkID;
	private String parkName;
	private String parkingSpaceCode;
	private String startTime;
	private String endTime;
	/**
	 * total and should are BigDecimal, so compare them with compareTo rather than equals; equals
	 * also weighs scale, so 2.0 and 2.00 are not equal.
	 */
	private BigDecimal total;
	private BigDecimal should;
	private String plateURL;
	private String panoramaURL;
	private int supportPayType;

	public int getRecordID() {
		return recordID;
	}

	public String getPlate() {
		return plate;
	}

	public int getParkID() {
		return parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public String getParkingSpaceCode() {
		return parkingSpaceCode;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public BigDecimal getShould() {
		return should;
	}

	public String getPlateURL() {
		return plateURL;
	}

	public String getPanoramaURL() {
		return panoramaURL;
	}

	public int getSupportPayType() {
		return supportPayType;
	}
}
