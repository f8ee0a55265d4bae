/*
 * Builds the nearby-life screen around one selected community and fills its sections from the
 * server. The selection lives in currentDepart1 (street) and currentDepart2 (community). It is set
 * from the "depart" preferences when the view is created and on each JiedaoShequEvent, from the
 * located community when the use button is tapped, or from the street and community popup lists.
 * Whenever a community becomes current, the same four loaders run with its id: jurisdiction units,
 * free services and discounts each fill three text rows, and second-hand goods feed a pager of at
 * most three pages. The three row loaders swap in a fresh list before each request and drop
 * replies whose list has since been replaced. Row clicks index into those lists to open detail
 * screens.
 */
package com.talratix.ytzzb.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.MianfeiFuwuActivity;
import com.talratix.ytzzb.activities.MianfeifuwuDetailActivity;
import com.talratix.ytzzb.activities.NearbyMapActivity;
import com.talratix.ytzzb.activities.SecondDetailActivity;
import com.talratix.ytzzb.activities.SecondHandActivity;
import com.talratix.ytzzb.activities.SettingsActivity;
import com.talratix.ytzzb.activities.XiaqudanweiActivity;
import com.talratix.ytzzb.activities.XiaqudanweiDetailActivity;
import com.talratix.ytzzb.activities.YouhuiXinxiActivity;
import com.talratix.ytzzb.activities.YouhuixinxiDetailActivity;
import com.talratix.ytzzb.entities.MianfeiYouhui;
import com.talratix.ytzzb.entities.SecondEntity;
import com.talratix.ytzzb.entities.ShequDetail;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.entities.Xiaqudanwei;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.myview.DateUtil;
import com.talratix.ytzzb.myview.GlideImageLoader;
import com.talratix.ytzzb.utils.CurrentShequUtil;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.utils.JiedaoShequEvent;
import com.talratix.ytzzb.widget.AutoScrollViewPager;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles the clicks of the nine summary rows itself through onClick(View). All other listeners
 * are anonymous classes set up in onCreateView.
 */
public class NearbyFragment extends Fragment implements View.OnClickListener {

    /**
     * Relative endpoint paths handed to HttpClient. The free-service, discount, unit and
     * second-hand endpoints take a "shequid" parameter. The community list takes "jiedaoid". The
     * street list is requested with no parameters. Second-hand goods are the only section fetched
     * with POST.
     */
    final String YOUHUI_URL = "Youhui/getYhByShequId";
    final String MIANFEI_URL = "Mianfei/getMfByShequId";
    final String XIAQUDANWEI_URL = "Danwei/getdw";
    final String JIEDAO_BASE_URL = "Shequ/getall";
    final String SHEQU_BASE_URL = "Shequ/getsq";
    final String SECOND_LIST_URL = "Goods/getGoods";

    /**
     * Page shown by fuwu_bannerpager at position 1. It is inflated without a parent, so it only
     * enters the hierarchy when pagerAdapter adds it.
     */
    LinearLayout youhuiLayout;
    LinearLayout mianfeiLayout;
    LinearLayout xiaqudanweiLayout;
    /**
     * Category icon grid. Its cells come from mGridData, and a tap opens the map screen at that
     * category.
     */
    GridView mGridView;
    Button typeAllButton;
    /**
     * Opens the full second-hand screen with the current street, community and last loaded goods.
     */
    LinearLayout erShouMore;

    AutoScrollViewPager fuwu_bannerpager;  //免费服务和优惠信息的滚动页面
    List<View> autoScrollViews;  //二手模块的viewpager的页面
    LayoutInflater mInflater;

    /**
     * Three rows showing the titles of the first three free-service entries. A blank row means no
     * entry at that index, and onClick ignores it.
     */
    TextView mianfeisub1, mianfeisub2, mianfeisub3;
    TextView youhuisub1, youhuisub2, youhuisub3;
    TextView xiaqusub1, xiaqusub2, xiaqusub3;
    /**
     * The arrow beside the unit rows opens the same unit list as the left block.
     */
    ImageView xiaquarrow;
    /**
     * Shows the located "street-community" pair, or the unknown text when location gives nothing.
     */
    TextView locationShequView;
    TextView topleftView, toprightView;
    /**
     * Tapping this copies locationShequDetail into the current selection.
     */
    TextView useShequView;

    /**
     * Street or community picker. A new window is built on every load, and it is dismissed after a
     * pick.
     */
    PopupWindow departWindow;
    /**
     * Anchor the picker popup drops down from, for both list types.
     */
    LinearLayout topLayout;
    RelativeLayout topleftLayout;
    RelativeLayout toprightLayout;

    AutoScrollViewPager bannerViewPager;   //二手模块的滚动页面

    /**
     * Each list is replaced by a new instance at the start of its loader. The instance captured by
     * a pending request is compared with this field to detect a superseded reply.
     */
    ArrayList<MianfeiYouhui> mianfeiArray;
    ArrayList<MianfeiYouhui> youhuiArray;
    ArrayList<Xiaqudanwei> danweiArray;
    /**
     * Null until the first second-hand reply with status 1. It is only replaced on a later
     * status-1 reply.
     */
    SecondEntity secondEntity;

    /**
     * Street list from the last type-1 load.
     */
    ArrayList<ShequEntity> depart1Datas;
    ArrayList<ShequEntity> depart2Datas;
    /**
     * Alias of whichever list loadDepartList filled last. DepartAdapter and the popup's click
     * handler both read it, so it must be set before the popup is built.
     */
    ArrayList<ShequEntity> currentDepartDatas;

    /**
     * The current street. It is built from preferences or location, or picked from the popup.
     */
    ShequEntity currentDepart1;
    /**
     * The current community, carrying its own id, its street id and its display name in the
     * username field. It is null between picking a street and the first community of that street
     * arriving.
     */
    ShequEntity currentDepart2;
    MyProgressDialog progressDialog;

