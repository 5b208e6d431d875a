/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a point of interest of the base map that
 * was tapped. The stand-in draws no base map, so nothing makes one but a caller.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {

    private final LatLng position;

    public MapPoi(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
