/*
 * Shows merchants near the device on a map, filtered by a category chosen from a scrolling row of
 * 16 tabs, and lets the user call, open details for, or get a driving route to a merchant. Control
 * starts in checkPermission, which starts the location client once permission is held; the first
 * fix stores currentLocation, centres the map and fetches the list, later fixes fetch again only
 * after moving at least 200 m, and a tab change fetches again with the new category. Each
 * successful fetch replaces nearbyEntities, and updateMarkers rebuilds markers in the same order,
 * so a marker's index in markers is its merchant's index in nearbyEntities. Tapping a marker opens
 * an info window whose route button starts a driving search, and onGetDrivingRouteResult draws the
 * result. currentLocation, currentIndex, requestSeq and the two parallel lists are shared by the
 * map, location and network callbacks.
 */
package com.talratix.ytzzb.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShanghuEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.DrivingRouteOverlay;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.OverlayManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives every kind of route plan result from mSearch, but only driving results are handled; the
 * other callbacks do nothing.
 */
public class NearbyMapActivity extends UMActivity implements OnGetRoutePlanResultListener {
    MapView mMapView;// 地图View
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    RadioGroup topGroup;
    HorizontalScrollView topScroll;
    ImageButton myLocationBtn;
    InfoWindow mInfoWindow;

    MyProgressDialog progressDialog;

    /**
     * Location that last triggered a fetch, not the latest fix; null until the first fix, and the
     * location button and the route search both start from it.
     */
    BDLocation currentLocation;

    /**
     * Parallel to nearbyEntities by index; null until the first successful fetch, then rebuilt on
     * each one.
     */
    ArrayList<Marker> markers;

