/*
 * Read-only pair of a title and a URL string, filled only by deserialization or reflection.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppMsgDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
