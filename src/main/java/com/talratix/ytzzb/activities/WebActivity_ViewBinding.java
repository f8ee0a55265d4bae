/*
 * Binds the views of a WebActivity layout into the activity's fields and sends clicks on the
 * loading view to the activity's handler. The constructor has to run on the UI thread against an
 * inflated layout. unbind undoes each binding and can run only once.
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

public class WebActivity_ViewBinding<T extends WebActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from target.loading so that unbind can still detach the click listener after it
   * clears the target's field.
   */
  private View loadingView;

  @UiThread
  public WebActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    View view = Utils.findRequiredView(source, R.id.loading, "field 'loading' and method 'onLoadingClicked'");
    target.loading = view;
    loadingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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
    // A second call fails here, because the first call sets this.target to null as its last step.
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
