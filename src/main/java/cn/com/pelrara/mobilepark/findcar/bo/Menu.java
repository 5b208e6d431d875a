/*
 * Holds one menu entry shown after a park QR code is scanned: its text, an icon value, a type
 * string, a use type and a drawable resource ID, read and written through accessors. The icon has
 * a getter but no setter.
 */
package cn.com.pelrara.mobilepark.findcar.bo;

import java.io.Serializable;

/**
 * An item of the menu shown after a park QR code is scanned.
 */
public class Menu implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized Menu objects readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String text;
	private String icon;
	private String type;
	private int useType;
	private int drawableID;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}

	public int getDrawableID() {
		return drawableID;
	}

	public void setDrawableID(int drawableID) {
		this.drawableID = drawableID;
	}
}
