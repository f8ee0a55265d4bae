/*
 * Wires a LiudongDangyuanFragment to its layout. The constructor stores the list and refresh
 * layout in the fragment's fields, and routes clicks on two views to its onViewClicked with
 * debouncing. unbind undoes both steps, and it must be called once, after the view is gone.
 */
package com.talratix.ytzzb.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class LiudongDangyuanFragment_ViewBinding<T extends LiudongDangyuanFragment> implements Unbinder {
  /**
   * The target is set to null after unbind, and that null is what marks the binding as used.
   */
  protected T target;

  /**
   * The click views are kept so unbind can remove their listeners. The fragment has no fields for
   * them.
   */
  private View liudongJifenView;

  private View liudongCreateView;

  @UiThread
  public LiudongDangyuanFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type. The text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.liudong_recylerview, "field 'recyclerView'", RecyclerView.class);
    target.twinklingRefreshLayout = Utils.findRequiredViewAsType(source, R.id.liudong_refreshlayout, "field 'twinklingRefreshLayout'", TwinklingRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.liudong_jifen, "method 'onViewClicked'");
    liudongJifenView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled.
    // Both views share onViewClicked, which tells them apart by the view it is given.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.liudong_create, "method 'onViewClicked'");
    liudongCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.twinklingRefreshLayout = null;

    // Removing the listeners drops the anonymous classes that hold the fragment.
    liudongJifenView.setOnClickListener(null);
    liudongJifenView = null;
    liudongCreateView.setOnClickListener(null);
    liudongCreateView = null;

    this.target = null;
  }
}
