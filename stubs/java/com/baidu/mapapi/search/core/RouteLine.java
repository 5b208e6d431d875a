/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core): a route from a start to an end
 * through its steps.
 */
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

    private RouteNode starting;
    private RouteNode terminal;
    private List<T> allStep;

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return allStep;
    }
}
