/*
 * Settings screen whose views are bound by ButterKnife: a push on/off switch persisted in the
 * "push" preferences, entries opening the community picker and an about page, cache clearing and
 * an update check. The update check sends the installed versionCode to the server. On an "update"
 * answer it keeps the response in versionJson and makes sure storage write permission is held,
 * requesting it if needed. dealUpdate then decides, from two preference files and a numeric
 * version compare, whether to show UpdateDialog.
 */
package com.talratix.ytzzb.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.UpdateDialog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;

public class SettingsActivity extends UMActivity {

    @BindView(R.id.header_left_btn)
    ImageView headerLeftBtn;
    @BindView(R.id.header_title)
    TextView headerTitle;
    @BindView(R.id.header_right_btn)
    ImageView headerRightBtn;
    @BindView(R.id.setting_modifyshequ)
    RelativeLayout settingModifyshequ;
    @BindView(R.id.setting_version)
    TextView versionView;
    @BindView(R.id.setting_checkupdate)
    RelativeLayout settingCheckupdate;
    @BindView(R.id.setting_aboutus)
    RelativeLayout settingAboutus;
    @BindView(R.id.setting_clear)
    RelativeLayout settingClear;
    @BindView(R.id.setting_push)
    RelativeLayout settingPush;
    @BindView(R.id.setting_push_switch)
    Switch pushSwitch;

    Unbinder unbinder;

    SharedPreferences pushPreference;

    String versionJson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(R.id.header_title)).setText("设置");
        unbinder = ButterKnife.bind(this);
        pushPreference = getSharedPreferences("push", MODE_PRIVATE);
        // With no stored value, push counts as on.
        pushSwitch.setChecked(pushPreference.getBoolean("on_off", true));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // commit writes synchronously; every toggle, including one caused by a row click,
                // is saved here.
                SettingsActivity.this.pushPreference.edit().putBoolean("on_off", b).commit();
            }
        });

        versionView.setText("当前版本:V"+getVersionName());
    }

    @OnClick({R.id.setting_modifyshequ, R.id.setting_clear, R.id.setting_push, R.id.setting_aboutus, R.id.setting_checkupdate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.setting_modifyshequ:
                Intent intent = new Intent(this, AutoLocationActivity.class);
                intent.putExtra("fromSetting",true);
                startActivity(intent);
                break;
            case R.id.setting_clear:
                cleanCache();
                break;
            case R.id.setting_push:
                // Clicking the whole row flips the switch, whose listener then saves the new
                // state.
                pushSwitch.setChecked(!pushSwitch.isChecked());
                break;
            case R.id.setting_aboutus:
                Intent intent1 = new Intent(this, ToolsWebActivity.class);
                intent1.putExtra("url", "http://t.example/gengyun.shtml");
                startActivity(intent1);
                break;
            case R.id.setting_checkupdate:
                checkUpdate();
                break;
        }
    }

    protected void cleanCache() {
        // Deletion runs on a worker thread and the toast is posted back to the UI thread; it is
        // shown whatever the individual delete calls returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With deleteNow set, the whole cache tree is removed, including the cache
                // directory itself.
                RecursionDeleteFile(ZZBApplication.getInstance().getCachePath(), true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SettingsActivity.this, "清除缓存成功", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    // Deletes everything when deleteNow is set, otherwise only entries last modified more than 7 days ago
    public void RecursionDeleteFile(File file, boolean deleteNow) {

        if (file.isFile()) {
            if (deleteNow) {
                file.delete();
            } else {
                Date date = new Date(file.lastModified());
                LocalDate d = LocalDate.fromDateFields(date);
                LocalDate today = LocalDate.now();
                // A file last modified on day 10 gives day 17, which is before today from day 18
                // on, so entries are kept for 7 full days.
                if (d.plusDays(7).isBefore(today)) {
                    file.delete();
                }
            }
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                if (deleteNow) {
                    file.delete();
                } else {
                    Date date = new Date(file.lastModified());
                    LocalDate d = LocalDate.fromDateFields(date);
                    LocalDate today = LocalDate.now();
                    if (d.plusDays(7).isBefore(today)) {
                        file.delete();
                    }
                }
            }
            // Children go first because File.delete fails on a non-empty directory; the directory
            // itself is then tried, and it only disappears if everything inside was removed.
            if (childFile != null) {
                for (File f : childFile) {
                        RecursionDeleteFile(f, deleteNow);
                }
            }
            if (deleteNow) {
                file.delete();
            } else {
                Date date = new Date(file.lastModified());
                LocalDate d = LocalDate.fromDateFields(date);
                LocalDate today = LocalDate.now();
                if (d.plusDays(7).isBefore(today)) {
                    file.delete();
                }
            }
        }
    }

    private void checkUpdate() {
        Map<String, String> params = new HashMap<>();
        // Sends the installed versionCode, or -1 if it could not be read.
        params.put("version",""+getVersion());
        HttpClient.getInstance(this).get("System/checkVersion", params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                JsonElement je = new JsonParser().parse(result);
                // Expects a JSON object with a string status; any status other than update is
                // reported as already up to date.
                String status = je.getAsJsonObject().get("status").getAsString();
                if (status.equals("update")) {
                    // Kept for onRequestPermissionsResult, which has no other access to the server
                    // response.
                    versionJson = result;
                    int hasStorage = ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasStorage != PackageManager.PERMISSION_GRANTED) {
                        String[] permNeeded = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(SettingsActivity.this, permNeeded, 0);
                    } else {
                        dealUpdate(versionJson);
                    }
                }else{
                    Toast.makeText(SettingsActivity.this,"您当前正在使用最新版本",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHttpError(String msg) {
                super.onHttpError(msg);
            }
        });
    }



    /**
     * Returns -1 if the package info lookup throws.
     */
    public int getVersion() {
        int versionCode = -1;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns "--" if the package info lookup throws.
     */
    public String getVersionName() {
        String versionName = "--";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Reports false for every permission.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, matching the single permission requested in
        // checkUpdate; the request code is not compared.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dealUpdate(versionJson);
        }else{
            Toast.makeText(this, "无法读写存储器，不能下载更新", Toast.LENGTH_SHORT).show();
        }
    }

    private void dealUpdate(String result) {
        JsonElement je = new JsonParser().parse(result);
        SharedPreferences ignorePreference = getSharedPreferences("ignore", MODE_PRIVATE);
        // The dialog is skipped when the server version equals the one stored as ignored, or when
        // the updating preference holds any value.
        if (ignorePreference.getString("ignore_version", null) == null || !ignorePreference.getString("ignore_version", null).equals(je.getAsJsonObject().get("data").getAsJsonObject().get("version").getAsString())) {
            SharedPreferences updatePreference = getSharedPreferences("updating", MODE_PRIVATE);
            if (updatePreference.getString("updating", null) == null) {
                String version = je.getAsJsonObject().get("data").getAsJsonObject().get("version").getAsString();
                // The server version must be an integer string, or Integer.parseInt throws
                // NumberFormatException; e.g. installed code 12 and server 13 shows the dialog,
                // while a server value of 12 or lower does not.
                int versionNumber = Integer.parseInt(version);
                if(getVersion() < versionNumber) {
                    UpdateDialog updateDialog = new UpdateDialog(this, result);
                    updateDialog.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings after the superclass teardown.
        unbinder.unbind();
    }
}
