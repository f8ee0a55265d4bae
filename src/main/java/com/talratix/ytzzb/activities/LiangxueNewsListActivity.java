/*
 * Shows a paged list of articles for one channel, using the intent extras title, channelid and
 * xue. The XListView's pull-to-refresh and load-more callbacks both go through getDatasFromNet,
 * which requests "Article/getlist" with the page number and page size, appends the parsed NewsList
 * items, updates the adapter and stops the loading indicators. When xue is true, each request also
 * carries the stored user id, and each row shows a learn or done icon. Tapping a row while not
 * logged in then offers a login dialog instead of opening the article directly. Tapping a row
 * opens NewsDetailActivity with that item.
 */
package com.talratix.ytzzb.activities;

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
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.xlistview.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class LiangxueNewsListActivity extends UMActivity implements XListView.IXListViewListener {

    /**
     * Backs both the adapter and the item click handler. It is cleared only by a refresh and grows
     * with each loaded page.
     */
    List<NewsList> mListData;
    NewsListAdapter mListAdapter;

    XListView mListView;

    final String LIST_BASE_URL = "Article/getlist";
    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;

    /**
     * The page number starts at 1. It is raised before each load-more request and lowered again if
     * that request fails.
     */
    int mPage = 1;
    int mPageSize = 20;
    /**
     * Read from the "xue" intent extra. It switches on study mode: the uid parameter, the
     * read-state icons and the login check on tap.
     */
    boolean xuexi;

    SharedPreferences userPreferences;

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

        xuexi = getIntent().getBooleanExtra("xue", false);
        userPreferences = getSharedPreferences("user", 0);

        mListData = new ArrayList<>();

        mListView = (XListView) findViewById(R.id.newslist_list);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one for the list header
                if(position-1 < mListData.size() && (position-1) >= 0){
                    if (xuexi) {
                        String userid = userPreferences.getString("userid", null);
                        // A missing or empty stored userid counts as not logged in. In that case
                        // the dialog is shown instead of opening the article.
                        if (userid == null || userid.length() == 0) {
                            showLoginAlert(mListData.get(position - 1));
                        } else {
                            NewsList newsList = mListData.get(position - 1);
                            Intent intent = new Intent();
                            intent.setClass(LiangxueNewsListActivity.this, NewsDetailActivity.class);
                            intent.putExtra("title", getIntent().getStringExtra("title"));
                            intent.putExtra("newslist", newsList);
                            // Only this branch passes the "xue" extra to the detail screen. The
                            // non-study branch below sends just the item and the title.
                            intent.putExtra("xue", xuexi);
                            startActivity(intent);
                        }
                    } else {
                        NewsList newsList = mListData.get(position - 1);
                        Intent intent = new Intent();
                        intent.setClass(LiangxueNewsListActivity.this, NewsDetailActivity.class);
                        intent.putExtra("newslist", newsList);
                        intent.putExtra("title", getIntent().getStringExtra("title"));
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

            ViewHolder viewHolder = null;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.news_list_item, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.news_item_image);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.news_item_title);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.news_item_date);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.news_item_time);
                viewHolder.tagView = (TextView) convertView.findViewById(R.id.news_item_tag);
                viewHolder.xueView = (ImageView) convertView.findViewById(R.id.news_item_xue);
                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();

            // The image view is hidden for every row.
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.titleView.setText(mListData.get(position).getTitle());
            // Dates are parsed as two-digit year, month and day, then hours, minutes and seconds.
            // A date that cannot be parsed leaves date null and falls through to the blank branch.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = simpleDateFormat.parse(mListData.get(position).getPub_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            LocalDateTime localDateTime;
            if(date != null){
                localDateTime = LocalDateTime.fromDateFields(date);
                // Month and day are shown without zero padding, so month 3, day 5 becomes "3.5".
                viewHolder.dateView.setText(localDateTime.getMonthOfYear() + "." + localDateTime.getDayOfMonth());
                viewHolder.timeView.setText(localDateTime.toString("HH:mm:ss"));
            }else{
                // The blanks overwrite any date left over from a recycled row.
                viewHolder.dateView.setText("  ");
                viewHolder.timeView.setText("  ");
            }

            // The tag label is shown only when keywords is non-null and non-empty.
            if(mListData.get(position).getKeywords() != null && mListData.get(position).getKeywords().length() > 0){
                viewHolder.tagView.setVisibility(View.VISIBLE);
                viewHolder.tagView.setText(mListData.get(position).getKeywords());
            }else{
                viewHolder.tagView.setVisibility(View.GONE);
            }

            if (xuexi) {
                viewHolder.xueView.setVisibility(View.VISIBLE);
                // A read value of 0 shows the learn icon. Any other value shows the done icon.
                if (mListData.get(position).getRead() == 0) {
                    viewHolder.xueView.setImageResource(R.mipmap.jianghua_learn);
                } else {
                    viewHolder.xueView.setImageResource(R.mipmap.jianghua_done);
                }
            } else {
                viewHolder.xueView.setVisibility(View.GONE);
            }

            // The time text is filled in above, but this line hides the view in every case.
            viewHolder.timeView.setVisibility(View.GONE);

            return convertView;
        }
    }

    class ViewHolder{
        ImageView imageView;
        TextView titleView;
        TextView dateView;
        TextView timeView;
        ImageView xueView;
        TextView tagView;
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1; getDatasFromNet resets the page and the list.
        getDatasFromNet(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. For example, if loading page 2 fails,
        // onHttpError sets it back to 1, so the next load-more asks for page 2 again.
        mPage ++;
        getDatasFromNet(TYPE_LOADMORE);
    }

    private void getDatasFromNet(final int type){

        if(type == TYPE_REFRESH){
            // The old items are cleared and the adapter is updated before the request is sent, so
            // the list is empty while the first page loads.
            mPage = 1;
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(mPageSize));
        params.put("channelid", getIntent().getStringExtra("channelid"));

        // The uid parameter is sent only in study mode, and only when a userid is stored. An empty
        // stored userid is still sent.
        if (xuexi) {
            String uid = userPreferences.getString("userid", null);
            if (uid != null) {
                params.put("uid", uid);
            }
        }

        HttpClient.getInstance(this).get(LIST_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                // The response must be an object, and each element of its "list" array, when
                // present, becomes one NewsList.
                JsonElement listElement = new JsonParser().parse(response).getAsJsonObject().
                        get("list");
                JsonArray dataArray = listElement != null && listElement.isJsonArray()
                        ? listElement.getAsJsonArray() : null;

                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        NewsList newsList;
                        newsList = new Gson().fromJson(dataArray.get(i), NewsList.class);
                        mListData.add(newsList);
                    }
                }

                // The adapter is updated and the indicators are stopped even when the response has
                // no list, so the refresh spinner never stays on.
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // Only load-more rolls the page back. A failed refresh leaves the page at 1 with
                // an empty list.
                if (type == TYPE_LOADMORE) {
                    mPage--;
                }
                onLoad();
            }
        });
    }

    /**
     * Builds the study-mode login prompt for one article. "Login" opens LoginActivity and leaves
     * the list in place. "Ignore" opens the detail screen with the item alone, without the title
     * or xue extras.
     */
    private void showLoginAlert(final NewsList newsList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent();
                intent.setClass(LiangxueNewsListActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent();
                intent.setClass(LiangxueNewsListActivity.this, NewsDetailActivity.class);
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
     * Stops both the refresh and load-more indicators, whichever one started the request. It then
     * sets the shown last-refresh time to the current time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }



}
