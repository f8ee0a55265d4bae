/*
 * Shows the signed-in user's profile and lets the user sign out. getUserInfo reads "name" and
 * "zhibuid" from the "user" preferences and sends them to "User/getinfo". If the reply status is
 * 1, the views are filled from it, the cached profile is rewritten, the "business" and "qunzhong"
 * preferences are cleared, and a "login_success" broadcast is sent with role 0. If the status is
 * anything else, or the HTTP call fails, the views are filled from the values already cached in
 * "user". The confirm button signs the user out: it clears "user", broadcasts with "out" set to
 * true, and closes the screen.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.UserEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.util.HashMap;

public class UserInfoActivity extends UMActivity {

	/**
	 * Set in getUserInfo before the request is sent; both callbacks read it, so it must be
	 * assigned first.
	 */
	SharedPreferences userPreferences;
	TextView accountView;
	TextView addressView;
	TextView zhiwuView;
	TextView workunitView;
	TextView telView;
	TextView idnumberView;
	TextView gongweiView;
	TextView zhibuView;
	Button editButton;

	MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		TextView contentTag = (TextView) findViewById(R.id.header_title);
		contentTag.setText("个人信息");
		ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 0 is returned when the user leaves through the back button.
				setResult(0);
				finish();
			}
		});
		progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
		progressDialog.setMessageText("正在加载...");

		accountView = (TextView) findViewById(R.id.userinfo_username_tv);
		addressView = (TextView) findViewById(R.id.userinfo_address_tv);
		zhiwuView = (TextView) findViewById(R.id.userinfo_zhiwu_tv);
		workunitView = (TextView) findViewById(R.id.userinfo_work_tv);
		telView = (TextView) findViewById(R.id.userinfo_tel_tv);
		idnumberView = (TextView) findViewById(R.id.userinfo_idnumber_tv);
		gongweiView = (TextView) findViewById(R.id.userinfo_gongwei_tv);
		zhibuView = (TextView) findViewById(R.id.userinfo_zhibu_tv);

		editButton = (Button) findViewById(R.id.userinfo_confirm);
		// Although it is named editButton, this button signs the user out.
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences("user",
						MODE_PRIVATE);
				// commit writes synchronously, so the profile is already erased before the
				// broadcast below goes out.
				preferences.edit().clear().commit();
				// Sign-out reuses the login action name; the "out" extra set to true is what tells
				// it apart from the broadcast sent after a successful fetch.
				Intent intent = new Intent("login_success");
				intent.putExtra("role", 0);
				intent.putExtra("out", true);
				sendBroadcast(intent);
				UserInfoActivity.this.finish();
			}
		});

		getUserInfo();
	}

	private void getUserInfo() {
		// The dialog is dismissed in each callback branch, whether the call succeeds or fails.
		progressDialog.show();
		userPreferences = this.getSharedPreferences("user", MODE_PRIVATE);
		// When nothing is cached, both parameters are sent as empty strings.
		String username = userPreferences.getString("name", "");
		String departID = userPreferences.getString("zhibuid", "");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", username);
		params.put("zhibuid", departID);

		HttpClient.getInstance(this).get("User/getinfo", params,
				new HttpHandler() {

					@Override
					public void onHttpSuccess(String response) {
						super.onHttpSuccess(response);
						progressDialog.dismiss();
						JsonObject jsonObject = new JsonParser().parse(response)
								.getAsJsonObject();

						int status = jsonObject.get("status").getAsInt();
						// Only status 1 counts as success; any other value falls back to the
						// cached values below.
						if (status == 1) {
							UserEntity userInfo = new Gson()
									.fromJson(jsonObject.get("user").getAsJsonObject(), UserEntity.class);

							accountView.setText(userInfo.getUsername());
							telView.setText(userInfo.getTel());
							addressView.setText(userInfo.getAddress());
							workunitView.setText(userInfo.getWorkunit());
							String id = userInfo.getIdnumber();
							// ID numbers of 8 or more characters keep their first 6 and last 2
							// characters with six asterisks between them, so "ABCDEFGHIJKLMNOPQR"
							// shows as "ABCDEF******QR"; shorter values are shown unchanged.
							idnumberView.setText(id.length() < 8 ? id : id.substring(0, 6) + "******" + id.substring(id.length() - 2));
							zhiwuView.setText(userInfo.getZhiwu());
							zhibuView.setText(userInfo.getZhibuname());
							gongweiView.setText(userInfo.getParentzhibuname());

							SharedPreferences.Editor editor = userPreferences
									.edit();
							// These keys, including "danwei" for the work unit and "idnum" for the
							// full unmasked ID, are exactly the ones the fallback branches read
							// back, so renaming one here breaks the offline display.
							editor.putString("username", userInfo.getUsername());
							editor.putString("zhibuid", userInfo.getZhibuid());
							editor.putString("userid", userInfo.getId());
							editor.putString("name", userInfo.getName());
							editor.putString("idnum",
									userInfo.getIdnumber());
							editor.putString("tel", userInfo.getTel());
							editor.putString("danwei",
									userInfo.getWorkunit());
							editor.putString("zhiwu", userInfo.getZhiwu());
							editor.putString("address", userInfo.getAddress());
							editor.putString("zhibuname",
									userInfo.getZhibuname());
							editor.putString("parentzhibuname",
									userInfo.getParentzhibuname());
							editor.putString("shequid",
									userInfo.getShequid());
							editor.putString("token",
									userInfo.getToken());
							editor.putString("type",
									userInfo.getType());
							editor.putString("shequname",
									userInfo.getShequname());

							editor.commit();
							// After a successful fetch, the "business" and "qunzhong" preference
							// files are both emptied, leaving only the "user" profile cached.
							SharedPreferences shanghuPreferences = getSharedPreferences(
									"business", MODE_PRIVATE);
							SharedPreferences.Editor shanghueditor = shanghuPreferences
									.edit();
							shanghueditor.clear().commit();

							SharedPreferences qunzhongPreference = getSharedPreferences(
									"qunzhong", MODE_PRIVATE);
							SharedPreferences.Editor qunzhongeditor = qunzhongPreference
									.edit();
							qunzhongeditor.clear().commit();

							// This broadcast has no "out" extra, unlike the one sent by the
							// sign-out button.
							Intent intent = new Intent("login_success");
							intent.putExtra("role", 0);
							sendBroadcast(intent);
						} else {
							progressDialog.dismiss();
							Toast.makeText(UserInfoActivity.this, "获取个人信息失败",
									Toast.LENGTH_LONG).show();
							// This fallback shows values saved by an earlier successful fetch; a
							// key that was never saved gives null, which TextView shows as empty
							// text.
							accountView.setText(userPreferences.getString(
									"username", null));
							telView.setText(userPreferences.getString("tel",
									null));
							addressView.setText(userPreferences.getString(
									"address", null));
							workunitView.setText(userPreferences.getString(
									"danwei", null));

							// The default is "" rather than null, so the length check below runs
							// on an empty value without failing.
							String idnum = userPreferences.getString("idnum",
									"");
							if (idnum.length() < 8) {
								idnumberView.setText(idnum);
							} else {
								idnumberView.setText(idnum.substring(0, 6)
										+ "******"
										+ idnum.substring(idnum.length() - 2));
							}

							zhiwuView.setText(userPreferences.getString("zhiwu",
									null));
							zhibuView.setText(userPreferences.getString(
									"zhibuname", null));
							gongweiView.setText(userPreferences.getString(
									"parentzhibuname", null));

						}
					}

					@Override
					public void onHttpError(String error) {
						// A network failure uses the same cached-value fallback as a non-1 status,
						// but shows the error text from the handler instead of a fixed message.
						super.onHttpError(error);
						progressDialog.dismiss();
						Toast.makeText(UserInfoActivity.this, error,
								Toast.LENGTH_LONG).show();
						accountView.setText(userPreferences.getString(
								"username", null));
						telView.setText(userPreferences.getString("tel", null));
						addressView.setText(userPreferences.getString(
								"address", null));
						workunitView.setText(userPreferences.getString(
								"danwei", null));
						String idnum = userPreferences.getString("idnum", "");
						idnumberView.setText(idnum.length() < 8 ? idnum : idnum.substring(0, 6) + "******" + idnum.substring(idnum.length() - 2));
						zhiwuView.setText(userPreferences.getString("zhiwu",
								null));
						zhibuView.setText(userPreferences.getString(
								"zhibuname", null));
						gongweiView.setText(userPreferences.getString(
								"parentzhibuname", null));
					}
				});

	}
}
