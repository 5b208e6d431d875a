/*
 * Serializable read-only message with a title, a text content and a Date timestamp. There are no
 * setters or constructor, so the fields keep their defaults unless deserialization or reflection
 * fills them.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.Date;

public class SimpleMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private Date msgTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Date getMsgTime() {
		return msgTime;
	}
}
