package cn.com.pelrara.mobilepark.findcar.bo;

import java.io.Serializable;

/**
 * A named point of a park's indoor map (e.g. a parking space), kept as JSON for the map screen.
 */
public class MapPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	public int pointID;
	public String pointName;
	public String floor;
	public double x;
	public double y;
}
