/*
 * Serializable holder for one ServiceItemBO; only a getter exists here, so nothing in this class
 * sets latestMsg.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class ServiceItemIndex implements Serializable {

	private static final long serialVersionUID = 1L;

	private ServiceItemBO latestMsg;

	public ServiceItemBO getLatestMsg() {
		return latestMsg;
	}
}
