/*
 * Lets a user sign in under one of three roles: party member (role 0), business (role 1) or
 * resident (role 2), each with its own login endpoint, entity type and SharedPreferences file
 * ("user", "business", "qunzhong"). The radio group sets currentRole, and both the register and
 * confirm buttons branch on it. On success the returned entity is written field by field to its
 * role's preferences, and the other two role files are cleared, so only one role's session data is
 * kept at a time. A "login_success" broadcast carrying the role then tells other screens, and the
 * activity finishes.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.ytzzb.entities.QunzhongEntity;
import com.talratix.ytzzb.entities.ShanghuEntity;
import com.talratix.ytzzb.entities.UserEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.util.HashMap;

/**
 * Holds the login form state; currentRole is the only field that changes, and every role-dependent
 * step reads it.
 */
public class LoginActivity extends UMActivity{

    EditText usernameView,passwordView;
    TextView summaryView,forgetView;
    Button  registerButton,confirmButton;
    RadioGroup roleGroup;

    /**
     * Relative endpoint paths handed to HttpClient.post, one per role, picked in checkLogin by
     * currentRole.
     */
    final String USER_LOGIN_URL = "User/checklogin";
    final String BUSINESS_LOGIN_URL = "Shanghu/checklogin";
    final String QUNZHONG_LOGIN_URL = "User/personLogin" ;

    /**
     * One dialog shared by all three login branches; each HTTP callback dismisses it before doing
     * anything else.
     */
    MyProgressDialog progressDialog;

    /**
     * Also used as the register request code, so onActivityResult's requestCode matches the role
     * that was registering.
     */
    int currentRole = 0; //0-党员，1-商户，2-群众

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView headerTitleView = (TextView) findViewById(R.id.header_title);
        headerTitleView.setText("登录");

        ImageView headerLeftView = (ImageView) findViewById(R.id.header_left_btn);
        headerLeftView.setImageResource(R.mipmap.btn_back);
        headerLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");

