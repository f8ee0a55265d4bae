/*
 * Shows the signed-in user's own second-hand goods in a pull-to-refresh list. onCreate works out
 * the user's role string and id, and init builds the adapter and starts a refresh, which the
 * refresh listener turns into a getDatasFromNet call. The refreshState field is shared by the
 * listener and the HTTP callbacks. It records which gesture started the request, decides whether
 * results replace or extend secondDatas, and goes back to REFRESH_NONE on success or error.
 * Tapping a row opens SecondDetailActivity, and after each successful response an alert shows if
 * the list is empty.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.Goods;
import com.talratix.ytzzb.entities.MySecondEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.myview.DateUtil;
import com.talratix.ytzzb.utils.UserUtils;
import com.talratix.ytzzb.widget.RefreshLayoutHeader;
import com.lcodecore.tkrefreshlayout.Footer.LoadingView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySecondHandActivity extends UMActivity {
    @BindView(R.id.header_title)
    TextView headerTitle;
    @BindView(R.id.header_left_btn)
    ImageView headerLeftBtn;
    @BindView(R.id.mysecond_listview)
    ListView mysecondListview;
    @BindView(R.id.mysecond_refreshlayout)
    TwinklingRefreshLayout mysecondRefreshlayout;
    @BindView(R.id.mysecond_alert)
    TextView mysecondAlert;
    Unbinder unbinder;

    /**
     * Holds the last parsed response; item clicks read goods from its data list, not from
     * secondDatas.
     */
    MySecondEntity secondEntity;
    /**
     * Backs the adapter; a refresh replaces this reference with the response's list, while a
     * load-more appends to it.
     */
    List<Goods> secondDatas;
    MyGoodsListAdapter listAdapter;
    final String SECOND_LIST_URL = "Goods/getGoodsByUid";  //获取二手列表

    /**
     * A new request starts only from REFRESH_NONE, so a refresh and a load-more never run at the
     * same time.
     */
    final int REFRESH_NONE = 0;
    final int REFRESH_REFRESHING = 1;
    final int REFRESH_LOADMORE = 2;
    int refreshState = 0;   //上下拉刷新状态
    String userRole;
    String uid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysecondhand);
        unbinder = ButterKnife.bind(this);

        headerTitle.setText("我的二手");
        headerLeftBtn.setImageResource(R.mipmap.btn_back);

        // Roles 0, 1 and 2 choose the shenfen value and the matching user info id; any other role
        // leaves userRole and uid null.
        switch (UserUtils.getUserRole(this)) {
            case 0:
                userRole = "dangyuan";
                uid = UserUtils.getDangyuanUInfo(this).getId();
                break;
            case 1:
                userRole = "shanghu";
                uid = UserUtils.getShanghuUInfo(this).getId();
                break;
            case 2:
                userRole = "qunzhong";
                uid = UserUtils.getQunzhongUInfo(this).getId();
                break;
        }
        // init starts the first refresh, so it must run after the views are bound and uid is set.
        init();
    }

    private void initRefreshLayout() {
        RefreshLayoutHeader headerView = new RefreshLayoutHeader(this);
        headerView.setTextColor(Color.DKGRAY);
        mysecondRefreshlayout.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        mysecondRefreshlayout.setBottomView(loadingView);

        mysecondRefreshlayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull while idle starts a refresh; a pull during a load-more is finished at
                // once; a pull during a refresh does nothing.
                if (refreshState == REFRESH_NONE) {
                    refreshState = REFRESH_REFRESHING;
                    getDatasFromNet();
                } else if( refreshState == REFRESH_LOADMORE){
                    mysecondRefreshlayout.finishRefreshing();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Mirrors onRefresh: a load-more starts only when idle and is cancelled at once if
                // a refresh is running.
                if (refreshState == REFRESH_NONE) {
                    refreshState = REFRESH_LOADMORE;
                    getDatasFromNet();
                } else if( refreshState == REFRESH_REFRESHING){
                    mysecondRefreshlayout.finishLoadmore();
                }
            }
        });
        // With load-more off, only pull-to-refresh starts requests here, so the REFRESH_LOADMORE
        // branches run only if this is turned back on.
        mysecondRefreshlayout.setEnableLoadmore(false);//关闭加载更多
    }

    protected void init() {
        secondDatas = new ArrayList<>();
        initRefreshLayout();
        listAdapter = new MyGoodsListAdapter();
        mysecondListview.setAdapter(listAdapter);
        mysecondListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(MySecondHandActivity.this, SecondDetailActivity.class);
                intent.putExtra("goods", secondEntity.data.get(position));
                startActivity(intent);
            }
        });
        // This is the only initial load; the fetch runs through the onRefresh callback above,
        // which moves refreshState from REFRESH_NONE to REFRESH_REFRESHING.
        mysecondRefreshlayout.startRefresh();
    }

    private void getDatasFromNet() {
        // The server takes the user id plus the role string chosen in onCreate.
        Map<String, String> params = new HashMap<>();

        params.put("uid", uid);
        params.put("shenfen", userRole);

        HttpClient.getInstance(this)
                .get(SECOND_LIST_URL, params, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        // The response must be a JSON object with an integer status; only 1 counts
                        // as success, and the whole object is then mapped onto MySecondEntity.
                        JsonObject jsonObj = new JsonParser().parse(response).getAsJsonObject();
                        int status = jsonObj.get("status").getAsInt();
                        if (status == 1) {
                            secondEntity = new Gson().fromJson(jsonObj, MySecondEntity.class);
                            if (refreshState == REFRESH_REFRESHING) {
                                // The old list is cleared first. If data is present the field is
                                // pointed at the response's list; if data is null the cleared list
                                // stays, so the screen empties.
                                secondDatas.clear();
                                if (secondEntity.data != null)
                                    secondDatas = secondEntity.data;

                                listAdapter.notifyDataSetChanged();
                                mysecondRefreshlayout.finishRefreshing();

                            } else if( refreshState == REFRESH_LOADMORE){
                                if(secondEntity.data != null)
                                    secondDatas.addAll(secondEntity.data);

                                listAdapter.notifyDataSetChanged();
                                mysecondRefreshlayout.finishLoadmore();
                            }

                        } else {
                            // On a non-success status both animations are finished, because this
                            // branch does not check which gesture started the request.
                            mysecondRefreshlayout.finishLoadmore();
                            mysecondRefreshlayout.finishRefreshing();
                        }

                        // Reset before the empty check so the next pull can start a new request.
                        refreshState = REFRESH_NONE;
                        // For example, status 1 with null data after a refresh leaves a size of 0,
                        // so the alert becomes visible; any non-empty list hides it.
                        if (secondDatas != null && secondDatas.size() > 0) {
                            mysecondAlert.setVisibility(View.GONE);
                        } else {
                            mysecondAlert.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);

                        // On a network error the state and animations are reset, but the list and
                        // the alert keep their previous contents.
                        refreshState = REFRESH_NONE;
                        mysecondRefreshlayout.finishLoadmore();
                        mysecondRefreshlayout.finishRefreshing();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view fields set by ButterKnife.bind in onCreate, so they must not be used
        // after this point.
        unbinder.unbind();
    }

    @OnClick(R.id.header_left_btn)
    public void onViewClicked() {
        finish();
    }

    /**
     * Caches a row's child views once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView img1;
        ImageView img2;
        ImageView img3;
        TextView titleView;
        TextView timeView;
        TextView typeView;
        TextView usernameView;
    }

    class MyGoodsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field each time, so after a refresh reassigns secondDatas the adapter
            // counts the new list.
            return secondDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return secondDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is built only when there is no recycled view; its holder travels with
                // it through setTag.
                convertView = getLayoutInflater().inflate(R.layout.second_fragment_item, null);
                MySecondHandActivity.ViewHolder holder = new MySecondHandActivity.ViewHolder();
                holder.img1 = (ImageView) convertView.findViewById(R.id.imageOne);
                holder.img2 = (ImageView) convertView.findViewById(R.id.imageTwo);
                holder.img3 = (ImageView) convertView.findViewById(R.id.imageThree);
                holder.titleView = (TextView) convertView.findViewById(R.id.erShouTiTle);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.typeView = (TextView) convertView.findViewById(R.id.categoryId);
                holder.usernameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }

            MySecondHandActivity.ViewHolder holder = (MySecondHandActivity.ViewHolder) convertView.getTag();
            holder.titleView.setText(secondDatas.get(position).getTitle());
            holder.usernameView.setText("发布人：" + secondDatas.get(position).getName());
            // DateUtil turns the creation time into a relative age, and "前" ("ago") is appended to
            // it.
            holder.timeView.setText(DateUtil.getStandardDate(secondDatas.get(position).getCtime()) + "前");
            // Category ids "1" through "9" map to hashtag labels. Any other value leaves typeView
            // with the text it already had, which on a recycled row is the previous item's label.
            switch (secondDatas.get(position).getCategoryid()) {
                case "1":
                    holder.typeView.setText("#手机数码#");
                    break;
                case "2":
                    holder.typeView.setText("#家具家电#");
                    break;
                case "3":
                    holder.typeView.setText("#家居用品#");
                    break;
                case "4":
                    holder.typeView.setText("#母婴用品#");
                    break;
                case "5":
                    holder.typeView.setText("#宠物用品#");
                    break;
                case "6":
                    holder.typeView.setText("#房屋租售#");
                    break;
                case "7":
                    holder.typeView.setText("#店铺转让#");
                    break;
                case "8":
                    holder.typeView.setText("#交通工具#");
                    break;
                case "9":
                    holder.typeView.setText("#其他#");
                    break;
            }

            // Each of the three images loads through Glide and shows the photo placeholder until
            // it arrives.
            Glide.with(MySecondHandActivity.this)
                    .load(secondDatas.get(position).img1)
                    .placeholder(R.mipmap.__picker_ic_photo_black_48dp)
                    .into(holder.img1);
            Glide.with(MySecondHandActivity.this)
                    .load(secondDatas.get(position).img2)
                    .placeholder(R.mipmap.__picker_ic_photo_black_48dp)
                    .into(holder.img2);
            Glide.with(MySecondHandActivity.this)
                    .load(secondDatas.get(position).img3)
                    .placeholder(R.mipmap.__picker_ic_photo_black_48dp)
                    .into(holder.img3);
            return convertView;
        }
    }
}
