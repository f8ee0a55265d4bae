package com.talratix.zzb.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.zzb.widgets.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PicDetailActivity extends Activity {

    private String[] mImgs;
    private ViewPager mViewPager;
    /**
     * One slot per image, filled as pages are created; destroyItem removes the view from the pager
     * but leaves its slot set.
     */
    private ImageView mImageViews[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_picdetail);
        ((TextView) findViewById(R.id.header_title)).setText("图片");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImgs = getIntent().getStringArrayExtra("pic");
        for (int i = 0; i < mImgs.length; i++) {
            if (mImgs[i] != null && !mImgs[i].startsWith("file://")) {
                mImgs[i] = getString(R.string.image_base_url) + mImgs[i];
            }
        }
        mImageViews = new ImageView[mImgs.length];

        mViewPager = (ViewPager) findViewById(R.id.picdetail_viewpager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ZoomImageView imageView = new ZoomImageView(getApplicationContext());
                ImageLoader.getInstance().displayImage(mImgs[position], imageView);
                container.addView(imageView);
                // Recorded so destroyItem can find the view for a position; returning the view
                // itself lets isViewFromObject be a plain identity check.
                mImageViews[position] = imageView;
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mImageViews[position]);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                // The page count is fixed by the intent array, so mImgs and mImageViews always
                // have the same length.
                return mImgs.length;
            }
        });
    }
}
