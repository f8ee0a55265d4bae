/*
 * Drives a public-services screen built around a selected jiedao and shequ pair, held in
 * currentDepart1 and currentDepart2. The starting pair comes from the "depart" preferences. The
 * pair can then be changed through a popup list loaded from the server, through the located shequ
 * found by CurrentShequUtil, or through a JiedaoShequEvent. Each change triggers up to three
 * independent HTTP requests: shequ detail for the header image, the latest dongtai of the jiedao,
 * and the latest notice of the shequ. Each callback writes only its own views. The two adapters
 * read the fragment's list fields at draw time, so those fields must be replaced before a new
 * adapter or window is built.
 */
package com.talratix.ytzzb.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.talratix.ytzzb.activities.DongtaiDetailNewActivity;
import com.talratix.ytzzb.activities.JiedaodongtaiActivity;
import com.talratix.ytzzb.activities.NewsListSimpleActivity;
import com.talratix.ytzzb.activities.SettingsActivity;
import com.talratix.ytzzb.activities.ShequgonggaoActivity;
import com.talratix.ytzzb.activities.ShequjianjieActivity;
import com.talratix.ytzzb.entities.ShequDetail;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.entities.ShequGonggao;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.CurrentShequUtil;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.utils.JiedaoShequEvent;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDateTime;

//公共服务
public class CommunityFragment extends Fragment {
    /**
     * Relative endpoint paths passed to HttpClient.get: detail of one shequ by id, the dongtai
     * page for a jiedao, all jiedao entries, the shequ entries under one jiedao, and the notice
     * page for a shequ.
     */
    final String CONTACT_BASE_URL = "Shequ/detail";
    final String DONGTAI_BASE_URL = "Dongtai/getlist";
    final String JIEDAO_BASE_URL = "Shequ/getall";
    final String SHEQU_BASE_URL = "Shequ/getsq";
    final String GONGGAO_BASE_URL = "Gonggao/getgg";

    /**
     * Kept from onCreateView so the row adapters can inflate item layouts later, when their
     * getView runs.
     */
    LayoutInflater mInflater;
    LinearLayout topLayout;
    ImageView jishengView;
    ImageView gonganView;
    ImageView rensheView;
    ImageView minzhengView;
    ImageView baozhangfangView;
    ImageView moreView;
    RelativeLayout topleftLayout;
    RelativeLayout toprightLayout;
    TextView topleftView;
    TextView toprightView;
    RelativeLayout dongtaiLayout;

    LinearLayout gonggaoLayout;
    TextView gonggaoView;

    /**
     * Rebuilt on every generateDepartWindow call; the list item click dismisses whichever instance
     * is current.
     */
    PopupWindow departWindow;

    ImageView topImage;

    /**
     * Last detail parsed by getShequDetail. It keeps the previous shequ's detail until a new reply
     * with a "project" object replaces it, and the pager click hands it to ShequjianjieActivity.
     */
    ShequDetail mShequDetail;

    /**
     * depart1Datas and depart2Datas are recreated on each list load. currentDepartDatas points at
     * whichever finished last successfully and is the list that DepartAdapter draws and the popup
     * click indexes into.
     */
    ArrayList<ShequEntity> depart1Datas;
    ArrayList<ShequEntity> depart2Datas;
    ArrayList<ShequEntity> currentDepartDatas;

    ArrayList<ShequGonggao> dongtaiDatas;

    /**
     * Every request reads its ids from these two. currentDepart2 is null from choosing a jiedao in
     * the popup until selectFirstShequ finds a shequ, and it stays null if that lookup fails.
     */
    ShequEntity currentDepart1;
    ShequEntity currentDepart2;

    ListView dongtaiListView;

    TextView imageTitle;

    CurrentShequUtil currentShequUtil;

    TextView locationShequView;

    TextView useShequView;

    /**
     * Result of the last location callback. It is null when locating gave nothing, and the use
     * button then does nothing.
     */
    ShequDetail locationShequDetail;

    MyProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView. Events are therefore only
        // delivered while the views that onJiedaoShequChanged writes to exist.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.fragment_community, null);
        TextView headerTittle = (TextView) rootView.findViewById(R.id.header_title);
        headerTittle.setText("公共服务");

