// Stand-in for TwinklingRefreshLayout: shows the header while refreshing, the bottom view while loading more
// (no pull gestures); startRefresh() and startLoadMore() run the callbacks.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private IHeaderView header;
    private IBottomView bottom;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void place(View old, View view, int gravity) {
        removeView(old);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    public void setHeaderView(IHeaderView header) {
        place(this.header == null ? null : this.header.getView(), header.getView(), Gravity.TOP);
        this.header = header;
    }

    public void setBottomView(IBottomView bottom) {
        place(this.bottom == null ? null : this.bottom.getView(), bottom.getView(), Gravity.BOTTOM);
        this.bottom = bottom;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /**
     * Refresh and load-more start only from startRefresh and startLoadMore; unlike the library,
     * pulling the content triggers neither.
     */
    public void startRefresh() {
        post(() -> {
            if (header != null) {
                header.getView().setVisibility(VISIBLE);
                header.startAnim(0, 0);
            }
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
    }

    public void startLoadMore() {
        if (!enableLoadmore) {
            return;
        }
        if (bottom != null) {
            bottom.getView().setVisibility(VISIBLE);
            bottom.startAnim(0, 0);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        if (header != null) {
            header.onFinish(() -> {
                header.getView().setVisibility(GONE);
                header.reset();
            });
        }
    }

    /**
     * Hides the bottom view at once, with none of the library's closing animation.
     */
    public void finishLoadmore() {
        if (bottom != null) {
            bottom.onFinish();
            bottom.getView().setVisibility(GONE);
            bottom.reset();
        }
    }
}
