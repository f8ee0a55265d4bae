/*
 * Shows a paged news list for one channel, with an auto-scrolling image carousel added as a list
 * header. onRefresh reloads page 1 of the list and rebuilds the carousel, and onLoadMore asks for
 * the next page. Both requests go through HttpClient with HttpHandler callbacks that write into
 * the shared lists mListData and mAutoPagerDatas and then notify the adapters. On page 1, an
 * id-less placeholder row may be inserted. NewsListAdapter draws that row as a banner using an
 * image URL from the "systemConfig" preferences, and tapping it opens the configured link.
 */
package com.talratix.ytzzb.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.activities.ToolsWebActivity;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.entities.NewsTop;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.AutoScrollViewPager;
import com.talratix.ytzzb.widget.pageindicator.CirclePageIndicator;
import com.talratix.ytzzb.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

/**
 * Implementing IXListViewListener lets the XListView call onRefresh and onLoadMore on this
 * fragment.
 */
public class DangjianNewsFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Keys written by newInstance and read back in onCreate, getTabId and getTabName.
     */
    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";

    /**
     * Relative paths passed to HttpClient.get for the news list and the carousel requests.
     */
    final String LIST_BASE_URL = "Article/getlist";
    final String TOP_TJ_URL = "Article/getTj";

    String tabId;
    String tabName;
    LayoutInflater mInflater;
    List<NewsList> mListData;
    NewsListAdapter mListAdapter;
    XListView mListView;
    TextView mLoadingView;

    /**
     * getDatasFromNet tests its type against the literal 0, which equals TYPE_REFRESH, so only a
     * refresh resets the page and clears the list.
     */
    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;

    /**
     * mPage is 1-based and is sent as "p". mPageSize is both the requested page size and the
     * threshold that ends load-more.
     */
    int mPage = 1;
    int mPageSize = 20;

    SharedPreferences configPreferences;//系统设置的记录读取

    FrameLayout newsView;
    /**
     * This is the same list instance the carousel adapter holds, so clearing and refilling it
     * changes what the pager shows after notifyDataSetChanged.
     */
    List<View> mAutoPagerDatas;
    AutoViewPagerAdapter mPagerAdapter;
    AutoScrollViewPager mAutoViewPager;
    CirclePageIndicator mImageIndicator;

    TextView mImageTitle;

    /**
     * The tab id and name travel in the arguments bundle, so they survive the fragment being
     * recreated by the framework.
     */
    public static DangjianNewsFragment newInstance(String tabId, String tabName) {
        DangjianNewsFragment f = new DangjianNewsFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ID, tabId);
        b.putString(ARG_NAME, tabName);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This assumes the fragment was created through newInstance; otherwise getArguments would
        // have no bundle to read.
        this.tabId = getArguments().getString(ARG_ID);
        this.tabName = getArguments().getString(ARG_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        configPreferences = getActivity().getSharedPreferences("systemConfig", Context.MODE_PRIVATE);
        mInflater = inflater;
        // A new list is created each time the view is built, so a recreated view starts empty
        // until the next load fills it.
        mListData = new ArrayList<NewsList>();

        View rootView = inflater.inflate(R.layout.fragment_dangjiannews, null);
        mLoadingView = (TextView) rootView.findViewById(R.id.dangjiannews_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failure text triggers a retry. Taps while the text reads as loading are
                // ignored, which avoids sending duplicate requests.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet(TYPE_REFRESH);
                }
            }
        });

        mListView = (XListView) rootView.findViewById(R.id.dangjiannews_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int news_position;

                // List positions count header rows before the news rows: the refresh row and the
                // carousel, which stays a header row even while hidden.
                news_position = position - mListView.getHeaderViewsCount();

                // For example, with two header rows, list position 2 maps to index 0. Taps on the
                // header rows give negative indexes and are skipped.
                if (news_position < mListData.size() && news_position >= 0) {

                    // There are three kinds of row. Rows with extra == 1 open their extraurl in
                    // ToolsWebActivity. Rows with an id open NewsDetailActivity with the whole
                    // item. The id-less banner placeholder opens the "banner_linkurl" preference.
                    if (mListData.get(news_position).getExtra() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("url", mListData.get(news_position).getExtraurl());
                        startActivity(intent);
                    } else {
                        if (mListData.get(news_position).getId() != null) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), NewsDetailActivity.class);
                            intent.putExtra("newslist", mListData.get(news_position));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ToolsWebActivity.class);
                            intent.putExtra("url", configPreferences.getString("banner_linkurl", ""));
                            startActivity(intent);
                        }
                    }
                }

            }
        });
        // The carousel is inflated separately so it can be added to the list as a header view
        // rather than placed in the root layout.
        newsView = (FrameLayout) inflater.inflate(R.layout.autoscroll_viewpager, null);
        mAutoViewPager = (AutoScrollViewPager) newsView.findViewById(R.id.news_view_switcher);
        mAutoPagerDatas = new ArrayList<>();
        mPagerAdapter = new AutoViewPagerAdapter(mAutoPagerDatas);
        mAutoViewPager.setAdapter(mPagerAdapter);
        // Auto-scroll starts with a 5000 ms delay and keeps a 5000 ms interval between slides.
        mAutoViewPager.startAutoScroll(5000);
        mAutoViewPager.setInterval(5000);
        // 设定当手触摸滑动后, 暂停滑动
        mAutoViewPager.setStopScrollWhenTouch(true);
        // 设定页面循环滑动, 左右滑动均可以
        mAutoViewPager.setCycle(true);
        mAutoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guard skips title updates while the carousel is empty. Each page view's tag
                // holds the NewsTop set in getImagesFromNet.
                if (mAutoPagerDatas != null && mAutoPagerDatas.size() > 0) {
                    NewsTop newsList = (NewsTop) mAutoPagerDatas.get(position).getTag();
                    mImageTitle.setText(newsList.getTitle());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mImageIndicator = (CirclePageIndicator) newsView.findViewById(R.id.news_view_imageindicator);
        mImageIndicator.setViewPager(mAutoViewPager);
        mImageTitle = (TextView) newsView.findViewById(R.id.news_view_imagetitle);

        // The header is added before autoRefresh, so it is counted in getHeaderViewsCount when
        // taps are mapped to news indexes.
        mListView.addHeaderView(newsView);

        mListView.autoRefresh();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling restarts on resume and stops in onStop, so the carousel does not keep
        // advancing while the screen is not visible.
        mAutoViewPager.startAutoScroll(5000);
    }

    @Override
    public void onStop() {
        super.onStop();
        mAutoViewPager.stopAutoScroll();
    }

    public String getTabId() {
        String result = tabId;
        // If the field is still null, the id is read straight from the arguments bundle.
        if (result == null) {
            result = getArguments().getString(ARG_ID);
        }
        return result;
    }

    public String getTabName() {
        String result = tabName;
        if (result == null) {
            result = getArguments().getString(ARG_NAME);
        }
        return result;
    }

    @Override
    public void onRefresh() {
        getDatasFromNet(TYPE_REFRESH);
        getImagesFromNet();
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request. onHttpError undoes this for a failed
        // load-more, so the next attempt asks for the same page again.
        mPage++;
        getDatasFromNet(TYPE_LOADMORE);
    }

    private void getImagesFromNet() {

        Map<String, String> params = new HashMap<>();
        params.put("size", "1");

        HttpClient.getInstance(getActivity()).get(TOP_TJ_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
                // The carousel header is hidden when "tuijian" is absent or is an empty array.
                if (jsonObject.get("tuijian") == null || jsonObject.get("tuijian").getAsJsonArray().size() == 0) {
                    newsView.setVisibility(View.GONE);
                } else {
                    // The old slides are removed first so the carousel holds only the latest
                    // response.
                    mAutoPagerDatas.clear();

                    JsonArray dataArray = jsonObject.get("tuijian").getAsJsonArray();

                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.size(); i++) {
                            NewsTop newsList = new Gson().fromJson(dataArray.get(i), NewsTop.class);

                            // Each slide is a new ImageView. Its click opens NewsDetailActivity
                            // with "top" set to true and the NewsTop stored in its tag.
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NewsTop newsList = (NewsTop) v.getTag();
                                    Intent intent = new Intent();
                                    intent.putExtra("top", true);
                                    intent.setClass(getActivity(), NewsDetailActivity.class);
                                    intent.putExtra("newslist", newsList);
                                    startActivity(intent);
                                }
                            });
                            // Each slide is full width and 140 dp tall, converted to pixels by
                            // DensityUtil.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(140));
                            imageView.setLayoutParams(layoutParams);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setTag(newsList);
                            // A slide without an image URL shows the default top_bg picture.
                            if (TextUtils.isEmpty(newsList.getImage()))
                                imageView.setImageResource(R.mipmap.top_bg);
                            else
                                ImageLoader.getInstance().displayImage(newsList.getImage(), imageView, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        // If loading the image fails, top_bg is set as the view's
                                        // background.
                                        view.setBackgroundResource(R.mipmap.top_bg);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            mAutoPagerDatas.add(imageView);
                        }
                        // Because getItemPosition returns POSITION_NONE, this call makes the pager
                        // drop every existing page and build them again from the refilled list.
                        mPagerAdapter.notifyDataSetChanged();

                        if (mAutoPagerDatas.size() > 0) {
                            // The carousel returns to the first slide, and its title is set here
                            // directly instead of relying on the page-change listener.
                            mAutoViewPager.setCurrentItem(0);
                            mImageTitle.setText(((NewsTop) mAutoPagerDatas.get(0).getTag()).getTitle());
                        } else
                            newsView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    private void getDatasFromNet(final int type) {
        // A refresh resets to page 1 and empties the list before the request, so the rows
        // disappear while the request is in flight.
        if (type == 0) {
            mPage = 1;
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
        }
        Log.i("mpage", ">>>>>>>>>>>>>>>>" + mPage);
        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(mPageSize));
        // The channel is picked by the tab id passed to newInstance.
        params.put("channelid", getTabId());
        params.put("extra", "1");

        HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                JsonParser jsonParser = new JsonParser();
                // A response with a missing or non-array "list" falls through to the failure state
                // below.
                JsonElement listElement = jsonParser.parse(response).getAsJsonObject().get("list");
                JsonArray dataArray = listElement != null && listElement.isJsonArray() ? listElement.getAsJsonArray() : null;

                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        NewsList newsList = new Gson().fromJson(dataArray.get(i), NewsList.class);
                        mListData.add(newsList);

                    }
                    if (mPage == 1) {
                        if (configPreferences.getInt("showbanner", 1) == 1) {
                            //在索引2处插入一个无id的空条目，用于显示广告图
                            NewsList news_ = new NewsList();
                            // The placeholder goes at index 2, or at the end if fewer rows
                            // arrived. For example, with one row it lands at index 1, and with no
                            // rows at index 0.
                            mListData.add(Math.min(2, mListData.size()), news_);
                        }
                    }

                    // The count excludes the placeholder. With mPageSize 20, a page of 20 rows
                    // leaves load-more on, and a page of 7 rows turns it off.
                    if (dataArray.size() < mPageSize)
                        mListView.setNoMore(true);
                    else
                        mListView.setNoMore(false);

                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
                // The adapter is notified and onLoad runs on both branches, so the list and its
                // loading indicators always settle.
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // The page number is rolled back only for a load-more past page 1, which matches
                // the increment in onLoadMore.
                if (type == TYPE_LOADMORE && mPage > 1)
                    mPage--;
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
                onLoad();
            }
        });
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // The refresh time shown by the list is the local time of this completed load.
        mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * The adapter reads mListData directly, so callers must call notifyDataSetChanged after
     * changing that list.
     */
    class NewsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's list position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are inflated once, and the ViewHolder is stored in the tag so that recycled
            // rows skip the findViewById lookups.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.news_list_item, null);

                holder.imageView = (ImageView) convertView.findViewById(R.id.news_item_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.news_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.news_item_date);
                holder.timeView = (TextView) convertView.findViewById(R.id.news_item_time);
                holder.tagView = (TextView) convertView.findViewById(R.id.news_item_tag);
                holder.bannerView = (ImageView) convertView.findViewById(R.id.banner_image);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.normal_layout);
                convertView.setTag(holder);

            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            //判断所填充的ITEM为哪个类型。true为公司广告图显示，false为正常新闻显示
            if (TextUtils.isEmpty(mListData.get(position).getId())) {
                holder.relativeLayout.setVisibility(View.GONE);
                holder.bannerView.setVisibility(View.VISIBLE);
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
                // The banner image URL comes from the "banner_imageurl" preference. The image is
                // stretched to fill the banner view and cached in memory.
                ImageLoader.getInstance().displayImage(configPreferences.getString("banner_imageurl", ""), holder.bannerView, builder.build());

            } else {
                holder.relativeLayout.setVisibility(View.VISIBLE);
                holder.bannerView.setVisibility(View.GONE);

                // Rows with no image URL fall back to the news_default picture.
                if (mListData.get(position).getImage() != null && mListData.get(position).getImage().length() > 0) {
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    builder.cacheInMemory(true);
                    ImageLoader.getInstance().displayImage(mListData.get(position).getImage(), holder.imageView, builder.build());

                } else
                    holder.imageView.setImageResource(R.mipmap.news_default);
                holder.titleView.setText(mListData.get(position).getTitle());

                // The publication date is expected with a two-digit year. If parsing fails, date
                // stays null and both date fields show blanks.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = simpleDateFormat.parse(mListData.get(position).getPub_date());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);
                    // The date is shown as month and day without zero padding, separated by a dot.
                    // For example, month 3 and day 5 shows as 3.5.
                    holder.dateView.setText(localDateTime.getMonthOfYear() + "." + localDateTime.getDayOfMonth());
                    holder.timeView.setText(localDateTime.toString("HH:mm:ss"));
                } else {
                    holder.dateView.setText("  ");
                    holder.timeView.setText("  ");
                }
                // The keyword tag is shown only when keywords are non-empty. Otherwise it is
                // hidden, so a recycled row does not keep an old tag.
                if (mListData.get(position).getKeywords() != null && mListData.get(position).getKeywords().length() > 0) {
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setText(mListData.get(position).getKeywords());
                } else
                    holder.tagView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView can reuse them across recycled rows.
     */
    class ViewHolder {
        ImageView imageView;
        ImageView bannerView;
        TextView titleView;
        TextView dateView;
        TextView timeView;
        TextView tagView;
        RelativeLayout relativeLayout;
    }

    /**
     * Shows a list of ready-made views as carousel pages. The list is held by reference, so the
     * owner changes pages by editing that list and then calling notifyDataSetChanged.
     */
    public class AutoViewPagerAdapter extends PagerAdapter {
        public List<View> mViews;

        /**
         * Swaps in a different list; the pager needs notifyDataSetChanged afterwards to see it.
         */
        public void setViews(List<View> views) {
            this.mViews = views;
        }

        public AutoViewPagerAdapter(List<View> mListViews) {
            this.mViews = mListViews;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is added to the container and also returned as the page key, which
            // isViewFromObject then matches by identity.
            container.addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed forces a full rebuild on each notifyDataSetChanged.
            // This matters because the views are replaced whenever the carousel is refilled.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


}
