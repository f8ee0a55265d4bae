/*
 * Collects a title, body text and up to five optional photos for a promotional post, then submits
 * them through HttpClient.uploadFile. Each of the five image slots asks for camera and storage
 * permission with its own request code, 1 to 5. The shared permission listener turns a grant into
 * a one-photo picker launch that carries that code. onActivityResult then reads the code back from
 * the result to decide which slot's path and preview to fill. On submit, the title and content
 * must both be non-empty before pubInfo sends the text plus whichever slot paths are set. The
 * screen closes only when the server replies with status 1.
 */
package com.talratix.ytzzb.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouhuiPubActivity extends UMActivity {
	
	EditText titleEdit;
	EditText contentEdit;
	Button submitButton;
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	ImageView imageView5;
	MyProgressDialog progressDialog;
	
	/**
	 * Local file path for photo slot 1, and likewise for slots 2 to 5 below; each stays null until
	 * a photo is picked for that slot, and only non-empty paths are sent.
	 */
	String imagePath1;
	String imagePath2;
	String imagePath3;
	String imagePath4;
	String imagePath5;
	
	final String YOUHUI_PUB_URL = "Youhui/fabu";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mianfeipub);
		
		((TextView)findViewById(R.id.header_title)).setText("发布优惠信息");
		ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created once and reused on every submit; pubInfo shows it, and both HTTP callbacks
		// dismiss it.
		progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
		progressDialog.setMessageText("正在提交...");
		
		titleEdit = (EditText)findViewById(R.id.mianfei_pub_title);
		contentEdit = (EditText)findViewById(R.id.mianfei_pub_content);
		imageView1 = (ImageView)findViewById(R.id.mianfei_pub_img1);
		imageView2 = (ImageView)findViewById(R.id.mianfei_pub_img2);
		imageView3 = (ImageView)findViewById(R.id.mianfei_pub_img3);
		imageView4 = (ImageView)findViewById(R.id.mianfei_pub_img4);
		imageView5 = (ImageView)findViewById(R.id.mianfei_pub_img5);
		submitButton = (Button)findViewById(R.id.mianfei_pub_submit);

		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Title is checked before content, so with both empty only the title prompt
				// appears; only the length is tested, so whitespace-only text passes.
				if (titleEdit.getText() == null || titleEdit.getText().toString().length() == 0) {
					Toast.makeText(YouhuiPubActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
				} else {
					if (contentEdit.getText() == null || contentEdit.getText().toString().length() == 0) {
						Toast.makeText(YouhuiPubActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					} else {
						pubInfo();
					}
				}
			}
		});
		
		imageView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slot 1 uses request code 1, matching its position; that code is carried through
				// the permission result and the picker so the chosen photo returns to this slot.
				// When a rationale is due, only the explanation dialog is shown and the request is
				// not carried on.
				AndPermission.with(YouhuiPubActivity.this)
						.permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
						.requestCode(1).rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						permissionNo();
					}
				}).send();
			}
		});
		imageView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AndPermission.with(YouhuiPubActivity.this)
						.permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
						.requestCode(2).rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						permissionNo();
					}
				}).send();
			}
		});
		imageView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AndPermission.with(YouhuiPubActivity.this)
						.permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
						.requestCode(3).rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						permissionNo();
					}
				}).send();
			}
		});
		imageView4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AndPermission.with(YouhuiPubActivity.this)
						.permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
						.requestCode(4).rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						permissionNo();
					}
				}).send();
			}
		});
		imageView5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AndPermission.with(YouhuiPubActivity.this)
						.permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
						.requestCode(5).rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						permissionNo();
					}
				}).send();
			}
		});
	}
	
	/**
	 * Returns before showing the progress dialog when no business id is stored, so the dialog is
	 * not left open in that case. Otherwise it adds img1 to img5 only for slots with a non-empty
	 * path. For example, filling only slots 2 and 5 gives file keys img2 and img5, and with no
	 * photos a null file map is passed instead of an empty one.
	 */
	private void pubInfo() {
		String businessId = getSharedPreferences("business", Context.MODE_PRIVATE).getString("businessid", null);
		if (businessId == null) {
			Toast.makeText(YouhuiPubActivity.this, "无法识别商户信息，请重新登录", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("shanghuid", businessId);
		params.put("title", titleEdit.getText().toString());
		params.put("info", contentEdit.getText().toString());
		Map<String, String> fileparams = new HashMap<String, String>();
		if (imagePath1 != null && imagePath1.length() > 0) {
			fileparams.put("img1", imagePath1);
		}
		if (imagePath2 != null && imagePath2.length() > 0) {
			fileparams.put("img2", imagePath2);
		}
		if (imagePath3 != null && imagePath3.length() > 0) {
			fileparams.put("img3", imagePath3);
		}
		if (imagePath4 != null && imagePath4.length() > 0) {
			fileparams.put("img4", imagePath4);
		}
		if (imagePath5 != null && imagePath5.length() > 0) {
			fileparams.put("img5", imagePath5);
		}
		HttpClient httpClient = HttpClient.getInstance(YouhuiPubActivity.this);
		httpClient.uploadFile(YOUHUI_PUB_URL, params, fileparams.isEmpty() ? null : fileparams, new HttpHandler() {
			@Override
			public void onHttpError(String message) {
				super.onHttpError(message);
				progressDialog.dismiss();
				Toast.makeText(YouhuiPubActivity.this, "提交失败，请检查网络连接", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				progressDialog.dismiss();
				// The response is read as a JSON object with an integer status; only 1 closes the
				// screen, and any other value keeps the entered text and photos so the user can
				// retry.
				int status = new JsonParser().parse(response).getAsJsonObject().get("status").getAsInt();
				if (status == 1) {
					Toast.makeText(YouhuiPubActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(YouhuiPubActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Hands the system's permission result to AndPermission, which reports back through
		// listener with the same request code, which is the slot number.
		AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, listener);
	}
	
	/**
	 * Informational only: the button handler is empty, so closing the dialog starts no retry and
	 * no settings screen.
	 */
	private void permissionNo() {
		new AlertDialog.Builder(this)
				.setTitle("无法获取权限")
				.setMessage("无法获取读取相册或调用相机的权限，请在设置中允许应用读取本地存储和调用相机。")
				.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
	}
	
	/**
	 * Shared by all five slots; the requestCode it receives is the slot number set in the matching
	 * click handler.
	 */
	PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode) {
			openImagePicker(requestCode);
		}
		
		@Override
		public void onFailed(int requestCode) {
			permissionNo();
		}
	};
	
	/**
	 * Allows a single photo, with a camera option and no preview. The slot number is set as the
	 * picker's request code, and onActivityResult reads it back from the REQUEST_CODE extra.
	 */
	private void openImagePicker(int requestCode) {
		PhotoPicker.builder()
				.setRequestCode(requestCode)
				.setPhotoCount(1)
				.setGridColumnCount(3)
				.setPreviewEnabled(false)
				.setShowCamera(true)
				.start(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 233: photo picker, 666: photo preview
		if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
			List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
			// Default 0 matches no slot, so a result without this extra is ignored.
			int request = data.getIntExtra("REQUEST_CODE", 0);
			if (request == 1) {
				imagePath1 = photos.get(0);
				ImageLoader.getInstance().displayImage("file://" + imagePath1, imageView1);
			} else if (request == 2) {
				imagePath2 = photos.get(0);
				ImageLoader.getInstance().displayImage("file://" + imagePath2, imageView2);
			} else if (request == 3) {
				imagePath3 = photos.get(0);
				ImageLoader.getInstance().displayImage("file://" + imagePath3, imageView3);
			} else if (request == 4) {
				imagePath4 = photos.get(0);
				ImageLoader.getInstance().displayImage("file://" + imagePath4, imageView4);
			} else if (request == 5) {
				imagePath5 = photos.get(0);
				ImageLoader.getInstance().displayImage("file://" + imagePath5, imageView5);
			}
		}
	}
	
}
