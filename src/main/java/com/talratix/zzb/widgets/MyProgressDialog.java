package com.talratix.zzb.widgets;

import android.content.Context;

/**
 * The zzb part's name for the app's progress dialog.
 */
public class MyProgressDialog extends com.talratix.ytzzb.widget.MyProgressDialog {

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
