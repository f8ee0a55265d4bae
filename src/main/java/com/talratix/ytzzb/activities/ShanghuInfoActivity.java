/*
 * Shows a business profile screen: each time it comes to the front, it fetches the record for the
 * business id stored in the "business" preferences. That record fills the text fields, five square
 * pictures and a cover background. The numeric status in the record (0 to 3) sets the header
 * prompt and which action controls are visible, and the header prompt and edit button open edit
 * screens based on the same status. A successful fetch also rewrites the "business" preferences,
 * empties the "user" and "qunzhong" preferences, connects IM and broadcasts "login_success". When
 * the request fails, or the server reports a status other than 1, the screen is filled from those
 * cached "business" preferences instead.
 */
package com.talratix.ytzzb.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.ytzzb.entities.ShanghuEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

/**
 * All screen state lives in the view fields plus businessStatus, which the HTTP callbacks write
 * and the header click handler reads.
 */
public class ShanghuInfoActivity extends UMActivity {
    /**
     * Relative request path passed to HttpClient.get in updateBusinessStatus, together with a
     * single "shid" parameter holding the stored business id.
     */
    final String BUSINESS_INFO_URL = "Shanghu/getinfo";

    TextView telView;
    TextView addressView;
    TextView teseView;
    TextView detailView;
    ImageView picView0;
    ImageView picView1;
    ImageView picView2;
    ImageView picView3;
    ImageView picView4;

    /**
     * topImgLayout receives the cover image as its background, topImgTitleView shows the name, and
     * topImgTextView (bound to shanghuinfo_editview) shows the status prompt and is clickable.
     */
    RelativeLayout topImgLayout;
    TextView topImgTextView;
    TextView topImgTitleView;

    /**
     * Open MianfeiPubActivity and YouhuiPubActivity; a successful fetch shows them only for
     * statuses 1 and 3, and they are hidden when no business id is stored.
     */
    TextView mianfeiView;
    TextView youhuiView;

    /**
     * Last status parsed from the server or the cache: 0 shows "waiting for review", 1 prompts to
     * complete the info, 3 prompts to modify it, and 2 shows "review not passed". Starting at 0
     * means header taps do nothing until a status has been read.
     */
    int businessStatus = 0;
    /**
     * Shown only while the profile request is in flight; both HTTP callbacks dismiss it.
     */
    MyProgressDialog progressDialog;

    Button editButton;