    /**
     * Null when location reported nothing. The use button then does nothing.
     */
    ShequDetail locationShequDetail;
    /**
     * Location helper. Its callback is set in onCreateView, and it is started only after the
     * permission grant.
     */
    CurrentShequUtil currentShequUtil;


    Banner banner;  //轮播图 的 抬头
    /**
     * Banner captions, matched by index to imageUrls.
     */
    List<String> title;
    /**
     * Local drawable resource ids rather than URLs; the banner's image loader resolves them.
     */
    List<Integer> imageUrls;


    /**
     * Wires every view and listener, then reads the stored selection and starts the four section
     * loads for it. The two section pages are inflated before fuwu_bannerpager gets its adapter,
     * because instantiateItem adds those exact instances. topleftView and toprightView are looked
     * up before the fields that use them are touched by user clicks.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each view lifetime holds exactly one
        // subscription for onJiedaoShequChanged.
        EventBus.getDefault().register(this);

        // Inflated with a null parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_nearby, null);
        mInflater = inflater;

        //生活周边
        TextView headerTitleView = (TextView) view.findViewById(R.id.header_title);
        headerTitleView.setText("生活周边");

        //生活周边右边的设置icon
        ImageView navRight = (ImageView) view.findViewById(R.id.header_right_btn);
        navRight.setImageResource(R.mipmap.nav_setting);
        // Settings only opens another screen and does not touch the selection here.
        navRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        //  设置二手主界面下面的addview
        autoScrollViews = new ArrayList<>();
        // Exactly three pages are prebuilt to match the cap of three in bannerAdapter.getCount.
        // Page i is always the view for goods index i, and the pages are reused on every rebind.
        for (int i = 0; i < 3; i++) {
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.second_fragment_item, null);
            autoScrollViews.add(itemLayout);

        }

        //二手主界面的viewpage
        bannerViewPager = (AutoScrollViewPager) view.findViewById(R.id.nearby_bannerpager);

        // The adapter is set before any goods are loaded, so its count is 0 until getDatasFromNet
        // succeeds and notifies it.
        bannerViewPager.setAdapter(bannerAdapter);
        bannerViewPager.startAutoScroll(5000);
        bannerViewPager.setInterval(5000);
        bannerViewPager.setStopScrollWhenTouch(true);
        bannerViewPager.setCycle(true);

        // 免费服务和优惠信息
        mianfeiLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.mianfei_item, null);
        // Both section pages are created once here and reused by pagerAdapter for the life of the
        // view.
        youhuiLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.youhui_item, null);

        // The two pages cycle every 5000 ms, and touching stops the scroll.
        fuwu_bannerpager = (AutoScrollViewPager) view.findViewById(R.id.fuwu_bannerpager);
        fuwu_bannerpager.setAdapter(pagerAdapter);
        fuwu_bannerpager.startAutoScroll(5000);
        fuwu_bannerpager.setInterval(5000);
        fuwu_bannerpager.setStopScrollWhenTouch(true);
        fuwu_bannerpager.setCycle(true);

        // 定位到的社区
        locationShequView = (TextView) view.findViewById(R.id.nearby_top_loca);
        useShequView = (TextView) view.findViewById(R.id.nearby_top_loca_use);
        // The choice is held in fields only. The "depart" preferences are not written here, so the
        // next view creation or event falls back to the stored community.
        useShequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location unknown means the tap is ignored, leaving the current selection as it
                // was.
                if (locationShequDetail != null) {
                    currentDepart1 = new ShequEntity();
                    currentDepart1.setId(locationShequDetail.getJiedaoid());
                    currentDepart1.setName(locationShequDetail.getJiedaoname());
                    currentDepart2 = new ShequEntity();
                    currentDepart2.setId(locationShequDetail.getShequid());
                    currentDepart2.setJiedaoid(locationShequDetail.getJiedaoid());
                    currentDepart2.setUsername(locationShequDetail.getShequname());
                    topleftView.setText(currentDepart1.getName());
                    toprightView.setText(currentDepart2.getUsername());
                    // The same four loads run for every newly chosen community.
                    getXiaqudanwei(locationShequDetail.getShequid());
                    getMianfei(locationShequDetail.getShequid());
                    getYouhui(locationShequDetail.getShequid());
                    getDatasFromNet(locationShequDetail.getShequid());
                }
            }
        });
        currentShequUtil = new CurrentShequUtil(getActivity());
        // The callback must be set before location starts, which happens only in startGetLocation
        // after the permission grant.
        currentShequUtil.setonGetShequCallback(new CurrentShequUtil.onGetShequCallback() {
            @Override
            public void onShequ(ShequDetail shequDetail) {
                // A null result clears the stored location, so a later tap on the use button does
                // nothing.
                if (shequDetail != null) {
                    locationShequDetail = shequDetail;
                    locationShequView.setText(shequDetail.getJiedaoname() + "-" + shequDetail.getShequname());
                } else {
                    locationShequDetail = null;
                    locationShequView.setText("未知");
                }
            }
        });
        //通过注解的形式去请求权限
        AndPermission.with(this).requestCode(1).
                permission(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new RationaleListener() {
            // Shown when the platform asks for a rationale. The dialog's only button has an empty
            // handler, so it just closes.
            @Override
            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                new AlertDialog.Builder(getActivity()).setTitle("无法获取权限").setMessage("请允许应用获取位置和读写存储设备，以确定您当前所在的社区").setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        }).send();


        // 获取街道和社区列表时显示的加载框
        progressDialog = new MyProgressDialog(getActivity(), R.style.ProgressDialog);
        // Shared by both picker loads. It is shown in loadDepartList and dismissed in each of its
        // reply handlers.
        progressDialog.setMessageText("正在加载...");

        //根据街道id  社区id 去获取 页面上相应数据

//        设置界面上的默认区域
        SharedPreferences preferences = getActivity().getSharedPreferences("depart", Context.MODE_PRIVATE);
        // Each default applies only when the key is missing. For example, with no stored selection
        // the street id is "4" and the community id is "27".
        String jiedao = preferences.getString("jiedao", "世回尧");
        String jiedaoid = preferences.getString("jiedaoid", "4");
        String shequ = preferences.getString("shequ", "世秀社区");
        String shequid = preferences.getString("shequid", "27");
        topleftView = (TextView) view.findViewById(R.id.nearby_top_left_text);
        toprightView = (TextView) view.findViewById(R.id.nearby_top_right_text);
        topLayout = (LinearLayout) view.findViewById(R.id.nearby_top_layout);
        topleftLayout = (RelativeLayout) view.findViewById(R.id.nearby_top_left_layout);
        // Loads all streets and shows them as a type-1 popup.
        topleftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDepartList(1, null);
            }
        });
        toprightLayout = (RelativeLayout) view.findViewById(R.id.nearby_top_right_layout);
        // The community list needs a street id, so it is requested with currentDepart1's id.
        toprightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDepart1 == null) {
                    Toast.makeText(getActivity(), "请先选择街道", Toast.LENGTH_LONG).show();
                } else {
                    loadDepartList(2, currentDepart1.getId());
                }

            }
        });
        // The street keeps its name in name, while the community keeps its name in username. The
        // labels and DepartAdapter read the two fields accordingly.
        currentDepart1 = new ShequEntity();
        currentDepart1.setId(jiedaoid);
        currentDepart1.setName(jiedao);
        currentDepart2 = new ShequEntity();
        currentDepart2.setId(shequid);
        currentDepart2.setJiedaoid(jiedaoid);
        currentDepart2.setUsername(shequ);
        // The labels are set from the same objects, so they always show the active selection.
        topleftView.setText(currentDepart1.getName());
        toprightView.setText(currentDepart2.getUsername());
//  生活便民里的分类图标
        mGridView = (GridView) view.findViewById(R.id.nearby_type_grid);
        // Each cell builds a fresh ImageView; see GridAdapter.
        mGridView.setAdapter(new GridAdapter());
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NearbyMapActivity.class);
                // Cells map to map-screen indexes from 1 to mGridData.length. For example,
                // position 0 sends 1 and position 14 sends 15, because 0 is taken by the "view
                // all" button.
                intent.putExtra("index", position + 1);
                startActivity(intent);
            }
        });
//生活便民里的  查看所有按钮
        typeAllButton = (Button) view.findViewById(R.id.nearby_type_all);
        typeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NearbyMapActivity.class);
                // Index 0 asks the map screen for all categories.
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });

        // Passes the current community, which is null if a street was picked and its first
        // community has not yet arrived.
        youhuiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), YouhuiXinxiActivity.class);
                intent.putExtra("depart", currentDepart2);
                startActivity(intent);
            }
        });
        // The free-service page opens its list screen for the same current community.
        mianfeiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MianfeiFuwuActivity.class);
                intent.putExtra("depart", currentDepart2);
                startActivity(intent);
            }
        });

        // The left block and the arrow start the same list screen with the same extras.
        xiaqudanweiLayout = (LinearLayout) view.findViewById(R.id.nearby_xiaqudanwei_left);
        xiaqudanweiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XiaqudanweiActivity.class);
                intent.putExtra("title", "辖区单位");
                intent.putExtra("depart", currentDepart2);
                startActivity(intent);
            }
        });
        xiaquarrow = (ImageView) view.findViewById(R.id.nearby_xiaqudanwei_rightarrow);
        // Duplicates the left block's action.
        xiaquarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XiaqudanweiActivity.class);
                intent.putExtra("title", "辖区单位");
                intent.putExtra("depart", currentDepart2);
                startActivity(intent);
            }
        });
//      二手模块的更多  跳转至 二手主页面
        erShouMore = (LinearLayout) view.findViewById(R.id.erShouMore);
        // Passes the three objects as they are, so secondEntity may be null if no second-hand
        // reply has succeeded yet.
        erShouMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SecondHandActivity.class);
                intent.putExtra("jiedao", currentDepart1);
                intent.putExtra("shequ", currentDepart2);
                // The goods already loaded here are handed over under "neargoods".
                intent.putExtra("neargoods", secondEntity);
                startActivity(intent);
            }
        });

        // Row views are looked up inside the detached section pages, not in the fragment's root
        // view.
        mianfeisub1 = (TextView) mianfeiLayout.findViewById(R.id.nearby_mianfeifuwu_sub1);
        mianfeisub2 = (TextView) mianfeiLayout.findViewById(R.id.nearby_mianfeifuwu_sub2);
        mianfeisub3 = (TextView) mianfeiLayout.findViewById(R.id.nearby_mianfeifuwu_sub3);
        // All nine rows share this fragment's onClick, which tells them apart by view id.
        mianfeisub1.setOnClickListener(this);
        mianfeisub2.setOnClickListener(this);
        mianfeisub3.setOnClickListener(this);
        youhuisub1 = (TextView) youhuiLayout.findViewById(R.id.nearby_youhuixinxi_sub1);
        youhuisub2 = (TextView) youhuiLayout.findViewById(R.id.nearby_youhuixinxi_sub2);
        youhuisub3 = (TextView) youhuiLayout.findViewById(R.id.nearby_youhuixinxi_sub3);
        youhuisub1.setOnClickListener(this);
        youhuisub2.setOnClickListener(this);
        youhuisub3.setOnClickListener(this);
        xiaqusub1 = (TextView) view.findViewById(R.id.nearby_xiaqudanwei_sub1);
        xiaqusub2 = (TextView) view.findViewById(R.id.nearby_xiaqudanwei_sub2);
        xiaqusub3 = (TextView) view.findViewById(R.id.nearby_xiaqudanwei_sub3);
        xiaqusub1.setOnClickListener(this);
        xiaqusub2.setOnClickListener(this);
        xiaqusub3.setOnClickListener(this);
        // First load for the stored or default community. Every later change of community repeats
        // these four calls.
        getXiaqudanwei(shequid);
        getMianfei(shequid);
        getYouhui(shequid);
        getDatasFromNet(shequid);

        //       轮播图 抬头
        banner = (Banner) view.findViewById(R.id.banner);
//        设置标题集合和本地图片集合
        title = new ArrayList<>();
        // Three captions for three local images, kept in the same order.
        title.add("振华");
        title.add("大悦城");
        title.add("万达");
        imageUrls = new ArrayList<>();
        imageUrls.add(R.mipmap.zhenhua);
        imageUrls.add(R.mipmap.dayuecheng);
        imageUrls.add(R.mipmap.wanda);


        //  设置banner样式：圆形指示器，标题显示在内部
        banner.setBannerStyle(5);
//        设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
//        设置图片集合
        banner.setImages(imageUrls);
//        设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(title);
// Banner的点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            // Banner taps have no action.
            @Override
            public void OnBannerClick(int position) {

            }
        });
        // banner 开始轮播
        this.banner.start();
        // The banner was started just above, after every setter, so it begins with the full image
        // and title lists.
        return view;
    }

    /**
     * Runs on the main thread because it updates TextViews. It takes the selection, the top labels
     * and all four sections from the community stored in the "depart" preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJiedaoShequChanged(JiedaoShequEvent event){
        //根据街道id  社区id 去获取 页面上相应数据

//        设置界面上的默认区域
        SharedPreferences preferences = getActivity().getSharedPreferences("depart", Context.MODE_PRIVATE);
        // Same keys and defaults as onCreateView, so a missing key falls back to the same
        // community.
        String jiedao = preferences.getString("jiedao", "世回尧");
        String jiedaoid = preferences.getString("jiedaoid", "4");
        String shequ = preferences.getString("shequ", "世秀社区");
        String shequid = preferences.getString("shequid", "27");
        // Builds fresh selection objects instead of mutating the old ones, which may already have
        // been passed to other screens.
        currentDepart1 = new ShequEntity();
        currentDepart1.setId(jiedaoid);
        currentDepart1.setName(jiedao);
        currentDepart2 = new ShequEntity();
        currentDepart2.setId(shequid);
        currentDepart2.setJiedaoid(jiedaoid);
        currentDepart2.setUsername(shequ);
        topleftView.setText(currentDepart1.getName());
        toprightView.setText(currentDepart2.getUsername());
        // Replaces the three row lists, so any reply still pending for the old community is
        // dropped.
        getXiaqudanwei(shequid);
        getMianfei(shequid);
        getYouhui(shequid);
        getDatasFromNet(shequid);
    }

    /**
     * Unregisters after the view is gone, so events stop reaching labels that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forwards the platform result to AndPermission, which calls the method annotated with the
     * matching code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Called for request code 1 once the permissions are granted; this is the only place location
     * starts.
     */
    @PermissionYes(1)
    private void startGetLocation() {
        currentShequUtil.startLocation();
    }

