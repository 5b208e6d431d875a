/*
 * Declares the map screen's request operations: fetching a point, searching parks near a position,
 * paging parking spaces, and favoriting a park.
 */
package cn.com.pelrara.mobilepark.home.presenter;

import cn.com.pelrara.mobilepark.bo.Park;

public interface MapPresenter {

	void getPointRequest(int type,String id);

	void searchParks(String cityId, double longitude, double latitude);

	void searchParkingSpace(int orderField, int rowBegin, int rowEnd, double longitude, double latitude);

	void setParkFavorite(Park park);
}
