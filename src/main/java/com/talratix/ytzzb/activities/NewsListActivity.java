/*
 * Shows one channel's articles as a paged, pull-to-refresh list and opens a tapped article in
 * NewsDetailActivity. XListView calls onRefresh and onLoadMore, and both lead to getDatasFromNet.
 * Its HTTP callback fills the shared mListData, has NewsListAdapter redraw, and stops the list's
 * loading indicators through onLoad. mPage is the page cursor these steps share. xuexi is read
 * once from the launching intent and turns on learning mode: requests carry the stored user id,
 * rows show a read-state icon, and opening an article asks for a login when no user id is stored.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class NewsListActivity extends UMActivity implements XListView.IXListViewListener {

    XListView mListView;

    NewsListAdapter mListAdapter;

    /**
     * Rows in server order, shared by the adapter, the click handler and the HTTP callback.
     */
    List<NewsList> mListData;

    final String LIST_BASE_URL = "Article/getlist";

    SharedPreferences userPreferences;
    boolean xuexi;

    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;

    /**
     * Last page asked for by load-more. It starts at 1, moves forward before each load-more
     * request, steps back if that request fails, and returns to 1 when a refresh succeeds.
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
                // the data (for example 21 with 20 rows) are ignored.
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
                            intent.setClass(NewsListActivity.this, NewsDetailActivity.class);
                            intent.putExtra("newslist", newsList);
                            intent.putExtra("xue", xuexi);
                            startActivity(intent);
                        }
                    } else {
                        NewsList newsList = mListData.get(position - 1);
                        Intent intent = new Intent();
                        intent.setClass(NewsListActivity.this, NewsDetailActivity.class);
                        intent.putExtra("newslist", newsList);
                        startActivity(intent);
                    }
                }
            }
        });
        // The only load started in onCreate; it goes through the list's refresh mechanism rather
        // than calling getDatasFromNet directly.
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
        // The cursor moves before the request so the next page is asked for. For example, mPage
        // goes from 2 to 3; if page 3 fails, onHttpError puts it back to 2, so the next load-more
        // asks for page 3 again.
        mPage++;
        getDatasFromNet(TYPE_LOADMORE);
    }

    /**
     * A refresh empties mListData when its results arrive, so they replace the list. Load-more
     * keeps the old rows and appends to them.
     */
    private void getDatasFromNet(final int refresh_type) {
        // A refresh always asks for page 1 but leaves mPage alone until its response arrives.
        // Load-more uses the cursor that onLoadMore already advanced.
        final int page = refresh_type == TYPE_REFRESH ? 1 : mPage;

        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(page));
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
                // Clearing here, inside the success callback, keeps the old rows on screen while a
                // refresh is running and keeps them if it fails.
                if (refresh_type == TYPE_REFRESH) {
                    // 如果是下拉刷新，重置page为1，并且清除原有数据
                    mPage = 1;
                    mListData.clear();
                }
                JsonParser parser = new JsonParser();
                // The body must be a JSON object. Each element of its "list" array becomes a
                // NewsList and is appended in server order; a missing or non-array "list" adds nothing.
                JsonObject data = parser.parse(resultData).getAsJsonObject();
                JsonElement listElement = data.get("list");
                JsonArray dataArray = listElement != null && listElement.isJsonArray() ? listElement.getAsJsonArray() : null;

                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        Gson gson = new Gson();
                        NewsList mListItem = gson.fromJson(dataArray.get(i), NewsList.class);
                        mListData.add(mListItem);
                    }
                }
                // Runs even when no rows were added, so a successful refresh that returns nothing
                // shows an empty list.
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onHttpError(String errorMsg) {
                super.onHttpError(errorMsg);
                // Only load-more moved the cursor, so only load-more rolls it back. A failed
                // refresh leaves both the rows and mPage as they were.
                if (refresh_type == TYPE_LOADMORE) {
                    mPage--;
                }
                // Runs on both the success and the error path, so the refresh and load-more
                // indicators always stop.
                onLoad();
            }
        });
    }

    /**
     * Shown for a tap in learning mode with no stored user id. "Login" opens LoginActivity without
     * opening the tapped article. "Ignore" opens the article without the "xue" extra, so the
     * detail screen gets no learning flag.
     */
    private void showLoginAlert(final NewsList newsList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(NewsListActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(NewsListActivity.this, NewsDetailActivity.class);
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
     * local time as year-month-day hours:minutes:seconds.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Reads mListData directly, so every change to that list needs a notifyDataSetChanged call, as
     * getDatasFromNet makes. Item ids are simply positions.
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
            // A row is inflated only when no recycled view is offered. The holder keeps the row's
            // child views on its tag, so later binds skip the lookups.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                // 给出新闻项单元的视图
                convertView = getLayoutInflater().inflate(R.layout.news_list_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.news_item_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.news_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.news_item_date);
                holder.timeView = (TextView) convertView.findViewById(R.id.news_item_time);
                holder.tagView = (TextView) convertView.findViewById(R.id.news_item_tag);
                holder.xueView = (ImageView) convertView.findViewById(R.id.news_item_xue);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // 加载图片
            if (mListData.get(position).getImage() != null && mListData.get(position).getImage().length() > 0) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                ImageLoader.getInstance()
                        .displayImage(mListData.get(position).getImage(), holder.imageView, builder.build());
            } else {
                holder.imageView.setImageResource(R.mipmap.news_default);
            }

            holder.titleView.setText(mListData.get(position).getTitle());

            // Publication dates are parsed with a two-digit-year pattern. A ParseException leaves
            // newsDate null, and the row then shows blank date and time.
            SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date newsDate = null;
            try {
                newsDate = df.parse(mListData.get(position).getPub_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (newsDate != null) {
                LocalDateTime ldt = LocalDateTime.fromDateFields(newsDate);
                // Month and day are joined by a dot, without zero padding.
                holder.dateView.setText(ldt.getMonthOfYear() + "." + ldt.getDayOfMonth());
                holder.timeView.setText(ldt.toString("HH:mm:ss"));
            } else {
                holder.dateView.setText("  ");
                holder.timeView.setText("  ");
            }

            // 加入标签数据
            if (mListData.get(position).getKeywords() != null && mListData.get(position).getKeywords().length() > 0) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(mListData.get(position).getKeywords());
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
            // 加入每条文章学习状态的指示

            if (xuexi) {
                holder.xueView.setVisibility(View.VISIBLE);
                // A read value of 0 shows the to-learn icon; any other value shows the done icon.
                if (mListData.get(position).getRead() == 0) {
                    holder.xueView.setImageResource(R.mipmap.jianghua_learn);
                } else {
                    holder.xueView.setImageResource(R.mipmap.jianghua_done);
                }
            } else {
                holder.xueView.setVisibility(View.GONE);
            }

            // Runs after the date branch, so the time text is set but the time view is hidden on
            // every row.
            holder.timeView.setVisibility(View.GONE);

            return convertView;
        }

    }

    /**
     * Child views of one inflated row, stored as that row's tag.
     */
    class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView dateView;
        TextView timeView;
        TextView tagView;
        ImageView xueView;
    }
}
