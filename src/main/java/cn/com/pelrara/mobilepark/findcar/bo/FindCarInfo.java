package cn.com.pelrara.mobilepark.findcar.bo;

import java.io.Serializable;

/**
 * Where the car was marked and where the user is, per park (kept as JSON).
 */
public class FindCarInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String parkID;
	public Point carPoint;
	public Point myPoint;
}
