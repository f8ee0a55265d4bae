/*
 * Collects an ID number and a name and sends them to "User/userCheck". When the reply has status
 * 1, it opens EditUserInfoActivity with the returned user and waits for a result. If that screen
 * returns result code 1, this activity passes 1 to its own caller and closes. ButterKnife binds
 * the views and click handlers in onCreate and releases them in onDestroy.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.UserEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.util.HashMap;

public class DangyuanRegistActivity extends UMActivity {

    @BindView(R.id.header_left_btn)
    ImageView headerLeftBtn;
    @BindView(R.id.header_title)
    TextView headerTitle;
    @BindView(R.id.dangyuanregister_useridnumber)
    LinearLayout dangyuanregisterUseridnumber;
    @BindView(R.id.dangyuanregister_useridnumber_tv)
    EditText dangyuanregisterUseridnumberTv;
    @BindView(R.id.dangyuanregister_username)
    LinearLayout dangyuanregisterUsername;
    @BindView(R.id.dangyuanregister_username_tv)
    EditText dangyuanregisterUsernameTv;
    @BindView(R.id.dangyuanregister_confirm)
    Button dangyuanregisterConfirm;

    /**
     * Returned by ButterKnife.bind and released in onDestroy so the bound views are not held after
     * the activity ends.
     */
    Unbinder unbinder;
    MyProgressDialog progressDialog;

    private final String CHECK_REGISTER_URL = "User/userCheck";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dangyuanregist);
        unbinder = ButterKnife.bind(this);

        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");

        headerTitle.setText("注册");
        headerLeftBtn.setImageResource(R.mipmap.btn_back);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is forwarded, whatever the request code. Any other result leaves the
        // user on this form.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    @OnClick(R.id.header_left_btn)
    public void onHeaderLeftBtnClicked() {
        finish();
    }

    @OnClick(R.id.dangyuanregister_confirm)
    public void onDangyuanregisterConfirmClicked() {
        // The ID number is checked first, so with both fields empty only the ID toast appears.
        // Whitespace-only input passes, because isEmpty checks only the length.
        if (TextUtils.isEmpty(dangyuanregisterUseridnumberTv.getText())) {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(dangyuanregisterUsernameTv.getText())) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else {
            String name = dangyuanregisterUsernameTv.getText().toString();
            String idnumber = dangyuanregisterUseridnumberTv.getText().toString();

            checkRegister(idnumber, name);
        }
    }

    /**
     * The dialog stays up until the request succeeds or fails.
     */
    private void checkRegister(String idnumber, String username) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("name", username);
        params.put("idnumber", idnumber);
        HttpClient.getInstance(this).get(CHECK_REGISTER_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                progressDialog.dismiss();

                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // Status 1 means the check passed and the "user" object is read. Any other status
                // shows the server's "info" text.
                if (jsonObject.get("status").getAsInt() == 1) {
                    UserEntity userEntity = new Gson().fromJson(jsonObject.get("user").getAsJsonObject(), UserEntity.class);
                    Intent intent = new Intent();
                    intent.setClass(DangyuanRegistActivity.this, EditUserInfoActivity.class);
                    intent.putExtra("user", userEntity);
                    // The result comes back through onActivityResult.
                    startActivityForResult(intent, 0);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(DangyuanRegistActivity.this, jsonObject.get("info").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                progressDialog.dismiss();
                // The error string from HttpHandler is shown unchanged.
                Toast.makeText(DangyuanRegistActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
