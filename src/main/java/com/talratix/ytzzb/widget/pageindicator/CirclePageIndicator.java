/*
 * Draws one dot per adapter page as a horizontally centred row: the current page's dot is solid
 * white and the others are half-transparent white. setViewPager must be called after the pager has
 * its adapter. It redraws on page changes and remeasures when the adapter's data changes, because
 * the wanted width depends on the page count.
 */
package com.talratix.ytzzb.widget.pageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the ViewPager; the current page's dot is filled white.
 */
public class CirclePageIndicator extends View {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float radius;
    ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp radius in pixels; each dot gets a slot four radii wide.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // The wanted width depends on the page count, so a data change needs a new layout pass as
        // well as a redraw.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                requestLayout();
                invalidate();
            }
        });
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
        // Asks for four radii per dot across and four radii high, within what the parent allows.
        // For example, 5 pages at radius 6 px want 120 by 24 px.
        setMeasuredDimension(resolveSize((int) (radius * 4 * count), widthMeasureSpec), resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 4;
        // Centre of the first dot, placed so the row is centred. For example, width 120 with 5
        // dots and step 24 gives (120 - 96) / 2 = 12.
        float x = (getWidth() - (count - 1) * step) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
