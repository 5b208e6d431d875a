package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class FuncPopupBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int resID;
	private int ID;
	private String display;

	public int getResID() {
		return resID;
	}

	public void setResID(int resID) {
		this.resID = resID;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
}
