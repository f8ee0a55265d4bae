/*
 * Keeps three flags, refreshing, loading and noMore, which the caller and touch or scroll events
 * change. After each change, update() derives the header and footer text and visibility from them.
 * The header shows while refreshing or during a downward pull at the top. The footer shows
 * whenever there are data rows and no refresh is running.
 */
package com.talratix.ytzzb.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a refresh header (always row 0) and a load-more footer. Pulling down at the top
 * and releasing, or autoRefresh(), calls onRefresh; tapping the footer or scrolling to the end
 * calls onLoadMore, unless setNoMore(true) or a load is running. The caller ends either with
 * stopRefresh()/stopLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    IXListViewListener listener;
    final TextView headerText, footerText;
    /**
     * 60dp in pixels: how far a pull must travel to refresh. A fifth of it pads each row.
     */
    final float pullDistance;
    String refreshTime = "";
    boolean refreshing, loading, noMore;
    float downY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before addRow, which derives the row padding from it.
        pullDistance = 60 * getResources().getDisplayMetrics().density;
        headerText = addRow(context, true);
        // Both rows are added here, before any adapter is set on the list.
        footerText = addRow(context, false);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        setOnScrollListener(this);
        // Starts with both rows hidden, since nothing is refreshing and there are no data rows
        // yet.
        update();
    }

    /** The text sits in a wrapper row, so hiding the text collapses the row. */
    TextView addRow(Context context, boolean header) {
        LinearLayout row = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int padding = (int) (pullDistance / 5);
        text.setPadding(0, padding, 0, padding);
        row.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (header) {
            // Added as not selectable, so the list ignores taps on these rows; the footer text
            // handles its own click.
            addHeaderView(row, null, false);
        } else {
            addFooterView(row, null, false);
        }
        return text;
    }

    void update() {
        headerText.setVisibility(refreshing ? VISIBLE : GONE);
        headerText.setText("正在刷新..." + (refreshTime.isEmpty() ? "" : "\n最后更新：" + refreshTime));
        // Hides the footer during a refresh or when the adapter has no rows of its own.
        footerText.setVisibility(refreshing || dataCount() == 0 ? GONE : VISIBLE);
        // loading takes precedence over noMore.
        footerText.setText(loading ? "正在加载..." : noMore ? "没有更多了" : "点击加载更多");
    }

    int dataCount() {
        // With header or footer rows, getAdapter returns the wrapping adapter, whose count
        // includes those rows. For example, 20 items plus 1 header and 1 footer give 22 - 2 = 20.
        return getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Shows the refresh header and calls onRefresh. */
    public void autoRefresh() {
        refreshing = true;
        update();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    void loadMore() {
        // Does nothing during a refresh or a load, after setNoMore(true), with no data rows, or
        // without a listener.
        if (refreshing || loading || noMore || dataCount() == 0 || listener == null) {
            return;
        }
        // Set before calling the listener, so a second scroll or tap in the meantime is ignored.
        loading = true;
        update();
        listener.onLoadMore();
    }

    public void stopRefresh() {
        refreshing = false;
        update();
    }

    public void stopLoadMore() {
        loading = false;
        update();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        update();
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch, from the downY of the last press, so on ACTION_UP it tells
        // whether the finger ended more than pullDistance below where it went down.
        boolean pulled = !refreshing && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > pullDistance;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag while the first row is visible shows the pull hint.
                if (!refreshing && getFirstVisiblePosition() == 0 && ev.getRawY() > downY) {
                    headerText.setVisibility(VISIBLE);
                    headerText.setText(pulled ? "松开刷新" : "下拉刷新");
                }
                break;
            // A release past the threshold refreshes. A shorter one falls through to the cancel
            // case, whose update() hides the hint again.
            case MotionEvent.ACTION_UP:
                if (pulled) {
                    autoRefresh();
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                update();
                break;
        }
        // The list still handles every event, so normal scrolling works alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer row, so this fires when the list comes to rest with the
        // footer in view, e.g. last visible position 21 of 22 rows.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    /**
     * Required by OnScrollListener; nothing is needed on each scroll step.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
