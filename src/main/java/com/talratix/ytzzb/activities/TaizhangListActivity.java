/*
 * Loads Taizhang records one page at a time from "Taizhang/getlist" into an XListView, limited to
 * the "jiedaoid" intent extra. Pull-to-refresh (onRefresh) resets to page 1 and clears the list.
 * Load-more (onLoadMore) raises mPage before it fetches. The shared callback in getDatasFromNet
 * adds each parsed item to mListData and turns the list's "no more" state on or off. On failure it
 * puts the page counter back and shows a tappable retry label. mListData is shared by the adapter,
 * the row-click handler and the fetch callback. Tapping a row opens TaizhangDetailActivity with
 * that record.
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
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.Taizhang;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class TaizhangListActivity extends UMActivity implements XListView.IXListViewListener{
	final String GONGGAO_BASE_URL = "Taizhang/getlist";
	
	/**
	 * These are the two modes of getDatasFromNet; the retry label passes the literal 0, which is
	 * TYPE_REFRESH.
	 */
	final int TYPE_REFRESH = 0;
	final int TYPE_LOADMORE = 1;
	/**
	 * Holds the 1-based page number of the request in flight, or of the last request that
	 * succeeded; onLoadMore raises it first and the callbacks lower it again if the load fails.
	 */
	int mPage = 1;
	/**
	 * Used both as the request size and as the threshold that decides whether more pages exist.
	 */
	int mPageSize = 20;
	XListView mListView;
	TextView mLoadingView;
	
	List<Taizhang> mListData;
	
	NewsListAdapter mListAdapter;
	
	MyProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shequgonggao);
		
		progressDialog = new MyProgressDialog(TaizhangListActivity.this, R.style.ProgressDialog);
		progressDialog.setMessageText("正在加载...");
		
		TextView titleView = (TextView) findViewById(R.id.header_title);
		ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TaizhangListActivity.this.finish();
			}
		});
		
		titleView.setText(getIntent().getStringExtra("title"));
		mLoadingView = (TextView) findViewById(R.id.shequgonggao_loading);
		mLoadingView.setText("正在加载...");
		mLoadingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps only act while the label shows the failure text, so taps during loading are
				// ignored; a retry always starts again from page 1.
				if(mLoadingView.getText().toString().equals("加载失败\n点击重试")){ 
					mLoadingView.setText("正在加载...");
					getDatasFromNet(0);
				}
			}
		});
		
		mListData = new ArrayList<Taizhang>();
		
		mListView = (XListView) findViewById(R.id.shequgonggao_list);
		mListAdapter = new NewsListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if(position >= 1 && position-1 < mListData.size()){
					Intent intent = new Intent();
					intent.setClass(TaizhangListActivity.this, TaizhangDetailActivity.class);
					intent.putExtra("taizhang", mListData.get(position-1));
					intent.putExtra("title", "项目台账");
					startActivity(intent);
				}
			}
		});
		
		mListView.autoRefresh();
	}
	
	private void getDatasFromNet(final int type) {
		// A refresh empties the list and notifies the adapter before sending the request, so old
		// rows disappear at once even if the request then fails.
		if(type == TYPE_REFRESH){
			mPage = 1;
			mListData.clear();
			mListAdapter.notifyDataSetChanged();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(mPageSize));
		params.put("jiedaoid", getIntent().getStringExtra("jiedaoid"));
		HttpClient.getInstance(this).get(GONGGAO_BASE_URL, params, new HttpHandler(){

			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				JsonArray array = null;
				try {
					// Any RuntimeException here, such as bad JSON, a missing "list" key (null then
					// getAsJsonArray) or a value that is not an array, leads to the failure branch
					// through array == null.
					array = new JsonParser().parse(response).getAsJsonObject().get("list").getAsJsonArray();
				} catch (RuntimeException e) {
					array = null;
				}
				if(array!=null){
					for(int i=0; i<array.size(); i++){
						Taizhang newsList = new Gson().fromJson(array.get(i), Taizhang.class);
						// Items are appended, so each load-more adds to the pages already shown
						// rather than replacing them.
						mListData.add(newsList);
					}
					// A page shorter than mPageSize marks the end. With 20 per page, 13 items set
					// noMore to true. Exactly 20 items leave it false, so one more request
					// follows, and it may return 0 items.
					if(array.size() < mPageSize){
						mListView.setNoMore(true);
					}else{
						mListView.setNoMore(false);
					}
					// The label is hidden after any parsed reply, even one with zero items, so an
					// empty result shows an empty list.
					mLoadingView.setVisibility(View.GONE);
				}else{
					// Putting the page back lets the next load-more ask for the same page again:
					// if page 3 fails, mPage returns to 2, and the next onLoadMore requests 3.
					if(type == TYPE_LOADMORE){
						mPage--;
					}
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setText("加载失败\n点击重试");
				}
				
				mListAdapter.notifyDataSetChanged();
				// onLoad stops both the refresh and the load-more indicators, whichever one
				// started this request.
				onLoad();
			}

			@Override
			public void onHttpError(String error) {
				super.onHttpError(error);
				if(type == TYPE_LOADMORE){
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
	
		// The refresh time is the current local time, formatted by Joda-Time as year-month-day
		// hour:minute:second.
		mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public void onRefresh() {
		getDatasFromNet(TYPE_REFRESH);
	}

	@Override
	public void onLoadMore() {
		// The increment comes before the request, and the callbacks undo it on failure.
		mPage++;
		getDatasFromNet(TYPE_LOADMORE);
	}
	
	/**
	 * The adapter reads mListData directly, so every change to that list must be followed by
	 * notifyDataSetChanged; its positions start at 0, while click positions are shifted by the
	 * header.
	 */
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
			ViewHolder holder = null;
			// Rows are recycled: a new view is inflated only when none is passed in, and its
			// ViewHolder is kept in the tag for later binds.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.xiangmu_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.xiangmu_item_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The row text is the community name, a colon, then the title.
			holder.titleView.setText(mListData.get(position).getShequname()+":"+mListData.get(position).getTitle());
			// The background is set again on every bind, because a recycled view may arrive in any
			// state.
			convertView.setBackgroundColor(Color.WHITE);
			
			return convertView;
		}
	}
	
	class ViewHolder{
		TextView titleView;
	}
	
}
