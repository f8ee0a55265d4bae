/*
 * Assigns and later clears the nine view fields of QunzhongInfoActivity; it can write them because
 * those fields have package access and this class is in the same package. The constructor looks up
 * each id in source through Utils.findRequiredViewAsType, which fails with the quoted field name
 * when a view is absent or of the wrong type. unbind nulls every field and the stored target, so a
 * second call throws.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;

public class QunzhongInfoActivity_ViewBinding<T extends QunzhongInfoActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public QunzhongInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.qunzhonginfo_confirm, "field 'confirmButton'", Button.class);
    target.accountView = Utils.findRequiredViewAsType(source, R.id.qunzhonginfo_username_tv, "field 'accountView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.qunzhonginfo_name_tv, "field 'nameView'", TextView.class);
    target.idcardView = Utils.findRequiredViewAsType(source, R.id.qunzhonginfo_idnumber_tv, "field 'idcardView'", TextView.class);
    target.telView = Utils.findRequiredViewAsType(source, R.id.qunzhonginfo_tel_tv, "field 'telView'", TextView.class);
    target.danweiView = Utils.findRequiredViewAsType(source, R.id.qunzhonginfo_work_tv, "field 'danweiView'", TextView.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.qunzhonginfo_address_tv, "field 'addressView'", TextView.class);
    target.shequView = Utils.findRequiredViewAsType(source, R.id.qunzhonginfo_shequ_tv, "field 'shequView'", TextView.class);
    target.sexView = Utils.findRequiredViewAsType(source, R.id.qunzhonginfo_sex_tv, "field 'sexView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Stops a second unbind from running on an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.confirmButton = null;
    target.accountView = null;
    target.nameView = null;
    target.idcardView = null;
    target.telView = null;
    target.danweiView = null;
    target.addressView = null;
    target.shequView = null;
    target.sexView = null;

    // Dropping the reference lets the activity be released and makes any later unbind throw.
    this.target = null;
  }
}
