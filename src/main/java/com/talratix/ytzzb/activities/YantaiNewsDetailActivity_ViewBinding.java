/*
 * Finds each annotated view of YantaiNewsDetailActivity by id in the source view and assigns it to
 * the target's fields; clicks on the loading view go to onLoadingClicked through a debouncing
 * listener. unbind nulls those fields and detaches the listener, and it may run only once.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;
import com.tencent.smtt.sdk.WebView;

public class YantaiNewsDetailActivity_ViewBinding<T extends YantaiNewsDetailActivity> implements Unbinder {
    protected T target;

    /**
     * Kept separately so unbind can remove the click listener after target.loading is nulled.
     */
    private View loadingView;

    @UiThread
    public YantaiNewsDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        View view = Utils.findRequiredView(source, R.id.loading, "field 'loading' and method 'onLoadingClicked'");
        target.loading = view;
        loadingView = view;
        // Debouncing drops clicks that follow too closely, so rapid taps do not queue several
        // reloads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoadingClicked();
            }
        });
        target.webLayout = Utils.findRequiredViewAsType(source, R.id.web, "field 'webLayout'", RelativeLayout.class);
        target.bar = Utils.findRequiredViewAsType(source, R.id.webview_progressbar, "field 'bar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.webView = null;
        target.loading = null;
        target.webLayout = null;
        target.bar = null;

        loadingView.setOnClickListener(null);
        loadingView = null;

        this.target = null;
    }
}
