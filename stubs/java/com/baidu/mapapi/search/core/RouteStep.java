/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core): base of one step of a route.
 */
package com.baidu.mapapi.search.core;

public class RouteStep {
}
