/*
 * Holds a map point with coordinates, floor and name, plus an optional point ID and time, or a
 * parking space code. The two longer constructors delegate to the four-argument one and then set
 * their own extra fields, leaving the rest at null or 0.
 */
package cn.com.pelrara.mobilepark.findcar.bo;

import java.io.Serializable;

/**
 * A point of an indoor park map (coordinates in map units).
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	public double x;
	public double y;
	public String floor;
	public String pointName;
	public int pointId;
	public String time;
	public String parkingSpaceCode;

	public Point(double x, double y, String floor, String pointName) {
		this.x = x;
		this.y = y;
		this.floor = floor;
		this.pointName = pointName;
	}

	public Point(double x, double y, String floor, String pointName, String parkingSpaceCode) {
		this(x, y, floor, pointName);
		this.parkingSpaceCode = parkingSpaceCode;
	}

	public Point(double x, double y, String floor, String pointName, int pointId, String time) {
		this(x, y, floor, pointName);
		this.pointId = pointId;
		this.time = time;
	}
}
