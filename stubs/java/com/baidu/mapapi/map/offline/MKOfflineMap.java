/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.offline): offline map manager. There are
 * no offline maps here: init keeps the listener and reports nothing.
 */
package com.baidu.mapapi.map.offline;

public class MKOfflineMap {

    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
