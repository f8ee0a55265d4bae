/*
 * Builds a screen with a header title, a settings button that opens SettingsActivity, and a
 * ViewPagerNoSlide of seven tab pages linked to a scrollable XTabLayout. MyPagerAdapter maps each
 * tab position to a page fragment, and the tab strip takes its labels from the adapter's titles.
 * Whether the pager may be swiped is set through setScanScroll from the current item, both when a
 * scroll settles and when the fragment resumes. Positions 3 and 5 turn it off and every other page
 * turns it on.
 */
package com.talratix.ytzzb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.SettingsActivity;

public class DangjianFragment extends Fragment {

    ViewPagerNoSlide mViewPager;
    MyPagerAdapter mPagerAdapter;
    XTabLayout mTabStrip;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, null);

        ((TextView) view.findViewById(R.id.header_title)).setText("红色芝罘");
        ImageView navRight = (ImageView) view.findViewById(R.id.header_right_btn);
        navRight.setImageResource(R.mipmap.nav_setting);
        navRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        mViewPager = (ViewPagerNoSlide) view.findViewById(R.id.fireinfo_viewpager);
        // Converts 4 dp to whole pixels using the screen density. For example, a density of 1.5
        // gives 6.0, which is cast to 6 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        // 为viewPager设置间距
        mViewPager.setPageMargin(pageMargin);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Zero is ViewPager's idle scroll state, so the check runs once after a swipe or
                // settle ends rather than on every scroll frame.
                if (state == 0) {
                    // Positions 3 and 5 are the WebFragment and RedMatrixFragment pages built in
                    // getItem.
                    if (mViewPager.getCurrentItem() == 5 || mViewPager.getCurrentItem() == 3) {
                        mViewPager.setScanScroll(false);
                    } else {
                        mViewPager.setScanScroll(true);//页面是否可切换
                    }
                }
            }
        });

        // The child fragment manager keeps the page fragments tied to this fragment's lifecycle
        // instead of the activity's.
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mTabStrip = (XTabLayout) view.findViewById(R.id.tabs);
        // Tab labels come from MyPagerAdapter.getPageTitle, so the tab order follows TITLES.
        mTabStrip.setupWithViewPager(mViewPager);
        mTabStrip.setTabMode(XTabLayout.MODE_SCROLLABLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same rule runs again here because the scroll listener fires only on scroll state
        // changes. Coming back to this screen does not change the scroll state.
        if (mViewPager.getCurrentItem() == 5 || mViewPager.getCurrentItem() == 3) {
            mViewPager.setScanScroll(false);
        } else {
            mViewPager.setScanScroll(true);//页面是否可切换
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The array order must match the switch in getItem. getCount returns this length, so the
         * seven titles map to positions 0 through 6, and a new title needs its own case.
         */
        private final String[] TITLES = {"烟台新闻", "芝罘党建", "两学一做", "17先锋", "红色先锋行", "红色矩阵", "流动党员之家"};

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
            switch (position) {
                case 0:
                    fragment = YantaiNewsFragment.newInstance(2001000000000000l, "100009902");
                    break;
                case 1:
                    fragment = DangjianNewsFragment.newInstance("1", "芝罘党建");
                    break;
                case 2:
                    fragment = LiangxueFragment.newInstance("", "两学一做");
                    break;
                case 3:
                    fragment = WebFragment.newInstance("", "17先锋", "http://djxxpt.zhifu.gov.cn/index.php/Public/login/");
                    break;
                case 4:
                    fragment = RedXianfengFragment.newInstance("", "红色先锋行");
                    break;
                case 5:
                    fragment = RedMatrixFragment.newInstance("", "红色矩阵");
                    break;
                case 6:
                    fragment = LiudongDangyuanFragment.newInstance("", "流动党员之家");
                    break;
            }
            return fragment;
        }
    }

}
