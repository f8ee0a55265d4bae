/*
 * Logs a user in with a username and password, also sending the saved push client id when one
 * exists. onCreate prefills the last accepted credentials from the "liudong_user" preferences, and
 * onViewClicked checks both fields are non-empty before doLogin posts them. A progress dialog
 * covers the request and is dismissed in both callbacks. On success the credentials are saved, the
 * returned user is parsed and LiudongCreateActivity starts with it while this screen finishes;
 * otherwise the server's "info" message is shown.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.LiudongUser;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LiudongLoginActivity extends UMActivity {
    Unbinder unbinder;

    @BindView(R.id.header_title)
    TextView headerTitle;
    @BindView(R.id.header_left_btn)
    ImageView headerLeftBtn;
    @BindView(R.id.login_username_tv)
    EditText loginUsernameTv;
    @BindView(R.id.login_password_tv)
    EditText loginPasswordTv;
    @BindView(R.id.login_confirm)
    Button loginConfirm;
    /**
     * Bound to login_register; onViewClicked closes the screen when it is tapped.
     */
    @BindView(R.id.login_register)
    Button loginCancel;

    MyProgressDialog progressDialog;

    final String LIUDONG_LOGIN_URL = "Liudong/checklogin";
    SharedPreferences liudongUserPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_liudong_login);

        unbinder = ButterKnife.bind(this);

        headerLeftBtn.setImageResource(R.mipmap.btn_back);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle.setText("登录");

        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        ((MyProgressDialog)progressDialog).setMessageText("正在登录...");

        // prefill the last successful login
        liudongUserPreferences = getSharedPreferences("liudong_user", Context.MODE_PRIVATE);
        // Only a stored username triggers the prefill; the password is read with a null default,
        // and a TextView treats null text as empty, so the field stays blank when none was saved.
        if (liudongUserPreferences.getString("username", null) != null) {
            loginUsernameTv.setText(liudongUserPreferences.getString("username", null));
            loginPasswordTv.setText(liudongUserPreferences.getString("password", null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @OnClick({R.id.login_confirm, R.id.login_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.login_confirm:
                // The username is checked first, so with both fields empty only the account prompt
                // appears and no request is sent.
                if (TextUtils.isEmpty(loginUsernameTv.getText())) {
                    Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(loginPasswordTv.getText())) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                } else{
                    doLogin();
                }
                break;
            case R.id.login_register:
                finish();
                break;
        }
    }

    private void doLogin() {
        SharedPreferences mPushPreferences = getSharedPreferences("push", Context.MODE_PRIVATE);
        // Read from the "push" preferences and added to the request only when present, so the
        // server receives either two or three parameters.
        String cid = mPushPreferences.getString("clientid", null);

        final String username = loginUsernameTv.getText().toString();
        final String password = loginPasswordTv.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        if (cid != null) {
            params.put("clientid", cid);
        }

        // Shown before posting and dismissed in both callbacks, so it closes however the request
        // ends.
        progressDialog.show();

        HttpClient.getInstance(this).post(LIUDONG_LOGIN_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                progressDialog.dismiss();

                JsonObject responseJson = new JsonParser().parse(s).getAsJsonObject();
                // The credentials are saved only on status 1, so the prefill always reflects a
                // login the server accepted.
                if (responseJson.get("status").getAsInt() == 1) {
                    SharedPreferences.Editor editor = liudongUserPreferences.edit();
                    editor.putString("username", username);
                    editor.putString("password", password);
                    // commit writes synchronously, so the values are stored before this activity
                    // starts the next one and finishes.
                    editor.commit();

                    Type type = new TypeToken<LiudongUser>() {}.getType();
                    // The response's "user" object becomes the LiudongUser handed to
                    // LiudongCreateActivity under "liudong_user"; finishing here keeps the login
                    // screen off the back stack.
                    LiudongUser mUser = new Gson().fromJson(responseJson.get("user").getAsJsonObject(), type);
                    Intent intent = new Intent(LiudongLoginActivity.this, LiudongCreateActivity.class);
                    intent.putExtra("liudong_user", mUser);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other status shows the server's "info" text and leaves the user on the
                    // form to try again.
                    Toast.makeText(LiudongLoginActivity.this, responseJson.get("info").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHttpError(String s) {
                super.onHttpError(s);
                // On an HTTP error the dialog closes and the entered fields are left as they were
                // for another attempt.
                progressDialog.dismiss();
            }
        });
    }
}
