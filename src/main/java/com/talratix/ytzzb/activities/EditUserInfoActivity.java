/*
 * Shows a form prefilled from a UserEntity passed in the launching Intent, and submits it as a
 * registration or, when the "modi" extra is true, as a profile edit. onCreate fills and locks the
 * fields and wires the confirm button. That button's handler validates the required fields, then
 * calls checkUserInfo, which builds the POST parameters and sends them through HttpClient. On a
 * response whose status is 1, the callback copies form and entity values into the "user"
 * preferences, clears the "business" and "qunzhong" preferences, broadcasts "login_success" with
 * role 0 and finishes with result 1. The back button finishes with result 0.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.UserEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.Utils;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class EditUserInfoActivity extends UMActivity {

    /**
     * Relative endpoint paths handed to HttpClient.post; checkUserInfo picks one of the two from
     * modi.
     */
    final String REGISTER_BASE_URL = "User/reg";
    final String MODI_BASE_URL = "User/modi";

    /**
     * Shown when a request starts and dismissed in both the success and the error callback, so it
     * never outlives a request.
     */
    MyProgressDialog progressDialog;

    EditText accountView;
    EditText passwordView;
    /**
     * Display-only views for the two organisation names taken from the entity; they are never sent
     * to the server.
     */
    TextView gongweiView;
    TextView zhibuView;
    EditText telView;
    EditText zhiwuView;
    EditText addressView;
    EditText workView;

    Button confirmButton;

    /**
     * Read from the "modi" extra in onCreate. True locks account and password, leaves them out of
     * the request and targets MODI_BASE_URL.
     */
    boolean modi = false;
    /**
     * Supplied by the caller under "user". If it is absent, confirming does nothing beyond
     * validation, because checkUserInfo returns early.
     */
    UserEntity userEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edituser);

        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("个人信息");

        ImageView headerLeftButton = (ImageView) findViewById(R.id.header_left_btn);
        headerLeftButton.setImageResource(R.mipmap.btn_back);
        headerLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0);
                finish();
            }
        });

        // May be null when the extra is missing; the block below and checkUserInfo both guard
        // against that.
        userEntity = (UserEntity)getIntent().getSerializableExtra("user");

        accountView = (EditText)findViewById(R.id.edituser_username_tv);
        passwordView = (EditText)findViewById(R.id.edituser_password_tv);
        zhiwuView = (EditText)findViewById(R.id.edituser_zhiwu_tv);
        telView = (EditText)findViewById(R.id.edituser_tel_tv);
        addressView = (EditText)findViewById(R.id.edituser_address_tv);
        workView = (EditText)findViewById(R.id.edituser_work_tv);

        gongweiView = (TextView)findViewById(R.id.edituser_gongwei_tv);
        zhibuView = (TextView)findViewById(R.id.edituser_zhibu_tv);

        // Each view is set only when the entity value is non-empty, so otherwise the view keeps
        // whatever the layout gives it.
        if(userEntity != null) {
            if(userEntity.getTel() != null && userEntity.getTel().length() > 0) {
                telView.setText(userEntity.getTel());
            }
            if(userEntity.getAddress() != null && userEntity.getAddress().length() > 0) {
                addressView.setText(userEntity.getAddress());
            }
            if(userEntity.getZhiwu() != null && userEntity.getZhiwu().length() > 0) {
                zhiwuView.setText(userEntity.getZhiwu());
            }
            if(userEntity.getUsername() != null && userEntity.getUsername().length() > 0) {
                accountView.setText(userEntity.getUsername());
            }
            if(userEntity.getPassword() != null && userEntity.getPassword().length() > 0) {
                // A fixed mask is shown instead of the stored password; checkUserInfo swaps the
                // mask back for the stored value when registering.
                passwordView.setText("······");
            }
            if(userEntity.getWorkunit() != null && userEntity.getWorkunit().length() > 0) {
                workView.setText(userEntity.getWorkunit());
            }
            if(userEntity.getParentzhibuname() != null && userEntity.getParentzhibuname().length() > 0) {
                gongweiView.setText(userEntity.getParentzhibuname());
            }
            if(userEntity.getZhibuname() != null && userEntity.getZhibuname().length() > 0) {
                zhibuView.setText(userEntity.getZhibuname());
            }
        }

        // Read after the prefill, so in edit mode the mask is shown even when the entity has no
        // password. The locked fields are not sent on an edit anyway.
        modi = getIntent().getBooleanExtra("modi", false);
        if(modi) {
            passwordView.setText("······");
            accountView.setEnabled(false);
            passwordView.setEnabled(false);
            accountView.setTextColor(Color.GRAY);
            passwordView.setTextColor(Color.GRAY);
            zhibuView.setTextColor(Color.GRAY);
            gongweiView.setTextColor(Color.GRAY);
        }

        confirmButton = (Button)findViewById(R.id.edituser_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and only the first failure is toasted. The phone format
                // is tested only once every required field is non-empty; zhiwu is optional.
                if(accountView.getText() == null || accountView.getText().toString().length() == 0) {
                    Toast.makeText(EditUserInfoActivity.this, "请输入您的账号", Toast.LENGTH_LONG).show();
                } else if(passwordView.getText() == null || passwordView.getText().toString().length() == 0) {
                    Toast.makeText(EditUserInfoActivity.this, "请输入您的密码", Toast.LENGTH_LONG).show();
                } else if(telView.getText() == null || telView.getText().toString().length() == 0) {
                    Toast.makeText(EditUserInfoActivity.this, "请输入您的手机号码", Toast.LENGTH_LONG).show();
                } else if(workView.getText() == null || workView.getText().toString().length() == 0) {
                    Toast.makeText(EditUserInfoActivity.this, "请输入您的工作单位", Toast.LENGTH_LONG).show();
                } else if(addressView.getText() == null || addressView.getText().toString().length() == 0) {
                    Toast.makeText(EditUserInfoActivity.this, "请输入您的地址", Toast.LENGTH_LONG).show();
                } else if(!Utils.isMobileNO(telView.getText().toString())) {
                    Toast.makeText(EditUserInfoActivity.this, "输入的手机号码不合法", Toast.LENGTH_LONG).show();
                }else{
                    checkUserInfo();
                }
            }
        });
    }

    /**
     * Builds the request from the form plus identity fields of userEntity and posts it. Runs only
     * after the click handler's validation has passed.
     */
    private void checkUserInfo() {
        if (userEntity == null) {
            return;
        }
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        // uid and idnumber come from the entity, not the form, so they cannot be changed on this
        // screen.
        params.put("uid", userEntity.getId());
        params.put("address", addressView.getText().toString());
        params.put("idnumber", userEntity.getIdnumber());
        params.put("tel", telView.getText().toString());
        params.put("zhiwu", zhiwuView.getText().toString());
        params.put("workunit", workView.getText().toString());

        // Account, password and push client id are only sent on registration
        if(!modi) {
            params.put("username", accountView.getText().toString());
            String password = passwordView.getText().toString();
            // Example: the user leaves the mask "······" and the entity holds password "abc", so
            // "abc" is sent. If the user typed "xyz" instead, "xyz" is sent as typed.
            if ("······".equals(password) && userEntity.getPassword() != null && userEntity.getPassword().length() > 0) {
                password = userEntity.getPassword();
            }
            params.put("password", password);

            // The client id is added only when one is stored in the "push" preferences; otherwise
            // the key is simply absent from the request.
            SharedPreferences sharedPreferences = getSharedPreferences("push", Context.MODE_PRIVATE);
            String clientId = sharedPreferences.getString("clientid", null);
            if (clientId != null) {
                params.put("clientid", clientId);
            }
        }

        HttpClient.getInstance(this).post(modi ? MODI_BASE_URL : REGISTER_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String msg) {
                super.onHttpSuccess(msg);
                progressDialog.dismiss();
                // The response must be a JSON object with an integer "status"; on any other status
                // its string "info" is shown to the user.
                JsonObject result = new JsonParser().parse(msg).getAsJsonObject();
                if (result.get("status").getAsInt() == 1) {
                    SharedPreferences userSp = getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userSp.edit();
                    // The username is read from the form, while ids and organisation names come
                    // from the entity. The stored profile therefore mixes the edited fields with
                    // the unchanged ones.
                    editor.putString("username", accountView.getText().toString());
                    editor.putString("zhibuid", userEntity.getZhibuid());
                    editor.putString("userid", userEntity.getId());
                    editor.putString("name", userEntity.getName());
                    editor.putString("idnum", userEntity.getIdnumber());
                    editor.putString("tel", telView.getText().toString());
                    editor.putString("danwei", workView.getText().toString());
                    editor.putString("zhiwu", zhiwuView.getText().toString());
                    editor.putString("address", addressView.getText().toString());
                    editor.putString("zhibuname", userEntity.getZhibuname());
                    editor.putString("parentzhibuname", userEntity.getParentzhibuname());
                    if (!modi) { // an edit's entity lacks these: keep the stored ones
                        editor.putString("shequid", userEntity.getShequid());
                        editor.putString("token", userEntity.getToken());
                        editor.putString("type", userEntity.getType());
                        editor.putString("shequname", userEntity.getShequname());
                    }
                    // commit writes synchronously, so the new profile is stored before the
                    // broadcast and finish below.
                    editor.commit();

                    Toast.makeText(EditUserInfoActivity.this, modi ? "修改成功" : "注册成功", Toast.LENGTH_LONG).show();
                    // Result 1 tells the caller the save succeeded; the back button returns 0.
                    setResult(1);

                    // Clear the other roles' stored sessions
                    SharedPreferences shanghuSp = getSharedPreferences("business", Context.MODE_PRIVATE);
                    SharedPreferences.Editor shanghueditor = shanghuSp.edit();
                    shanghueditor.clear().commit();

                    SharedPreferences qunzhongSp = getSharedPreferences("qunzhong", Context.MODE_PRIVATE);
                    SharedPreferences.Editor qunzhongeditor = qunzhongSp.edit();
                    qunzhongeditor.clear().commit();

                    // Receivers of "login_success" get role 0 for this kind of account.
                    final Intent intent = new Intent("login_success");
                    intent.putExtra("role", 0);
                    sendBroadcast(intent);

                    finish();
                } else {
                    // The activity stays open on failure so the user can correct the form and
                    // confirm again.
                    Toast.makeText(EditUserInfoActivity.this, result.get("info").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHttpError(String msg) {
                super.onHttpError(msg);
                // Only the dialog is dismissed here; the activity stays open and its result is
                // left unset.
                progressDialog.dismiss();
            }
        });
    }

}
