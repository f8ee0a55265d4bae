/*
 * Builds a progress dialog in code: a vertical, centred, mostly opaque black panel holding a
 * spinner above a white message line.
 */
package com.talratix.ytzzb.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message under it, in the theme the caller passes (R.style.ProgressDialog).
 */
public class MyProgressDialog extends Dialog {
    TextView messageView;

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        // 16dp converted to pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // Alpha 0xCC is 204 of 255, about 80% opacity.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        layout.addView(messageView);
        setContentView(layout);
    }

    /**
     * The message is empty until this is called.
     */
    public void setMessageText(String text) {
        messageView.setText(text);
    }
}
