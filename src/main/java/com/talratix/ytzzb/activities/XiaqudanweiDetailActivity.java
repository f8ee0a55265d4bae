/*
 * Shows one Xiaqudanwei received under the "data" extra: its name, phone, address, community name
 * and info go into text views, followed by up to five images. Each image slot whose URL is
 * non-null is made visible and loaded through Universal Image Loader. When a bitmap arrives, the
 * listener resizes that view to the screen width minus a margin, keeping the bitmap's aspect
 * ratio. Slots with a null URL keep whatever visibility the layout gives them. The five image
 * blocks are identical apart from which getter and which ImageView they use.
 */
package com.talratix.ytzzb.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.Xiaqudanwei;
import com.talratix.ytzzb.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class XiaqudanweiDetailActivity extends UMActivity {
    /**
     * Read once in onCreate; every field below is taken from it without a null check, so the extra
     * must be present.
     */
    Xiaqudanwei mNewListEntity;
    TextView titleView;
    TextView timeView;
    TextView requestuserView;
    TextView contentView;
    TextView telView;
    /**
     * One fixed slot for each of getImg1 through getImg5.
     */
    ImageView imageView1, imageView2, imageView3, imageView4, imageView5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danweidetail);

        mNewListEntity = (Xiaqudanwei) getIntent().getSerializableExtra("data");
        // This local shadows the field of the same name: it sets the header text, while
        // this.titleView, bound below, shows the unit name.
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("单位详情");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.titleView = (TextView) findViewById(R.id.danwei_detail_title);
        timeView = (TextView) findViewById(R.id.danwei_detail_time);
        requestuserView = (TextView) findViewById(R.id.danwei_detail_requestuser);
        contentView = (TextView) findViewById(R.id.danwei_detail_content);
        imageView1 = (ImageView) findViewById(R.id.danwei_detail_image1);
        imageView2 = (ImageView) findViewById(R.id.danwei_detail_image2);
        imageView3 = (ImageView) findViewById(R.id.danwei_detail_image3);
        imageView4 = (ImageView) findViewById(R.id.danwei_detail_image4);
        imageView5 = (ImageView) findViewById(R.id.danwei_detail_image5);
        telView = (TextView) findViewById(R.id.danwei_detail_tel);

        this.titleView.setText(mNewListEntity.getName());
        this.telView.setText(mNewListEntity.getTel());
        // The view named for time actually shows the address, and the request-user view shows the
        // community name.
        this.timeView.setText(mNewListEntity.getAddress());
        this.requestuserView.setText(mNewListEntity.getShequname());

        this.contentView.setText(mNewListEntity.getInfo());

        // A null URL skips the load entirely, and the slot keeps its layout visibility.
        if (mNewListEntity.getImg1() != null) {
            imageView1.setVisibility(View.VISIBLE);
            // The started, failed and cancelled callbacks do nothing, so a failed load leaves the
            // view visible at its layout size.
            ImageLoader.getInstance().displayImage(mNewListEntity.getImg1(), imageView1, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Multiplying before dividing keeps integer precision; dividing height by
                    // width first would truncate to 0 or 1. Example: with a screen width of 1080
                    // and dip2px(20) returning 60, an 800x600 bitmap gives 1020*600/800 = 765.
                    int height = (DensityUtil.screenWidth() - DensityUtil.dip2px(20.0F)) * loadedImage.getHeight() / loadedImage.getWidth();
                    // Fills the parent's width, and the height gets an extra dip2px(10) on top of
                    // the scaled height (765 + 30 = 795 in the example above); the params type
                    // assumes a LinearLayout parent.
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + DensityUtil.dip2px(10.0F)));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // Second slot, handled the same way as the first.
        if (mNewListEntity.getImg2() != null) {
            imageView2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mNewListEntity.getImg2(), imageView2, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Resizes the view passed in, which is imageView2, using the same aspect-ratio
                    // formula.
                    int height = (DensityUtil.screenWidth() - DensityUtil.dip2px(20.0F)) * loadedImage.getHeight() / loadedImage.getWidth();
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + DensityUtil.dip2px(10.0F)));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }


        // Third slot, identical apart from its getter and view.
        if (mNewListEntity.getImg3() != null) {
            imageView3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mNewListEntity.getImg3(), imageView3, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int height = (DensityUtil.screenWidth() - DensityUtil.dip2px(20.0F)) * loadedImage.getHeight() / loadedImage.getWidth();
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + DensityUtil.dip2px(10.0F)));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // Fourth slot, identical apart from its getter and view.
        if (mNewListEntity.getImg4() != null) {
            imageView4.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mNewListEntity.getImg4(), imageView4, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int height = (DensityUtil.screenWidth() - DensityUtil.dip2px(20.0F)) * loadedImage.getHeight() / loadedImage.getWidth();
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + DensityUtil.dip2px(10.0F)));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // Fifth and last slot; there is no sixth image.
        if (mNewListEntity.getImg5() != null) {
            imageView5.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mNewListEntity.getImg5(), imageView5, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int height = (DensityUtil.screenWidth() - DensityUtil.dip2px(20.0F)) * loadedImage.getHeight() / loadedImage.getWidth();
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + DensityUtil.dip2px(10.0F)));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }
}
