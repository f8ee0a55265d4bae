/*
 * Fetches every user's score from the server, sorts them highest first and shows them as a
 * numbered ranking. getUsers sends the request; on success it replaces mListData and refreshes
 * NewsListAdapter, and on a bad status or HTTP error it turns the loading label into a retry
 * prompt. Tapping that label re-requests only while it shows the failure text, so taps during a
 * load do nothing.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.LiudongUser;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiudongJifenActivity extends UMActivity {
    final String FENSHU_URL = "Liudong/allusers";

    /**
     * Starts as an empty list so the adapter can report zero rows before the first response; a
     * successful load swaps in a new list, and because the adapter reads this field on every call,
     * notifyDataSetChanged picks it up.
     */
    List<LiudongUser> mListData;
    NewsListAdapter mListAdapter;

    ListView mListView;
    TextView mLoadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jifenpaiming);

        ((TextView)findViewById(R.id.header_title)).setText("活动积分");

        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLoadingView = (TextView) findViewById(R.id.jifen_geren_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the label with the exact failure text set by getUsers; any other text,
                // such as the loading message, means a request is already running, so the tap is
                // ignored.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getUsers();
                }
            }
        });

        mListData = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.jifen_geren_list);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);

        getUsers();
    }

    private void getUsers() {
        HttpClient.getInstance(this).get(FENSHU_URL, null, new HttpHandler() {
            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                JsonObject responseJson = new JsonParser().parse(s).getAsJsonObject();
                // A status of 1 means success, with the "user" field holding the array; any other
                // status shows the same retry prompt as an HTTP error.
                if (responseJson.get("status").getAsInt() == 1) {
                    Type type = new TypeToken<List<LiudongUser>>() {
                    }.getType();
                    mListData = new Gson().fromJson(responseJson.get("user"), type);
                    // highest score first
                    Collections.sort(mListData, new Comparator<LiudongUser>() {
                        @Override
                        public int compare(LiudongUser o1, LiudongUser o2) {
                            // Comparing o2 to o1 reverses getJifen's natural order, so the largest
                            // score ends up at index 0 and the top of the list.
                            return o2.getJifen().compareTo(o1.getJifen());
                        }
                    });
                    mListAdapter.notifyDataSetChanged();
                    // The label is hidden once the list is ready and reappears only on a later
                    // failure.
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
            }

            @Override
            public void onHttpError(String s) {
                super.onHttpError(s);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        });
    }

    class ViewHolder {
        TextView nameView;
        TextView fenshuView;
        TextView indexView;
    }

    class NewsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int i) {
            return mListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new item is inflated and its three text views cached in a ViewHolder only when no
            // recycled view is offered; a recycled view reuses the holder stored in its tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.jifen_paiming_item, null);
                ViewHolder holder = new ViewHolder();
                holder.fenshuView = (TextView) view.findViewById(R.id.jifen_rank_item_fenshu);
                holder.nameView = (TextView) view.findViewById(R.id.jifen_rank_item_name);
                holder.indexView = (TextView) view.findViewById(R.id.jifen_rank_item_index);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.fenshuView.setText(mListData.get(i).getJifen() + "分");
            holder.nameView.setText(mListData.get(i).getName());
            // The rank comes from the sorted position, so row 0 reads "1." and row 9 reads "10.".
            holder.indexView.setText((i + 1) + ".");
            return view;
        }
    }

}
