/*
 * Looks up the registration activity's header and form views in the given source view and stores
 * them in the target's fields. It also forwards clicks on the header back button and the confirm
 * button to the target's handler methods. The two clickable views are kept in this object's own
 * fields so that unbind can detach their listeners. unbind may run only once, and afterwards every
 * bound field of the target is null.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;

public class DangyuanRegistActivity_ViewBinding<T extends DangyuanRegistActivity> implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener. The target's headerLeftBtn field holds the
   * same view cast to ImageView.
   */
  private View headerLeftBtnView;

  private View dangyuanregisterConfirmView;

  @UiThread
  public DangyuanRegistActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // that drops or changes these views fails here at bind time.
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn' and method 'onHeaderLeftBtnClicked'");
    target.headerLeftBtn = Utils.castView(view, R.id.header_left_btn, "field 'headerLeftBtn'", ImageView.class);
    headerLeftBtnView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a fast
    // double tap calls onHeaderLeftBtnClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderLeftBtnClicked();
      }
    });
    target.dangyuanregisterUsernameTv = Utils.findRequiredViewAsType(source, R.id.dangyuanregister_username_tv, "field 'dangyuanregisterUsernameTv'", EditText.class);
    target.dangyuanregisterUsername = Utils.findRequiredViewAsType(source, R.id.dangyuanregister_username, "field 'dangyuanregisterUsername'", LinearLayout.class);
    target.dangyuanregisterUseridnumberTv = Utils.findRequiredViewAsType(source, R.id.dangyuanregister_useridnumber_tv, "field 'dangyuanregisterUseridnumberTv'", EditText.class);
    target.dangyuanregisterUseridnumber = Utils.findRequiredViewAsType(source, R.id.dangyuanregister_useridnumber, "field 'dangyuanregisterUseridnumber'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.dangyuanregister_confirm, "field 'dangyuanregisterConfirm' and method 'onDangyuanregisterConfirmClicked'");
    target.dangyuanregisterConfirm = Utils.castView(view, R.id.dangyuanregister_confirm, "field 'dangyuanregisterConfirm'", Button.class);
    dangyuanregisterConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDangyuanregisterConfirmClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerTitle = null;
    target.headerLeftBtn = null;
    target.dangyuanregisterUsernameTv = null;
    target.dangyuanregisterUsername = null;
    target.dangyuanregisterUseridnumberTv = null;
    target.dangyuanregisterUseridnumber = null;
    target.dangyuanregisterConfirm = null;

    // Removing the listeners stops the views from holding the anonymous classes, which capture
    // target.
    headerLeftBtnView.setOnClickListener(null);
    headerLeftBtnView = null;
    dangyuanregisterConfirmView.setOnClickListener(null);
    dangyuanregisterConfirmView = null;

    this.target = null;
  }
}
