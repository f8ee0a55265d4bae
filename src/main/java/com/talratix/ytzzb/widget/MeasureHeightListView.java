package com.talratix.ytzzb.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * A ListView that measures to the height of all its rows, so a popup sized from it shows them all.
 */
public class MeasureHeightListView extends ListView {

    public MeasureHeightListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
