/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): options of a filled polygon.
 */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolygonOptions extends OverlayOptions {

    List<LatLng> points;
    Stroke stroke;
    int fillColor;

    public PolygonOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    /**
     * Gives a plain Overlay that keeps no points, stroke or fill, whereas the SDK makes a Polygon
     * drawn from them.
     */
    @Override
    Overlay newOverlay(BaiduMap map) {
        return new Overlay(map);
    }
}
