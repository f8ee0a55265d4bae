// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, status, info window and listeners.
// Test hooks: getOverlays(), performMarkerClick(Marker); the info window's view is added to the MapView.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
    private InfoWindow infoWindow;
    private MyLocationData locationData;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.addView(window.view, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus old = status, s = update.status;
        status = new MapStatus(s.target != null ? s.target : old.target, Float.isNaN(s.zoom) ? old.zoom : s.zoom);
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(old);
            statusListener.onMapStatusChangeStart(old, 3);
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return new Projection();
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public boolean performMarkerClick(Marker marker) {
        return markerListener != null && markerListener.onMarkerClick(marker);
    }

    /** Draws the map view's area inside the rect and hands it over on the main looper. */
    public void snapshotScope(Rect rect, final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFE8E4D8);
        canvas.translate(-rect.left, -rect.top);
        view.draw(canvas);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(bitmap));
    }

    /** Screen point to coordinate, with the view's centre at the status target (web-mercator scale). */
    public class Projection {
        public LatLng fromScreenLocation(Point p) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            double degPerPx = 360 / (256 * Math.pow(2, status.zoom));
            double dx = p.x - loc[0] - view.getWidth() / 2.0, dy = p.y - loc[1] - view.getHeight() / 2.0;
            return new LatLng(status.target.latitude - dy * degPerPx * Math.cos(Math.toRadians(status.target.latitude)),
                    status.target.longitude + dx * degPerPx);
        }
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }
}
