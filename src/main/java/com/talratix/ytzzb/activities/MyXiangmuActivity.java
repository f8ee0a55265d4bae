/*
 * Lists the projects that belong to the uid passed in the launching intent, reloading them every
 * time the activity resumes. getDatasFromNet empties the list, requests Project/getmine and
 * rebuilds mListData from the response's projects array. One TextView serves as both the loading
 * label and a tap-to-retry button after a failure. Tapping a row opens XiangmuDetailActivity with
 * the chosen project and passes on the intent's type.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequXiangmu;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyXiangmuActivity extends UMActivity {
    ListView mListView;
    NewsListAdapter mListAdapter;
    List<ShequXiangmu> mListData;
    TextView mLoadingView;
    final String LIST_BASE_URL = "Project/getmine";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myxiangmulist);
        // Read once here and forwarded unchanged to every detail screen opened from this list.
        final int type = getIntent().getIntExtra("type", 0);

        ((TextView) findViewById(R.id.header_title)).setText("我的项目");
        ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 0 is set before finishing, so a caller waiting for a result gets it.
                setResult(0);
                finish();
            }
        });

        mLoadingView = (TextView) findViewById(R.id.myxiangmulist_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry only runs when the label shows the exact failure text set in the two
                // failure paths below, so all three strings must stay identical.
                if(mLoadingView.getText().toString().equals("加载失败\n点击重试")){
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet();
                }
            }
        });

        mListData = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.myxiangmulist_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position - 1 < mListData.size()) {

                    Intent intent = new Intent();
                    intent.setClass(MyXiangmuActivity.this, XiangmuDetailActivity.class);
                    // The detail screen gets the caller's type together with the tapped project,
                    // which is passed as a serializable or parcelable extra.
                    intent.putExtra("type", type);
                    intent.putExtra("newslist", mListData.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume instead of onCreate means that coming back from a detail screen
        // always fetches the list again.
        getDatasFromNet();
    }

    private void getDatasFromNet() {
        // Emptying and notifying before the request makes the old rows disappear while the new
        // load is in progress.
        mListData.clear();
        mListAdapter.notifyDataSetChanged();

        Map<String, String> params = new HashMap<>();
        // The uid comes from the launching intent; if the extra is absent the value is null.
        params.put("uid", getIntent().getStringExtra("uid"));

        HttpClient.getInstance(this)
                .get(LIST_BASE_URL, params, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);

                        JsonParser jsonParser = new JsonParser();
                        // A missing or non-array projects field counts as a failure. For example,
                        // a response with projects set to a string shows the retry label even
                        // though the HTTP call succeeded.
                        JsonElement projects = jsonParser.parse(response).getAsJsonObject().get("projects");
                        JsonArray dataArray = (projects != null && projects.isJsonArray()) ? projects.getAsJsonArray() : null;
                        if(dataArray != null){
                            // Cleared again so that only this response's items remain, whatever
                            // was added since the clear before the request.
                            mListData.clear();
                            for(int i = 0; i < dataArray.size(); i++){
                                // Each array element is mapped to ShequXiangmu separately, in the
                                // server's order.
                                ShequXiangmu newsList = new Gson().fromJson(dataArray.get(i), ShequXiangmu.class);
                                mListData.add(newsList);
                            }
                            mLoadingView.setVisibility(View.GONE);
                        }else {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.setText("加载失败\n点击重试");
                        }

                        mListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                        // The list was already emptied before the request, so a failure leaves
                        // only the retry label on screen.
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setText("加载失败\n点击重试");
                    }
                });
    }

    class ViewHolder {
        TextView titleView;
    }

    /**
     * Works directly on mListData, which getDatasFromNet clears and refills in place.
     */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.xiangmu_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.xiangmu_item_title);
                convertView.setTag(holder);
            }
            // A recycled row reuses its cached holder, so only the title text has to be reset.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(mListData.get(position).getTitle());
            return convertView;
        }
    }
}
