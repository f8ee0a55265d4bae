/*
 * Shows a paged list of news items fetched from the Dongtai/getlist endpoint for the jiedaoid
 * passed in the launching intent, and opens a detail screen when a row is tapped. The XListView
 * drives loading: its refresh callback reloads page 1 from scratch, and its load-more callback
 * advances mPage and appends the next page. Both paths go through getDatasFromNet, which shares
 * mPage, mListData and the loading view with the UI callbacks. Both its success and error handlers
 * end in onLoad to stop the list's spinners. The loading view also serves as an error banner, and
 * its text is checked to decide whether a tap should retry.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequGonggao;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class JiedaodongtaiActivity extends UMActivity implements XListView.IXListViewListener {

    MyProgressDialog progressDialog;

    final String GONGGAO_BASE_URL = "Dongtai/getlist";

    /**
     * Passed to getDatasFromNet to choose between resetting to page 1 and appending, and to decide
     * whether a failed request rolls back mPage.
     */
    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;

    /**
     * One-based page number sent as the p parameter; onLoadMore raises it before requesting, and a
     * failed load-more lowers it again.
     */
    int mPage = 1;
    /**
     * Also serves as the end-of-data test: a page returning fewer than this many items marks the
     * list as having no more.
     */
    int mPageSize = 20;


    XListView mListView;
    NewsListAdapter mListAdapter;
    List<ShequGonggao> mListData;
    TextView mLoadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shequgonggao);
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
        TextView titleView = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JiedaodongtaiActivity.this.finish();
            }
        });

        titleView.setText(getIntent().getStringExtra("title"));

        mLoadingView = (TextView) findViewById(R.id.shequgonggao_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the banner shows the exact failure text set in
                // getDatasFromNet, so taps while it reads the loading text do nothing; the two
                // strings must stay identical.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet(TYPE_REFRESH);
                }
            }
        });

        mListData = new ArrayList<ShequGonggao>();
        mListView = (XListView) findViewById(R.id.shequgonggao_list);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mListData indices, so position 1 opens item 0;
                // positions outside the data range are ignored.
                if (position - 1 < mListData.size() && position - 1 >= 0) {
                    Intent intent = new Intent();
                    intent.setClass(JiedaodongtaiActivity.this, DongtaiDetailNewActivity.class);
                    intent.putExtra("dtid", mListData.get(position - 1).getId());
                    intent.putExtra("title", "街道动态");
                    startActivity(intent);
                }
            }
        });
        // onCreate never calls getDatasFromNet directly; the first page is requested through the
        // list widget.
        mListView.autoRefresh();
    }

    private void getDatasFromNet(final int type) {
        // A refresh clears existing rows and notifies the adapter before the request, so old rows
        // are not shown alongside the new page.
        if (type == TYPE_REFRESH) {
            mPage = 1;
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(mPageSize));
        // The id comes straight from the launching intent and is put into the map even when the
        // extra is missing.
        params.put("jiedaoid", getIntent().getStringExtra("jiedaoid"));
        HttpClient.getInstance(this).get(GONGGAO_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonElement listElement = new JsonParser().parse(response).getAsJsonObject().get("list");
                // A missing or non-array list field is treated as a failure and shows the retry
                // banner, but onLoad still runs so the spinners stop.
                JsonArray dataArray = (listElement != null && listElement.isJsonArray()) ? listElement.getAsJsonArray() : null;
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        ShequGonggao newsList = new Gson().fromJson(dataArray.get(i), ShequGonggao.class);
                        mListData.add(newsList);
                    }
                    // With mPageSize 20, a page of 13 items disables load-more, while a full page
                    // of 20 leaves it enabled even if no further items exist.
                    if (dataArray.size() < mPageSize) {
                        mListView.setNoMore(true);
                    } else {
                        mListView.setNoMore(false);
                    }

                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; a refresh needs no rollback because it always restarts at 1.
                if (type == TYPE_LOADMORE) {
                    mPage--;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
                onLoad();
            }
        });
    }

    /**
     * Stops both the refresh and load-more indicators whichever one was active, and stamps the
     * current time as the last refresh time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }


    @Override
    public void onRefresh() {
        getDatasFromNet(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so getDatasFromNet sends the next page number.
        mPage++;
        getDatasFromNet(TYPE_LOADMORE);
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
            // Row ids are just positions, so they change when rows are cleared and reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated rows get a ViewHolder; recycled rows reuse the one stored in
            // their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.xiangmu_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.xiangmu_item_title);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(mListData.get(position).getTitle());
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }

    class ViewHolder {
        TextView titleView;
    }
}
