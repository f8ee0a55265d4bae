/*
 * Loads one ShequGonggao by the "ggid" intent extra from "Gonggao/detail" and fills the title,
 * time and content views, while the header shows the "title" extra. The loading view covers the
 * content until success; on error it shows retry text, and tapping it runs getGonggaoDetail again.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequGonggao;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GonggaoDetailActivity extends UMActivity {
	final String GONGGAO_BASE_URL = "Gonggao/detail";
	TextView titleView,timeView,contentView,mLoadingView;
	ShequGonggao mGonggao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggaodetail);
		mLoadingView = (TextView)findViewById(R.id.gonggao_detail_loading);
		mLoadingView.setText("正在加载...");
		mLoadingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the failure text triggers a retry, so taps while loading do nothing.
				if(mLoadingView.getText().toString().equals("加载失败\n点击重试"))
				{
					mLoadingView.setText("正在加载...");
					getGonggaoDetail();
				}
			}
		});
		TextView titleVie = (TextView)findViewById(R.id.header_title);
		ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GonggaoDetailActivity.this.finish();
			}
		});
		// The header uses the title passed in the intent; the body title below comes from the
		// response.
		titleVie.setText(this.getIntent().getStringExtra("title"));
		titleView = (TextView)findViewById(R.id.gonggao_detail_title);
		timeView = (TextView)findViewById(R.id.gonggao_detail_time);
		contentView = (TextView)findViewById(R.id.gonggao_detail_content);
		getGonggaoDetail();
	} 
	
	private void getGonggaoDetail(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("ggid", this.getIntent().getStringExtra("ggid"));
		HttpClient.getInstance(this).get(this.GONGGAO_BASE_URL,params,new HttpHandler() {
			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
				// The response must be a JSON object whose "gonggao" member is an object mapped to
				// ShequGonggao.
				mGonggao = new Gson().fromJson(jsonObject.get("gonggao").getAsJsonObject(), ShequGonggao.class);
				titleView.setText(mGonggao.getTitle());
				// "yy" gives a two-digit year in the shown time.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
				// ctime holds seconds as a string; the multiplication is done on a long to get
				// milliseconds, e.g. "1000" becomes 1,000,000 ms.
				Date date = new Date(Long.valueOf(mGonggao.getCtime())*1000);
				String dateString = simpleDateFormat.format(date );
				timeView.setText("发布时间:" + dateString);
				contentView.setText(mGonggao.getContent());
				// Hidden only after every view is filled, so a failure while parsing leaves the
				// loading view in place.
				mLoadingView.setVisibility(View.GONE);
				
			}
			@Override
			public void onHttpError(String error) {
				super.onHttpError(error);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setText("加载失败\n点击重试");
			}
		});
	}
}