    /**
     * Called for request code 1 when the permissions are refused; it shows the same message as the
     * rationale.
     */
    @PermissionNo(1)
    private void permissionNo() {
        new AlertDialog.Builder(getActivity()).setTitle("无法获取权限").setMessage("请允许应用获取位置和读写存储设备，以确定您当前所在的社区").setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Loads the units of one community into the three unit rows. The fresh list is captured as
     * requestArray, and a reply only fills it while it is still the field's current list. For
     * example, choosing community A and then B creates lists L1 and L2; if A's reply comes last,
     * L1 != L2 and it is ignored.
     */
    private void getXiaqudanwei(String shequid) {
        danweiArray = new ArrayList<>();
        // A reference to this request's own list, used below to detect a newer request.
        final ArrayList<Xiaqudanwei> requestArray = danweiArray;
        Map<String, String> params = new HashMap<>();
        params.put("shequid", shequid);
        // The reply is an object holding "status" and, when status is 1, a "danwei" array.
        HttpClient.getInstance(getActivity()).get(XIAQUDANWEI_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                int status = jsonObject.get("status").getAsInt();
                // This check is made before anything is added, so a stale reply neither mixes into
                // the new list nor redraws the rows.
                if (requestArray != danweiArray) return;
                if (status == 1) {
                    // Each array element becomes one Xiaqudanwei, kept in server order, so the
                    // first three fill rows 1 to 3.
                    JsonArray dataArray = jsonObject.get("danwei").getAsJsonArray();
                    for (int i = 0; i < dataArray.size(); i++) {
                        JsonElement element = dataArray.get(i);
                        Xiaqudanwei xiaqudanwei = new Gson().fromJson(element, Xiaqudanwei.class);
                        danweiArray.add(xiaqudanwei);
                    }
                }
                // The rows are rewritten on every reply, so a status other than 1 blanks them.
                refreshDanwei();
            }

            // Redraws from the current list. If a newer request has just reset it, that list is
            // empty and the rows blank.
            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                refreshDanwei();
            }
        });
    }

    /**
     * Fills the three discount rows with the first titles and blanks the rest. For example, a list
     * of 2 shows titles 0 and 1, and leaves row 3 blank so onClick ignores it. Entries past index
     * 2 are never shown.
     */
    private void refreshYouhui() {
        // Branches go from most to fewest entries, so each row is either written or blanked on
        // every call.
        if (youhuiArray.size() >= 3) {
            youhuisub1.setText(youhuiArray.get(0).getTitle());
            youhuisub2.setText(youhuiArray.get(1).getTitle());
            youhuisub3.setText(youhuiArray.get(2).getTitle());
        } else if (youhuiArray.size() >= 2) {
            youhuisub1.setText(youhuiArray.get(0).getTitle());
            youhuisub2.setText(youhuiArray.get(1).getTitle());
            youhuisub3.setText("");
        } else if (youhuiArray.size() >= 1) {
            youhuisub1.setText(youhuiArray.get(0).getTitle());
            youhuisub2.setText("");
            youhuisub3.setText("");
        } else {
            youhuisub1.setText("");
            youhuisub2.setText("");
            youhuisub3.setText("");
        }
    }

    /**
     * Same layout rule as refreshYouhui, applied to the free-service rows.
     */
    private void refreshMianfei() {
        if (mianfeiArray.size() >= 3) {
            mianfeisub1.setText(mianfeiArray.get(0).getTitle());
            mianfeisub2.setText(mianfeiArray.get(1).getTitle());
            mianfeisub3.setText(mianfeiArray.get(2).getTitle());
        } else if (mianfeiArray.size() >= 2) {
            mianfeisub1.setText(mianfeiArray.get(0).getTitle());
            mianfeisub2.setText(mianfeiArray.get(1).getTitle());
            mianfeisub3.setText("");
        } else if (mianfeiArray.size() >= 1) {
            mianfeisub1.setText(mianfeiArray.get(0).getTitle());
            mianfeisub2.setText("");
            mianfeisub3.setText("");
        } else {
            mianfeisub1.setText("");
            mianfeisub2.setText("");
            mianfeisub3.setText("");
        }
    }

    /**
     * Same three-row rule, but shows each unit's name rather than a title.
     */
    private void refreshDanwei() {
        if (danweiArray.size() >= 3) {
            xiaqusub1.setText(danweiArray.get(0).getName());
            xiaqusub2.setText(danweiArray.get(1).getName());
            xiaqusub3.setText(danweiArray.get(2).getName());
        } else if (danweiArray.size() >= 2) {
            xiaqusub1.setText(danweiArray.get(0).getName());
            xiaqusub2.setText(danweiArray.get(1).getName());
            xiaqusub3.setText("");
        } else if (danweiArray.size() >= 1) {
            xiaqusub1.setText(danweiArray.get(0).getName());
            xiaqusub2.setText("");
            xiaqusub3.setText("");
        } else {
            xiaqusub1.setText("");
            xiaqusub2.setText("");
            xiaqusub3.setText("");
        }
    }

    /**
     * Loads a community's free services into the three free-service rows, using the same
     * stale-reply check as getXiaqudanwei with the "mianfei" array.
     */
    private void getMianfei(String shequid) {
        // Resetting here also tells any reply still pending for the old list that it is outdated.
        mianfeiArray = new ArrayList<>();
        final ArrayList<MianfeiYouhui> requestArray = mianfeiArray;
        Map<String, String> params = new HashMap<>();
        params.put("shequid", shequid);
        HttpClient.getInstance(getActivity()).get(MIANFEI_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                int status = jsonObject.get("status").getAsInt();
                // Drops the reply if another getMianfei call has replaced the list since this
                // request.
                if (requestArray != mianfeiArray) return;
                if (status == 1) {
                    JsonArray dataArray = jsonObject.get("mianfei").getAsJsonArray();
                    for (int i = 0; i < dataArray.size(); i++) {
                        JsonElement element = dataArray.get(i);
                        MianfeiYouhui mianfei = new Gson().fromJson(element, MianfeiYouhui.class);
                        mianfeiArray.add(mianfei);
                    }
                }
                refreshMianfei();
            }

            // Redraws from whatever list is current, which is empty right after a new request
            // started.
            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                refreshMianfei();
            }
        });
    }

    /**
     * Loads a community's discounts from the "youhui" array, using the same rules as getMianfei.
     */
    private void getYouhui(String shequid) {
        youhuiArray = new ArrayList<>();
        final ArrayList<MianfeiYouhui> requestArray = youhuiArray;
        Map<String, String> params = new HashMap<>();
        params.put("shequid", shequid);
        HttpClient.getInstance(getActivity()).get(YOUHUI_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                int status = jsonObject.get("status").getAsInt();
                // Drops the reply if another getYouhui call has replaced the list since this
                // request.
                if (requestArray != youhuiArray) return;
                if (status == 1) {
                    JsonArray dataArray = jsonObject.get("youhui").getAsJsonArray();
                    for (int i = 0; i < dataArray.size(); i++) {
                        JsonElement element = dataArray.get(i);
                        MianfeiYouhui youhui = new Gson().fromJson(element, MianfeiYouhui.class);
                        youhuiArray.add(youhui);
                    }
                }
                refreshYouhui();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                refreshYouhui();
            }
        });
    }

    /**
     * Opens the detail screen for a summary row. The row index is fixed by the view id, and the
     * entry comes from the matching list at that index.
     */
    @Override
    public void onClick(View v) {
        // One Intent serves every branch; only its target class and "data" extra differ.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.nearby_xiaqudanwei_sub1:
                // A blank row is skipped, which is how the refresh methods mark an index the list
                // does not have.
                if (xiaqusub1.getText() == null || xiaqusub1.getText().toString().length() == 0) return;
                intent.setClass(getActivity(), XiaqudanweiDetailActivity.class);
                // Row 1 of the units maps to index 0 of danweiArray.
                intent.putExtra("data", danweiArray.get(0));
                startActivity(intent);
                break;
            case R.id.nearby_xiaqudanwei_sub2:
                if (xiaqusub2.getText() == null || xiaqusub2.getText().toString().length() == 0) return;
                intent.setClass(getActivity(), XiaqudanweiDetailActivity.class);
                intent.putExtra("data", danweiArray.get(1));
                startActivity(intent);
                break;
            case R.id.nearby_xiaqudanwei_sub3:
                if (xiaqusub3.getText() == null || xiaqusub3.getText().toString().length() == 0) return;
                intent.setClass(getActivity(), XiaqudanweiDetailActivity.class);
                intent.putExtra("data", danweiArray.get(2));
                startActivity(intent);
                break;
            // Free-service rows use the same blank-row check, written as length <= 0.
            case R.id.nearby_mianfeifuwu_sub1:
                if (mianfeisub1.getText() == null || mianfeisub1.getText().toString().length() <= 0)
                    return;
                intent.setClass(getActivity(), MianfeifuwuDetailActivity.class);
                intent.putExtra("data", mianfeiArray.get(0));
                startActivity(intent);
                break;
            case R.id.nearby_mianfeifuwu_sub2:
                if (mianfeisub2.getText() == null || mianfeisub2.getText().toString().length() <= 0)
                    return;
                intent.setClass(getActivity(), MianfeifuwuDetailActivity.class);
                intent.putExtra("data", mianfeiArray.get(1));
                startActivity(intent);
                break;
            case R.id.nearby_mianfeifuwu_sub3:
                if (mianfeisub3.getText() == null || mianfeisub3.getText().toString().length() <= 0)
                    return;
                intent.setClass(getActivity(), MianfeifuwuDetailActivity.class);
                intent.putExtra("data", mianfeiArray.get(2));
                startActivity(intent);
                break;
            // Discount rows map to youhuiArray in the same way.
            case R.id.nearby_youhuixinxi_sub1:
                if (youhuisub1.getText() == null || youhuisub1.getText().toString().length() <= 0)
                    return;
                intent.setClass(getActivity(), YouhuixinxiDetailActivity.class);
                intent.putExtra("data", youhuiArray.get(0));
                startActivity(intent);
                break;
            case R.id.nearby_youhuixinxi_sub2:
                if (youhuisub2.getText() == null || youhuisub2.getText().toString().length() <= 0)
                    return;
                intent.setClass(getActivity(), YouhuixinxiDetailActivity.class);
                intent.putExtra("data", youhuiArray.get(1));
                startActivity(intent);
                break;
            case R.id.nearby_youhuixinxi_sub3:
                if (youhuisub3.getText() == null || youhuisub3.getText().toString().length() <= 0)
                    return;
                intent.setClass(getActivity(), YouhuixinxiDetailActivity.class);
                intent.putExtra("data", youhuiArray.get(2));
                startActivity(intent);
                break;
            // Clicks from any other view fall through with no action.
            default:
                break;
        }
    }

    /**
     * Builds and shows the picker popup over the list in currentDepartDatas. Type 1 lists streets
     * by name, and type 2 lists communities by username.
     */
    private void generateDepartWindow(final int type) {
        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The adapter reads currentDepartDatas live, so loadDepartList assigns that list before
        // calling here.
        listView.setAdapter(new DepartAdapter(type));
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a street clears the community and its label. The first community of that
                // street is then fetched, and that fetch reloads the sections.
                if (type == 1) {
                    topleftView.setText(currentDepartDatas.get(position).getName());
                    currentDepart1 = currentDepartDatas.get(position);
                    // Stays null if selectFirstShequ finds no community or fails.
                    currentDepart2 = null;
                    toprightView.setText("");

                    selectFirstShequ(currentDepart1.getId());
                } else if (type == 2) {
                    // Picking a community replaces only currentDepart2; the street stays as it
                    // was.
                    toprightView.setText(currentDepartDatas.get(position).getUsername());
                    currentDepart2 = currentDepartDatas.get(position);
                    // 选择社区后重新加载页面上的数据
                    getXiaqudanwei(currentDepart2.getId());
                    // The same four section loads run as for every other change of community.
                    getMianfei(currentDepart2.getId());
                    getYouhui(currentDepart2.getId());
                    getDatasFromNet(currentDepart2.getId());

                }
                // Closes after either kind of pick.
                departWindow.dismiss();
            }
        });
        // Full screen width; DensityUtil.dip2px(250) sets the height.
        departWindow = new PopupWindow(listView, DensityUtil.screenWidth(), DensityUtil.dip2px(250));
        departWindow.setOutsideTouchable(true);
        // Gives the popup a background, which PopupWindow needs on older platform releases for
        // outside touches and the back key to dismiss it.
        departWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable, so the list takes key and touch events while it is open.
        departWindow.setFocusable(true);
        // Both list types drop down under the same top bar.
        if (type == 1) {
            departWindow.showAsDropDown(topLayout);
        } else if (type == 2) {
            departWindow.showAsDropDown(topLayout);
        }
    }

