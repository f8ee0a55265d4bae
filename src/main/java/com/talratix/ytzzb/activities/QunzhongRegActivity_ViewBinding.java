/*
 * Connects the activity's annotated view fields to the views with matching ids under a given root
 * view, and clears them again. The constructor looks up each id, checks its type through
 * Utils.findRequiredViewAsType and stores the result straight into the target's field. unbind
 * nulls the same fields and the stored target.
 */
package com.talratix.ytzzb.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talratix.ytzzb.R;

public class QunzhongRegActivity_ViewBinding<T extends QunzhongRegActivity> implements Unbinder {
    protected T target;

    /**
     * Each lookup carries the field's name, so a view that is absent or of the wrong type fails
     * with a message naming that field. ButterKnife.bind in onCreate runs this before any listener
     * is attached.
     */
    @UiThread
    public QunzhongRegActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.confirmButton = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_confirm, "field 'confirmButton'", Button.class);
        target.accountView = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_username_tv, "field 'accountView'", EditText.class);
        target.passwordView = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_password_tv, "field 'passwordView'", EditText.class);
        target.password1View = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_password1_tv, "field 'password1View'", EditText.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_name_tv, "field 'nameView'", EditText.class);
        target.idcardView = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_idnumber_tv, "field 'idcardView'", EditText.class);
        target.telView = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_tel_tv, "field 'telView'", EditText.class);
        target.danweiView = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_work_tv, "field 'danweiView'", EditText.class);
        target.addressView = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_address_tv, "field 'addressView'", EditText.class);
        target.sexView = Utils.findRequiredViewAsType(source, R.id.qunzhongreg_sex_tv, "field 'sexView'", TextView.class);
    }

    /**
     * Works only once: a second call finds target null and throws IllegalStateException.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.confirmButton = null;
        target.accountView = null;
        target.passwordView = null;
        target.password1View = null;
        target.nameView = null;
        target.idcardView = null;
        target.telView = null;
        target.danweiView = null;
        target.addressView = null;
        target.sexView = null;

        // Dropping the reference is what lets a repeated unbind be detected.
        this.target = null;
    }
}
