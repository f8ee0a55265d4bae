/*
 * Shows one project that arrives in the intent under "newslist". It first fills the screen from
 * that copy, then from a fresh server detail, and two buttons call renling and cancelRenling.
 * onCreate binds the views, fills them and applies the button state for the project's status, then
 * calls getDetailFromNet. The success handler of getDetailFromNet replaces mNewListEntity and
 * repeats the same filling rules. Both actions send the current id with the user id stored in the
 * "user" preferences, and on a status of 1 they reload the detail. Contact details are masked
 * whenever no "userid" is stored.
 */
package com.talratix.ytzzb.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequXiangmu;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.HashMap;
import java.util.Map;

public class XiangmuDetailActivity extends UMActivity {
	/**
	 * Starts as the intent's copy and is replaced by each successful detail response. Every
	 * request reads its id from here.
	 */
	ShequXiangmu mNewListEntity;

	/**
	 * Relative endpoint paths passed to HttpClient.get along with the request parameters.
	 */
	final String DETAIL_BASE_URL = "Project/detail", RENLING_BASE_URL = "Project/receive",
			CANCEL_BASE_URL = "Project/cancel";

	TextView titleView, telView, addressView, requestuserView, contentView, lingqurenView, shequView;
	Button xiangmuButton, cancelButton;
	LinearLayout lingqurenLayout;
	ImageView lingqurenDivider;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangmudetail);
		Intent i = getIntent();
		mNewListEntity = (ShequXiangmu)i.getSerializableExtra("newslist");

		((TextView)findViewById(R.id.header_title)).setText("项目详情");
		ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView)findViewById(R.id.xiangmu_detail_title);
		telView = (TextView)findViewById(R.id.xiangmu_detail_tel);
		addressView = (TextView)findViewById(R.id.xiangmu_detail_address);
		requestuserView = (TextView)findViewById(R.id.xiangmu_detail_requestuser);
		contentView = (TextView)findViewById(R.id.xiangmu_detail_content);
		xiangmuButton = (Button)findViewById(R.id.xiangmu_detail_button);
		lingqurenView = (TextView)findViewById(R.id.xiangmu_detail_lingquren);
		lingqurenLayout = (LinearLayout)findViewById(R.id.xiangmu_detail_lingquren_layout);
		lingqurenDivider = (ImageView)findViewById(R.id.xiangmu_detail_lingquren_divider);
		cancelButton = (Button)findViewById(R.id.xiangmu_detail_cancel);
		shequView = (TextView)findViewById(R.id.xiangmu_detail_shequ);

		// When the "fuwu" extra is true, the action button and the row for the person who took the
		// project are hidden. The status branch below changes only the button's look, text and
		// clickability, so the button stays hidden, but status 1 still shows cancelButton.
		if(getIntent().getBooleanExtra("fuwu", false)) {
			xiangmuButton.setVisibility(View.GONE);
			lingqurenLayout.setVisibility(View.GONE);
			lingqurenDivider.setVisibility(View.GONE);
		} else {
			xiangmuButton.setVisibility(View.VISIBLE);
		}
		titleView.setText(mNewListEntity.getTitle());
		SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
		String uid = pref.getString("userid", null);
		// Without a stored user id, the phone and name are masked. An 11-character tel
		// "13812345678" keeps its first 7 characters and shows "1381234****", and 4 characters or
		// fewer show only "****". A name "Wang" becomes "W**", and an empty name gives "**"
		// through Math.min.
		if(uid == null || uid.length() == 0) {
			if(mNewListEntity.getTel().length() > 4) {
				telView.setText(mNewListEntity.getTel().substring(0, mNewListEntity.getTel().length() - 4) + "****");
			} else {
				telView.setText("****");
			}
			requestuserView.setText(mNewListEntity.getName().substring(0, Math.min(1, mNewListEntity.getName().length())) + "**");
		} else {
			telView.setText(mNewListEntity.getTel());
			requestuserView.setText(mNewListEntity.getName());
		}
		addressView.setText(mNewListEntity.getAddr());
		contentView.setText(mNewListEntity.getContent());
		shequView.setText(mNewListEntity.getShequname());
		// Status arrives as a string and is parsed here. The branches below handle 0 to 3; any
		// other value only greys the button and leaves its text and cancelButton unchanged.
		int t = Integer.valueOf(mNewListEntity.getStatus());
		// Login is checked again at click time rather than taken from uid above, so logging in
		// while this screen is open takes effect without reopening it.
		xiangmuButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
				String uid = pref.getString("userid", null);

				if(uid == null || uid.length() == 0) {
					showLoginAlert();
				} else {
					renling(uid);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
				String uid = pref.getString("userid", null);

				if(uid == null || uid.length() == 0) {
					showLoginAlert();
				} else {
					cancelRenling(uid);
				}
			}
		});
		// Status 0 is the only state that makes the action button clickable with the white-text
		// style. The row for the person who took the project is hidden in each of states 0 to 3.
		if(t == 0) {
			xiangmuButton.setClickable(true);
			xiangmuButton.setBackgroundResource(R.mipmap.yinyan_bg);
			xiangmuButton.setTextColor(Color.WHITE);
			xiangmuButton.setText("我要认领");
			xiangmuButton.setClickable(true);
			lingqurenLayout.setVisibility(View.GONE);
			lingqurenDivider.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		} else {
			xiangmuButton.setClickable(false);
			xiangmuButton.setBackgroundResource(R.mipmap.yinyan_bg_gray);
			xiangmuButton.setTextColor(Color.parseColor("#707070"));
			if(t == 1) {
				lingqurenLayout.setVisibility(View.GONE);
				lingqurenDivider.setVisibility(View.GONE);
				String lingquren;
				// getLingquren is used only when getLingqurenname is null, so an empty name does
				// not fall back.
				if(mNewListEntity.getLingqurenname() == null) {
					lingquren = mNewListEntity.getLingquren();
				} else {
					lingquren = mNewListEntity.getLingqurenname();
				}
				if(lingquren == null || lingquren.length() <= 0) {
					xiangmuButton.setText("该项目已被认领");
				} else {
					// Logged-out users see only the first character followed by "**". The length
					// check above keeps substring(0, 1) in range.
					if(uid == null || uid.length() == 0) {
						xiangmuButton.setText("该项目已被" + lingquren.substring(0, 1) + "**认领");
					} else {
						xiangmuButton.setText("该项目已被" + lingquren + "认领");
					}
				}
				// cancelButton is shown only for status 1. Its listener, set above, checks login
				// and calls cancelRenling.
				cancelButton.setVisibility(View.VISIBLE);
			} else if(t == 2) {
				lingqurenLayout.setVisibility(View.GONE);
				lingqurenDivider.setVisibility(View.GONE);
				xiangmuButton.setText("该项目已在进行中");
				cancelButton.setVisibility(View.GONE);
			} else if(t == 3) {
				lingqurenLayout.setVisibility(View.GONE);
				lingqurenDivider.setVisibility(View.GONE);
				String lingquren;
				if(mNewListEntity.getLingqurenname() == null) {
					lingquren = mNewListEntity.getLingquren();
				} else {
					lingquren = mNewListEntity.getLingqurenname();
				}
				if(lingquren == null || lingquren.length() <= 0) {
					xiangmuButton.setText("该项目已完成");
				} else {
					if(uid == null || uid.length() == 0) {
						xiangmuButton.setText("该项目已被" + lingquren.substring(0, 1) + "**完成");
					} else {
						xiangmuButton.setText("该项目已被" + lingquren + "完成");
					}
				}
				cancelButton.setVisibility(View.GONE);
			}
		}

		// Runs after the intent copy is displayed, so the screen has content while the request is
		// in flight. A successful response overwrites these values.
		getDetailFromNet();
	}

	/**
	 * Requests the detail for the current id. On success it reads the "project" object of the JSON
	 * response into a new ShequXiangmu, then refreshes the texts and button state using the same
	 * rules as onCreate. Errors go only to the HttpHandler base method.
	 */
	private void getDetailFromNet() {
		Map<String, String> params = new HashMap<>();
		params.put("id", mNewListEntity.getId());
		HttpClient.getInstance(XiangmuDetailActivity.this).get(DETAIL_BASE_URL, params, new HttpHandler() {
			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				JsonParser p = new JsonParser();
				JsonObject result = p.parse(response).getAsJsonObject();
				JsonObject data = result.get("project").getAsJsonObject();
				Gson gson = new Gson();
				// From here on, renling and cancelRenling use the id from this response.
				mNewListEntity = gson.fromJson(data, ShequXiangmu.class);
				titleView.setText(mNewListEntity.getTitle());
				addressView.setText(mNewListEntity.getAddr());
				contentView.setText(mNewListEntity.getContent());
				shequView.setText(mNewListEntity.getShequname());
				SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
				// The login state is read once per response and used both for masking and for the
				// button text.
				String uid = pref.getString("userid", null);
				if(uid == null || uid.length() == 0) {
					if(mNewListEntity.getTel().length() > 4) {
						telView.setText(mNewListEntity.getTel().substring(0, mNewListEntity.getTel().length() - 4)
								+ "****");
					} else {
						telView.setText("****");
					}
					requestuserView.setText(mNewListEntity.getName().substring(0, Math.min(1, mNewListEntity.getName().length())) + "**");
				} else {
					telView.setText(mNewListEntity.getTel());
					requestuserView.setText(mNewListEntity.getName());
				}
				int t = Integer.valueOf(mNewListEntity.getStatus());
				// Each refresh replaces the action button's listener. cancelButton keeps the
				// listener set in onCreate.
				xiangmuButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
						String uid = pref.getString("userid", null);

						if(uid == null || uid.length() == 0) {
							showLoginAlert();
						} else {
							renling(uid);
						}
					}
				});
				if(t == 0) {
					xiangmuButton.setClickable(true);
					xiangmuButton.setBackgroundResource(R.mipmap.yinyan_bg);
					xiangmuButton.setTextColor(Color.WHITE);
					xiangmuButton.setText("我要认领");
					xiangmuButton.setClickable(true);
					lingqurenLayout.setVisibility(View.GONE);
					lingqurenDivider.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
				} else {
					xiangmuButton.setClickable(false);
					xiangmuButton.setBackgroundResource(R.mipmap.yinyan_bg_gray);
					xiangmuButton.setTextColor(Color.parseColor("#707070"));
					if(t == 1) {
						lingqurenLayout.setVisibility(View.GONE);
						lingqurenDivider.setVisibility(View.GONE);
						String lingquren;
						if(mNewListEntity.getLingqurenname() == null) {
							lingquren = mNewListEntity.getLingquren();
						} else {
							lingquren = mNewListEntity.getLingqurenname();
						}
						if(lingquren == null || lingquren.length() <= 0) {
							xiangmuButton.setText("该项目已被认领");
						} else {
							if(uid == null || uid.length() == 0) {
								xiangmuButton.setText("该项目已被" + lingquren.substring(0, 1) + "**认领");
							} else {
								xiangmuButton.setText("该项目已被" + lingquren + "认领");
							}
						}
						cancelButton.setVisibility(View.VISIBLE);
					} else if(t == 2) {
						lingqurenLayout.setVisibility(View.GONE);
						lingqurenDivider.setVisibility(View.GONE);
						xiangmuButton.setText("该项目已在进行中");
						cancelButton.setVisibility(View.GONE);
					} else if(t == 3) {
						lingqurenLayout.setVisibility(View.GONE);
						lingqurenDivider.setVisibility(View.GONE);
						String lingquren;
						if(mNewListEntity.getLingqurenname() == null) {
							lingquren = mNewListEntity.getLingquren();
						} else {
							lingquren = mNewListEntity.getLingqurenname();
						}
						if(lingquren == null || lingquren.length() <= 0) {
							xiangmuButton.setText("该项目已完成");
						} else {
							if(uid == null || uid.length() == 0) {
								xiangmuButton.setText("该项目已被" + lingquren.substring(0, 1) + "**完成");
							} else {
								xiangmuButton.setText("该项目已被" + lingquren + "完成");
							}
						}
						cancelButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onHttpError(String error) {
				super.onHttpError(error);
			}
		});
	}

	/**
	 * Sends the project id and user id to RENLING_BASE_URL. Only a "status" of 1 triggers a reload
	 * through getDetailFromNet. Any other status, or an error, does nothing here beyond the
	 * HttpHandler base method.
	 */
	private void renling(String uid) {
		Map<String, String> params = new HashMap<>();
		params.put("id", mNewListEntity.getId());
		params.put("uid", uid);
		HttpClient.getInstance(XiangmuDetailActivity.this).get(RENLING_BASE_URL, params, new HttpHandler() {
			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				JsonParser p = new JsonParser();
				JsonObject result = p.parse(response).getAsJsonObject();
				if(result.get("status").getAsInt() == 1) {
					getDetailFromNet();
				}
			}

			@Override
			public void onHttpError(String error) {
				super.onHttpError(error);
			}
		});
	}

	/**
	 * Sends the same id and uid to CANCEL_BASE_URL. On status 1 it reloads the detail and shows
	 * the success message. Otherwise it shows the response's "info" text, and a transport error
	 * shows the error string.
	 */
	private void cancelRenling(String uid) {
		Map<String, String> params = new HashMap<>();
		params.put("id", mNewListEntity.getId());
		params.put("uid", uid);
		HttpClient.getInstance(XiangmuDetailActivity.this).get(CANCEL_BASE_URL, params, new HttpHandler() {
			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				JsonParser p = new JsonParser();
				JsonObject result = p.parse(response).getAsJsonObject();
				if(result.get("status").getAsInt() == 1) {
					getDetailFromNet();
					// Confirming this dialog finishes the activity, because showAlert matches this
					// exact text.
					showAlert("已取消认领");
				} else {
					showAlert(result.get("info").getAsString());
				}
			}

			@Override
			public void onHttpError(String error) {
				super.onHttpError(error);
				showAlert(error);
			}
		});
	}

	/**
	 * Offers to open LoginActivity. Nothing is retried afterwards, so the user taps the action
	 * again once logged in.
	 */
	private void showLoginAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent();
				i.setClass(XiangmuDetailActivity.this, LoginActivity.class);
				startActivity(i);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.setTitle("提醒");
		builder.setMessage("您尚未登录，请先登录。");
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showAlert(final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closing depends on the text alone, so changing the literal in cancelRenling
				// means changing it here too.
				if(message.equals("已取消认领")) {
					finish();
				}
			}
		});
		builder.create().show();
	}
}