//获取 街道的时候，默认选择 某个街道下的第一个社区
    private void selectFirstShequ(String parentid) {
        // The response is a bare JSON array of communities. Index 0 becomes the current community;
        // for example, a reply [X, Y] selects X.
        HashMap<String, String> params = new HashMap<>();
        params.put("jiedaoid", parentid);
        // Uses the same endpoint as the type-2 list, but takes only the first entry instead of
        // showing a popup.
        HttpClient.getInstance(getActivity()).get(SHEQU_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser parser = new JsonParser();
                JsonArray jsonArray = parser.parse(response).getAsJsonArray();
                // An empty array shows the failure toast and leaves currentDepart2 null, with the
                // right label blank from the street pick.
                if (jsonArray.size() > 0) {
                    // The element is parsed into a ShequEntity directly, so its fields come
                    // straight from the server.
                    currentDepart2 = new Gson().fromJson(jsonArray.get(0), ShequEntity.class);
                    toprightView.setText(currentDepart2.getUsername());

                    getXiaqudanwei(currentDepart2.getId());
                    getMianfei(currentDepart2.getId());
                    getYouhui(currentDepart2.getId());
                    getDatasFromNet(currentDepart2.getId());
                } else {
                    // The toast follows a reply with no communities for the picked street.
                    Toast.makeText(getActivity(), "获取当前社区失败", Toast.LENGTH_LONG).show();
                }
            }

            // Network failures show the same message as an empty list.
            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                Toast.makeText(getActivity(), "获取当前社区失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches streets (type 1) or the communities of parentid (type 2), stores them in their own
     * list, points currentDepartDatas at it, and then opens the popup. The progress dialog shows
     * for the whole request. Any other type shows the dialog without sending a request.
     */
    private void loadDepartList(final int type, String parentid) {
        // Dismissed in each reply handler of both branches.
        progressDialog.show();
        if (type == 1) {
            // A fresh list is used for each load, so repeated taps do not append to an earlier
            // result.
            depart1Datas = new ArrayList<>();
            // The street request sends no parameters.
            HttpClient.getInstance(getActivity()).get(JIEDAO_BASE_URL, null, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonParser parser = new JsonParser();
                    // Both list endpoints reply with a bare array, unlike the section endpoints,
                    // which wrap data in an object with a status.
                    JsonArray jsonArray = parser.parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonElement element = jsonArray.get(i);
                        ShequEntity shequEntity = new Gson().fromJson(element, ShequEntity.class);
                        depart1Datas.add(shequEntity);
                    }
                    // Must be set before generateDepartWindow, whose adapter and click handler
                    // read this field.
                    currentDepartDatas = depart1Datas;
                    // The dialog is closed before the popup shows, so it does not cover the list.
                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                // On failure no popup is built, and the previous list and selection stay as they
                // were.
                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "获取街道列表失败", Toast.LENGTH_LONG).show();
                }
            });
        } else if (type == 2) {
            // Communities are filtered by the street id passed in by the caller.
            HashMap<String, String> params = new HashMap<>();
            params.put("jiedaoid", parentid);
            // A fresh community list is used for each load, as for streets.
            depart2Datas = new ArrayList<>();
            // The reply is parsed as a bare array and filled in server order, as for streets.
            HttpClient.getInstance(getActivity()).get(SHEQU_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonParser parser = new JsonParser();
                    JsonArray jsonArray = parser.parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonElement element = jsonArray.get(i);
                        ShequEntity shequEntity = new Gson().fromJson(element, ShequEntity.class);
                        depart2Datas.add(shequEntity);
                    }
                    // Same ordering rule as the street branch: point the alias at the list before
                    // building the window.
                    currentDepartDatas = depart2Datas;
                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "获取社区列表失败", Toast.LENGTH_LONG).show();

                }
            });
        }
    }

