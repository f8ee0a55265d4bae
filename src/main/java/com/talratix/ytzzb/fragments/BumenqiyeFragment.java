/*
 * Lists the first 20 articles of channel 22 and adds a header row that opens the full channel list
 * and a button that opens one fixed article. onCreateView wires the views and calls
 * getDatasFromNet. Its HttpHandler callback fills mListData, which the inner NewsListAdapter reads
 * directly, and then notifies the adapter. mLoadingView shows both progress and failure, and a tap
 * reloads only when it shows the failure text.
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
import com.google.gson.JsonObject;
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

/**
 * 街道园区 -> 部门企业
 */
public class BumenqiyeFragment extends Fragment {

    /**
     * Kept from onCreateView so that the adapter's getView can inflate rows; it is null until
     * onCreateView has run.
     */
    LayoutInflater mInflater;
    RelativeLayout listTop;
    Button yinyanButton;
    ListView mListView;
    NewsListAdapter mListAdapter;
    /**
     * Shared by the network callback, which fills it, and NewsListAdapter, which reads it; it is
     * created in onCreateView before the first request.
     */
    List<NewsList> mListData;
    TextView mLoadingView;

    /**
	 * 请求列表数据基准地址
	 */
	final String LIST_BASE_URL = "Article/getlist";

	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
	 */
	private static final String ARG_ID = "TabID";
	private static final String ARG_NAME = "TabNAME";

	String tabId;
	String tabName;

	/**
	 * Putting the values in the arguments Bundle lets them survive when the system recreates the
	 * fragment through its no-argument constructor.
	 */
	public static BumenqiyeFragment newInstance(String tabId, String tabName){
		BumenqiyeFragment f = new BumenqiyeFragment();
		Bundle b = new Bundle();
		b.putString(ARG_ID, tabId);
		b.putString(ARG_NAME, tabName);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null if the fragment was built without newInstance, and this line
		// would then throw NullPointerException.
		tabId = getArguments().getString(ARG_ID);
		tabName = getArguments().getString(ARG_NAME);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

        mInflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_jiedaoyuanqu, null);

        mLoadingView = (TextView) rootView.findViewById(R.id.jiedaoyuanqu_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry check compares the text on screen, so it must match the failure text
                // set in both HTTP callbacks exactly. While "正在加载..." is shown, a tap does
                // nothing, which stops a second request from starting.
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
                // Builds a NewsList by hand with fixed id, channel and read values and sends it
                // under the same "newslist" key that list rows use.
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
        TextView topTitle = (TextView) rootView.findViewById(R.id.jiedaoyuanqu_listtop_title);
        topTitle.setText("双月述评·部门企业");

        // Opens the full list for channel 22, the same channel this fragment requests.
        listTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("channelid", "22");
                intent.putExtra("title", "部门企业");
                startActivity(intent);
            }
        });

        mListData = new ArrayList<>();

        mListView = (ListView) rootView.findViewById(R.id.jiedaoyuanqu_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores positions past the end of the data.
                if(position < mListData.size()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("newslist", mListData.get(position));
                    startActivity(intent);
                }
            }
        });

        // Runs every time the view is created, so returning to the fragment reloads the list.
        getDatasFromNet();

		return rootView;
	}


    /**
     * 加载网络数据
     */
    private void getDatasFromNet() {
        // Clears first so that a retry replaces the rows instead of appending to them.
        mListData.clear();

        Map<String, String> params = new HashMap<>();
        // The request always asks for page 1 of size 20, so at most 20 articles appear and there
        // is no paging.
        params.put("p", String.valueOf(1));
        params.put("pagesize", String.valueOf(20));
        params.put("channelid", "22");

        HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String json) {
                super.onHttpSuccess(json);

                JsonParser parser = new JsonParser();
                // getAsJsonObject throws IllegalStateException if the body is not a JSON object. A
                // "list" that is missing or not an array is handled as a failure.
                JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                JsonArray dataArray = jsonObject.has("list") && jsonObject.get("list").isJsonArray()
                        ? jsonObject.get("list").getAsJsonArray() : null;

                if(dataArray != null) {
                    for(int i=0;i<dataArray.size();i++){
                        NewsList news = new Gson().fromJson(dataArray.get(i), NewsList.class);
                        mListData.add(news);
                    }

                    // Hidden on success even when "list" is empty, so an empty channel shows an
                    // empty list with no message.
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
                // Runs on both branches so that the cleared list is redrawn even on failure.
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpError(String errorMsg) {
                super.onHttpError(errorMsg);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        });
    }

    /**
     * Reads mListData directly, so changes appear only after notifyDataSetChanged.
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
            // Inflates a row and finds its views only when no recycled view is given; a recycled
            // view reuses the ViewHolder stored in its tag.
            if(convertView==null) {
                convertView = mInflater.inflate(R.layout.pioneer_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.pioneer_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.pioneer_item_date);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(mListData.get(position).getTitle());

            // A yy pattern still parses a four-digit year literally. "2021-03-09 08:00:00" parses
            // and shows as "3-9", with month and day only and no zero padding. A string that does
            // not fit the pattern throws ParseException and leaves date null.
            SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(mListData.get(position).getPub_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(date != null) {
                LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);
                holder.dateView.setText(localDateTime.getMonthOfYear() +"-"+ localDateTime.getDayOfMonth());
            } else {
                // Overwrites the date view so that a recycled row does not keep the previous
                // item's date.
                holder.dateView.setText("  ");
            }

            return convertView;
        }
    }

    /**
     * Caches a row's TextViews in its tag so that getView does not call findViewById again for
     * recycled rows.
     */
    class ViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
