/*
 * Builds the second-hand trading home screen. It has a nine-entry category grid, a search bar, a
 * release button, and a two-page pager that holds a "nearby" list and a "fresh" list of goods.
 * onCreate creates both ListViews with empty GoodsListAdapter instances and calls init to bind the
 * views and wire up the grid, search bar and pager. It then fills the nearby list from the
 * "neargoods" intent extra and starts an HTTP request whose success callback fills the fresh list.
 * The pager adapter hands out those same two ListView instances, and each list's click handler
 * indexes into secondEntity1 or secondEntity, which must hold the lists that the adapters show.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.bar.NavitationLayout;
import com.talratix.ytzzb.entities.Goods;
import com.talratix.ytzzb.entities.SecondEntity;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.myview.DateUtil;
import com.talratix.ytzzb.myview.WrapContentHeightViewPager;
import com.talratix.ytzzb.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for secondButton; onClick tells it apart by view id.
 */
public class SecondHandActivity extends FragmentActivity implements View.OnClickListener{
    private ImageView secondButton;
    private GridView gridView;


    private SimpleAdapter sim_adapter;
    private List<Map<String, Object>> data_list;
    /**
     * icon and iconName are parallel arrays that getData pairs by index, so both must keep nine
     * entries in the same order. Entry i stands for category id i+1.
     */
    private int[] icon = {R.mipmap.grid_one, R.mipmap.grid_two, R.mipmap.grid_three,
            R.mipmap.grid_four, R.mipmap.grid_five, R.mipmap.grid_six,
            R.mipmap.grid_seven, R.mipmap.grid_eight,R.mipmap.grid_nine};
    private String[] iconName = {"手机数码", "家具家电", "家居用品", "母婴用品", "宠物用品",
    "房屋租售", "店铺转让", "交通工具","其他"};
    private NavitationLayout naL;
    private WrapContentHeightViewPager viewPager;
    /**
     * These lists are built in code, not inflated, so the pager adapter can add and remove the
     * same instances each time.
     */
    ListView newListView;
    ListView nearListView;
    /**
     * Tab titles in page order: index 0 is the nearby list and index 1 the fresh list, matching
     * the pager adapter's positions.
     */
    private String[] titles1 = {"附近的","新鲜的"};

    /**
     * Read from the "jiedao" and "shequ" extras in init and passed on unchanged to the search and
     * category list screens.
     */
    ShequEntity currentDepart1;
    ShequEntity currentDepart2;

    /**
     * secondEntity holds the network result shown in newListView, and secondEntity1 holds the
     * intent extra shown in nearListView. The click handlers index their goods lists by row
     * position.
     */
    SecondEntity secondEntity;
    SecondEntity secondEntity1;

