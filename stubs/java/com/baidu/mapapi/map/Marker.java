/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker on a BaiduMap, holding what its
 * MarkerOptions gave it.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    private final Bundle extraInfo;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map);
        position = options.position;
        extraInfo = options.extraInfo;
    }

    LatLng position() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
