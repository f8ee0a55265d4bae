package com.talratix.ytzzb.activities;

import android.content.Intent;

/**
 * The splash ad's page. The splash screen has closed itself, so leaving this page opens the
 * screen the splash would have opened: GuideActivity until a community is chosen, else MainActivity.
 */
public class AdvWebActivity extends WebActivity {

    @Override
    public void finish() {
        boolean noShequ = getSharedPreferences("depart", 0).getString("shequid", null) == null;
        startActivity(new Intent(this, noShequ ? GuideActivity.class : MainActivity.class));
        super.finish();
    }
}
