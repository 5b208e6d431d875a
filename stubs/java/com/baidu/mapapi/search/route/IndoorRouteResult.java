/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.route): answer of a route search of a
 * kind the app does not run.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
