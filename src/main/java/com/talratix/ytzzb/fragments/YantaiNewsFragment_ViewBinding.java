/*
 * Holds the view bindings for YantaiNewsFragment. The constructor looks up the two required views
 * in the inflated layout and assigns them to the fragment's fields. unbind sets those fields back
 * to null.
 */
package com.talratix.ytzzb.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class YantaiNewsFragment_ViewBinding<T extends YantaiNewsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public YantaiNewsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.news_recylerview, "field 'recyclerView'", RecyclerView.class);
    target.twinklingRefreshLayout = Utils.findRequiredViewAsType(source, R.id.news_refreshlayout, "field 'twinklingRefreshLayout'", TwinklingRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.twinklingRefreshLayout = null;

    this.target = null;
  }
}
