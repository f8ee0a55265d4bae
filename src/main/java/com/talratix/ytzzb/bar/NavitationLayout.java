/*
 * Builds its own two rows: a weighted title row taking the height left over and a line row beneath
 * holding an optional background line and the moving indicator. setViewPager creates one TextView
 * per title, wires taps to the pager and listens to its scrolling; setNavLine adds the indicator,
 * which moveNavLine places by interpolating between the current title and the next. Call
 * setViewPager before setNavLine so the first placement finds titles, and setBgLine before
 * setNavLine so the indicator draws above the background line.
 */
package com.talratix.ytzzb.bar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of titles bound to a ViewPager: a tap selects the page, the selected title takes the
 * selected colour and size, and a line under it follows the pager.
 */
public class NavitationLayout extends LinearLayout {
    private final LinearLayout titleLayout;
    private final FrameLayout lineLayout;
    /**
     * Empty until setViewPager, so select and moveNavLine do nothing before then.
     */
    private TextView[] titleViews = new TextView[0];
    private View navLine;
    private int unselectColor, selectColor, unselectSize, selectSize;

    public NavitationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleLayout = new LinearLayout(context);
        // Height 0 with weight 1: the titles take whatever height remains after the line row.
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        lineLayout = new FrameLayout(context);
        addView(lineLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours are resource ids, sizes in sp; margin and padding (dp) go left and right of each
     * title; average gives the titles equal widths.
     */
    public void setViewPager(Context context, String[] titles, final ViewPager viewPager, int unselectColor,
                             int selectColor, int unselectSize, int selectSize, int margin, int padding, boolean average) {
        // Resource ids are resolved once here to colour ints that select applies.
        this.unselectColor = ContextCompat.getColor(context, unselectColor);
        this.selectColor = ContextCompat.getColor(context, selectColor);
        this.unselectSize = unselectSize;
        this.selectSize = selectSize;
        titleLayout.removeAllViews();
        titleViews = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            TextView titleView = new TextView(context);
            titleView.setText(titles[i]);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(dp(padding), 0, dp(padding), 0);
            // With average each title gets width 0 and weight 1, splitting the row evenly;
            // otherwise each is as wide as its text plus padding.
            LayoutParams params = average ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // For example margin 5 on a screen of density 3.0 gives 15 px on each side.
            params.leftMargin = params.rightMargin = dp(margin);
            final int position = i;
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            titleLayout.addView(titleView, params);
            titleViews[i] = titleView;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                moveNavLine(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Styles the starting page now, since onPageSelected fires only on later changes.
        select(viewPager.getCurrentItem());
    }

    /** A full-width line of height dp under the titles. */
    public void setBgLine(Context context, int height, int color) {
        View bgLine = new View(context);
        bgLine.setBackgroundColor(ContextCompat.getColor(context, color));
        lineLayout.addView(bgLine, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(height), Gravity.BOTTOM));
    }

    /** The line of height dp that marks the selected title, first under the title at position. */
    public void setNavLine(Context context, int height, int color, final int position) {
        navLine = new View(context);
        navLine.setBackgroundColor(ContextCompat.getColor(context, color));
        // Width 0 until moveNavLine sets it from a title's width.
        lineLayout.addView(navLine, new FrameLayout.LayoutParams(0, dp(height), Gravity.BOTTOM));
        // Posted so it runs after layout, when the titles have real positions and widths; run at
        // once they would all read 0.
        post(new Runnable() {
            @Override
            public void run() {
                moveNavLine(position, 0);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < titleViews.length; i++) {
            titleViews[i].setTextColor(i == position ? selectColor : unselectColor);
            // The one-argument setTextSize takes sp, matching the sizes passed to setViewPager.
            titleViews[i].setTextSize(i == position ? selectSize : unselectSize);
        }
    }

    private void moveNavLine(int position, float offset) {
        // Nothing to move without an indicator, or for a page index that has no title.
        if (navLine == null || position >= titleViews.length) return;
        TextView from = titleViews[position];
        // On the last title there is no next one, so it interpolates with itself and the line
        // stays put.
        TextView to = position + 1 < titleViews.length ? titleViews[position + 1] : from;
        // For example from at left 0 and width 100, to at left 100 and width 140, offset 0.5 gives
        // x 50 and width 120.
        navLine.setTranslationX(from.getLeft() + (to.getLeft() - from.getLeft()) * offset);
        navLine.getLayoutParams().width = (int) (from.getWidth() + (to.getWidth() - from.getWidth()) * offset);
        navLine.requestLayout();
    }

    private int dp(int value) {
        // The cast truncates toward zero: 3 dp at density 1.5 gives 4 px, not 4.5.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
