/*
 * Loads the logged-in user's credit ranking list from User/personCreditRankInZhibu and shows each
 * entry as a numbered row with a name and a score. onCreate wires the header, a loading/error
 * banner and the adapter, then makes one request; the banner's tap handler repeats that request
 * only after a failure. The user id is read from the private "user" preferences on every call. The
 * response must carry status 1 and a data array for rows to appear.
 */
package com.talratix.ytzzb.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.FenshuEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人积分排名列表
 */
public class JifenPaimingActivity extends UMActivity {

    final String FENSHU_URL = "User/personCreditRankInZhibu";
    ListView mListView;
    NewsListAdapter mListAdapter;
    List<FenshuEntity> mListData;
    TextView mLoadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifenpaiming);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("积分排名");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JifenPaimingActivity.this.finish();
            }
        });

        mLoadingView = (TextView) findViewById(R.id.jifen_geren_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet();
                }
            }
        });

        mListData = new ArrayList<FenshuEntity>();
        mListView = (ListView) findViewById(R.id.jifen_geren_list);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);

        getDatasFromNet();
    }

    private void getDatasFromNet() {
        SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        // Without a stored userid no request is sent and nothing changes, so the banner keeps its
        // loading text and a tap on it does not retry.
        if (preferences.getString("userid", null) == null) {
           return;
        }
        // Cleared before each request so a retry replaces the earlier rows instead of appending to
        // them.
        mListData.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", preferences.getString("userid", null));
        HttpClient.getInstance(this).get(FENSHU_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject jsonObject = new JsonParser()
                        .parse(response)
                        .getAsJsonObject();
                // Any status other than 1 shows the retry banner and leaves mListData empty after
                // the clear above.
                if (jsonObject.get("status").getAsInt() == 1) {
                    JsonArray dataArray = jsonObject.get("data").getAsJsonArray();

                    // Rows are appended in response order, and that order alone decides the
                    // displayed rank.
                    for (int i = 0; i < dataArray.size(); i++) {
                        FenshuEntity fenshuEntity = new Gson().fromJson(dataArray.get(i), FenshuEntity.class);
                        mListData.add(fenshuEntity);
                    }
                    mListAdapter.notifyDataSetChanged();
                    mLoadingView.setVisibility(View.GONE);
                }else{
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        });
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only newly inflated rows get a ViewHolder with the three text views; recycled
                // rows reuse the one stored in their tag.
                convertView = getLayoutInflater().inflate(R.layout.jifen_paiming_item, null);
                ViewHolder holder = new ViewHolder();
                holder.fenshuView = (TextView) convertView.findViewById(R.id.jifen_rank_item_fenshu);
                holder.nameView = (TextView) convertView.findViewById(R.id.jifen_rank_item_name);
                holder.indexView = (TextView) convertView.findViewById(R.id.jifen_rank_item_index);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Shows the score with a 分 suffix; for example, a num of 120 becomes "120分".
            holder.fenshuView.setText(String.format("%s分", mListData.get(position).getNum()));
            holder.nameView.setText(mListData.get(position).getName());
            // The rank is computed from the row position rather than read from the entity:
            // position 0 shows "1." and position 9 shows "10.".
            holder.indexView.setText(String.format("%s.", position + 1));
            return convertView;
        }
    }

    class ViewHolder {
        TextView fenshuView;
        TextView nameView;
        TextView indexView;
    }

}
