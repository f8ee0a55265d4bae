/*
 * Connects LiudongItemDetailActivity's annotated fields to the views in its layout and forwards
 * clicks on the video preview and live link to onViewClicked. The constructor fills every field
 * and installs both listeners; unbind clears the same set and leaves the binding unusable.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.myview.MeGridView;

public class LiudongItemDetailActivity_ViewBinding<T extends LiudongItemDetailActivity> implements Unbinder {
    /**
     * Held until unbind sets it to null; a second unbind finds null and throws.
     */
    protected T target;

    /**
     * Kept only so unbind can remove the click listeners installed on these two views.
     */
    private View view2131755461;
    private View view2131755462;

    @UiThread
    public LiudongItemDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each required lookup throws if the layout lacks the id or the view has another type, and
        // the quoted text names the field in that error.
        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
        target.headerLeftBtn = Utils.findRequiredViewAsType(source, R.id.header_left_btn, "field 'headerLeftBtn'", ImageView.class);
        target.liudongDetailTitle = Utils.findRequiredViewAsType(source, R.id.liudong_detail_title, "field 'liudongDetailTitle'", TextView.class);
        target.liudongDetailTime = Utils.findRequiredViewAsType(source, R.id.liudong_detail_time, "field 'liudongDetailTime'", TextView.class);
        target.liudongDetailContent = Utils.findRequiredViewAsType(source, R.id.liudong_detail_content, "field 'liudongDetailContent'", TextView.class);
        target.liudongDetailImagegrid = Utils.findRequiredViewAsType(source, R.id.liudong_detail_imagegrid, "field 'liudongDetailImagegrid'", MeGridView.class);
        View view = Utils.findRequiredView(source, R.id.liudong_detail_video, "field 'liudongDetailVideo' and method 'onViewClicked'");
        target.liudongDetailVideo = Utils.castView(view, R.id.liudong_detail_video, "field 'liudongDetailVideo'", ImageView.class);
        view2131755461 = view;
        // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, which
        // hands the view to the activity's single onViewClicked method, where the id picks the
        // action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.liudong_detail_liveurl, "field 'liudongDetailLiveurl' and method 'onViewClicked'");
        target.liudongDetailLiveurl = Utils.castView(view, R.id.liudong_detail_liveurl, "field 'liudongDetailLiveurl'", TextView.class);
        view2131755462 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.liudongDetailVideoText = Utils.findRequiredViewAsType(source, R.id.liudong_detail_video_tv, "field 'liudongDetailVideoText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a double unbind, since every field below would already have been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.headerTitle = null;
        target.headerLeftBtn = null;
        target.liudongDetailTitle = null;
        target.liudongDetailTime = null;
        target.liudongDetailContent = null;
        target.liudongDetailImagegrid = null;
        target.liudongDetailVideo = null;
        target.liudongDetailLiveurl = null;
        target.liudongDetailVideoText = null;

        // Removing the listeners drops their references to the activity once the binding is
        // released.
        view2131755461.setOnClickListener(null);
        view2131755461 = null;
        view2131755462.setOnClickListener(null);
        view2131755462 = null;

        this.target = null;
    }
}
