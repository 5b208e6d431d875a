/*
 * Read-only pair of start and end Date values; without setters they stay null unless
 * deserialization or reflection fills them.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class AppBillExtra_4 implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date startTime;
	private Date endTime;

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}
}
