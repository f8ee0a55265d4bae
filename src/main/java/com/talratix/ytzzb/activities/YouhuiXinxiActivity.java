/*
 * Fetches the promotions for the community passed in the "depart" extra and shows them in two
 * parts. The titles of the first three entries go into three fixed text views, and the rest go
 * into a list. mListData holds every entry, and both the adapter and the click handlers shift list
 * positions by three to index into it. Tapping a fixed view or a list row opens the detail screen
 * with the matching entry.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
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

public class YouhuiXinxiActivity extends UMActivity {
	
	ListView mListView;
	List<MianfeiYouhui> mListData;
	NewsListAdapter mListAdapter;
	/**
	 * Must be present in the launching intent; getDatasFromNet reads its id for the request.
	 */
	ShequEntity departEntity;
	TextView youhuisub1, youhuisub2, youhuisub3;
	LinearLayout youhuixinxiLayout;
	
	final String YOUHUI_URL = "Youhui/getYhByShequId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuixinxi);
		
		((TextView)findViewById(R.id.header_title)).setText("优惠信息");
		ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YouhuiXinxiActivity.this.setResult(RESULT_CANCELED);
				YouhuiXinxiActivity.this.finish();
			}
		});
		
		departEntity = (ShequEntity)getIntent().getSerializableExtra("depart");

		youhuixinxiLayout = (LinearLayout)findViewById(R.id.youhuixinxi_left);
		youhuisub1 = (TextView)findViewById(R.id.youhuixinxi_sub1);
		youhuisub2 = (TextView)findViewById(R.id.youhuixinxi_sub2);
		youhuisub3 = (TextView)findViewById(R.id.youhuixinxi_sub3);
		
		youhuisub1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text means refreshYouhui found no entry at index 0, so the tap is ignored
				// instead of indexing past the end; sub2 and sub3 follow the same rule for indexes
				// 1 and 2.
				if (youhuisub1.getText() != null && youhuisub1.getText().toString().length() > 0) {
					Intent intent = new Intent(YouhuiXinxiActivity.this, YouhuixinxiDetailActivity.class);
					intent.putExtra("data", mListData.get(0));
					startActivity(intent);
				}
			}
		});
		youhuisub2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (youhuisub2.getText() != null && youhuisub2.getText().toString().length() > 0) {
					Intent intent = new Intent(YouhuiXinxiActivity.this, YouhuixinxiDetailActivity.class);
					intent.putExtra("data", mListData.get(1));
					startActivity(intent);
				}
			}
		});
		youhuisub3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (youhuisub3.getText() != null && youhuisub3.getText().toString().length() > 0) {
					Intent intent = new Intent(YouhuiXinxiActivity.this, YouhuixinxiDetailActivity.class);
					intent.putExtra("data", mListData.get(2));
					startActivity(intent);
				}
			}
		});
		
		mListData = new ArrayList<MianfeiYouhui>();
		mListView = (ListView)findViewById(R.id.youhuixinxi_list);
		mListAdapter = new NewsListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first three entries are shown above the list
				if (position < mListData.size() - 3 && position >= 0) {
					Intent intent = new Intent(YouhuiXinxiActivity.this, YouhuixinxiDetailActivity.class);
					intent.putExtra("data", mListData.get(position + 3));
					startActivity(intent);
				}
			}
		});
		
		getDatasFromNet();
	}
	
	/**
	 * Fills the fixed views from the first entries, up to three, and blanks the rest; a blank view
	 * is what makes its click handler do nothing.
	 */
	private void refreshYouhui() {
		if (mListData.size() >= 3) {
			youhuisub1.setText(mListData.get(0).getTitle());
			youhuisub2.setText(mListData.get(1).getTitle());
			youhuisub3.setText(mListData.get(2).getTitle());
		} else if (mListData.size() >= 2) {
			youhuisub1.setText(mListData.get(0).getTitle());
			youhuisub2.setText(mListData.get(1).getTitle());
			youhuisub3.setText("");
		} else if (mListData.size() >= 1) {
			youhuisub1.setText(mListData.get(0).getTitle());
			youhuisub2.setText("");
			youhuisub3.setText("");
		} else {
			youhuisub1.setText("");
			youhuisub2.setText("");
			youhuisub3.setText("");
		}
	}
	
	private void getDatasFromNet() {
		// Emptied before the request, so the response appends to an empty list instead of
		// duplicating earlier entries.
		mListData.clear();
		Map<String, String> params = new HashMap<String, String>();
		params.put("shequid", departEntity.getId());
		HttpClient httpClient = HttpClient.getInstance(YouhuiXinxiActivity.this);
		httpClient.get(YOUHUI_URL, params, new HttpHandler() {
			@Override
			public void onHttpError(String message) {
				super.onHttpError(message);
			}
			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				JsonObject data = new JsonParser().parse(response).getAsJsonObject();
				int status = data.get("status").getAsInt();
				if (status == 1) {
					// When "youhui" is missing or not an array, nothing is added; entries that
					// Gson turns into null are also skipped.
					JsonArray array = data.get("youhui") instanceof JsonArray ? data.get("youhui").getAsJsonArray() : null;
					if (array != null) {
						for (int i = 0; i < array.size(); i++) {
							MianfeiYouhui youhui = new Gson().fromJson(array.get(i), MianfeiYouhui.class);
							if (youhui != null) {
								mListData.add(youhui);
							}
						}
					}
				}
				// Runs for any status, so a status other than 1 leaves an empty list and three
				// blank fixed views.
				mListAdapter.notifyDataSetChanged();
				refreshYouhui();
			}
		});
	}
	
	class NewsListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Excludes the three entries shown above the list: 2 entries give 0 rows, and 7 give
			// 4.
			return mListData.size() - 3 > 0 ? mListData.size() - 3 : 0;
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
			if (convertView == null) {
				// A holder is created only when a new row is inflated; recycled rows reuse the
				// holder stored in their tag.
				convertView = getLayoutInflater().inflate(R.layout.xiangmu_item, null);
				ViewHolder holder = new ViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.xiangmu_item_title);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.titleView.setText(mListData.get(position + 3).getTitle());
			convertView.setBackgroundColor(0xffffffff);
			return convertView;
		}
	}
	class ViewHolder {
		TextView titleView;
	}

}
