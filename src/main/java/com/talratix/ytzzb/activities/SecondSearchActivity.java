/*
 * Prefills the keyword field from the incoming "keyword" extra. The keyboard action key and the
 * confirm button both run search, which trims the text, either returns it or launches the list
 * screen, then finishes. The back button finishes without setting a result, so a caller waiting
 * for one gets RESULT_CANCELED.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talratix.ytzzb.R;

/**
 * Asks for a keyword to search the second-hand goods. With "needresult" the keyword goes back to
 * the caller (result code 1, extra "keyword"); otherwise SecondListActivity opens with it for the
 * street and community of the "jiedao" and "shequ" extras.
 */
public class SecondSearchActivity extends UMActivity {
    EditText keywordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_search);
        keywordView = (EditText) findViewById(R.id.second_search_keyword);
        keywordView.setText(getIntent().getStringExtra("keyword"));
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key fires this twice, down then up; ignoring non-down events
                // keeps search from running twice. Soft-keyboard actions come with a null event
                // and search directly. Returning true consumes every event.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                search();
                return true;
            }
        });
        findViewById(R.id.second_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.second_search_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        Intent intent = new Intent();
        // Blank input is not rejected: it goes on as an empty string.
        intent.putExtra("keyword", keywordView.getText().toString().trim());
        if (getIntent().getBooleanExtra("needresult", false)) {
            // Result code 1 is not RESULT_OK (-1), so the caller must compare against 1.
            setResult(1, intent);
        } else {
            intent.setClass(this, SecondListActivity.class);
            // The street and community extras are passed on unchanged; absent ones go on as null.
            intent.putExtra("jiedao", getIntent().getSerializableExtra("jiedao"));
            intent.putExtra("shequ", getIntent().getSerializableExtra("shequ"));
            startActivity(intent);
        }
        finish();
    }
}
