/*
 * Finds which community polygon the device stands in and lets the user confirm it or switch to
 * manual selection. onResume asks AndPermission for location, storage and phone-state permissions
 * under code 1; a grant reaches startGetLocation, which shows the progress dialog and starts the
 * Baidu LocationClient set up in initLocation to report every 1000 ms. MyLocationListener passes
 * only the first fix and fixes at least 100 m from the last one to checkShequ, which tests the
 * stored polygons and fetches that community's detail. Confirm stores the street and community in
 * "depart" preferences, posts JiedaoShequEvent and opens MainActivity unless the screen came from
 * settings.
 */
package com.talratix.ytzzb.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequDetail;
import com.talratix.ytzzb.entities.ShequLocation;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DBHelper;
import com.talratix.ytzzb.utils.JiedaoShequEvent;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class AutoLocationActivity extends UMActivity{
    /**
     * Detail endpoint, called with "id"; its reply is read for a "project" object mapped to
     * ShequDetail.
     */
    final String SHEQU_DETAIL = "Shequ/detail";

    TextView locationView;
    TextView shequView;
    Button confirmButton;
    Button selectButton;


    /**
     * 定位SDK的核心类
     */
    public LocationClient mLocationClient = null;

    /**
     * Registered on mLocationClient in onCreate; it receives fixes only after startGetLocation
     * calls start.
     */
    public BDLocationListener myListener = new MyLocationListener();


    /**
     * Loaded once in onCreate from DBHelper; each entry holds a polygon and a community id and
     * name.
     */
    ArrayList<ShequLocation> shequLocations;

    /**
     * Last fix that was acted on; each new fix is measured against it for the 100 m threshold.
     */
    BDLocation currentLocation;

    /**
     * Polygon entry that contained the last accepted fix; null until one matches.
     */
    ShequLocation currentShequ;

    /**
     * Detail fetched for currentShequ; it arrives asynchronously, so it can briefly belong to an
     * earlier match.
     */
    ShequDetail mShequDetail;

    MyProgressDialog progressDialog;

    /**
     * True for two seconds after the first back press; MyTask resets it.
     */
    boolean first = false;
    /**
     * Read from the Intent; when true, back behaves normally and confirming returns to the caller
     * instead of opening MainActivity.
     */
    boolean fromSetting = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autolocation);
        fromSetting = getIntent().getBooleanExtra("fromSetting", false);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("请选择居住街道/社区");
        locationView = (TextView) findViewById(R.id.autolocation_currentlocation);
        shequView = (TextView) findViewById(R.id.autolocation_currentshequ);

        confirmButton = (Button) findViewById(R.id.autolocation_confirm);
        selectButton = (Button) findViewById(R.id.autolocation_select);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching ids ensure the detail belongs to the polygon found; if a new fix
                // changed currentShequ and its detail has not arrived, the ids differ and the
                // toast is shown.
                if(currentShequ!=null&&mShequDetail!=null&&currentShequ.getShequid().equals(mShequDetail.getShequid())){
                    SharedPreferences jiedaoshequPreference = getSharedPreferences("depart", 0);
                    SharedPreferences.Editor editor = jiedaoshequPreference.edit();
                    // 加入数据
                    editor.putString("jiedao", mShequDetail.getJiedaoname());
                    editor.putString("jiedaoid", mShequDetail.getJiedaoid());
                    editor.putString("shequ", currentShequ.getShequname());
                    editor.putString("shequid", mShequDetail.getShequid());
                    // commit writes synchronously, so subscribers of the event posted next already
                    // read the new values.
                    editor.commit();
                    EventBus.getDefault().post(new JiedaoShequEvent());
                    // From settings, finishing simply returns to the settings screen.
                    if(!fromSetting) {
                        Intent intent = new Intent();
                        intent.setClass(AutoLocationActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }else{
                    Toast.makeText(AutoLocationActivity.this, "您当前位置不属于芝罘区任一社区范围，请手动选择", Toast.LENGTH_LONG).show();
                }
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fromSetting is forwarded and this screen finishes, so it is not left under the
                // selection screen.
                Intent intent = new Intent(AutoLocationActivity.this, JiedaoShequSelectActivity.class);
                intent.putExtra("fromSetting", fromSetting);
                startActivity(intent);
                finish();
            }
        });
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener( myListener );
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        // Created here but shown only after permissions are granted, in startGetLocation.
        progressDialog.setMessageText("正在定位...");

        // Must be loaded before location starts, since checkShequ loops over it on the first fix.
        shequLocations = DBHelper.getInstance(this).getAllShequLocation();

        initLocation();
    }

    private void checkShequ(){
        // Called only from the listener right after currentLocation is set, so it is non-null
        // here.
        LatLng mine = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
        for(int i=0;i<shequLocations.size();i++){
            // The first containing polygon wins and the loop stops; with no match, currentShequ
            // keeps whatever value it had.
            if(SpatialRelationUtil.isPolygonContainsPoint(shequLocations.get(i).getPoints(), mine)){
                currentShequ = shequLocations.get(i);
                break;
            }
        }
        if(currentShequ!=null){
            Map<String,String> params = new HashMap<>();
            params.put("id", currentShequ.getShequid());
            HttpClient.getInstance(this).get(SHEQU_DETAIL, params, new HttpHandler(){
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    progressDialog.dismiss();
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                    // The detail is taken only when "project" exists and is an object; otherwise
                    // mShequDetail and the label stay as they were.
                    JsonObject item = jsonObject.has("project") && jsonObject.get("project").isJsonObject() ? jsonObject.getAsJsonObject("project") : null;
                    if(item!=null){
                        mShequDetail = new Gson().fromJson(item, ShequDetail.class);
                        shequView.setText(mShequDetail.getJiedaoname()+"-"+currentShequ.getShequname());
                    }
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                }
            });
        }
        else{
            // The dialog may already be gone, closed by an earlier fix or cancelled by the user,
            // hence the check.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            shequView.setText("未知");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // AndPermission routes the result by request code to the methods annotated
        // @PermissionYes(1) or @PermissionNo(1).
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @PermissionYes(1)
    private void startGetLocation() {
        progressDialog.show();
        // Cancelable so the user can close the waiting dialog if no fix arrives.
        progressDialog.setCancelable(true);
        mLocationClient.start();
    }

    @PermissionNo(1)
    private void permissionNo(){
        // The dialog only informs; no new request is made from it, but the next onResume asks
        // again.
        new AlertDialog.Builder(this)
                .setTitle("无法获取权限")
                .setMessage("请允许应用获取位置和读写存储设备，以确定您当前所在的社区")
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //用户拒绝
                    }
                }).create().show();
    }

    private void initLocation(){

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度

        option.setCoorType("bd09ll");//设置返回的定位结果坐标系

        int span = 1000;
        // With a 1000 ms span fixes keep coming while the client runs, which is why the listener
        // filters them by distance.
        option.setScanSpan(span);//设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);//需要地址信息

        option.setOpenGps(true);//使用gps

        option.setLocationNotify(true);//当gps有效时输出GPS结果

        option.setIsNeedLocationDescribe(true);//需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

        option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);//stop的时候杀死定位SDK的进程

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);//过滤gps仿真结果

        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so permissions are asked again and location restarts after onPause
        // stopped it.
        AndPermission.with(this)
                .requestCode(1)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AlertDialog builder2 = new AlertDialog.Builder(AutoLocationActivity.this)
                                .setTitle("无法获取权限")
                                .setMessage("请允许应用获取位置和读写存储设备，以确定您当前所在的社区")
                                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Continues the paused permission request once the user
                                        // has read the explanation.
                                        rationale.resume();
                                    }
                                }).create();
                        builder2.show();
                    }
                })
                .send();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fixes while the screen is hidden; the next grant in onResume starts them again.
        mLocationClient.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the Timer's thread; the timer takes no new tasks after cancel.
        timer.cancel();
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null && !(location.getLatitude() <= 0.0) && !(location.getLongitude() <= 0.0)) {
                if(currentLocation==null){
                    currentLocation = location;
                    locationView.setText(currentLocation.getAddrStr());
                    checkShequ();
                }
                else{
                    // Distance in metres between the last accepted fix and the new one; a fix 40 m
                    // away only closes the dialog, one 150 m away reruns checkShequ.
                    double distance = DistanceUtil.getDistance(
                            new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
                    if(distance>=100){
                        currentLocation = location;
                        locationView.setText(currentLocation.getAddrStr());
                        checkShequ();
                    }
                    else if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stays false when the back press is handled here, marking the event consumed.
        boolean result = false;
        // Check for the back press, unless opened from settings
        if (!fromSetting && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (first) {
                finish();
            } else {
                first = true;
                Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show();
                // After 2000 ms first returns to false, so only a second press within that window
                // finishes the screen.
                timer.schedule(new MyTask(), 2000);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Initialized with the instance and shared by all back presses; onDestroy cancels it.
     */
    private Timer timer = new Timer();


    class MyTask extends TimerTask {

        @Override
        public void run() {
            first = false;
        }
    }
}
