/*
 * Lets a merchant publish a free-service post made of a title, a text body and up to five optional
 * photos. Each of the five image slots runs the same chain. A tap asks AndPermission for camera
 * and storage access, using the slot number 1 to 5 as the request code. The grant callback opens
 * PhotoPicker with that same code, and onActivityResult reads the code back from the result to
 * decide which path field and which view to fill. The submit button checks the two text fields,
 * then pubInfo uploads the texts, the stored merchant id and whichever photo paths are set in one
 * request, and closes the screen when the reply has a status of 1.
 */
package com.talratix.ytzzb.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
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

/**
 * Slot n always pairs imageViewn with imagePathn and request code n; the five slots are handled by
 * copied code that differs only in that number.
 */
public class MianfeiPubActivity extends UMActivity {

    EditText titleEdit;
    EditText contentEdit;
    ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    Button submitButton;

    /**
     * Local file paths of the chosen photos; each stays null until its slot is picked and is
     * overwritten when the slot is picked again, so only the latest choice for a slot is uploaded.
     */
    String imagePath1, imagePath2, imagePath3, imagePath4, imagePath5;

    /**
     * Created once in onCreate and shown for the whole upload; both HTTP callbacks dismiss it
     * before doing anything else.
     */
    MyProgressDialog progressDialog;

    final String MIANFEI_PUB_URL = "Mianfei/fabu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mianfeipub);

        TextView titleVie = (TextView)findViewById(R.id.header_title);
        titleVie.setText("发布免费服务");

        ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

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
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected: a title made only of spaces has a length above
                // zero and passes. The early return keeps pubInfo from running with a missing
                // title.
                if (titleEdit.getText() == null || titleEdit.getText().toString().length() == 0) {
                    Toast.makeText(MianfeiPubActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (contentEdit.getText() == null || contentEdit.getText().toString().length() == 0) {
                    Toast.makeText(MianfeiPubActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                // By this point both text fields hold at least one character; pubInfo still checks
                // the merchant id on its own.
                pubInfo();
            }
        });


        // Only asks for permission here; the picker opens later from listener.onSucceed, which
        // receives request code 1 and so routes the chosen photo to slot 1.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rationale callback shows the refusal dialog and does not call
                // rationale.resume(), so when the library asks for a rationale this tap ends at
                // the dialog and no picker opens.
                AndPermission.with(MianfeiPubActivity.this).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).requestCode(1)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int i, Rationale rationale) {
                                permissionNo();
                            }
                        }).send();
            }
        });

        // Same chain as slot 1 with request code 2; this number must match the branch for slot 2
        // in onActivityResult.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndPermission.with(MianfeiPubActivity.this).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).requestCode(2)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int i, Rationale rationale) {
                                permissionNo();
                            }
                        }).send();
            }
        });

        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndPermission.with(MianfeiPubActivity.this).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).requestCode(3)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int i, Rationale rationale) {
                                permissionNo();
                            }
                        }).send();
            }
        });

        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndPermission.with(MianfeiPubActivity.this).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).requestCode(4)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int i, Rationale rationale) {
                                permissionNo();
                            }
                        }).send();
            }
        });

        // Request code 5 is the highest slot number; onActivityResult has a branch for each code
        // from 1 to 5.
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndPermission.with(MianfeiPubActivity.this).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).requestCode(5)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int i, Rationale rationale) {
                                permissionNo();
                            }
                        }).send();
            }
        });
    }

    private void pubInfo() {
        // The merchant id is read from the private "business" preferences under the key
        // businessid. Without it nothing is sent and the progress dialog is never shown.
        String userId = getSharedPreferences("business", MODE_PRIVATE).getString("businessid", null);
        if (userId == null) {
            Toast.makeText(this, "无法识别商户信息，请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown only after the id check, so the early return above cannot leave it open.
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("shanghuid", userId);
        params.put("title", titleEdit.getText().toString());
        params.put("info", contentEdit.getText().toString());

        // Slots without a photo are left out. Picking only slots 2 and 4, for example, sends the
        // keys img2 and img4 and no img1, img3 or img5.
        Map<String, String> fileparams = new HashMap<>();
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

        // An empty file map is turned into null, so a post with no photos passes null to
        // uploadFile rather than an empty map.
        HttpClient.getInstance(this).uploadFile(MIANFEI_PUB_URL, params, fileparams.isEmpty() ? null : fileparams, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                progressDialog.dismiss();

                // The reply is read as a JSON object whose integer status decides the outcome. A
                // status of 1 shows a success toast and closes the screen; any other value keeps
                // the form filled so the user can submit again.
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                int status = jsonObject.get("status").getAsInt();
                if (status == 1) {
                    Toast.makeText(MianfeiPubActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                else {
                    Toast.makeText(MianfeiPubActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                progressDialog.dismiss();

                // A network failure also keeps the text and the picked photos, so a second tap on
                // submit resends the same data.
                Toast.makeText(MianfeiPubActivity.this, "提交失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // AndPermission matches the result to the pending request and calls listener.onSucceed or
        // onFailed with the original request code, which carries the slot number through the
        // system permission dialog.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, listener);
    }
    /**
     * Initialised as a field at construction, so it already exists when the first permission
     * result arrives.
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
     * Shared by the rationale path and the denial path. The button handler is empty, so the dialog
     * only closes and access must be granted in the system settings.
     */
    private void permissionNo () {
        new AlertDialog.Builder(this)
                .setTitle("无法获取权限")
                .setMessage("无法获取读取相册或调用相机的权限，请在设置中允许应用读取本地存储和调用相机。")
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    /**
     * The slot number travels as the picker's request code and comes back in the REQUEST_CODE
     * extra. A photo count of 1 means the result list is read at index 0 only.
     */
    private void openImagePicker(int code) {
        PhotoPicker.builder()
                .setRequestCode(code)
                .setPhotoCount(1)
                .setGridColumnCount(3)
                .setPreviewEnabled(false)
                .setShowCamera(true)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 233: photo picker result, 666: photo preview result
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // Holds the slot number given to setRequestCode in openImagePicker; the default 0
            // matches no branch, so no field changes.
            int request = data.getIntExtra("REQUEST_CODE", 0);
            if (request == 1) {
                imagePath1 = photos.get(0);
                ImageLoader.getInstance().displayImage("file://" + imagePath1, imageView1);
            }
            else if (request == 2) {
                imagePath2 = photos.get(0);
                ImageLoader.getInstance().displayImage("file://" + imagePath2, imageView2);
            }
            else if (request == 3) {
                imagePath3 = photos.get(0);
                ImageLoader.getInstance().displayImage("file://" + imagePath3, imageView3);
            }
            else if (request == 4) {
                imagePath4 = photos.get(0);
                ImageLoader.getInstance().displayImage("file://" + imagePath4, imageView4);
            }
            else if (request == 5) {
                imagePath5 = photos.get(0);
                ImageLoader.getInstance().displayImage("file://" + imagePath5, imageView5);
            }
        }

    }
}
