/*
 * Shows a splash screen with the app version, copies a bundled database file into app storage,
 * sets up analytics and push, and asks the server for an optional ad image and for banner
 * settings. A Handler drives the timing: message 1, about two seconds after creation or resume,
 * shows the launch image and queues message 0 two seconds later, which opens the guide or main
 * screen. The flags advLoaded, advClicked and hasfinished let the network and Glide callbacks
 * coordinate with that Handler. onPause drops all pending messages, and onResume queues message 1
 * again when neither message is pending.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.AdvEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.push.IntentService;
import com.talratix.ytzzb.push.PushService;
import com.talratix.ytzzb.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class LaunchActivity extends UMActivity {

    ImageView launchImage;
    TextView versionView;

    final String ADV_CHECK_URL = "System/getAdv";
    final String CONFIG_URL = "Apiparam/getlist";

    SharedPreferences shequPreferences;

    AdvEntity advEntity;

    /**
     * Set once the ad bitmap is on screen, so that message 1 does not replace it with the default
     * launch image.
     */
    boolean advLoaded = false;

    /**
     * Set when the ad is tapped, so that message 0 does not also open the guide or main screen
     * after the ad page starts.
     */
    boolean advClicked = false;

    /**
     * Set in onPause and never cleared here. Once it is true, loadAdv skips the image request.
     */
    boolean hasfinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        launchImage = (ImageView) findViewById(R.id.launch_image);
        versionView = (TextView) findViewById(R.id.launch_version);
        versionView.setText(getVersion());
        copyAssetsToFilesystem("shequ.db");
        // Queued before the ad request starts. If the bitmap arrives after message 1,
        // onResourceReady still replaces the default image, because it sets the bitmap without
        // checking any flag.
        handler.sendEmptyMessageDelayed(1, 2000);
        // The "depart" preferences hold the shequid value that enterMain checks to choose between
        // the guide and main screens.
        shequPreferences = getSharedPreferences("depart", 0);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
        checkAdv();
        getSystemConfigParams();
    }


    /**
     * Copies three known keys from the server's "data" array into the "systemConfig" preferences
     * under new names, and ignores every other key. When status is not 1, nothing is stored. A key
     * repeated in the array is written again on each match, so its last value wins.
     */
    private void getSystemConfigParams() {
        HttpClient.getInstance(this).get(CONFIG_URL, null, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences("systemConfig", 0);
                    JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                    if(object.get("status").getAsInt() == 1){
                        JsonArray array = object.get("data").getAsJsonArray();
                        for (int j = 0; j < array.size(); j++) {
                            if(array.get(j).getAsJsonObject().get("k").getAsString().equals("dangjianbanner_show")){
                                // For example, an entry {"k":"dangjianbanner_show","v":1} stores
                                // showbanner = 1.
                                int showBanner = array.get(j).getAsJsonObject().get("v").getAsInt();
                                sharedPreferences.edit().putInt("showbanner", showBanner).commit();
                            }
                            if(array.get(j).getAsJsonObject().get("k").getAsString().equals("dangjianbanner_imageurl")){
                                String imageUrl = array.get(j).getAsJsonObject().get("v").getAsString();
                                sharedPreferences.edit().putString("banner_imageurl",imageUrl).commit();
                            }
                            if(array.get(j).getAsJsonObject().get("k").getAsString().equals("dangjianbanner_linkurl")){
                                String linkUrl = array.get(j).getAsJsonObject().get("v").getAsString();
                                sharedPreferences.edit().putString("banner_linkurl",linkUrl).commit();
                            }
                        }
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    /**
     * Clears both ad flags before the request, then sends the DensityUtil screen width and height
     * as the query parameters "width" and "height".
     */
    private void checkAdv(){
        advLoaded = false;
        advClicked = false;
        Map<String,String> params = new HashMap<String, String>();
        params.put("width",String.valueOf(DensityUtil.screenWidth()));
        params.put("height", String.valueOf(DensityUtil.screenHeight()));
        HttpClient.getInstance(this).get(ADV_CHECK_URL,params,new HttpHandler(){
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                try {
                    JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                    if(object.get("status").getAsInt() == 1){
                        // The entity is kept in a field because the Glide target reads its target
                        // URL later, when the bitmap arrives.
                        advEntity = new Gson().fromJson(object.get("topadv"),AdvEntity.class);
                        loadAdv(advEntity.getPath());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    /**
     * After onPause this does nothing, so no bitmap request starts once the screen has gone to the
     * background.
     */
    private void loadAdv(String path){
        if(!hasfinished)
            Glide.with(this).load(path).asBitmap().into(target);
    }

    /**
     * Receives the ad bitmap. The image becomes clickable only when the ad has a non-empty target
     * URL. A tap opens AdvWebActivity with that URL and finishes this screen.
     */
    private SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            launchImage.setImageBitmap(resource);
            advLoaded = true;
            if(!TextUtils.isEmpty(advEntity.getTargeturl())){
                launchImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        advClicked = true;
                        Intent advIntent = new Intent(LaunchActivity.this, AdvWebActivity.class);
                        advIntent.putExtra("url",advEntity.getTargeturl());
                        startActivity(advIntent);
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Copies the named asset to a fixed path ending in shequ.db, only when that file is missing.
     * Returns true when the file already exists or the copy succeeds. On any exception it closes
     * whichever streams were opened, deletes the partial file and returns false.
     */
    public boolean copyAssetsToFilesystem(String assetsSrc) {

        boolean result = true;

        File des = new File("/data/data/com.talratix.ytzzb/database");
        File file = new File("/data/data/com.talratix.ytzzb/database/shequ.db");
        // The copy runs only when the target file is missing. An existing file is kept as it is,
        // even if the bundled asset differs.
        if(!file.exists()){
            if(!des.exists()){
                des.mkdirs();
            }
            InputStream istream = null;
            OutputStream ostream = null;
            try {
                file.createNewFile();
                AssetManager am = this.getAssets();
                istream = am.open(assetsSrc);
                ostream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, so the loop stops there. Each chunk of
                // up to 1024 bytes is written out as it is read.
                while ((length = istream.read(buffer))>0) {
                    ostream.write(buffer, 0, length);
                }
                istream.close();
                ostream.close();
            }
            catch(Exception e) {
                e.printStackTrace();
                try {
                    if (istream != null) {

                        istream.close();
                    }
                    if (ostream != null) {

                        ostream.close();
                    }
                }
                catch (Exception ee) {
                    ee.printStackTrace();

                }

                file.delete();
                result = false;
            }
        }
        return result;
    }

    // what == 1: show the launch image, then after a delay what == 0 enters the main screen
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the last step. It is skipped when the user has already tapped through
            // to the ad page.
            if(msg.what == 0){
                if(!advClicked)
                    enterMain();
            }else{
                // The default launch image is used only when no ad bitmap arrived during the first
                // two seconds.
                if(!advLoaded){
                    launchImage.setImageResource(R.mipmap.launch22);
                }
                launchImage.setVisibility(View.VISIBLE);
                // Gives a total splash time of about four seconds: two seconds before message 1,
                // then two more before message 0.
                handler.sendEmptyMessageDelayed(0,2000);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is ignored on the launch screen
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasfinished = true;
        // Removing all messages stops the pending navigation while the screen is hidden, for
        // example while the ad page or another app is in front.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume, message 1 is already queued from onCreate, so no duplicate is
        // added. After a pause, the whole two-step sequence starts again from message 1.
        if(!handler.hasMessages(0) && !handler.hasMessages(1))
            handler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Opens GuideActivity while no shequid is stored, and MainActivity otherwise. It then finishes
     * this screen.
     */
    private void enterMain(){
        Intent intent = new Intent();
        if(shequPreferences.getString("shequid",null) == null)
            intent.setClass(LaunchActivity.this, GuideActivity.class);
        else
            intent.setClass(LaunchActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 获取当前客户端版本信息
     */
    public String getVersion() {
        // Produces "V" plus the package versionName, so versionName 1.2 shows as "V1.2". On any
        // failure the version view shows "-1".
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = "V" + info.versionName;

            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }
}
