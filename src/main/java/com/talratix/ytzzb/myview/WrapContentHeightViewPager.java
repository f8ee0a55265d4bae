package com.talratix.ytzzb.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * A ViewPager that, unless given an exact height, is as tall as the whole content of its current
 * page (pages registered with setObjectForPosition), e.g. inside a scrolling parent.
 */
public class WrapContentHeightViewPager extends ViewPager {
    private final SparseArray<View> pages = new SparseArray<>();
    private int current;

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = pages.get(current);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (page != null && mode != MeasureSpec.EXACTLY) {
            int max = mode == MeasureSpec.AT_MOST ? MeasureSpec.getSize(heightMeasureSpec) : Integer.MAX_VALUE >> 2;
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Sizes the pager to the page at position. */
    public void resetHeight(int position) {
        current = position;
        requestLayout();
    }

    public void setObjectForPosition(View view, int position) {
        pages.put(position, view);
    }
}
