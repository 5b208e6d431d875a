/*
 * Connects the map view to a BaiduMapModeImpl model. Each of the four request methods is forwarded
 * to the model with this presenter as the listener. The model's start, success, error and
 * network-check callbacks are then relayed to the view, and the int request type is passed through
 * unchanged so the view can tell which request finished.
 */
package cn.com.pelrara.mobilepark.home.presenter;

import android.app.Activity;

import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.model.BaiduMapMode;
import cn.com.pelrara.mobilepark.model.BaiduMapModeImpl;
import cn.com.pelrara.mobilepark.view.BaiduMapView;

public class MapPresenterImpl implements MapPresenter,
		BaiduMapModeImpl.OnRequestListListener
{
	private BaiduMapView baiduMapView;
	private BaiduMapMode baiduMapMode;
	private Activity activity;

	/**
	 * Leaves the view and model null, so the request and callback methods only work on an instance
	 * built with the two-argument constructor.
	 */
	public MapPresenterImpl()
	{
		super();
	}

	public MapPresenterImpl(BaiduMapView baiduMapView, Activity activity)
	{
		super();
		this.baiduMapView = baiduMapView;
		// The model is built from the same activity, and this presenter is its only link back to
		// the view.
		this.baiduMapMode = new BaiduMapModeImpl(activity);
		this.activity = activity;
	}

	@Override
	public void getPointRequest(int type,String id) {
		baiduMapMode.getPointRequest(type,id, this);
	}

	@Override
	public void searchParks(String cityId, double longitude, double latitude) {
		baiduMapMode.searchParks(cityId, longitude, latitude, this);
	}

	@Override
	public void searchParkingSpace(int orderField, int rowBegin, int rowEnd, double longitude, double latitude) {
		baiduMapMode.searchParkingSpace(orderField, rowBegin, rowEnd, longitude, latitude, this);
	}

	@Override
	public void setParkFavorite(Park park) {
		baiduMapMode.setParkFavorite(park, this);
	}

	/**
	 * 功 能: 请求开始执行 参 数: 无 返 回: boolean
	 */
	@Override
	public boolean OnNetRequestStart(int type) {
		// The boolean comes straight from the view and is returned to the model unchanged.
		return baiduMapView.netRequestStart(type);
	}

	/**
	 * 功 能: 请求数据执行成功 参 数: 无 返 回: void
	 */
	@Override
	public void OnNetRequestSuccess(int type, ResultInfo info) {
		baiduMapView.netRequestSuccess(type, info);
		
	}

	/**
	 * 功 能: 请求数据执行返回错误码 参 数: 无 返 回: void
	 */
	@Override
	public void OnNetRequestError(int type, String error) {
		baiduMapView.netRequestError(type, error);
		
	}

	/**
	 * 功 能: 网络连接失败 参 数: 无 返 回: void
	 */
	@Override
	public void OnNetCheckError(int type) {
		baiduMapView.netCheckError(type);		
	}
}
