/*
 * Serializable read-only visit settings made of three int values: a human-visit flag, a visitor
 * type and a flag for using one's own parking space.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class VisitConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private int humanVisitFlag;
	private int visitorType;
	private int useSelfParkSpaceFlag;

	public int getHumanVisitFlag() {
		return humanVisitFlag;
	}

	public int getVisitorType() {
		return visitorType;
	}

	public int getUseSelfParkSpaceFlag() {
		return useSelfParkSpaceFlag;
	}
}
