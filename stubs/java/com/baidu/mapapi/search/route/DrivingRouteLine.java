// Stand-in for the Baidu search SDK's DrivingRouteLine: one step, the straight way from the start to the end node.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DrivingRouteLine extends RouteLine {
    DrivingRouteLine(RouteNode starting, RouteNode terminal) {
        super(starting, terminal);
    }

    public List<DrivingStep> getAllStep() {
        return Collections.singletonList(new DrivingStep(Arrays.asList(getStarting().getLocation(), getTerminal().getLocation())));
    }

    public static class DrivingStep {
        private final List<LatLng> wayPoints;

        DrivingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
