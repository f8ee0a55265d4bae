/*
 * Builds the 17先锋 landing screen: a header with a back button, seven class buttons, and three
 * preview sections that each link to a full list. onCreate wires up every view and listener, then
 * getWengaoList and getJianying request article lists from the same Article/getlist endpoint with
 * different channelid values: 14 for recommended drafts, 16 for the latest notice and 15 for the
 * photo carousel. Gson turns each response into NewsList objects. These go into wengaoDatas for
 * WengaoAdapter, into gonggaoView's text, and into carousel pages held by AutoViewPagerAdapter.
 * Carousel auto-scroll is started in onCreate and onResume and stopped in onStop.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.AutoScrollViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * 十七先锋
 */
public class ShiqixianfengActivity extends UMActivity {
    /**
     * Backing list for wengaoList. getWengaoList replaces it, and both the item-click listener and
     * WengaoAdapter read it by position, so it must stay in step with what the list shows.
     */
    ArrayList<NewsList> wengaoDatas;

    AutoViewPagerAdapter mAutoPagerAdapter;
    /**
     * Page views shown by the carousel. The same list object is handed to mAutoPagerAdapter, so
     * getJianying fills it in place and then notifies the adapter instead of building a new one.
     */
    List<View> mAutoPagerDatas;
    AutoScrollViewPager mViewpager;
    TextView banzu1;
    TextView banzu2;
    TextView banzu3;
    TextView banzu4;
    TextView banzu5;
    TextView banzu6;
    TextView banzu7;

    RelativeLayout gonggaoLayout;
    TextView gonggaoView;

    RelativeLayout jianyingLayout;
    RelativeLayout wengaoLayout;
    ListView wengaoList;

    /**
     * Relative path shared by all three requests on this screen; only the channelid parameter
     * tells the sections apart.
     */
    final String WENGAO_BASE_URL = "Article/getlist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiqi);

        ((TextView) findViewById(R.id.header_title)).setText("17先锋");
        // Back closes the screen and reports RESULT_CANCELED to any caller that started it for a
        // result.
        ImageView backButton = ((ImageView) findViewById(R.id.header_left_btn));
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The adapter is attached while its list is still empty; pages appear once getJianying's
        // response arrives and calls notifyDataSetChanged.
        mViewpager = (AutoScrollViewPager) findViewById(R.id.shiqi_jianying_viewpager);
        mAutoPagerDatas = new ArrayList<>();
        mAutoPagerAdapter = new AutoViewPagerAdapter(mAutoPagerDatas);
        mViewpager.setAdapter(mAutoPagerAdapter);
        // Scrolling starts at once with a 5000 ms delay, and setInterval keeps 5000 ms between
        // later page changes. Touching the pager pauses it, and cycling wraps from the last page
        // back to the first.
        mViewpager.startAutoScroll(5000);
        mViewpager.setInterval(5000);
        mViewpager.setStopScrollWhenTouch(true);
        mViewpager.setCycle(true);//设置为true为允许无限滚动

        banzu1 = (TextView) findViewById(R.id.shiqi_banzu_one);
        banzu2 = (TextView) findViewById(R.id.shiqi_banzu_two);
        banzu3 = (TextView) findViewById(R.id.shiqi_banzu_three);
        banzu4 = (TextView) findViewById(R.id.shiqi_banzu_four);
        banzu5 = (TextView) findViewById(R.id.shiqi_banzu_five);
        banzu6 = (TextView) findViewById(R.id.shiqi_banzu_six);
        banzu7 = (TextView) findViewById(R.id.shiqi_banzu_seven);

