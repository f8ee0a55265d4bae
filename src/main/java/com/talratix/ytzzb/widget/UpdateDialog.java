/*
 * Extends the shared update dialog by wiring its confirm and ignore buttons once the base layout
 * exists. The constructor parses the same JSON the base class gets and keeps its data object. The
 * two buttons read that object's filename, filesize and version fields.
 */
package com.talratix.ytzzb.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.http.DownloadNewVersionService;

/**
 * The zzb update dialog, with confirm starting this app's download service and ignore storing
 * data.version, the value the update checks compare.
 */
public class UpdateDialog extends com.talratix.zzb.widgets.UpdateDialog {
    final Context context;
    final JsonObject data;

    public UpdateDialog(Context context, String json) {
        super(context, json);
        this.context = context;
        // Throws if the JSON is malformed or has no data object, so callers pass the whole
        // response and not just its data part.
        data = new JsonParser().parse(json).getAsJsonObject().get("data").getAsJsonObject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so the base layout holding both buttons exists for
        // findViewById.
        super.onCreate(savedInstanceState);
        findViewById(R.id.update_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadNewVersionService.class);
                // filename is handed to the service as the download URL, and filesize as the
                // expected total size in bytes.
                intent.putExtra("updateUrl", data.get("filename").getAsString());
                intent.putExtra("totalSize", data.get("filesize").getAsLong());
                context.startService(intent);
                dismiss();
            }
        });
        findViewById(R.id.update_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the stored version is in place before the dialog
                // closes.
                context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit()
                        .putString("ignore_version", data.get("version").getAsString()).commit();
                dismiss();
            }
        });
    }
}
