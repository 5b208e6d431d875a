package cn.com.pelrara.mobilepark.model;

import cn.com.pelrara.mobilepark.bo.Park;

/**
 * Server requests of the map screens. Each reports back through the given listener.
 */
public interface BaiduMapMode {

	/**
	 * 查询车位在场内地图中的位置（type 1）
	 */
	void getPointRequest(int parkID, String parkingSpaceCode, BaiduMapModeImpl.OnRequestListListener l);

	/**
	 * 按关键字查询地图中心附近的停车场（type 2）
	 */
	void searchParks(String keyword, double longitude, double latitude, BaiduMapModeImpl.OnRequestListListener l);

	/**
	 * 查询可租车位，offset为0时为第一页（type 3），否则为下一页（type 4）
	 */
	void searchParkingSpace(int rows, int offset, int rentType, double longitude, double latitude,
			BaiduMapModeImpl.OnRequestListListener l);

	/**
	 * 关注/取消关注停车场（type 5）
	 */
	void setParkFavorite(Park park, BaiduMapModeImpl.OnRequestListListener l);
}
