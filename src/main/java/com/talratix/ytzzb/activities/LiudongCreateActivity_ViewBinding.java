/*
 * Generated binding that looks up each annotated view by id, stores it in the activity's fields
 * and routes clicks on the participants and confirm buttons to onViewClicked. Clicks go through
 * DebouncingOnClickListener, so rapid repeated taps are dropped. unbind reverses this by clearing
 * the fields and removing both listeners; a second call throws.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.myview.MeGridView;

public class LiudongCreateActivity_ViewBinding<T extends LiudongCreateActivity> implements Unbinder {
  protected T target;

  /**
   * Both clicked views are kept so unbind can remove their listeners.
   */
  private View liudongCanyuView;

  private View liudongConfirmView;

  @UiThread
  public LiudongCreateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
    target.headerLeftBtn = Utils.findRequiredViewAsType(source, R.id.header_left_btn, "field 'headerLeftBtn'", ImageView.class);
    target.liudongCreateTitle = Utils.findRequiredViewAsType(source, R.id.liudong_create_title, "field 'liudongCreateTitle'", EditText.class);
    target.liudongCreateContent = Utils.findRequiredViewAsType(source, R.id.liudong_create_content, "field 'liudongCreateContent'", EditText.class);
    target.liudongCreateImagegrid = Utils.findRequiredViewAsType(source, R.id.liudong_create_imagegrid, "field 'liudongCreateImagegrid'", MeGridView.class);
    target.liudongCreateVideogrid = Utils.findRequiredViewAsType(source, R.id.liudong_create_videogrid, "field 'liudongCreateVideogrid'", MeGridView.class);
    target.liudongCreateLiveurl = Utils.findRequiredViewAsType(source, R.id.liudong_create_liveurl, "field 'liudongCreateLiveurl'", EditText.class);
    // The participants button is both a field and a click target, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.liudong_canyu, "field 'canyuButton' and method 'onViewClicked'");
    target.canyuButton = Utils.castView(view, R.id.liudong_canyu, "field 'canyuButton'", Button.class);
    liudongCanyuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The confirm button has no field; only its listener is bound.
    view = Utils.findRequiredView(source, R.id.liudong_confirm, "method 'onViewClicked'");
    liudongConfirmView = view;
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
    // The target is cleared at the end of unbind, so a second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerTitle = null;
    target.headerLeftBtn = null;
    target.liudongCreateTitle = null;
    target.liudongCreateContent = null;
    target.liudongCreateImagegrid = null;
    target.liudongCreateVideogrid = null;
    target.liudongCreateLiveurl = null;
    target.canyuButton = null;

    liudongCanyuView.setOnClickListener(null);
    liudongCanyuView = null;
    liudongConfirmView.setOnClickListener(null);
    liudongConfirmView = null;

    this.target = null;
  }
}
