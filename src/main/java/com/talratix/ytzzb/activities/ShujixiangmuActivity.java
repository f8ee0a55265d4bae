/*
 * Shows the 书记项目 screen as two swipeable tabs, 街道项目 and 部门项目, each backed by its own fragment.
 * onCreate sets the header and back button, attaches MyPagerAdapter to the ViewPager and sets a 4
 * dp page gap. It then binds the tab strip to that pager so the tabs follow swipes.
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
import com.talratix.ytzzb.fragments.BumenxiangmuFragment;
import com.talratix.ytzzb.fragments.JiedaoxiangmuFragment;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.PagerSlidingTabStrip;

/**
 *  书记项目
 */
public class ShujixiangmuActivity extends UMFragmentActivity {
    MyPagerAdapter mPagerAdapter;
    PagerSlidingTabStrip mTabStrip;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuji);

        ((TextView)findViewById(R.id.header_title)).setText("书记项目");
        ImageView backButton = ((ImageView)findViewById(R.id.header_left_btn));
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.shuji_viewpager);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // applyDimension turns 4 dp into pixels for the current screen density, because
        // setPageMargin takes pixels.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mPagerAdapter.notifyDataSetChanged();

        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.shuji_tabs);
        // 17 sp is converted to pixels before being passed as the strip's text size.
        mTabStrip.setTextSize(DensityUtil.sp2px(this, 17));
        mTabStrip.setViewPager(mViewPager);
    }

    /**
     * Positions 0 and 1 map one-to-one to TITLES and to the fragments built in getItem. getCount
     * comes from TITLES, so adding a tab means extending both.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"街道项目", "部门项目"};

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
            // Any position other than 0 or 1 returns null; getCount keeps the pager from asking
            // for those.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = JiedaoxiangmuFragment.newInstance("", "街道项目");
                    break;
                case 1:
                    // The department tab passes "13" as its first argument, while the street tab
                    // passes an empty string.
                    fragment = BumenxiangmuFragment.newInstance("13", "部门项目");
                    break;
            }
            return fragment;
        }
    }
}
