/*
 * Lets a merchant complete or edit their shop profile: phone, address, feature text, details, a
 * cover image and five shop photos, then uploads it all and stores the server's reply locally.
 * onCreate fills the form from the "business" preferences, and the stored status picks one of two
 * modes. Status 1 uses one five-photo picker and requires every field. Any other status lets each
 * thumbnail be replaced one at a time and sends only the slots that changed. Taps go through
 * checkPermission, which opens the picker directly or after a permission grant, and picker results
 * return through onActivityResult into the shared path fields. The confirm button validates, then
 * calls uploadShanghuInfo, whose success callback rewrites preferences, broadcasts a login and
 * finishes with result 1.
 */
package com.talratix.ytzzb.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.ytzzb.entities.ShanghuEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The caller gets RESULT_CANCELED from the back button and result code 1 after a successful save;
 * no data Intent is attached either way.
 */
public class ShanghuEdit2Activity extends UMActivity {

    /**
     * Relative endpoint passed to HttpClient.regShanghu together with the text map and the file
     * map.
     */
    final String MODI_URL = "Shanghu/modi";

    /**
     * Holds either the cover URL loaded from preferences or the local path of a newly picked
     * cover; only a value that does not start with "http" is uploaded.
     */
    String topImagePath;
    /**
     * picPath0 to picPath4 back thumbnails picView0 to picView4 and are uploaded as pic1 to pic5.
     * Each is set only once the single-photo pick has finished loading, is reset to null on
     * failure, and is read only when status is not 1.
     */
    String picPath0;
    String picPath1;
    String picPath2;
    String picPath3;
    String picPath4;
    /**
     * Multi-picker selection used in status 1; its order decides which thumbnail and which pic key
     * each file gets, and it is handed back to the picker as the preselection.
     */
    ArrayList<String> selectedPhotos;
    EditText telEdit;
    EditText addressEdit;
    EditText teseEdit;
    EditText detailEdit;
    Button confirmButton;
    ImageView topimgView;
    ImageView picView0;
    ImageView picView1;
    ImageView picView2;
    ImageView picView3;
    ImageView picView4;

    /**
     * Parsed from the stored "status" string; 1 means all images must be chosen at once, any other
     * value allows editing one slot at a time.
     */
    int shanghuStatus;

