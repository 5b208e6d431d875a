/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): what BaiduMap.addOverlay is given; each
 * kind of options makes its kind of Overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay(BaiduMap map);
}
