/*
 * Serializable holder for an advert's image address and link address, read through getters only,
 * since the class has no setters.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class Advert implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img_url;
	private String url;

	public String getImg_url() {
		return img_url;
	}

	public String getUrl() {
		return url;
	}
}
