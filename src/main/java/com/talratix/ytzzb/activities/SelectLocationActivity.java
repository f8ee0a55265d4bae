/*
 * Lets the user pick an address by panning a Baidu map under a fixed screen point. Each time the
 * map settles, that point is converted to a LatLng and reverse geocoded, and the address text is
 * shown in infoSummary. Location updates from LocationClient start only after the location
 * permission is granted, and the first fix centres the map. The done button snapshots a band of
 * the map around the centre point, draws the marker image over it and saves it as a JPEG. It then
 * returns address, coordinates and image path with result code 1, while the back button returns 0.
 * infoSummary's text doubles as state, since the done handler refuses its placeholder values.
 */
package com.talratix.ytzzb.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.ytzzb.utils.DensityUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SelectLocationActivity extends UMActivity implements OnGetGeoCoderResultListener {
    BaiduMap mBaiduMap;
    MapView mMapView;
    ImageButton myLocationBtn;

    LocationClient mLocClient;
    public MyLocationListenner myListener;

    LayoutInflater mInflater;

    /**
     * Cleared on the first location fix, so only that fix recentres the map at zoom 18 and
     * triggers its own reverse geocode.
     */
    boolean isFirstLoc = true;// 是否首次定位

    GeoCoder geoCoder;
    TextView infoSummary;

    /**
     * Coordinate under centerPoint; set by the first fix and by each finished map move, then
     * overwritten by the location carried in a reverse geocode result.
     */
    LatLng centerLatLng;
    /**
     * Fixed screen pixel whose map position is the selected place; it is also the vertical centre
     * of the snapshot band.
     */
    Point centerPoint;

    /**
     * Latest fix from the listener; while it is null the my-location button does nothing.
     */
    BDLocation currentLocation;

    Bitmap doneBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_selectloca);

        infoSummary = findViewById(R.id.transfer_info_summary);
        infoSummary.setText("正在获取地址信息...");
        ((TextView) findViewById(R.id.header_title)).setText("选择地址");
        ImageView backButton = findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(0);
                finish();
            }
        });

        ImageView doneButton = findViewById(R.id.header_right_btn);
        doneButton.setImageResource(R.drawable.__picker_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String address = infoSummary.getText().toString();
                // The placeholder texts this activity sets itself, an empty text or a missing
                // coordinate all mean no address is resolved yet, so nothing is returned.
                if (address.equals("未知地点") || address.equals("正在获取地址信息...") || address.length() == 0 || centerLatLng == null) {
                    Toast.makeText(SelectLocationActivity.this, "地址获取错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The location layer is turned off before the snapshot, so the captured image
                // holds the map plus the marker merged in afterwards.
                mBaiduMap.setMyLocationEnabled(false);
                // The band spans the full screen width and half the width in height, centred on
                // centerPoint.y; e.g. a 1080 px wide screen gives a 1080 x 540 band from
                // centerPoint.y - 270 to centerPoint.y + 270.
                mBaiduMap.snapshotScope(new Rect(0, centerPoint.y - DensityUtil.screenWidth() / 2 / 2, DensityUtil.screenWidth(), centerPoint.y + DensityUtil.screenWidth() / 2 / 2), new BaiduMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        Bitmap secondBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_shanghu_address);
                        doneBitmap = mergeBitmap(bitmap, secondBitmap);

                        // saveBitmapToLocal returns null after an IOException, and the bitmap
                        // extra then carries null.
                        String bitmappath = saveBitmapToLocal(doneBitmap);

                        Intent intent = new Intent();
                        intent.setClass(SelectLocationActivity.this, ShanghuEdit1Activity.class);
                        intent.putExtra("address", address);
                        intent.putExtra("latlng", centerLatLng);
                        intent.putExtra("bitmap", bitmappath);
                        // Callers tell a confirmed pick (1, with extras) from the back button (0,
                        // no intent) by the result code.
                        setResult(1, intent);
                        finish();
                    }
                });
            }
        });

        myLocationBtn = findViewById(R.id.selectloca_mylocation_btn);
        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentLocation != null) {
                    moveToLocation(currentLocation, 0f);
                }
            }
        });

        myListener = new MyLocationListenner();

        // 地图初始化
        mMapView = findViewById(R.id.selectloca_mapview);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms, so the listener keeps firing while the client runs.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);

        //判断权限
        AndPermission.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).requestCode(1).send();
        // NORMAL mode with direction display off; null keeps the default location icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // Both start callbacks show the loading text, which also blocks the done button
                // until the geocoder answers.
                infoSummary.setText("正在获取地址信息...");
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                infoSummary.setText("正在获取地址信息...");
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Reads centerPoint and geoCoder, which are assigned further down in onCreate.
                centerLatLng = mBaiduMap.getProjection().fromScreenLocation(centerPoint);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(centerLatLng));
            }
        });

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        // Horizontal centre, and half the screen height less dip2px(70); e.g. a 1920 px tall
        // screen where dip2px(70) is 210 gives y = (1920 - 210) / 2 = 855.
        centerPoint = new Point(DensityUtil.screenWidth() / 2, (DensityUtil.screenHeight() - DensityUtil.dip2px(70)) / 2);

        // A non-empty address passed in by the caller is shown until a reverse geocode result
        // replaces it.
        if (getIntent().getStringExtra("address") != null && getIntent().getStringExtra("address").length() > 0) {
            infoSummary.setText(getIntent().getStringExtra("address"));
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to AndPermission, which dispatches to the methods annotated with
        // request code 1.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionYes(1)
    private void startLocate() {
        mLocClient.start();
    }

    @PermissionNo(1)
    private void showPermissionDenied() {
        //用户否定了定位权限 需要给用户一个弹窗的提示
        new AlertDialog.Builder(this).setTitle("权限提醒").setMessage("申请定位权限失败，将无法定位您的当前位置").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            currentLocation = location;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(50)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // On the first fix the centre coordinate is set and geocoded directly, and the map is
            // animated there at zoom 18.
            if (isFirstLoc) {
                centerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                isFirstLoc = false;
                moveToLocation(location, 18f);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(centerLatLng));
            } else {
                LatLng old = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                LatLng newP = new LatLng(location.getLatitude(), location.getLongitude());
                double distance = DistanceUtil.getDistance(old, newP);
                if (distance >= 200) {
                    currentLocation = location;
                }
            }
        }

    }

    /**
     * A level of 0 or less keeps the current zoom, which is how the my-location button recentres,
     * while the first fix passes 18; the move is animated.
     */
    private void moveToLocation(BDLocation location, float level) {
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll);
        if (level > 0) {
            builder.zoom(level);
        }
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null result or one without a location shows the unknown-place text, which the done
        // button rejects.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.getLocation() == null) {
            infoSummary.setText("未知地点");
            return;
        }
        // The geocoder's own location replaces centerLatLng, so the returned coordinates match the
        // returned address.
        centerLatLng = reverseGeoCodeResult.getLocation();
        if (reverseGeoCodeResult.getAddress() != null && reverseGeoCodeResult.getAddress().length() > 0) {
            String address = reverseGeoCodeResult.getAddress();
            // A leading three-character province name is cut off; e.g. a 10-character address
            // starting with it is shown as its last 7 characters.
            if (address.startsWith("山东省")) {
                address = address.substring(3);
            }
            infoSummary.setText(address);
        } else {
            infoSummary.setText("未知地点");
        }

    }

    @Override
    protected void onPause() {
        // MapView is paused and resumed together with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Location updates are stopped and the listener removed before the map is destroyed; mMapView
     * is then nulled, so the listener's null check drops any late fix.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        mLocClient.unregisterLocationListener(myListener);
        geoCoder.destroy();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Returns a new bitmap the size of firstBitmap, with secondBitmap drawn horizontally centred
     * and its bottom edge on the vertical middle; e.g. a 1080 x 540 map and a 60 x 80 marker place
     * the marker at (510, 190).
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), firstBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap, (firstBitmap.getWidth() - secondBitmap.getWidth()) / 2, firstBitmap.getHeight() / 2 - secondBitmap.getHeight(), null);

        return bitmap;
    }

    /**
     * Writes a full-quality JPEG named by the current millisecond into the app cache path. Null
     * is returned when an IOException was caught.
     */
    private String saveBitmapToLocal(Bitmap bitmap) {
        String path = ZZBApplication.getInstance().getCachePath().getAbsolutePath();
        File file = new File(path + "/" + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
