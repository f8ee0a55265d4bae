package com.talratix.zzb.widgets.xlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zzb part's name for the app's XListView (same rows, listener and calls).
 */
public class XListView extends com.talratix.ytzzb.widget.xlistview.XListView {

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
