package cn.com.pelrara.mobilepark.findcar.bo;

import java.io.Serializable;

/**
 * A QR code put up in a park and the map point it stands at.
 */
public class Point2DCode implements Serializable {

	private static final long serialVersionUID = 1L;

	public String urlContext;
	public double x;
	public double y;
	public String floor;
	public String pointName;
	public int pointID;
}
