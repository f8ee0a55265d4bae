/*
 * Shows a paged, pull-to-refresh list of notices for the community whose id arrives as the
 * "shequid" intent extra. XListView reports gestures through onRefresh and onLoadMore, and both
 * end in getDatasFromNet. That method sends the page number held in mPage with a fixed page size,
 * then appends the parsed items to mListData, which NewsListAdapter renders directly. A failure
 * shows a tappable retry message in mLoadingView. Tapping a row opens GonggaoDetailNewActivity
 * with that notice's id.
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

public class ShequgonggaoActivity extends UMActivity implements XListView.IXListViewListener {
	/**
	 * Relative endpoint handed to HttpClient.get together with the p, pagesize and shequid query
	 * parameters.
	 */
	final String GONGGAO_BASE_URL = "Gonggao/getgg";
	final int TYPE_REFRESH = 0;
	final int TYPE_LOADMORE = 1;

	/**
	 * One-based page counter shared by every request: refresh resets it to 1, load-more raises it
	 * before sending, and a failed load-more lowers it again.
	 */
	int mPage = 1;
	int mPageSize = 20;

	XListView mListView;
	List<ShequGonggao> mListData;
	TextView mLoadingView;
	NewsListAdapter mListAdapter;
	MyProgressDialog progressDialog;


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
                finish();
            }
        });
        titleView.setText(getIntent().getStringExtra("title"));
        mLoadingView = (TextView) findViewById(R.id.shequgonggao_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only while the exact failure text set in getDatasFromNet is showing, so
				// taps during the loading text cannot start a second request.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of mListData indexes. Position 0 maps to -1 and
				// positions past the data map beyond its end, and both are ignored.
				if (position - 1 < mListData.size() && position - 1 >= 0) {
					Intent intent = new Intent();
					intent.setClass(ShequgonggaoActivity.this, GonggaoDetailNewActivity.class);
					intent.putExtra("ggid", mListData.get(position - 1).getId());
					intent.putExtra("title", "社区公告");
					startActivity(intent);
				}
			}
		});
		// No load is started here directly; the first page is left to the list's autoRefresh.
		mListView.autoRefresh();
	}
	

	/**
	 * Builds the page request and handles its reply; the type decides whether the list is rebuilt
	 * from page 1 or extended with the page already set in mPage.
	 */
	private void getDatasFromNet(final int type) {
		if (type == TYPE_REFRESH) {
			mPage = 1;
			// The list is emptied before the reply arrives, so it stays blank during a refresh and
			// remains blank if that refresh fails.
			mListData.clear();
			mListAdapter.notifyDataSetChanged();
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(mPageSize));
		params.put("shequid",getIntent().getStringExtra("shequid"));

        HttpClient.getInstance(this).get(GONGGAO_BASE_URL, params, new HttpHandler() {

            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                // A missing or non-array "list" yields null, which counts as a failure and shows
                // the retry text even though the HTTP call succeeded.
                JsonArray dataArray = jsonObject.has("list") && jsonObject.get("list").isJsonArray() ? jsonObject.get("list").getAsJsonArray() : null;
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        Gson gson = new Gson();
                        ShequGonggao newsList = gson.fromJson(dataArray.get(i), ShequGonggao.class);
                        mListData.add(newsList);
                    }
                    // A short page ends paging. With mPageSize 20, a reply of 13 items sets
                    // noMore, while exactly 20 keeps paging open, so one more load-more may return
                    // an empty page and only then close it.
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
                if (type == TYPE_LOADMORE) {
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again; a refresh needs no undo because it restarts at 1.
                    mPage -= 1;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
                onLoad();
            }
        });
	}


	/**
	 * Stops both indicators whichever one started the request and stamps the current time as the
	 * last refresh time.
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
		// Advances the page before requesting, so getDatasFromNet sends the next page number.
		mPage += 1;
		getDatasFromNet(TYPE_LOADMORE);
	}

	class ViewHolder {
		TextView titleView;
	}

	/**
	 * Reads mListData directly with no copy of its own, so every change to that list must be
	 * followed by notifyDataSetChanged.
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
				// A fresh row is inflated only when no recycled view is given; the holder kept in
				// its tag saves the title lookup on later binds.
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
	

}
