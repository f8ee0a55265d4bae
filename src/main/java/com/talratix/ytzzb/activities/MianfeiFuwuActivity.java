/*
 * Lists the free services of one community, which arrives as a ShequEntity in the "depart" extra.
 * getDatasFromNet fetches the entries from Mianfei/getMfByShequId and appends them to mListData,
 * the single list both views read. The first three titles fill three fixed TextViews through
 * refreshYouhui, and every later entry appears in the ListView through NewsListAdapter, whose
 * positions are offset by three. Tapping a filled slot or a list row opens
 * MianfeifuwuDetailActivity with that MianfeiYouhui as the "data" extra.
 */
package com.talratix.ytzzb.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.MianfeiYouhui;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MianfeiFuwuActivity extends UMActivity{

	ListView mListView;
	LinearLayout youhuixinxiLayout;
	TextView mianfeisub1;//优惠信息第一条
	TextView mianfeisub2;
	TextView mianfeisub3;
	NewsListAdapter mListAdapter;
	ShequEntity departEntity;
	/**
	 * Shared by the three text slots (indices 0 to 2) and the adapter (index 3 onward); only
	 * getDatasFromNet adds to it, and it only appends.
	 */
	List<MianfeiYouhui> mListData;

	final String MIANFEI_URL = "Mianfei/getMfByShequId";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mianfeifuwu);
		TextView tvTitle= (TextView)findViewById(R.id.header_title);
		tvTitle.setText("免费服务");
		ImageView leftButton = (ImageView)findViewById(R.id.header_left_btn);
		leftButton.setImageResource(R.mipmap.btn_back);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports RESULT_CANCELED to a caller that started this screen for a result.
				MianfeiFuwuActivity.this.setResult(Activity.RESULT_CANCELED);
				MianfeiFuwuActivity.this.finish();
			}
		});
		departEntity= (ShequEntity)getIntent().getSerializableExtra("depart");
		youhuixinxiLayout = (LinearLayout)findViewById(R.id.mianfeifuwu_left);
		mianfeisub1 = (TextView)findViewById(R.id.mianfeifuwu_sub1);
		mianfeisub2= (TextView)findViewById(R.id.mianfeifuwu_sub2);
		mianfeisub3= (TextView)findViewById(R.id.mianfeifuwu_sub3);
		mianfeisub1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is non-empty only after refreshYouhui filled this slot from index 0, so
				// the get stays inside the list. An entry with an empty title leaves its slot
				// unclickable; the same rule holds for the other two slots.
				if (mianfeisub1.getText() != null && mianfeisub1.getText().toString().length() > 0) {
					Intent intent = new Intent(MianfeiFuwuActivity.this, MianfeifuwuDetailActivity.class);
					intent.putExtra("data", mListData.get(0));
					startActivity(intent);
				}
			}
		});
		mianfeisub2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mianfeisub2.getText() != null && mianfeisub2.getText().toString().length() > 0) {
					Intent intent = new Intent(MianfeiFuwuActivity.this, MianfeifuwuDetailActivity.class);
					intent.putExtra("data", mListData.get(1));
					startActivity(intent);
				}
			}
		});
		mianfeisub3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mianfeisub3.getText() != null && mianfeisub3.getText().toString().length() > 0) {
					Intent intent = new Intent(MianfeiFuwuActivity.this, MianfeifuwuDetailActivity.class);
					intent.putExtra("data", mListData.get(2));
					startActivity(intent);
				}
			}
		});
		// The list is created before the adapter is attached because ListView reads getCount when
		// the adapter is set.
		mListData = new ArrayList<MianfeiYouhui>();
		mListView = (ListView)findViewById(R.id.mianfeifuwu_list);
		mListAdapter = new NewsListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List row p maps to mListData index p + 3. With 5 entries, rows 0 and 1 open
				// indices 3 and 4, and the size - 3 bound rejects any other position.
				if( position < mListData.size() - 3 && position >=0 ){
					Intent intent = new Intent(MianfeiFuwuActivity.this,MianfeifuwuDetailActivity.class);
					intent.putExtra("data",mListData.get(position + 3 ));
					startActivity(intent);
				}
			}

		});
		getDatasFromNet();
	}

	class NewsListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Clamps at zero, so three or fewer entries give an empty list: 2 entries yield 0 rows
			// and 7 yield 4.
			return mListData.size() - 3 > 0 ? mListData.size() - 3: 0;
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position + 3);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a fresh row is inflated and given a ViewHolder; a recycled row reuses the
			// holder stored in its tag.
			if (convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.xiangmu_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView)convertView.findViewById(R.id.xiangmu_item_title);
				convertView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.titleView.setText(mListData.get(position + 3).getTitle());
			convertView.setBackgroundColor(Color.WHITE);
			return convertView;
		}
	}

	class ViewHolder{
		TextView titleView;
	}

	/**
	 * Fills the slots from the first three entries at most and blanks the rest. With 2 entries,
	 * for example, sub3 becomes empty and its click does nothing.
	 */
	private void refreshYouhui(){
		if( mListData.size() >= 3 ){
			mianfeisub1.setText(mListData.get(0).getTitle());
			mianfeisub2.setText(mListData.get(1).getTitle());
			mianfeisub3.setText(mListData.get(2).getTitle());
		}else if( mListData.size() >= 2 ){
			mianfeisub1.setText(mListData.get(0).getTitle());
			mianfeisub2.setText(mListData.get(1).getTitle());
			mianfeisub3.setText("");
		}else if( mListData.size() >= 1 ){
			mianfeisub1.setText(mListData.get(0).getTitle());
			mianfeisub2.setText("");
			mianfeisub3.setText("");
		}else{
			mianfeisub1.setText("");
			mianfeisub2.setText("");
			mianfeisub3.setText("");
		}
	}

	/**
	 * departEntity must be non-null here, so the screen needs the "depart" extra.
	 */
	private void getDatasFromNet(){
		Map<String , String> params = new HashMap<String , String>();
		params.put("shequid",departEntity.getId());
		HttpClient.getInstance(this).get(MIANFEI_URL, params, new HttpHandler() {
			@Override
			public void onHttpSuccess(String result) {
				super.onHttpSuccess(result);
				JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
				// Entries are added only when status is 1 and "mianfei" is an array; otherwise the
				// list keeps its contents, but the views below are still refreshed.
				if (jo.get("status").getAsInt()  == 1) {
					JsonArray mianfeiArray = jo.has("mianfei") && jo.get("mianfei").isJsonArray() ? jo.get("mianfei").getAsJsonArray() : null;
					if(mianfeiArray != null ){
						for ( int i = 0 ; i < mianfeiArray.size() ; i++ ){
							MianfeiYouhui mianfei = new Gson().fromJson(mianfeiArray.get(i), MianfeiYouhui.class);
							// Gson yields null for a JSON null element, and such elements are
							// skipped.
							if ( mianfei != null ) mListData.add(mianfei);
						}
					}
				}
				// Both refreshes run after every successful response so the adapter count and the
				// three slots match the updated list.
				mListAdapter.notifyDataSetChanged();
				refreshYouhui();
			}

			@Override
			public void onHttpError(String errorMsg) {
				// On failure nothing is added, so the list and the slots stay as they were.
				super.onHttpError(errorMsg);
			}
		});
	}
}
