/*
 * Carries one parking order: plate, park, order code and status, several times, money amounts as
 * doubles, and payment-channel payloads including a WxPayResult. Most fields are read-only. The
 * pay type, the yiwangtong pay type and the charge instruction have setters, so a caller can fill
 * them in on an object that is already loaded. A shared static map turns a status number, written
 * as a string, into its display label.
 */
package cn.com.pelrara.mobilepark.bo;

import cn.com.pelrara.mobilepark.cardticket.WxPayResult;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OrderBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plate;
	private int parkID;
	private String parkName;
	private String orderCode;
	private int orderStatus;
	private Date createTime;
	private Date inTime;
	private Date systemTime;
	/**
	 * A long, unlike the int counts elsewhere; this class does not fix its unit.
	 */
	private long amountValidTime;
	private long parkingTime;
	/**
	 * All money values in this class are doubles, so arithmetic across them can carry binary
	 * rounding error.
	 */
	private double amountPayable;
	private double amount;
	private double freeMoney;
	private double onlineFreeMoney;
	private double memberFreeMoney;
	private double advPaid;
	private int isRoadside;
	private int isApplyLeave;
	private String parkRemark;
	/**
	 * One string, not a list; this class does not define how several URLs are joined in it.
	 */
	private String imageURLs;
	private int supportPayType;
	private int payType;
	/**
	 * Kept separate from payType and settable on its own, so the two can hold different values.
	 */
	private int yiwangtongPayType;
	private String yiwangtongPayString;
	private String chargeInterfaceInstruction;
	private String alipayString;
	private String bestPayString;
	private String prepay_id;
	private String errCode;
	private String paySign;
	/**
	 * Nested payment result object; it is null when never filled.
	 */
	private WxPayResult wxPayData;

	public String getPlate() {
		return plate;
	}

	public int getParkID() {
		return parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getInTime() {
		return inTime;
	}

	public Date getSystemTime() {
		return systemTime;
	}

	public long getAmountValidTime() {
		return amountValidTime;
	}

	public long getParkingTime() {
		return parkingTime;
	}

	public double getAmountPayable() {
		return amountPayable;
	}

	public double getAmount() {
		return amount;
	}

	public double getFreeMoney() {
		return freeMoney;
	}

	public double getOnlineFreeMoney() {
		return onlineFreeMoney;
	}

	public double getMemberFreeMoney() {
		return memberFreeMoney;
	}

	public double getAdvPaid() {
		return advPaid;
	}

	public int getIsRoadside() {
		return isRoadside;
	}

	public int getIsApplyLeave() {
		return isApplyLeave;
	}

	public String getParkRemark() {
		return parkRemark;
	}

	public String getImageURLs() {
		return imageURLs;
	}

	public int getSupportPayType() {
		return supportPayType;
	}

	public int getPayType() {
		return payType;
	}

	/**
	 * One of three setters; every other field keeps the value it was loaded with.
	 */
	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getYiwangtongPayType() {
		return yiwangtongPayType;
	}

	public void setYiwangtongPayType(int yiwangtongPayType) {
		this.yiwangtongPayType = yiwangtongPayType;
	}

	public String getYiwangtongPayString() {
		return yiwangtongPayString;
	}

	public String getChargeInterfaceInstruction() {
		return chargeInterfaceInstruction;
	}

	public void setChargeInterfaceInstruction(String chargeInterfaceInstruction) {
		this.chargeInterfaceInstruction = chargeInterfaceInstruction;
	}

	public String getAlipayString() {
		return alipayString;
	}

	public String getBestPayString() {
		return bestPayString;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getPaySign() {
		return paySign;
	}

	public WxPayResult getWxPayData() {
		return wxPayData;
	}

	// Bill/order status shown to the user, keyed by the status number as a string.
	public static final Map<String, String> ORDER_STATUS_MAP = new HashMap<String, String>();
	static {
		// The static block runs once at class initialization, after the map field above is
		// created, so these puts never see null. For an int status, look up
		// String.valueOf(status): 2 gives "已支付", while an unknown number such as 9 gives null.
		ORDER_STATUS_MAP.put("0", "新建");
		ORDER_STATUS_MAP.put("1", "未支付");
		ORDER_STATUS_MAP.put("2", "已支付");
		ORDER_STATUS_MAP.put("3", "已完成");
		ORDER_STATUS_MAP.put("4", "已取消");
	}
}
