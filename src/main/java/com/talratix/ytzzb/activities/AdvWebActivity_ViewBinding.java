/*
 * ButterKnife binding for AdvWebActivity: the constructor finds the required views in the source
 * layout and stores them in the activity's fields, and wires a debounced click on the loading view
 * to onLoadingClicked. unbind clears those fields and the listener, and may be called once.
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

public class AdvWebActivity_ViewBinding<T extends AdvWebActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener it set on the loading view.
   */
  private View view2131755345;

  @UiThread
  public AdvWebActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.loading, "field 'loading' and method 'onLoadingClicked'");
    target.loading = view;
    view2131755345 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding one to the activity.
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
    // The target is nulled at the end, so a second unbind always fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.loading = null;
    target.webLayout = null;
    target.bar = null;

    view2131755345.setOnClickListener(null);
    view2131755345 = null;

    this.target = null;
  }
}
