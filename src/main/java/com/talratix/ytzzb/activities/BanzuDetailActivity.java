/*
 * Shows one record fetched from the server for the "banzu" value passed in the launching intent.
 * onCreate binds the header and the three text views, then calls getGonggaoDetail. That method
 * requests Banzu/detail and fills the views on success. The loading view covers the content until
 * a success hides it. On error it shows a failure message, and tapping it while that message is
 * showing sends the request again. The loading view's text is the only record of whether a retry
 * is allowed.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequGonggao;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanzuDetailActivity extends UMActivity {
    final String GONGGAO_BASE_URL = "Banzu/detail";
    String banzu;
    TextView mLoadingView;
    ShequGonggao mGonggao;

    TextView titleView;
    TextView timeView;
    TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggaodetail);

        banzu = getIntent().getStringExtra("banzu");

        mLoadingView = (TextView) findViewById(R.id.gonggao_detail_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry only starts if the text matches the one set in onHttpError character
                // for character, so both strings must change together.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getGonggaoDetail();
                }
            }
        });
        TextView mTitleView = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // The header title comes from the intent's "title" extra, not from the fetched record.
        mTitleView.setText(getIntent().getStringExtra("title"));
        titleView = (TextView) findViewById(R.id.gonggao_detail_title);
        timeView = (TextView) findViewById(R.id.gonggao_detail_time);
        contentView = (TextView) findViewById(R.id.gonggao_detail_content);

        getGonggaoDetail();
    }

    private void getGonggaoDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("banzu", banzu);

        // Each call sends a new request, and mGonggao is replaced by the latest successful
        // response.
        HttpClient.getInstance(this).get(GONGGAO_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // The "banzu" member of the response object is mapped onto a ShequGonggao.
                mGonggao = new Gson().fromJson(jsonObject.get("banzu").getAsJsonObject(), ShequGonggao.class);

                titleView.setText(mGonggao.getTitle());

                // ctime is read as seconds and multiplied by 1000 for Date's milliseconds, so "60"
                // becomes 60000 ms, one minute after the epoch, shown in the device's default time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                //要转换的日期
                Date date = new Date(Long.valueOf(mGonggao.getCtime()) * 1000L);
                //按照格式转换
                String time = sdf.format(date);

                timeView.setText("发布时间:" + time);
                contentView.setText(mGonggao.getContent());

                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);

                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        });
    }
}
