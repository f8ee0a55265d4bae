/*
 * Shows two tabbed pages in a ViewPager, one for each entry of MyPagerAdapter.TITLES. A
 * PagerSlidingTabStrip bound to the pager switches between them. The back button finishes with
 * RESULT_CANCELED.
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
import com.talratix.ytzzb.fragments.XiangmutaizhangFragment;
import com.talratix.ytzzb.fragments.YouxiuxiangmuFragment;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.PagerSlidingTabStrip;

public class XiangmujingfeiActivity extends UMFragmentActivity {
	PagerSlidingTabStrip mTabStrip;
	ViewPager mViewPager;
	MyPagerAdapter mPagerAdapter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuji);

		((TextView)findViewById(R.id.header_title)).setText("项目经费");
		ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mViewPager = (ViewPager)findViewById(R.id.shuji_viewpager);
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// Converts 4 dp to pixels for the current screen density, for example 8 px at density 2.0.
		// The result is the gap between pages.
		final int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);
		mPagerAdapter.notifyDataSetChanged();
		mTabStrip = (PagerSlidingTabStrip)findViewById(R.id.shuji_tabs);
		mTabStrip.setTextSize(DensityUtil.sp2px(XiangmujingfeiActivity.this, 17));
		// The strip is bound after setAdapter, so the pager already has its adapter when the strip
		// is attached.
		mTabStrip.setViewPager(mViewPager);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * This array sets both the tab titles and the page count. Each title is also passed to its
		 * fragment's newInstance, so adding a tab also needs a new case in getItem.
		 */
		private final String[] TITLES = { "项目台账", "重点项目" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override public int getCount() {
			return TITLES.length;
		}

		/**
		 * Builds the fragment for a position when the adapter asks for it. Positions run from 0 to
		 * getCount() - 1, that is 0 or 1, and any other position returns null through the default
		 * case.
		 */
		@Override public Fragment getItem(int position) {
			Fragment fragment = null;
			switch(position) {
				case 0:
					fragment = XiangmutaizhangFragment.newInstance("", TITLES[0]);
					break;
				case 1:
					fragment = YouxiuxiangmuFragment.newInstance("24", TITLES[1]);
					break;

				default:
					break;
			}
			return fragment;
		}
	}
}
