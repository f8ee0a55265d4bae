/*
 * Shows the guide layout; its start button opens AutoLocationActivity and finishes this screen, so
 * Back from there does not return here.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talratix.ytzzb.R;

/**
 * First-run screen (no community chosen yet): leads on to the community choice.
 */
public class GuideActivity extends UMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, AutoLocationActivity.class));
                finish();
            }
        });
    }
}
