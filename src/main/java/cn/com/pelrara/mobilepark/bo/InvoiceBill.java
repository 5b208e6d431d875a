/*
 * Describes one billed item with a type code, an ID, a BigDecimal fee and a charge time, all
 * read-only. It also has a showMonth flag, the only value a caller can change.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class InvoiceBill implements Serializable {

	private static final long serialVersionUID = 1L;

	private int assoiatedType;
	private int billID;
	private BigDecimal fee;
	private Date chargeTime;
	/**
	 * Starts false and is the one value callers can change after the object is built.
	 */
	private boolean showMonth;

	public int getAssoiatedType() {
		return assoiatedType;
	}

	public int getBillID() {
		return billID;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public Date getChargeTime() {
		return chargeTime;
	}

	public boolean isShowMonth() {
		return showMonth;
	}

	public void setShowMonth(boolean showMonth) {
		this.showMonth = showMonth;
	}
}
