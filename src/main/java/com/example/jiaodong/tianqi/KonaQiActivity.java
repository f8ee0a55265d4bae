/*
 * Shows air-quality data for one city. On creation it wires up the views and a vertical list, then
 * requests the environment query endpoint for the saved "DiZhi" city or, when none is saved, for
 * LocationUtils.cityName. Tapping the address opens Main2Activity, and a dizhiEvents posted on the
 * EventBus then saves the new city, relabels the address and repeats the request. The HTTP
 * callback parses the "result" array with Gson into Results objects and fills the labels and the
 * adapter from the first element. EventBus registration in onCreate is paired with unregistration
 * in onDestroy.
 */
package com.example.jiaodong.tianqi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jiaodong.tianqi.adapter.QualityAdapter;
import com.example.jiaodong.tianqi.classs.LocationUtils;
import com.example.jiaodong.tianqi.classs.Results;
import com.example.jiaodong.tianqi.classs.SPUtils;
import com.example.jiaodong.tianqi.events.dizhiEvents;
import com.example.jiaodong.tianqi.http.HttpClient;
import com.example.jiaodong.tianqi.http.HttpHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 空气质量
 */

public class KonaQiActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private QualityAdapter adapter;
    private TextView airQuality;
    private TextView airQualityOne;
    private TextView airQualityTwo;
    private TextView pM;
    private TextView dizhi;
    private TextView timeTextView;
    final String KongQi_URL = "http://apicloud.mob.com/environment/query";

    @Override
    public int getLayoutId() {
        return R.layout.activity_kona_qi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        getWindow().addFlags(Integer.MIN_VALUE);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        // Registered here so that onNews receives address changes while the activity exists; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        //初始化当前地址
        LocationUtils.getCNBylocation(KonaQiActivity.this);
        airQuality = (TextView) findViewById(R.id.airQuality);
        airQualityOne = (TextView) findViewById(R.id.airQualityOne);
        airQualityTwo = (TextView) findViewById(R.id.airQualityTwo);
        pM = (TextView) findViewById(R.id.pM);
        dizhi = (TextView) findViewById(R.id.dizhi);
        TextView navTitle = (TextView) findViewById(R.id.nav_title);
        navTitle.setText("空气质量");
        dizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(KonaQiActivity.this, Main2Activity.class);
                startActivity(mainIntent);
            }
        });
        ImageView navLeftButton = (ImageView) findViewById(R.id.back_btn);
        navLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        adapter = new QualityAdapter(KonaQiActivity.this, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // A null "DiZhi" means no city has been chosen yet, so the label and the request fall back
        // to LocationUtils.cityName, which is read after getCNBylocation has run.
        if (SPUtils.getString(KonaQiActivity.this, "DiZhi") == null) {
            dizhi.setText(LocationUtils.cityName);
            getKongQiList(LocationUtils.cityName);
        } else {
            dizhi.setText(SPUtils.getString(KonaQiActivity.this, "DiZhi"));
            getKongQiList(SPUtils.getString(KonaQiActivity.this, "DiZhi"));
        }
    }

    //    接收值
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNews(dizhiEvents event) {
        // The city is stored before getKongQiList is called because the request takes its city
        // from the "DiZhi" preference, so this order makes the request use the newly chosen city.
        SPUtils.setString(KonaQiActivity.this, "DiZhi", event.getDizhi());
        if (SPUtils.getString(KonaQiActivity.this, "DiZhi") == null) {
            dizhi.setText(LocationUtils.cityName);
        } else {
            dizhi.setText(SPUtils.getString(KonaQiActivity.this, "DiZhi"));
        }
        getKongQiList(event.getDizhi());
    }

    /**
     * 获取空气质量
     */
    private void getKongQiList(String City) {
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_MOB_APP_KEY");
        // The same rule as in onCreate decides the city: the saved "DiZhi" if present, otherwise
        // LocationUtils.cityName.
        if (SPUtils.getString(KonaQiActivity.this, "DiZhi") == null) {
            params.put("city", LocationUtils.cityName);
        } else {
            params.put("city", SPUtils.getString(KonaQiActivity.this, "DiZhi"));
        }
        HttpClient.getInstance(KonaQiActivity.this).get(KongQi_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                Gson gson = new Gson();
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // Only a JSON array under "result" is handled. If the key is absent, get returns
                // null, the instanceof test fails and the screen is left unchanged.
                if (jsonObject.get("result") instanceof JsonArray) {
                    JsonArray array = jsonObject.get("result").getAsJsonArray();
                    List<Results> result = gson.fromJson(array, new TypeToken<List<Results>>() {
                    }.getType());
                    // Only the first element is shown: its update time, PM2.5 and AQI go to the
                    // labels, and the quality of its first fetureData entry becomes the headline.
                    // For example, an aqi of 42 gives the label "空气质量：42".
                    timeTextView.setText(result.get(0).updateTime);
                    airQuality.setText(result.get(0).fetureData.get(0).quality);
                    airQualityTwo.setText("PM值：" + result.get(0).pm25);
                    airQualityOne.setText("空气质量：" + result.get(0).aqi);
                    adapter.setData(result.get(0).fetureData);
                }
            }

            @Override
            public void onHttpError(String error) {
                // Errors go only to the HttpHandler default, so the labels keep their previous
                // values.
                super.onHttpError(error);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering lets the EventBus drop its reference to the destroyed activity, so onNews
        // no longer updates its views.
        EventBus.getDefault().unregister(this);
    }
}