    TextView souSouTV;
    TextView sheQu;
    TextView jieDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_hand);

        TextView titleVie = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleVie.setText("二手交易");
        TextView headerRightText = (TextView)findViewById(R.id.header_right_text);
        headerRightText.setText("我的");
        headerRightText.setVisibility(View.VISIBLE);
        headerRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative role from UserUtils counts as not logged in, so the user goes to
                // login instead of their own listings.
                if(UserUtils.getUserRole(SecondHandActivity.this)<0){
                    Intent intent = new Intent(SecondHandActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SecondHandActivity.this,MySecondHandActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Both lists must exist before init runs, because init registers them with the pager at
        // positions 0 and 1.
        nearListView = new ListView(this);
        nearListView.setAdapter(new GoodsListAdapter(new ArrayList<Goods>()));
        nearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SecondHandActivity.this,SecondDetailActivity.class);
                // Row position i indexes secondEntity1.goods, the same list handed to this
                // adapter, so rows and goods line up one to one.
                intent.putExtra("goods",secondEntity1.goods.get(i));
                startActivity(intent);
            }
        });

        newListView = new ListView(this);
        newListView.setAdapter(new GoodsListAdapter(new ArrayList<Goods>()));
        newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SecondHandActivity.this,SecondDetailActivity.class);
                intent.putExtra("goods",secondEntity.goods.get(i));
                startActivity(intent);
            }
        });
        // Must run after both ListViews are created and before secondButton is used, since init is
        // where secondButton is found.
        init();

        secondEntity1 = (SecondEntity) getIntent().getSerializableExtra("neargoods");
        // The nearby list is filled only when the extra carries a non-empty goods list; otherwise
        // its adapter keeps the empty list it was built with.
        if(secondEntity1!=null&&secondEntity1.goods!=null){
            if(secondEntity1.goods.size()>0)
            ((GoodsListAdapter)nearListView.getAdapter()).setDatas(secondEntity1.goods);
        }

        // The request is asynchronous, so the fresh list stays empty until the success callback
        // runs.
        getDatasFromNet();
        secondButton.setOnClickListener(this);
    }

    public void init(){
        secondButton = (ImageView) findViewById(R.id.secondButton);
        gridView = (GridView) findViewById(R.id.gridView);
        souSouTV = (TextView) findViewById(R.id.souSouTV);
        sheQu = (TextView) findViewById(R.id.sheQu);
        jieDao = (TextView) findViewById(R.id.jieDao);
        currentDepart1 = (ShequEntity)getIntent().getSerializableExtra("jiedao");
        currentDepart2 = (ShequEntity)getIntent().getSerializableExtra("shequ");
        // Both the "jiedao" and "shequ" extras must be present, since they are dereferenced here.
        sheQu.setText(currentDepart1.getName());
        jieDao.setText(currentDepart2.getUsername());
        // An alpha of 150 out of 255 leaves the search bar background about 59% opaque.
        souSouTV.getBackground().setAlpha(150);
        souSouTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecondHandActivity.this,SecondSearchActivity.class);
                intent.putExtra("jiedao",currentDepart1);
                intent.putExtra("shequ",currentDepart2);
                startActivity(intent);
            }
        });
        // data_list must exist before getData appends to it, and SimpleAdapter reads from this
        // same list.
        data_list = new ArrayList<Map<String, Object>>();
        getData();
        // The from keys match the map keys set in getData: SimpleAdapter puts the "image" resource
        // id into R.id.image and the "text" string into R.id.text.
        String[] from = {"image", "text"};
        int[] to = {R.id.image, R.id.text};
        sim_adapter = new SimpleAdapter(this, data_list, R.layout.second_grid_item, from, to);
        gridView.setAdapter(sim_adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SecondHandActivity.this, SecondListActivity.class);
                intent.putExtra("jiedao",currentDepart1);
                intent.putExtra("shequ",currentDepart2);
                // Grid positions start at 0 but category ids start at 1. For example, tapping the
                // third cell (i = 2) sends id 3, which is "家居用品".
                intent.putExtra("id",i+1);
                startActivity(intent);
            }
        });
        naL = (NavitationLayout) findViewById(R.id.bar2);
        viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        // Registers the two lists with the pager at the same positions the pager adapter returns
        // them for.
        viewPager.setObjectForPosition(nearListView,0);
        viewPager.setObjectForPosition(newListView,1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Binds the tab bar to the pager with titles1, so the title order must match the page
        // order.
        naL.setViewPager(this,titles1,viewPager,R.color.dark_gray,R.color.red,
                16,16,0,12,true);
        naL.setBgLine(this, 1, R.color.transparent);
        naL.setNavLine(this, 3, R.color.red, 0);
    }

    /**
     * Appends one map per category to data_list and returns that same list. It is called once from
     * init; a second call would add duplicate cells.
     */
    public List<Map<String, Object>> getData() {
        for (int i = 0; i < iconName.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            data_list.add(map);
        }
        return data_list;
    }

    @Override
    public void onClick(View view) {
        // Only secondButton is handled; clicks from any other id do nothing.
        switch (view.getId()) {
            case R.id.secondButton:
                // The user counts as logged in if any of three preference files holds a value:
                // "businessid" in "business", then "username" in "user", then "username" in
                // "qunzhong". The first non-null value found ends the check.
                SharedPreferences businessPreference = getSharedPreferences("business", Context.MODE_PRIVATE);
                SharedPreferences userPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences qunzhongPreferences = getSharedPreferences("qunzhong", Context.MODE_PRIVATE);
                String businessId = businessPreference.getString("businessid", null);
                boolean isLogin = false;
                if (businessId != null) {
                    isLogin = true;
                } else {
                    String username = userPreferences.getString("username", null);
                    if (username != null) {
                        isLogin = true;
                    } else {
                        String username1 = qunzhongPreferences.getString("username", null);
                        if (username1 != null) {
                            isLogin = true;
                        } else {
                            isLogin = false;
                        }
                    }
                }
                // Logged-in users go to the release screen; everyone else is sent to login.
                if (isLogin) {
                    Intent intent = new Intent(this,
                            SecondReleaseActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * Creates no new pages. It returns the two prebuilt ListViews: position 0 gives the nearby
     * list and any other position gives the fresh list.
     */
    PagerAdapter pagerAdapter =  new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key object, so a plain identity
            // check is enough.
            return view ==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(position==0){
                container.addView(nearListView);
                return nearListView;
            }else {
                container.addView(newListView);
                return newListView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(position==0){
                container.removeView(nearListView);
            }else{
                container.removeView(newListView);
            }
        }
    };


    /**
     * Posted with no parameters; the reply is expected to be a JSON object with a "status" field.
     */
    final String SECOND_LIST_URL = "Goods/getGoods";
    private void getDatasFromNet(){
        HttpClient.getInstance(this).post(SECOND_LIST_URL, null, new HttpHandler(){
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(response).getAsJsonObject();
                // Only a status of 1 is parsed into SecondEntity; any other status leaves the
                // fresh list unchanged.
                if(object.get("status").getAsInt()==1){
                    secondEntity = new Gson().fromJson(object,SecondEntity.class);
                    // An empty goods list leaves the adapter showing its earlier list.
                    if(!secondEntity.goods.isEmpty()){
                        ((GoodsListAdapter)newListView.getAdapter()).setDatas(secondEntity.goods);
                    }
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder{
        ImageView img1;
        ImageView img2;
        ImageView img3;
        TextView titleView;
        TextView timeView;
        TextView typeView;
        TextView usernameView;
    }
    /**
     * Adapter over a List<Goods> where row id equals position. setDatas replaces the list
     * reference and calls notifyDataSetChanged so the ListView redraws.
     */
    class GoodsListAdapter extends BaseAdapter{
        public void setDatas(List<Goods> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        List<Goods> datas;
        public GoodsListAdapter(List<Goods> datas){
            this.datas = datas;
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view==null){
                // A new row is inflated, and its holder built, only when no recycled view is
                // passed in.
                view = getLayoutInflater().inflate(R.layout.second_fragment_item,null);
                ViewHolder holder = new ViewHolder();
                holder.img1 = (ImageView) view.findViewById(R.id.imageOne);
                holder.img2 = (ImageView) view.findViewById(R.id.imageTwo);
                holder.img3 = (ImageView) view.findViewById(R.id.imageThree);
                holder.titleView = (TextView) view.findViewById(R.id.erShouTiTle);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.typeView = (TextView) view.findViewById(R.id.categoryId);
                holder.usernameView = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            }
            ViewHolder holder =(ViewHolder) view.getTag();
            holder.titleView.setText(datas.get(i).getTitle());
            holder.usernameView.setText("发布人："+datas.get(i).getName());
            // The creation time is formatted by DateUtil and followed by "前".
            holder.timeView.setText(DateUtil.getStandardDate(datas.get(i).getCtime())+"前");
            // Category ids "1" to "9" map to the same labels as iconName, wrapped in # signs.
            switch (datas.get(i).getCategoryid()){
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
            // Glide loads each of the three image fields into its own slot and shows the
            // placeholder until the image arrives.
            Glide.with(SecondHandActivity.this).load(datas.get(i).img1)
                    .placeholder(R.mipmap.__picker_ic_photo_black_48dp).into(holder.img1);
            Glide.with(SecondHandActivity.this).load(datas.get(i).img2)
                    .placeholder(R.mipmap.__picker_ic_photo_black_48dp).into(holder.img2);
            Glide.with(SecondHandActivity.this).load(datas.get(i).img3)
                    .placeholder(R.mipmap.__picker_ic_photo_black_48dp).into(holder.img3);
            return view;
        }
    }
}
