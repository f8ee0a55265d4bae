/*
 * Shows a paged list of articles fetched from a remote endpoint. The list grows as the user
 * scrolls and resets on pull-to-refresh. Both list callbacks, onRefresh and onLoadMore, go through
 * getDatasFromNet, which sends the page number and page size. It appends the parsed items to
 * mListData, which the adapter reads directly, and decides whether more pages exist; onLoad then
 * ends the list's refresh and load-more states. A status label covers the list while loading and
 * becomes a tap-to-retry control after a failure, and tapping a row opens the detail screen with
 * that item.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.LifeknowledgeList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class LifeknowledgeActivity extends UMActivity implements XListView.IXListViewListener{
    XListView mListView;
    List<LifeknowledgeList> mListData;
    NewsListAdapter mListAdapter;
    TextView mLoadingView;
    /**
     * One-based page counter. onLoadMore raises it before the request and the error path lowers it
     * again, so a failed load of page 3 leaves it at 2 and the next scroll asks for page 3 again.
     */
    int mPage=1;
    int mPageSize=20;
    final String LIST_BASE_URL = "http://api.example/mobileQuery/V12/Data/getArticles";
    final String IMAGE_BASE_URL = "http://api.example/jdmsys/";

    /**
     * TYPE_REFRESH resets paging and clears the list; TYPE_LOADMORE appends the next page to what
     * is already shown.
     */
    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lifeknowledge);

        TextView title = (TextView)findViewById(R.id.header_title);
        title.setText("生活常识");

        ImageView back = (ImageView)findViewById(R.id.header_left_btn);
        back.setImageResource(R.mipmap.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListData = new ArrayList<>();
        mLoadingView = (TextView)findViewById(R.id.lifeknowledge_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only while the label shows the exact failure text set in onHttpError.
                // While it shows the loading text, taps do nothing, so they cannot start a second
                // request. Both places must use the same literal.
                if(mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet(TYPE_REFRESH);
                }
            }
        });
        mListView = (XListView)findViewById(R.id.lifeknowledge_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if(position >= 1 && (position -1) < mListData.size()) {
                    Intent intent = new Intent();
                    intent.setClass(LifeknowledgeActivity.this,LifeknowledgeDetailActivity.class);
                    // The detail screen reads this item back with getSerializableExtra under the
                    // same key, so the two keys must match.
                    intent.putExtra("lifeknowledgelist",mListData.get(position-1));
                    startActivity(intent);
                }
            }
        });

        mListView.autoRefresh();
    }

    @Override
    public void onRefresh() {
        getDatasFromNet(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request goes out; onHttpError undoes this if the load
        // fails.
        mPage++;
        getDatasFromNet(TYPE_LOADMORE);
    }

    private void getDatasFromNet(final int type){
        // A refresh empties the list and notifies the adapter at once, so no old rows stay visible
        // while page 1 loads.
        if(type == TYPE_REFRESH) {
            mPage = 1;
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
        }
        Map<String,String> maps = new HashMap<>();
        maps.put("p", String.valueOf(mPage));
        maps.put("pageSize",String.valueOf(mPageSize));
        maps.put("channelid","27");
        HttpClient.getInstance(LifeknowledgeActivity.this).get(LIST_BASE_URL, maps,new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject object = new JsonParser().parse(response).getAsJsonObject();

                // If "data" is missing or is not an array, nothing is added and the label keeps
                // its current text, but onLoad still stops the list indicators.
                if(object.get("data") instanceof JsonArray) {
                    JsonArray ja = object.get("data").getAsJsonArray();

                    if(ja != null) {
                        for (int i = 0; i < ja.size(); i++) {
                            LifeknowledgeList news = new Gson().fromJson(ja.get(i), LifeknowledgeList.class);
                            mListData.add(news);
                        }
                        // A short page marks the end: with mPageSize 20, a reply of 13 items turns
                        // load-more off. A reply of exactly 20 leaves it on, so the next page may
                        // come back empty.
                        if (ja.size() < mPageSize) {
                            mListView.setNoMore(true);
                        } else {
                            mListView.setNoMore(false);
                        }
                        mLoadingView.setVisibility(View.GONE);
                    }else{
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setText("加载失败\n点击重试");
                    }
                    mListAdapter.notifyDataSetChanged();
                }
                onLoad();
            }
            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // Undoes the increment from onLoadMore; the mPage > 1 check keeps the counter from
                // dropping below 1.
                if(type == TYPE_LOADMORE && mPage > 1) {
                    mPage--;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
                onLoad();
            }
        });

    }

    /**
     * Called on both success and error, so the pull header and load-more footer always stop
     * spinning and record the time of the attempt.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Holds a row's child views so findViewById runs only once per inflated row; later rows get
     * them back through the view tag.
     */
    class ViewHolder{
        ImageView imageView;
        TextView titleView;
        TextView summaryView;
    }

    class NewsListAdapter extends BaseAdapter{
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
            ViewHolder mHolder;
            // A recycled convertView already carries its holder, so only new rows are inflated.
            if(convertView == null) {
                mHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.lifeknowledge_item,null);
                mHolder.imageView = (ImageView)convertView.findViewById(R.id.life_item_image);
                mHolder.titleView = (TextView)convertView.findViewById(R.id.life_item_title);
                mHolder.summaryView = (TextView)convertView.findViewById(R.id.life_item_content);
                convertView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder)convertView.getTag();
            }
            mHolder.titleView.setText(mListData.get(position).getTitle());
            mHolder.summaryView.setText(mListData.get(position).getSummary());
            // The item stores a relative image path, which is appended to IMAGE_BASE_URL to form
            // the full image address.
            ImageLoader.getInstance().displayImage(IMAGE_BASE_URL+mListData.get(position).getMpic(),mHolder.imageView);

            return convertView;
        }
    }
}
