/*
 * Read-only score-exchange message carrying a member card name, the message text, a discount code
 * string and a time; with no setters, the fields come only from deserialization or reflection.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppExchangeScoreMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String memberCardName;
	private String msg;
	private String discountCode;
	private Date msgTime;

	public String getMemberCardName() {
		return memberCardName;
	}

	public String getMsg() {
		return msg;
	}

	public String getDiscountCode() {
		return discountCode;
	}

	public Date getMsgTime() {
		return msgTime;
	}
}
