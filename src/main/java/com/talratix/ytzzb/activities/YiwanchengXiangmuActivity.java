/*
 * Shows a paged list of projects fetched from "Project/getpjbyid" with status "3", filtered by the
 * scope in the "fanwei" intent extra: 0 sends no location, 1 sends the street (jiedao) id, 2 sends
 * the street and community (shequ) ids. The street and community start from values saved in the
 * "depart" SharedPreferences and can be changed through popup drop-downs: loadDepartList fetches
 * the options, generateDepartWindow shows them, and a pick updates currentDepart1 or
 * currentDepart2 and reloads. XListView is given this activity as its listener, and its onRefresh
 * and onLoadMore both go through getDatasFromNet. mListData is shared by the list adapter and the
 * network callbacks, and tapping a row opens XiangmuDetailActivity with that item.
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
import com.google.gson.JsonElement;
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

/**
 * Implements IXListViewListener so the list's refresh and load-more callbacks arrive at onRefresh
 * and onLoadMore below.
 */
public class YiwanchengXiangmuActivity extends UMActivity implements XListView.IXListViewListener{

    /**
     * Relative paths handed to HttpClient.get: the full street list, the communities of one
     * street, and one page of projects.
     */
    final String JIEDAO_BASE_URL = "Shequ/getall";
    final String SHEQU_BASE_URL = "Shequ/getsq";
    final String LIST_BASE_URL = "Project/getpjbyid";
    PopupWindow departWindow;
    MyProgressDialog progressDialog;
    /**
     * TYPE_REFRESH resets to page 1 and clears the list before fetching; TYPE_LOADMORE appends,
     * and on error it rolls mPage back.
     */
    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;
    /**
     * One-based page number sent as "p"; onLoadMore increments it before the request, and a
     * refresh sets it back to 1.
     */
    int mPage = 1;
    /**
     * Sent as "pagesize"; a response shorter than this marks the list as having no more pages.
     */
    int mPageSize = 20;
    /**
     * Options shown in the current popup, pointing at depart1Datas or depart2Datas depending on
     * which level was fetched last; DepartAdapter reads it at draw time.
     */
    ArrayList<ShequEntity> currentDepartDatas;
    /**
     * Selected street; its id is sent for scopes 1 and 2 and used to fetch its communities.
     */
    ShequEntity currentDepart1;
    /**
     * Selected community; set to null when a new street is picked, until selectFirstShequ or a
     * community pick fills it again.
     */
    ShequEntity currentDepart2;
    ArrayList<ShequEntity> depart1Datas;
    ArrayList<ShequEntity> depart2Datas;
    TextView jiedaoView;
    TextView shequView;
    XListView mListView;
    TextView mLoadingView;
    List<ShequXiangmu> mListData;
    NewsListAdapter mListAdapter;
    /**
     * Scope from the intent: 0, 1 or 2, defaulting to 0 when the extra is absent.
     */
    int fanwei;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dairenling);
        progressDialog = new MyProgressDialog(this,R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
        TextView titleView = (TextView)findViewById(R.id.header_title);
        ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        jiedaoView = (TextView)findViewById(R.id.dairenling_jiedao);
        jiedaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDepartList(1,null);
            }
        });
        shequView = (TextView)findViewById(R.id.dairenling_shequ);
        shequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentDepart1 == null)
                {
                    Toast.makeText(YiwanchengXiangmuActivity.this,"请先选择街道",Toast.LENGTH_LONG).show();
                    return;
                }
                loadDepartList(2,currentDepart1.getId());
            }
        });
        fanwei = getIntent().getIntExtra("fanwei",0);
        String fanweiString = "全区";
        switch (fanwei){
            case 0:
                fanweiString = "全区";
                // Scope 0 sends no location filter, so the whole selector row is hidden.
                findViewById(R.id.dairenling_depart_layout).setVisibility(View.GONE);
                break;
            case 1:
                fanweiString = "街道";
                // Street scope needs only the street selector; the red text marks the selector
                // that drives the filter.
                shequView.setVisibility(View.GONE);
                jiedaoView.setTextColor(Color.parseColor("#dd0f01"));
                break;
            case 2:
                fanweiString = "社区";
                shequView.setTextColor(Color.parseColor("#dd0f01"));
                break;
        }
        titleView.setText("已完成项目"+fanweiString);

        // Mode 0 is MODE_PRIVATE; the string defaults apply when no selection was saved under
        // these keys.
        SharedPreferences departPreferences = getSharedPreferences("depart", 0);
        String jiedao = departPreferences.getString("jiedao","世回尧");//街道的名字
        String jiedaoid = departPreferences.getString("jiedaoid","4");//街道的id
        String shequ = departPreferences.getString("shequ","世秀社区");//社区的名字
        String shequid = departPreferences.getString("shequid","27");//社区的id
        currentDepart1 = new ShequEntity();
        currentDepart1.setId(jiedaoid);
        currentDepart1.setName(jiedao);
        currentDepart2 = new ShequEntity();
        currentDepart2.setId(shequid);
        // Communities carry their street id and keep their display name in the username field,
        // while streets use name; DepartAdapter follows the same split.
        currentDepart2.setJiedaoid(jiedaoid);
        currentDepart2.setUsername(shequ);

        jiedaoView.setText(currentDepart1.getName());
        shequView.setText(currentDepart2.getUsername());

        mLoadingView = (TextView)findViewById(R.id.dairenling_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries only while the failure text is shown, so taps during a load do not send
                // duplicate requests.
                if(mLoadingView.getText().toString().equals("加载失败\n点击重试"))
                {
                    mLoadingView.setText("正在加载...");
                    // 0 is TYPE_REFRESH, so a retry restarts from page 1 with an empty list.
                    getDatasFromNet(0);
                }
            }
        });
        mListData = new ArrayList<ShequXiangmu>();
        mListView = (XListView)findViewById(R.id.dairenling_list);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the list header
                if(i-1 >= 0 && i-1 < mListData.size()){
                    Intent intent = new Intent();
                    intent.setClass(YiwanchengXiangmuActivity.this,XiangmuDetailActivity.class);
                    intent.putExtra("newslist", mListData.get(i - 1));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which covers the first show after onCreate and each return from
        // the detail screen.
        mListView.autoRefresh();
    }

    /**
     * Type 1 fetches all streets and ignores parentid; type 2 fetches the communities of parentid.
     * The progress dialog opens here and is dismissed in both the success and the error callback,
     * and a fresh list is allocated before each request so the popup shows only this response.
     */
    private void loadDepartList(final int type,String parentid){
        progressDialog.show();
        if(type == 1){
            depart1Datas = new ArrayList<ShequEntity>();
            HttpClient.getInstance(YiwanchengXiangmuActivity.this).get(JIEDAO_BASE_URL, null, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    // The response must be a bare JSON array of ShequEntity objects.
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for(int i = 0; i< jsonArray.size(); i++){
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i),ShequEntity.class);
                        depart1Datas.add(shequEntity);
                    }
                    // The popup and its adapter read currentDepartDatas, so it has to be assigned
                    // before generateDepartWindow runs.
                    currentDepartDatas = depart1Datas;
                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(YiwanchengXiangmuActivity.this,"获取街道列表失败",Toast.LENGTH_LONG).show();
                }
            });
        }else if(type == 2){
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("jiedaoid",parentid);
            depart2Datas = new ArrayList<ShequEntity>();
            HttpClient.getInstance(YiwanchengXiangmuActivity.this).get(SHEQU_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for(int i = 0; i< jsonArray.size(); i++){
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i),ShequEntity.class);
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
                    Toast.makeText(YiwanchengXiangmuActivity.this,"获取社区列表失败",Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Builds a new ListView and PopupWindow on each call, as wide as the selector it hangs under
     * and 200dp tall. A pick applies the selection and starts a reload.
     */
    private void generateDepartWindow(final int type){
        ListView departListView = new ListView(YiwanchengXiangmuActivity.this);
        departListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        departListView.setAdapter(new DepartAdapter(type));
        departListView.setBackgroundColor(Color.WHITE);
        departListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(type == 1){
                    // Picking a street clears the community, because the old community belongs to
                    // the previous street.
                    jiedaoView.setText(currentDepartDatas.get(i).getName());
                    currentDepart1 = currentDepartDatas.get(i);
                    currentDepart2 = null;
                    shequView.setText("");
                    // Street scope can reload at once; community scope first needs a community,
                    // which selectFirstShequ supplies.
                    if(fanwei == 1){
                        getDatasFromNet(TYPE_REFRESH);
                    }else{
                        selectFirstShequ(currentDepart1.getId());
                    }
                }else if(type == 2){
                    shequView.setText(currentDepartDatas.get(i).getUsername());
                    currentDepart2 = currentDepartDatas.get(i);
                    getDatasFromNet(TYPE_REFRESH);
                }
                // Dismissed after the selection is applied; the reload it started finishes
                // asynchronously.
                departWindow.dismiss();
            }
        });
        // Width comes from the selector's measured width, which is set once the screen has been
        // laid out, so the popup lines up with the text view it drops from.
        departWindow = new PopupWindow(departListView,type == 1 ? jiedaoView.getMeasuredWidth() : shequView.getMeasuredWidth(), DensityUtil.dip2px(200));
        departWindow.setOutsideTouchable(true);
        // A background drawable is set together with setOutsideTouchable so that touches outside
        // the popup dismiss it.
        departWindow.setBackgroundDrawable(new BitmapDrawable());
        departWindow.setFocusable(true);
        if(type == 1){
            departWindow.showAsDropDown(jiedaoView);
        }else if(type == 2){
            departWindow.showAsDropDown(shequView);
        }
    }

    /**
     * Fetches the communities of the given street, takes the first one as the current community,
     * shows its name and refreshes the list. On an empty array or an error, currentDepart2 stays
     * null, so in community scope getDatasFromNet just stops the spinners.
     */
    private void selectFirstShequ(String parentid){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("jiedaoid", parentid);
        HttpClient.getInstance(YiwanchengXiangmuActivity.this).get(SHEQU_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                if (jsonArray.size() > 0) {
                    currentDepart2 = new Gson().fromJson(jsonArray.get(0), ShequEntity.class);
                    shequView.setText(currentDepart2.getUsername());
                    mListView.autoRefresh();
                } else {
                    Toast.makeText(YiwanchengXiangmuActivity.this, "获取当前社区失败", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                Toast.makeText(YiwanchengXiangmuActivity.this,"获取当前社区失败",Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getDatasFromNet(final int type){
        // In community scope, no request is sent without a community; onLoad still stops the
        // spinners so the list is not left loading.
        if (fanwei == 2 && currentDepart2 == null) { onLoad(); return; }
        if(type == TYPE_REFRESH){
            mPage = 1;
            // Clears and redraws before the request so rows from the previous filter vanish at
            // once.
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(mPage));
        params.put("pagesize", String.valueOf(mPageSize));
        params.put("status", "3");
        // Scope 0 sends neither id; scope 2 sends both ids.
        if(fanwei == 1){
            params.put("jiedaoid", currentDepart1.getId());
        }else if(fanwei == 2){
            params.put("jiedaoid",currentDepart1.getId());
            params.put("shequid",currentDepart2.getId());
        }
        HttpClient.getInstance(YiwanchengXiangmuActivity.this).get(LIST_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                // Expects a JSON object with a "projects" array; a missing or non-array value is
                // treated as a failure and shows the retry text.
                JsonElement projects = new JsonParser().parse(response).getAsJsonObject().get("projects");
                JsonArray dataArray = (projects != null && projects.isJsonArray()) ? projects.getAsJsonArray() : null;
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        ShequXiangmu newsList = new Gson().fromJson(dataArray.get(i), ShequXiangmu.class);
                        mListData.add(newsList);
                    }
                    // For example, 20 items leave load-more enabled, and 7 items disable it; if
                    // the last page holds exactly 20, the next load returns an empty array and
                    // only then sets no more.
                    if (dataArray.size() < mPageSize) {
                        mListView.setNoMore(true);
                    } else {
                        mListView.setNoMore(false);
                    }
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }
            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
                // Undoes the increment from onLoadMore so the same page is asked for again: if
                // page 3 fails, mPage returns to 2 and the next load-more requests 3.
                if (type == TYPE_LOADMORE) mPage--;
                onLoad();
            }
        });
    }

    /**
     * Ends both refresh and load-more on the list, since either may be running, and stamps the
     * update time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onRefresh() {
        getDatasFromNet(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request because getDatasFromNet reads mPage when it
        // builds the parameters.
        mPage++;
        getDatasFromNet(TYPE_LOADMORE);
    }

    /**
     * Draws each project's title from mListData; positions here exclude the list header, which the
     * click listener offsets.
     */
    class NewsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int i) {
            return mListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Inflates with no parent; the holder caches the title view so recycled rows skip
                // the lookup.
                view = getLayoutInflater().inflate(R.layout.xiangmu_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.xiangmu_item_title);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(mListData.get(i).getTitle());
            // Each row's background is set to white whenever it is bound.
            view.setBackgroundColor(Color.WHITE);
            return view;
        }
    }

    class ViewHolder {
        TextView titleView;
    }

    /**
     * Lists the popup's options from currentDepartDatas; type 2 labels rows with getUsername for
     * communities, and any other type uses getName for streets.
     */
    class DepartAdapter extends BaseAdapter{
        int type = 0;
        public DepartAdapter(int type){
            super();
            this.type = type;
        }
        @Override
        public int getCount() {
            // Reads the shared field on each call, so the count follows whichever list was last
            // assigned.
            return currentDepartDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return currentDepartDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.depart_item, null);
                ViewHolderDepart holder = new ViewHolderDepart();
                holder.titleView = (TextView) view.findViewById(R.id.depart_item_title);
                view.setTag(holder);
            }
            ViewHolderDepart holder = (ViewHolderDepart) view.getTag();
            if(type == 2){
                holder.titleView.setText(currentDepartDatas.get(i).getUsername());
            }else {
                holder.titleView.setText(currentDepartDatas.get(i).getName());
            }
            return view;
        }
    }
    class ViewHolderDepart {
        TextView titleView;
    }
}
