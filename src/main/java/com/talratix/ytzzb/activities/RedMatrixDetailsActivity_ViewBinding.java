/*
 * Fills and later clears the four @BindView fields of RedMatrixDetailsActivity. The constructor
 * looks up each id under the source view and casts it to the field's type, and unbind nulls them
 * again and drops the target.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;

public class RedMatrixDetailsActivity_ViewBinding<T extends RedMatrixDetailsActivity> implements Unbinder {
    protected T target;

    @UiThread
    public RedMatrixDetailsActivity_ViewBinding(T target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws an exception naming the field when the id is
        // missing or has a different view type.
        target.redImage = Utils.findRequiredViewAsType(source, R.id.red_image, "field 'redImage'", ImageView.class);
        target.redAddress = Utils.findRequiredViewAsType(source, R.id.red_address, "field 'redAddress'", TextView.class);
        target.redTel = Utils.findRequiredViewAsType(source, R.id.red_tel, "field 'redTel'", TextView.class);
        target.redInfo = Utils.findRequiredViewAsType(source, R.id.red_info, "field 'redInfo'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // The target is dropped at the end of the first unbind, so a second call fails here
        // instead of touching the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.redImage = null;
        target.redAddress = null;
        target.redTel = null;
        target.redInfo = null;

        this.target = null;
    }
}
