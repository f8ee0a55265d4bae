/*
 * Shows an update prompt built from the JSON string given to the constructor. The string is parsed
 * once in onCreate, and its "data" object supplies the description shown plus the file name, size
 * and version the buttons use. Confirm starts the download service with the file name as
 * "updateUrl" and the size as "totalSize", then closes. Cancel only closes. Ignore stores the
 * version under "ignore_version" in the private "ignore" preferences before closing.
 */
package com.talratix.zzb.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.zzb.http.DownloadNewVersionService;

public class UpdateDialog extends Dialog {
    Context mContext;
    String jsonString;

    public UpdateDialog(Context context, String json) {
        super(context, R.style.ProgressDialog);
        mContext = context;
        jsonString = json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_dialog_update);
        // Final so the button listeners below can read the same parsed object instead of parsing
        // the string again.
        final JsonObject jsonObject=new JsonParser().parse(jsonString).getAsJsonObject();
        TextView content = (TextView) findViewById(R.id.update_content);
        content.setText(jsonObject.get("data").getAsJsonObject().get("description").getAsString());
        Button confirmButton = (Button) findViewById(R.id.update_confirm);
        Button cancelButton = (Button) findViewById(R.id.update_cancel);
        Button ignoreButton= (Button) findViewById(R.id.update_ignore);
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, DownloadNewVersionService.class);
                intent.putExtra("updateUrl",jsonObject.get("data").getAsJsonObject().get("filename").getAsString());
                // The size is read as a long, so a number too large for an int is not cut short.
                intent.putExtra("totalSize",jsonObject.get("data").getAsJsonObject().get("filesize").getAsLong());
                mContext.startService(intent);
                UpdateDialog.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
            }
        });
        ignoreButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences=mContext.getSharedPreferences("ignore",Context.MODE_PRIVATE);
                // commit writes the preference synchronously, so the version is on disk before the
                // dialog closes.
                preferences.edit().putString("ignore_version",jsonObject.get("data").getAsJsonObject().get("version").getAsString()).commit();
                UpdateDialog.this.dismiss();
            }
        });
    }
}
