package cn.com.pelrara.mobilepark.presenter;

import cn.com.pelrara.mobilepark.bo.Park;

/**
 * Each call starts a request whose outcome comes back through the view's net callbacks.
 */
public interface BaiduMapPresenter {

	void getPointRequest(int parkID, String parkingSpaceCode);

	void searchParks(String keyword, double longitude, double latitude);

	void searchParkingSpace(int rows, int offset, int rentType, double longitude, double latitude);

	void setParkFavorite(Park park);
}