    /**
     * Relative path handed to HttpClient for the nearby search.
     */
    final String SEARCH_NEARBY = "Shanghu/getnear";
    /**
     * Selected tab position; 0 sends no category filter, 1 to 15 is sent as the category id and
     * also picks the marker icon of the same number.
     */
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearbymap);

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("生活周边");

        ImageView headerLeftBtn = (ImageView) findViewById(R.id.header_left_btn);
        headerLeftBtn.setImageResource(R.mipmap.btn_back);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearbyMapActivity.this.finish();
            }
        });

        myLocationBtn = (ImageButton) findViewById(R.id.nearby_mylocation_btn);
        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocation != null)
                    moveToLocation(currentLocation, 0);
            }
        });

        Intent intent = getIntent();
        // A missing extra gives 0, the first tab.
        currentIndex = intent.getIntExtra("index", 0);

        topScroll = (HorizontalScrollView)findViewById(R.id.nearbymap_topscroll);
        topGroup = (RadioGroup) findViewById(R.id.nearbymap_topgroup);
        // Finds the tab by building its resource id name, so index 3 selects nearbymap_topitem3;
        // the change listener is set only on the next line, so this initial check does not start a
        // fetch.
        topGroup.check(getResources().getIdentifier("nearbymap_topitem" + currentIndex, "id", getPackageName()));
        topGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each tab id back to its position; an id outside these 16 leaves
                // currentIndex unchanged, and the fetch below still runs with it.
                switch (checkedId){
                    case R.id.nearbymap_topitem0:
                        currentIndex = 0;
                        break;
                    case R.id.nearbymap_topitem1:
                        currentIndex = 1;
                        break;
                    case R.id.nearbymap_topitem2:
                        currentIndex = 2;
                        break;
                    case R.id.nearbymap_topitem3:
                        currentIndex = 3;
                        break;
                    case R.id.nearbymap_topitem4:
                        currentIndex = 4;
                        break;
                    case R.id.nearbymap_topitem5:
                        currentIndex = 5;
                        break;
                    case R.id.nearbymap_topitem6:
                        currentIndex = 6;
                        break;
                    case R.id.nearbymap_topitem7:
                        currentIndex = 7;
                        break;
                    case R.id.nearbymap_topitem8:
                        currentIndex = 8;
                        break;
                    case R.id.nearbymap_topitem9:
                        currentIndex = 9;
                        break;
                    case R.id.nearbymap_topitem10:
                        currentIndex = 10;
                        break;
                    case R.id.nearbymap_topitem11:
                        currentIndex = 11;
                        break;
                    case R.id.nearbymap_topitem12:
                        currentIndex = 12;
                        break;
                    case R.id.nearbymap_topitem13:
                        currentIndex = 13;
                        break;
                    case R.id.nearbymap_topitem14:
                        currentIndex = 14;
                        break;
                    case R.id.nearbymap_topitem15:
                        currentIndex = 15;
                        break;
                }
                // Does nothing until the first fix has set currentLocation, because
                // getNearbyDataByType returns on a null location.
                getNearbyDataByType(currentIndex, currentLocation);
            }
        });

        mMapView = (MapView)findViewById(R.id.nearbymap_mapview);
        mBaiduMap = mMapView.getMap();
        // Turns on the location layer so the positions given to setMyLocationData are drawn.
        mBaiduMap.setMyLocationEnabled(true);

        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option  = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a fix about every 1000 ms; each one reaches myListener.onReceiveLocation.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        // Must come after the client is configured, since it may start the client at once; it also
        // creates progressDialog before any fetch can run, because fetches only follow a fix and
        // fixes only follow a start.
        checkPermission();

        // Replaces the null from the field declaration; destroyed in onDestroy.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers from the nearby list open an info window; any other marker tap is
                // ignored.
                if(markers.contains(marker)){
                    // Removes a route drawn for an earlier merchant before showing the new window.
                    if (routeOverlay != null) {
                        routeOverlay.removeFromMap();
                        routeOverlay = null;
                    }

                    // Relies on markers and nearbyEntities having the same order, as updateMarkers
                    // builds them.
                    final ShanghuEntity shanghuEntity = nearbyEntities.get(markers.indexOf(marker));
                    View infoContent = getLayoutInflater().inflate(R.layout.map_infowindow, null);
                    TextView infowindowTitle = (TextView) infoContent.findViewById(R.id.infowindow_title);
                    infowindowTitle.setText(shanghuEntity.getName());

                    TextView infowindowTel = (TextView) infoContent.findViewById(R.id.infowindow_tel);
                    infowindowTel.setText(shanghuEntity.getTel());

                    TextView infowindowAddress = (TextView) infoContent.findViewById(R.id.infowindow_address);
                    infowindowAddress.setText(shanghuEntity.getAddress());

                    ImageButton infowindowCloseBtn = (ImageButton) infoContent.findViewById(R.id.infowindow_close_btn);
                    infowindowCloseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBaiduMap.hideInfoWindow();
                        }
                    });

                    Button infowindowNavBtn = (Button) infoContent.findViewById(R.id.infowindow_nav_btn);
                    infowindowNavBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Plans from currentLocation, the position of the last fetch, to the
                            // tapped marker; the answer arrives asynchronously in
                            // onGetDrivingRouteResult.
                            mSearch.drivingSearch((new DrivingRoutePlanOption())
                                    .currentCity("烟台")
                                    .from(PlanNode.withLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())))
                                    .to(PlanNode.withLocation(marker.getPosition())));
                        }
                    });

                    Button infowindowTelBtn = (Button) infoContent.findViewById(R.id.infowindow_tel_btn);
                    infowindowTelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            // Dials the merchant's number as stored, with the "tel:" scheme
                            // prepended; the dialer opens without placing the call.
                            intent.setData(Uri.parse("tel:" + shanghuEntity.getTel()));
                            startActivity(intent);
                        }
                    });

                    Button infowindowDetailBtn = (Button) infoContent.findViewById(R.id.infowindow_detail_btn);
                    infowindowDetailBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(NearbyMapActivity.this, ShanghuDetailActivity.class);
                            intent.putExtra("shanghu", shanghuEntity);
                            startActivity(intent);
                        }
                    });
                    // The y offset of -50 shifts the window from the marker's anchor point, which
                    // is the bottom centre of the icon.
                    mInfoWindow = new InfoWindow(infoContent, marker.getPosition(), -50);
                    LatLng ll = new LatLng(marker.getPosition().latitude,marker.getPosition().longitude);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll);
                    // Pans to the tapped marker without changing the zoom, then shows the window.
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                return false;
            }
        });
    }

    /**
     * Replaced as a whole only by a successful, current response; never changed in place.
     */
    ArrayList<ShanghuEntity> nearbyEntities;
    /**
     * Counter identifying the newest request; for example, switching to tab 2 and then tab 5 gives
     * seq 1 and 2, and if the reply for seq 1 arrives after seq 2 was issued it is dropped.
     */
    int requestSeq = 0;

    /**
     * Requests merchants within the search radius of a location and, on success, redraws the
     * markers; a null location means no fix yet, so nothing happens.
     */
    private void getNearbyDataByType(int type, BDLocation location){
        if (location == null)
            return;
        // Shown for every request and dismissed in both callbacks, stale replies included.
        progressDialog.show();

        // A new list is filled and replaces the current one only on success of the latest request.
        // On failure the current list and the markers already on the map are left as they are.
        final ArrayList<ShanghuEntity> entities = new ArrayList<>();
        final int seq = ++requestSeq;

        HashMap<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        // Search radius sent as a string; a type of 0 omits hangyeid so every category is
        // returned.
        params.put("juli", "3000");
        if (type > 0)
            params.put("hangyeid", "" + type);

        HttpClient.getInstance(this).get(SEARCH_NEARBY, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String responseBody) {
                super.onHttpSuccess(responseBody);
                progressDialog.dismiss();
                // A reply from an older request ends here, so it cannot overwrite a newer list.
                if (seq != requestSeq)
                    return;
                JsonObject jsonObject = new JsonParser().parse(responseBody).getAsJsonObject();
                // A status of 1 means success; any other value shows a failure message and keeps
                // the current list and markers.
                if (jsonObject.get("status").getAsInt() == 1) {
                    JsonArray shanghuArray = jsonObject.get("shanghu").getAsJsonArray();
                    for (int i = 0 ; i < shanghuArray.size() ; i ++){
                        Gson gson = new Gson();
                        // Each array element is mapped to a ShanghuEntity by Gson field names.
                        ShanghuEntity shanghuEntity = gson.fromJson(shanghuArray.get(i), ShanghuEntity.class);
                        entities.add(shanghuEntity);
                    }
                    // The list is swapped in before updateMarkers, which reads nearbyEntities.
                    nearbyEntities = entities;
                    updateMarkers();
                } else {
                    Toast.makeText(NearbyMapActivity.this, "获取周边信息失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(String responseBody) {
                super.onHttpError(responseBody);
                progressDialog.dismiss();
                Toast.makeText(NearbyMapActivity.this, "获取周边信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Marker icons for categories 1 to 15, loaded once when the activity is constructed and
     * released in onDestroy.
     */
    BitmapDescriptor bd1 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker01);
    BitmapDescriptor bd2 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker02);
    BitmapDescriptor bd3 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker03);
    BitmapDescriptor bd4 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker04);
    BitmapDescriptor bd5 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker05);
    BitmapDescriptor bd6 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker06);
    BitmapDescriptor bd7 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker07);
    BitmapDescriptor bd8 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker08);
    BitmapDescriptor bd9 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker09);
    BitmapDescriptor bd10 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker10);
    BitmapDescriptor bd11 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker11);
    BitmapDescriptor bd12 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker12);
    BitmapDescriptor bd13 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker13);
    BitmapDescriptor bd14 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker14);
    BitmapDescriptor bd15 = BitmapDescriptorFactory.fromResource(R.mipmap.nearbymap_marker15);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateMarkers(){
        mBaiduMap.clear();
        markers = new ArrayList<>();
        for (int i = 0 ; i < nearbyEntities.size() ; i ++){
            ShanghuEntity shanghuEntity = nearbyEntities.get(i);
            // Coordinates arrive as strings and are parsed here; anchor 0.5, 1 puts the bottom
            // centre of the icon on the merchant's position.
            MarkerOptions mo = new MarkerOptions().position(new LatLng(Double.parseDouble(shanghuEntity.getLatitude()), Double.parseDouble(shanghuEntity.getLongitude())))
                    .zIndex(20).draggable(false).anchor(0.5f, 1);

            // hangyeid is parsed as an integer; a value outside 1 to 15 matches no case and the
            // marker gets no icon from this switch.
            switch (Integer.parseInt(shanghuEntity.getHangyeid())){
                case 1:
                    mo.icon(bd1);
                    break;
                case 2:
                    mo.icon(bd2);
                    break;
                case 3:
                    mo.icon(bd3);
                    break;
                case 4:
                    mo.icon(bd4);
                    break;
                case 5:
                    mo.icon(bd5);
                    break;
                case 6:
                    mo.icon(bd6);
                    break;
                case 7:
                    mo.icon(bd7);
                    break;
                case 8:
                    mo.icon(bd8);
                    break;
                case 9:
                    mo.icon(bd9);
                    break;
                case 10:
                    mo.icon(bd10);
                    break;
                case 11:
                    mo.icon(bd11);
                    break;
                case 12:
                    mo.icon(bd12);
                    break;
                case 13:
                    mo.icon(bd13);
                    break;
                case 14:
                    mo.icon(bd14);
                    break;
                case 15:
                    mo.icon(bd15);
                    break;
            }
            // addOverlay returns the created overlay, a Marker for MarkerOptions; adding it at
            // index i keeps markers parallel to nearbyEntities.
            Marker marker = (Marker) mBaiduMap.addOverlay(mo);
            markers.add(marker);
        }
    }

    RoutePlanSearch mSearch = null;
    /**
     * First route line of the last successful driving search.
     */
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    int nodeIndex;

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    /**
     * A null result or any error code shows a failure message; otherwise the info window is closed
     * and the first route line is drawn with the custom start and end icons and the map zooms to
     * fit it.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        if (drivingRouteResult == null ||
                drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(NearbyMapActivity.this, "抱歉，规划路线失败", Toast.LENGTH_SHORT).show();
        }

        if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            mBaiduMap.hideInfoWindow();
            nodeIndex = -1;

            route = drivingRouteResult.getRouteLines().get(0);

            //创建DrivingRouteOverlay实例
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            // Kept so the next marker tap can remove this route.
            routeOverlay = overlay;
            overlay.setData(drivingRouteResult.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * 移动到一个地理位置
     *
     * @param showLocation
     */
    private void moveToLocation(BDLocation showLocation, float zoom) {
        LatLng ll = new LatLng(showLocation.getLatitude(),showLocation.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll);
        if(zoom > 0)
            builder.zoom(zoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // mMapView is set to null in onDestroy, so a fix arriving after that is ignored.
            if (location == null || mMapView == null) {
                return;
            }

            // Accuracy is a fixed 50 rather than the fix's own radius.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(50)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // The first fix stores the position, fetches with the tab chosen so far and zooms in
            // on it.
            if (isFirstLoc) {
                currentLocation = location;
                getNearbyDataByType(currentIndex, currentLocation);
                isFirstLoc = false;
                moveToLocation(currentLocation, (float) 18.1);
            } else {
                // Distance is measured from the position of the last fetch, not the previous fix,
                // so small moves add up: 150 m and then another 60 m gives 210 m and a new fetch.
                double distance = DistanceUtil.getDistance(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                        new LatLng(location.getLatitude(), location.getLongitude()));
                if (distance >= 200) {
                    currentLocation = location;
                    getNearbyDataByType(currentIndex, currentLocation);
                }
            }
        }
    }
    /**
     * Created with the activity, before onCreate registers it with the location client.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * Forwards the pause to the map view before the activity pauses.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Forwards the resume to the map view, then scrolls the tab row so the selected tab is
     * visible; this runs on every resume with the current currentIndex.
     */
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();

        // The scroll maths uses the layout's 16 tabs of 80 dp. For example, with screenWidth 1080 px
        // at density 3, tabWidth is 240 and totalWidth is 3840. Index 5 starts at 1200, which is
        // above 840 and below 2760, so it scrolls to 960. Index 12 starts at 2880, so it scrolls to
        // the end at 2760. A tab starting at or before screenWidth - tabWidth is already visible
        // and causes no scroll.
        final int tabWidth = DensityUtil.dip2px(80);
        final int totalWidth = DensityUtil.dip2px(80 * 16);
        final int screenWidth = DensityUtil.screenWidth();
        final int tabstartX = tabWidth * currentIndex;
        if (tabstartX > screenWidth - tabWidth){
            if (tabstartX >= (totalWidth - screenWidth)) {
                // Posting delays the scroll until the row has been laid out, so the scroll
                // position takes effect.
                topScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        topScroll.smoothScrollTo(totalWidth - screenWidth, 0);
                    }
                });
            }
            else {
                topScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        topScroll.smoothScrollTo(tabstartX - tabWidth, 0);
                    }
                });
            }
        }
    }

    /**
     * Stops location updates and route searches before tearing down the map, and nulls mMapView so
     * any late fix returns early; the marker icons are released last.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        mSearch.destroy();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;

        bd1.recycle();
        bd2.recycle();
        bd3.recycle();
        bd4.recycle();
        bd5.recycle();
        bd6.recycle();
        bd7.recycle();
        bd8.recycle();
        bd9.recycle();
        bd10.recycle();
        bd11.recycle();
        bd12.recycle();
        bd13.recycle();
        bd14.recycle();
        bd15.recycle();

        super.onDestroy();
    }

    /**
     * 检查定位权限，6.0 以下直接开始定位
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int ret0 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (ret != PackageManager.PERMISSION_GRANTED || ret0 != PackageManager.PERMISSION_GRANTED) {
                //进行权限的申请
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,};
                //申请权限
                ActivityCompat.requestPermissions(this, permissions, 0);
            } else {
                //说明权限已经申请了
                progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
                progressDialog.setMessageText("正在搜索...");
                mLocClient.start();
            }
        }else{
            progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
            progressDialog.setMessageText("正在搜索...");
            mLocClient.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
            progressDialog.setMessageText("正在搜索...");
            mLocClient.start();
        } else {
            Toast.makeText(this, "无法获取定位权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 定位权限不显示申请说明，其他权限显示
     *
     * @param permission
     * @return
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {

        switch (permission) {
            //当遇到该权限组的权限的时候，自己定义的处理方式
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return false;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return false;
            default:
                return true;
        }
    }

    /**
     * Driving route overlay that draws its own start and end icons; each call loads a new
     * descriptor from the resource.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.icon_en);
        }
    }
}
