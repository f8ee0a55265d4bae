/*
 * Shows a fixed information layout that cannot be cancelled with back, so its close button is the
 * only way to dismiss it.
 */
package com.talratix.ytzzb.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talratix.ytzzb.R;

public class ShanghuInfoDialog extends Dialog {
    Context mContext;

    public ShanghuInfoDialog(Context context) {
        // The one-argument constructor delegates to the themed one with the ShanghuInfoDialog
        // style.
        this(context, R.style.ShanghuInfoDialog);
        mContext = context;
    }

    public ShanghuInfoDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shanghuinfo_dialog);
        // With back cancelling turned off, the close button below is the only way out.
        setCancelable(false);
        findViewById(R.id.shanghuinfo_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShanghuInfoDialog.this.dismiss();
            }
        });
    }
}
