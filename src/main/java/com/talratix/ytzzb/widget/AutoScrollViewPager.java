/*
 * Scrolls pages on a timer posted to a Handler. startAutoScroll posts a runnable that moves to the
 * next page and posts itself again every interval, until stopAutoScroll removes it. The running
 * flag records whether scrolling was started, and touch handling uses it to pause and resume. Call
 * stopAutoScroll when the view goes away, or the runnable keeps posting.
 */
package com.talratix.ytzzb.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page every interval ms once started. With cycle on it goes
 * from the last page back to the first; with stop-when-touch on, a touch pauses it until release.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * The delay between turns, in ms. It is read again on each run, so setInterval takes effect
     * from the next turn.
     */
    long interval = 1500;
    boolean cycle, stopScrollWhenTouch, running;
    final Handler handler = new Handler();
    /**
     * The runnable posts itself again even when it does not move, so the loop continues while the
     * adapter is empty or has one page.
     */
    final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int next = getCurrentItem() + 1;
            // Move only if there are at least two pages and there is a next one or cycle is on.
            // With 3 pages on item 2, next is 3, which is not below 3, so only cycle moves it, to
            // 3 % 3 = 0.
            if (adapter != null && adapter.getCount() > 1 && (next < adapter.getCount() || cycle)) {
                setCurrentItem(next % adapter.getCount());
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        startAutoScroll((int) interval);
    }

    public void startAutoScroll(int delayTimeInMills) {
        // Removing pending posts first keeps repeated starts from running two loops at once.
        handler.removeCallbacks(scroll);
        running = true;
        handler.postDelayed(scroll, delayTimeInMills);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(scroll);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch pauses only a pager that was started. A stopped pager is not restarted by a
        // release.
        if (stopScrollWhenTouch && running) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // On down, the pending turn is removed but running stays true, so the release
                // knows to resume.
                handler.removeCallbacks(scroll);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or cancel restarts with the full interval, so the page does not jump
                // right after the finger lifts.
                startAutoScroll();
            }
        }
        // The event always goes on to the ViewPager, so manual swiping still works while paused.
        return super.dispatchTouchEvent(ev);
    }
}
