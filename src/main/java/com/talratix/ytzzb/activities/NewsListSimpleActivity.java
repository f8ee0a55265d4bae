/*
 * Shows one channel's articles as a paged, pull-to-refresh list that displays only titles. Tapping
 * a row opens NewsDetailActivity, and in learning mode a missing stored user id leads to a login
 * prompt first. XListView calls onRefresh and onLoadMore, and both lead to getDatasFromNet. Its
 * HTTP callback adds parsed rows to the shared mListData, redraws through NewsListAdapter, and
 * stops the loading indicators in onLoad. A refresh empties the rows and resets mPage before its
 * request is sent, so both kinds of load send mPage itself as the page number.
 */
package com.talratix.ytzzb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class NewsListSimpleActivity extends UMActivity implements XListView.IXListViewListener {

    XListView mListView;

    NewsListAdapter mListAdapter;

    List<NewsList> mListData;

    final String LIST_BASE_URL = "Article/getlist";

    SharedPreferences userPreferences;
    boolean xuexi;

    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;

    /**
     * Page cursor. A refresh resets it to 1, load-more advances it before the request, and a
     * failed load-more steps it back.
     */
    int mPage = 1;
    int mPageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newslist);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(getIntent().getStringExtra("title"));
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Learning mode stays off when the launching intent has no "xue" extra.
        xuexi = getIntent().getBooleanExtra("xue", false);
        userPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);

        mListData = new ArrayList<NewsList>();
        mListView = (XListView) findViewById(R.id.newslist_list);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions run one ahead of mListData, so position 0 and any position past
                // the data are ignored.
                if (position - 1 < mListData.size() && position - 1 >= 0) {
                    if (xuexi) {
                        String userid = userPreferences.getString("userid", null);
                        // In learning mode, a missing or empty stored user id leads to the login
                        // prompt. Otherwise the detail screen also gets the "xue" flag.
                        if (userid == null || userid.length() == 0) {
                            showLoginAlert(mListData.get(position - 1));
                        } else {
                            NewsList newsList = mListData.get(position - 1);
                            Intent intent = new Intent();
                            intent.setClass(NewsListSimpleActivity.this, NewsDetailActivity.class);
                            intent.putExtra("newslist", newsList);
                            intent.putExtra("xue", xuexi);
                            startActivity(intent);
                        }
                    } else {
                        NewsList newsList = mListData.get(position - 1);
                        Intent intent = new Intent();
                        intent.setClass(NewsListSimpleActivity.this, NewsDetailActivity.class);
                        intent.putExtra("newslist", newsList);
                        startActivity(intent);
                    }
                }
            }
        });
        mListView.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        getDatasFromNet(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // For example, mPage goes from 1 to 2 and page 2 is asked for. If that fails, it drops
        // back to 1, so the next load-more asks for page 2 again.
        mPage++;
        getDatasFromNet(TYPE_LOADMORE);
    }

    private void getDatasFromNet(final int refresh_type) {
        // The rows are emptied and the adapter is told at once, before the request, so the list
        // stays empty if this refresh fails.
        if (refresh_type == TYPE_REFRESH) {
            // 如果是下拉刷新，重置page为1，并且清除原有数据
            mPage = 1;
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<String, String>();
        // After the reset above, a refresh sends p=1, while load-more sends the cursor that
        // onLoadMore advanced.
        params.put("p", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(mPageSize));
        params.put("channelid", getIntent().getStringExtra("channelid"));
        // uid is sent only in learning mode and only when a user id is stored; an empty stored id
        // is still sent.
        if (xuexi) {
            String uid = userPreferences.getString("userid", null);
            if (uid != null) {
                params.put("uid", uid);
            }
        }

        HttpClient.getInstance(this).get(LIST_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String resultData) {
                super.onHttpSuccess(resultData);
                JsonParser parser = new JsonParser();
                // The body must be a JSON object. Each element of its "list" array becomes a
                // NewsList and is appended in server order; a missing or non-array "list" adds nothing.
                JsonObject data = parser.parse(resultData).getAsJsonObject();
                JsonArray dataArray = data.has("list") && data.get("list").isJsonArray() ? data.getAsJsonArray("list") : null;

                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        Gson gson = new Gson();
                        NewsList mListItem = gson.fromJson(dataArray.get(i), NewsList.class);
                        mListData.add(mListItem);
                    }
                }
                // Runs even when no rows were added, so the list always matches mListData after a
                // success.
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onHttpError(String errorMsg) {
                super.onHttpError(errorMsg);
                // Only load-more moved the cursor, so only load-more rolls it back. A failed
                // refresh leaves mPage at 1 with no rows.
                if (refresh_type == TYPE_LOADMORE) {
                    mPage--;
                }
                // Runs on both the success and the error path, so the indicators always stop.
                onLoad();
            }
        });
    }

    /**
     * "Login" opens LoginActivity without opening the tapped article. "Ignore" opens the article
     * without the "xue" extra, so the detail screen gets no learning flag.
     */
    private void showLoginAlert(final NewsList newsList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(NewsListSimpleActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(NewsListSimpleActivity.this, NewsDetailActivity.class);
                intent.putExtra("newslist", newsList);
                startActivity(intent);
            }
        });

        builder.setTitle("提醒");
        builder.setMessage("您尚未登录，要进入学习模式，请先登录。");

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stops both indicators whichever kind of load finished, and labels the list with the current
     * local time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Reads mListData directly, so every change to that list needs a notifyDataSetChanged call.
     * Item ids are simply positions.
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
            // A row is inflated only when no recycled view is offered, and its title view is kept
            // on the tag for later binds.
            if (convertView == null) {

                // 给出新闻项单元的视图
                convertView = getLayoutInflater().inflate(R.layout.xiangmu_item, null);

                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.xiangmu_item_title);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(mListData.get(position).getTitle());
            // Set on every bind, so each row is white whether it was just inflated or recycled.
            convertView.setBackgroundColor(0xffffffff);
            return convertView;
        }

    }

    /**
     * Title view of one inflated row, stored as that row's tag.
     */
    class ViewHolder {
        TextView titleView;
    }
}
