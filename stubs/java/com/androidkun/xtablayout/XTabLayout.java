// Stand-in for XTabLayout: a row of tabs from the ViewPager adapter's page titles; a click selects the page.
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XTabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    private final LinearLayout strip;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Tabs come from the adapter's count at this call; the library also rebuilds them when the
     * adapter changes.
     */
    public void setupWithViewPager(final ViewPager pager) {
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(index, false));
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    /**
     * Ignored here; XTabLayout lays tabs out fixed or scrollable by mode.
     */
    public void setTabMode(int mode) {
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setSelected(i == position);
            // Colours are fixed, whatever the layout's attributes set.
            tab.setTextColor(i == position ? Color.RED : Color.DKGRAY);
        }
        smoothScrollTo(strip.getChildAt(position).getLeft() - (getWidth() - strip.getChildAt(position).getWidth()) / 2, 0);
    }
}
