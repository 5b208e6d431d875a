/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core): a point of a route.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
