/*
 * Shows a paged list of ActiveEntity rows fetched from the SJhuodong/getold endpoint for the
 * community id passed in the intent, and opens ActiveDetailActivity for a tapped row. XListView
 * drives loading: its refresh and load-more callbacks call getDatasFromNet, which sets mPage,
 * appends parsed rows to mListData and then calls onLoad to stop the list's spinners. mListData is
 * shared with NewsListAdapter, so changes to it are followed by notifyDataSetChanged. A TextView
 * over the list shows the loading or failure text and starts a refresh when tapped after a
 * failure.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ActiveEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class OldActivesActivity extends UMActivity implements XListView.IXListViewListener{
	
	TextView mLoadingView;
	XListView mListView;
	NewsListAdapter mListAdapter;
	List<ActiveEntity> mListData;
	
	/**
	 * Relative path for HttpClient.get; the p, pagesize and shequid query parameters are added on
	 * each request.
	 */
	final String GONGGAO_BASE_URL="SJhuodong/getold";
	final int TYPE_REFRESH=0;
	final int TYPE_LOADMORE=1;
	
	/**
	 * One-based page number: reset to 1 by a refresh, raised before a load-more, and lowered again
	 * if that load-more fails.
	 */
	int mPage=1;
	/**
	 * Also the end-of-data threshold: a page with fewer than 20 rows turns off further load-more.
	 */
	int mPageSize=20;
	
	MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shequgonggao);
		progressDialog=new MyProgressDialog(this, R.style.ProgressDialog);
		progressDialog.setMessageText("正在加载...");
		TextView title=(TextView) findViewById(R.id.header_title);
		ImageView backBtn=(ImageView) findViewById(R.id.header_left_btn);
		backBtn.setImageResource(R.mipmap.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OldActivesActivity.this.finish();
			}
		});
		title.setText(getIntent().getStringExtra("title"));
		mLoadingView=(TextView) findViewById(R.id.shequgonggao_loading);
		mLoadingView.setText("正在加载...");
		mLoadingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the failure text starts a retry, so taps while the loading text is shown do
				// not send extra requests.
				if(mLoadingView.getText().toString().equals("加载失败\n点击重试")){
					mLoadingView.setText("正在加载...");
					getDatasFromNet(TYPE_REFRESH);
				}
			}
		});
		
		mListData=new ArrayList<ActiveEntity>();
		mListView=(XListView) findViewById(R.id.shequgonggao_list);
		mListAdapter=new NewsListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list reports positions one higher than the index into mListData, so position
				// 1 maps to index 0; position 0 and any position past the data are ignored.
				if(position-1<mListData.size()&&position-1>=0){
					Intent intent=new Intent();
					intent.setClass(OldActivesActivity.this, ActiveDetailActivity.class);
					intent.putExtra("active", mListData.get(position-1));
					intent.putExtra("now",false);
					startActivity(intent);
				}
			}


		});
		
		mListView.autoRefresh();
	}
	
	private void getDatasFromNet(final int type){
		// A refresh empties the list at once so old rows are not shown while the request runs; a
		// load-more keeps them and uses the mPage that onLoadMore already raised.
		if(type==TYPE_REFRESH){
			mPage=1;
			mListData.clear();
			mListAdapter.notifyDataSetChanged();
		}
		Map<String,String> params=new HashMap<String,String>();
		params.put("p", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(mPageSize));
		params.put("shequid",getIntent().getStringExtra("shequid"));
		HttpClient.getInstance(this).get(GONGGAO_BASE_URL, params, new HttpHandler() {
			
			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				// The body must be a JSON object; a missing or non-array "list" member is handled
				// as a failure below rather than as an empty page.
				JsonElement listElement=new JsonParser().parse(response).getAsJsonObject().get("list");
				JsonArray dataArray=(listElement!=null&&listElement.isJsonArray())?listElement.getAsJsonArray():null;
				if (dataArray!=null) {
					for(int i=0;i<dataArray.size();i++){
						ActiveEntity newsList=new Gson().fromJson(dataArray.get(i), ActiveEntity.class);
						mListData.add(newsList);
					}
					// With mPageSize 20, a 20-row page leaves load-more on, while a 7-row page or
					// an empty one turns it off.
					if(dataArray.size()<mPageSize){
						mListView.setNoMore(true);
					}else{
						mListView.setNoMore(false);
					}
					mLoadingView.setVisibility(View.GONE);
				}else{
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setText("加载失败\n点击重试");
				}
				
				mListAdapter.notifyDataSetChanged();
				onLoad();
			}
			
			@Override
			public void onHttpError(String error) {
				super.onHttpError(error);
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again; a refresh needs no undo because it resets to 1.
				if(type==TYPE_LOADMORE){
					mPage--;
				}
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setText("加载失败\n点击重试");
				onLoad();
			}
		});
		
	}
	
	/**
	 * Ends both the refresh and load-more states whichever one started, and stamps the current
	 * local time as yyyy-MM-dd HH:mm:ss.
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
		// Raised before the request so getDatasFromNet sends the next page number.
		mPage++;
		getDatasFromNet(TYPE_LOADMORE);
	}
	
	/**
	 * Reads straight from mListData with no copy, so the row count follows the list; the item id
	 * is just the position.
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
			// A row layout is inflated only when no recycled view is given; its title view is
			// cached in a ViewHolder tag so reused rows skip findViewById.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.xiangmu_item, null);
				ViewHolder vh=new ViewHolder();
				vh.titleView=(TextView) convertView.findViewById(R.id.xiangmu_item_title);
				convertView.setTag(vh);
			}
			ViewHolder holder=(ViewHolder)convertView.getTag();
			holder.titleView.setText(mListData.get(position).getName());
			convertView.setBackgroundColor(Color.WHITE);
			return convertView;
		}
	
	}
	class ViewHolder{
		TextView titleView;
	}
}