    /**
     * Only binds views and installs click and layout listeners. No data is loaded here, because
     * onResume always follows onCreate and starts the fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shanghuinfo);
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        // The message reads "refreshing..." and is set once, since this dialog is reused on every
        // resume.
        progressDialog.setMessageText("正在刷新...");
        ((TextView)findViewById(R.id.header_title)).setText("商户信息");
        ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow reports RESULT_CANCELED, so a caller that started this screen for
                // a result always sees a cancel from it.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        telView = (TextView)findViewById(R.id.shanghuinfo_tel);
        addressView = (TextView)findViewById(R.id.shanghuinfo_address);
        teseView = (TextView)findViewById(R.id.shanghuinfo_tese);
        detailView = (TextView)findViewById(R.id.shanghuinfo_detail);
        picView0 = (ImageView)findViewById(R.id.shanghuinfo_pic0);
        picView1 = (ImageView)findViewById(R.id.shanghuinfo_pic1);
        picView2 = (ImageView)findViewById(R.id.shanghuinfo_pic2);
        picView3 = (ImageView)findViewById(R.id.shanghuinfo_pic3);
        picView4 = (ImageView)findViewById(R.id.shanghuinfo_pic4);

        topImgLayout = (RelativeLayout)findViewById(R.id.shanghuinfo_topimg);
        topImgTitleView = (TextView)findViewById(R.id.shanghuinfo_topimgtitle);
        topImgTextView = (TextView)findViewById(R.id.shanghuinfo_editview);
        mianfeiView = (TextView)findViewById(R.id.shanghuinfo_mianfei);
        youhuiView = (TextView)findViewById(R.id.shanghuinfo_youhui);

        mianfeiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both publish screens are started plainly, with no extras and no result expected.
                Intent intent = new Intent(ShanghuInfoActivity.this, MianfeiPubActivity.class);
                startActivity(intent);
            }
        });

        youhuiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShanghuInfoActivity.this, YouhuiPubActivity.class);
                startActivity(intent);
            }
        });

        // The edit button first asks for confirmation, warning that changing reviewed information
        // means waiting for review again. Only the positive button opens ShanghuEdit1Activity,
        // passing the boolean extra "reject" set to true; the negative button just closes the
        // dialog.
        editButton = (Button)findViewById(R.id.shanghuinfo_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShanghuInfoActivity.this);
                builder.setTitle("提醒");
                builder.setMessage("修改已审核信息后需重新等待审核");
                builder.setPositiveButton("修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("reject", true);
                        intent.setClass(ShanghuInfoActivity.this, ShanghuEdit1Activity.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // Only statuses 1 and 3 lead anywhere, both to ShanghuEdit2Activity; taps at status 0 or 2
        // are ignored. The status checked is whatever the most recent HTTP callback stored, so
        // before any callback runs it is 0.
        topImgTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (businessStatus == 0) {

                } else if (businessStatus == 1) {
                    Intent intent = new Intent(ShanghuInfoActivity.this, ShanghuEdit2Activity.class);
                    startActivity(intent);
                } else if (businessStatus == 3) {
                    Intent intent = new Intent(ShanghuInfoActivity.this, ShanghuEdit2Activity.class);
                    startActivity(intent);
                } else if (businessStatus == 2) {

                }
            }
        });

        // Keeps picView0 square by setting its height to its measured width. setLayoutParams
        // schedules another layout pass, which fires this listener again; the equality check
        // returns early on that pass, so the loop settles. Example: a measured width of 300 with
        // height 120 sets height to 300, then the next pass sees 300 == 300 and stops. The
        // listener is never removed, so it reruns on every layout of the tree and re-squares the
        // view if its width changes.
        picView0.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams lp =picView0.getLayoutParams();
                if (lp.height == picView0.getMeasuredWidth()) return;
                lp.height = picView0.getMeasuredWidth();
                picView0.setLayoutParams(lp);
            }
        });
        // Same square rule for picView1. Each view needs its own listener because each compares
        // against its own measured width.
        picView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams lp = picView1.getLayoutParams();
                if (lp.height == picView1.getMeasuredWidth()) return;
                lp.height = picView1.getMeasuredWidth();
                picView1.setLayoutParams(lp);
            }
        });
        // picView2 through picView4 follow the same square rule.
        picView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams lp = picView2.getLayoutParams();
                if (lp.height == picView2.getMeasuredWidth()) return;
                lp.height = picView2.getMeasuredWidth();
                picView2.setLayoutParams(lp);
            }
        });
        picView3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams lp = picView3.getLayoutParams();
                if (lp.height == picView3.getMeasuredWidth()) return;
                lp.height = picView3.getMeasuredWidth();
                picView3.setLayoutParams(lp);
            }
        });
        picView4.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams lp = picView4.getLayoutParams();
                if (lp.height == picView4.getMeasuredWidth()) return;
                lp.height = picView4.getMeasuredWidth();
                picView4.setLayoutParams(lp);
            }
        });
    }

    /**
     * Fetching here rather than in onCreate reloads the profile every time the screen returns to
     * the front, including after the edit and publish screens started from here close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateBusinessStatus();
    }

    /**
     * The business id comes only from the "business" preferences. Without it no request is made: a
     * toast says the information cannot be obtained, and the publish and edit controls are hidden,
     * while the text and pictures keep whatever they last showed.
     */
    private void updateBusinessStatus() {
        SharedPreferences preference = getSharedPreferences("business", MODE_PRIVATE);
        String businessid = preference.getString("businessid", null);
        if (businessid == null) {
            Toast.makeText(this, "无法获取商户信息", Toast.LENGTH_SHORT).show();
            mianfeiView.setVisibility(View.GONE);
            youhuiView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        } else {
            // Shown just before the asynchronous request; each of the two handler callbacks below
            // dismisses it.
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("shid", businessid+"");
            HttpClient.getInstance(this).get(BUSINESS_INFO_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String result) {
                    super.onHttpSuccess(result);
                    // Dismissed before parsing, so the dialog is closed on every later path. This
                    // includes the hand-off to onHttpError, which dismisses it again.
                    progressDialog.dismiss();
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    // A response whose "status" field is not 1 is treated like a failed request:
                    // onHttpError receives the whole body and the cached record is shown.
                    if (jsonObject.get("status").getAsInt() != 1) {
                        // The return stops the rest of this method from mapping a response that
                        // carries no valid record.
                        onHttpError(result);
                        return;
                    }
                    Gson gson = new Gson();
                    // The "shanghu" object in the response is mapped onto ShanghuEntity by Gson's
                    // default field-name matching.
                    ShanghuEntity shanghuEntity = gson.fromJson(jsonObject.get("shanghu"), ShanghuEntity.class);
                    // If a getter returns null, the TextView shows empty text.
                    telView.setText(shanghuEntity.getTel());
                    addressView.setText(shanghuEntity.getAddress());
                    teseView.setText(shanghuEntity.getTese());
                    detailView.setText(shanghuEntity.getDetail());
                    topImgTitleView.setText(shanghuEntity.getName());

                    // Status arrives as a string and is parsed here. A value outside 0 to 3 still
                    // becomes businessStatus, but it leaves the prompt text and control visibility
                    // as the previous refresh set them.
                    businessStatus = Integer.parseInt(shanghuEntity.getStatus());
                    if (businessStatus == 0) {
                        topImgTextView.setText("正在等待审核");
                        editButton.setVisibility(View.GONE);
                        mianfeiView.setVisibility(View.GONE);
                        youhuiView.setVisibility(View.GONE);
                    } else if (businessStatus == 1) {
                        topImgTextView.setText("完善商户信息");
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setText("修改已审核信息");
                        mianfeiView.setVisibility(View.VISIBLE);
                        youhuiView.setVisibility(View.VISIBLE);
                    } else if (businessStatus == 3) {
                        topImgTextView.setText("修改商户信息");
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setText("修改已审核信息");
                        mianfeiView.setVisibility(View.VISIBLE);
                        youhuiView.setVisibility(View.VISIBLE);
                    } else if (businessStatus == 2) {
                        topImgTextView.setText("审核未通过");
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setText("重新提交审核信息");
                        mianfeiView.setVisibility(View.GONE);
                        youhuiView.setVisibility(View.GONE);
                    }

                    //显示商户图片，没有就清空
                    if (shanghuEntity.getPic1() != null && shanghuEntity.getPic1().length()>0) {
                        // Server fields are numbered from 1 while the views are numbered from 0:
                        // pic1 fills picView0, and so on up to pic5 filling picView4.
                        ImageLoader.getInstance().displayImage(shanghuEntity.getPic1(), picView0);
                    } else {
                        picView0.setImageBitmap(null);
                    }

                    if (shanghuEntity.getPic2() != null && shanghuEntity.getPic2().length()>0) {
                        ImageLoader.getInstance().displayImage(shanghuEntity.getPic2(), picView1);
                    } else {
                        picView1.setImageBitmap(null);
                    }

                    if (shanghuEntity.getPic3() != null && shanghuEntity.getPic3().length() >0) {
                        ImageLoader.getInstance().displayImage(shanghuEntity.getPic3(), picView2);
                    } else {
                        picView2.setImageBitmap(null);
                    }

                    if (shanghuEntity.getPic4() != null && shanghuEntity.getPic4().length()>0) {
                        ImageLoader.getInstance().displayImage(shanghuEntity.getPic4(), picView3);
                    } else {
                        picView3.setImageBitmap(null);
                    }

                    if (shanghuEntity.getPic5() != null && shanghuEntity.getPic5().length() > 0) {
                        ImageLoader.getInstance().displayImage(shanghuEntity.getPic5(), picView4);
                    } else {
                        picView4.setImageBitmap(null);
                    }

                    if (shanghuEntity.getCover() != null && shanghuEntity.getCover().length() >0) {
                        // loadImage is used instead of displayImage because the target is a layout
                        // background, not an ImageView. Failure, cancellation or a null bitmap all
                        // fall back to ic_shanghu_topbg. With no cover URL, the background is not
                        // touched on this refresh.
                        ImageLoader.getInstance().loadImage(shanghuEntity.getCover(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                topImgLayout.setBackgroundResource(R.mipmap.ic_shanghu_topbg);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (bitmap != null) {
                                    Drawable drawable = new BitmapDrawable(bitmap);
                                    topImgLayout.setBackgroundDrawable(drawable);
                                } else {
                                    topImgLayout.setBackgroundResource(R.mipmap.ic_shanghu_topbg);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                topImgLayout.setBackgroundResource(R.mipmap.ic_shanghu_topbg);
                            }
                        });
                    }

                    //将本地信息设置为最新的
                    SharedPreferences businessPreference = getSharedPreferences("business", MODE_PRIVATE);
                    // The fresh record overwrites the cached keys one by one, including
                    // "businessid" taken from the server's id. onHttpError reads tel, address,
                    // tese, detail, name, status, pic1 to pic5 and cover back from these same
                    // keys, so the key names must match in both places.
                    SharedPreferences.Editor editor = businessPreference.edit();
                    editor.putString("businessid", shanghuEntity.getId());
                    editor.putString("username", shanghuEntity.getUsername());
                    editor.putString("name", shanghuEntity.getName());
                    editor.putString("tel", shanghuEntity.getTel());
                    editor.putString("type", shanghuEntity.getHangyeid());
                    editor.putString("address", shanghuEntity.getAddress());
                    editor.putString("lat", shanghuEntity.getLatitude());
                    editor.putString("lon", shanghuEntity.getLongitude());
                    editor.putString("zhizhao", shanghuEntity.getZhizhaoimg());
                    editor.putString("idcard1", shanghuEntity.getFarenimga());
                    editor.putString("idcard2", shanghuEntity.getFarenimgb());
                    editor.putString("ditu", shanghuEntity.getAddrimg());
                    editor.putString("tese", shanghuEntity.getTese());
                    editor.putString("detail", shanghuEntity.getDetail());
                    editor.putString("pic1", shanghuEntity.getPic1());
                    editor.putString("pic2", shanghuEntity.getPic2());
                    editor.putString("pic3", shanghuEntity.getPic3());
                    editor.putString("pic4", shanghuEntity.getPic4());
                    editor.putString("pic5", shanghuEntity.getPic5());
                    editor.putString("cover", shanghuEntity.getCover());
                    editor.putString("status", shanghuEntity.getStatus());
                    editor.putString("shequid", shanghuEntity.getShequid());
                    editor.putString("shequname", shanghuEntity.getShequname());
                    editor.putString("token", shanghuEntity.getToken());
                    editor.putString("groupId", shanghuEntity.getGroupId());
                    // commit writes synchronously, so the cache is complete before the stores
                    // below are cleared and the broadcast goes out.
                    editor.commit();

                    //清空个人信息
                    SharedPreferences userPreference = getSharedPreferences("user", MODE_PRIVATE);
                    // The "user" and "qunzhong" stores are emptied completely on every successful
                    // refresh, not just the first, leaving only the "business" store filled.
                    SharedPreferences.Editor shanghueditor = userPreference.edit();
                    shanghueditor.clear().commit();

                    SharedPreferences qunzhongPreference = getSharedPreferences("qunzhong", MODE_PRIVATE);
                    SharedPreferences.Editor qunzhongeditor = qunzhongPreference.edit();
                    qunzhongeditor.clear().commit();
                    //连接IM服务器
                    ZZBApplication.getInstance().connectIM();
                    // A normal broadcast with action "login_success" and int extra "role" = 1,
                    // delivered to any receiver registered for that action.
                    Intent intent = new Intent("login_success");
                    intent.putExtra("role", 1);
                    sendBroadcast(intent);
                }

                // The fallback path, entered when the request fails or from onHttpSuccess when
                // status is not 1. It only reads the "business" preferences and writes nothing
                // back. It leaves the visibility of mianfeiView and youhuiView as it was.
                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();

                    SharedPreferences shanghuPreferences = getSharedPreferences("business", MODE_PRIVATE);
                    // A missing "status" key defaults to "0", so with no cache the screen shows
                    // the waiting-for-review prompt and hides the edit button.
                    businessStatus = Integer.parseInt(shanghuPreferences.getString("status", "0"));
                    // Missing keys return null, which these TextViews show as empty text.
                    telView.setText(shanghuPreferences.getString("tel", null));
                    addressView.setText(shanghuPreferences.getString("address", null));
                    teseView.setText(shanghuPreferences.getString("tese", null));
                    detailView.setText(shanghuPreferences.getString("detail", null));
                    topImgTitleView.setText(shanghuPreferences.getString("name", null));
                    if (businessStatus == 0) {
                        topImgTextView.setText("正在等待审核");
                        editButton.setVisibility(View.GONE);
                    } else if (businessStatus == 1) {
                        topImgTextView.setText("完善商户信息");
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setText("修改已审核信息");
                    } else if (businessStatus == 3) {
                        topImgTextView.setText("修改商户信息");
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setText("修改已审核信息");
                    } else if (businessStatus == 2) {
                        editButton.setVisibility(View.VISIBLE);
                        topImgTextView.setText("审核未通过");
                        editButton.setText("修改已审核信息");
                    }

                    //显示商户图片，没有就清空
                    if (shanghuPreferences.getString("pic1", null) != null
                            && shanghuPreferences.getString("pic1", null).length() > 0) {
                        // Same index shift as in the success path: cached pic1 fills picView0, up
                        // to pic5 filling picView4. An absent or empty key clears the view.
                        ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic1", null), picView0);
                    } else {
                        picView0.setImageBitmap(null);
                    }

                    if (shanghuPreferences.getString("pic2", null) != null
                            && shanghuPreferences.getString("pic2", null).length() > 0) {
                        ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic2", null), picView1);
                    } else {
                        picView1.setImageBitmap(null);
                    }

                    if (shanghuPreferences.getString("pic3", null) != null
                            && shanghuPreferences.getString("pic3", null).length() > 0) {
                        ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic3", null), picView2);
                    } else {
                        picView2.setImageBitmap(null);
                    }

                    if (shanghuPreferences.getString("pic4", null) != null
                            && shanghuPreferences.getString("pic4", null).length() > 0) {
                        ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic4", null), picView3);
                    } else {
                        picView3.setImageBitmap(null);
                    }

                    if (shanghuPreferences.getString("pic5", null) != null
                            && shanghuPreferences.getString("pic5", null).length() > 0) {
                        ImageLoader.getInstance().displayImage(shanghuPreferences.getString("pic5", null), picView4);
                    } else {
                        picView4.setImageBitmap(null);
                    }

                    if (shanghuPreferences.getString("cover", null) != null
                            && shanghuPreferences.getString("cover", null).length() > 0) {
                        // The cached cover URL gets the same handling as the fresh one: a loaded
                        // bitmap becomes the background, and failure, cancellation or a null
                        // bitmap fall back to ic_shanghu_topbg.
                        ImageLoader.getInstance().loadImage(shanghuPreferences.getString("cover", null), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                topImgLayout.setBackgroundResource(R.mipmap.ic_shanghu_topbg);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (bitmap != null) {
                                    Drawable drawable = new BitmapDrawable(bitmap);
                                    topImgLayout.setBackgroundDrawable(drawable);
                                } else {
                                    topImgLayout.setBackgroundResource(R.mipmap.ic_shanghu_topbg);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                topImgLayout.setBackgroundResource(R.mipmap.ic_shanghu_topbg);
                            }
                        });
                    }
                }
            });
        }
    }
}
