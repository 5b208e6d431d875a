package cn.com.pelrara.mobilepark.presenter;

import android.app.Activity;

import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.model.BaiduMapMode;
import cn.com.pelrara.mobilepark.model.BaiduMapModeImpl;
import cn.com.pelrara.mobilepark.view.BaiduMapView;

/**
 * Hands each request to the model with this presenter as the listener, and passes every callback
 * on to the view with the same type (as home.presenter.MapPresenterImpl does).
 */
public class BaiduMapPresenterImpl implements BaiduMapPresenter,
		BaiduMapModeImpl.OnRequestListListener
{
	private BaiduMapView baiduMapView;
	private BaiduMapMode baiduMapMode;

	public BaiduMapPresenterImpl(BaiduMapView baiduMapView, Activity activity)
	{
		this.baiduMapView = baiduMapView;
		this.baiduMapMode = new BaiduMapModeImpl(activity);
	}

	@Override
	public void getPointRequest(int parkID, String parkingSpaceCode) {
		baiduMapMode.getPointRequest(parkID, parkingSpaceCode, this);
	}

	@Override
	public void searchParks(String keyword, double longitude, double latitude) {
		baiduMapMode.searchParks(keyword, longitude, latitude, this);
	}

	@Override
	public void searchParkingSpace(int rows, int offset, int rentType, double longitude, double latitude) {
		baiduMapMode.searchParkingSpace(rows, offset, rentType, longitude, latitude, this);
	}

	@Override
	public void setParkFavorite(Park park) {
		baiduMapMode.setParkFavorite(park, this);
	}

	@Override
	public boolean OnNetRequestStart(int type) {
		return baiduMapView.netRequestStart(type);
	}

	@Override
	public void OnNetRequestSuccess(int type, ResultInfo info) {
		baiduMapView.netRequestSuccess(type, info);
	}

	@Override
	public void OnNetRequestError(int type, String error) {
		baiduMapView.netRequestError(type, error);
	}

	@Override
	public void OnNetCheckError(int type) {
		baiduMapView.netCheckError(type);
	}
}
