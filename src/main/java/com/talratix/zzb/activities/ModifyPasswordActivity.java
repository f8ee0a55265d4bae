/*
 * Lets a user change their password. The confirm button checks the three fields in a fixed order,
 * and only when all checks pass does it post the old password, the user id and the new password to
 * the change-password endpoint. The reply's status string picks a toast. On success, the launch
 * extra "login" decides whether the screen opens the main screen or simply closes. The
 * old-password field is prefilled from the "oldpassword" extra.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.widgets.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPasswordActivity extends Activity{
    Button confirmButton;
    EditText passwordEdit,password1Edit,passwordoldEdit;
    String oldpassword;
    /**
     * Set from the "login" extra; true sends a successful change on to the main screen instead of
     * just closing this one.
     */
    boolean islogining=false;
    MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_modifypassword);
        islogining=getIntent().getBooleanExtra("login",false);
        oldpassword=getIntent().getStringExtra("oldpassword");
        progressDialog=new MyProgressDialog(this,R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
        passwordEdit=(EditText)findViewById(R.id.modify_password);
        password1Edit=(EditText)findViewById(R.id.modify_password1);
        passwordoldEdit=(EditText)findViewById(R.id.modify_passwordold);
        passwordoldEdit.setText(oldpassword);
        confirmButton=(Button)findViewById(R.id.modify_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, so one tap shows at most
                // one toast, and the request is sent only when every check passes.
                if(passwordoldEdit.getText()==null||passwordoldEdit.getText().toString().length()==0){
                    Toast.makeText(ModifyPasswordActivity.this,"请输入原密码",Toast.LENGTH_SHORT).show();
                }else if(passwordEdit.getText()==null||passwordEdit.getText().toString().length()==0){
                    Toast.makeText(ModifyPasswordActivity.this,"请输入新密码",Toast.LENGTH_SHORT).show();
                }else if(password1Edit.getText()==null||password1Edit.getText().toString().length()==0){
                    Toast.makeText(ModifyPasswordActivity.this,"请再次输入新密码",Toast.LENGTH_SHORT).show();
                }else if(!passwordEdit.getText().toString().equals(password1Edit.getText().toString())){
                    Toast.makeText(ModifyPasswordActivity.this,"两次输入的新密码不一致",Toast.LENGTH_SHORT).show();
                }else if(!checkPasswordStrong(passwordEdit.getText().toString())){
                    Toast.makeText(ModifyPasswordActivity.this,"密码必须包含小写字母a-z,大写字母A-Z,及数字0-9，且至少10位",Toast.LENGTH_LONG).show();
                }else{
                    doModify();
                }
            }
        });
    }

    private void doModify(){
        Map<String,String> params=new HashMap<>();
        params.put("oldpass",passwordoldEdit.getText().toString());
        params.put("uid", ZZBApplication.getInstance().getmUser().getId());
        params.put("newpass",passwordEdit.getText().toString());
        // The dialog is shown before posting and dismissed in both the success and the error
        // callback, so it closes once the request ends.
        progressDialog.show();
        HttpClient.getInstance(this).post(this.getString(R.string.base_url)+this.getString(R.string.changepwd), params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                progressDialog.dismiss();
                JsonObject jsonObject=new JsonParser().parse(response).getAsJsonObject();
                // Only these five status strings are handled; any other value just dismisses the
                // dialog with no toast and leaves the screen open.
                if(jsonObject.get("status").getAsString().equals("success")){//     成功
                    Toast.makeText(ModifyPasswordActivity.this,"密码修改成功",Toast.LENGTH_LONG).show();
                    if(islogining){
                        enterMain();
                    }else{
                        finish();
                    }
                }else if(jsonObject.get("status").getAsString().equals("fail")){//     失败
                    Toast.makeText(ModifyPasswordActivity.this,"密码修改失败",Toast.LENGTH_SHORT).show();
                }else if(jsonObject.get("status").getAsString().equals("sameToOldpass")){//     新旧密码相同
                    Toast.makeText(ModifyPasswordActivity.this,"新旧密码相同",Toast.LENGTH_SHORT).show();
                }else if(jsonObject.get("status").getAsString().equals("wrongpass")){//     密码错误
                    Toast.makeText(ModifyPasswordActivity.this,"原密码错误",Toast.LENGTH_SHORT).show();
                }else if(jsonObject.get("status").getAsString().equals("wrongparam")){//     参数错误
                    Toast.makeText(ModifyPasswordActivity.this,"参数错误",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                progressDialog.dismiss();
                Toast.makeText(ModifyPasswordActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void enterMain(){
        Intent intent=new Intent(this, MainActivity.class);
        this.startActivity(intent);
        // Result 1 is set before finishing so the caller learns that the change succeeded on the
        // login path, and finishing keeps this screen out of the back stack.
        this.setResult(1);
        this.finish();
    }

    //密码需至少10位,且包括数字，大小写3部分其中2部分
    private boolean checkPasswordStrong(String password) {
        boolean isStrong = false;
        int flag = 0;
        // Passwords shorter than 10 characters fail at once; longer ones need at least two of
        // lowercase, uppercase and digits, e.g. "abcdefgh12" scores 2 and passes while
        // "abcdefghij" scores 1 and fails.
        if (password.length() >= 10) {
            Pattern p1 = Pattern.compile("[a-z]+");
            Pattern p2 = Pattern.compile("[A-Z]+");
            Pattern p3 = Pattern.compile("[0-9]+");
            Matcher m = p1.matcher(password);
            if (m.find())
                flag++;

            // reset() rewinds the matcher before the pattern is swapped, so each find() scans the
            // whole password instead of starting after the previous match.
            m = m.reset().usePattern(p2);
            if (m.find())
                flag++;

            m = m.reset().usePattern(p3);
            if (m.find())
                flag++;

            if (flag >= 2)
                isStrong = true;

        }
        return isStrong;
    }
}
