package cn.com.pelrara.mobilepark.presenter;

import cn.com.pelrara.mobilepark.home.presenter.MapPresenter;

/**
 * The same requests as home.presenter.MapPresenter (getPointRequest(parkID, parkingSpaceCode),
 * searchParks(keyword, ...), searchParkingSpace(rows, offset, rentType, ...), setParkFavorite);
 * each outcome comes back through the view's net callbacks.
 */
public interface BaiduMapPresenter extends MapPresenter {
}
