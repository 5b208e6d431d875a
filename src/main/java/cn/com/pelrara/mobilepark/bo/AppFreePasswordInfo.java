/*
 * Read-only holder of three ints: a free-password type, an invalid flag and a record ID. Each
 * defaults to 0 when not filled, so 0 cannot be told apart from absent.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppFreePasswordInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int freePasswordType;
	private int invalid;
	private int freepasswordinfoid;

	public int getFreePasswordType() {
		return freePasswordType;
	}

	public int getInvalid() {
		return invalid;
	}

	public int getFreepasswordinfoid() {
		return freepasswordinfoid;
	}
}
