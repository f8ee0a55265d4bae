// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, status, info window and listeners.
// Each marker is a child view of the MapView at its point (its icon, or a dot), a click on it a marker tap;
// the children are the markers in the order added, then the info window's view; polylines are drawn on the map.
// Test hooks: getOverlays(), performMarkerClick(Marker).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
        if (overlay instanceof Marker) {
            final Marker marker = (Marker) overlay;
            ImageView icon = new ImageView(view.getContext());
            if (marker.icon != null) {
                icon.setImageResource(marker.icon.resourceId);
            } else {
                ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                dot.setIntrinsicWidth(24);
                dot.setIntrinsicHeight(24);
                dot.getPaint().setColor(0xFF3385FF);
                icon.setImageDrawable(dot);
            }
            icon.setOnClickListener(v -> performMarkerClick(marker));
            marker.view = icon;
            view.addView(icon, view.getChildCount() - (infoWindow != null ? 1 : 0), new FrameLayout.LayoutParams(-2, -2));
        }
        view.invalidate();
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        if (overlay instanceof Marker) {
            view.removeView(((Marker) overlay).view);
        }
        view.invalidate();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
        view.removeAllViews();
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
        view.requestLayout();
        view.invalidate();
        if (statusListener != null) {
            // Every callback runs at once inside this call, with start reason 3; the SDK reports
            // start, change and finish as the map moves.
            statusListener.onMapStatusChangeStart(old);
            statusListener.onMapStatusChangeStart(old, 3);
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /**
     * Jumps straight to the new status, where the SDK animates the move.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return new Projection();
    }

    /**
     * Ignored, so no location layer is drawn; the SDK shows the device's position when enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /**
     * Ignored; the configuration's mode and icon take no effect here.
     */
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

    /** Draws each polyline as a line through its points. */
    void drawLines(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(0xCC3385FF);
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                Path path = new Path();
                for (LatLng point : ((Polyline) overlay).points) {
                    PointF p = getProjection().toView(point);
                    if (path.isEmpty()) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                canvas.drawPath(path, paint);
            }
        }
    }

    /** Draws the map view's area inside the rect and hands it over on the main looper. */
    public void snapshotScope(Rect rect, final SnapshotReadyCallback callback) {
        // Only the view's own drawing over a plain fill is captured, with no map tiles as in the
        // SDK's snapshot.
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

        /** The coordinate's point in the map view: fromScreenLocation's inverse, less the view's place on screen. */
        PointF toView(LatLng p) {
            double degPerPx = 360 / (256 * Math.pow(2, status.zoom));
            return new PointF((float) (view.getWidth() / 2.0 + (p.longitude - status.target.longitude) / degPerPx),
                    (float) (view.getHeight() / 2.0 - (p.latitude - status.target.latitude) / (degPerPx * Math.cos(Math.toRadians(status.target.latitude)))));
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
