/*
 * Shows one news channel as a pull-to-refresh list with a banner header. A pull or load-more
 * gesture sets refreshState and calls getNewsList, which pages through the channel 20 items at a
 * time. onFinishLoading filters each page, then replaces or appends the adapter's data and moves
 * the lastNewsid cursor. A pull also calls getGuideList, whose items feed the banner at row 0.
 * refreshState lets only one news request run at a time; the other gesture is closed at once.
 */
package com.talratix.ytzzb.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.YantaiNewsDetailActivity;
import com.talratix.ytzzb.entities.NewList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.GlideImageLoader;
import com.talratix.ytzzb.widget.NewListOneViewHolder;
import com.talratix.ytzzb.widget.NewListViewPageViewHolder;
import com.talratix.ytzzb.widget.RefreshLayoutHeader;
import com.lcodecore.tkrefreshlayout.Footer.LoadingView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

public class YantaiNewsFragment extends Fragment {

    /**
     * Inflated only once, so a later onCreateView reuses this view tree and only rebinds it and
     * runs init again.
     */
    View rootView;
    public static String TABLAYOUT_FRAGMENT = "tab_fragment";

    @BindView(R.id.news_recylerview)
    RecyclerView recyclerView;

    @BindView(R.id.news_refreshlayout)
    TwinklingRefreshLayout twinklingRefreshLayout;

    private NewAdapter adapter;

    /**
     * Sent as "channelid" with every news request; stays 0 when the fragment has no arguments.
     */
    private long channelid;//频道ID
    /**
     * Sent as "guideid" for the banner request; null when newInstance got an empty value, since
     * the key is then never stored.
     */
    String guide;//推广

    Unbinder unbinder;

    final String NEWS_LIST_URL = "http://api.newsportal.example/top/V10/News/getNews";
    final String GUIDENEWS_LIST_URL = "http://api.newsportal.example/top/V10/News/getBlockNews";
    /**
     * NONE means no news request is in flight; REFRESHING and LOADMORE record which gesture
     * started the current one, and onFinishLoading reads this to choose between replacing and
     * appending.
     */
    final int REFRESH_NONE = 0;
    final int REFRESH_REFRESHING = 1;
    final int REFRESH_LOADMORE = 2;

    int refreshState = REFRESH_NONE;

    /**
     * Id of the last kept item of the newest non-empty page; load-more sends it as last_newsid so
     * the next page continues after it.
     */
    String lastNewsid;//最后页面ID


    /**
     * channelid is stored under the TABLAYOUT_FRAGMENT key, which init reads back. guide is stored
     * only when it is non-empty.
     */
    public static YantaiNewsFragment newInstance(long channelid, String guide) {
        YantaiNewsFragment fragment = new YantaiNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(TABLAYOUT_FRAGMENT, channelid);
        if(!TextUtils.isEmpty(guide)) {
            bundle.putString("guide", guide);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResource(), container, false);
        }
        // Binding runs on every onCreateView, because onDestroyView unbinds the fields each time
        // the view is torn down.
        unbinder = ButterKnife.bind(this, rootView);
        init();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    protected int getLayoutResource() {
        return R.layout.fragment_new;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener must already be set when this runs; init does that during onCreateView,
        // which Android calls before this method.
        twinklingRefreshLayout.startRefresh();

    }


