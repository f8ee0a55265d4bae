/*
 * Binds the login screen's views into the fields of a LiudongLoginActivity and wires its confirm
 * and register buttons to the activity's onViewClicked(View), passing the clicked view so one
 * handler can tell the two apart. The constructor looks up each view in the source tree through
 * ButterKnife's required lookups, which throw when a view is missing or has the wrong type. It
 * keeps both clickable views so that unbind can detach their listeners. unbind must run once after
 * the constructor: it nulls the activity's fields, clears both listeners and drops the target, and
 * a second call throws.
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

public class LiudongLoginActivity_ViewBinding<T extends LiudongLoginActivity> implements Unbinder {
  protected T target;

  private View view2131755454;

  private View view2131755455;

  @UiThread
  public LiudongLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
    target.headerLeftBtn = Utils.findRequiredViewAsType(source, R.id.header_left_btn, "field 'headerLeftBtn'", ImageView.class);
    target.loginUsernameTv = Utils.findRequiredViewAsType(source, R.id.login_username_tv, "field 'loginUsernameTv'", EditText.class);
    target.loginPasswordTv = Utils.findRequiredViewAsType(source, R.id.login_password_tv, "field 'loginPasswordTv'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_confirm, "field 'loginConfirm' and method 'onViewClicked'");
    target.loginConfirm = Utils.castView(view, R.id.login_confirm, "field 'loginConfirm'", Button.class);
    view2131755454 = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks before forwarding to
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The register button is bound to the field named loginCancel, and it shares onViewClicked
    // with the confirm button, which gets the view to branch on.
    view = Utils.findRequiredView(source, R.id.login_register, "field 'loginCancel' and method 'onViewClicked'");
    target.loginCancel = Utils.castView(view, R.id.login_register, "field 'loginCancel'", Button.class);
    view2131755455 = view;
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
    // Stops a second unbind, which would otherwise fail on the view fields that the first call
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerTitle = null;
    target.headerLeftBtn = null;
    target.loginUsernameTv = null;
    target.loginPasswordTv = null;
    target.loginConfirm = null;
    target.loginCancel = null;

    // Removing the listeners stops these views from holding the anonymous listeners, which
    // reference the activity.
    view2131755454.setOnClickListener(null);
    view2131755454 = null;
    view2131755455.setOnClickListener(null);
    view2131755455 = null;

    this.target = null;
  }
}
