/*
 * Login screen that first asks the server whether a newer build exists and offers it, then checks
 * the typed username and password before posting them to the login endpoint. A "status" string in
 * each JSON response picks the branch. On success the parsed user is stored in the application
 * singleton and the saved push channel id is bound to that user. The screen then either opens the
 * main page or requires a password change when the account still uses its default password. The
 * update path may pause for the storage permission, so the response text is kept in versionJson
 * for onRequestPermissionsResult to resume it.
 */
package com.talratix.zzb.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.entity.User;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.widgets.MyProgressDialog;
import com.talratix.zzb.widgets.UpdateDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends Activity{

    Button confirmButton;
    EditText usernameEdit;
    EditText passwordEdit;
    /**
     * Shown while the login request is pending and dismissed in both callbacks of doLogin.
     */
    MyProgressDialog progressDialog;
    /**
     * Raw body of the last update-check response whose status was "update"; it is set before any
     * permission request so dealUpdate can be called with it again from
     * onRequestPermissionsResult.
     */
    String versionJson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_login);
        // 检查更新
        checkUpdate();
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
        usernameEdit = (EditText) findViewById(R.id.login_username);
        passwordEdit = (EditText) findViewById(R.id.login_password);

        confirmButton = (Button) findViewById(R.id.login_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field counts as empty when its text is null or has length zero, so a lone
                // space passes; the username is checked first, so with both fields empty only the
                // username prompt appears, and doLogin runs only when both hold at least one
                // character.
                if (usernameEdit.getText() == null || usernameEdit.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                } else if (passwordEdit.getText() == null || passwordEdit.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    doLogin();
                }
            }
        });

    }

    private void checkUpdate() {
        Map<String, String> params = new HashMap<>();
        // The installed version code is sent as text, e.g. a code of 5 becomes "5"; only a
        // "status" of "update" leads anywhere, and any other status or a network error is ignored,
        // so login is unaffected.
        params.put("version", "" + getVersion());
        HttpClient.getInstance(this).get(getString(R.string.base_url) + getString(R.string.checkversion),
                params, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String content) {
                        super.onHttpSuccess(content);
                        JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
                        if (jsonObject.get("status").getAsString().equals("update")) {
                            // 检查更新
                            versionJson = content;
                            // Writing external storage must be granted before the update dialog is
                            // offered; when it is not, the request is made with code 0 and
                            // dealUpdate waits for onRequestPermissionsResult.
                            int permissionCheck = ContextCompat.checkSelfPermission(LoginActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                ActivityCompat.requestPermissions(LoginActivity.this, permissions, 0);
                            } else {
                                dealUpdate(versionJson);
                            }
                        }
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                    }
                });
    }

    /**
     * 登录逻辑
     */
    private void doLogin() {
        Map<String, String> params = new HashMap<>();
        // Username and password are sent as form parameters exactly as typed, without trimming.
        params.put("username", usernameEdit.getText().toString());
        params.put("password", passwordEdit.getText().toString());
        // The dialog is shown before posting and dismissed first in both callbacks, so every
        // outcome that reaches a callback clears it.
        progressDialog.show();
        HttpClient.getInstance(this).post(getString(R.string.base_url) + getString(R.string.dologin),
                params, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String content) {
                        super.onHttpSuccess(content);
                        progressDialog.dismiss();
                        JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();

                        // Each known status maps to one action or toast; a status that matches
                        // none of the branches leaves the screen unchanged with no message.
                        if (jsonObject.get("status").getAsString().equals("success")) {
                            // 登录成功，跳转至首页
                            User user = new Gson().fromJson(jsonObject.get("data"), User.class);
                            // Binding runs as soon as the user is parsed and before the
                            // default-password check, so it happens whether the user goes on to
                            // the main page or to the password change.
                            bindPushId(user.getId());// 绑定推送通道
                            // 将user信息保存在单例模式中
                            ZZBApplication.getInstance().setmUser(user);
                            // Only the exact string "1" marks a default password; any other value
                            // goes straight to the main page.
                            if (user.getDefaultpass().equals("1")) {// 使用默认密码
                                // 此时要提醒用户修改密码
                                showModifyPassword();
                            } else {
                                enterMain();
                            }
                        } else if (jsonObject.get("status").getAsString().equals("unexist")) {
                            Toast.makeText(LoginActivity.this, "账号不存在", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.get("status").getAsString().equals("wrongpassword")) {
                            Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.get("status").getAsString().equals("forbidden")) {
                            Toast.makeText(LoginActivity.this, "账号被禁用", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.get("status").getAsString().equals("appforbidden")) {
                            Toast.makeText(LoginActivity.this, "无APP登录权限", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.get("status").getAsString().equals("wrongparam")) {
                            Toast.makeText(LoginActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                        progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 将保存的推送通道ID绑定到当前用户
     *
     * @param uid 用户ID
     */
    private void bindPushId(final String uid) {
        String channelid;
        // The push client id is read from "clientid" in the "push" preferences file; nothing is
        // sent when either that id or uid is null, and neither the reply nor an error of the bind
        // request is acted on.
        SharedPreferences sharedPreferences = getSharedPreferences("push", 0);
        channelid = sharedPreferences.getString("clientid", null);
        if (channelid != null && uid != null) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("channelid", channelid);
            HttpClient.getInstance(this).get(getString(R.string.base_url) + getString(R.string.bindchannelid),
                    params, new HttpHandler() {
                        @Override
                        public void onHttpSuccess(String content) {
                            super.onHttpSuccess(content);
                        }

                        @Override
                        public void onHttpError(String error) {
                            super.onHttpError(error);
                        }
                    });

        }
    }

    /**
     * 跳转至首页
     */
    private void enterMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the main page does
        // not return here.
        finish();
    }

    /**
     * 提醒用户修改密码
     */
    private void showModifyPassword() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("修改密码");
        builder.setMessage("系统检测到您正在使用默认密码，请修改密码后登录");
        // The dialog has a single button, and it leads to the password change screen.
        builder.setPositiveButton("修改密码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                // The typed password travels as the "oldpassword" extra with a "login" flag of
                // true; request code 101 matches the check in onActivityResult, and this screen
                // finishes right after starting the other one.
                intent.putExtra("oldpassword", passwordEdit.getText().toString());
                intent.putExtra("login", true);
                intent.setClass(LoginActivity.this, ModifyPasswordActivity.class);
                startActivityForResult(intent, 101);
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Returns the installed package's versionCode, or -1 if the lookup throws, so a failed lookup
     * compares lower than any positive server version.
     */
    public int getVersion() {
        int versionCode = -1;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void dealUpdate(String content) {
        JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();

        // 用户忽略此项更新，保存在sp中，不再提醒
        // SharedPreferences 记录已经被下载并且被忽略的更新
        // 在请求网络获得更新版本后判断SharedPreferences，是否应该要提示更新
        SharedPreferences ignoreSp = getSharedPreferences("ignore", MODE_PRIVATE);
        // Checks run in order: ignored version, download in progress, then version comparison; the
        // ignored value is compared as a string with data.version, so if both are "7" no dialog
        // appears.
        String ignoreVersion = ignoreSp.getString("ignore_version", null);
        if (ignoreVersion != null && ignoreVersion.equals(
                jsonObject.get("data").getAsJsonObject().get("version").getAsString())) {
            return;
        }

        // 已经在下载，就算有新版本也不提示
        SharedPreferences updateSp = getSharedPreferences("updating", MODE_PRIVATE);
        // Any stored value under "updating", whatever its content, suppresses the dialog.
        String updating = updateSp.getString("updating", null);
        if (updating != null) return;

        String version_new = jsonObject.get("data").getAsJsonObject().get("version").getAsString();
        // The server version is parsed as a decimal integer and compared with getVersion; e.g. "7"
        // against an installed code of 6 shows the dialog, while an installed code of 7 or higher
        // shows nothing.
        int code_new = Integer.parseInt(version_new);
        if (getVersion() < code_new) {
            // The whole response text is handed to UpdateDialog, not only the data object.
            UpdateDialog updateDialog = new UpdateDialog(LoginActivity.this, content);
            updateDialog.show();
        }
    }

    @Override

    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Always reports that no rationale is needed, for every permission.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The request code is not checked, and only the first grant result is read; checkUpdate
        // requests a single permission, so that entry is the storage permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 更新
            dealUpdate(versionJson);
        } else {
            Toast.makeText(this, "无法读写存储器，不能下载更新", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from request 101 closes this screen; any other result leaves it open.
        if (requestCode == 101 && resultCode == 1) {
            // 修改密码成功
            finish();
        }
    }
}
