// Stand-in for the Baidu map SDK's MapView: a plain view (no tiles) that holds a BaiduMap and shows its
// markers (each with its bottom centre at its point), its polylines and its info window (centred).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4D8);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                View icon = ((Marker) overlay).view;
                PointF p = map.getProjection().toView(((Marker) overlay).position);
                int x = Math.round(p.x) - icon.getMeasuredWidth() / 2, y = Math.round(p.y) - icon.getMeasuredHeight();
                icon.layout(x, y, x + icon.getMeasuredWidth(), y + icon.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        map.drawLines(canvas);
        super.dispatchDraw(canvas);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
