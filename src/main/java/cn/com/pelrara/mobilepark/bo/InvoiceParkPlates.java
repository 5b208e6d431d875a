/*
 * Groups a park's ID, name and address with a list of plate strings, all exposed through getters
 * only.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.List;

public class InvoiceParkPlates implements Serializable {

	private static final long serialVersionUID = 1L;

	private int parkID;
	private String parkName;
	private String parkAddress;
	private List<String> plates;

	public int getParkID() {
		return parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public String getParkAddress() {
		return parkAddress;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this object; it is null
	 * when never filled.
	 */
	public List<String> getPlates() {
		return plates;
	}
}
