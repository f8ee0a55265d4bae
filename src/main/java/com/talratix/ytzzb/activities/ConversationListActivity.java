/*
 * Shows the conversation list screen, whose content comes wholly from the
 * activity_conversationlist layout set in onCreate.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;

import com.talratix.ytzzb.R;

public class ConversationListActivity extends UMFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversationlist);
    }

}