        // Each of the seven class buttons opens BanzuDetailActivity with its class number as a
        // string ("1" to "7") in the banzu extra and a matching screen title.
        banzu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, BanzuDetailActivity.class);
                intent.putExtra("banzu", "1");
                intent.putExtra("title", "班组设置情况-一班");
                startActivity(intent);
            }
        });

        banzu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, BanzuDetailActivity.class);
                intent.putExtra("banzu", "2");
                intent.putExtra("title", "班组设置情况-二班");
                startActivity(intent);
            }
        });

        banzu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, BanzuDetailActivity.class);
                intent.putExtra("banzu", "3");
                intent.putExtra("title", "班组设置情况-三班");
                startActivity(intent);
            }
        });

        banzu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, BanzuDetailActivity.class);
                intent.putExtra("banzu", "4");
                intent.putExtra("title", "班组设置情况-四班");
                startActivity(intent);
            }
        });

        banzu5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, BanzuDetailActivity.class);
                intent.putExtra("banzu", "5");
                intent.putExtra("title", "班组设置情况-五班");
                startActivity(intent);
            }
        });

        banzu6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, BanzuDetailActivity.class);
                intent.putExtra("banzu", "6");
                intent.putExtra("title", "班组设置情况-六班");
                startActivity(intent);
            }
        });

        banzu7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, BanzuDetailActivity.class);
                intent.putExtra("banzu", "7");
                intent.putExtra("title", "班组设置情况-七班");
                startActivity(intent);
            }
        });

        // The notice row opens the full list for channel 16, the same channel whose newest title
        // is shown in gonggaoView.
        gonggaoLayout = (RelativeLayout)findViewById(R.id.shiqi_gonggao_layout);
        gonggaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, NewsListActivity.class);
                intent.putExtra("title", "班组活动通报");
                intent.putExtra("channelid", "16");
                startActivity(intent);
            }
        });
        gonggaoView = (TextView)findViewById(R.id.shiqi_gonggao);
        // The carousel header opens the full list for channel 15, the channel whose items fill the
        // carousel pages.
        jianyingLayout = (RelativeLayout) findViewById(R.id.shiqi_jianying_toplayout);
        jianyingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, NewsListActivity.class);
                intent.putExtra("channelid", "15");
                intent.putExtra("title", "班组活动剪影");
                startActivity(intent);
            }
        });
        // The drafts header opens the full list for channel 14, whose first items fill wengaoList.
        wengaoLayout = (RelativeLayout)findViewById(R.id.shiqi_wengao_layout);
        wengaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, NewsListActivity.class);
                intent.putExtra("channelid", "14");
                intent.putExtra("title", "辅导员推荐文稿");
                startActivity(intent);
            }
        });

        wengaoList = (ListView) findViewById(R.id.shiqi_wengao_list);
        // position indexes wengaoDatas directly. This holds because WengaoAdapter draws row i from
        // wengaoDatas.get(i) and the list has no header views.
        wengaoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsList newsList = wengaoDatas.get(position);
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, NewsDetailActivity.class);
                intent.putExtra("newslist", newsList);
                startActivity(intent);
            }
        });
        // Both loads run asynchronously, so onCreate returns before any data arrives.
        getWengaoList();
        getJianying();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes carousel scrolling when the screen returns to the foreground; onStop pauses it
        // so it does not run while hidden.
        mViewpager.startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        mViewpager.stopAutoScroll();
    }

    /**
     * Sends two independent requests: up to 15 items of channel 14 for the drafts list, and one
     * item of channel 16 for the notice line. Neither error handler changes the UI, so after a
     * failure the list stays empty and the notice keeps its layout text.
     */
    private void getWengaoList() {
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("p", String.valueOf(1));
        params1.put("pagesize", String.valueOf(15));
        params1.put("channelid", "14");
        // Replaced before the request so that a repeated call starts from an empty list rather
        // than appending to earlier results.
        wengaoDatas = new ArrayList<>();

        HttpClient.getInstance(this).get(WENGAO_BASE_URL, params1, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                // If the response has no list key, or list is not an array, the result is null and
                // the view is left untouched.
                JsonArray dataArray = object.has("list") && object.get("list").isJsonArray() ? object.getAsJsonArray("list") : null;
                if (dataArray != null) {
                    int size = dataArray.size();
                    // max is the list's measured height converted to dp. For a 200 dp list, max /
                    // 40 = 5, so only the first 5 of up to 15 items are kept. If the conversion
                    // gives 0, as for a list not yet measured, the cap is skipped and every
                    // returned item is shown. A height under 40 dp gives a cap of 0 rows.
                    int max = DensityUtil.px2dip(wengaoList.getMeasuredHeight());
                    // show only as many items as fit in the list's height (40dp each)
                    if (max > 0) {
                        size = Math.min(size, max / 40);
                    }
                    for (int i = 0; i < size; i++) {
                        NewsList dataItem = new Gson().fromJson(dataArray.get(i), NewsList.class);
                        wengaoDatas.add(dataItem);
                    }
                    // A new adapter is set only after wengaoDatas is filled, so the list renders
                    // the capped items in one pass.
                    wengaoList.setAdapter(new WengaoAdapter());
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });

        HashMap<String, String> params3 = new HashMap<>();
        params3.put("p", String.valueOf(1));
        params3.put("pagesize", String.valueOf(1));
        params3.put("channelid", "16");

        HttpClient.getInstance(this).get(WENGAO_BASE_URL, params3, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                JsonArray dataArray = object.has("list") && object.get("list").isJsonArray() ? object.getAsJsonArray("list") : null;
                // Page size 1 returns just the newest notice. The size check guards against an
                // empty channel before index 0 is read.
                if (dataArray != null && dataArray.size() > 0) {
                    NewsList dataItem = new Gson().fromJson(dataArray.get(0), NewsList.class);
                    gonggaoView.setText(dataItem.getTitle());
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    /**
     * Fetches up to 9 items of channel 15 and turns each run of three into one carousel page, so 9
     * items give 3 pages. A trailing group of one or two gets no page: with 8 items, items 7 and 8
     * are not shown.
     */
    public void getJianying() {
        // Clearing first keeps a repeated call from stacking new pages after old ones, since the
        // adapter reads this same list.
        mAutoPagerDatas.clear();

        HashMap<String, String> params2 = new HashMap<>();
        params2.put("p", String.valueOf(1));
        params2.put("pagesize", String.valueOf(9));
        params2.put("channelid", "15");

        HttpClient.getInstance(this).get(WENGAO_BASE_URL, params2, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                JsonArray dataArray = object.has("list") && object.get("list").isJsonArray() ? object.getAsJsonArray("list") : null;
                if (dataArray != null) {
                    ArrayList<NewsList> newsLists = new ArrayList<>();
                    for (int i=0; i<dataArray.size(); i++) {
                        NewsList dataItem = new Gson().fromJson(dataArray.get(i), NewsList.class);
                        newsLists.add(dataItem);
                        // generateViewpage reads indices 0 to 2, so a group is handed over only
                        // when it holds exactly three items. A fresh list is then started so each
                        // page's listeners keep their own three items.
                        if (newsLists.size() == 3) {
                            mAutoPagerDatas.add(generateViewpage(newsLists));
                            newsLists = new ArrayList<>();
                        }
                    }
                }
                // This sits outside the null check, so the pager is notified even when the
                // response had no list; its count then reflects whatever mAutoPagerDatas holds.
                mAutoPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    /**
     * Inflates one carousel page with three title/image slots filled from datas indices 0 to 2, so
     * datas must hold at least three items. Each image opens NewsDetailActivity for its own item,
     * and ImageLoader loads that item's image URL into the slot asynchronously.
     */
    private View generateViewpage(ArrayList<NewsList> datas) {
        View view = getLayoutInflater().inflate(R.layout.jianying_item, null);
        TextView titleView1 = (TextView)view.findViewById(R.id.shiqi_jianying_title_one);
        titleView1.setText(datas.get(0).getTitle());
        ImageView imageView1 = (ImageView) view.findViewById(R.id.shiqi_jianying_image_one);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsList newlist = datas.get(0);
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, NewsDetailActivity.class);
                intent.putExtra("newslist", newlist);
                startActivity(intent);
            }
        });
        ImageLoader.getInstance().displayImage(datas.get(0).getImage(), imageView1);

        TextView titleView2 = (TextView)view.findViewById(R.id.shiqi_jianying_title_two);
        titleView2.setText(datas.get(1).getTitle());
        ImageView imageView2 = (ImageView) view.findViewById(R.id.shiqi_jianying_image_two);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsList newlist = datas.get(1);
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, NewsDetailActivity.class);
                intent.putExtra("newslist", newlist);
                startActivity(intent);
            }
        });
        ImageLoader.getInstance().displayImage(datas.get(1).getImage(), imageView2);

        TextView titleView3 = (TextView)view.findViewById(R.id.shiqi_jianying_title_three);
        titleView3.setText(datas.get(2).getTitle());
        ImageView imageView3 = (ImageView) view.findViewById(R.id.shiqi_jianying_image_three);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsList newlist = datas.get(2);
                Intent intent = new Intent();
                intent.setClass(ShiqixianfengActivity.this, NewsDetailActivity.class);
                intent.putExtra("newslist", newlist);
                startActivity(intent);
            }
        });
        ImageLoader.getInstance().displayImage(datas.get(2).getImage(), imageView3);
        return view;
    }



    /**
     * Adapter for the drafts list. It keeps no list of its own and reads wengaoDatas on every
     * call, so that list must not change while the adapter is attached unless the adapter is
     * notified.
     */
    class WengaoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wengaoDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return wengaoDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. The ViewHolder stored in
            // the tag saves the two findViewById lookups when a row is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.pioneer_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.pioneer_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.pioneer_item_date);

                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(wengaoDatas.get(position).getTitle());

            // pub_date must match yy-MM-dd HH:mm:ss. A parsed month of 3 and day of 7 is shown
            // without zero padding as "3-7". Text that does not match leaves date null, and the
            // row shows blank spaces instead.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = sDateFormat.parse(wengaoDatas.get(position).getPub_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Text is set on both branches, so a recycled row never keeps the date of the item it
            // showed before.
            if (date != null) {
                LocalDateTime dateTime = LocalDateTime.fromDateFields(date);
                holder.dateView.setText((dateTime.getMonthOfYear()) + "-" + dateTime.getDayOfMonth());
            } else {
                holder.dateView.setText("  ");
            }

            return convertView;
        }
    }

    /**
     * Holds a row's two text views so that recycled rows skip the view lookups.
     */
    class ViewHolder {
        TextView titleView;
        TextView dateView;
    }

    /**
     * Serves the carousel directly from a list of ready-made page views instead of creating views
     * per position.
     */
    public class AutoViewPagerAdapter extends PagerAdapter {

        /**
         * The constructor shares this with the activity's mAutoPagerDatas, so changes there show
         * up here after a notify.
         */
        public List<View> mViews;

        /**
         * Swaps the backing list; the pager only picks it up after notifyDataSetChanged.
         */
        public void setViews(List<View> mViews) {
            this.mViews = mViews;
        }

        public AutoViewPagerAdapter(List<View> mListViews) {

            this.mViews = mListViews;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same stored view. It stays in mViews and can be added again when the
            // pager returns to this position.
            container.removeView(mViews.get(position));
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
