/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi): receives POI search answers (both
 * detail callbacks, as the SDK version the app was built with has them).
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
