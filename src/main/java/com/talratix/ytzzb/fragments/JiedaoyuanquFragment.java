/*
 * Lists the latest articles of one fixed channel as rows of title and month-day date, with a
 * header that opens that channel's full list and a button that opens one fixed article.
 * onCreateView wires the views, creates mListData and the adapter, then calls getDatasFromNet,
 * which refills mListData from a single request and refreshes the adapter. A failed or malformed
 * response shows the failure text on mLoadingView, and tapping the view while that text is shown
 * fetches again.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.activities.NewsListActivity;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

public class JiedaoyuanquFragment extends Fragment {
    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";

    /**
     * Stores the tab id and name in the argument bundle, which onCreate reads back.
     */
    public static JiedaoyuanquFragment newInstance(String tabId, String tabName){
        JiedaoyuanquFragment f = new JiedaoyuanquFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ID, tabId);
        b.putString(ARG_NAME, tabName);
        f.setArguments(b);
        return f;
    }


    String tabId;
    String tabName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabId = getArguments().getString(ARG_ID);
        tabName = getArguments().getString(ARG_NAME);
    }

    Button yinyanButton;
    RelativeLayout listTop;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_jiedaoyuanqu, null);

        mLoadingView = (TextView) rootView.findViewById(R.id.jiedaoyuanqu_loading);
        mLoadingView.setText("正在加载...");
        // Same retry rule as the other tabs: only the failure text set by the error paths makes a
        // tap start a new fetch.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet();
                }
            }
        });
        yinyanButton = (Button) rootView.findViewById(R.id.jiedaoyuanqu_yinyan);
        yinyanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a NewsList for one fixed article, not one taken from a response, and
                // opens it in the detail screen.
                NewsList newsList = new NewsList();
                newsList.setId("728");
                newsList.setChannelid("20");
                newsList.setRead(1);

                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsDetailActivity.class);
                intent.putExtra("newslist", newsList);
                startActivity(intent);
            }
        });
        listTop = (RelativeLayout) rootView.findViewById(R.id.jiedaoyuanqu_listtop_layout);
        TextView listTitle = (TextView) rootView.findViewById(R.id.jiedaoyuanqu_listtop_title);
        listTitle.setText("双月述评·街道园区");
        // The header opens the complete list of the same channel this fragment requests, under its
        // own title.
        listTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("channelid", "21");
                intent.putExtra("title", "街道园区");
                startActivity(intent);
            }
        });
        // Created before the adapter and the first fetch, since getCount, getDatasFromNet and the
        // item click handler all read it.
        mListData = new ArrayList<>();
        mListView = (ListView) rootView.findViewById(R.id.jiedaoyuanqu_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at a position at or past the data size are ignored, so mListData.get never
                // receives an index outside the list.
                if(position < mListData.size()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("newslist", mListData.get(position));
                    startActivity(intent);
                }
            }
        });

        getDatasFromNet();

        return rootView;
    }

    LayoutInflater mInflater;
    ListView mListView;
    NewsListAdapter mListAdapter;
    List<NewsList> mListData;
    TextView mLoadingView;

    final String LIST_BASE_URL = "Article/getlist";

    /**
     * Requests page 1 of channel 21 with up to 20 items. The list is cleared first, so a retry
     * replaces the rows rather than adding to them.
     */
    private void getDatasFromNet() {
        mListData.clear();

        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(1));
        params.put("pagesize", String.valueOf(20));
        params.put("channelid", "21");

        HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                // The response must be a JSON object; a missing or non-array "list" member is
                // handled as a failure.
                JsonElement listElement = new JsonParser().parse(response).getAsJsonObject().get("list");
                JsonArray dataArray = (listElement != null && listElement.isJsonArray()) ? listElement.getAsJsonArray() : null;
                if(dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        NewsList newsList = new Gson().fromJson(dataArray.get(i), NewsList.class);
                        mListData.add(newsList);
                    }

                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }

                // Runs on both branches, so after a malformed response the adapter also redraws
                // from the cleared list.
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        });
    }


    /**
     * Shows one row per NewsList in mListData, in the order the response listed them.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.pioneer_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.pioneer_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.pioneer_item_date);

                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(mListData.get(position).getTitle());

            // Pub_date must match "yy-MM-dd HH:mm:ss"; a string that does not parse leaves date
            // null, and the row then shows blank space instead of a date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = simpleDateFormat.parse(mListData.get(position).getPub_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // show only month and day of the publication date
            if(date != null) {
                // Month and day are printed without zero padding, so month 3 and day 5 gives
                // "3-5".
                LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);
                holder.dateView.setText(localDateTime.getMonthOfYear() + "-" + localDateTime.getDayOfMonth());
            } else {
                holder.dateView.setText("  ");
            }

            return convertView;
        }
    }

    /**
     * Caches the title and date views so reused rows skip findViewById.
     */
    class ViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
