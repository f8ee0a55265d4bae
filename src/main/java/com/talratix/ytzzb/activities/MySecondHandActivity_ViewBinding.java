/*
 * Connects MySecondHandActivity's annotated fields to views found under the source view and sends
 * clicks on the header back button to onViewClicked. The constructor fills every field. unbind
 * then nulls those fields, detaches the click listener and clears the target, so it can run only
 * once.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class MySecondHandActivity_ViewBinding<T extends MySecondHandActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can remove the click listener from the back button.
     */
    private View view2131755624;

    @UiThread
    public MySecondHandActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The required-view lookups throw if an id is missing or has the wrong type, and the
        // quoted description names the field in that error.
        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
        // The back button is looked up once and used both as the headerLeftBtn field and as the
        // click source.
        view = Utils.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn' and method 'onViewClicked'");
        target.headerLeftBtn = Utils.castView(view, R.id.header_left_btn, "field 'headerLeftBtn'", ImageView.class);
        view2131755624 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.mysecondListview = Utils.findRequiredViewAsType(source, R.id.mysecond_listview, "field 'mysecondListview'", ListView.class);
        target.mysecondRefreshlayout = Utils.findRequiredViewAsType(source, R.id.mysecond_refreshlayout, "field 'mysecondRefreshlayout'", TwinklingRefreshLayout.class);
        target.mysecondAlert = Utils.findRequiredViewAsType(source, R.id.mysecond_alert, "field 'mysecondAlert'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws instead of unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.headerTitle = null;
        target.headerLeftBtn = null;
        target.mysecondListview = null;
        target.mysecondRefreshlayout = null;
        target.mysecondAlert = null;

        view2131755624.setOnClickListener(null);
        view2131755624 = null;

        this.target = null;
    }
}