// 根据当前社区 从网络加载二手数据   然后 刷新adapter 更新数据源
    private void getDatasFromNet(String shequid) {
        // Hidden while loading, so the pager never shows goods from the previous community during
        // the request.
        bannerViewPager.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<>();
        params.put("shequid", shequid);

        // The only section loaded with POST.
        HttpClient.getInstance(getActivity()).post(SECOND_LIST_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                // Only status 1 changes anything. Any other status or an error leaves the pager
                // hidden and secondEntity as it was.
                int status = jsonObject.get("status").getAsInt();
                if (status == 1) {
                    // The whole reply object is parsed into SecondEntity, so its goods list comes
                    // from the same JSON as the status.
                    secondEntity = new Gson().fromJson(jsonObject, SecondEntity.class);
                    // Shows the pager only when there is at least one item to display.
                    if (!secondEntity.goods.isEmpty()) {
                        bannerViewPager.setVisibility(View.VISIBLE);
                    } else {
                        bannerViewPager.setVisibility(View.GONE);
                    }
                    // Because getItemPosition returns POSITION_NONE, this rebuilds every page with
                    // the new goods.
                    bannerAdapter.notifyDataSetChanged();


                }
            }

            // Nothing is redrawn on error, so the pager stays hidden.
            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);

            }
        });
    }

