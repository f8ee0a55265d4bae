/*
 * Keeps its own matrix and scale. A pinch switches from FIT_CENTER to MATRIX and scales about the
 * fingers, clamped so the total zoom stays between 1x and 4x. A one-finger move pans only while
 * zoomed, and a pinch ending near 1x snaps back to FIT_CENTER. onTouchEvent feeds every event to
 * the detector and tells the parent whether it may take the touch.
 */
package com.talratix.zzb.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image and lets two fingers zoom it (1x to 4x) and one finger drag it
 * while zoomed; at 1x the image fits again and the pager can swipe.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Image matrix used while zoomed; it starts each zoom as a copy of the fitted matrix.
     */
    final Matrix matrix = new Matrix();
    final ScaleGestureDetector detector;
    /**
     * scale is the total zoom, with 1 meaning fitted; lastX and lastY hold the previous event's
     * point so the drag delta can be found.
     */
    float scale = 1, lastX, lastY;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new ScaleGestureDetector(context, this);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        // When a pinch starts from the fitted state, copying the current matrix first means the
        // switch to MATRIX does not make the picture jump.
        if (scale == 1) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        // Limits the step so the total stays within 1..4: at scale 3, a gesture factor of 2
        // becomes min(4/3, 2) = 1.33, which gives a total of 4.
        float factor = Math.max(1 / scale, Math.min(4 / scale, d.getScaleFactor()));
        scale *= factor;
        matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {
        // The 0.01 margin absorbs float drift after pinching back out, so a near-1x image returns
        // to the exact fit.
        if (scale <= 1.01f) {
            scale = 1;
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Pans only on a move while zoomed and not during a pinch; the delta is measured from the
        // previous event's point.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1 && !detector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Updated on every event, including the first touch, so the first move's delta starts from
        // where the finger went down.
        lastX = event.getX();
        lastY = event.getY();
        // While zoomed, or with more than one finger down, the parent (for example a pager) may
        // not take the touch; a single finger at 1x leaves it free to swipe.
        getParent().requestDisallowInterceptTouchEvent(scale > 1 || event.getPointerCount() > 1);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
