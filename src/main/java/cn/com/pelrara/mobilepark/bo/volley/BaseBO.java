package cn.com.pelrara.mobilepark.bo.volley;

import java.io.Serializable;

/**
 * Plain answer of an upload: {"success":bool,"message":"..."}.
 */
public class BaseBO implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean success;
	public String message;
}
