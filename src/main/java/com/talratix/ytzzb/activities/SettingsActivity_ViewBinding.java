/*
 * Binds a SettingsActivity's view fields to views found inside a source view, and sends clicks on
 * five row layouts to the activity's single onViewClicked method. The constructor does every
 * lookup and listener hookup at once. unbind reverses this by clearing each target field,
 * detaching the five click listeners and dropping the target, so a second unbind throws. Both run
 * on the UI thread, and unbind belongs where the activity no longer needs its views.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;

public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Clickable views are kept in fields only so unbind can remove their listeners; the other bound
   * views need no such reference.
   */
  private View view2131755656;

  private View view2131755657;

  private View view2131755658;

  private View view2131755660;

  private View view2131755661;

  @UiThread
  public SettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted description goes into that error message.
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
    target.headerLeftBtn = Utils.findRequiredViewAsType(source, R.id.header_left_btn, "field 'headerLeftBtn'", ImageView.class);
    target.headerRightBtn = Utils.findRequiredViewAsType(source, R.id.header_right_btn, "field 'headerRightBtn'", ImageView.class);
    // Fetching the plain view first lets the same object be cast into the field and also given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.setting_modifyshequ, "field 'settingModifyshequ' and method 'onViewClicked'");
    target.settingModifyshequ = Utils.castView(view, R.id.setting_modifyshequ, "field 'settingModifyshequ'", RelativeLayout.class);
    view2131755656 = view;
    // The debouncing listener ignores further clicks until a reset posted after the first click
    // has run, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five rows share this handler, so the activity must tell them apart by the clicked
        // view's id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_clear, "field 'settingClear' and method 'onViewClicked'");
    target.settingClear = Utils.castView(view, R.id.setting_clear, "field 'settingClear'", RelativeLayout.class);
    view2131755657 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_push, "field 'settingPush' and method 'onViewClicked'");
    target.settingPush = Utils.castView(view, R.id.setting_push, "field 'settingPush'", RelativeLayout.class);
    view2131755658 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_aboutus, "field 'settingAboutus' and method 'onViewClicked'");
    target.settingAboutus = Utils.castView(view, R.id.setting_aboutus, "field 'settingAboutus'", RelativeLayout.class);
    view2131755660 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_checkupdate, "field 'settingCheckupdate' and method 'onViewClicked'");
    target.settingCheckupdate = Utils.castView(view, R.id.setting_checkupdate, "field 'settingCheckupdate'", RelativeLayout.class);
    view2131755661 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pushSwitch = Utils.findRequiredViewAsType(source, R.id.setting_push_switch, "field 'pushSwitch'", Switch.class);
    target.versionView = Utils.findRequiredViewAsType(source, R.id.setting_version, "field 'versionView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, by which time target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields keeps the activity from holding on to views after unbinding.
    target.headerTitle = null;
    target.headerLeftBtn = null;
    target.headerRightBtn = null;
    target.settingModifyshequ = null;
    target.settingClear = null;
    target.settingPush = null;
    target.settingAboutus = null;
    target.settingCheckupdate = null;
    target.pushSwitch = null;
    target.versionView = null;

    // Listeners are removed before the reference is dropped, because each anonymous listener holds
    // the target.
    view2131755656.setOnClickListener(null);
    view2131755656 = null;
    view2131755657.setOnClickListener(null);
    view2131755657 = null;
    view2131755658.setOnClickListener(null);
    view2131755658 = null;
    view2131755660.setOnClickListener(null);
    view2131755660 = null;
    view2131755661.setOnClickListener(null);
    view2131755661 = null;

    // Cleared last, so any later unbind call fails the guard above.
    this.target = null;
  }
}
