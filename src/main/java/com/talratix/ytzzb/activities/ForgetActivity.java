/*
 * Resets a password for one of three account kinds, chosen with a radio group. The checked button
 * sets currentRole, an index into roles, and toggles which input rows show: the ID-number row for
 * roles 0 and 2, the shop-name and phone rows for role 1. On confirm, checkUserInfo validates only
 * the fields that role needs and posts them, with the role name as "shenfen", to FORGET_URL. It
 * then shows the server's "info" message and finishes when the status is 1.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.HashMap;
import java.util.Map;

public class ForgetActivity extends UMActivity {

    private final String FORGET_URL = "User/modipwd";

    @BindView(R.id.forget_role_layout)
    RadioGroup forgetRoleLayout;
    @BindView(R.id.forget_username_tv)
    EditText forgetUsernameTv;
    @BindView(R.id.forget_username)
    LinearLayout forgetUsername;
    @BindView(R.id.forget_idnum_tv)
    EditText forgetIdnumTv;
    @BindView(R.id.forget_idnum)
    LinearLayout forgetIdnum;
    @BindView(R.id.forget_dianming_tv)
    EditText forgetDianmingTv;
    @BindView(R.id.forget_dianming)
    LinearLayout forgetDianming;
    @BindView(R.id.forget_tel_tv)
    EditText forgetTelTv;
    @BindView(R.id.forget_tel)
    LinearLayout forgetTel;
    @BindView(R.id.forget_pwd_tv)
    EditText forgetPwdTv;
    @BindView(R.id.forget_pwd)
    LinearLayout forgetPwd;
    @BindView(R.id.forget_confirm)
    Button forgetConfirm;

    /**
     * Indexed by currentRole, so the order must match the indexes used by the radio listener and
     * by the switch in checkUserInfo.
     */
    String[] roles = {"dangyuan", "shanghu", "qunzhong"};
    /**
     * Only 0, 1 or 2 is ever assigned, so roles[currentRole] stays in range.
     */
    int currentRole;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        // Must follow setContentView so the views exist when they are looked up; a missing view
        // would throw here.
        ButterKnife.bind(this);

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("忘记密码");

        ImageView headerLeftButton = (ImageView) findViewById(R.id.header_left_btn);
        headerLeftButton.setImageResource(R.mipmap.btn_back);
        headerLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The listener is attached only afterwards, so the role-0 state and row visibility are set
        // by hand here to match the checked button.
        forgetRoleLayout.check(R.id.forget_role0);
        currentRole = 0;
        forgetTel.setVisibility(View.GONE);
        forgetDianming.setVisibility(View.GONE);
        forgetIdnum.setVisibility(View.VISIBLE);
        // Radio buttons map to indexes in roles: role1 is "qunzhong", role2 is "shanghu"
        forgetRoleLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.forget_role0:
                        currentRole = 0;
                        forgetTel.setVisibility(View.GONE);
                        forgetDianming.setVisibility(View.GONE);
                        forgetIdnum.setVisibility(View.VISIBLE);
                        break;
                    case R.id.forget_role1:
                        // Same rows as role 0; only the role name sent as "shenfen" differs.
                        currentRole = 2;
                        forgetTel.setVisibility(View.GONE);
                        forgetDianming.setVisibility(View.GONE);
                        forgetIdnum.setVisibility(View.VISIBLE);
                        break;
                    case R.id.forget_role2:
                        // This role proves ownership with shop name and phone instead of an ID
                        // number.
                        currentRole = 1;
                        forgetTel.setVisibility(View.VISIBLE);
                        forgetDianming.setVisibility(View.VISIBLE);
                        forgetIdnum.setVisibility(View.GONE);
                        break;
                }
            }
        });

        forgetConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUserInfo();
            }
        });

    }

    /**
     * Validates the current role's fields in order and returns at the first empty one after a
     * toast, so no request is sent. Otherwise it posts the filled map.
     */
    private void checkUserInfo() {

        Map<String, String> params = new HashMap<>();
        // Put before validation; when a check fails the map is simply discarded on return.
        params.put("shenfen", roles[currentRole]);

        switch (currentRole) {
            case 0:
                if (TextUtils.isEmpty(forgetUsernameTv.getText())) {
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(forgetIdnumTv.getText())) {
                    Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(forgetPwdTv.getText())) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
                    return;
                }
                params.put("username", forgetUsernameTv.getText().toString());
                params.put("idnumber", forgetIdnumTv.getText().toString());
                params.put("pwd", forgetPwdTv.getText().toString());
                break;
            // Example: with role 1 and an empty shop name, the toast asks for the shop name and
            // the phone and password checks are never reached.
            case 1:
                if (TextUtils.isEmpty(forgetUsernameTv.getText())) {
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(forgetDianmingTv.getText())) {
                    Toast.makeText(this, "请输入店名", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(forgetTelTv.getText())) {
                    Toast.makeText(this, "请输入电话", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(forgetPwdTv.getText())) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
                    return;
                }
                params.put("username", forgetUsernameTv.getText().toString());
                params.put("name", forgetDianmingTv.getText().toString());
                params.put("tel", forgetTelTv.getText().toString());
                params.put("pwd", forgetPwdTv.getText().toString());

                break;
            // Same checks and keys as case 0; the two cases differ only in the "shenfen" value set
            // above.
            case 2:

                if (TextUtils.isEmpty(forgetUsernameTv.getText())) {
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(forgetIdnumTv.getText())) {
                    Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(forgetPwdTv.getText())) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
                    return;
                }
                params.put("username", forgetUsernameTv.getText().toString());
                params.put("idnumber", forgetIdnumTv.getText().toString());
                params.put("pwd", forgetPwdTv.getText().toString());
                break;
        }

        // No progress dialog or click guard here, so each confirm tap sends a separate request.
        HttpClient.getInstance(this).post(FORGET_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String msg) {
                super.onHttpSuccess(msg);
                JsonObject obj = new JsonParser().parse(msg).getAsJsonObject();
                // The server's "info" text is shown for success and failure alike; only status 1
                // closes the screen.
                Toast.makeText(ForgetActivity.this, obj.get("info").getAsString(), Toast.LENGTH_LONG).show();
                if(obj.get("status").getAsInt() == 1) {
                    finish();
                }
            }

            @Override
            public void onHttpError(String msg) {
                super.onHttpError(msg);
                // The error text from HttpHandler is shown as is, and the form stays open for
                // another attempt.
                Toast.makeText(ForgetActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
