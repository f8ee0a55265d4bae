/*
 * Fills a horizontal scroller with one equally wide TextView tab per page of a ViewPager's
 * adapter. setViewPager rebuilds the tabs and hooks page changes to select, which colours the tab
 * at the current position red and the rest dark gray. setTextSize only affects tabs built by a
 * later setViewPager call.
 */
package com.talratix.ytzzb.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratix.ytzzb.R;

/**
 * A row of tabs, one per page title of the ViewPager's adapter. A tap turns the pager to that page;
 * the current page's tab is drawn in red.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    final LinearLayout tabs;
    int textSize;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fillViewport the row of tabs stretches to the scroller's full width, so a few tabs
        // share it instead of bunching at the left.
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The default is 14sp converted to pixels, the unit setTextSize and the tabs use.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    /** The size is in pixels. */
    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
    }

    public void setViewPager(final ViewPager pager) {
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Padding is half the text size, e.g. 21 px around 42 px text.
        int padding = textSize / 2;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each click listener captures its own page index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Each call adds another listener to the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Colours the tab of the page already showing, since onPageSelected reports only later
        // changes.
        select(pager.getCurrentItem());
    }

    /**
     * Casts every child to TextView, so the row must hold only the tabs setViewPager adds.
     */
    void select(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.red : R.color.dark_gray));
        }
    }
}
