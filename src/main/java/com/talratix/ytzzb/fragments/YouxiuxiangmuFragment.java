/*
 * Shows one channel's articles as a paged list and opens the chosen one in NewsDetailActivity. The
 * channel id arrives through the arguments set in newInstance. Each fetch goes through
 * getDatasFromNet: TYPE_REFRESH resets the page and clears the list, while onLoadMore raises the
 * page before the request. The success or error callback then fills mListData, updates the no-more
 * state and the retry text, and calls onLoad to stop the list's indicators. mListData is the
 * single list that the fetch callbacks write and NewsListAdapter reads.
 */
package com.talratix.ytzzb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.NewsDetailActivity;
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

/**
 * Implements the XListView listener so the list's pull-to-refresh and load-more gestures call
 * onRefresh and onLoadMore here.
 */
public class YouxiuxiangmuFragment extends Fragment implements XListView.IXListViewListener{

    /**
     * Relative path handed to the shared HttpClient, together with the p, pagesize and channelid
     * parameters.
     */
    final String LIST_BASE_URL = "Article/getlist";

    /**
     * The type decides whether a fetch restarts from page 1 and whether a failure rolls the page
     * counter back.
     */
    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;

    /**
     * One-based page number. onLoadMore raises it before requesting, and a failed load-more lowers
     * it again, so a failed request for page 3 leaves it at 2.
     */
    int mPage = 1;
    /**
     * Also the end-of-data threshold: a page with fewer items than this marks the list as having
     * no more.
     */
    int mPageSize = 20;

    private static final String ARG_NAME = "TabNAME";
    private static final String ARG_ID = "TabID";

    /**
     * Sent as the channelid parameter of every list request.
     */
    String tabId;
    String tabName;

    /**
     * Doubles as the retry control: it shows the failure text after a failed fetch and restarts a
     * refresh when tapped.
     */
    TextView mLoadingView;

    NewsListAdapter mListAdapter;
    XListView mListView;

    /**
     * Created in onCreateView, cleared on refresh, appended to by the success callback and read by
     * NewsListAdapter.
     */
    List<NewsList> mListData;
    LayoutInflater mInflater;

