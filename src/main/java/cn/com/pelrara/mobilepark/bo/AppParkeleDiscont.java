/*
 * Electronic discount ticket: IDs, code, name, use text, plate, park, business and operator names,
 * a discount type, a validity time, and status, used and give flags. Code, name, use text, park
 * name, type and validity have setters. CardTicket extends this class and calls setValidTime(Date)
 * from its String overload. The remaining fields come only from deserialization or reflection.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppParkeleDiscont implements Serializable {

	private static final long serialVersionUID = 1L;

	private int eleDiscountID;
	private int issueID;
	private String discountCode;
	private String discountName;
	private String useDesc;
	private String plate;
	private String parkName;
	private String businessName;
	private String parkOperatorName;
	private int discountType;
	/**
	 * CardTicket's String overload of setValidTime writes null here when its input does not parse,
	 * so readers must allow for a null validity.
	 */
	private Date validTime;
	/**
	 * status, hasused and giveFlag are separate int codes; this class does not keep them
	 * consistent with each other.
	 */
	private int status;
	private int hasused;
	private int giveFlag;

	public int getEleDiscountID() {
		return eleDiscountID;
	}

	public int getIssueID() {
		return issueID;
	}

	public String getDiscountCode() {
		return discountCode;
	}

	public void setDiscountCode(String discountCode) {
		this.discountCode = discountCode;
	}

	public String getDiscountName() {
		return discountName;
	}

	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}

	public String getUseDesc() {
		return useDesc;
	}

	public void setUseDesc(String useDesc) {
		this.useDesc = useDesc;
	}

	public String getPlate() {
		return plate;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getParkOperatorName() {
		return parkOperatorName;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public Date getValidTime() {
		return validTime;
	}

	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}

	public int getStatus() {
		return status;
	}

	public int getHasused() {
		return hasused;
	}

	public int getGiveFlag() {
		return giveFlag;
	}
}
