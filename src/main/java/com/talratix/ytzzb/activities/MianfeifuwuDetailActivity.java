/*
 * Shows one free-service record passed in through the "data" extra, and fills in the merchant's
 * name, phone and address from a second request. onCreate reads the record and starts
 * getShanghuDetail. It then writes the title, creation time and text. For each of the five image
 * fields it either hides the view, or loads the image and sizes the view to fit. The merchant
 * request and the image loads run independently. A loading label is visible until the merchant
 * request succeeds; after a failure it shows a retry text, and a tap on it repeats the request.
 */
package com.talratix.ytzzb.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.MianfeiYouhui;
import com.talratix.ytzzb.entities.ShanghuEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The record in youhui is set once in onCreate and read again by getShanghuDetail on every retry.
 */
public class MianfeifuwuDetailActivity extends UMActivity {

    final String BUSINESS_INFO_URL = "Shanghu/getinfo";

    TextView shanghuView, titleView, timeView, contentView, telView, addressView, mLoadingView;
    ImageView imageView1, imageView2, imageView3, imageView4, imageView5;

    MianfeiYouhui youhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mianfeidetail);

        // Starts with the loading text; after this, only the getShanghuDetail callbacks and the
        // retry tap change it.
        mLoadingView = (TextView)findViewById(R.id.mianfei_detail_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only while the label shows the failure text set in onHttpError, compared
                // character for character, so both strings must change together. Taps during
                // loading do nothing, so a second request is not started while one is pending.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getShanghuDetail();
                }
            }
        });

        TextView titleVie = (TextView)findViewById(R.id.header_title);
        ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleVie.setText("免费服务");

        titleView = (TextView)findViewById(R.id.mianfei_detail_title);
        timeView = (TextView)findViewById(R.id.mianfei_detail_time);
        contentView = (TextView)findViewById(R.id.mianfei_detail_content);
        telView = (TextView)findViewById(R.id.mianfei_detail_tel);
        addressView = (TextView)findViewById(R.id.mianfei_detail_address);
        shanghuView = (TextView)findViewById(R.id.mianfei_detail_shanghu);
        imageView1 = (ImageView)findViewById(R.id.mianfei_detail_image1);
        imageView2 = (ImageView)findViewById(R.id.mianfei_detail_image2);
        imageView3 = (ImageView)findViewById(R.id.mianfei_detail_image3);
        imageView4 = (ImageView)findViewById(R.id.mianfei_detail_image4);
        imageView5 = (ImageView)findViewById(R.id.mianfei_detail_image5);

        // Must be assigned before getShanghuDetail runs, because that method reads the merchant id
        // from this record.
        youhui = (MianfeiYouhui)getIntent().getSerializableExtra("data");

        // Started before the fields below are filled; the reply arrives later through the callback
        // and only touches the merchant, phone and address views.
        getShanghuDetail();

        titleView.setText(youhui.getTitle());
        // ctime is a decimal string of seconds; times 1000 it becomes the milliseconds Date
        // expects, e.g. 1500000000 becomes 1500000000000. It is formatted in the device's default
        // time zone. A null or empty value leaves the time view as the layout set it.
        if (youhui.getCtime() != null && youhui.getCtime().length() > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = simpleDateFormat.format(new Date(Long.parseLong(youhui.getCtime()) * 1000));
            timeView.setText(dateStr);
        }
        contentView.setText(youhui.getInfo());

        // A non-empty URL makes the view visible and loads the bitmap with loadImage rather than
        // displayImage, so the height can be set before the bitmap is shown. A null or empty URL
        // hides the view so it takes no space.
        if (youhui.getImg1() != null && youhui.getImg1().length() > 0) {
            imageView1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg1(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure the view keeps its current layout height and shows the fallback
                    // picture instead.
                    imageView1.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The cast requires the view's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView1.getLayoutParams();
                    // The target width is the screen width minus 20dp, and the height keeps the
                    // picture's aspect ratio. If the screen is 1080 px and dip2px(20) returns 60,
                    // viewW is 1020; a 2040 by 1000 bitmap then gives whRate 2.0 and a height of
                    // 500 px.
                    float viewW = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float whRate = (float)loadedImage.getWidth() / viewW;
                    int viewH = (int)Math.round(loadedImage.getHeight() / whRate);
                    params.height = viewH;
                    imageView1.setLayoutParams(params);
                    imageView1.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        else {
            imageView1.setVisibility(View.GONE);
        }

        // Same steps as image 1, applied to the second field and imageView2; images 3 to 5 below
        // repeat them again.
        if (youhui.getImg2() != null && youhui.getImg2().length() > 0) {
            imageView2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg2(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView2.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView2.getLayoutParams();
                    float viewW = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float whRate = (float)loadedImage.getWidth() / viewW;
                    int viewH = (int)Math.round(loadedImage.getHeight() / whRate);
                    params.height = viewH;
                    imageView2.setLayoutParams(params);
                    imageView2.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        else {
            imageView2.setVisibility(View.GONE);
        }

        if (youhui.getImg3() != null && youhui.getImg3().length() > 0) {
            imageView3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg3(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView3.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView3.getLayoutParams();
                    float viewW = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float whRate = (float)loadedImage.getWidth() / viewW;
                    int viewH = (int)Math.round(loadedImage.getHeight() / whRate);
                    params.height = viewH;
                    imageView3.setLayoutParams(params);
                    imageView3.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        else {
            imageView3.setVisibility(View.GONE);
        }

        if (youhui.getImg4() != null && youhui.getImg4().length() > 0) {
            imageView4.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg4(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView4.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView4.getLayoutParams();
                    float viewW = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float whRate = (float)loadedImage.getWidth() / viewW;
                    int viewH = (int)Math.round(loadedImage.getHeight() / whRate);
                    params.height = viewH;
                    imageView4.setLayoutParams(params);
                    imageView4.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        else {
            imageView4.setVisibility(View.GONE);
        }

        // The fifth field ends the chain; any view whose URL is missing is GONE and takes no space
        // in the layout.
        if (youhui.getImg5() != null && youhui.getImg5().length() > 0) {
            imageView5.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg5(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageView5.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView5.getLayoutParams();
                    float viewW = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float whRate = (float)loadedImage.getWidth() / viewW;
                    int viewH = (int)Math.round(loadedImage.getHeight() / whRate);
                    params.height = viewH;
                    imageView5.setLayoutParams(params);
                    imageView5.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        else {
            imageView5.setVisibility(View.GONE);
        }
    }


    private void getShanghuDetail() {
        HashMap<String, String> params = new HashMap<>();
        // The merchant id from the record is sent as shid; each call, including each retry, issues
        // a new request.
        params.put("shid", youhui.getShanghuid());
        HttpClient.getInstance(this).get(BUSINESS_INFO_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                // The label is hidden as soon as any reply arrives; if the status is not 1, the
                // call into onHttpError shows it again with the retry text.
                mLoadingView.setVisibility(View.GONE);
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                if (jsonObject.get("status").getAsInt() != 1) {
                    // Passes the whole reply body as the error string, so a refusal from the
                    // server and a network failure look the same to the user.
                    onHttpError(response);
                    return;
                }
                // The shanghu member of the reply is mapped onto ShanghuEntity by Gson, and each
                // value is shown after a fixed label.
                ShanghuEntity shanghuEntity = new Gson().fromJson(jsonObject.get("shanghu"), ShanghuEntity.class);
                shanghuView.setText("商户:" + shanghuEntity.getName());
                telView.setText("电话:" + shanghuEntity.getTel());
                addressView.setText("地址:" + shanghuEntity.getAddress());
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // Makes the label visible again and sets the exact text that the click handler in
                // onCreate accepts as a retry trigger.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        });
    }
}
