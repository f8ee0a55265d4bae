/*
 * Fetches the units belonging to the community passed in the launching intent and lists their
 * names; tapping a row opens the detail screen for that unit. onCreate wires the header, the
 * loading label and the list, then calls getDatasFromNet. That method clears mListData, sends a
 * GET with the community id, and on success fills the same list that the adapter reads from before
 * notifying it. The loading label also serves as the retry button, so it is reused for both the
 * in-progress and the failed state.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.entities.Xiaqudanwei;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaqudanweiActivity extends UMActivity {
    List<Xiaqudanwei> mListData;
    ListView mListView;
    NewsListAdapter mListAdapter;
    TextView mLoadingView;
    ShequEntity shequEntity;

    /**
     * Endpoint path handed to HttpClient.get together with the "shequid" parameter.
     */
    final String XIAQUDANWEI_URL = "Danwei/getdw";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaqudanwei);

        TextView titleView = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setText(getIntent().getStringExtra("title"));
        mLoadingView = (TextView) findViewById(R.id.xiaqudanwei_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refetches only while the label shows the failure text, so taps during a load in
                // progress are ignored and cannot start a second request.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet();
                }
            }
        });

        // The caller must supply a ShequEntity under "depart", because getDatasFromNet reads its
        // id unconditionally.
        shequEntity = (ShequEntity) getIntent().getSerializableExtra("depart");
        mListData = new ArrayList<Xiaqudanwei>();
        mListView = (ListView) findViewById(R.id.xiaqudanwei_list);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(XiaqudanweiActivity.this, XiaqudanweiDetailActivity.class);
                // Rows map one-to-one onto mListData with no headers, so position indexes the list
                // directly; the entity goes over as a Serializable extra.
                intent.putExtra("data", mListData.get(position));
                startActivity(intent);
            }
        });

        getDatasFromNet();
    }

    private void getDatasFromNet() {
        // Starting from an empty list keeps a retry from appending duplicates to rows from an
        // earlier response.
        mListData.clear();

        Map<String, String> params = new HashMap<>();
        params.put("shequid", shequEntity.getId());
        HttpClient.getInstance(this).get(XIAQUDANWEI_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // Only status 1 counts as success; any other value shows the retry text, and the
                // list stays empty.
                if (jsonObject.get("status").getAsInt() == 1) {
                    mLoadingView.setVisibility(View.GONE);
                    JsonArray jsonElements = jsonObject.get("danwei").getAsJsonArray();
                    for (int i = 0 ; i < jsonElements.size() ; ++i) {
                        // Gson maps each element of the "danwei" array to a Xiaqudanwei by field
                        // name.
                        Xiaqudanwei xiaqudanwei = new Gson().fromJson(jsonElements.get(i), Xiaqudanwei.class);
                        mListData.add(xiaqudanwei);
                    }
                    // Without this the ListView keeps the old getCount and shows none of the new
                    // rows.
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // Network failures show the same text as a bad status, so the label's click
                // handler will retry.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        });
    }

    /**
     * Caches the title TextView in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView titleView;
    }

    class NewsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself; no stable id comes from the data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and tags a holder only for a new row; the shared lookup below then works
            // for both new and recycled rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.xiangmu_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.xiangmu_item_title);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(mListData.get(position).getName());
            // The background is reset on every bind, not only on inflate, so every row is white
            // whichever row view it reuses.
            convertView.setBackgroundColor(0xffffffff);
            return convertView;
        }
    }
}
