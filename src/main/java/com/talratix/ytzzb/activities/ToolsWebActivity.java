package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.talratix.ytzzb.R;

/**
 * A web page (extra "url") under a header showing the extra "title" (empty when absent).
 */
public class ToolsWebActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.header_title)).setText(getIntent().getStringExtra("title"));
    }
}