//二手部分  的 viewpager 的adapter
    PagerAdapter bannerAdapter = new PagerAdapter() {
        // Shows at most three goods, matching the three prebuilt pages. For example, 5 goods give
        // 3 pages, 2 goods give 2, and a null entity or null goods list gives 0.
        @Override
        public int getCount() {
            if (secondEntity != null && secondEntity.goods != null)
                return Math.min(3, secondEntity.goods.size());
            return 0;
        }

        // POSITION_NONE makes notifyDataSetChanged drop and recreate all pages, so reused views
        // are rebound to the new goods.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Binds the prebuilt view for this index to the goods entry of the same index. The view is
        // then added to the pager, which requires destroyItem to have removed it earlier.
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Index and page correspond one to one because getCount never exceeds
            // autoScrollViews.size().
            LinearLayout itemLayout = (LinearLayout) autoScrollViews.get(position);
            ImageView imageOne = (ImageView) itemLayout.findViewById(R.id.imageOne);
            ImageView imageTwo = (ImageView) itemLayout.findViewById(R.id.imageTwo);
            ImageView imageThree = (ImageView) itemLayout.findViewById(R.id.imageThree);
            final TextView categoryId = (TextView) itemLayout.findViewById(R.id.categoryId);
            TextView name = (TextView) itemLayout.findViewById(R.id.name);
            TextView time = (TextView) itemLayout.findViewById(R.id.time);
            TextView erShouTiTle = (TextView) itemLayout.findViewById(R.id.erShouTiTle);

            // The placeholder shows until each of the three images loads.
            Glide.with(getActivity()).load(secondEntity.goods.get(position).img1).placeholder(R.mipmap.__picker_ic_photo_black_48dp).into(imageOne);
            Glide.with(getActivity()).load(secondEntity.goods.get(position).img2).placeholder(R.mipmap.__picker_ic_photo_black_48dp).into(imageTwo);
            Glide.with(getActivity()).load(secondEntity.goods.get(position).img3).placeholder(R.mipmap.__picker_ic_photo_black_48dp).into(imageThree);

            // Maps category codes "1" to "9" to their tag text. Any other code leaves the label as
            // it was.
            switch (secondEntity.goods.get(position).categoryid) {
                case "1": {
                    categoryId.setText("#手机数码#");
                    break;
                }
                case "2": {
                    categoryId.setText("#家具家电#");
                    break;
                }
                case "3": {
                    categoryId.setText("#家居用品#");
                    break;
                }
                case "4": {
                    categoryId.setText("#母婴用品#");
                    break;
                }
                case "5": {
                    categoryId.setText("#宠物用品#");
                    break;
                }
                case "6": {
                    categoryId.setText("#房屋租售#");
                    break;
                }
                case "7": {
                    categoryId.setText("#店铺转让#");
                    break;
                }
                case "8": {
                    categoryId.setText("#交通工具#");
                    break;
                }
                case "9": {
                    categoryId.setText("#其他#");
                    break;
                }
                default:
                    break;
            }

            // Prefixes the publisher's name.
            name.setText("发布人：" + secondEntity.goods.get(position).getName());
            // Appends a suffix to DateUtil's formatting of the creation time.
            time.setText(DateUtil.getStandardDate(secondEntity.goods.get(position).ctime) + "前");

            erShouTiTle.setText(secondEntity.goods.get(position).title);

            // The handler is replaced on every bind, so one handler per page is active.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Uses the pager's current item rather than the bound position. The size check
                    // keeps the index inside the goods list.
                    if (!secondEntity.goods.isEmpty() && secondEntity.goods.size() > bannerViewPager.getCurrentItem()) {
                        Intent intent = new Intent(getContext(), SecondDetailActivity.class);
                        intent.putExtra("goods", secondEntity.goods.get(bannerViewPager.getCurrentItem()));
                        getActivity().startActivity(intent);
                    }

                }
            });
            // Adds the shared view instance; the same object is returned as the page key for
            // isViewFromObject.
            container.addView(itemLayout);

            return itemLayout;
        }

        // Removes the reused view so it can be added again when its page is recreated.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position, the same mapping used when it was added.
            container.removeView(autoScrollViews.get(position));
        }
    };
