/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a thing added to a BaiduMap; remove()
 * takes it off the map's list again.
 */
package com.baidu.mapapi.map;

public class Overlay {

    private BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