        summaryView = (TextView) findViewById(R.id.login_summary);
        forgetView = (TextView) findViewById(R.id.login_forget);
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentForget = new Intent(LoginActivity.this, ForgetActivity.class);
                startActivity(intentForget);
            }
        });

        // check() runs before the listener is attached, so the listener does not fire for this
        // default; currentRole is set by hand and the summary text keeps whatever the layout
        // holds.
        roleGroup = (RadioGroup) findViewById(R.id.login_role_layout);
        roleGroup.check(R.id.login_role0);
        currentRole = 0;
        roleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio ids do not match the role numbers in order: login_role1 sets role 2
                // and login_role2 sets role 1, so a new button must be mapped by the role its
                // endpoint needs.
                switch (checkedId){
                    case R.id.login_role0:
                        currentRole = 0;
                        summaryView.setText("·仅党员可进行注册学习，已注册的党员请使用用户名和密码登录");
                        break;
                    case R.id.login_role1:
                        currentRole = 2;
                        summaryView.setText("");
                        break;
                    case R.id.login_role2:
                        currentRole = 1;
                        summaryView.setText("·注册通过审核后，可参与商户功能");
                        break;
                }
            }
        });

        usernameView = (EditText) findViewById(R.id.login_username_tv);
        passwordView = (EditText) findViewById(R.id.login_password_tv);

        registerButton = (Button) findViewById(R.id.login_register);
        confirmButton = (Button) findViewById(R.id.login_confirm);

        // Opens the role's registration screen with currentRole as the request code (0, 1 or 2);
        // for any other value nothing happens.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentRole == 0){
                    Intent intent = new Intent() ;
                    intent.setClass(LoginActivity.this, DangyuanRegistActivity.class);
                    startActivityForResult(intent, 0) ;
                }else if(currentRole == 1){
                    Intent intent = new Intent() ;
                    intent.setClass(LoginActivity.this, ShanghuEdit1Activity.class);
                    startActivityForResult(intent, 1) ;
                }else if(currentRole == 2){
                    Intent intent = new Intent() ;
                    intent.setClass(LoginActivity.this, QunzhongRegActivity.class);
                    startActivityForResult(intent, 2) ;
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is rejected; text is not trimmed, so a value made only of
                // spaces passes and is sent as is.
                if (usernameView.getText() == null || usernameView.getText().toString().length() == 0){
                    Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_LONG).show();
                }else if (passwordView.getText() == null || passwordView.getText().toString().length() == 0){
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                }else{
                    checkLogin(usernameView.getText().toString(), passwordView.getText().toString());
                }
            }
        });
    }

    /** 登录请求 */
    private void checkLogin(final String username, String password){
        // Shows the progress dialog, posts username and password to the endpoint for currentRole,
        // and handles the JSON reply in the callback. In that reply, status 1 means success with
        // the entity under "user" (roles 0 and 2) or "shanghu" (role 1); any other status shows
        // the "info" text. A reply that is not a JSON object, or lacks "status", makes the Gson
        // calls throw instead of reaching the else branch.
        if (currentRole == 0){
            //党员登录
            progressDialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", username);
            params.put("password", password);

            // Adds the push client id only for party-member login, and only when the "push"
            // preferences already hold one; otherwise the key is left out of the request.
            String clientid = getSharedPreferences("push",MODE_PRIVATE).getString("clientid",null);
            if (clientid!=null)
                params.put("clientid",clientid);

            // Callbacks touch views and show toasts, so HttpHandler is relied on to call them
            // where UI work is allowed.
            HttpClient.getInstance(this).post(USER_LOGIN_URL, params, new HttpHandler(){
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    progressDialog.dismiss();
                    // The dialog is dismissed before parsing so that it closes on both the success
                    // and the failure path.
                    JsonObject returnData = new JsonParser().parse(response).getAsJsonObject();

                    if( returnData.get("status").getAsInt() == 1 ){
                        //登录成功，保存用户信息
                        UserEntity userEntity = new Gson().fromJson(returnData.get("user").getAsJsonObject(), UserEntity.class);

                        // Stores the username as typed, not taken from the entity, while the other
                        // roles store the username from the server.
                        SharedPreferences userPreference = getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor userEditor = userPreference.edit();
                        userEditor.putString("username",username);//用户名
                        userEditor.putString("zhibuid",userEntity.getZhibuid());
                        userEditor.putString("userid",userEntity.getId());//用户id
                        userEditor.putString("name",userEntity.getName());//党员姓名
                        userEditor.putString("idnum",userEntity.getIdnumber());//身份证号码
                        userEditor.putString("tel",userEntity.getTel());//电话号码
                        userEditor.putString("danwei",userEntity.getWorkunit());//单位
                        userEditor.putString("zhiwu",userEntity.getZhiwu()); //职务
                        userEditor.putString("address",userEntity.getAddress()); //家庭住址
                        userEditor.putString("zhibuname",userEntity.getZhibuname()); //支部名称
                        userEditor.putString("parentzhibuname",userEntity.getParentzhibuname()); //上级支部名称
                        userEditor.putString("shequid", userEntity.getShequid());
                        userEditor.putString("token", userEntity.getToken());
                        userEditor.putString("type", userEntity.getType());
                        userEditor.putString("shequname", userEntity.getShequname());
                        // commit() writes synchronously, so the values are saved before the
                        // broadcast below and before the activity finishes; receivers that read
                        // "user" see the new session.
                        userEditor.commit();

                        //删除商户登录数据和群众登录数据
                        SharedPreferences shanghuPreferences = getSharedPreferences("business", Context.MODE_PRIVATE);
                        SharedPreferences.Editor shanghueditor = shanghuPreferences.edit() ;
                        // Clearing the other two role files keeps a single active role, so code
                        // that checks which file holds data finds only this one.
                        shanghueditor.clear().commit() ;

                        SharedPreferences qunzhongPreference= getSharedPreferences("qunzhong", Context.MODE_PRIVATE);
                        SharedPreferences.Editor qunzhongeditor = qunzhongPreference.edit() ;
                        qunzhongeditor.clear().commit() ;

                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();

                        //连接即时通讯
                        ZZBApplication.getInstance().connectIM();

                        //发送登录成功广播
                        Intent intent = new Intent("login_success") ;
                        // Receivers of "login_success" tell the roles apart by this extra: 0 here,
                        // 1 for business and 2 for resident.
                        intent.putExtra("role", 0);
                        sendBroadcast(intent);
                        LoginActivity.this.finish();
                    }else{
                        // On a non-1 status the server's "info" message is shown and the form
                        // stays open for another try.
                        Toast.makeText(LoginActivity.this, returnData.get("info").getAsString(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    // Transport errors show the handler's message and leave the activity open; no
                    // preferences are touched.
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                }
            });

        }else if (currentRole == 1){
            //商户登录
            progressDialog.show();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", username);
            params.put("password", password);

            // Business login sends no push client id, only username and password.
            HttpClient.getInstance(this).post(BUSINESS_LOGIN_URL, params, new HttpHandler(){
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    progressDialog.dismiss();
                    JsonObject returnData = new JsonParser().parse(response).getAsJsonObject();

                    if( returnData.get("status").getAsInt() == 1 ){
                        //登录成功，保存用户信息
                        ShanghuEntity shanghuEntity = new Gson().fromJson(returnData.get("shanghu").getAsJsonObject(), ShanghuEntity.class);

                        // Writes the business entity into "business"; the stored "status" is the
                        // review state as the server returns it, saved as a string.
                        SharedPreferences shanghuPreference = getSharedPreferences("business", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shanghuPreference.edit();  //获取编辑器
                        editor.putString("businessid", shanghuEntity.getId());  //用户id
                        editor.putString("username", shanghuEntity.getUsername());  //账号
                        editor.putString("name", shanghuEntity.getName());  //名称
                        editor.putString("tel", shanghuEntity.getTel());    //联系电话
                        // The key "type" holds the business's industry id here, while in "user"
                        // the same key holds the member's type, so readers must know which file
                        // they read.
                        editor.putString("type", shanghuEntity.getHangyeid());//商户行业类别
                        editor.putString("address", shanghuEntity.getAddress()); //地址
                        editor.putString("lat", shanghuEntity.getLatitude()); //纬度：
                        editor.putString("lon", shanghuEntity.getLongitude()); //经度：
                        editor.putString("zhizhao", shanghuEntity.getZhizhaoimg()); //营业执照（图片地址）
                        editor.putString("idcard1", shanghuEntity.getFarenimga()); //法人身份证正面照（图片地址）
                        editor.putString("idcard2", shanghuEntity.getFarenimgb()); //法人身份证反面照（图片地址）
                        editor.putString("ditu", shanghuEntity.getAddrimg());  //商户地址（图片地址）
                        editor.putString("tese", shanghuEntity.getTese()); //商户特色
                        editor.putString("detail", shanghuEntity.getDetail()); //商户介绍文字
                        editor.putString("pic1", shanghuEntity.getPic1()); //商户详情图1（图片地址）
                        editor.putString("pic2", shanghuEntity.getPic2()); //商户详情图2（图片地址）
                        editor.putString("pic3", shanghuEntity.getPic3()); //商户详情图3（图片地址）
                        editor.putString("pic4", shanghuEntity.getPic4()); //商户详情图4（图片地址）
                        editor.putString("pic5", shanghuEntity.getPic5()); //商户详情图5（图片地址）
                        editor.putString("cover", shanghuEntity.getCover()); //商户封面图（图片地址）
                        editor.putString("status", shanghuEntity.getStatus()); //审核状态
                        editor.putString("shequid", shanghuEntity.getShequid());
                        editor.putString("shequname", shanghuEntity.getShequname());
                        editor.putString("token", shanghuEntity.getToken());
                        editor.putString("groupId", shanghuEntity.getGroupId());

                        // Committed before the other role files are cleared and the broadcast goes
                        // out, the same order as the party-member branch.
                        editor.commit();    //提交修改

                        //删除党员登录信息和群众登录信息
                        SharedPreferences userPreference = getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor usereditor = userPreference.edit() ;
                        // Removes any party-member and resident session so only the business
                        // session stays.
                        usereditor.clear().commit() ;

                        SharedPreferences qunzhongPreference= getSharedPreferences("qunzhong", Context.MODE_PRIVATE);
                        SharedPreferences.Editor qunzhongeditor = qunzhongPreference.edit() ;
                        qunzhongeditor.clear().commit() ;

                        //连接即时通讯
                        ZZBApplication.getInstance().connectIM();

                        //发送登录成功广播
                        Intent intent = new Intent("login_success") ;
                        intent.putExtra("role", 1);
                        sendBroadcast(intent);
                        LoginActivity.this.finish();

                    }else{
                        progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, returnData.get("info").getAsString(), Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                }
            });

        }else if(currentRole == 2){
            //群众登录
            progressDialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", username);
            params.put("password", password);

            // Resident login uses the same request shape as business login and reads the entity
            // from "user", like the party-member reply.
            HttpClient.getInstance(this).post(QUNZHONG_LOGIN_URL, params, new HttpHandler(){
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    progressDialog.dismiss();
                    JsonObject returnData = new JsonParser().parse(response).getAsJsonObject();

                    if( returnData.get("status").getAsInt() == 1 ){
                        //登录成功，保存用户信息
                        QunzhongEntity qunzhongEntity = new Gson().fromJson(returnData.get("user").getAsJsonObject(), QunzhongEntity.class);

                        // Resident data goes into "qunzhong"; the id number is stored under
                        // "idcard", while the party-member file uses "idnum".
                        SharedPreferences qunzhongPreference = getSharedPreferences("qunzhong", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = qunzhongPreference.edit();  //获取编辑器
                        editor.putString("id", qunzhongEntity.getId());  //用户id
                        editor.putString("username", qunzhongEntity.getUsername());  //账号
                        editor.putString("name", qunzhongEntity.getName());  //名称
                        editor.putString("tel", qunzhongEntity.getTel());    //联系电话
                        editor.putString("address",qunzhongEntity.getAddress()); //地址
                        editor.putString("shequid",qunzhongEntity.getShequid());
                        editor.putString("shequname",qunzhongEntity.getShequname());
                        editor.putString("idcard",qunzhongEntity.getIdnumber()) ;
                        editor.putString("jiedaoid",qunzhongEntity.getJiedaoid()) ;
                        editor.putString("jiedaoname",qunzhongEntity.getJiedaoname()) ;
                        editor.putString("sex",qunzhongEntity.getSex()) ;
                        editor.putString("work",qunzhongEntity.getWork()) ;
                        // Committed synchronously before the other two role files are cleared.
                        editor.commit();    //提交修改

                        //删除党员登录信息和商户登录数据
                        SharedPreferences userPreference = getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor usereditor = userPreference.edit() ;
                        usereditor.clear().commit() ;

                        SharedPreferences shanghuPreferences = getSharedPreferences("business", Context.MODE_PRIVATE);
                        SharedPreferences.Editor shanghueditor = shanghuPreferences.edit() ;
                        shanghueditor.clear().commit() ;

                        //发送登录成功广播
                        Intent intent = new Intent("login_success") ;
                        // Unlike the other two branches, no success toast is shown and no
                        // instant-messaging connection is made before broadcasting role 2.
                        intent.putExtra("role", 2);
                        sendBroadcast(intent);
                        LoginActivity.this.finish();

                    }else{
                        progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, returnData.get("info").getAsString(), Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes 0, 1 and 2 come from the register button and match the roles. Result
        // code 1 from any registration screen closes the login screen too; any other result leaves
        // it open.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0){
            //党员注册返回
            if (resultCode == 1){
                finish();
            }
        }else if(requestCode == 1){
            //商户注册返回
            if (resultCode == 1){
                finish();
            }
        }else if (requestCode == 2){
            //群众注册返回
            if (resultCode == 1){
                finish();
            }
        }
    }
}
