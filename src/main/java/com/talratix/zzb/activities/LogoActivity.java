/*
 * Shows the launcher icon full screen, then after 1000 ms starts LoginActivity and finishes
 * itself, so Back from the login screen does not return to the icon.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.talratix.ytzzb.R;

/**
 * 组织部分的入口：短暂显示图标后进入登录页
 */
public class LogoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.mipmap.ic_launcher);
        setContentView(logo);
        // This Handler posts to the main looper that runs onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LogoActivity.this, LoginActivity.class));
                finish();
            }
        }, 1000);
    }
}
