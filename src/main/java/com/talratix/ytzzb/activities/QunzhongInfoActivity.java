/*
 * Shows the profile values stored in the "qunzhong" SharedPreferences and offers a confirm button
 * that clears them. ButterKnife.bind must run after setContentView so the annotated fields exist
 * before listeners and text are set. Confirm clears the stored values, broadcasts "login_success"
 * with role 2 and out set to true, then closes; back sets result 0 and closes.
 */
package com.talratix.ytzzb.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talratix.ytzzb.R;

public class QunzhongInfoActivity extends UMActivity {
	@BindView(R.id.qunzhonginfo_confirm) Button confirmButton;
	@BindView(R.id.qunzhonginfo_username_tv) TextView accountView;
	@BindView(R.id.qunzhonginfo_name_tv) TextView nameView;
	@BindView(R.id.qunzhonginfo_idnumber_tv) TextView idcardView;
	@BindView(R.id.qunzhonginfo_tel_tv) TextView telView;
	@BindView(R.id.qunzhonginfo_work_tv) TextView danweiView;
	@BindView(R.id.qunzhonginfo_address_tv) TextView addressView;
	@BindView(R.id.qunzhonginfo_shequ_tv) TextView shequView;
	@BindView(R.id.qunzhonginfo_sex_tv) TextView sexView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qunzhonginfo);
		ButterKnife.bind(this);
		TextView title=(TextView)findViewById(R.id.header_title);
		title.setText("个人信息");
		ImageView backBtn=(ImageView)findViewById(R.id.header_left_btn);
		backBtn.setImageResource(R.mipmap.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QunzhongInfoActivity.this.setResult(0);
				QunzhongInfoActivity.this.finish();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences qunzhongPreference=getSharedPreferences("qunzhong", Activity.MODE_PRIVATE);
				// commit writes synchronously, so the clear is finished before the broadcast is
				// sent.
				qunzhongPreference.edit().clear().commit();
				Intent loginSuccessIntent=new Intent("login_success");
				loginSuccessIntent.putExtra("role",2);//登出数据
				loginSuccessIntent.putExtra("out",true);
				sendBroadcast(loginSuccessIntent);
				QunzhongInfoActivity.this.finish();
			}
		});

		SharedPreferences qunzhongPreference=getSharedPreferences("qunzhong", Activity.MODE_PRIVATE);
		accountView.setText(qunzhongPreference.getString("username",null));
		addressView.setText(qunzhongPreference.getString("address",null));
		nameView.setText(qunzhongPreference.getString("name",null));
		sexView.setText(qunzhongPreference.getString("sex",null));
		danweiView.setText(qunzhongPreference.getString("work",null));
		// Joins the jiedaoname and shequname entries with a hyphen.
		shequView.setText(qunzhongPreference.getString("jiedaoname",null)+"-"+qunzhongPreference.getString("shequname",null));
		telView.setText(qunzhongPreference.getString("tel",null));

		// The empty default keeps the length check working when the key is absent; values under 8
		// characters are shown as stored.
		String idnum=qunzhongPreference.getString("idcard","");
		if(idnum.length()<8){
			idcardView.setText(idnum);
		}else {
			// Keeps the first six and last two characters with six asterisks between, whatever the
			// length: 123456789012345678 becomes 123456******78.
			idcardView.setText(idnum.substring(0,6)+"******"+idnum.substring(idnum.length()-2));
		}
	}
}
