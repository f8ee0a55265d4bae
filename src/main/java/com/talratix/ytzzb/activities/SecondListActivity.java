/*
 * Shows a two-column grid of listed goods, fetched page by page from the "Goods/getGoods" endpoint
 * and filtered by category id, search keyword and the selected jiedao or shequ. Pull-to-refresh
 * and load-more both go through getDatasFromNet, and the refreshState field keeps the two from
 * overlapping: only one request runs while the state is not REFRESH_NONE. Choosing a category,
 * clearing or returning a keyword, or picking a location always calls
 * refreshLayout.startRefresh(), so every filter change reloads from the first page. Location
 * choices are fetched on demand by loadDepartList, stored in currentDepartDatas and shown by
 * generateDepartWindow through DepartAdapter.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.adapter.SecondListAdapter;
import com.talratix.ytzzb.entities.SecondEntity;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.RefreshLayoutHeader;
import com.lcodecore.tkrefreshlayout.Footer.LoadingView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SecondListActivity extends UMActivity implements View.OnClickListener {

    /**
     * Endpoint paths are relative and passed to HttpClient.get: the first lists every jiedao, the
     * second lists the shequ under one jiedao id, and the third returns a page of goods.
     */
    final String JIEDAO_BASE_URL = "Shequ/getall";
    final String SHEQU_BASE_URL = "Shequ/getsq";
    final String SECOND_LIST_URL = "Goods/getGoods";

    /**
     * Request states: REFRESH_NONE means idle and is the only state in which a new pull or
     * load-more request may start; the callbacks in getDatasFromNet reset the state to it on every
     * outcome.
     */
    final int REFRESH_NONE = 0;
    final int REFRESH_REFRESHING = 1;
    final int REFRESH_LOADMORE = 2;
    int refreshState = REFRESH_NONE;

    private RecyclerView recyclerView;
    private SecondListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;

    //顶部搜索及返回按钮
    private ImageView returnBt, secondButton;
    private TextView search;
    private RelativeLayout nearby_top_left_layout, nearby_top_right_layout;
    private TextView nearby_top_left_text, nearby_top_right_text;

    //popupwindows
    PopupWindow popupWindow;
    /**
     * Option views inside the category popup; at most one of them is marked selected, and that one
     * is chosen from id each time the popup opens.
     */
    TextView muying, chongwu, jiaju, jiajuyongpin, fangwu, dianpu, jiaotong, shouji, other, all;
    private TextView whole;
    View typeView;

    MyProgressDialog progressDialog;
    /**
     * Street and community lists from the last loadDepartList calls; currentDepartDatas points at
     * whichever was loaded last and is the shared list that both DepartAdapter and the item-click
     * handler index into.
     */
    ArrayList<ShequEntity> depart1Datas;
    ArrayList<ShequEntity> depart2Datas;
    ArrayList<ShequEntity> currentDepartDatas;
    /**
     * Selected street and community; an entity whose id is null stands for "all" and adds no
     * location filter to the goods request.
     */
    ShequEntity currentDepart1;
    ShequEntity currentDepart2;
    PopupWindow departWindow;
    LinearLayout topLayout;
    private ImageView clearView;
    TextView topleftView, toprightView;

    SecondEntity secondEntity;
    /**
     * p counts pages already loaded, so the next request asks for page p + 1; it is zeroed before
     * each refresh and only grows on a successful response.
     */
    int pagesize = 20;
    int p;
    /**
     * Category filter: 0 means all categories and 1 to 9 match the popup options in the order of
     * the switch in onCreate.
     */
    int id;
    String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_list);

        // Category id, keyword and both location entities come from the launching Intent; init
        // reads the names of both entities without a null check, so the Intent must carry the
        // "jiedao" and "shequ" extras.
        this.id = getIntent().getIntExtra("id", 0);
        this.keyword = getIntent().getStringExtra("keyword");

        this.currentDepart1 = (ShequEntity)getIntent().getSerializableExtra("jiedao");
        this.currentDepart2 = (ShequEntity)getIntent().getSerializableExtra("shequ");

        init();

        // Shows the label of the incoming category on the header; an id outside 0 to 9 leaves the
        // text from the layout unchanged.
        switch (id) {
            case 0:
                whole.setText("全部");
                break;
            case 1:
                whole.setText("手机数码");
                break;
            case 2:
                whole.setText("家具家电");
                break;
            case 3:
                whole.setText("家居用品");
                break;
            case 4:
                whole.setText("母婴用品");
                break;
            case 5:
                whole.setText("宠物用品");
                break;
            case 6:
                whole.setText("房屋租售");
                break;
            case 7:
                whole.setText("店铺转让");
                break;
            case 8:
                whole.setText("交通工具");
                break;
            case 9:
                whole.setText("其他");
                break;
        }

        // Marks the first load as a refresh so the response replaces adapter data instead of being
        // appended.
        p = 0;
        refreshState = REFRESH_REFRESHING;

        getDatasFromNet();

        // Two columns per row in the goods grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new SecondListAdapter(SecondListActivity.this, recyclerView);
        recyclerView.setAdapter(adapter);

        secondButton.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    /**
     * Finds every view and wires all listeners except the two this activity handles in onClick;
     * the refresh listener, the location layouts and the category popup all end up calling
     * startRefresh, which routes back into onRefresh.
     */
    private void init(){
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.good_refreshlayout);
        RefreshLayoutHeader refreshLayoutHeader = new RefreshLayoutHeader(SecondListActivity.this);
        refreshLayoutHeader.setTextColor(Color.DKGRAY);
        refreshLayout.setHeaderView(refreshLayoutHeader);
        LoadingView loadingView = new LoadingView(SecondListActivity.this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Starts a page-1 reload only when idle; during a load-more the pull is simply
                // closed, and during another refresh nothing is done because that request will
                // close it.
                if (refreshState == REFRESH_NONE) {
                    refreshState = REFRESH_REFRESHING;
                    p = 0;
                    getDatasFromNet();
                } else if (refreshState == REFRESH_LOADMORE) {
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more keeps p so the next page is requested; it is refused while a refresh
                // is running so a stale page cannot be appended to fresh data.
                if (refreshState == REFRESH_NONE) {
                    refreshState = REFRESH_LOADMORE;
                    getDatasFromNet();
                } else if (refreshState == REFRESH_REFRESHING) {
                    refreshLayout.finishLoadmore();
                }
            }
        });

        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");

        topLayout = (LinearLayout)findViewById(R.id.nearby_top_layout);
        secondButton = (ImageView) findViewById(R.id.secondButton);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        search = (TextView)findViewById(R.id.header_title);
        returnBt = (ImageView)findViewById(R.id.header_left_btn);
        whole = (TextView) findViewById(R.id.whole);

        nearby_top_left_layout = (RelativeLayout)findViewById(R.id.nearby_top_left_layout);
        nearby_top_right_layout = (RelativeLayout)findViewById(R.id.nearby_top_right_layout);
        topleftView = (TextView)findViewById(R.id.nearby_top_left_text);
        toprightView = (TextView)findViewById(R.id.nearby_top_right_text);
        clearView = (ImageView) findViewById(R.id.header_clear);
        // Clearing sets keyword to null, so getDatasFromNet sends no keyword parameter at all
        // rather than an empty one.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyword = null;
                search.setText(keyword);
                clearView.setVisibility(View.INVISIBLE);
                refreshLayout.startRefresh();
            }
        });

        search.setText(keyword);
        // The clear icon is shown only for a non-empty keyword that came in through the Intent.
        if (keyword != null && keyword.length() > 0) {
            clearView.setVisibility(View.VISIBLE);
        }

        returnBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //初始化顶部街道、社区信息
        topleftView.setText(currentDepart1.getName());
        toprightView.setText(currentDepart2.getUsername());

        // Community choices depend on the selected street, so they are loaded only when that
        // street has an id; the "all streets" placeholder has none and gets the toast instead.
        nearby_top_right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentDepart1 != null && currentDepart1.getId() != null) {
                    loadDepartList(2, currentDepart1.getId());
                } else {
                    Toast.makeText(SecondListActivity.this, "请先选择街道", Toast.LENGTH_LONG).show();
                }
            }
        });
        nearby_top_left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDepartList(1, null);
            }
        });

        // popupwindows头部点击事件
        typeView = LayoutInflater.from(this).inflate(R.layout.popowindows_second, null);
        popupWindow = new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        //顶部全部不限下拉框
        all = (TextView)typeView.findViewById(R.id.all);
        shouji = (TextView)typeView.findViewById(R.id.shouji);
        jiaju = (TextView)typeView.findViewById(R.id.jiaJu);
        jiajuyongpin = (TextView)typeView.findViewById(R.id.jiaJuYongPin);
        muying = (TextView)typeView.findViewById(R.id.muYing);
        chongwu = (TextView)typeView.findViewById(R.id.chongWu);
        fangwu = (TextView)typeView.findViewById(R.id.fangWu);
        dianpu = (TextView)typeView.findViewById(R.id.dianPu);
        jiaotong = (TextView)typeView.findViewById(R.id.jiaoTong);
        other = (TextView)typeView.findViewById(R.id.other);

        // Each category option follows the same steps: set the header label, clear selection on
        // the other options, close the popup, store its category number in id and trigger a
        // refresh that reloads from page 1. The option itself is not marked selected here because
        // that mark is rebuilt from id when the popup next opens.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whole.setText("全部");
                shouji.setSelected(false);
                jiaju.setSelected(false);
                jiajuyongpin.setSelected(false);
                muying.setSelected(false);
                chongwu.setSelected(false);
                fangwu.setSelected(false);
                dianpu.setSelected(false);
                jiaotong.setSelected(false);
                other.setSelected(false);
                popupWindow.dismiss();
                id = 0;
                refreshLayout.startRefresh();
            }
        });
        shouji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whole.setText("手机数码");
                all.setSelected(false);
                jiaju.setSelected(false);
                jiajuyongpin.setSelected(false);
                muying.setSelected(false);
                chongwu.setSelected(false);
                fangwu.setSelected(false);
                dianpu.setSelected(false);
                jiaotong.setSelected(false);
                other.setSelected(false);
                popupWindow.dismiss();
                id = 1;
                refreshLayout.startRefresh();
            }
        });
        jiaju.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whole.setText("家具家电");
                all.setSelected(false);
                shouji.setSelected(false);
                jiajuyongpin.setSelected(false);
                muying.setSelected(false);
                chongwu.setSelected(false);
                fangwu.setSelected(false);
                dianpu.setSelected(false);
                jiaotong.setSelected(false);
                other.setSelected(false);
                popupWindow.dismiss();
                id = 2;
                refreshLayout.startRefresh();
            }
        });
        jiajuyongpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whole.setText("家居用品");
                all.setSelected(false);
                shouji.setSelected(false);
                jiaju.setSelected(false);
                muying.setSelected(false);
                chongwu.setSelected(false);
                fangwu.setSelected(false);
                dianpu.setSelected(false);
                jiaotong.setSelected(false);
                other.setSelected(false);
                popupWindow.dismiss();
                id = 3;
                refreshLayout.startRefresh();
            }
        });

        muying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whole.setText("母婴用品");
                all.setSelected(false);
                shouji.setSelected(false);
                jiaju.setSelected(false);
                jiajuyongpin.setSelected(false);
                chongwu.setSelected(false);
                fangwu.setSelected(false);
                dianpu.setSelected(false);
                jiaotong.setSelected(false);
                other.setSelected(false);
                popupWindow.dismiss();
                id = 4;
                refreshLayout.startRefresh();
            }
        });
        chongwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whole.setText("宠物用品");
                all.setSelected(false);
                shouji.setSelected(false);
                jiaju.setSelected(false);
                jiajuyongpin.setSelected(false);
                muying.setSelected(false);
                fangwu.setSelected(false);
                dianpu.setSelected(false);
                jiaotong.setSelected(false);
                other.setSelected(false);
                popupWindow.dismiss();
                id = 5;
                refreshLayout.startRefresh();
            }
        });
        fangwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whole.setText("房屋租售");
                all.setSelected(false);
                shouji.setSelected(false);
                jiaju.setSelected(false);
                jiajuyongpin.setSelected(false);
                muying.setSelected(false);
                chongwu.setSelected(false);
                dianpu.setSelected(false);
                jiaotong.setSelected(false);
                other.setSelected(false);
                popupWindow.dismiss();
                id = 6;
                refreshLayout.startRefresh();
            }
        });
        dianpu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whole.setText("店铺转让");
                all.setSelected(false);
                shouji.setSelected(false);
                jiaju.setSelected(false);
                jiajuyongpin.setSelected(false);
                muying.setSelected(false);
                chongwu.setSelected(false);
                fangwu.setSelected(false);
                jiaotong.setSelected(false);
                other.setSelected(false);
                popupWindow.dismiss();
                id = 7;
                refreshLayout.startRefresh();
            }
        });
        jiaotong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whole.setText("交通工具");
                all.setSelected(false);
                shouji.setSelected(false);
                jiaju.setSelected(false);
                jiajuyongpin.setSelected(false);
                muying.setSelected(false);
                chongwu.setSelected(false);
                fangwu.setSelected(false);
                dianpu.setSelected(false);
                other.setSelected(false);
                popupWindow.dismiss();
                id = 8;
                refreshLayout.startRefresh();
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whole.setText("其他");
                all.setSelected(false);
                shouji.setSelected(false);
                jiaju.setSelected(false);
                jiajuyongpin.setSelected(false);
                muying.setSelected(false);
                chongwu.setSelected(false);
                fangwu.setSelected(false);
                dianpu.setSelected(false);
                jiaotong.setSelected(false);
                popupWindow.dismiss();
                id = 9;
                refreshLayout.startRefresh();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Toggles the category popup; on opening it clears all selection marks and then selects
        // the one option matching the current id, so the highlight always reflects the filter in
        // use.
        whole.setOnClickListener(new View.OnClickListener() {// 分类头部点击事件
            @Override
            public void onClick(View view) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(view);
                    //处理弹出框中的状态
                    all.setSelected(false);
                    shouji.setSelected(false);
                    jiaju.setSelected(false);
                    jiajuyongpin.setSelected(false);
                    muying.setSelected(false);
                    chongwu.setSelected(false);
                    fangwu.setSelected(false);
                    dianpu.setSelected(false);
                    jiaotong.setSelected(false);
                    other.setSelected(false);
                    switch (id) {
                        case 0:
                            all.setSelected(true);
                            break;
                        case 1:
                            shouji.setSelected(true);
                            break;
                        case 2:
                            jiaju.setSelected(true);
                            break;
                        case 3:
                            jiajuyongpin.setSelected(true);
                            break;
                        case 4:
                            muying.setSelected(true);
                            break;
                        case 5:
                            chongwu.setSelected(true);
                            break;
                        case 6:
                            fangwu.setSelected(true);
                            break;
                        case 7:
                            dianpu.setSelected(true);
                            break;
                        case 8:
                            jiaotong.setSelected(true);
                            break;
                        case 9:
                            other.setSelected(true);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.secondButton:
                //判断是否登录
                SharedPreferences sharedPreferences1 = getSharedPreferences("business", Context.MODE_PRIVATE);
                SharedPreferences sharedPreferences2 = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences sharedPreferences3 = getSharedPreferences("qunzhong", Context.MODE_PRIVATE);
                boolean isLogined = false;
                // Any one of the three stored values counts as logged in; the checks stop at the
                // first non-null value.
                if (sharedPreferences1.getString("businessid", null) != null) {
                    isLogined = true;
                } else if (sharedPreferences2.getString("username", null) != null) {
                    isLogined = true;
                } else if (sharedPreferences3.getString("username", null) != null) {
                    isLogined = true;
                }
                if (isLogined) {
                    Intent intent = new Intent(this, SecondReleaseActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    startActivity(intent2);
                }
                break;
            case R.id.header_title:
                Intent intent2 = new Intent(SecondListActivity.this, SecondSearchActivity.class);
                intent2.putExtra("needresult", true);
                intent2.putExtra("keyword", keyword);
                startActivityForResult(intent2, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 1 carries a keyword; the clear icon is then shown
        // and the list reloads from page 1 with the new keyword.
        if (requestCode == 1 && resultCode == 1) {
            this.keyword = data.getStringExtra("keyword");
            search.setText(keyword);
            clearView.setVisibility(View.VISIBLE);
            refreshLayout.startRefresh();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads either the street list (type 1, no parameters) or the community list for parentid
     * (type 2, sent as "jiedaoid"), then shows it in a drop-down. The progress dialog stays up
     * until the success or error callback dismisses it. Each list starts fresh, gets every element
     * of the JSON array parsed into a ShequEntity, and then gets a placeholder entity with no id
     * inserted at position 0 to stand for "all". For example, a response holding two streets
     * yields a three-item list whose first entry clears the street filter.
     */
    private void loadDepartList(final int type, String parentid) {
        progressDialog.show();
        if (type == 1) {
            depart1Datas = new ArrayList<>();
            HttpClient.getInstance(this).get(JIEDAO_BASE_URL, null, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart1Datas.add(shequEntity);
                    }

                    ShequEntity allJiedao = new ShequEntity();
                    allJiedao.setName("所有街道");
                    depart1Datas.add(0, allJiedao);

                    // currentDepartDatas must point at the new list before generateDepartWindow
                    // runs, because its adapter and click handler read from this field.
                    currentDepartDatas = depart1Datas;
                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(SecondListActivity.this, "获取街道列表失败", Toast.LENGTH_LONG).show();
                }
            });
        } else if (type == 2) {
            HashMap<String, String> params = new HashMap<>();
            params.put("jiedaoid", parentid);
            depart2Datas = new ArrayList<>();
            HttpClient.getInstance(this).get(SHEQU_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart2Datas.add(shequEntity);
                    }
                    ShequEntity allShequ = new ShequEntity();
                    allShequ.setUsername("所有社区");
                    depart2Datas.add(0, allShequ);

                    currentDepartDatas = depart2Datas;
                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(SecondListActivity.this, "获取社区列表失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Builds a new list-backed popup for the given type each time it is called, sized to the
     * screen width and 250 dp high, and drops it below the top bar.
     */
    private void generateDepartWindow(final int type) {
        ListView listView = new ListView(SecondListActivity.this);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setAdapter(new DepartAdapter(type));
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a street also resets the community to a fresh placeholder with no id,
                // since a community from the old street no longer applies; the goods request then
                // filters by the new street only.
                if (type == 1) {
                    topleftView.setText(currentDepartDatas.get(position).getName());
                    currentDepart1 = currentDepartDatas.get(position);

                    ShequEntity allShequ = new ShequEntity();
                    allShequ.setUsername("所有社区");
                    currentDepart2 = allShequ;
                    toprightView.setText("所有社区");
                    refreshLayout.startRefresh();
                } else if (type == 2) {
                    toprightView.setText(currentDepartDatas.get(position).getUsername());
                    currentDepart2 = currentDepartDatas.get(position);
                    refreshLayout.startRefresh();
                }

                departWindow.dismiss();
            }
        });
        departWindow = new PopupWindow(listView, DensityUtil.screenWidth(), DensityUtil.dip2px(250));
        departWindow.setOutsideTouchable(true);
        // A background drawable is set so outside touches and the back key can dismiss the list
        // popup.
        departWindow.setBackgroundDrawable(new BitmapDrawable());
        departWindow.setFocusable(true);
        if (type == 1) {
            departWindow.showAsDropDown(topLayout);
        } else if (type == 2) {
            departWindow.showAsDropDown(topLayout);
        }
    }

    /**
     * Builds the goods request from the current filters and applies the response according to
     * refreshState. The location filter uses the community id when present, else the street id,
     * else none. Category is sent only when id is above 0. The page number sent is p + 1: after a
     * refresh p is 0 and page 1 is requested; after that page succeeds p becomes 1, so the next
     * load-more requests page 2.
     */
    private void getDatasFromNet() {
        Map<String, String> params = new HashMap<>();
        if (currentDepart2 != null && currentDepart2.getId() != null) {
            params.put("shequid", currentDepart2.getId());
        } else if (currentDepart1 != null && currentDepart1.getId() != null) {
            params.put("jiedaoid", currentDepart1.getId());
        }
        if (keyword != null) {
            params.put("keyword", keyword);
        }
        if (id > 0) {
            params.put("category", String.valueOf(id));
        }
        params.put("p", String.valueOf(p + 1));
        params.put("pagesize", String.valueOf(pagesize));
        HttpClient.getInstance(SecondListActivity.this).get(SECOND_LIST_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();

                // Only status 1 counts as success; then p moves on one page and the goods either
                // replace the list on a refresh or are appended on a load-more.
                if (jsonObject.get("status").getAsInt() == 1) {
                    p++;
                    secondEntity = new Gson().fromJson(jsonObject, SecondEntity.class);
                    if (refreshState == REFRESH_REFRESHING) {
                        adapter.setData(secondEntity.goods);
                        refreshLayout.finishRefreshing();
                    } else if (refreshState == REFRESH_LOADMORE) {
                        adapter.addAll(secondEntity.goods);
                        refreshLayout.finishLoadmore();
                    }
                } else {
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefreshing();
                }
                // Back to idle after every successful HTTP response, so the next pull or load-more
                // is accepted.
                refreshState = REFRESH_NONE;
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // On a network error the state is reset and both indicators closed, leaving p
                // unchanged.
                refreshState = REFRESH_NONE;
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * Adapter for the location drop-down that reads directly from currentDepartDatas; type 2 shows
     * each entity's user name and any other type shows its name, matching the fields the two
     * placeholders fill.
     */
    class DepartAdapter extends BaseAdapter {
        int type = 0;

        public DepartAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return currentDepartDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return currentDepartDatas.get(position);
        }

        /**
         * The row position doubles as the item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused: the holder is stored as the view's tag so a
            // recycled view skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(SecondListActivity.this).inflate(R.layout.depart_item, null);
                ViewHolderDepart holder = new ViewHolderDepart();
                holder.titleView = (TextView) convertView.findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }

            ViewHolderDepart holder = (ViewHolderDepart) convertView.getTag();
            if (type == 2) {
                holder.titleView.setText(currentDepartDatas.get(position).getUsername());
            } else {
                holder.titleView.setText(currentDepartDatas.get(position).getName());
            }

            return convertView;
        }
    }

    /**
     * Caches the title view of a drop-down row.
     */
    class ViewHolderDepart {
        TextView titleView;
    }
}
