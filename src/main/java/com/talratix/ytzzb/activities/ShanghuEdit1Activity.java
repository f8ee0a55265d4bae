/*
 * Lets a merchant register, or resubmit a rejected registration, by filling in a form and sending
 * it to the server with photos. The street and community pickers fetch lists over HTTP, show them
 * in drop-down popups and keep the choice in currentDepart1 and currentDepart2. The location
 * screen and the photo picker return through onActivityResult, which shows each chosen image and
 * records its file path only once the image has loaded. The confirm button checks the fields in a
 * fixed order and then calls uploadShanghuInfo. That method posts text and file parameters and, on
 * success, saves the returned merchant into the "business" preferences, clears other role data,
 * broadcasts the login and finishes.
 */
package com.talratix.ytzzb.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.ytzzb.entities.ShanghuEntity;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.ShanghuInfoDialog;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finishes with result 0 when the back button is pressed, and with result 1 after a successful
 * submission once its info dialog has been dismissed.
 */
public class ShanghuEdit1Activity extends UMActivity {

	/**
	 * Relative endpoint paths handed to HttpClient; MODI_URL serves a resubmission after rejection
	 * and REG_URL a first registration.
	 */
	final String MODI_URL = "Shanghu/modi"; // 修改商户
	final String REG_URL = "Shanghu/reg"; // 注册商户
	final String JIEDAO_BASE_URL = "Shequ/getall"; // 获取全部街道
	final String SHEQU_BASE_URL = "Shequ/getsq"; // 获取街道下的社区

	ImageView zhizhaoView; // 营业执照
	ImageView idcard1View; // 身份证
	ImageView idcard2View; // 身份证
	ImageView addressPicView; // 地址显示

	PopupWindow businessTypeWindow; // 行业选择窗口
	PopupWindow departWindow; // 街道/社区选择窗口
	EditText accountEdit; // 帐号
	EditText passwordEdit; // 密码
	EditText password1Edit; // 确认密码
	EditText telEdit; // 电话
	EditText locaEdit; // 定位后填写地址
	EditText nameEdit; // 商铺名称
	ImageButton locaButton; // 地图定位
	TextView topleftView; // 街道
	TextView toprightView; // 社区
	RelativeLayout topleftLayout; // 街道
	RelativeLayout toprightLayout; // 社区
	Button confirmButton; // 提交
	TextView typeView; // 行业类型
	TextView zhizhaoButton; // 行业执照按钮
	MyProgressDialog progressDialog;

	LatLng latLng; // 经纬度
	/**
	 * currentDepartDatas points at whichever of these two lists was loaded last. DepartAdapter and
	 * the popup's click handler both index into it, so it must be set before generateDepartWindow
	 * runs.
	 */
	ArrayList<ShequEntity> depart1Datas; // 街道数据
	ArrayList<ShequEntity> depart2Datas; // 社区数据
	ArrayList<ShequEntity> currentDepartDatas; // 当前显示的数据

	/**
	 * Seeded from the saved or default street and community. currentDepart2 becomes null while a
	 * newly chosen street's first community is being fetched, and that null blocks submission.
	 */
	ShequEntity currentDepart1; // 当前街道
	ShequEntity currentDepart2; // 当前社区

	/**
	 * 1-based index into businessTypes, with 0 meaning no trade chosen yet; picking 诊所 at list
	 * position 1 stores 2.
	 */
	int businessType = 0;
	/**
	 * File paths of the images to upload. Each is set only after its image loads into the matching
	 * view, and cleared if loading fails or is cancelled.
	 */
	String mapPicPath;
	String zhizhaoPath;
	String idcard1Path;
	String idcard2Path;

	/**
	 * Order matters: the 1-based position in this array is sent as hangyeid and read back from the
	 * saved "type" preference.
	 */
	final String[] businessTypes = new String[] { "商超", "诊所", "物业", "五金",
			"家政", "餐饮", "美容美发", "健康养生", "洗衣", "送水", "鲜花蛋糕", "管道疏通", "教育培训",
			"汽车服务", "其他" };

