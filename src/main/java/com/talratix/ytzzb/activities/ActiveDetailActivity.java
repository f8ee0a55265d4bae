/*
 * Shows the details of one activity entry, taken either from a serialized ActiveEntity in the
 * launching Intent or, when that extra is absent, fetched from the server by the "newsid" extra.
 * Both paths fill the same text views, turning second-based timestamp strings into local
 * date-times with Joda-Time. The join button sends the stored business id and the entity id to the
 * join endpoint and closes the screen when the reply's status is 1. Joining reads mActive, so
 * while a fetch is pending or after it fails, the join button only shows a failure toast.
 */
package com.talratix.ytzzb.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ActiveEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;

public class ActiveDetailActivity extends UMActivity{
    /**
     * Relative path handed to HttpClient; it is called with an "id" parameter and its JSON reply
     * is read for "status" and a "sjhuodong" object.
     */
    final String CURRENT_ACTIVE = "SJhuodong/detail";
    /**
     * Join endpoint, called with "shanghuid" and "sjhdid"; its reply carries "status" and an
     * "info" message shown to the user.
     */
    final String JOIN_URL = "SJhuodong/attend";

    TextView titleView;
    TextView timeView;
    TextView startView;
    TextView endView;
    TextView contentView;
    /**
     * Set in onCreate from the Intent or later by getBusinessActives; joinActive checks it for
     * null before sending.
     */
    ActiveEntity mActive;
    /**
     * Only filled when no entity came with the Intent; it is the id sent to the detail endpoint.
     */
    String pushid;

    Button joinButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actdetail);
        // getSerializableExtra returns null when the extra is absent, which sends onCreate into
        // the fetch branch below.
        mActive = (ActiveEntity) getIntent().getSerializableExtra("active");
        // Header title of the shared layout, separate from the titleView field that shows the
        // entity's name.
        TextView titleVie = (TextView) findViewById(R.id.header_title);
        ImageView backButton= (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleVie.setText("活动详情");
        titleView = (TextView) findViewById(R.id.active_detail_title);
        timeView = (TextView) findViewById(R.id.active_detail_time);
        contentView = (TextView) findViewById(R.id.active_detail_content);

        startView = (TextView) findViewById(R.id.active_detail_starttime);
        endView = (TextView) findViewById(R.id.active_detail_endtime);

        joinButton = (Button) findViewById(R.id.active_detail_join);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinActive();
            }
        });
        // A past activity ("now" false) is shown without the join button.
        if (!getIntent().getBooleanExtra("now", true)) joinButton.setVisibility(View.GONE);
        if(mActive!=null){
            titleView.setText(mActive.getName());
            // The time fields are decimal strings of seconds, so they are multiplied by 1000 to
            // get the milliseconds Date expects; "90" becomes 90000 ms. Long.parseLong throws on
            // null or non-numeric text.
            LocalDateTime cDateTime = LocalDateTime.fromDateFields(new Date(Long.parseLong(mActive.getCtime())*1000));
            // The publish time uses a dashed pattern, while start and end use the year/month/day
            // character pattern.
            timeView.setText("发布时间:"+cDateTime.toString("yyyy-MM-dd HH:mm:ss"));
            LocalDateTime sDateTime = LocalDateTime.fromDateFields(new Date(Long.parseLong(mActive.getStime())*1000));
            startView.setText("开始时间:"+sDateTime.toString("yyyy年MM月dd日 HH:mm:ss"));
            LocalDateTime eDateTime = LocalDateTime.fromDateFields(new Date(Long.parseLong(mActive.getEtime())*1000));
            endView.setText("结束时间:"+eDateTime.toString("yyyy年MM月dd日 HH:mm:ss"));
            contentView.setText(mActive.getInfo());
        }
        else{
            pushid = getIntent().getStringExtra("newsid");
            getBusinessActives(pushid);
        }
    }

    private void joinActive(){
        // Mode 0 is MODE_PRIVATE; the business id must have been stored under "businessid" before
        // this screen is used.
        SharedPreferences busPreferences = this.getSharedPreferences("business", 0);
        String businessid = busPreferences.getString("businessid", null);
        if (businessid == null){
            Toast.makeText(this, "获取商户信息失败，请重新登录", Toast.LENGTH_SHORT).show();
        }else {
            Map<String, String> params = new HashMap<>();
            params.put("shanghuid", businessid);
            if(mActive!=null){
                params.put("sjhdid", mActive.getId());
                HttpClient.getInstance(this).get(JOIN_URL, params, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                        // Status 1 means the join succeeded; the server's "info" text is shown
                        // either way, and only success closes the screen.
                        if(jsonObject.get("status").getAsInt()==1){
                            Toast.makeText(ActiveDetailActivity.this, jsonObject.get("info").getAsString(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else{
                            Toast.makeText(ActiveDetailActivity.this, jsonObject.get("info").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                        Toast.makeText(ActiveDetailActivity.this, "参与失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else{
                Toast.makeText(this,"获取活动内容失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getBusinessActives(String  id){
       // Shown before the request and dismissed in both callbacks, so it never outlives the
       // request.
       final MyProgressDialog progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        HttpClient.getInstance(this).get(CURRENT_ACTIVE, params, new HttpHandler(){
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                // Dismissed before parsing so the dialog closes even when parsing below throws.
                progressDialog.dismiss();
                // Any failure here, such as bad JSON, a missing key or a non-numeric timestamp,
                // lands in the catch and gives the same toast as a failed status.
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                    if(jsonObject.get("status").getAsInt()==1) {
                        // Gson returns null when the element is null, which the check below turns
                        // into the failure toast.
                        mActive = new Gson().fromJson(jsonObject.get("sjhuodong"), ActiveEntity.class);
                        if(mActive!=null){
                            titleView.setText(mActive.getName());
                            LocalDateTime cDateTime = LocalDateTime.fromDateFields(new Date(Long.parseLong(mActive.getCtime())*1000));
                            timeView.setText("发布时间:"+cDateTime.toString("yyyy-MM-dd HH:mm:ss"));
                            LocalDateTime sDateTime = LocalDateTime.fromDateFields(new Date(Long.parseLong(mActive.getStime())*1000));
                            startView.setText("开始时间:"+sDateTime.toString("yyyy年MM月dd日 HH:mm:ss"));
                            LocalDateTime eDateTime = LocalDateTime.fromDateFields(new Date(Long.parseLong(mActive.getEtime())*1000));
                            endView.setText("结束时间:"+eDateTime.toString("yyyy年MM月dd日 HH:mm:ss"));
                            contentView.setText(mActive.getInfo());
                        }
                        else{
                            Toast.makeText(ActiveDetailActivity.this, "获取活动内容失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        Toast.makeText(ActiveDetailActivity.this, "获取活动内容失败", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(ActiveDetailActivity.this, "获取活动内容失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                progressDialog.dismiss();
                Toast.makeText(ActiveDetailActivity.this, "获取活动内容失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
