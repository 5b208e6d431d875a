/*
 * Read-only pair of a member card name and its use description string, filled only by
 * deserialization or reflection.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppParkMemberCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private String memberCardName;
	private String useDesc;

	public String getMemberCardName() {
		return memberCardName;
	}

	public String getUseDesc() {
		return useDesc;
	}
}
