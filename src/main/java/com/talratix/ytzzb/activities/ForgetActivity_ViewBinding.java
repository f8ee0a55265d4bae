/*
 * Binds the twelve annotated view fields of a ForgetActivity to views found under a source view,
 * and sets them back to null on unbind. Binding happens once in the constructor; unbind may be
 * called only once after that.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;

public class ForgetActivity_ViewBinding<T extends ForgetActivity> implements Unbinder {
  /**
   * Kept so unbind can clear the same activity's fields; set to null after unbind.
   */
  protected T target;

  @UiThread
  public ForgetActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // quoted field description names the field in that error.
    target.forgetRoleLayout = Utils.findRequiredViewAsType(source, R.id.forget_role_layout, "field 'forgetRoleLayout'", RadioGroup.class);
    target.forgetUsernameTv = Utils.findRequiredViewAsType(source, R.id.forget_username_tv, "field 'forgetUsernameTv'", EditText.class);
    target.forgetUsername = Utils.findRequiredViewAsType(source, R.id.forget_username, "field 'forgetUsername'", LinearLayout.class);
    target.forgetIdnumTv = Utils.findRequiredViewAsType(source, R.id.forget_idnum_tv, "field 'forgetIdnumTv'", EditText.class);
    target.forgetIdnum = Utils.findRequiredViewAsType(source, R.id.forget_idnum, "field 'forgetIdnum'", LinearLayout.class);
    target.forgetDianmingTv = Utils.findRequiredViewAsType(source, R.id.forget_dianming_tv, "field 'forgetDianmingTv'", EditText.class);
    target.forgetDianming = Utils.findRequiredViewAsType(source, R.id.forget_dianming, "field 'forgetDianming'", LinearLayout.class);
    target.forgetTelTv = Utils.findRequiredViewAsType(source, R.id.forget_tel_tv, "field 'forgetTelTv'", EditText.class);
    target.forgetTel = Utils.findRequiredViewAsType(source, R.id.forget_tel, "field 'forgetTel'", LinearLayout.class);
    target.forgetPwdTv = Utils.findRequiredViewAsType(source, R.id.forget_pwd_tv, "field 'forgetPwdTv'", EditText.class);
    target.forgetPwd = Utils.findRequiredViewAsType(source, R.id.forget_pwd, "field 'forgetPwd'", LinearLayout.class);
    target.forgetConfirm = Utils.findRequiredViewAsType(source, R.id.forget_confirm, "field 'forgetConfirm'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target null and fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.forgetRoleLayout = null;
    target.forgetUsernameTv = null;
    target.forgetUsername = null;
    target.forgetIdnumTv = null;
    target.forgetIdnum = null;
    target.forgetDianmingTv = null;
    target.forgetDianming = null;
    target.forgetTelTv = null;
    target.forgetTel = null;
    target.forgetPwdTv = null;
    target.forgetPwd = null;
    target.forgetConfirm = null;

    // Dropping the reference releases the activity and marks these bindings as cleared.
    this.target = null;
  }
}
