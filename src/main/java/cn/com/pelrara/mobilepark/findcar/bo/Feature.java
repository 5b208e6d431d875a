package cn.com.pelrara.mobilepark.findcar.bo;

import java.io.Serializable;

/**
 * A feature of a park's indoor map (lift, exit, stairs...), kept as JSON for the map screen.
 */
public class Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	public int featureID;
	public String featureName;
	public int type;
	public String floor;
	public double x;
	public double y;
}
