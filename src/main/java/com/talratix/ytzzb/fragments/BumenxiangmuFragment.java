/*
 * Shows a paged, pull-to-refresh list of articles for the channel in tabId, plus a button that
 * opens one fixed article. The fragment is its own XListView listener. onRefresh reloads from page
 * 1, and onLoadMore moves mPage forward before calling getDatasFromNet. The callback appends to
 * mListData, sets the list's no-more flag and stops its indicators through onLoad. The inner
 * adapter reads mListData directly, and mLoadingView shows failure and reloads on tap.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * 部门项目
 */
public class BumenxiangmuFragment extends Fragment implements XListView.IXListViewListener {

	LayoutInflater mInflater;
	XListView mListView;
	TextView mLoadingView;
    NewsListAdapter mListAdapter;
	List<NewsList> mListData;

	/**
	 * 请求列表数据基准地址
	 */
	final String LIST_BASE_URL = "Article/getlist";

	/**
	 * Request kinds for getDatasFromNet: a refresh resets the page and clears the data, and a
	 * load-more appends.
	 */
	final int TYPE_REFRESH = 0;
	final int TYPE_LOADMORE = 1;
	/**
	 * Page number, starting at 1. onLoadMore raises it before the request, and a failed load-more
	 * lowers it again so the next attempt asks for the same page.
	 */
	int mPage=1;
	/**
	 * Sent as pagesize and also used to decide whether more pages exist.
	 */
	int mPageSize=20;

	private static final String ARG_ID = "TabID";
	private static final String ARG_NAME = "TabNAME";

	String tabId;
	String tabName;

	public static BumenxiangmuFragment newInstance(String tabId, String tabName){
		BumenxiangmuFragment f = new BumenxiangmuFragment();
		Bundle b = new Bundle();
		b.putString(ARG_ID, tabId);
		b.putString(ARG_NAME, tabName);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tabId becomes the channelid request parameter.
		tabId = getArguments().getString(ARG_ID);
		tabName = getArguments().getString(ARG_NAME);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

        mInflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_bumenxiangmu, null);

        Button yinyanButton = (Button) rootView.findViewById(R.id.bumenxiangmu_yinyan);
        yinyanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsList newsList = new NewsList();
                newsList.setId("774");
                newsList.setChannelid("44");
                newsList.setRead(1);

                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsDetailActivity.class);
                intent.putExtra("newslist", newsList);

                startActivity(intent);
            }
        });

        mLoadingView = (TextView) rootView.findViewById(R.id.bumenxiangmu_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 0, which equals TYPE_REFRESH, so a retry starts over from page 1.
                if(mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet(0);
                }
            }
        });

        mListData = new ArrayList<>();

        mListView = (XListView) rootView.findViewById(R.id.bumenxiangmu_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are shifted by one: position 0 is never a data row, and position n
                // opens item n-1.
                if(position >= 1 && position-1 < mListData.size()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("newslist", mListData.get(position-1));
                    startActivity(intent);
                }
            }
        });
        mListView.autoRefresh();

		return rootView;
	}


	/**
	 * 加载网络数据
	 */
	private void getDatasFromNet(final int requestType) {
		// A refresh resets to page 1 and notifies at once, so old rows disappear before the reply
		// arrives.
		if(requestType==TYPE_REFRESH){
			mPage = 1;
			mListData.clear();
			mListAdapter.notifyDataSetChanged();
		}

		Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(mPageSize));
        params.put("channelid", tabId);

		HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params, new HttpHandler() {
			@Override
			public void onHttpSuccess(String json) {
				super.onHttpSuccess(json);

                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                JsonArray dataArray = jsonObject.has("list") && jsonObject.get("list").isJsonArray()
                        ? jsonObject.getAsJsonArray("list") : null;

				if(dataArray != null) {
					for(int i=0;i<dataArray.size();i++){
						NewsList news = new Gson().fromJson(dataArray.get(i), NewsList.class);
						mListData.add(news);
					}
					// A short page marks the end. With 20 per page, a reply of 13 sets no-more to
					// true. A reply of exactly 20 sets it to false, so one more load-more may
					// return 0 items and only then set it to true.
					if(dataArray.size()<mPageSize){
						mListView.setNoMore(true);
					}else{
						mListView.setNoMore(false);
					}

					mLoadingView.setVisibility(View.GONE);
				} else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
				mListAdapter.notifyDataSetChanged();
                // Called on success here and on error below, so the refresh and load-more
                // indicators stop after every reply.
                onLoad();
			}

            @Override
            public void onHttpError(String errorMsg) {
                super.onHttpError(errorMsg);
                // Only a load-more undoes its page increment, because a refresh already set the
                // page back to 1.
                if(requestType==TYPE_LOADMORE){
                    mPage--;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
                onLoad();
            }
        });
	}

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // The refresh time is updated after every request, including failed ones.
        mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onRefresh() {
        getDatasFromNet(TYPE_REFRESH);
    }

    @Override
	public void onLoadMore() {
        // Raised before the request so that it asks for the next page: after page 1, the request
        // sends p=2.
        mPage++;
        getDatasFromNet(TYPE_LOADMORE);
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
            // Inflates a row and finds its title view only when no recycled view is given;
            // otherwise it reuses the ViewHolder stored in the tag.
            if(convertView==null) {
                convertView = mInflater.inflate(R.layout.xiangmu_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.xiangmu_item_title);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(mListData.get(position).getTitle());

            return convertView;
        }
    }

	class ViewHolder{
		TextView titleView;
	}
}
