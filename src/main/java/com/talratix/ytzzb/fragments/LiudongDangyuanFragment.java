/*
 * Shows a server-fed, paged list of LiudongEntity items with pull-to-refresh and load-more, plus
 * two buttons that open other activities. Both gestures go through the same request method, and
 * refreshState lets only one request run at a time. A refresh resets currentPage to 1, and a
 * successful non-empty page then advances it. On the first page, items with tuijian equal to 1
 * fill the banner in adapter row 0, and the rest fill the rows below it. A LiudongCreateEvent from
 * EventBus starts a new refresh.
 */
package com.talratix.ytzzb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.LiudongItemDetailActivity;
import com.talratix.ytzzb.activities.LiudongJifenActivity;
import com.talratix.ytzzb.activities.LiudongLoginActivity;
import com.talratix.ytzzb.entities.LiudongCreateEvent;
import com.talratix.ytzzb.entities.LiudongEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.GlideImageLoader;
import com.talratix.ytzzb.widget.NewListOneViewHolder;
import com.talratix.ytzzb.widget.NewListViewPageViewHolder;
import com.talratix.ytzzb.widget.RefreshLayoutHeader;
import com.lcodecore.tkrefreshlayout.Footer.LoadingView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiudongDangyuanFragment extends Fragment{

    @BindView(R.id.liudong_recylerview)
    RecyclerView recyclerView;
    @BindView(R.id.liudong_refreshlayout)
    TwinklingRefreshLayout twinklingRefreshLayout;
    Unbinder unbinder;

    private NewAdapter adapter;

    final String NEWS_LIST_URL = "Liudong/getlist";

    /**
     * Tells which gesture owns the request in flight, so the response handler knows whether to
     * replace the list or append to it, and which indicator to close.
     */
    final int REFRESH_NONE = 0;
    final int REFRESH_REFRESHING = 1;
    final int REFRESH_LOADMORE = 2;

    /**
     * Any value other than REFRESH_NONE blocks new requests. It goes back to REFRESH_NONE on every
     * success, failure and non-success status.
     */
    int refreshState = REFRESH_NONE;

    /**
     * 1-based page sent as "p". A refresh resets it to 1, and it only grows after a page that was
     * applied.
     */
    int currentPage = 1;

    String tabId;

    LayoutInflater mInflater;

    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";

    /**
     * Putting the tab values in the arguments Bundle keeps them across system recreation, which is
     * why the getters below fall back to getArguments().
     */
    public static LiudongDangyuanFragment newInstance(String tabId, String tabName){
        LiudongDangyuanFragment f = new LiudongDangyuanFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ID, tabId);
        b.putString(ARG_NAME, tabName);
        f.setArguments(b);
        return  f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; a fragment built without them fails here on
        // a null Bundle.
        tabId = getArguments().getString(ARG_ID);
        tabName = getArguments().getString(ARG_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration happens once per view and is undone in onDestroyView, so events only arrive
        // while the refresh layout is bound.
        EventBus.getDefault().register(this);
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_liudongdangyuan, null);
        unbinder = ButterKnife.bind(this, rootView);
        // Must follow ButterKnife.bind, because init uses the bound RecyclerView and refresh
        // layout.
        init();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers the listener's onRefresh set up in init, which performs the first load of page
        // 1.
        twinklingRefreshLayout.startRefresh();
    }

    @Subscribe
    public void onEvent(LiudongCreateEvent liudongCreateEvent)
    {
        // Goes through the same guarded onRefresh, so an event that arrives during a load-more
        // only closes the refresh header and loads nothing.
        twinklingRefreshLayout.startRefresh();
    }

    private void initRefreshLayout(){
        RefreshLayoutHeader headerView = new RefreshLayoutHeader(getActivity());
        // Opaque dark grey, written in Android's ARGB int form.
        headerView.setTextColor(0xff444444);
        twinklingRefreshLayout.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(getActivity());
        twinklingRefreshLayout.setBottomView(loadingView);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh starts only when idle. During a load-more, the new refresh header is
                // closed at once and the pull is dropped. During another refresh, it is left
                // alone.
                if(refreshState == REFRESH_NONE){
                    refreshState = REFRESH_REFRESHING;
                    currentPage = 1;
                    getLiudongList();
                }else{
                    if(refreshState == REFRESH_LOADMORE){
                        twinklingRefreshLayout.finishRefreshing();
                    }
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Mirrors onRefresh: during a refresh, the load-more footer is closed without
                // starting a request.
                if(refreshState == REFRESH_NONE){
                    refreshState = REFRESH_LOADMORE;
                    getLiudongList();
                }else{
                    if(refreshState == REFRESH_REFRESHING){
                        twinklingRefreshLayout.finishLoadmore();
                    }
                }
            }
        });
    }

    protected void init(){
        initRefreshLayout();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewAdapter();
        recyclerView.setAdapter(adapter);
    }

    String tabName;

    public String getTabId(){
        return tabId != null ? tabId : getArguments().getString(ARG_ID);
    }

    public String getTabName(){
        return tabName != null ? tabName : getArguments().getString(ARG_NAME);
    }

    private void getLiudongList(){
        HashMap<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(currentPage));
        HttpClient.getInstance(getActivity()).get(NEWS_LIST_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                // Only status 1 counts as success. Any other status closes both indicators and
                // frees the state, with the list left as it was.
                if(jsonObject.get("status").getAsInt() == 1){
                    Type objectType = new TypeToken<List<LiudongEntity>>(){}.getType();
                    List<LiudongEntity> newLists = new Gson().fromJson(jsonObject.get("list"), objectType);
                    // Page 1 means a refresh, so only then is the banner rebuilt. For example,
                    // five items with two marked tuijian put two in the banner and three in the
                    // list. Later pages go straight to the list, even their recommended items.
                    if(currentPage == 1){
                        // First page: recommended items go to the banner, the rest to the list
                        List<LiudongEntity> guideLists = new ArrayList<>();
                        List<LiudongEntity> newsLists = new ArrayList<>();
                        for (int i = 0; i < newLists.size(); i++){
                            if(newLists.get(i).getTuijian() == 1){
                                guideLists.add(newLists.get(i));
                            }else{
                                newsLists.add(newLists.get(i));
                            }
                        }
                        adapter.setGuideList(guideLists);
                        newLists = newsLists;
                        onFinishLoading(newLists);
                    }else{
                        onFinishLoading(newLists);
                    }
                }else{
                    // The null check covers a response that arrives after onDestroyView, when
                    // unbind has cleared the bound views.
                    if(twinklingRefreshLayout != null){
                        twinklingRefreshLayout.finishLoadmore();
                        twinklingRefreshLayout.finishRefreshing();
                    }
                    refreshState = REFRESH_NONE;
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                if(twinklingRefreshLayout != null){
                    twinklingRefreshLayout.finishLoadmore();
                    twinklingRefreshLayout.finishRefreshing();
                }
                refreshState = REFRESH_NONE;
            }
        });
    }

    /**
     * Applies a page according to refreshState: a refresh replaces the adapter data and a
     * load-more appends to it. Each path then closes its own indicator.
     */
    private void onFinishLoading(List<LiudongEntity> stripTwoList){
        if(twinklingRefreshLayout != null){
            // An empty load-more page leaves currentPage unchanged, so the next load-more asks for
            // the same page again. A refresh always replaces the list, even with no rows left
            // below the banner.
            if(stripTwoList.size() > 0 || refreshState == REFRESH_REFRESHING){
                if(refreshState == REFRESH_REFRESHING){
                    adapter.setData(stripTwoList);
                    twinklingRefreshLayout.finishRefreshing();
                }else if(refreshState == REFRESH_LOADMORE){
                    adapter.addAll(stripTwoList);
                    twinklingRefreshLayout.finishLoadmore();
                }
                // After a refresh of page 1 this becomes 2, so the next load-more asks for p=2.
                currentPage++;
            }else{
                if (refreshState == REFRESH_REFRESHING) {
                    twinklingRefreshLayout.finishRefreshing();
                } else if (refreshState == REFRESH_LOADMORE) {
                    twinklingRefreshLayout.finishLoadmore();
                }
            }
        }
        // Runs even when the view is gone, so a later view can start requests again.
        refreshState = REFRESH_NONE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Both buttons only open an activity. An id outside the two cases leaves intent null, and
     * nothing starts.
     */
    @OnClick({R.id.liudong_jifen, R.id.liudong_create})
    public void onViewClicked(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.liudong_jifen:
                intent = new Intent(getActivity(), LiudongJifenActivity.class);
                break;
            case R.id.liudong_create:
                intent = new Intent(getActivity(), LiudongLoginActivity.class);
                break;
        }
        if(intent != null){
            startActivity(intent);
        }
    }

    /**
     * Row 0 is always the banner and the data rows follow. Item count and positions are offset by
     * one for it.
     */
    class NewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        List<LiudongEntity> data = new ArrayList<>();
        List<LiudongEntity> guideList = new ArrayList<>();

        public NewAdapter() {
        }

        /**
         * Keeps the passed list itself, not a copy, so a later addAll grows that same list.
         */
        public void setData(List<LiudongEntity> data){
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Only called for page 1; the banner rows are rebuilt from this list on the next bind.
         */
        public void setGuideList(List<LiudongEntity> guideList){
            this.guideList = guideList;
            notifyDataSetChanged();
        }

        public void addAll(List<LiudongEntity> data){
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the banner, everything else a list item
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // View type 0 gets the banner layout and holder, and type 1 gets the single-item
            // layout.
            return viewType == 0 ? new NewListViewPageViewHolder(inflater.inflate(R.layout.news_three, null)) : new NewListOneViewHolder(inflater.inflate(R.layout.news_ones, null));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if(holder instanceof NewListViewPageViewHolder){
                NewListViewPageViewHolder newListViewPageViewHolder = (NewListViewPageViewHolder)holder;
                // The banner is set up again from the current guideList on every bind, and start()
                // comes after images, titles and listener are set.
                newListViewPageViewHolder.banner.setImageLoader(new GlideImageLoader());
                newListViewPageViewHolder.banner.setBannerStyle(5);
                List<String> images = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                for(LiudongEntity newList : guideList){
                    images.add(newList.getImg1());
                    titles.add(newList.getTitle());
                }
                newListViewPageViewHolder.banner.setImages(images);
                newListViewPageViewHolder.banner.setBannerTitles(titles);
                newListViewPageViewHolder.banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        Intent intent = new Intent(getActivity(), LiudongItemDetailActivity.class);
                        // The banner's click index is used directly in guideList, matching the
                        // order in which images and titles were added above.
                        intent.putExtra("newslist", guideList.get(position));
                        startActivity(intent);
                    }
                });
                newListViewPageViewHolder.banner.start();
            }else {
                NewListOneViewHolder viewHolder = (NewListOneViewHolder)holder;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LiudongItemDetailActivity.class);
                        // Subtracting one skips the banner row; position 3 opens data.get(2). The
                        // position is the one captured at bind time.
                        intent.putExtra("newslist", data.get(position - 1));
                        startActivity(intent);
                    }
                });
                // An item without an image URL shows the bundled default picture instead of
                // calling Glide.
                if(data.get(position - 1).getImg1() == null){
                    viewHolder.imageView.setImageResource(R.mipmap.news_default);
                }else{
                    Glide.with(getContext()).load(data.get(position - 1).getImg1()).into(viewHolder.imageView);
                }
                viewHolder.titleView.setText(data.get(position - 1).getTitle());
                viewHolder.dateView.setText(data.get(position - 1).getPubDate());
                // The tag view is always hidden for these rows.
                viewHolder.tagView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The +1 is the banner row, so three items give four rows and an empty list still
            // shows the banner.
            return data.size() + 1;
        }

    }

}
