/*
 * Shows the current weather and a horizontal forecast list for one city. onCreate wires the
 * toolbar, labels and adapter, then requests the weather query endpoint for the saved "DiZhi" city
 * or, when none is saved, for LocationUtils.cityName. Tapping the address opens Main2Activity, and
 * a dizhiEvents from the EventBus saves the new city, shows it and requests again. The callback
 * parses the "result" array into Results, fills the labels from the first element and its first
 * future entry, and picks an icon from keywords in the weather text. It then hands the future list
 * to the adapter.
 */
package com.example.jiaodong.tianqi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jiaodong.tianqi.adapter.TianQiAdapter;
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

public class TianQiMainActivity extends BaseActivity{
    private RecyclerView recyclerView;
    private TianQiAdapter adapter;
    private ImageView imageView;
    private TextView timeTextView,weather,wind,temperature,temperatureOne,humidity,dizhiText;
    final String TianQi_URL = "http://apicloud.mob.com/v1/weather/query";
    final String KongQi_URL = "http://apicloud.mob.com/environment/query";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置toolbar
        ImageView navLeftButton = (ImageView) findViewById(R.id.back_btn);
        navLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TianQiMainActivity.this.finish();
            }
        });

        TextView navTitle = (TextView) findViewById(R.id.nav_title);
        navTitle.setText("天气");

        // Registered so that onNews receives city changes; the matching unregister is in
        // onDestroy, which keeps the bus from holding the finished activity.
        EventBus.getDefault().register(this);


        recyclerView = (RecyclerView) findViewById(R.id.recycleListView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        imageView = (ImageView) findViewById(R.id.imageView);
        weather = (TextView) findViewById(R.id.weather);
        wind = (TextView) findViewById(R.id.wind);
        temperature = (TextView) findViewById(R.id.temperature);
        temperatureOne = (TextView) findViewById(R.id.temperatureOne);
        humidity = (TextView) findViewById(R.id.humidity);
        dizhiText = (TextView) findViewById(R.id.dizhi);
        dizhiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(TianQiMainActivity.this, Main2Activity.class);
                startActivity(mainIntent);
            }
        });

        adapter = new TianQiAdapter(this, recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the forecast entries side by side in a scrolling row instead
        // of the default vertical list.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        //初始化当前地址
        LocationUtils.getCNBylocation(TianQiMainActivity.this);
        // A null "DiZhi" means no city has been chosen yet, so both the label and the request fall
        // back to LocationUtils.cityName, which is read after getCNBylocation has run.
        if (SPUtils.getString(TianQiMainActivity.this, "DiZhi") == null) {
            dizhiText.setText(LocationUtils.cityName);
            getGuideList(LocationUtils.cityName);
        } else {
            dizhiText.setText(SPUtils.getString(TianQiMainActivity.this, "DiZhi"));
            getGuideList(SPUtils.getString(TianQiMainActivity.this, "DiZhi"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.tianqi_activity_main;
    }

    //    接收值
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNews(dizhiEvents event) {
        // The city is stored before getGuideList runs because the request reads its city from the
        // "DiZhi" preference. The label, by contrast, shows the event value directly.
        SPUtils.setString(TianQiMainActivity.this, "DiZhi", event.getDizhi());
        dizhiText.setText(event.getDizhi());
        getGuideList(event.getDizhi());
    }

    /**
     * 获取天气预报
     */
    private void getGuideList(String dizhi) {
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_MOB_APP_KEY");
        // city is the saved "DiZhi" when present, else LocationUtils.cityName.
        if (SPUtils.getString(TianQiMainActivity.this, "DiZhi") == null) {
            params.put("city", LocationUtils.cityName);
        } else {
            params.put("city", SPUtils.getString(TianQiMainActivity.this, "DiZhi"));
        }
        HttpClient.getInstance(TianQiMainActivity.this).get(TianQi_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                Gson gson = new Gson();
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // Only an array under "result" is processed. If the key is missing, get returns
                // null, the instanceof test fails and every view keeps its previous content.
                if (jsonObject.get("result") instanceof JsonArray) {
                    JsonArray array = jsonObject.get("result").getAsJsonArray();
                    List<Results> result = gson.fromJson(array, new TypeToken<List<Results>>() {
                    }.getType());
                    // Date and week are joined with one space. Wind and the second temperature
                    // come from future.get(0), the first forecast entry, while temperature and
                    // humidity are the element's own values.
                    timeTextView.setText(result.get(0).date + " " + result.get(0).week);
                    weather.setText(result.get(0).weather);
                    wind.setText(result.get(0).future.get(0).wind);
                    temperature.setText(result.get(0).temperature);
                    temperatureOne.setText(result.get(0).future.get(0).temperature);
                    humidity.setText(result.get(0).humidity);
                    // 根据天气描述中的关键字选择图标
                    if (result.get(0).weather.indexOf("晴") != -1) {
                        imageView.setImageResource(R.mipmap.type_one_sunny);
                    } else if (result.get(0).weather.indexOf("云") != -1) {
                        imageView.setImageResource(R.mipmap.type_two_cloudytosunny);
                    } else if (result.get(0).weather.indexOf("雨") != -1) {
                        imageView.setImageResource(R.mipmap.type_one_heavy_rain);
                    } else if (result.get(0).weather.indexOf("雪") != -1) {
                        imageView.setImageResource(R.mipmap.type_two_hail);
                    } else if (result.get(0).weather.indexOf("阴") != -1) {
                        imageView.setImageResource(R.mipmap.type_one_cloudy);
                    }
                    // The whole future list goes to the horizontal adapter, including the first
                    // entry already used for the wind and temperature labels.
                    adapter.setData(result.get(0).future);
                }
            }

            @Override
            public void onHttpError(String error) {
                // Failures go only to the HttpHandler default, so the screen keeps its last data.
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
