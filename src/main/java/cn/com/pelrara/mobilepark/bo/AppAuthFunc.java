/*
 * Serializable pair of a function id and its name, read through getters only, since the class has
 * no setters.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppAuthFunc implements Serializable {

	private static final long serialVersionUID = 1L;

	private int funcID;
	private String funcName;

	public int getFuncID() {
		return funcID;
	}

	public String getFuncName() {
		return funcName;
	}
}
