/*
 * Shows a paged list of Fuwu items from "Fw/getlist", optionally filtered by a level-1 and a
 * level-2 ShequEntity picked from drop-down popups. The "fanwei" intent extra decides which filter
 * views show and which ids go into each list request. The starting selection comes from the
 * "depart" SharedPreferences, and a popup pick updates currentDepart1/currentDepart2 and reloads
 * the list. The XListView drives paging through onRefresh and onLoadMore, which share mPage and
 * mListData with getDatasFromNet, and the request paths finish in onLoad to stop the list's
 * indicators. Tapping a row opens FuwuDetailActivity with that Fuwu as the "fuwu" extra.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.Fuwu;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class FuwuXiangmuListActivity extends UMActivity implements XListView.IXListViewListener{

	/**
	 * Relative endpoint paths handed to HttpClient.get: the level-1 list, the level-2 list by
	 * parent id, and the paged item list.
	 */
	final String JIEDAO_BASE_URL = "Shequ/getall";
	final String SHEQU_BASE_URL = "Shequ/getsq";
	final String LIST_BASE_URL = "Fw/getlist";
	/**
	 * TYPE_REFRESH resets to page 1 and clears the rows before loading; TYPE_LOADMORE appends and
	 * rolls mPage back if the request fails.
	 */
	final int TYPE_REFRESH = 0;
	final int TYPE_LOADMORE = 1;
	/**
	 * One-based page number sent as "p"; onLoadMore increments it before getDatasFromNet reads it.
	 */
	int mPage = 1;
	int mPageSize = 20;
	/**
	 * Read from the intent in onCreate: 0 sends no filter ids, 1 sends jiedaoid only, 2 sends
	 * jiedaoid and shequid.
	 */
	int fanwei;
	
	LinearLayout jiedaoshequLayout;
	TextView jiedaoView,shequView;
	PopupWindow departWindow;
	/**
	 * currentDepart2 becomes null after a new level-1 pick and stays so until selectFirstShequ
	 * succeeds or a level-2 item is picked.
	 */
	ShequEntity currentDepart1,currentDepart2;
	/**
	 * Whatever list loaded last (depart1Datas or depart2Datas); both the open popup's click
	 * handler and DepartAdapter read this field.
	 */
	ArrayList<ShequEntity> currentDepartDatas;
	ArrayList<ShequEntity> depart1Datas,depart2Datas;
    
	TextView mLoadingView;
	XListView mListView;
    MyProgressDialog progressDialog;
    List<Fuwu> mListData;
    NewsListAdapter mListAdapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dairenling);
		progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
		progressDialog.setMessageText("正在加载...");
		TextView titleView = (TextView)findViewById(R.id.header_title);
		ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FuwuXiangmuListActivity.this.finish();
			}
		});
		jiedaoshequLayout = (LinearLayout)findViewById(R.id.dairenling_depart_layout);
		jiedaoView = (TextView)findViewById(R.id.dairenling_jiedao);
		jiedaoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 needs no parent id, so all level-1 entries are requested.
				loadDepartList(1,null);
			}
		});
		shequView = (TextView)findViewById(R.id.dairenling_shequ);
		shequView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentDepart1 == null){
					Toast.makeText(FuwuXiangmuListActivity.this, "请先选择街道", Toast.LENGTH_LONG).show();
				}else{
					// The level-2 list is requested by the parent's id, so a level-1 selection
					// must exist first.
					loadDepartList(2, FuwuXiangmuListActivity.this.currentDepart1.getId());
				}
			}
		});
		// A missing extra gives 0, which hides the whole filter row below.
		fanwei = this.getIntent().getIntExtra("fanwei", 0);
		String fanweiString = "全区";
		switch (fanwei) {
		case 0:
			fanweiString = "全区";
			findViewById(R.id.dairenling_depart_layout).setVisibility(View.GONE);
			break;
		case 1:
			fanweiString = "街道";
			this.shequView.setVisibility(View.GONE);
			this.jiedaoView.setTextColor(Color.parseColor("#dd0f01"));
			break;
		case 2:
			fanweiString = "社区";
			this.shequView.setTextColor(Color.parseColor("#dd0f01"));
			break;
		default:
			break;
		}
		titleView.setText("服务项目"+fanweiString);
		shequView.setTextColor(Color.parseColor("#dd0f01"));
		// Missing keys fall back to fixed defaults, so both selections are non-null when the first
		// list load runs.
		SharedPreferences departPreferences = getSharedPreferences("depart", Context.MODE_PRIVATE);
		String jiedao = departPreferences.getString("jiedao", "世回尧");
		String jiedaoid = departPreferences.getString("jiedaoid","4");
		String shequ = departPreferences.getString("shequ", "世秀社区");
		String shequid = departPreferences.getString("shequid", "27");
		this.currentDepart1 = new ShequEntity();
		currentDepart1.setId(jiedaoid);	
		currentDepart1.setName(jiedao);
		this.currentDepart2 = new ShequEntity();
		currentDepart2.setId(shequid);
		currentDepart2.setJiedaoid(jiedaoid);
		currentDepart2.setUsername(shequ);
		jiedaoView.setText(currentDepart1.getName());
		shequView.setText(currentDepart2.getUsername());
		mLoadingView = (TextView)findViewById(R.id.dairenling_loading);
		mLoadingView.setText("正在加载...");
		mLoadingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the failure text triggers a retry, so taps while loading or after success
				// do nothing.
				if(mLoadingView.getText().toString().equals("加载失败\n点击重试"))
				{
					mLoadingView.setText("正在加载...");
					getDatasFromNet(FuwuXiangmuListActivity.this.TYPE_REFRESH);
				}
			}
		});
		mListData = new ArrayList<Fuwu>();
		mListView = (XListView)findViewById(R.id.dairenling_list);		
		mListAdapter = new NewsListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the refresh header of the XListView
				if(position >= 1 && position - 1 < mListData.size()){
					Intent intent = new Intent();
			    	intent.setClass(FuwuXiangmuListActivity.this, FuwuDetailActivity.class);
			    	intent.putExtra("fuwu",mListData.get(position - 1));
			    	startActivity(intent);
				}
			}
		});
		// No direct getDatasFromNet call is made here; the first load relies on this list refresh.
		mListView.autoRefresh();
	}
	
	/**
	 * Type 1 fetches all level-1 entries, type 2 fetches the children of parentid sent as
	 * "jiedaoid". A fresh list is made before the request, and on success currentDepartDatas is
	 * pointed at it before the popup is built, because DepartAdapter reads that field. For types 1
	 * and 2 the progress dialog is dismissed on both success and error.
	 */
	private void loadDepartList(final int type,String parentid){
		progressDialog.show();
		if(type == 1){
			depart1Datas = new ArrayList<ShequEntity>();
			HttpClient.getInstance(this).get(this.JIEDAO_BASE_URL, null,new HttpHandler() {
				@Override
				public void onHttpSuccess(String response) {
					super.onHttpSuccess(response);
					// The response must be a JSON array; each element is mapped to a ShequEntity
					// with Gson.
					JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
					for(int i=0;i<jsonArray.size();i++){
						ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
						depart1Datas.add(shequEntity);
					}
					currentDepartDatas = depart1Datas;
					progressDialog.dismiss();
					generateDepartWindow(type);
				}
				@Override
				public void onHttpError(String error) {
					super.onHttpError(error);
					progressDialog.dismiss();
					Toast.makeText(FuwuXiangmuListActivity.this, "获取街道列表失败", Toast.LENGTH_LONG).show();
				}
			});
		}else if(type == 2){
			Map<String, String> params = new HashMap<String, String>();
			params.put("jiedaoid", parentid);
			depart2Datas = new ArrayList<ShequEntity>();
			HttpClient.getInstance(this).get(this.SHEQU_BASE_URL,params,new HttpHandler() {
				@Override
				public void onHttpSuccess(String response) {
					super.onHttpSuccess(response);
					JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
					for(int i=0;i<jsonArray.size();i++){
						ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
						depart2Datas.add(shequEntity);
					}
					currentDepartDatas = depart2Datas;
					progressDialog.dismiss();
					generateDepartWindow(type);
				}
				@Override
				public void onHttpError(String error) {
					super.onHttpError(error);
					progressDialog.dismiss();
					Toast.makeText(FuwuXiangmuListActivity.this, "获取社区列表失败", Toast.LENGTH_LONG).show();
				}
			});
		}
    }
    
    /**
     * Builds a drop-down of currentDepartDatas under the matching TextView; a pick updates the
     * selection and reloads the list.
     */
    private void generateDepartWindow(final int type){
    	ListView listView = new ListView(this);
    	listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	final DepartAdapter departAdapter = new DepartAdapter(type);
    	listView.setAdapter(departAdapter);
    	listView.setBackgroundColor(Color.WHITE);
    	listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//填入对应的textview里
				if(type == 1){
					jiedaoView.setText(currentDepartDatas.get(position).getName());
					currentDepart1 = currentDepartDatas.get(position);
					currentDepart2 = null;
					shequView.setText("");
					if(fanwei == 1){
						getDatasFromNet(FuwuXiangmuListActivity.this.TYPE_REFRESH);
					}else{
						selectFirstShequ(FuwuXiangmuListActivity.this.currentDepart1.getId());
					}
				}else if(type == 2){
					shequView.setText(currentDepartDatas.get(position).getUsername());
					currentDepart2 = currentDepartDatas.get(position);
					getDatasFromNet(FuwuXiangmuListActivity.this.TYPE_REFRESH);
				}
				// Closed after the selection is handled, whichever type was picked.
				departWindow.dismiss();
			}
		});
    	
    	// Width matches the anchor TextView's measured width; height is a fixed 200dp converted to
    	// pixels.
    	departWindow = new PopupWindow(listView,type == 1?jiedaoView.getMeasuredWidth():shequView.getMeasuredWidth(),DensityUtil.dip2px(200));
    	departWindow.setOutsideTouchable(true);
    	// On older platform versions an outside-touchable PopupWindow closes on an outside touch
    	// only when it has a background drawable.
    	departWindow.setBackgroundDrawable(new BitmapDrawable());
    	departWindow.setFocusable(true);
    	if(type == 1){
    		departWindow.showAsDropDown(jiedaoView);
    	}else if(type == 2){
    		departWindow.showAsDropDown(shequView);
    	}
    }
    
    /**
     * Fetches the children of parentid and takes element 0 as currentDepart2. On an empty array or
     * an error currentDepart2 stays null, so with fanwei 2 the guard in getDatasFromNet ends later
     * refreshes without a request.
     */
    private void selectFirstShequ(String parentid){
    	Map<String, String> params = new HashMap<String, String>();
		params.put("jiedaoid", parentid);
		HttpClient.getInstance(this).get(this.SHEQU_BASE_URL,params,new HttpHandler() {
			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
				if(jsonArray.size() > 0){
					currentDepart2 = new Gson().fromJson(jsonArray.get(0), ShequEntity.class);
				    shequView.setText(currentDepart2.getUsername());
				    // Reloads through the list's refresh, the same path onCreate uses.
				    mListView.autoRefresh();
				}else{
					Toast.makeText(FuwuXiangmuListActivity.this, "获取当前社区失败", Toast.LENGTH_LONG).show();
				}
				
			}
			@Override
			public void onHttpError(String error) {
				super.onHttpError(error);
				Toast.makeText(FuwuXiangmuListActivity.this, "获取当前社区失败", Toast.LENGTH_LONG).show();
			}
		});
    }
    
    private void getDatasFromNet(final int type) {
    	// With fanwei 2 the request needs currentDepart2's id; without it the indicators are
    	// stopped and nothing is sent.
    	if (fanwei == 2 && currentDepart2 == null) { onLoad(); return; }
    	// Rows are cleared before the request, so a failed refresh leaves the list empty behind
    	// the retry text.
    	if(type == TYPE_REFRESH){
    		mPage = 1;
    		mListData.clear();
    		mListAdapter.notifyDataSetChanged();
    	}
    	Map<String, String> params = new HashMap<String, String>();
    	// Example: a refresh sends p=1, then two load-mores send p=2 and p=3; with a page size of
    	// 20, p=2 covers items 21 to 40.
    	params.put("p",String.valueOf(mPage));
    	params.put("pagesize",String.valueOf(mPageSize));
    	if(fanwei == 1){
    		params.put("jiedaoid",currentDepart1.getId());
	    }else if (fanwei == 2){
	    	params.put("jiedaoid",currentDepart1.getId());
	    	params.put("shequid",currentDepart2.getId());
	    }
    	HttpClient.getInstance(this).get(this.LIST_BASE_URL,params,new HttpHandler() {
			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				// The response must be a JSON object; a missing or non-array "fuwus" is shown as a
				// failure with the retry text.
				JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
				JsonElement fuwus = jsonObject.get("fuwus");
				JsonArray dataArray = (fuwus != null && fuwus.isJsonArray()) ? fuwus.getAsJsonArray() : null;
				if(dataArray != null){
					for(int i=0;i<dataArray.size();i++){
				    	Fuwu newsList = new Gson().fromJson(dataArray.get(i), Fuwu.class);
				    	mListData.add(newsList);
				    	}
				    // A short page such as 7 rows marks the end; a full page of 20 keeps load-more
				    // on, so an exact multiple of 20 ends only after an empty page.
				    if(dataArray.size() < mPageSize){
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
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setText("加载失败\n点击重试");
				onLoad();
				// Undoes the increment from onLoadMore so the next attempt asks for the same page;
				// a refresh already set mPage to 1.
				if(type == TYPE_LOADMORE){
					mPage--;
				}
			}
		});
    }
    
    /**
     * Stops both indicators whichever one started, and stamps the current time as the refresh
     * time.
     */
    private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
	}
	
	@Override
	public void onRefresh() {
		getDatasFromNet(FuwuXiangmuListActivity.this.TYPE_REFRESH);
	}

	@Override
	public void onLoadMore() {
		mPage++;
		getDatasFromNet(FuwuXiangmuListActivity.this.TYPE_LOADMORE);
	}
	
	/**
	 * Cached in the row view's tag so reused rows skip findViewById.
	 */
	class ViewHolderDepart {
    	TextView titleView;
    }
    
    /**
     * Reads currentDepartDatas live rather than holding its own copy; type 2 labels rows with
     * getUsername, other types with getName, matching the fields onCreate fills for each level.
     */
    class DepartAdapter extends BaseAdapter{
    	int type = 0;
    	
    	public DepartAdapter(int type) {
			super();
			this.type = type;
		}

		@Override
		public int getCount() {
			return currentDepartDatas.size();
		}
		
		@Override
		public Object getItem(int position) {
			return currentDepartDatas.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.depart_item, null);
				ViewHolderDepart holder = new ViewHolderDepart();
				holder.titleView = (TextView)convertView.findViewById(R.id.depart_item_title);
				convertView.setTag(holder);
			} 
			ViewHolderDepart holder = (ViewHolderDepart)convertView.getTag();
			if(type == 2){
				holder.titleView.setText(currentDepartDatas.get(position).getUsername());
			}else{
				holder.titleView.setText(currentDepartDatas.get(position).getName());
			}
			return convertView;
		}
    }
	
    class ViewHolder {		
		TextView titleView;
		TextView summaryView;
	}
    
	/**
	 * Backed by mListData; its positions exclude the XListView header, hence the minus one in the
	 * item click handler.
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
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.fuwuxiangmu_item, null);
				ViewHolder holder = new ViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.fuwuxiangmu_item_title);
				holder.summaryView = (TextView)convertView.findViewById(R.id.fuwuxiangmu_item_summary);
				convertView.setTag(holder);
			} 
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.titleView.setText(mListData.get(position).getTitle());
			// The summary line is a fixed prefix followed by the item's shequname.
			holder.summaryView.setText("服务范围:  "+mListData.get(position).getShequname());
			convertView.setBackgroundColor(Color.WHITE);
			return convertView;
		}
	}
}
