/*
 * Sets up a screen from activity_jiaoliuqun with a back button that finishes the activity and a
 * fixed header title. It then looks up two layout rows, a send button, a text field and a list.
 * Click listeners are attached to the two rows and the send button. Apart from these view
 * references, no state is loaded or kept.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talratix.ytzzb.R;

public class JiaoliuqunActivity extends UMActivity {
    /**
     * These view references are null until onCreate has called setContentView and run the lookups
     * below.
     */
    RelativeLayout shequLayout;
    RelativeLayout hangyeLayout;
    ImageButton sendButton;
    EditText contentEdit;
    ListView contentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaoliuqun);
        TextView titleVie = (TextView) findViewById(R.id.header_title);
        ImageView leftBtn = (ImageView) findViewById(R.id.header_left_btn);
        leftBtn.setImageResource(R.mipmap.btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               JiaoliuqunActivity.this.finish();
            }
        });
        // The title is a fixed string rather than one taken from the intent extras.
        titleVie.setText("商户交流群");
        shequLayout = (RelativeLayout) findViewById(R.id.jiaoliuqun_shequ_layout);
        hangyeLayout = (RelativeLayout) findViewById(R.id.jiaoliuqun_hangye_layout);
        sendButton = (ImageButton) findViewById(R.id.jiaoliuqun_send);
        contentEdit = (EditText) findViewById(R.id.jiaoliuqun_content);
        contentList = (ListView) findViewById(R.id.jiaoliuqun_im_list);
        shequLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        hangyeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
