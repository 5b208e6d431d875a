/*
 * Holds one invoice record: its ID, title, BigDecimal total, creation time, numeric status and the
 * InvoiceBill entries it covers, all read-only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 开票记录（发票历史中的一条）
 */
public class InvoiceRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private int invoiceID;
	private String invoiceTitle;
	private BigDecimal fee;
	private Date createTime;
	/** 0 开票中 1 已开票 */
	private int status;
	/**
	 * getBills returns this list itself, not a copy; the list is null when nothing filled it.
	 */
	private List<InvoiceBill> bills;

	public int getInvoiceID() {
		return invoiceID;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}

	public List<InvoiceBill> getBills() {
		return bills;
	}
}