        final ImageView navRight = (ImageView)rootView.findViewById(R.id.header_right_btn);
        navRight.setImageResource(R.mipmap.nav_setting);
        navRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        locationShequView = (TextView) rootView.findViewById(R.id.community_top_loca);

        useShequView = (TextView) rootView.findViewById(R.id.community_top_loca_use);
        useShequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the located pair into the current selection in the same shape as the
                // preference-based one. Nothing is written to the "depart" preferences, so a later
                // JiedaoShequEvent replaces this choice with the stored pair.
                if(locationShequDetail!=null) {
                    currentDepart1 = new ShequEntity();
                    currentDepart1.setId(locationShequDetail.getJiedaoid());
                    currentDepart1.setName(locationShequDetail.getJiedaoname());

                    currentDepart2 = new ShequEntity();
                    currentDepart2.setId(locationShequDetail.getShequid());
                    currentDepart2.setJiedaoid(locationShequDetail.getJiedaoid());
                    // The shequ name goes into the username field because the top-right label, the
                    // image title and DepartAdapter type 2 all read getUsername for shequ entries.
                    currentDepart2.setUsername(locationShequDetail.getShequname());

                    topleftView.setText(currentDepart1.getName());
                    toprightView.setText(currentDepart2.getUsername());

                    imageTitle.setText(currentDepart1.getName()+"-"+currentDepart2.getUsername());

                    getShequDetail(currentDepart2);
                    getDongtaiList();
                    getGonggao(currentDepart2);
                }
            }
        });

        // The callback only fires after startLocation, which is called from startGetLocation once
        // permission request 1 succeeds. Until then locationShequDetail stays null.
        currentShequUtil = new CurrentShequUtil(getActivity());
        currentShequUtil.setonGetShequCallback(new CurrentShequUtil.onGetShequCallback() {
            @Override
            public void onShequ(ShequDetail shequDetail) {
                if (shequDetail != null) {
                    locationShequDetail = shequDetail;
                    locationShequView.setText(shequDetail.getJiedaoname() + "-" + shequDetail.getShequname());
                } else {
                    locationShequDetail = null;
                    locationShequView.setText("未知");
                }
            }
        });

        // Request code 1 links this request to the @PermissionYes(1) and @PermissionNo(1) methods
        // below. The system result reaches AndPermission through the onRequestPermissionsResult
        // override.
        AndPermission.with(this).requestCode(1)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // The dialog's only button calls rationale.resume(), so the permission
                        // request goes on after the user has read the explanation.
                        new AlertDialog.Builder(getActivity()).setTitle("无法获取权限").setMessage("请允许应用获取位置和读写存储设备，以确定您当前所在的社区").setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.resume();
                            }
                        }).create().show();
                    }
                })

                .send();

        // Shown when a popup list load starts and dismissed in both its success and error
        // callbacks.
        progressDialog = new MyProgressDialog(getActivity(), R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");

        mInflater = inflater;

        topImage = (ImageView) rootView.findViewById(R.id.community_pager_image);
        FrameLayout pagerLayout = (FrameLayout) rootView.findViewById(R.id.community_pager);
        pagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentDepart2 is null while a newly chosen street has no community yet
                if(mShequDetail!=null && currentDepart2!=null) {
                    // Overwrites the held detail's shequname with the combined label before
                    // handing it over, for example jiedao "A" and shequ "B" give "A-B". The
                    // mutation stays on mShequDetail until the next detail reply replaces it.
                    mShequDetail.setShequname(currentDepart1.getName()+"-"+currentDepart2.getUsername());
                    Intent intent = new Intent();
                    intent.putExtra("shequ", mShequDetail);
                    intent.setClass(getActivity(), ShequjianjieActivity.class);
                    startActivity(intent);
                }
            }
        });

        topLayout = (LinearLayout) rootView.findViewById(R.id.community_top_layout);
        topleftLayout = (RelativeLayout) rootView.findViewById(R.id.community_top_left_layout);
        topleftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 loads every jiedao and needs no parent id.
                loadDepartList(1,null);
            }
        });
        toprightLayout = (RelativeLayout) rootView.findViewById(R.id.community_top_right_layout);
        toprightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentDepart1==null){
                    Toast.makeText(getActivity(),"请先选择街道",Toast.LENGTH_LONG).show();
                }else {
                    // The shequ list is requested for the currently selected jiedao id.
                    loadDepartList(2, currentDepart1.getId());
                }
            }
        });

        dongtaiLayout = (RelativeLayout) rootView.findViewById(R.id.community_dongtai_layout);
        dongtaiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), JiedaodongtaiActivity.class);
                intent.putExtra("title", "街道动态");
                // Opens the full dongtai list for the selected jiedao. The list view below only
                // shows the first page.
                intent.putExtra("jiedaoid", currentDepart1.getId());
                startActivity(intent);
            }
        });
        dongtaiListView = (ListView) rootView.findViewById(R.id.community_dongtai_list);
        dongtaiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dongtaiDatas directly. This matches the rows because each
                // reply replaces the list and sets a new adapter over it in the same callback.
                ShequGonggao newsList = (ShequGonggao) dongtaiDatas.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), DongtaiDetailNewActivity.class);
                intent.putExtra("dtid", newsList.getId());
                intent.putExtra("title", "街道动态");
                startActivity(intent);
            }
        });

        gonggaoLayout = (LinearLayout) rootView.findViewById(R.id.community_gonggao_layout);
        gonggaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notices belong to a shequ, so nothing opens while no shequ is selected.
                if (currentDepart2 != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShequgonggaoActivity.class);
                    intent.putExtra("shequid", currentDepart2.getId());
                    intent.putExtra("title", "社区公告");
                    startActivity(intent);
                }
            }
        });

        // Stored selection: two names and two ids under four keys, with fixed defaults when a key
        // is missing. This fragment only reads these keys and never writes them.
        SharedPreferences departPreferences = getActivity().getSharedPreferences("depart", Context.MODE_PRIVATE);
        String jiedao = departPreferences.getString("jiedao", "世回尧");
        String jiedaoid = departPreferences.getString("jiedaoid", "4");
        String shequ = departPreferences.getString("shequ", "世秀社区");
        String shequid = departPreferences.getString("shequid", "27");

        imageTitle = (TextView) rootView.findViewById(R.id.community_imagetitle);
        imageTitle.setText(jiedao+"-"+shequ);

        topleftView = (TextView) rootView.findViewById(R.id.community_top_left_text);
        toprightView = (TextView) rootView.findViewById(R.id.community_top_right_text);

        jishengView = (ImageView) rootView.findViewById(R.id.community_jisheng);
        gonganView = (ImageView) rootView.findViewById(R.id.community_gongan);
        rensheView = (ImageView) rootView.findViewById(R.id.community_renshe);
        minzhengView = (ImageView) rootView.findViewById(R.id.community_minzheng);
        baozhangfangView = (ImageView) rootView.findViewById(R.id.community_baozhangfang);
        moreView = (ImageView) rootView.findViewById(R.id.community_more);
        gonggaoView = (TextView) rootView.findViewById(R.id.community_gonggao);

        // Only the id, name and jiedao id are filled in. That is enough because the request
        // methods read only getId and the labels read only the names.
        currentDepart1 = new ShequEntity();
        currentDepart1.setId(jiedaoid);
        currentDepart1.setName(jiedao);
        currentDepart2 = new ShequEntity();
        currentDepart2.setId(shequid);
        currentDepart2.setJiedaoid(jiedaoid);
        currentDepart2.setUsername(shequ);
        topleftView.setText(currentDepart1.getName());
        toprightView.setText(currentDepart2.getUsername());
        jishengView = (ImageView) rootView.findViewById(R.id.community_jisheng);
        gonganView = (ImageView) rootView.findViewById(R.id.community_gongan);
        rensheView = (ImageView) rootView.findViewById(R.id.community_renshe);
        minzhengView = (ImageView) rootView.findViewById(R.id.community_minzheng);
        baozhangfangView = (ImageView) rootView.findViewById(R.id.community_baozhangfang);
        moreView = (ImageView) rootView.findViewById(R.id.community_more);
        // Each service tile opens the same list activity. Only the fixed channelid and title
        // extras differ between tiles.
        jishengView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsListSimpleActivity.class);
                intent.putExtra("channelid", "25");
                intent.putExtra("title", "计生服务");
                startActivity(intent);
            }
        });
        rensheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsListSimpleActivity.class);
                intent.putExtra("channelid", "26");
                intent.putExtra("title", "人社服务");
                startActivity(intent);
            }
        });
        minzhengView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsListSimpleActivity.class);
                intent.putExtra("channelid", "27");
                intent.putExtra("title", "民政服务");
                startActivity(intent);
            }
        });
        gonganView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsListSimpleActivity.class);
                intent.putExtra("channelid", "28");
                intent.putExtra("title", "公安服务");
                startActivity(intent);
            }
        });
        baozhangfangView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsListSimpleActivity.class);
                intent.putExtra("channelid", "29");
                intent.putExtra("title", "保证房申请");
                startActivity(intent);
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsListSimpleActivity.class);
                intent.putExtra("channelid", "30");
                intent.putExtra("title", "更多便民服务");
                startActivity(intent);
            }
        });

        // Startup load. The three requests are independent and may complete in any order, because
        // each one updates only its own views.
        getShequDetail(currentDepart2);
        getDongtaiList();
        getGonggao(currentDepart2);


        return rootView;
    }

    /**
     * MAIN thread mode lets the handler touch views directly. The event object itself is not read;
     * the selection is rebuilt from the "depart" preferences exactly as at startup and all three
     * sections are reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJiedaoShequChanged(JiedaoShequEvent event)
    {
        SharedPreferences departPreferences = getActivity().getSharedPreferences("depart", Context.MODE_PRIVATE);
        String jiedao = departPreferences.getString("jiedao", "世回尧");
        String jiedaoid = departPreferences.getString("jiedaoid", "4");
        String shequ = departPreferences.getString("shequ", "世秀社区");
        String shequid = departPreferences.getString("shequid", "27");

        imageTitle.setText(jiedao+"-"+shequ);

        currentDepart1 = new ShequEntity();
        currentDepart1.setId(jiedaoid);
        currentDepart1.setName(jiedao);
        currentDepart2 = new ShequEntity();
        currentDepart2.setId(shequid);
        currentDepart2.setJiedaoid(jiedaoid);
        currentDepart2.setUsername(shequ);
        topleftView.setText(currentDepart1.getName());
        toprightView.setText(currentDepart2.getUsername());

        getShequDetail(currentDepart2);
        getDongtaiList();
        getGonggao(currentDepart2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result so AndPermission can dispatch it to the annotated methods for
        // request code 1.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    /**
     * Runs when AndPermission reports request code 1 as granted, and starts the locating that ends
     * in the onShequ callback.
     */
    @PermissionYes(1)
    private void startGetLocation(){
        currentShequUtil.startLocation();
    }
    /**
     * Runs when request code 1 is refused. The dialog's button only closes it; locating is not
     * started and locationShequDetail stays null.
     */
    @PermissionNo(1)
    private void permissionNo()
    {
        new AlertDialog.Builder(getActivity()).setTitle("无法获取权限").setMessage("请允许应用获取位置和读写存储设备，以确定您当前所在的社区").setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * This fetches only page 1 with 4 items for the current street. dongtaiDatas is replaced
     * when the reply arrives, together with a fresh adapter.
     */
    private void getDongtaiList(){
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("p",String.valueOf(1));
        params1.put("pagesize",String.valueOf(4));
        // Dongtai are keyed by jiedao, so this depends on currentDepart1 only and ignores the
        // shequ.
        params1.put("jiedaoid",currentDepart1.getId());
        HttpClient.getInstance(getActivity()).get(DONGTAI_BASE_URL, params1, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                // A new list is created for each reply rather than cleared in place, so the old
                // adapter's list is left untouched until the new adapter is set.
                dongtaiDatas = new ArrayList<>();
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject1 = jsonParser.parse(response).getAsJsonObject();
                JsonArray dataArray = jsonObject1.get("list").getAsJsonArray();
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        ShequGonggao newsList = new Gson().fromJson(dataArray.get(i), ShequGonggao.class);
                        dongtaiDatas.add(newsList);
                    }
                }
                // A fresh adapter per reply makes the ListView re-read getCount for the new list.
                dongtaiListView.setAdapter(new DongtaiAdapter());
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    /**
     * Builds the selection popup over currentDepartDatas. The type decides both which name field
     * the rows show and what a click changes: 1 for jiedao, 2 for shequ.
     */
    private void generateDepartWindow(final int type)
    {
        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        listView.setAdapter(new DepartAdapter(type));
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(type==1)
                {
                    // A new jiedao drops the current shequ and clears its label. The dongtai
                    // reload can start at once because it needs only the jiedao id, while the
                    // detail, notice and image title wait for selectFirstShequ to pick a shequ.
                    topleftView.setText(currentDepartDatas.get(position).getName());
                    currentDepart1 = currentDepartDatas.get(position);
                    currentDepart2 = null;
                    toprightView.setText("");

                    getDongtaiList();
                    selectFirstShequ(currentDepart1.getId());
                }else if(type==2){
                    // A new shequ under the same jiedao only refreshes the shequ-dependent parts.
                    // The dongtai list is left as it is because it depends on the jiedao.
                    toprightView.setText(currentDepartDatas.get(position).getUsername());
                    currentDepart2 = currentDepartDatas.get(position);
                    imageTitle.setText(currentDepart1.getName()+"-"+currentDepart2.getUsername());
                    getShequDetail(currentDepart2);
                    getGonggao(currentDepart2);
                }
                // The window closes after any item click, whatever the type.
                departWindow.dismiss();
            }
        });

        // Full screen width, with the height given by DensityUtil.dip2px(250).
        departWindow = new PopupWindow(listView, DensityUtil.screenWidth(), DensityUtil.dip2px(250));
        // Outside touch, a background drawable and focus together let a tap outside the list or
        // the back key close the popup.
        departWindow.setOutsideTouchable(true);
        departWindow.setBackgroundDrawable(new BitmapDrawable());
        departWindow.setFocusable(true);
        // Both types anchor the popup below the top selector bar.
        if(type==1)
            departWindow.showAsDropDown(topLayout);
        else if(type==2)
            departWindow.showAsDropDown(topLayout);
    }

    /**
     * Picks element 0 of the shequ array returned for the given jiedao as the current shequ. An
     * empty array or a request error only shows a toast, so currentDepart2 stays null, the right
     * label stays blank, and the pager and notice clicks do nothing.
     */
    private void selectFirstShequ(String parentid)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("jiedaoid", parentid);

        HttpClient.getInstance(getActivity()).get(SHEQU_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser jsonParser = new JsonParser();
                // This endpoint returns a top-level JSON array, not an object with a "list" field
                // like the dongtai and notice endpoints.
                JsonArray jsonArray = jsonParser.parse(response).getAsJsonArray();
                if(jsonArray.size()>0) {
                    currentDepart2 = new Gson().fromJson(jsonArray.get(0),ShequEntity.class);
                    toprightView.setText(currentDepart2.getUsername());
                    imageTitle.setText(currentDepart1.getName()+"-"+currentDepart2.getUsername());
                    getShequDetail(currentDepart2);
                    getGonggao(currentDepart2);
                }else {
                    Toast.makeText(getActivity(),"获取当前社区失败",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                Toast.makeText(getActivity(),"获取当前社区失败",Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadDepartList(final int type,String parentid){
        // Shown before either branch starts a request. Both the success and error callbacks
        // dismiss it.
        progressDialog.show();
        if(type==1) {
            // The list is reset before the request, but currentDepartDatas only switches to it on
            // success. A failed load therefore leaves the previous popup data in place.
            depart1Datas = new ArrayList<>();
            HttpClient.getInstance(getActivity()).get(JIEDAO_BASE_URL, null, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonParser jsonParser = new JsonParser();
                    JsonArray jsonArray = jsonParser.parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart1Datas.add(shequEntity);
                    }
                    currentDepartDatas = depart1Datas;
                    progressDialog.dismiss();
                    // The window is built only after currentDepartDatas points at the new list,
                    // because DepartAdapter reads that field when it draws.
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(),"获取街道列表失败",Toast.LENGTH_LONG).show();
                }
            });
        }else if(type==2){
            HashMap<String, String> params = new HashMap<>();
            params.put("jiedaoid", parentid);

            // Each shequ load for a jiedao starts from an empty list, so entries from an earlier
            // jiedao never mix in.
            depart2Datas = new ArrayList<>();
            HttpClient.getInstance(getActivity()).get(SHEQU_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonParser jsonParser = new JsonParser();
                    JsonArray jsonArray = jsonParser.parse(response).getAsJsonArray();
                    for(int i=0;i<jsonArray.size();i++)
                    {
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
                    Toast.makeText(getActivity(),"获取社区列表失败",Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void getShequDetail(ShequEntity shequEntity){
        Map<String, String> params = new HashMap<String, String>();
        // The detail is looked up by shequ id alone.
        params.put("id",shequEntity.getId());

        HttpClient.getInstance(getActivity()).get(CONTACT_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(final String response) {
                super.onHttpSuccess(response);
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();

                // The "project" member is optional. When it is missing or not an object,
                // mShequDetail and the header image keep their previous values.
                JsonObject dataObject = jsonObject.get("project") != null && jsonObject.get("project").isJsonObject() ? jsonObject.getAsJsonObject("project") : null;
                if(dataObject!=null) {
                    mShequDetail = new Gson().fromJson(dataObject, ShequDetail.class);

                    // ImageLoader fetches the image URL from the detail and sets it on the header
                    // view when it arrives.
                    ImageLoader.getInstance().displayImage(mShequDetail.getImage(), topImage);
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    /**
     * Page 1 with page size 1 fetches only the latest notice. An empty list or a request error
     * clears the title.
     */
    private void getGonggao(ShequEntity shequEntity){
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("p",String.valueOf(1));
        params1.put("pagesize",String.valueOf(1));
        // Notices are keyed by shequ id.
        params1.put("shequid",shequEntity.getId());
        HttpClient.getInstance(getActivity()).get(GONGGAO_BASE_URL, params1, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject1 = jsonParser.parse(response).getAsJsonObject();
                // A missing or non-array "list" is treated like an empty one rather than failing
                // the parse.
                JsonArray dataArray = jsonObject1.get("list") != null && jsonObject1.get("list").isJsonArray() ? jsonObject1.getAsJsonArray("list") : null;
                // Cleared before parsing, so a shequ with no notices shows blank instead of the
                // previous shequ's title.
                gonggaoView.setText("");
                if (dataArray != null&&dataArray.size()>0) {
                   ShequGonggao  newsList = new Gson().fromJson(dataArray.get(0), ShequGonggao.class);
                   gonggaoView.setText(newsList.getTitle());
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                gonggaoView.setText("");
            }
        });
    }

    /**
     * Reads the fragment's dongtaiDatas field on every call rather than holding its own copy. Each
     * dongtai reply creates a new instance.
     */
    class DongtaiAdapter extends BaseAdapter
    {

        public DongtaiAdapter() {
        }

        @Override
        public int getCount() {
            return dongtaiDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return dongtaiDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views, keeping the looked-up child views in the row's tag so they are only
         * found once per inflated row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.pioneer_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.pioneer_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.pioneer_item_date);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.titleView.setText(dongtaiDatas.get(position).getTitle());
            Date date = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            // ctime is read as a number of seconds and multiplied by 1000 for Date. A non-numeric
            // ctime makes Long.valueOf throw.
            Date now = new Date(Long.valueOf(dongtaiDatas.get(position).getCtime())*1000);
            // The time is formatted and then parsed back with the same pattern. If parsing fails,
            // date stays null and the row shows blanks.
            String ctimeStr = simpleDateFormat.format(now);
            try {
                date = simpleDateFormat.parse(ctimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(date!=null) {
                // Shows month and day without zero padding, so month 3 and day 7 give "3-7".
                LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);
                holder.dateView.setText(localDateTime.getMonthOfYear() + "-" + localDateTime.getDayOfMonth());
            }else{
                holder.dateView.setText("  ");
            }

            return convertView;
        }
    }
    /**
     * Draws currentDepartDatas for the popup list. Type 2 shows each entry's username (the shequ
     * name) and any other type shows its name (the jiedao name).
     */
    class DepartAdapter extends BaseAdapter
    {

        int type = 0;
        public DepartAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            // Reads the field at call time, so its size follows whichever list the last successful
            // load assigned.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.depart_item, null);
                ViewHolderDepart holder = new ViewHolderDepart();
                holder.titleView = (TextView) convertView.findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }

            ViewHolderDepart holder = (ViewHolderDepart) convertView.getTag();

            if(type==2)
                holder.titleView.setText(currentDepartDatas.get(position).getUsername());
            else
                holder.titleView.setText(currentDepartDatas.get(position).getName());

            return convertView;
        }
    }

    /**
     * Row views cached in the tag of each inflated dongtai row.
     */
    class ViewHolder
    {
        TextView titleView;
        TextView dateView;
    }

    /**
     * Row view cached in the tag of each inflated popup row.
     */
    class ViewHolderDepart
    {
        TextView titleView;
    }
}
