/*
 * Shows the activity_shebao layout under a header whose text is the "title" intent extra; the
 * header's left image is a back button that just finishes the activity, and nothing else is loaded
 * or bound here.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;

public class ShebaoActivity extends UMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shebao);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(getIntent().getStringExtra("title"));
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
