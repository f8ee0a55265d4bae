/*
 * Shows one discount entry passed in the launching Intent under "data". Its title, formatted time,
 * text and up to five images come straight from that object, while the linked merchant's name,
 * phone and address are fetched from the server. onCreate binds the views, reads the entry, starts
 * getShanghuDetail and then fills the local fields; the merchant lines are filled only when the
 * HTTP handler reports success. The loading label doubles as a retry button: the error path sets a
 * failure text, and a click restarts the request only while that exact text is shown.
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

public class YouhuixinxiDetailActivity extends UMActivity {

    /**
     * Relative endpoint handed to HttpClient.get together with the single "shid" parameter built
     * in getShanghuDetail.
     */
    final String BUSINESS_INFO_URL = "Shanghu/getinfo";
    TextView mLoadingView, titleView,timeView,contentView,telView, addressView, shanghuView;
    ImageView imageView1,imageView2, imageView3, imageView4, imageView5;
    /**
     * Assigned from the Intent in onCreate before the first request, and read again on every
     * retry, so getShanghuDetail must never run before this is set.
     */
    MianfeiYouhui youhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mianfeidetail);

        mLoadingView = (TextView) findViewById(R.id.mianfei_detail_loading);
        // The label starts in the loading state, which the click listener ignores, so taps during
        // the first request do nothing.
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry fires only when the label text equals, character for character, the
                // failure text set in onHttpError; changing either string alone silently disables
                // retry. Taps while "正在加载..." is shown are ignored, which keeps a second request
                // from starting on top of a pending one.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getShanghuDetail();
                }
            }
        });
        TextView mTitleView = (TextView) findViewById(R.id.header_title);
        ImageView mLeftButton = (ImageView) findViewById(R.id.header_left_btn);
        mLeftButton.setImageResource(R.mipmap.btn_back);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleView.setText("优惠信息");

        titleView=(TextView)findViewById(R.id.mianfei_detail_title);
        timeView=(TextView)findViewById(R.id.mianfei_detail_time);
        contentView=(TextView)findViewById(R.id.mianfei_detail_content);

        telView=(TextView)findViewById(R.id.mianfei_detail_tel);
        addressView=(TextView)findViewById(R.id.mianfei_detail_address);
        shanghuView=(TextView)findViewById(R.id.mianfei_detail_shanghu);

        imageView1=(ImageView)findViewById(R.id.mianfei_detail_image1);
        imageView2=(ImageView)findViewById(R.id.mianfei_detail_image2);
        imageView3=(ImageView)findViewById(R.id.mianfei_detail_image3);
        imageView4=(ImageView)findViewById(R.id.mianfei_detail_image4);
        imageView5=(ImageView)findViewById(R.id.mianfei_detail_image5);

        // The entry must be the Serializable MianfeiYouhui put under "data"; getShanghuDetail on
        // the next line reads its merchant id, so this assignment has to come first.
        youhui=(MianfeiYouhui)getIntent().getSerializableExtra("data");
        // Started before the local fields are filled; the merchant name, phone and address stay at
        // their layout defaults until the handler's success callback sets them.
        getShanghuDetail();
        titleView.setText(youhui.getTitle());
        // When ctime is null or empty the time view keeps whatever text the layout gives it.
        // Otherwise ctime must be a base-10 integer, or Long.parseLong throws.
        if (youhui.getCtime()!=null&&youhui.getCtime().length()>0){
            // The pattern is applied with the device's default locale and time zone, so the same
            // ctime can display differently on different devices; for example ctime "1500000000"
            // becomes 1500000000000 ms before formatting.
            SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // ctime is in seconds
            Date date = new Date(Long.parseLong(youhui.getCtime())*1000);
            String Ctime =bartDateFormat.format(date);
            timeView.setText(Ctime);
        }
        contentView.setText(youhui.getInfo());
        // Each of the five image slots follows the same rule: an empty or null URL hides the view
        // with GONE, so it takes no space, and a non-empty URL makes it visible and starts an
        // asynchronous load.
        if (youhui.getImg1()!=null&&youhui.getImg1().length()>0){
            imageView1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg1(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // On failure only the placeholder drawable is set; the view keeps its layout
                    // height, because the resizing happens only in onLoadingComplete.
                    imageView1.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // scale the view height so the image fills the screen width minus margins
                    LinearLayout.LayoutParams topParamr = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
                    // Target display width in pixels is the screen width minus 20dp converted to
                    // pixels.
                    float width = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float bWidth = bitmap.getWidth();
                    // The ratio of bitmap width to target width; dividing the bitmap height by it
                    // keeps the aspect ratio. Example: target 1020 px, bitmap 2040x1000 gives
                    // scale 2.0 and height 500; bitmap 510x300 gives scale 0.5 and height 600, so
                    // small images are enlarged.
                    float scale = bWidth / width;
                    int height =Math.round(bitmap.getHeight()/scale);
                    // The cast above requires the view's parent to be a LinearLayout; only the
                    // height is changed, and the width comes from the layout.
                    topParamr.height = height;
                    imageView1.setLayoutParams(topParamr);
                    imageView1.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }else{
            imageView1.setVisibility(View.GONE);
        }
        // Second slot, same show, load, fallback and resize logic as the first, against
        // imageView2.
        if (youhui.getImg2()!=null&&youhui.getImg2().length()>0){
            imageView2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg2(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    imageView2.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LinearLayout.LayoutParams topParamr = (LinearLayout.LayoutParams) imageView2.getLayoutParams();
                    float width = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float bWidth = bitmap.getWidth();
                    float scale = bWidth / width;
                    int height =Math.round(bitmap.getHeight()/scale);
                    topParamr.height = height;
                    imageView2.setLayoutParams(topParamr);
                    imageView2.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }else{
            imageView2.setVisibility(View.GONE);
        }
        // Third slot, identical logic against imageView3.
        if (youhui.getImg3()!=null&&youhui.getImg3().length()>0){
            imageView3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg3(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    imageView3.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LinearLayout.LayoutParams topParamr = (LinearLayout.LayoutParams) imageView3.getLayoutParams();
                    float width = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float bWidth = bitmap.getWidth();
                    float scale = bWidth / width;
                    int height =Math.round(bitmap.getHeight()/scale);
                    topParamr.height = height;
                    imageView3.setLayoutParams(topParamr);
                    imageView3.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }else{
            imageView3.setVisibility(View.GONE);
        }
        // Fourth slot, identical logic against imageView4.
        if (youhui.getImg4()!=null&&youhui.getImg4().length()>0){
            imageView4.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg4(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    imageView4.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LinearLayout.LayoutParams topParamr = (LinearLayout.LayoutParams) imageView4.getLayoutParams();
                    float width = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float bWidth = bitmap.getWidth();
                    float scale = bWidth / width;
                    int height =Math.round(bitmap.getHeight()/scale);
                    topParamr.height = height;
                    imageView4.setLayoutParams(topParamr);
                    imageView4.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }else{
            imageView4.setVisibility(View.GONE);
        }
        // Fifth slot, identical logic against imageView5; each slot's listener touches only its
        // own view, so loads may finish in any order.
        if (youhui.getImg5()!=null&&youhui.getImg5().length()>0){
            imageView5.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(youhui.getImg5(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    imageView5.setImageResource(R.mipmap.ic_shanghu_topbg);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LinearLayout.LayoutParams topParamr = (LinearLayout.LayoutParams) imageView5.getLayoutParams();
                    float width = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
                    float bWidth = bitmap.getWidth();
                    float scale = bWidth / width;
                    int height =Math.round(bitmap.getHeight()/scale);
                    topParamr.height = height;
                    imageView5.setLayoutParams(topParamr);
                    imageView5.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }else{
            imageView5.setVisibility(View.GONE);
        }
    }
    /**
     * Requests the merchant record for the current entry, using the activity as the client
     * context. Called once from onCreate and again from the retry click, each time with the same
     * parameters.
     */
    private void getShanghuDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The merchant id from the entry is the only query parameter.
        params.put("shid", youhui.getShanghuid());
        HttpClient.getInstance(this).get(BUSINESS_INFO_URL, params,
                new HttpHandler() {

                    @Override
                    public void onHttpSuccess(String json) {
                        super.onHttpSuccess(json);
                        // The loading view is hidden before parsing. Its retry listener only acts
                        // on the failure text, which this path sets only for a status other than 1.
                        mLoadingView.setVisibility(View.GONE);
                        // The body must be a JSON object; a non-object body makes getAsJsonObject
                        // throw here, after the loading label has already been hidden.
                        JsonObject jsonShanghu = new JsonParser().parse(json).getAsJsonObject();
                        // Any status other than 1 is handed to onHttpError with the raw body,
                        // which brings the label back with the retry text. A missing "status"
                        // member would throw instead.
                        if (jsonShanghu.get("status").getAsInt() != 1) {
                            onHttpError(json);
                            return;
                        }
                        // Only the "shanghu" member is mapped to ShanghuEntity; the rest of the
                        // reply is ignored.
                        ShanghuEntity shanghuEntity = new Gson().fromJson(jsonShanghu.get("shanghu"), ShanghuEntity.class);

                        // Each line gets a fixed Chinese prefix; if an entity field is null,
                        // string concatenation shows the text "null" after the prefix.
                        shanghuView.setText("商户:" + shanghuEntity.getName());
                        telView.setText("电话:" + shanghuEntity.getTel());
                        addressView.setText("地址:" + shanghuEntity.getAddress());

                    }

                    @Override
                    public void onHttpError(String error) {
                        // Also reached from the success path when status is not 1, so both failure
                        // kinds end in the same visible retry state.
                        super.onHttpError(error);
                        mLoadingView.setVisibility(View.VISIBLE);
                        // This text must stay identical to the string compared in the loading
                        // label's click listener, or retry stops working.
                        mLoadingView.setText("加载失败\n点击重试");
                    }
                });
    }
}
