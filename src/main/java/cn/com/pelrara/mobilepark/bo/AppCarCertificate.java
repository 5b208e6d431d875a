/*
 * Read-only record of a car certification: brand, series and engine, four image path strings, a
 * remark and an int certificateState. No setters exist, so instances are filled only by
 * deserialization or reflection.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppCarCertificate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String carBrand;
	private String carSeries;
	private String carEngine;
	/**
	 * The image fields hold path strings, not image data, and this class never checks what they
	 * point to.
	 */
	private String drivingLicenseImagepath;
	private String idcardFaceImagepath;
	private String idcardConImagepath;
	private String licenseNoImagepath;
	private String certificateRemark;
	private int certificateState;

	public String getCarBrand() {
		return carBrand;
	}

	public String getCarSeries() {
		return carSeries;
	}

	public String getCarEngine() {
		return carEngine;
	}

	public String getDrivingLicenseImagepath() {
		return drivingLicenseImagepath;
	}

	public String getIdcardFaceImagepath() {
		return idcardFaceImagepath;
	}

	public String getIdcardConImagepath() {
		return idcardConImagepath;
	}

	public String getLicenseNoImagepath() {
		return licenseNoImagepath;
	}

	public String getCertificateRemark() {
		return certificateRemark;
	}

	public int getCertificateState() {
		return certificateState;
	}
}
