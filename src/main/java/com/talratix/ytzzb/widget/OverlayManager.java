package com.talratix.ytzzb.widget;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a group of overlays (given by getOverlayOptions) to a BaiduMap, keeps them, and removes them
 * again; zoomToSpan fits the map to the group's markers.
 */
public abstract class OverlayManager {
    final BaiduMap mBaiduMap;
    final List<Overlay> overlays = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        removeFromMap();
        for (OverlayOptions options : getOverlayOptions()) {
            overlays.add(mBaiduMap.addOverlay(options));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /** Centres the map between the markers, at the closest zoom (3..19) whose ~400px span holds them. */
    public void zoomToSpan() {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                LatLng p = ((Marker) overlay).getPosition();
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
        }
        if (minLat > maxLat) {
            return;
        }
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
        // The map shows 360 / (256 * 2^zoom) degrees per pixel.
        float zoom = (float) Math.max(3, Math.min(19, Math.floor(Math.log(400 * 360 / 256.0 / span) / Math.log(2))));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)).zoom(zoom).build()));
    }
}
