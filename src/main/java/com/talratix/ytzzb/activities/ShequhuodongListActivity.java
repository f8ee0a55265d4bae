/*
 * Shows a paged, pull-to-refresh list of activities for the community given by the "shequid"
 * extra. XListView callbacks onRefresh and onLoadMore both go through getDatasFromNet, which
 * tracks the page in mPage and appends parsed items to mListData for NewsListAdapter. Each item
 * also receives the community name from the top level of the reply. Tapping a row passes the whole
 * item to ShequhuodongDetailActivity, so the detail screen needs no further request.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequHuodong;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ShequhuodongListActivity extends UMActivity implements XListView.IXListViewListener {
	/**
	 * Relative endpoint sent with p, pagesize and shequid as query parameters.
	 */
	final String LIST_BASE_URL = "Huodong/gethd";
	final int TYPE_REFRESH = 0;
	final int TYPE_LOADMORE = 1;

    /**
     * One-based page counter: reset to 1 on refresh, raised before each load-more, and lowered
     * again when a load-more fails.
     */
    int mPage = 1;
    int mPageSize = 20;
	

	XListView mListView;
	List<ShequHuodong> mListData;
	NewsListAdapter mListAdapter;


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
		mListData = new ArrayList<ShequHuodong>();

		mListView = (XListView) findViewById(R.id.newslist_list);
		mListAdapter = new NewsListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are one ahead of mListData indexes; the range check drops taps that
				// map to -1 or past the end.
				if (position - 1 < mListData.size() && position - 1 >= 0) {
					ShequHuodong newsList = mListData.get(position - 1);
					Intent intent = new Intent();
					intent.setClass(ShequhuodongListActivity.this, ShequhuodongDetailActivity.class);
					// The item travels serialized, and the detail screen casts it back from
					// getSerializableExtra.
					intent.putExtra("newslist", newsList);
					startActivity(intent);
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
		// Raised before the request so getDatasFromNet sends the following page.
		mPage += 1;
		getDatasFromNet(TYPE_LOADMORE);
	}
	
	private void getDatasFromNet(final int type) {

		// Refresh restarts at page 1 and empties the list at once, before any reply.
		if (type == TYPE_REFRESH) {
			mPage = 1;
			mListData.clear();
			mListAdapter.notifyDataSetChanged();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(mPageSize));
		params.put("shequid",getIntent().getStringExtra("shequid"));

        HttpClient.getInstance(this).get(LIST_BASE_URL, params, new HttpHandler() {

            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                // get returns null for a missing key, and instanceof is false for null or a
                // non-array, so either case skips parsing.
                JsonArray dataArray = jsonObject.get("huodongs") instanceof JsonArray ? jsonObject.get("huodongs").getAsJsonArray() : null;
                if (dataArray!=null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        Gson gson = new Gson();
                        ShequHuodong newsList = gson.fromJson(dataArray.get(i), ShequHuodong.class);
                        // The community name sits once at the top level of the reply and is copied
                        // into every item, because the detail screen displays it. The key must be
                        // present whenever the array has items.
                        newsList.setShequname(jsonObject.get("shequname").getAsString());
                        mListData.add(newsList);
                    }

                }
                // Runs even when no array came back: the rows already shown stay, and neither
                // paging nor any message changes.
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // On error the indicators stop, and the rows shown stay (none after a refresh,
                // which cleared them). A failed load-more steps the page back, so the next one
                // asks for the same page again.
                if (type == TYPE_LOADMORE) {
                    mPage--;
                }
                onLoad();
            }
        });
	}

	/**
	 * Ends both refresh and load-more indicators and records the current time as the last refresh
	 * time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
	}

	class ViewHolder {
		TextView titleView;
	}

	/**
	 * Renders mListData directly, so each change to that list needs notifyDataSetChanged before
	 * the next layout.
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
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.xiangmu_item, null);
				ViewHolder holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.xiangmu_item_title);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Only the title is shown in each row; the other fields are used by the detail screen.
			holder.titleView.setText(mListData.get(position).getTitle());
			convertView.setBackgroundColor(Color.WHITE);
			return convertView;
		}
		
	}
	

}