    /**
     * The "business" preference file supplies the form's initial values and the ids sent with the
     * upload, and it is rewritten after a successful save.
     */
    SharedPreferences shanghuPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shanghuedit2);

        TextView textView = (TextView) findViewById(R.id.header_title);
        textView.setText("完善商户信息");

        ImageView left_btn = (ImageView) findViewById(R.id.header_left_btn);
        left_btn.setImageResource(R.mipmap.btn_back);

        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED is 0, so the caller can tell this apart from the 1 set after
                // saving.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Must exist before any click or picker result arrives, because validation, updatePics and
        // onActivityResult all read it.
        selectedPhotos = new ArrayList<>();

        confirmButton = (Button) findViewById(R.id.shanghuedit2_confirm);
        telEdit = (EditText) findViewById(R.id.shanghuedit2_tel);
        addressEdit = (EditText) findViewById(R.id.shanghuedit2_address);
        teseEdit = (EditText) findViewById(R.id.shanghuedit2_tese);
        detailEdit = (EditText) findViewById(R.id.shanghuedit2_detail);
        topimgView = (ImageView) findViewById(R.id.shanghuedit2_topimg);
        picView0 = (ImageView) findViewById(R.id.shanghuedit2_pic0);
        picView1 = (ImageView) findViewById(R.id.shanghuedit2_pic1);
        picView2 = (ImageView) findViewById(R.id.shanghuedit2_pic2);
        picView3 = (ImageView) findViewById(R.id.shanghuedit2_pic3);
        picView4 = (ImageView) findViewById(R.id.shanghuedit2_pic4);

        topimgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 0 marks the cover; it follows the same permission path as the thumbnails
                // and returns to onActivityResult as REQUEST_CODE 0.
                checkPermission(0);
            }
        });

        // Keeps each thumbnail square by copying its measured width into its height. The listener
        // is never removed, so it runs on every layout pass; once height equals width it sets
        // nothing (each set would lay out again).
        picView0.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.view.ViewGroup.LayoutParams lp = picView0.getLayoutParams();
                if (lp.height == picView0.getMeasuredWidth()) return;
                lp.height = picView0.getMeasuredWidth();
                picView0.setLayoutParams(lp);
            }
        });

        picView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.view.ViewGroup.LayoutParams lp = picView1.getLayoutParams();
                if (lp.height == picView1.getMeasuredWidth()) return;
                lp.height = picView1.getMeasuredWidth();
                picView1.setLayoutParams(lp);
            }
        });

        picView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.view.ViewGroup.LayoutParams lp = picView2.getLayoutParams();
                if (lp.height == picView2.getMeasuredWidth()) return;
                lp.height = picView2.getMeasuredWidth();
                picView2.setLayoutParams(lp);
            }
        });

        picView3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.view.ViewGroup.LayoutParams lp = picView3.getLayoutParams();
                if (lp.height == picView3.getMeasuredWidth()) return;
                lp.height = picView3.getMeasuredWidth();
                picView3.setLayoutParams(lp);
            }
        });

        picView4.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.view.ViewGroup.LayoutParams lp = picView4.getLayoutParams();
                if (lp.height == picView4.getMeasuredWidth()) return;
                lp.height = picView4.getMeasuredWidth();
                picView4.setLayoutParams(lp);
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // In status 1 the tapped view does not matter: every tap opens the five-photo
                // picker (code 1), which replaces the whole set. Otherwise pic0 to pic4 map to
                // codes 10 to 14, so the result lands in that same slot.
                if (shanghuStatus == 1)
                    checkPermission(1);
                else if (v.getId() == R.id.shanghuedit2_pic0)
                    checkPermission(10);
                else if (v.getId() == R.id.shanghuedit2_pic1)
                    checkPermission(11);
                else if (v.getId() == R.id.shanghuedit2_pic2)
                    checkPermission(12);
                else if (v.getId() == R.id.shanghuedit2_pic3)
                    checkPermission(13);
                else if (v.getId() == R.id.shanghuedit2_pic4)
                    checkPermission(14);
            }
        };

        picView0.setOnClickListener(clickListener);
        picView1.setOnClickListener(clickListener);
        picView2.setOnClickListener(clickListener);
        picView3.setOnClickListener(clickListener);
        picView4.setOnClickListener(clickListener);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 also needs a cover and five picked photos. Images shown from stored
                // URLs do not count, only selectedPhotos does, and since the picker is capped at
                // five this means exactly five.
                if (shanghuStatus == 1) {
                    if (telEdit.getText() == null || telEdit.getText().toString().length() == 0) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请输入电话", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (addressEdit.getText() == null || addressEdit.getText().toString().length() == 0) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请输入地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (teseEdit.getText() == null || teseEdit.getText().toString().length() == 0) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请输入特色介绍", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (detailEdit.getText() == null || detailEdit.getText().toString().length() == 0) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请输入详细说明", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (topImagePath == null || topImagePath.length() == 0) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请选择封面照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (selectedPhotos.size() < 5) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请上传5张店铺照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Other statuses check only the four texts; images are optional, and only
                    // slots changed in this session are sent.
                    if (telEdit.getText() == null || telEdit.getText().toString().length() == 0) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请输入电话", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (addressEdit.getText() == null || addressEdit.getText().toString().length() == 0) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请输入地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (teseEdit.getText() == null || teseEdit.getText().toString().length() == 0) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请输入特色介绍", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (detailEdit.getText() == null || detailEdit.getText().toString().length() == 0) {
                        Toast.makeText(ShanghuEdit2Activity.this, "请输入详细说明", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached only when every check for the current status has passed.
                uploadShanghuInfo();
            }
        });

        // The listeners above read shanghuStatus only when clicked, and clicks are not delivered
        // before onCreate returns, so setting it here is early enough.
        shanghuPreferences = getSharedPreferences("business", MODE_PRIVATE);

        // A missing key gives status 1; a stored value that is not a number makes parseInt throw
        // NumberFormatException.
        shanghuStatus = Integer.parseInt(shanghuPreferences.getString("status", "1"));

        // A missing key returns null, which leaves the field empty.
        telEdit.setText(shanghuPreferences.getString("tel", null));
        addressEdit.setText(shanghuPreferences.getString("address", null));
        teseEdit.setText(shanghuPreferences.getString("tese", null));
        detailEdit.setText(shanghuPreferences.getString("detail", null));

        // Stored keys pic1 to pic5 go to picView0 to picView4. These images are only displayed;
        // they are not put into selectedPhotos or the picPath fields, so they are never uploaded
        // again.
        if (shanghuPreferences.getString("pic1", null) != null && shanghuPreferences.getString("pic1", null).length() > 0) {
            ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic1", null), picView0);
        }

        if (shanghuPreferences.getString("pic2", null) != null && shanghuPreferences.getString("pic2", null).length() > 0) {
            ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic2", null), picView1);
        }

        if (shanghuPreferences.getString("pic3", null) != null && shanghuPreferences.getString("pic3", null).length() > 0) {
            ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic3", null), picView2);
        }

        if (shanghuPreferences.getString("pic4", null) != null && shanghuPreferences.getString("pic4", null).length() > 0) {
            ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic4", null), picView3);
        }

        if (shanghuPreferences.getString("pic5", null) != null && shanghuPreferences.getString("pic5", null).length() > 0) {
            ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic5", null), picView4);
        }

        // A stored cover counts as the chosen cover for status-1 validation, but it starts with
        // "http", so it is not uploaded. It is drawn as the view's background, with a default
        // mipmap if loading fails.
        if (shanghuPreferences.getString("cover", null) != null && shanghuPreferences.getString("cover", null).length() > 0) {
            topImagePath = shanghuPreferences.getString("cover", null);
            ImageLoader.getInstance().loadImage(shanghuPreferences.getString("cover", null), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    topimgView.setBackgroundResource(R.mipmap.ic_shanghu_topimg);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Drawable d = new BitmapDrawable(bitmap);
                    topimgView.setBackgroundDrawable(d);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }

    }

    /**
     * Refreshes all five thumbnails from selectedPhotos, looking each view up by the resource name
     * shanghuedit2_pic0 to shanghuedit2_pic4.
     */
    private void updatePics() {
        for (int i = 0; i < 5; i++) {
            ImageView tview = (ImageView) findViewById(getResources().getIdentifier("shanghuedit2_pic" + i, "id", getPackageName()));
            // The first size() views show their file center-cropped, with a 10% thumbnail loaded
            // first. The rest are emptied, and that includes any stored image: with three photos,
            // pic0 to pic2 show files and pic3 and pic4 go blank.
            if (i < selectedPhotos.size()) {
                Uri uri = Uri.fromFile(new File(selectedPhotos.get(i)));
                Glide.with(this)
                        .load(uri)
                        .centerCrop()
                        .thumbnail(0.1f)
                        .placeholder(R.mipmap.__picker_ic_photo_black_48dp)
                        .error(R.mipmap.__picker_ic_broken_image_black_48dp)
                        .into(tview);
            } else {
                tview.setImageDrawable(new BitmapDrawable());
            }

        }
    }

    /**
     * Builds the text and file maps from the form and the stored ids, sends them with a progress
     * dialog showing, and handles the server's answer.
     */
    private void uploadShanghuInfo() {

        // Both stored ids are required; if either is missing, only a re-login toast is shown, with
        // no dialog and no request.
        if (shanghuPreferences.getString("businessid", null) == null || shanghuPreferences.getString("username", null) == null) {
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the request and dismissed first thing in both callbacks.
        final MyProgressDialog dialog = new MyProgressDialog(ShanghuEdit2Activity.this, R.style.ProgressDialog);
        dialog.setMessageText("正在上传...");
        dialog.show();

        final HashMap<String, String> params = new HashMap<>();
        // The server id is sent as "shid" and is read from the stored "businessid".
        params.put("shid", shanghuPreferences.getString("businessid", null));
        params.put("tel", telEdit.getText().toString());
        params.put("address", addressEdit.getText().toString());
        params.put("tese", teseEdit.getText().toString());
        params.put("detail", detailEdit.getText().toString());
        params.put("username", shanghuPreferences.getString("username", null));

        // Maps each upload field name to a local file path and is passed to regShanghu separately
        // from the text params.
        final HashMap<String, String> fileparams = new HashMap<>();

        // Status 1 sends a newly picked cover and every selected photo, numbered pic1 upward in
        // selection order; for example three photos would give pic1 to pic3. Validation has
        // already required five.
        if (shanghuStatus == 1) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                fileparams.put("pic" + (i + 1), selectedPhotos.get(i));
            }
            if (!topImagePath.startsWith("http")) fileparams.put("cover", topImagePath);
        } else {
            // Only slots picked in this session are added, with slot n mapped to key pic(n+1). For
            // example, if only picPath2 is set, the file map holds pic3 and possibly cover.
            if (picPath0 != null && picPath0.length() > 0) {
                fileparams.put("pic1", picPath0);
            }
            if (picPath1 != null && picPath1.length() > 0) {
                fileparams.put("pic2", picPath1);
            }
            if (picPath2 != null && picPath2.length() > 0) {
                fileparams.put("pic3", picPath2);
            }
            if (picPath3 != null && picPath3.length() > 0) {
                fileparams.put("pic4", picPath3);
            }
            if (picPath4 != null && picPath4.length() > 0) {
                fileparams.put("pic5", picPath4);
            }
            // A null check is needed here because this mode does not require a cover.
            if (topImagePath != null && !topImagePath.startsWith("http")) {
                fileparams.put("cover", topImagePath);
            }
        }

        HttpClient.getInstance(this).regShanghu(MODI_URL, params, fileparams, new HttpHandler() {
            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                dialog.dismiss();

                // The reply is read as a JSON object with an int "status"; on failure "info"
                // carries the message to show.
                JsonObject jObject = new JsonParser().parse(s).getAsJsonObject();

                if (jObject.get("status").getAsInt() == 1) {
                    // The whole merchant record from the reply replaces the stored one, including
                    // "status", so the next opening may use the other mode.
                    ShanghuEntity shanghu = new Gson().fromJson(jObject.get("shanghu"), ShanghuEntity.class);
                    SharedPreferences sharedPreferences = getSharedPreferences("business", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("businessid", shanghu.getId());
                    editor.putString("username", shanghu.getUsername());
                    editor.putString("name", shanghu.getName());
                    editor.putString("tel", shanghu.getTel());
                    editor.putString("type", shanghu.getHangyeid());
                    editor.putString("address", shanghu.getAddress());
                    editor.putString("lat", shanghu.getLatitude());
                    editor.putString("lon", shanghu.getLongitude());
                    editor.putString("zhizhao", shanghu.getZhizhaoimg());
                    editor.putString("idcard1", shanghu.getFarenimga());
                    editor.putString("idcard2", shanghu.getFarenimgb());
                    editor.putString("ditu", shanghu.getAddrimg());
                    editor.putString("tese", shanghu.getTese());
                    editor.putString("detail", shanghu.getDetail());
                    editor.putString("cover", shanghu.getCover());
                    editor.putString("pic1", shanghu.getPic1());
                    editor.putString("pic2", shanghu.getPic2());
                    editor.putString("pic3", shanghu.getPic3());
                    editor.putString("pic4", shanghu.getPic4());
                    editor.putString("pic5", shanghu.getPic5());
                    editor.putString("status", shanghu.getStatus());
                    editor.putString("token", shanghu.getToken());
                    editor.putString("groupId", shanghu.getGroupId());
                    editor.putString("shequname", shanghu.getShequname());
                    // commit writes synchronously, so the new values are stored before the
                    // broadcast below reaches any receiver.
                    editor.commit();

                    // The "user" and "qunzhong" preference files are cleared in full.
                    SharedPreferences userPreferences = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor usereditor = userPreferences.edit();
                    usereditor.clear().commit();

                    SharedPreferences qunzhongPreference = getSharedPreferences("qunzhong", MODE_PRIVATE);
                    SharedPreferences.Editor qunzhongeditor = qunzhongPreference.edit();
                    qunzhongeditor.clear().commit();

                    // Reconnects IM with the freshly stored data, then announces a login with role
                    // 1.
                    ZZBApplication.getInstance().connectIM();

                    Intent intent = new Intent("login_success");
                    intent.putExtra("role", 1);
                    sendBroadcast(intent);

                    Toast.makeText(ShanghuEdit2Activity.this, "提交成功", Toast.LENGTH_SHORT).show();

                    // Result 1 tells the caller the save succeeded.
                    setResult(1);
                    finish();

                } else {
                    // The dialog is already dismissed and the activity stays open, so the user can
                    // correct the form and submit again.
                    Toast.makeText(ShanghuEdit2Activity.this, jObject.get("info").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // Dismissed before the toast so the form becomes usable again.
                dialog.dismiss();
                Toast.makeText(ShanghuEdit2Activity.this, "提交信息失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from request codes 233 or 666 are handled; cancels and other
        // codes are ignored. The slot is taken from the REQUEST_CODE extra and compared with the
        // codes openPhotoPicker passes to setRequestCode. A missing extra defaults to 1, which is
        // the multi-photo path.
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            final List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (data.getIntExtra("REQUEST_CODE", 1) == 1) {
                // Replaces the selection rather than adding to it; a null list leaves it empty,
                // and every thumbnail is then cleared.
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                updatePics();
            } else if (data.getIntExtra("REQUEST_CODE", 1) == 0) {
                ImageLoader.getInstance().displayImage("file://" + photos.get(0), topimgView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        topImagePath = null;
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        topImagePath = photos.get(0);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        topImagePath = null;
                    }
                });
            } else if (data.getIntExtra("REQUEST_CODE", 1) == 10) {
                // Slot 0, uploaded as pic1; like the cover, the path is kept only after a
                // successful load.
                ImageLoader.getInstance().displayImage("file://" + photos.get(0), picView0, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        picPath0 = null;
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        picPath0 = photos.get(0);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        picPath0 = null;
                    }
                });
            } else if (data.getIntExtra("REQUEST_CODE", 1) == 11) {
                // Slot 1, uploaded as pic2.
                ImageLoader.getInstance().displayImage("file://" + photos.get(0), picView1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        picPath1 = null;
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        picPath1 = photos.get(0);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        picPath1 = null;
                    }
                });
            } else if (data.getIntExtra("REQUEST_CODE", 1) == 12) {
                // Slot 2, uploaded as pic3.
                ImageLoader.getInstance().displayImage("file://" + photos.get(0), picView2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        picPath2 = null;
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        picPath2 = photos.get(0);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        picPath2 = null;
                    }
                });
            } else if (data.getIntExtra("REQUEST_CODE", 1) == 13) {
                // Slot 3, uploaded as pic4.
                ImageLoader.getInstance().displayImage("file://" + photos.get(0), picView3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        picPath3 = null;
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        picPath3 = photos.get(0);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        picPath3 = null;
                    }
                });
            } else if (data.getIntExtra("REQUEST_CODE", 1) == 14) {
                // Slot 4, uploaded as pic5.
                ImageLoader.getInstance().displayImage("file://" + photos.get(0), picView4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        picPath4 = null;
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        picPath4 = photos.get(0);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        picPath4 = null;
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is the picker code passed to checkPermission, so a grant opens the
        // picker for the same slot. Every requested permission must be granted: at most storage
        // and camera are requested, so the first and the last result cover them.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
            openPhotoPicker(requestCode);
        } else {
            Toast.makeText(ShanghuEdit2Activity.this, "无法获取读取相册和相机的权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On API 23 and up, ActivityCompat.shouldShowRequestPermissionRationale calls this method, so
     * storage and camera always report false here and checkPermission goes straight to requesting
     * them.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.CAMERA:
                return false;
            default:
                return true;
        }
    }

    /**
     * requestCode is the picker code. Below Android M, or when both permissions are already
     * granted, the picker opens at once. Otherwise only the missing permissions are requested
     * under that same code, so onRequestPermissionsResult can open the right picker.
     */
    private void checkPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int readPermission = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE);
            final int cameraPermission = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA);
            // true while the permission is still missing
            final boolean isReadGranded = readPermission != PackageManager.PERMISSION_GRANTED;
            final boolean isCameraGranded = cameraPermission != PackageManager.PERMISSION_GRANTED;
            if (!isReadGranded && !isCameraGranded)
                openPhotoPicker(requestCode);
            else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.CAMERA)) {
                // This runs only when neither rationale check returns true; if one did, the tap
                // would do nothing, but the override above makes both false.
                String[] permission;
                // Both missing gives two entries; one missing gives only that one. For example,
                // with camera granted and storage denied the array is just READ_EXTERNAL_STORAGE.
                if (isReadGranded && isCameraGranded)
                    permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                else
                    permission = new String[]{
                            isReadGranded ?
                                    Manifest.permission.READ_EXTERNAL_STORAGE :
                                    Manifest.permission.CAMERA};

                ActivityCompat.requestPermissions(this, permission, requestCode);
            }
        } else {
            openPhotoPicker(requestCode);
        }
    }

    //打开照片选择
    private void openPhotoPicker(int requestCode) {
        // Code 1 allows up to five photos and preselects the current selection, so reopening the
        // picker edits the existing set.
        if (requestCode == 1) {
            PhotoPicker.builder()
                    .setRequestCode(requestCode)
                    .setPhotoCount(5)
                    .setGridColumnCount(3)
                    .setPreviewEnabled(false)
                    .setShowCamera(true)
                    .setSelected(selectedPhotos)
                    .start(this);
        } else {
            // Every other code (the cover 0 and slots 10 to 14) picks exactly one photo, with no
            // preselection.
            PhotoPicker.builder()
                    .setRequestCode(requestCode)
                    .setPhotoCount(1)
                    .setGridColumnCount(3)
                    .setPreviewEnabled(false)
                    .setShowCamera(true)
                    .start(this);
        }
    }

}