//   免费服务和优惠信息两页的 adapter
    PagerAdapter pagerAdapter = new PagerAdapter() {
        // Two fixed pages: free services at position 0 and discounts at 1.
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Adds the single instance of each page. Any position other than 0 is treated as the
        // discount page.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                container.addView(mianfeiLayout);
                return mianfeiLayout;
            } else {
                container.addView(youhuiLayout);
                return youhuiLayout;
            }
        }

        // Removes the same instance that instantiateItem added, so it can be attached again later.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position == 0) {
                container.removeView(mianfeiLayout);
            } else {
                container.removeView(youhuiLayout);
            }
        }
    };


    /**
     * Builds one cell per entry of mGridData, so its count and the map-screen index range follow
     * that array.
     */
    class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mGridData.length;
        }

        /**
         * getDrawable(int) on a context needs API 21, hence the annotation.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public Object getItem(int position) {
            Drawable drawable = getActivity().getDrawable(mGridData[position]);
            return drawable;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call instead of reusing convertView.
            View imageView = new ImageView(getActivity());
            // Fixed height of DensityUtil.dip2px(90), with width filling the cell.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(90));
            imageView.setLayoutParams(params);
            ((ImageView) imageView).setImageResource(mGridData[position]);
            ((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundColor(Color.WHITE);

            return imageView;
        }
    }

    /**
     * Fifteen icons in display order. A cell's position plus one is the index sent to the map
     * screen.
     */
    int[] mGridData = {R.mipmap.nearby_01, R.mipmap.nearby_02, R.mipmap.nearby_03,
            R.mipmap.nearby_04, R.mipmap.nearby_05, R.mipmap.nearby_06,
            R.mipmap.nearby_07, R.mipmap.nearby_08, R.mipmap.nearby_09,
            R.mipmap.nearby_10, R.mipmap.nearby_11, R.mipmap.nearby_12,
            R.mipmap.nearby_13, R.mipmap.nearby_14, R.mipmap.nearby_15};

    /**
     * List adapter for the picker popup. It reads currentDepartDatas directly, so it always shows
     * whichever list was loaded last.
     */
    class DepartAdapter extends BaseAdapter {
        /**
         * 2 shows community usernames; any other value shows street names.
         */
        int type = 0;

        public DepartAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            // The count comes straight from the shared alias, which loadDepartList sets before the
            // popup exists.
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

        /**
         * Inflates a row once and keeps its title view in the tag. Reused rows skip the lookup and
         * only have their text reset.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.depart_item, null);
                ViewHolderDepart holder = new ViewHolderDepart();
                holder.titleView = (TextView) convertView.findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }
            ViewHolderDepart holder = (ViewHolderDepart) convertView.getTag();
            // Communities keep their display name in username, and streets in name.
            if (type == 2) {
                holder.titleView.setText(currentDepartDatas.get(position).getUsername());
            } else {
                holder.titleView.setText(currentDepartDatas.get(position).getName());
            }
            return convertView;
        }
    }

    /**
     * Holds the title view of one picker row so recycled rows skip the lookup.
     */
    class ViewHolderDepart {
        TextView titleView;
    }
}
