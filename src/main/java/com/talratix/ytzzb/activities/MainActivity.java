package com.talratix.ytzzb.activities;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.MessagesList;
import com.talratix.ytzzb.fragments.CommunityFragment;
import com.talratix.ytzzb.fragments.DangjianFragment;
import com.talratix.ytzzb.fragments.MessageFragment;
import com.talratix.ytzzb.fragments.NearbyFragment;
import com.talratix.ytzzb.fragments.ToolsFragment;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.push.IntentService;
import com.talratix.ytzzb.push.PushService;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.NewMessageDialog;
import com.talratix.ytzzb.widget.UpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends UMFragmentActivity {

    FragmentTabHost mTabHost;

    final String LIST_BASE_URL = "Msg/getlistByUid";
    List<MessagesList> mListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);

        checkUpdate();

        checkNewMessage();

        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        mTabHost.addTab(mTabHost.newTabSpec("dangjian").setIndicator(createIndicatorView(1)), DangjianFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("gonggong").setIndicator(createIndicatorView(2)), CommunityFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("zhoubian").setIndicator(createIndicatorView(4)), NearbyFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("baoxiang").setIndicator(createIndicatorView(4)), ToolsFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("xiaoxi").setIndicator(createIndicatorView(5)), MessageFragment.class, null);

        for (int i = 0; i < 5; i ++) {
            mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = DensityUtil.dip2px(50);
            switch (i) {
                case 0:
                    ((ImageView)mTabHost.getTabWidget().getChildAt(i)).setImageResource(R.drawable.main_bottom_tab_bg_0);
                    break;
                case 1:
                    ((ImageView)mTabHost.getTabWidget().getChildAt(i)).setImageResource(R.drawable.main_bottom_tab_bg_1);
                    break;
                case 2:
                    ((ImageView)mTabHost.getTabWidget().getChildAt(i)).setImageResource(R.drawable.main_bottom_tab_bg_2);
                    break;
                case 3:
                    ((ImageView)mTabHost.getTabWidget().getChildAt(i)).setImageResource(R.drawable.main_bottom_tab_bg_3);
                    break;
                case 4:
                    ((ImageView)mTabHost.getTabWidget().getChildAt(i)).setImageResource(R.drawable.main_bottom_tab_bg_4);
                    break;
                default:
                    break;
            }
        }
    }

    private void checkNewMessage() {

        mListData = new ArrayList<MessagesList>();

        SharedPreferences preferences = MainActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userid = preferences.getString("userid", null);
        if (userid != null) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", userid);

            HttpClient.getInstance(this).get(LIST_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String s) {
                    super.onHttpSuccess(s);

                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(s).getAsJsonObject();
                    if (jsonObject.get("list") != null) {
                        JsonObject object = jsonObject.get("list").getAsJsonObject();

                        if (object.get("jiedao") instanceof JsonArray) {
                            for (int i = 0; i < object.get("jiedao").getAsJsonArray().size(); i ++) {
                                MessagesList newsList = new Gson().fromJson(object.get("jiedao").getAsJsonArray().get(i), MessagesList.class);
                                newsList.setTag("街道");
                                if (newsList.getRead() == 0) {
                                    mListData.add(newsList);
                                }
                            }
                        }

                        if (object.get("shequ") instanceof JsonArray) {
                            for (int i = 0; i < object.get("shequ").getAsJsonArray().size(); i ++) {
                                MessagesList newsList = new Gson().fromJson(object.get("shequ").getAsJsonArray().get(i), MessagesList.class);
                                newsList.setTag("社区");
                                if (newsList.getRead() == 0) {
                                    mListData.add(newsList);
                                }
                            }
                        }

                        if (object.get("geren") instanceof JsonArray) {
                            for (int i = 0; i < object.get("geren").getAsJsonArray().size(); i ++) {
                                MessagesList newsList = new Gson().fromJson(object.get("geren").getAsJsonArray().get(i), MessagesList.class);
                                if (newsList.getRead() == 0) {
                                    mListData.add(newsList);
                                }
                            }
                        }
                    }

                    if (mListData.size() > 0) {
                        NewMessageDialog messageDialog = new NewMessageDialog(MainActivity.this, String.valueOf(mListData.size()));
                        messageDialog.show();
                    }
                }

                @Override
                public void onHttpError(String s) {
                    super.onHttpError(s);
                }
            });
        }
    }

    private void checkUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("version", getVersion() + "");
        HttpClient.getInstance(this).get("System/checkVersion", params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);

                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(s).getAsJsonObject();
                String status = jsonObject.get("status").getAsString();
                if (status.equals("update")) {
                    versionJson = s;

                    // 检查是否有写入权限
                    int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, 0);
                    } else {
                        dealUpdate(versionJson);
                    }
                }
            }

            @Override
            public void onHttpError(String s) {
                super.onHttpError(s);
            }
        });
    }

    private View createIndicatorView(int position) {
        ImageView imageView = (ImageView)LayoutInflater.from(this).inflate(R.layout.main_bottom_tab, null);
        imageView.setBackgroundColor(Color.WHITE);
        return imageView;
    }

    boolean first = false;
    private Timer timer = new Timer();
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatch = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (first) {
                //退出程序
                finish();
            } else {
                first = true;
                Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show();
                timer.schedule(new MyTask(), 2000);
            }
        } else {
            dispatch = super.dispatchKeyEvent(event);
        }
        return dispatch;
    }

    class MyTask extends TimerTask {
        @Override
        public void run() {
            first = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    public int getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            int version = info.versionCode;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    String versionJson;

    private void dealUpdate(String json) {
        JsonParser jsonParser = new JsonParser();
        final JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();

        SharedPreferences ignorePreference = getSharedPreferences("ignore", MODE_PRIVATE);
        if (ignorePreference.getString("ignore_version", null) == null
                || !ignorePreference.getString("ignore_version", null).equals(jsonObject.get("data").getAsJsonObject().get("version").getAsString())) {

            SharedPreferences updatingPreference = getSharedPreferences("updating", MODE_PRIVATE);
            if (updatingPreference.getString("updating", null) == null) {
                String versionString = jsonObject.get("data").getAsJsonObject().get("version").getAsString();
                int version = Integer.parseInt(versionString);

                if (getVersion() < version) {
                    //检查更新提示框
                    UpdateDialog updateDialog = new UpdateDialog(this, json);
                    updateDialog.show();
                }
            }
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == 0) {
            dealUpdate(versionJson);
        } else {
            Toast.makeText(this, "无法读写存储器，不能下载更新", Toast.LENGTH_SHORT).show();
        }
    }
}
