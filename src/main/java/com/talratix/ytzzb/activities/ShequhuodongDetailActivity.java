/*
 * Shows one community activity passed in whole as a serialized ShequHuodong under the "newslist"
 * extra, so no request is made. Its title, creation time, community name and content fill the text
 * views. The optional image is loaded asynchronously, and once it arrives the image view is
 * resized to keep the picture's proportions.
 */
package com.talratix.ytzzb.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequHuodong;
import com.talratix.ytzzb.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShequhuodongDetailActivity extends UMActivity {
	ShequHuodong mNewListEntity;
	TextView titleView;
	TextView timeView;
	TextView contentView;
	TextView requestuserView;
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodongdetail);
		// The activity expects this extra; ShequhuodongListActivity puts it there when a row is
		// tapped.
		mNewListEntity = (ShequHuodong) getIntent().getSerializableExtra("newslist");
		TextView  titleVie = (TextView) findViewById(R.id.header_title);
        titleVie.setText("活动详情");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.huodong_detail_title);
        timeView = (TextView) findViewById(R.id.huodong_detail_time);
        requestuserView = (TextView) findViewById(R.id.huodong_detail_requestuser);
        contentView = (TextView) findViewById(R.id.huodong_detail_content);
        imageView= (ImageView) findViewById(R.id.huodong_detail_image);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		// ctime is taken as seconds and multiplied by 1000 for Date's milliseconds. For example,
		// 1500000000 becomes 1500000000000 ms before it is formatted with a two-digit year.
		Date date = new Date(Long.valueOf(mNewListEntity.getCtime())*1000);
		String dateString = sdf2.format(date);
		titleView.setText(mNewListEntity.getTitle());
		timeView.setText(dateString);
        requestuserView.setText(mNewListEntity.getShequname());
		contentView.setText(mNewListEntity.getContent());
        // The image view is shown only for a non-null image URL; without one it is removed from
        // the layout so it leaves no gap.
        if (mNewListEntity.getImage() != null) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mNewListEntity.getImage(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Scale the image height to the screen width minus margins, keeping the aspect ratio
                    int imgHeight = (DensityUtil.screenWidth() - DensityUtil.dip2px(20))*bitmap.getHeight()/bitmap.getWidth();
                    // For example, on a 1080-pixel-wide screen where dip2px(20) is 60, an 800×600
                    // bitmap gives (1080−60)·600/800 = 765 with integer division. Multiplying
                    // before dividing keeps that precision, and dip2px(10) is then added on top.
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,imgHeight + DensityUtil.dip2px(10)));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
	}

}
