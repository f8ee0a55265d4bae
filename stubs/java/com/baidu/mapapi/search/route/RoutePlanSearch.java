// Stand-in for the Baidu search SDK's RoutePlanSearch: a driving route is the straight line between the nodes.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        // Unlike the Baidu SDK, which asks its route service, this stub answers with one
        // straight-line route and never an error.
        final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
                new DrivingRouteLine(new RouteNode(option.from.location), new RouteNode(option.to.location))));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
