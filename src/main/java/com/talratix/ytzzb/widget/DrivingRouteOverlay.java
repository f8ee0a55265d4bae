/*
 * Turns the DrivingRouteLine given to setData into the overlay options that OverlayManager adds to
 * the map. It builds one polyline from every step's way points, then a marker at the start and one
 * at the terminal. The marker icons come from getStartMarker and getTerminalMarker, which return
 * null here and which a subclass can override.
 */
package com.talratix.ytzzb.widget;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws a driving route: its line, and markers at the start and the terminal with the icons that
 * getStartMarker and getTerminalMarker give.
 */
public class DrivingRouteOverlay extends OverlayManager {
    /**
     * Null until setData is called; getOverlayOptions then returns an empty list and nothing is
     * drawn.
     */
    DrivingRouteLine routeLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * Only stores the line. Nothing changes on the map until addToMap asks for the options again.
     */
    public void setData(DrivingRouteLine line) {
        routeLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (routeLine != null) {
            LatLng start = routeLine.getStarting().getLocation();
            LatLng terminal = routeLine.getTerminal().getLocation();
            List<LatLng> points = new ArrayList<>();
            // Null step lists, null steps and steps without way points are skipped rather than
            // failing.
            if (routeLine.getAllStep() != null) {
                for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
                    if (step != null && step.getWayPoints() != null) {
                        points.addAll(step.getWayPoints());
                    }
                }
            }
            // A polyline needs at least two points. With zero or one way point collected, a
            // straight segment from start to terminal is drawn instead.
            if (points.size() < 2) {
                points = Arrays.asList(start, terminal);
            }
            // The polyline comes first and the two markers after it. OverlayManager.zoomToSpan
            // fits the map to the Marker overlays only.
            options.add(new PolylineOptions().points(points));
            options.add(new MarkerOptions().position(start).icon(getStartMarker()));
            options.add(new MarkerOptions().position(terminal).icon(getTerminalMarker()));
        }
        return options;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }
}
