/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi): answer of a POI search; with no
 * result it holds no POI list.
 */
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {

    private List<PoiInfo> allPoi;

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
