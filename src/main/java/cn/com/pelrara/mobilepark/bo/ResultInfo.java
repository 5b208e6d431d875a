/*
 * Holds a success flag, a message and a string-keyed data map; callers build it up with setters
 * and addData.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer: {"success":bool,"message":"...","data":{...}}.
 */
public class ResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	/**
	 * Starts as an empty map, so addData works without a prior setData.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();

	public ResultInfo() {
	}

	public ResultInfo(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getData() {
		// setData may have stored null; recreating the map here keeps getData and addData from
		// returning null or writing to it. For example, setData(null) followed by addData("k", 1)
		// leaves a map with one entry.
		if (data == null) {
			data = new HashMap<String, Object>();
		}
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public void addData(String key, Object value) {
		getData().put(key, value);
	}
}
