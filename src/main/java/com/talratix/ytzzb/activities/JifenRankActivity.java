/*
 * Hosts a two-tab ranking screen: a ViewPager filled by a FragmentPagerAdapter, with a
 * PagerSlidingTabStrip bound to it for the tab headers. The adapter's title array sets both the
 * number of pages and each tab's label, and getItem maps the same positions to the personal and
 * branch ranking fragments.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.fragments.JifenRankGerenFragment;
import com.talratix.ytzzb.fragments.JifenRankZhibuFragment;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.PagerSlidingTabStrip;

/**
 * 积分排行榜
 */
public class JifenRankActivity extends UMFragmentActivity {


    PagerSlidingTabStrip mTabStrip;
    ViewPager mViewPager;
    MyPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifenrank);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("积分排行榜");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_CANCELED to the caller when leaving through the back button.
                JifenRankActivity.this.setResult(RESULT_CANCELED);
                JifenRankActivity.this.finish();
            }
        });


        mViewPager = (ViewPager) findViewById(R.id.jifenrank_viewpager);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Converts 4 dp to pixels for the current screen; for example, this gives 8 px at a
        // density of 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mPagerAdapter.notifyDataSetChanged();

        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.jifenrank_tabs);

        // 设置Tab标题文字的大小
        mTabStrip.setTextSize(DensityUtil.sp2px(this,17));
        // Bound after the pager has its adapter, so the strip can take its tab labels from
        // getPageTitle.
        mTabStrip.setViewPager(mViewPager);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Array order fixes page order, with index 0 the personal list and index 1 the branch
         * list, and the array length is the page count.
         */
        private final String[] TITLES = {"个人排行榜", "支部排行榜"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            // Each index below TITLES.length needs a case here, because an index without one
            // returns null.
            switch (position) {
                case 0:
                    fragment = JifenRankGerenFragment.newInstance("", "个人排行榜");
                    break;
                case 1:
                    fragment = JifenRankZhibuFragment.newInstance("", "支部排行榜");
                    break;

            }
            return fragment;
        }
    }
}
