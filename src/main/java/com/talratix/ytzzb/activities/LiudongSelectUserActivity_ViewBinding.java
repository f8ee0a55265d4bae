/*
 * Binds LiudongSelectUserActivity's header, list, letter navigation and score views into its
 * fields, and routes clicks on the header's left button to the activity's no-argument
 * onViewClicked. Only that button gets a listener here, while the activity sets its own handlers
 * for the other views. unbind, called from the activity's onDestroy, nulls these fields and
 * detaches the listener. The activity's Handler checks liudongselectList for null to detect that
 * state, and a second unbind throws.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.widget.WordsNavigation;

public class LiudongSelectUserActivity_ViewBinding<T extends LiudongSelectUserActivity> implements Unbinder {
  protected T target;

  private View view2131755624;

  @UiThread
  public LiudongSelectUserActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_left_btn, "field 'headerLeftBtn' and method 'onViewClicked'");
    target.headerLeftBtn = Utils.castView(view, R.id.header_left_btn, "field 'headerLeftBtn'", ImageView.class);
    // Kept so that unbind can detach the click listener from this view.
    view2131755624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.headerRightText = Utils.findRequiredViewAsType(source, R.id.header_right_text, "field 'headerRightText'", TextView.class);
    target.liudongselectList = Utils.findRequiredViewAsType(source, R.id.liudongselect_list, "field 'liudongselectList'", ListView.class);
    target.liudongselectWords = Utils.findRequiredViewAsType(source, R.id.liudongselect_words, "field 'liudongselectWords'", WordsNavigation.class);
    target.jifenTextView = Utils.findRequiredViewAsType(source, R.id.liudongselect_jifen, "field 'jifenTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerTitle = null;
    target.headerLeftBtn = null;
    target.headerRightText = null;
    target.liudongselectList = null;
    target.liudongselectWords = null;
    target.jifenTextView = null;

    // Clearing the listener releases the anonymous listener, which holds the activity.
    view2131755624.setOnClickListener(null);
    view2131755624 = null;

    this.target = null;
  }
}
