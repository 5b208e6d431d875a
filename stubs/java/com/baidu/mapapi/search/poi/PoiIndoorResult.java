/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi): answer of a POI search of a kind
 * the app does not run.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
