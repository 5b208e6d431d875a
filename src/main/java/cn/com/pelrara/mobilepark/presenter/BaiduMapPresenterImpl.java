package cn.com.pelrara.mobilepark.presenter;

import android.app.Activity;

import cn.com.pelrara.mobilepark.home.presenter.MapPresenterImpl;
import cn.com.pelrara.mobilepark.view.BaiduMapView;

/**
 * Hands each request to the model and passes every callback on to the view, as
 * home.presenter.MapPresenterImpl does.
 */
public class BaiduMapPresenterImpl extends MapPresenterImpl implements BaiduMapPresenter
{
	public BaiduMapPresenterImpl(BaiduMapView baiduMapView, Activity activity)
	{
		super(baiduMapView, activity);
	}
}
