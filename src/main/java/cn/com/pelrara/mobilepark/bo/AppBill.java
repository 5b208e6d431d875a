/*
 * Serializable bill holding its type and status, amounts (total and paid as BigDecimal, freeMoney
 * as double), creation and system times, bill code and id, park, payment options, and lists of
 * discounts and unpaid records. Every field is read through a getter, and only discountList can be
 * replaced after creation, through setDiscountList. Amounts that need exact decimals use
 * BigDecimal, so callers must compare them with compareTo, not equals, when the scale may differ.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class AppBill implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private int status;
	private String title;
	private BigDecimal total;
	private BigDecimal paid;
	private double freeMoney;
	private Date createTime;
	private Date systemTime;
	private String appBillCode;
	private int appBillID;
	private int isOffLineBill;
	private int isPrintInvoice;
	private String ps1;
	private String parkName;
	private int parkID;
	private String extra;
	private int paymentNoticeMinute;
	private int supportPayType;
	/**
	 * The only list that can be replaced after the bill is built, through setDiscountList.
	 */
	private List<ParkEleDiscount> discountList;
	private List<UnpayRecord> unpayRecordList;
	private int payForOtherFlag;
	private String imageURLs;
	private int parkingTime;

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public BigDecimal getPaid() {
		return paid;
	}

	public double getFreeMoney() {
		return freeMoney;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getSystemTime() {
		return systemTime;
	}

	public String getAppBillCode() {
		return appBillCode;
	}

	public int getAppBillID() {
		return appBillID;
	}

	public int getIsOffLineBill() {
		return isOffLineBill;
	}

	public int getIsPrintInvoice() {
		return isPrintInvoice;
	}

	public String getPs1() {
		return ps1;
	}

	public String getParkName() {
		return parkName;
	}

	public int getParkID() {
		return parkID;
	}

	public String getExtra() {
		return extra;
	}

	public int getPaymentNoticeMinute() {
		return paymentNoticeMinute;
	}

	public int getSupportPayType() {
		return supportPayType;
	}

	public List<ParkEleDiscount> getDiscountList() {
		return discountList;
	}

	public List<UnpayRecord> getUnpayRecordList() {
		return unpayRecordList;
	}

	public int getPayForOtherFlag() {
		return payForOtherFlag;
	}

	public String getImageURLs() {
		return imageURLs;
	}

	public int getParkingTime() {
		return parkingTime;
	}

	// Callers hand in the usedDiscounts list under either element type.
	public void setDiscountList(List discountList) {
		this.discountList = discountList;
	}
}
