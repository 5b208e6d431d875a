package cn.com.pelrara.mobilepark.view;

import cn.com.pelrara.mobilepark.bo.ResultInfo;

/**
 * The map screen as the map presenter sees it. Request types: 1 space point, 2 parks, 3 first
 * page of rentable spaces, 4 next page, 5 follow/unfollow a park.
 */
public interface BaiduMapView {

	/**
	 * @return false to skip the request
	 */
	boolean netRequestStart(int requestType);

	void netRequestSuccess(int requestType, ResultInfo resultInfo);

	void netRequestError(int requestType, String error);

	void netCheckError(int requestType);
}
