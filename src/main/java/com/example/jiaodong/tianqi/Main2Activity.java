/*
 * Shows a fixed list of city names. Tapping one stores it under the preference key "DiZhi", posts
 * a dizhiEvents carrying the name to EventBus subscribers, and closes the screen. The back button
 * closes it without changing anything.
 */
package com.example.jiaodong.tianqi;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jiaodong.tianqi.classs.SPUtils;
import com.example.jiaodong.tianqi.events.dizhiEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择城市：保存为 "DiZhi" 并通过 EventBus 通知天气页面
 */
public class Main2Activity extends BaseActivity {
    /**
     * Row order matches array order, so CITIES[position] in the click handler maps a tapped row
     * back to its name.
     */
    static final String[] CITIES = {"烟台", "威海", "青岛", "济南", "潍坊", "北京", "上海", "天津", "广州", "深圳"};

    @Override
    public int getLayoutId() {
        return R.layout.tianqi_activity_city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already set the layout, so the views below can be looked up.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.nav_title)).setText("选择城市");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.city_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CITIES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saving before posting means a subscriber that reads "DiZhi" from the preferences
                // already sees the new city.
                SPUtils.setString(Main2Activity.this, "DiZhi", CITIES[position]);
                EventBus.getDefault().post(new dizhiEvents(CITIES[position]));
                finish();
            }
        });
    }
}
