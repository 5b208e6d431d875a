/*
 * Holds an int data type, a data string and a ticket string, all read-only; the data string is
 * kept unparsed.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class QRCodeWX implements Serializable {

	private static final long serialVersionUID = 1L;

	private int dataType;
	private String data;
	private String ticket;

	public int getDataType() {
		return dataType;
	}

	public String getData() {
		return data;
	}

	public String getTicket() {
		return ticket;
	}
}
