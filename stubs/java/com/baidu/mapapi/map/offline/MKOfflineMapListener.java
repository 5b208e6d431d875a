/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.offline): offline map state events. The
 * stand-in has no offline maps, so it is never called.
 */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

    void onGetOfflineMapState(int type, int state);
}
