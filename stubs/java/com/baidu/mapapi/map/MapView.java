/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map view. A plain View that draws
 * nothing (layouts may hold it, code may make it with BaiduMapOptions); its BaiduMap keeps what the
 * app puts on the map. Touches go to the map's touch listener as in the SDK.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.onViewAttached();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.onViewTouched(event);
        return super.dispatchTouchEvent(event);
    }
}