    private void initRefreshLayout() {
        RefreshLayoutHeader headerView = new RefreshLayoutHeader(getActivity());
        headerView.setTextColor(Color.DKGRAY);
        twinklingRefreshLayout.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(getActivity());
        twinklingRefreshLayout.setBottomView(loadingView);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                if (refreshState == REFRESH_NONE) {
                    refreshState = REFRESH_REFRESHING;
                    // A refresh fetches the first page again without a last_newsid. The cursor
                    // changes only when that page arrives, so a failed refresh keeps the one for
                    // the list still shown. Only the news request advances refreshState; the guide
                    // request runs on its own and never touches it.
                    getNewsList();
                    getGuideList();
                } else if (refreshState == REFRESH_LOADMORE) {
                    twinklingRefreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (refreshState == REFRESH_NONE) {
                    refreshState = REFRESH_LOADMORE;
                    getNewsList();
                } else if (refreshState == REFRESH_REFRESHING) {
                    twinklingRefreshLayout.finishLoadmore();
                }
            }
        });
    }

    protected void init() {
        initRefreshLayout();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Without arguments, channelid stays 0 and guide stays null.
        if (getArguments() != null) {
            channelid = getArguments().getLong(TABLAYOUT_FRAGMENT);
            guide = getArguments().getString("guide");
        }
        // A new adapter is created on each init, so a reused rootView starts with empty data until
        // the startRefresh in onViewCreated loads the first page.
        adapter = new NewAdapter();
        recyclerView.setAdapter(adapter);


    }

    private void getNewsList() {
        Map<String, String> params = new HashMap<>();
        params.put("news_type", "10000");
        params.put("channelid", String.valueOf(channelid));
        params.put("page_count", "20");
        // Example: after a page ending in item id X, a load-more sends last_newsid=X. Before any
        // page has arrived, no cursor is sent and the server returns the first page.
        if (refreshState != REFRESH_REFRESHING && lastNewsid != null && lastNewsid.length() > 0) {
            params.put("last_newsid", lastNewsid);
        }
        HttpClient.getInstance(getActivity()).get(NEWS_LIST_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // A status other than 1 is handled like a network error: both indicators close and
                // no data changes.
                if (jsonObject.get("status").getAsInt() == 1) {
                    Type objectType = new TypeToken<List<NewList>>() {
                    }.getType();
                    List<NewList> newLists = new Gson().fromJson(jsonObject.get("data"), objectType);
                    onFinishLoading(newLists);
                } else {
                    // The field is null once onDestroyView has unbound it. refreshState is still
                    // reset outside the check, so a late reply cannot leave gestures blocked.
                    if (twinklingRefreshLayout != null) {
                        twinklingRefreshLayout.finishLoadmore();
                        twinklingRefreshLayout.finishRefreshing();
                    }
                    refreshState = REFRESH_NONE;

                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                if (twinklingRefreshLayout != null) {
                    twinklingRefreshLayout.finishLoadmore();
                    twinklingRefreshLayout.finishRefreshing();
                }
                refreshState = REFRESH_NONE;
            }
        });
    }

    private void getGuideList() {

        Map<String, String> params = new HashMap<>();
        // The reply only feeds the banner, so this call never changes refreshState or the cursor.
        params.put("guideid", String.valueOf(guide));

        HttpClient.getInstance(getActivity()).get(GUIDENEWS_LIST_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                if (jsonObject.get("status").getAsInt() == 1) {
                    Type objectType = new TypeToken<List<NewList>>() {
                    }.getType();
                    List<NewList> newLists = new Gson().fromJson(jsonObject.get("data"), objectType);
                    // Any status other than 1 or an error leaves the previous banner items in
                    // place.
                    adapter.setGuideList(newLists);
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });

    }
    /**
     * Runs only for status 1 replies. It filters the page in place, then uses refreshState to pick
     * setData for a refresh or addAll for a load-more. Example: a 20-item page with 3 items of
     * other types keeps 17, and the cursor becomes the 17th item's id.
     */
    private void onFinishLoading(List<NewList> stripTwoList) {

        // keep only the supported news types
        Iterator<NewList> iterator = stripTwoList.iterator();
        while (iterator.hasNext()) {
            NewList newList = iterator.next();
            // Any item whose type is not one of these three values is dropped before it reaches
            // the adapter or the cursor.
            if(newList.getNewsType() != 10000 && newList.getNewsType() != 50000 && newList.getNewsType() != 60000) {
                iterator.remove();
            }
        }
        if (twinklingRefreshLayout != null) {
            if (stripTwoList.size() > 0) {
                if (refreshState == REFRESH_REFRESHING) {
                    adapter.setData(stripTwoList);
                    twinklingRefreshLayout.finishRefreshing();
                } else if (refreshState == REFRESH_LOADMORE) {
                    adapter.addAll(stripTwoList);
                    twinklingRefreshLayout.finishLoadmore();
                }
                lastNewsid = stripTwoList.get(stripTwoList.size() - 1).getNewsId();
            } else {
                if (refreshState == REFRESH_REFRESHING) {
                    twinklingRefreshLayout.finishRefreshing();
                } else if (refreshState == REFRESH_LOADMORE) {
                    twinklingRefreshLayout.finishLoadmore();
                }
            }
        }
        // Reached on every path, so the next gesture can start a request even when the view is
        // gone.
        refreshState = REFRESH_NONE;
    }


    /**
     * Row 0 is always the banner built from guideList. Rows 1 to n show data[0] to data[n-1], so
     * every news lookup subtracts 1 from the position.
     */
    class NewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<NewList> data = new ArrayList<>();
        List<NewList> guideList = new ArrayList<>();

        public void setData(List<NewList> data) {
            // Keeps the given list itself rather than a copy, so later addAll calls append to the
            // page list that onFinishLoading passed in.
            this.data = data;
            this.notifyDataSetChanged();
        }

        public void setGuideList(List<NewList> guideList) {
            this.guideList = guideList;
            this.notifyDataSetChanged();
        }

        public void addAll(List<NewList> data) {
            this.data.addAll(data);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first row gets type 0. onCreateViewHolder maps it to the banner holder and
            // every other row to the single-item holder.
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            if (viewType == 0) {
                return new NewListViewPageViewHolder(inflater.inflate(R.layout.news_three, null));
            } else {
                return new NewListOneViewHolder(inflater.inflate(R.layout.news_ones, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof NewListViewPageViewHolder) {
                NewListViewPageViewHolder newListViewPageViewHolder = (NewListViewPageViewHolder) holder;
                newListViewPageViewHolder.banner.setImageLoader(new GlideImageLoader());
                newListViewPageViewHolder.banner.setBannerStyle(5);

                List<String> images = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                // Images and titles are filled in the same order, so banner index i matches
                // guideList.get(i), which the click handler below relies on.
                for(NewList newList : guideList) {
                    images.add(newList.getGuideImage());
                    titles.add(newList.getTitle());
                }

                newListViewPageViewHolder.banner.setImages(images);
                newListViewPageViewHolder.banner.setBannerTitles(titles);
                newListViewPageViewHolder.banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        Intent intent = new Intent(getActivity(), YantaiNewsDetailActivity.class);
                        intent.putExtra("newslist", guideList.get(position));
                        startActivity(intent);
                    }
                });
                // The banner is fully set up again and restarted each time row 0 is bound.
                newListViewPageViewHolder.banner.start();

            } else {
                final NewListOneViewHolder viewHolder = (NewListOneViewHolder) holder;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), YantaiNewsDetailActivity.class);
                        // Example: the row at position 5 opens data[4]. The position captured here
                        // is the one from this bind.
                        intent.putExtra("newslist", data.get(position - 1));
                        startActivity(intent);
                    }
                });
                // Only the first image is shown. Items with no images get the bundled default
                // picture.
                if (data.get(position - 1).getGuideImages() != null && data.get(position - 1).getGuideImages().size() > 0) {
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                    builder.cacheInMemory(true);
                    ImageLoader.getInstance().displayImage((String) data.get(position - 1).getGuideImages().get(0), viewHolder.imageView, builder.build());
                } else {
                    viewHolder.imageView.setImageResource(R.mipmap.news_default);
                }
                viewHolder.titleView.setText(data.get(position - 1).getTitle());

                // The pubDate text must match this two-digit-year pattern; text that fails to
                // parse leaves date null and blanks both fields below.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = simpleDateFormat.parse(data.get(position - 1).getPubDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);
                    // Month and day are printed without zero padding, so month 3, day 7 shows as
                    // "3.7".
                    viewHolder.dateView.setText(localDateTime.getMonthOfYear() + "." + localDateTime.getDayOfMonth());
                    viewHolder.timeView.setText(localDateTime.toString("HH:mm:ss"));
                } else {
                    viewHolder.dateView.setText("  ");
                    viewHolder.timeView.setText("  ");
                }

                // The tag view is hidden with GONE when the author is null or empty, so recycled
                // rows do not keep an old author.
                if (data.get(position - 1).getAuthor() != null && data.get(position - 1).getAuthor().length() > 0) {
                    viewHolder.tagView.setVisibility(View.VISIBLE);
                    viewHolder.tagView.setText(data.get(position - 1).getAuthor());
                } else {
                    viewHolder.tagView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the banner row, so an empty list still shows one row: the header.
            return data.size() + 1;
        }


    }
}
