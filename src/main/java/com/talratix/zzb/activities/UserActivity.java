/*
 * Shows the logged-in user's account, phone, name and department, read from the application's
 * current user, and offers two actions. Modify opens the password screen on top of this one.
 * Logout starts the login screen and finishes with result 1, while back finishes with result 0, so
 * the caller can tell the two apart.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;

public class UserActivity extends Activity {

    TextView accountView, telView, nameView, departView;
    Button modifyButton, logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_user);
        ((TextView) findViewById(R.id.header_title)).setText("用户信息");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0);
                finish();
            }
        });

        accountView = (TextView) findViewById(R.id.user_account);
        telView = (TextView) findViewById(R.id.user_tel);
        nameView = (TextView) findViewById(R.id.user_name);
        departView = (TextView) findViewById(R.id.user_depart);
        modifyButton = (Button) findViewById(R.id.user_modify);
        logoutButton = (Button) findViewById(R.id.user_logout);

        // The values are read once here, so changes to the stored user while this screen is open
        // are not shown until it is created again.
        accountView.setText(ZZBApplication.getInstance().getmUser().getUsername());
        telView.setText(ZZBApplication.getInstance().getmUser().getMobile());
        nameView.setText(ZZBApplication.getInstance().getmUser().getNickname());
        departView.setText(ZZBApplication.getInstance().getmUser().getDepartname());

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, ModifyPasswordActivity.class);
                // This screen stays open underneath, so returning from the password screen lands
                // back here.
                startActivity(intent);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen is started before this one finishes, and result 1 tells the
                // caller that a logout happened so it can respond to it.
                Intent intent = new Intent(UserActivity.this, LoginActivity.class);
                startActivity(intent);
                setResult(1);
                finish();
            }
        });
    }
}
