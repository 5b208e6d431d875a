/*
 * Read-only app version record: version name, remark, a double file size and a download URL
 * string, filled only by deserialization or reflection.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String versionName;
	private String remark;
	private double fileSize;
	private String downloadUrl;

	public String getVersionName() {
		return versionName;
	}

	public String getRemark() {
		return remark;
	}

	public double getFileSize() {
		return fileSize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
