/*
 * Hosts a conversation screen whose header title comes from the "title=" part of the launching
 * intent's data URI. Its back button finishes the screen, and its right button opens
 * ContactsActivity to list group members.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ConversationActivity extends UMFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        //actionbar左按钮 标题
        TextView mTitleView = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        try {
            // All text after the first "title=" (6 characters, hence the + 6) up to the end of the
            // data string is URL-decoded as UTF-8, so "...?title=A%20B" shows "A B".
            mTitleView.setText(URLDecoder.decode(getIntent().getDataString().substring(getIntent().getDataString().indexOf("title=") + 6), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run, and
            // the title would stay unset if it did.
            e.printStackTrace();
        }

        //群成员 按钮
        ImageView rightButton = (ImageView) findViewById(R.id.header_right_btn);
        rightButton.setImageResource(R.mipmap.users);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ConversationActivity.this, ContactsActivity.class);
                startActivity(intent);
            }
        });
    }

}
