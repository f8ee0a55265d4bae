/*
 * Shows a paged list of projects with status 0 from "Project/getpjbyid", scoped by the "fanwei"
 * intent extra to the whole district, one street, or one street plus one community. The street and
 * community start from the "depart" shared preferences and can be changed through popup lists
 * loaded from the two Shequ endpoints; picking one resets and reloads the project list. onResume
 * calls autoRefresh on the list, and the XListView callbacks call getDatasFromNet, which keeps
 * mPage, mListData and the no-more flag in step and ends each outcome with onLoad.
 * currentDepartDatas is shared by the popup adapter and its click handler.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.entities.ShequXiangmu;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class DairenlingXiangmuActivity extends UMActivity implements XListView.IXListViewListener {
    /**
     * The street path is fetched with no parameters and fills the street popup, the community path
     * takes a "jiedaoid" and fills the community popup, and the list path returns one page of
     * projects.
     */
    final String JIEDAO_BASE_URL = "Shequ/getall";
    final String SHEQU_BASE_URL = "Shequ/getsq";
    final String LIST_BASE_URL = "Project/getpjbyid";

    /**
     * Modes for getDatasFromNet: refresh goes back to page 1 and clears the rows, while load-more
     * keeps the rows and undoes its page increment if the request fails.
     */
    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;

    /**
     * Page numbers start at 1 and are sent as "p". A page shorter than mPageSize marks the end of
     * the list; for example, 13 items on page 2 turns on setNoMore(true).
     */
    int mPage = 1;
    int mPageSize = 20;

    TextView jiedaoView;
    TextView shequView;
    TextView mLoadingView;
    XListView mListView;
    MyProgressDialog progressDialog;

    /**
     * currentDepartDatas points at whichever of the two lists the popup shows. DepartAdapter and
     * the popup click handler index into it by position, so it must be assigned before
     * generateDepartWindow runs.
     */
    ArrayList<ShequEntity> depart1Datas;
    ArrayList<ShequEntity> depart2Datas;
    ArrayList<ShequEntity> currentDepartDatas;

    /**
     * Selected street and community, seeded from preferences in onCreate. currentDepart2 becomes
     * null when a new street is picked and stays null until a community is chosen or
     * selectFirstShequ fills it.
     */
    ShequEntity currentDepart1;
    ShequEntity currentDepart2;

    int fanwei;//0-全区   1-街道  2-社区

    List<ShequXiangmu> mListData;

    NewsListAdapter mListAdapter;

    /**
     * Replaced by each generateDepartWindow call and dismissed when an item in it is clicked.
     */
    PopupWindow departWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dairenling);

        // Shown only while a street or community list is loading.
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");

        final TextView titleView = (TextView) this.findViewById(R.id.header_title);
        final ImageView backButton = (ImageView) this.findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        jiedaoView = (TextView) findViewById(R.id.dairenling_jiedao);
        jiedaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDepartList(1, null);
            }
        });

        shequView = (TextView) findViewById(R.id.dairenling_shequ);
        shequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Communities are fetched per street, so the street id is needed as the parent.
                if (currentDepart1 == null) {
                    Toast.makeText(DairenlingXiangmuActivity.this, "请先选择街道", Toast.LENGTH_LONG).show();
                } else {
                    loadDepartList(2, currentDepart1.getId());
                }
            }
        });

        // With the default 0, the whole selector row is hidden. With 1, the community picker is
        // hidden and the street label is highlighted. With 2, both pickers stay and the community
        // label is highlighted. Any other value keeps the "全区" title, hides nothing and sends no
        // area ids.
        fanwei = this.getIntent().getIntExtra("fanwei", 0);
        String fanweiString = "全区";
        switch (fanwei) {
            case 0: {
                fanweiString = "全区";
                this.findViewById(R.id.dairenling_depart_layout).setVisibility(View.GONE);
            }
            break;
            case 1: {
                fanweiString = "街道";
                shequView.setVisibility(View.GONE);
                jiedaoView.setTextColor(Color.parseColor("#dd0f01"));
            }
            break;
            case 2: {
                fanweiString = "社区";
                shequView.setTextColor(Color.parseColor("#dd0f01"));
            }
            break;
        }

        titleView.setText("待认领项目" + fanweiString);

        // These defaults apply when nothing is saved under "depart". Streets are labelled with
        // getName and communities with getUsername.
        SharedPreferences departPreferences = getSharedPreferences("depart",MODE_PRIVATE);
        String jiedao = departPreferences.getString("jiedao", "世回尧");
        String jiedaoid = departPreferences.getString("jiedaoid", "4");
        String shequ = departPreferences.getString("shequ", "世秀社区");
        String shequid = departPreferences.getString("shequid", "27");

        currentDepart1 = new ShequEntity();
        currentDepart1.setId(jiedaoid);
        currentDepart1.setName(jiedao);

        currentDepart2 = new ShequEntity();
        currentDepart2.setId(shequid);
        // The community keeps the id of its street.
        currentDepart2.setJiedaoid(jiedaoid);
        currentDepart2.setUsername(shequ);
        jiedaoView.setText(currentDepart1.getName());
        shequView.setText(currentDepart2.getUsername());


        mLoadingView = (TextView) this.findViewById(R.id.dairenling_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failure text makes the label retry, so taps while it reads "正在加载..."
                // start no second request.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet(TYPE_REFRESH);
                }
            }
        });

        mListData = new ArrayList<ShequXiangmu>();

        mListView = (XListView) this.findViewById(R.id.dairenling_list);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);

        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mListData; position 0 and positions past the end
                // of the data are ignored.
                if (position >= 1 && position - 1 < mListData.size()) {
                    Intent intent = new Intent();
                    intent.setClass(DairenlingXiangmuActivity.this, XiangmuDetailActivity.class);
                    // Passing the item as an extra requires ShequXiangmu to be Serializable or
                    // Parcelable.
                    intent.putExtra("newslist", mListData.get(position - 1));
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the detail screen.
        mListView.autoRefresh();
    }

    /**
     * Type 1 loads all streets and type 2 loads the communities of parentid. On success the loaded
     * list becomes currentDepartDatas and the popup opens; on error only the dialog closes and a
     * toast is shown.
     */
    private void loadDepartList(final int type, String parentid){
        progressDialog.show();

        if(type == 1){
            // A fresh list is created before each request, so repeated taps do not append to
            // earlier results.
            depart1Datas = new ArrayList<>();
            HttpClient.getInstance(this).get(JIEDAO_BASE_URL, null, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);

                    // The response must be a top-level JSON array; each element is converted
                    // separately.
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart1Datas.add(shequEntity);
                    }

                    currentDepartDatas = depart1Datas;
                    progressDialog.dismiss();

                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);

                    progressDialog.dismiss();
                    Toast.makeText(DairenlingXiangmuActivity.this, "获取街道列表失败", Toast.LENGTH_LONG).show();
                }
            });
        }else if(type == 2){
            Map<String,String> params = new HashMap<>();
            params.put("jiedaoid",parentid);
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

                    currentDepartDatas = depart2Datas;

                    progressDialog.dismiss();

                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);

                    progressDialog.dismiss();
                    Toast.makeText(DairenlingXiangmuActivity.this,"获取社区列表失败",Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Builds a new ListView over currentDepartDatas on every call. The popup is as wide as the
     * label it drops from and 200dp tall.
     */
    private void generateDepartWindow(final int type) {
        ListView listView = new ListView(this);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setAdapter(new DepartAdapter(type));
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a street clears the community. In street scope the list reloads at
                // once; otherwise the first community of that street is picked, and
                // selectFirstShequ then refreshes the list.
                if(type == 1){
                    jiedaoView.setText(currentDepartDatas.get(position).getName());
                    currentDepart1 = currentDepartDatas.get(position);
                    currentDepart2 = null;
                    shequView.setText("");
                    if(fanwei == 1){
                        // 0 equals TYPE_REFRESH.
                        getDatasFromNet(0);
                    }else{
                        selectFirstShequ(currentDepart1.getId());
                    }
                }else if(type == 2){
                    shequView.setText(currentDepartDatas.get(position).getUsername());
                    currentDepart2 = currentDepartDatas.get(position);
                    getDatasFromNet(TYPE_REFRESH);
                }


                departWindow.dismiss();
            }
        });
        // getMeasuredWidth is valid here because the labels have already been laid out when the
        // user taps them.
        departWindow = new PopupWindow(listView, type == 1 ? jiedaoView.getMeasuredWidth() : shequView.getMeasuredWidth(), DensityUtil.dip2px(200));
        departWindow.setOutsideTouchable(true);
        // The background drawable, together with outside touch and focus, lets a tap outside the
        // popup or the back key close it.
        departWindow.setBackgroundDrawable(new BitmapDrawable());
        departWindow.setFocusable(true);
        if (type == 1) {
            departWindow.showAsDropDown(jiedaoView);
        } else if (type == 2) {
            departWindow.showAsDropDown(shequView);
        }
    }

    /**
     * Fetches the communities of parentid without the progress dialog and makes the first one
     * current. An empty result leaves currentDepart2 null, so in community scope getDatasFromNet
     * just stops the spinners.
     */
    private void selectFirstShequ(String parentid) {
        Map<String, String> params = new HashMap<>();
        params.put("jiedaoid", parentid);
        HttpClient.getInstance(this).get(SHEQU_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                if(jsonArray.size()>0){
                    currentDepart2 = new Gson().fromJson(jsonArray.get(0),ShequEntity.class);
                    shequView.setText(currentDepart2.getUsername());
                    mListView.autoRefresh();
                }else{
                    Toast.makeText(DairenlingXiangmuActivity.this,"获取当前社区失败",Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                Toast.makeText(DairenlingXiangmuActivity.this,"获取当前社区失败",Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getDatasFromNet(final int type) {

        // Community scope has no query without a community, so loading ends without touching the
        // list or the page number.
        if (fanwei == 2 && currentDepart2 == null) { onLoad(); return; }
        // Clearing before the request keeps refreshed results from being appended to stale rows.
        if (type == TYPE_REFRESH) {
            mPage = 1;
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(mPageSize));
        // "status" is always "0". Street scope adds jiedaoid, community scope adds both ids, and
        // district scope adds neither.
        params.put("status", "0");
        if (fanwei == 1) {
            params.put("jiedaoid", currentDepart1.getId());
        } else if (fanwei == 2) {
            params.put("jiedaoid", currentDepart1.getId());
            params.put("shequid", currentDepart2.getId());
        }

        HttpClient.getInstance(this).get(LIST_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                // The response should be an object holding a "projects" array; without one the load counts as failed.
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                JsonArray dataArray = jsonObject.has("projects") && jsonObject.get("projects").isJsonArray() ? jsonObject.getAsJsonArray("projects") : null;
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        ShequXiangmu newsList = (new Gson()).fromJson(dataArray.get(i), ShequXiangmu.class);
                        mListData.add(newsList);
                    }

                    // End-of-data test: fewer than 20 items means no later page exists, and
                    // exactly 20 leaves load-more enabled.
                    if (dataArray.size() < mPageSize) {
                        mListView.setNoMore(true);
                    } else {
                        mListView.setNoMore(false);
                    }

                    mLoadingView.setVisibility(View.GONE);
                } else {
                    // The page is rolled back so the next load-more asks for the same page again.
                    // A refresh stays at 1.
                    if (type == TYPE_LOADMORE) {
                        mPage--;
                    }
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }

                // Runs on both branches, so the adapter also reflects the cleared state after a
                // failed refresh.
                mListAdapter.notifyDataSetChanged();

                onLoad();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);

                if (type == TYPE_LOADMORE) {
                    mPage--;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
                onLoad();
            }
        });
    }

    /**
     * Both indicators are stopped, because this does not know which one started the load.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        getDatasFromNet(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request; getDatasFromNet rolls it back on failure.
        mPage++;
        getDatasFromNet(TYPE_LOADMORE);
    }

    class ViewHolder {
        TextView titleView;
    }

    /**
     * Reads mListData directly, so every change to that list must be followed by
     * notifyDataSetChanged.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.xiangmu_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.xiangmu_item_title);

                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(mListData.get(position).getTitle());

            // The background is set to white on every bind, including recycled rows.
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }

    //街道 社区列表
    class ViewHolderDepart {
        TextView titleView;
    }

    /**
     * Type 2 rows show getUsername and all others show getName, matching how shequView and
     * jiedaoView are labelled.
     */
    class DepartAdapter extends BaseAdapter {
        int type = 0;

        public DepartAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            // Reads currentDepartDatas live rather than a copy taken at construction.
            return currentDepartDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return currentDepartDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.depart_item, null);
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
}
