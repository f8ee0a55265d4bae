/*
 * Shows the details of one Taizhang record that the caller passes in the "taizhang" Serializable
 * intent extra. The header text comes from the "title" extra, and the back button closes the
 * screen. All eight detail fields are filled once in onCreate and are not refreshed afterwards.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.Taizhang;

public class TaizhangDetailActivity extends UMActivity {
	
	TextView titleView;
	TextView typeView;
	TextView contentView;
	TextView shequView;
	TextView reasonView;
	TextView moneyView;
	TextView xuanchuanView;
	TextView ftimeView;
	
	Taizhang mGonggao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taizhangdetail);
		
		TextView headerTitleView = (TextView) findViewById(R.id.header_title);
		ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// TaizhangListActivity always passes the same fixed heading here, so this label does not
		// change from one record to the next.
		headerTitleView.setText(getIntent().getStringExtra("title"));
		
		titleView = (TextView) findViewById(R.id.taizhang_detail_title);
		typeView = (TextView) findViewById(R.id.taizhang_detail_type);
		contentView = (TextView) findViewById(R.id.taizhang_detail_content);
		shequView = (TextView) findViewById(R.id.taizhang_detail_shequ);
		reasonView = (TextView) findViewById(R.id.taizhang_detail_reason);
		moneyView = (TextView) findViewById(R.id.taizhang_detail_money);
		xuanchuanView = (TextView) findViewById(R.id.taizhang_detail_xuanchuan);
		ftimeView = (TextView) findViewById(R.id.taizhang_detail_ftime);
		
		// Callers must supply this extra, because the setText calls below use the record without
		// checking it for null.
		mGonggao = (Taizhang) getIntent().getSerializableExtra("taizhang");
		
		titleView.setText(mGonggao.getTitle());
		typeView.setText(mGonggao.getType());
		contentView.setText(mGonggao.getContent());
		shequView.setText(mGonggao.getShequname());
		reasonView.setText(mGonggao.getReason());
		// The value from getMoney is joined to the currency character, so a money value of 500 is
		// shown as "500元".
		moneyView.setText(mGonggao.getMoney()+"元");
		xuanchuanView.setText(mGonggao.getXuanchuan());
		ftimeView.setText(mGonggao.getFinishtime());
	}
	

}