    public static YouxiuxiangmuFragment newInstance(String id,String name) {
        YouxiuxiangmuFragment f = new YouxiuxiangmuFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ID,id);
        b.putString(ARG_NAME,name);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments() returns null and this line throws.
        tabId = getArguments().getString(ARG_ID);
        tabName = getArguments().getString(ARG_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;

        View rootView = inflater.inflate(R.layout.fragment_bumenxiangmu, null);

        Button yinyanButton = (Button) rootView.findViewById(R.id.bumenxiangmu_yinyan);
        yinyanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a minimal NewsList with fixed id and channel id instead of one taken from
                // the list, and marks it as read.
                NewsList newsList = new NewsList();
                newsList.setId("775");
                newsList.setChannelid("45");
                newsList.setRead(1);

                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsDetailActivity.class);
                intent.putExtra("newslist",newsList);
                startActivity(intent);
            }
        });

        mLoadingView = (TextView)rootView.findViewById(R.id.bumenxiangmu_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only while the failure text is shown, so a tap during a running load
                // starts no second request.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")){
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet(TYPE_REFRESH);
                }

            }
        });

        // The list must exist before autoRefresh below, because the fetch clears and fills it.
        mListData = new ArrayList<>();
        mListView = (XListView)rootView.findViewById(R.id.bumenxiangmu_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header, the last one the footer
                if (position-1>=0&&position-1<mListData.size()){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("newslist", mListData.get(position - 1));
                    startActivity(intent);
                }
            }
        });

        mListView.autoRefresh();


        return rootView;
    }


    /**
     * On refresh, the page resets and the old items are dropped before the request is sent, so a
     * failed refresh leaves the list empty. On load-more, the page onLoadMore already raised is
     * used.
     */
    private void getDatasFromNet(final int type){
        if (type == TYPE_REFRESH){
            mPage = 1;
            mListData.clear();
        }

        Map<String,String> params = new HashMap<>();
        params.put("p",String.valueOf(mPage));
        params.put("pagesize",String.valueOf(mPageSize));
        params.put("channelid",tabId);
        HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
                // A missing or non-array "list" field is treated like a failed request.
                JsonArray dataArray = jsonObject.has("list") && jsonObject.get("list").isJsonArray() ? jsonObject.getAsJsonArray("list") : null;
                if (dataArray != null){
                    for (int i=0;i<dataArray.size();i++){
                        NewsList newsList = new Gson().fromJson(dataArray.get(i),NewsList.class);
                        mListData.add(newsList);
                    }
                    // With a page size of 20, a full page of 20 keeps load-more enabled, while a
                    // page of 7 ends it.
                    if (dataArray.size()<mPageSize){
                        mListView.setNoMore(true);
                    }else{
                        mListView.setNoMore(false);
                    }

                    mLoadingView.setVisibility(View.GONE);
                }else{
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again.
                    if (type == TYPE_LOADMORE){
                        mPage --;
                    }
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }

                // Also runs on failure, so a list cleared by a refresh is redrawn as empty.
                mListAdapter.notifyDataSetChanged();
                onLoad();

            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                if (type == TYPE_LOADMORE){
                    mPage --;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }
        });
    }

    /**
     * Stops both indicators whichever one was running, and stamps the list with the current time
     * as the last refresh.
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
        // Incremented before the fetch; both failure paths in getDatasFromNet decrement it back.
        mPage ++;
        getDatasFromNet(TYPE_LOADMORE);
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
            // A new row is inflated only when no recycled view is given. Its child views are
            // cached in a ViewHolder stored as the tag.
            if(convertView == null){
                ViewHolder holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.news_list_item, null);
                holder.imageView = (ImageView)convertView.findViewById(R.id.news_item_image);
                holder.titleView = (TextView)convertView.findViewById(R.id.news_item_title);
                holder.dateView = (TextView)convertView.findViewById(R.id.news_item_date);
                holder.timeView = (TextView)convertView.findViewById(R.id.news_item_time);
                holder.tagView = (TextView)convertView.findViewById(R.id.news_item_tag);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder)convertView.getTag();

            // Every branch sets the image, so a recycled row never keeps the previous item's
            // picture. An empty or null URL shows the default icon.
            if (mListData.get(position).getImage() != null&&mListData.get(position).getImage().length()>0){
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                ImageLoader.getInstance().displayImage(mListData.get(position).getImage(), holder.imageView,builder.build());
            }else{
                holder.imageView.setImageResource(R.mipmap.news_default);
            }

            holder.titleView.setText(mListData.get(position).getTitle());

            // The pattern expects a two-digit year. For example, "18-05-03 14:20:00" shows "5.3"
            // as the date and "14:20:00" as the time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = simpleDateFormat.parse(mListData.get(position).getPub_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // An unparseable date blanks both fields, which also clears text left in a recycled
            // row.
            if (date != null){
                LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);
                holder.dateView.setText(localDateTime.getMonthOfYear()+"."+localDateTime.getDayOfMonth());
                holder.timeView.setText(localDateTime.toString("HH:mm:ss"));
            }else{
                holder.dateView.setText("  ");
                holder.timeView.setText("  ");
            }

            // The tag is hidden when the item has no keywords, and shown again when a recycled row
            // gets an item that has them.
            if (mListData.get(position).getKeywords() != null&&mListData.get(position).getKeywords().length()>0){
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(mListData.get(position).getKeywords());
            }else{
                holder.tagView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView can skip the findViewById lookups on recycled rows.
     */
    class ViewHolder{
        ImageView imageView;
        TextView titleView;
        TextView dateView;
        TextView timeView;
        TextView tagView;
    }
}
