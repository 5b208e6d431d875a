package cn.com.pelrara.mobilepark.findcar.bo;

import java.io.Serializable;

/**
 * Latest versions of a park's indoor map files and data.
 */
public class MapVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	public String map_md5;
	public String map_url;
	public String page_md5;
	public String page_url;
	public String qr_last;
	public String feature_last;
	public String mapPoint_last;
	public String config;
}
