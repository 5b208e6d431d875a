/*
 * Pairs an int service type with a free-form string value, both read-only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class ParkServiceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int serviceType;
	private String value;

	public int getServiceType() {
		return serviceType;
	}

	public String getValue() {
		return value;
	}
}
