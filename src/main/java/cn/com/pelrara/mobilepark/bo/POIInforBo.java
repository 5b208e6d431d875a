/*
 * Serializable holder of a map point: x and y coordinates as doubles and an int poi value, each
 * read and written through a plain getter and setter.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class POIInforBo implements Serializable {

	private static final long serialVersionUID = 1L;

	private double x;
	private double y;
	private int poi;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getPoi() {
		return poi;
	}

	public void setPoi(int poi) {
		this.poi = poi;
	}
}
