/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker image, kept as the view or the
 * drawable resource it was made from.
 */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {

    final View view;
    final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }
}