	/**
	 * Holds the merchant saved after a successful submission and supplies the prefilled values in
	 * reject mode.
	 */
	SharedPreferences shanghuPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shanghuedit1);

		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText("商户信息");

		ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});

		// The last chosen street and community come from the "depart" preferences, falling back to
		// fixed default names and ids when none are saved.
		SharedPreferences departPreferences = getSharedPreferences("depart",
				Context.MODE_PRIVATE);
		String jiedao = departPreferences.getString("jiedao", "世回尧");
		String jiedaoid = departPreferences.getString("jiedaoid", "4");
		String shequ = departPreferences.getString("shequ", "世秀社区");
		String shequid = departPreferences.getString("shequid", "27");

		progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
		progressDialog.setMessageText("正在加载...");

		shanghuPreferences = getSharedPreferences("business",
				Context.MODE_PRIVATE);

		accountEdit = (EditText) findViewById(R.id.shanghuedit1_account);
		passwordEdit = (EditText) findViewById(R.id.shanghuedit1_password);
		password1Edit = (EditText) findViewById(R.id.shanghuedit1_password1);
		locaEdit = (EditText) findViewById(R.id.shanghuedit1_address);
		nameEdit = (EditText) findViewById(R.id.shanghuedit1_name);
		telEdit = (EditText) findViewById(R.id.shanghuedit1_tel);
		typeView = (TextView) findViewById(R.id.shanghuedit1_type);
		topleftView = (TextView) findViewById(R.id.shanghuedit1_jiedaoshequ_left_text);
		toprightView = (TextView) findViewById(R.id.shanghuedit1_jiedaoshequ_right_text);

		topleftLayout = (RelativeLayout) findViewById(R.id.shanghuedit1_jiedaoshequ_left_layout);
		topleftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDepartList(1, null);

			}
		});

		toprightLayout = (RelativeLayout) findViewById(R.id.shanghuedit1_jiedaoshequ_right_layout);
		toprightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentDepart1 == null) {
					Toast.makeText(ShanghuEdit1Activity.this, "请先选择街道", Toast.LENGTH_LONG)
							.show();
				} else {
					loadDepartList(2, currentDepart1.getId());
				}

			}
		});

		// Streets carry their label in name and communities in username, so the two seeded
		// entities fill different fields.
		currentDepart1 = new ShequEntity();
		currentDepart1.setId(jiedaoid);
		currentDepart1.setName(jiedao);

		currentDepart2 = new ShequEntity();
		currentDepart2.setId(shequid);
		currentDepart2.setJiedaoid(jiedaoid);
		currentDepart2.setUsername(shequ);

		topleftView.setText(currentDepart1.getName());
		toprightView.setText(currentDepart2.getUsername());

		typeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				generateBusinessTypeWindow();
			}
		});

		locaButton = (ImageButton) findViewById(R.id.shanghuedit1_locabtn);
		locaButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the locate button and the address picture open SelectLocationActivity with
				// request code 1; onActivityResult reads its result only when the result code is
				// 1.
				Intent intent = new Intent(ShanghuEdit1Activity.this,
						SelectLocationActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		addressPicView = (ImageView) findViewById(R.id.shanghuedit1_address_pic);
		addressPicView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShanghuEdit1Activity.this,
						SelectLocationActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		zhizhaoView = (ImageView) findViewById(R.id.shanghuedit1_zhizhao);
		zhizhaoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The licence image goes through the runtime permission check first, while the
				// licence button and the ID card images open the picker directly. The tag 0, 1 or
				// 2 travels through the picker and selects the target view.
				checkPermission(0);
			}
		});

		zhizhaoButton = (TextView) findViewById(R.id.shanghuedit1_pic_zhizhao);
		zhizhaoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openPhotoPicker(0);
			}
		});

		idcard1View = (ImageView) findViewById(R.id.shanghuedit1_idcard1);
		idcard2View = (ImageView) findViewById(R.id.shanghuedit1_idcard2);
		idcard1View.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				openPhotoPicker(1);

			}
		});

		idcard2View.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openPhotoPicker(2);

			}
		});

		// In reject mode the form is refilled from the saved merchant, with account and shop name
		// locked. A saved type "3" gives businessType 3 and the label at index 2, 物业. Passwords
		// and the map location start empty, because mapPicPath and latLng begin null.
		if (getIntent().getBooleanExtra("reject", false)) {
			accountEdit.setText(shanghuPreferences.getString("username", null));
			accountEdit.setEnabled(false);
			telEdit.setText(shanghuPreferences.getString("tel", null));
			locaEdit.setText(shanghuPreferences.getString("address", null));
			nameEdit.setText(shanghuPreferences.getString("name", null));
			nameEdit.setEnabled(false);
			businessType = Integer.parseInt(shanghuPreferences.getString(
					"type", "0"));
			typeView.setText(businessTypes[businessType - 1]);
		}

		confirmButton = (Button) findViewById(R.id.shanghuedit1_confirm);

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in this order and only the first failing one is shown. The password
				// pair must be non-empty and equal, and submission also needs a chosen trade, a
				// loaded map picture with coordinates, and a community.
				if (accountEdit.getText() == null
						|| accountEdit.getText().toString().length() == 0) {
					Toast.makeText(ShanghuEdit1Activity.this, "请输入账号",
							Toast.LENGTH_SHORT).show();
				} else if (passwordEdit.getText() == null
						|| passwordEdit.getText().toString().length() == 0) {
					Toast.makeText(ShanghuEdit1Activity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else if (password1Edit.getText() == null
						|| password1Edit.getText().toString().length() == 0) {
					Toast.makeText(ShanghuEdit1Activity.this, "请再次输入密码",
							Toast.LENGTH_SHORT).show();
				} else if (!password1Edit.getText().toString()
						.equals(passwordEdit.getText().toString())) {
					Toast.makeText(ShanghuEdit1Activity.this, "两次输入的密码不一致",
							Toast.LENGTH_SHORT).show();
				} else if (nameEdit.getText() == null
						|| nameEdit.getText().toString().length() == 0) {
					Toast.makeText(ShanghuEdit1Activity.this, "请输入店名",
							Toast.LENGTH_SHORT).show();
				} else if (telEdit.getText() == null
						|| telEdit.getText().toString().length() == 0) {
					Toast.makeText(ShanghuEdit1Activity.this, "请输入电话",
							Toast.LENGTH_SHORT).show();
				} else if (businessType == 0) {
					Toast.makeText(ShanghuEdit1Activity.this, "请选择行业",
							Toast.LENGTH_SHORT).show();
				} else if (locaEdit.getText() == null
						|| locaEdit.getText().toString().length() == 0) {
					Toast.makeText(ShanghuEdit1Activity.this, "请输入地址",
							Toast.LENGTH_SHORT).show();
				} else if (mapPicPath == null || latLng == null) {
					Toast.makeText(ShanghuEdit1Activity.this, "请添加地图定位信息",
							Toast.LENGTH_SHORT).show();
				} else if (currentDepart2 == null) {
					Toast.makeText(ShanghuEdit1Activity.this, "请选择所在街道/社区",
							Toast.LENGTH_SHORT).show();
				} else {

					uploadShanghuInfo();

				}

			}
		});

	}

	private void uploadShanghuInfo() {

		// A dialog separate from the loading dialog held in the field; both HTTP callbacks dismiss
		// it.
		final MyProgressDialog progressDialog = new MyProgressDialog(this,
				R.style.ProgressDialog);
		progressDialog.setMessageText("正在上传...");
		progressDialog.show();

		HashMap<String, String> params = new HashMap<String, String>();
		// Keys are the server's field names: hangyeid carries the 1-based trade index and shequid
		// the chosen community id.
		params.put("username", accountEdit.getText().toString());
		params.put("password", passwordEdit.getText().toString());
		params.put("name", nameEdit.getText().toString());
		params.put("tel", telEdit.getText().toString());
		params.put("address", locaEdit.getText().toString());
		params.put("hangyeid", String.valueOf(businessType));
		// Coordinates are sent with exactly eight decimals, so 36.1234 becomes "36.12340000".
		params.put("latitude", new DecimalFormat("#.00000000")
				.format(latLng.latitude));
		params.put("longitude", new DecimalFormat("#.00000000")
				.format(latLng.longitude));
		params.put("shequid", currentDepart2.getId());

		// Licence and ID card photos are optional and added only when a path was recorded. The map
		// picture is always added because validation already required it.
		HashMap<String, String> fileparams = new HashMap<String, String>();
		if (zhizhaoPath != null && zhizhaoPath.length() > 0)
			fileparams.put("zhizhaoimg", zhizhaoPath);
		if (idcard1Path != null && idcard1Path.length() > 0)
			fileparams.put("farenimga", idcard1Path);
		if (idcard2Path != null && idcard2Path.length() > 0)
			fileparams.put("farenimgb", idcard2Path);
		fileparams.put("addrimg", mapPicPath);

		String url;
		// A resubmission flags shenhe as 1 and identifies the existing merchant by the saved
		// businessid.
		if (getIntent().getBooleanExtra("reject", false)) {
			params.put("shenhe", "1");
			params.put("shid", shanghuPreferences.getString("businessid", null));
			url = MODI_URL;
		} else {
			url = REG_URL;
		}

		HttpClient.getInstance(this).regShanghu(url, params, fileparams,
				new HttpHandler() {
					@Override
					public void onHttpSuccess(String response) {
						super.onHttpSuccess(response);
						progressDialog.dismiss();

						// The reply is a JSON object whose status 1 means success; any other
						// status shows its info string instead.
						JsonObject jsonObject = new JsonParser().parse(response)
								.getAsJsonObject();
						// Preferences are written inside the dismiss listener, so nothing is
						// stored and the screen stays open until the user closes the info dialog.
						if (jsonObject.get("status").getAsInt() == 1) { // 提交成功，关闭提示框后保存商户信息
							final ShanghuEntity shanghuEntity = new Gson()
									.fromJson(jsonObject.get("shanghu"),
											ShanghuEntity.class);

							ShanghuInfoDialog shanghuInfoDialog = new ShanghuInfoDialog(ShanghuEdit1Activity.this);
							shanghuInfoDialog.show();

							shanghuInfoDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											SharedPreferences.Editor editor = shanghuPreferences
													.edit();
											editor.putString("businessid",
													shanghuEntity.getId());
											editor.putString("username",
													shanghuEntity.getUsername());
											editor.putString("name",
													shanghuEntity.getName());
											editor.putString("tel",
													shanghuEntity.getTel());
											editor.putString("type",
													shanghuEntity.getHangyeid());
											editor.putString("address",
													shanghuEntity.getAddress());
											editor.putString("lat",
													shanghuEntity.getLatitude());
											editor.putString(
													"lon",
													shanghuEntity
															.getLongitude());
											editor.putString("zhizhao",
													shanghuEntity
															.getZhizhaoimg());
											editor.putString("idcard1",
													shanghuEntity
															.getFarenimga());
											editor.putString("idcard2",
													shanghuEntity
															.getFarenimgb());
											editor.putString("ditu",
													shanghuEntity.getAddrimg());
											// The stored status is always "0" here, whatever the
											// server returned.
											editor.putString("status", "0");
											editor.putString(
													"shequname",
													shanghuEntity.getShequname());
											editor.putString("token",
													shanghuEntity.getToken());
                                            editor.putString("groupId",shanghuEntity.getGroupId());
											editor.commit();

											// The "user" and "qunzhong" preferences are emptied so
											// only the merchant role remains. The IM connection is
											// then opened, and a "login_success" broadcast with
											// role 1 tells listeners which role logged in.
											SharedPreferences userPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
											SharedPreferences.Editor usereditor = userPreferences.edit();
											usereditor.clear().commit();
											SharedPreferences qunzhongPreference = getSharedPreferences("qunzhong", Activity.MODE_PRIVATE);
											SharedPreferences.Editor qunzhongeditor = qunzhongPreference.edit();
											qunzhongeditor.clear().commit();
                                            ZZBApplication.getInstance().connectIM();

                                            Intent intent = new Intent("login_success");
                                            intent.putExtra("role", 1);
                                            sendBroadcast(intent);

											setResult(1);

											finish();

										}

									});
						} else {
							Toast.makeText(ShanghuEdit1Activity.this,
									jsonObject.get("info").getAsString(),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onHttpError(String error) {
						super.onHttpError(error);
						progressDialog.dismiss();
						Toast.makeText(ShanghuEdit1Activity.this, "提交信息失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectLocationActivity returns result 1 with the coordinates under "latlng" and a map
		// snapshot file path under "bitmap".
		if (requestCode == 1 && resultCode == 1) {
			latLng = data.getParcelableExtra("latlng");
			final String picPath = data.getStringExtra("bitmap");
			
			// latLng is kept at once, but mapPicPath is set only when the snapshot actually loads.
			// A failed image therefore also blocks submission through the mapPicPath check.
			ImageLoader.getInstance().displayImage("file://" + picPath,
					addressPicView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							
							mapPicPath=null;
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							
							mapPicPath=picPath;

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
							mapPicPath=null;
						}
					});

		}

		// Picker results arrive with request code 233 or 666. The "REQUEST_CODE" extra carries the
		// tag given to openPhotoPicker and selects the licence (0), front ID (1) or back ID (2).
		if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
			int pickrequestcode = data.getIntExtra("REQUEST_CODE", 0);
			if (data != null) {
				final List<String> photos = data
						.getStringArrayListExtra("SELECTED_PHOTOS");
				// The picker is limited to one photo, so only the first entry is used.
				if (pickrequestcode == 0) {
					
					ImageLoader.getInstance().displayImage("file://" + photos.get(0),
							zhizhaoView, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

									zhizhaoPath=null;
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

									zhizhaoPath=photos.get(0);

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

									zhizhaoPath=null;
								}
							});
				} else if (pickrequestcode == 1) {
					
					ImageLoader.getInstance().displayImage("file://" + photos.get(0),
							idcard1View, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

									idcard1Path=null;
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

									idcard1Path=photos.get(0);

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

									idcard1Path=null;
								}
							});
				} else if (pickrequestcode == 2) {
					
					ImageLoader.getInstance().displayImage("file://" + photos.get(0),
							idcard2View, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

									idcard2Path=null;
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

									idcard2Path=photos.get(0);

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

									idcard2Path=null;
								}
							});
				}

			}
			
			

		}

	}

	/**
	 * 显示选择行业
	 */
	private void generateBusinessTypeWindow() {
		// Built fresh on each tap. The popup takes typeView's width, and typeView has been laid
		// out by the time it can be clicked.
		ListView listView = new ListView(this);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		listView.setPadding(10, 0, 10, 0);
		listView.setAdapter(new BusinessTypeAdapter());
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typeView.setText(businessTypes[position]);
				// Stored 1-based so that 0 keeps meaning unchosen.
				businessType = position + 1;
				businessTypeWindow.dismiss();
			}
		});
		businessTypeWindow = new PopupWindow(listView, typeView.getWidth(),
				DensityUtil.dip2px(150));
		businessTypeWindow.setOutsideTouchable(true);
		// A background drawable together with outside touch and focus lets a tap outside the
		// popup, or the back key, close it.
		businessTypeWindow.setBackgroundDrawable(new BitmapDrawable());
		businessTypeWindow.setFocusable(true);
		businessTypeWindow.showAsDropDown(typeView);

	}

	/**
	 * Recompresses the image at path as JPEG on a background thread, lowering quality by 10 until
	 * it fits, then posts the bytes as the message obj to handler. Integer division makes the size
	 * test true only from 3 MiB upward: 3,500,000 bytes gives 3 and loops again, while 3,000,000
	 * gives 2 and stops.
	 */
	public void cQuality(final String path, final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path);
				int quality = 100;
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bOut);
				while (bOut.size() / 1024 / 1024 > 2) { // 如果压缩后大于2Mb，则提高压缩率，重新压缩
					quality -= 10; // 提高压缩率，每次降10
					bOut.reset(); // 重置bOut，即清空bOut
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bOut); // 重新压缩
				}

				Message message = handler.obtainMessage();
				message.obj = bOut.toByteArray();
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The request code given to requestPermissions is the picker tag (0, 1 or 2), so it is
		// passed straight on to choose which image is filled.
		// Every requested permission must be granted: at most storage and camera are requested,
		// so the first and the last result cover them.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
			openPhotoPicker(requestCode);

		} else {
			// Reached on any denial, and also when grantResults is empty, which Android reports
			// when the request is interrupted.
			Toast.makeText(this, "无法获取读取相册和相机的权限", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean shouldShowRequestPermissionRationale(
			@NonNull String permission) {
		// Reports no rationale for camera and storage. On API 23 and above, ActivityCompat asks
		// the activity, so checkPermission skips its empty rationale branch and makes the request;
		// any other permission reports true.
		switch (permission) {
			case Manifest.permission.CAMERA:

			case Manifest.permission.READ_EXTERNAL_STORAGE:

				return false;

			default:

				return true;
		}
	}

	// Android 6.0（API 23）及以上需要动态申请读取相册和相机权限
	private void checkPermission(int requestCode) {
		// Below API 23 permissions are granted at install time, so the picker opens at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// Any state other than DENIED counts as granted.
			final boolean isReadExternalStoragePermissionGranted = ContextCompat
					.checkSelfPermission(this,
							Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;
			final boolean isCameraPermissionGranted = ContextCompat
					.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED;

			if (isReadExternalStoragePermissionGranted
					&& isCameraPermissionGranted) {

				openPhotoPicker(requestCode);

			} else if ((ActivityCompat
					.shouldShowRequestPermissionRationale(this,
							Manifest.permission.READ_EXTERNAL_STORAGE))
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.CAMERA)) {
			} else {
				// 只申请尚未授予的权限
				ActivityCompat
						.requestPermissions(
								this,
								(!isReadExternalStoragePermissionGranted && !isCameraPermissionGranted) ? new String[] {
										Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.CAMERA }
										: new String[] { !isReadExternalStoragePermissionGranted
										? Manifest.permission.READ_EXTERNAL_STORAGE
										: Manifest.permission.CAMERA,

								}, requestCode);

			}
		} else {
			openPhotoPicker(requestCode);
		}

	}

	private void openPhotoPicker(int requestTag) {
		// Opens the picker for a single photo, with three columns, no preview and a camera tile.
		// The tag is passed as the picker's request code and comes back in the result's
		// "REQUEST_CODE" extra.
		PhotoPicker.builder().setRequestCode(requestTag).setPhotoCount(1)
				.setGridColumnCount(3).setPreviewEnabled(false)
				.setShowCamera(true).start(this);
	}

	/**
	 * type 1 shows streets under the left view and type 2 communities under the right. Both read
	 * from currentDepartDatas, which loadDepartList sets just before calling this.
	 */
	private void generateDepartWindow(final int type) {
		ListView listView = new ListView(this);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		listView.setAdapter(new DepartAdapter(type));
		listView.setBackgroundColor(Color.WHITE);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a street clears the community and fetches that street's first
				// community, so the pair stays consistent. Until the reply arrives, currentDepart2
				// is null and submission is refused.
				if (type == 1) {
					topleftView.setText(currentDepartDatas.get(position)
							.getName());
					currentDepart1 = currentDepartDatas.get(position);
					currentDepart2 = null;
					toprightView.setText("");
					selectFirstShequ(currentDepart1.getId());
				} else if (type == 2) {
					toprightView.setText(currentDepartDatas.get(position)
							.getUsername());
					currentDepart2 = currentDepartDatas.get(position);
				}
				departWindow.dismiss();

			}
		});

		// Sized to the street view's width for both types, and 250 dp tall.
		departWindow = new PopupWindow(listView, topleftView.getWidth(),
				DensityUtil.dip2px(250));
		departWindow.setOutsideTouchable(true);
		departWindow.setBackgroundDrawable(new BitmapDrawable());
		departWindow.setFocusable(true);
		if (type == 1) {
			departWindow.showAsDropDown(topleftView);
		}
		else if (type == 2) {
			departWindow.showAsDropDown(toprightView);
		}
	}

	/**
	 * 获取所选街道的第一个社区
	 * 
	 * @param parentid 街道id
	 */
	private void selectFirstShequ(String parentid) {
		// Uses the same endpoint as the community list but keeps only element 0. An empty array or
		// an HTTP error leaves currentDepart2 null and shows a toast.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jiedaoid", parentid);

		HttpClient.getInstance(this).get(SHEQU_BASE_URL, params,
				new HttpHandler() {
					@Override
					public void onHttpSuccess(String response) {
						super.onHttpSuccess(response);

						JsonArray jsonArray = new JsonParser().parse(response)
								.getAsJsonArray();
						if (jsonArray.size() > 0) {
							currentDepart2 = new Gson().fromJson(
									jsonArray.get(0), ShequEntity.class);

							toprightView.setText(currentDepart2.getUsername());
						} else {
							Toast.makeText(ShanghuEdit1Activity.this,
									"获取当前社区失败", Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onHttpError(String error) {
						super.onHttpError(error);
						Toast.makeText(ShanghuEdit1Activity.this, "获取当前社区失败",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * Shows the shared loading dialog, then fetches either the street list (type 1, no parameters)
	 * or the communities of parentid (type 2). It rebuilds the matching list from the JSON array,
	 * points currentDepartDatas at it and opens the popup. Each call starts a new list, so
	 * repeated taps never append duplicates; an error dismisses the dialog and opens no popup.
	 */
	private void loadDepartList(final int type, String parentid) {

		progressDialog.show();

		if (type == 1) {
			depart1Datas = new ArrayList<ShequEntity>();

			HttpClient.getInstance(this).get(JIEDAO_BASE_URL, null,
					new HttpHandler() {
						@Override
						public void onHttpSuccess(String response) {
							super.onHttpSuccess(response);

							JsonArray jsonArray = new JsonParser().parse(response)
									.getAsJsonArray();
							for (int i = 0; i < jsonArray.size(); i++) {
								ShequEntity shequEntity = new Gson().fromJson(
										jsonArray.get(i), ShequEntity.class);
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

							Toast.makeText(ShanghuEdit1Activity.this,
									"获取街道列表失败", Toast.LENGTH_LONG).show();
						}
					});
		} else if (type == 2) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jiedaoid", parentid);

			depart2Datas = new ArrayList<ShequEntity>();

			HttpClient.getInstance(this).get(SHEQU_BASE_URL, params,
					new HttpHandler() {
						@Override
						public void onHttpSuccess(String response) {
							super.onHttpSuccess(response);

							JsonArray jsonArray = new JsonParser().parse(response)
									.getAsJsonArray();
							for (int i = 0; i < jsonArray.size(); i++) {
								ShequEntity shequEntity = new Gson().fromJson(
										jsonArray.get(i), ShequEntity.class);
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

							Toast.makeText(ShanghuEdit1Activity.this,
									"获取社区列表失败", Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * Rows reuse depart_item and a ViewHolder cached in the view tag; inflation happens only when
	 * no recycled view is given.
	 */
	class BusinessTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return businessTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return businessTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.depart_item,
						null);

				ViewHolder holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.depart_item_title);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.titleView.setText(businessTypes[position]);
			return convertView;
		}
	}

	class DepartAdapter extends BaseAdapter {

		/**
		 * Only chooses the label field: 2 shows username (communities), any other value shows name
		 * (streets).
		 */
		int type = 0;

		public DepartAdapter(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			// Reads currentDepartDatas at call time rather than a copy, so it follows whichever
			// list was loaded last.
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
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.depart_item,
						null);

				ViewHolderDepart holder = new ViewHolderDepart();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.depart_item_title);

				convertView.setTag(holder);
			}

			ViewHolderDepart holder = (ViewHolderDepart) convertView.getTag();
			if (type == 2) {
				holder.titleView.setText(currentDepartDatas.get(position)
						.getUsername());
			} else {
				holder.titleView.setText(currentDepartDatas.get(position)
						.getName());
			}
			return convertView;
		}

	}

	class ViewHolderDepart {
		TextView titleView;
	}

	class ViewHolder {
		TextView titleView;
	}
}
