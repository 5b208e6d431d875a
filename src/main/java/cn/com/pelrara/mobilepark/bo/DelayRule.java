/*
 * Carries one content string. It has a getter only, so it can otherwise be set only through
 * reflection or deserialization.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class DelayRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}
}
