// Stand-in for the Baidu search SDK's RouteLine: a start and an end node.
package com.baidu.mapapi.search.core;

public class RouteLine {
    private final RouteNode starting, terminal;

    public RouteLine(RouteNode starting, RouteNode terminal) {
        this.starting = starting;
        this.terminal = terminal;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }
}
