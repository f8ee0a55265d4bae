/*
 * Shows one Fuwu item passed in the Intent under "fuwu": its title, content, provider name,
 * community name and phone, and service time. The provider name is masked unless the "user"
 * preferences hold a non-empty userid.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.Fuwu;

public class FuwuDetailActivity extends UMActivity {

    /**
     * Read from the "fuwu" extra in onCreate and used without a null check, so callers must always
     * supply it.
     */
    Fuwu mGonggao;
    TextView titleView;
    TextView contentView;
    TextView nameView;
    TextView addressView;
    TextView shequView;
    TextView telView;
    TextView shequtelView;
    TextView fuwutimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwudetail);

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        ImageView headerLeftButton = (ImageView) findViewById(R.id.header_left_btn);
        headerLeftButton.setImageResource(R.mipmap.btn_back);
        headerLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle.setText("服务项目");

        titleView = (TextView)findViewById(R.id.fuwu_detail_title);
        nameView = (TextView)findViewById(R.id.fuwu_detail_name);
        contentView = (TextView) findViewById(R.id.fuwu_detail_content);
        shequView = (TextView)findViewById(R.id.fuwu_detail_fanwei);
        shequtelView = (TextView)findViewById(R.id.fuwu_detail_shequtel);
        fuwutimeView = (TextView)findViewById(R.id.fuwu_detail_fuwutime);

        // The remaining setText calls read straight from this item, so the views show what the
        // sender put in the Intent.
        mGonggao = (Fuwu) getIntent().getSerializableExtra("fuwu");

        // Users who are not logged in only see the first character of the name
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userid = sharedPreferences.getString("userid", null);
        if (userid == null || userid.length() == 0) {
            // Keeps at most the first character and adds "**": "Li Ming" becomes "L**", and an
            // empty name becomes "**" because Math.min caps the end index at the length.
            String trueName = mGonggao.getName().substring(0, Math.min(1, mGonggao.getName().length())) + "**";
            nameView.setText(trueName);
        } else {
            // Logged-in users, meaning a non-empty stored userid, see the full name.
            nameView.setText(mGonggao.getName());
        }

        titleView.setText(mGonggao.getTitle());
        contentView.setText(mGonggao.getContent());
        shequView.setText(mGonggao.getShequname());
        shequtelView.setText(mGonggao.getShequtel());
        fuwutimeView.setText(mGonggao.getFuwutime());

    }
}
