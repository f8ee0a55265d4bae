/*
 * A centred TextView with 12dp vertical padding serves as the refresh layout's header, and getView
 * hands the layout this same view to place.
 */
package com.talratix.ytzzb.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * The TwinklingRefreshLayout header: a "正在刷新..." line, shown by the layout while it refreshes.
 */
public class RefreshLayoutHeader extends TextView implements IHeaderView {

    public RefreshLayoutHeader(Context context) {
        super(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setText("正在刷新...");
    }

    @Override
    public View getView() {
        // The header is the view itself, with no wrapper.
        return this;
    }
}
