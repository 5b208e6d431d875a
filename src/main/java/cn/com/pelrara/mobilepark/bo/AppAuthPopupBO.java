/*
 * Serializable popup entry with an id, a type, display text, a resource id and a noNeedPlate
 * value. Unlike the read-only beans in this package, it is filled in through its setters.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppAuthPopupBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ID;
	private int type;
	private String display;
	private int resID;
	private int noNeedPlate;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public int getResID() {
		return resID;
	}

	public void setResID(int resID) {
		this.resID = resID;
	}

	public void setNoNeedPlate(int noNeedPlate) {
		this.noNeedPlate = noNeedPlate;
	}
}
