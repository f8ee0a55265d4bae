/*
 * Shows a Baidu map of entries loaded from the "Redmatrix/getlist" endpoint and lets the user
 * filter them, inspect one, call it, open its details or plan a driving route to it. A location
 * client feeds MyLocationListener, which keeps currentLocation and reloads the nearby list
 * whenever the user has moved 200 m or more; the four filter buttons call getNearbyDataByType with
 * different search types. A successful response replaces nearbyEntities, may recentre the map, and
 * then updateMarkers rebuilds markers so that index i in markers matches index i in
 * nearbyEntities, which the marker click handler relies on. Driving searches go through mSearch,
 * whose listener draws the route and keeps it in routeOverlay until another marker is tapped. The
 * map, location client, route search and marker icons are set up in onCreateView and released in
 * onDestroyView.
 */
package com.talratix.ytzzb.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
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
import com.google.gson.JsonSyntaxException;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.RedMatrixDetailsActivity;
import com.talratix.ytzzb.entities.JuZhen;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.DrivingRouteOverlay;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.OverlayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedMatrixFragment extends Fragment {


    /**
     * Shown when a request starts in getNearbyDataByType and dismissed by either HTTP callback; it
     * is created in onCreate so it exists before the first button click.
     */
    MyProgressDialog progressDialog;
    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";
    String tabId;
    String tabName;
    RoutePlanSearch mSearch=null;
    public BDLocationListener myListener = new MyLocationListener();
    private LatLng point;
    private LatLng point1;
    /**
     * Stores the tab id and name as arguments; onCreate reads them back through getArguments(), so
     * a fragment created without this factory has no arguments and onCreate fails.
     */
    public static RedMatrixFragment newInstance(String tabId,String tabName){
        RedMatrixFragment f=new RedMatrixFragment();
        Bundle b=new Bundle();
        b.putString(ARG_ID,tabId);
        b.putString(ARG_NAME,tabName);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabId=getArguments().getString(ARG_ID);
        tabName=getArguments().getString(ARG_NAME);

        progressDialog = new MyProgressDialog(getActivity(),R.style.ProgressDialog);//初始化
    }

    @Override
    public void onResume() {
        // Forwards the fragment lifecycle to the MapView so map rendering resumes and pauses with
        // the screen.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Location updates are stopped before the map view is destroyed, and setting mMapView to
        // null afterwards makes onReceiveLocation skip any late fix, because it checks mMapView
        // first. The marker icons are recycled last, once the map that drew them is gone.
        mLocationClient.stop();
        mSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        bd1.recycle();
        bd2.recycle();
    }

    ImageButton myLocationBtn;
    Button btQu,btJieDao,btSheQu,btFuJin;
    MapView mMapView;
    BaiduMap mBaiduMap;
    BitmapDescriptor bd1 ;
    BitmapDescriptor bd2 ;
    InfoWindow mInfoWindow;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marker icons: updateMarkers uses bd2 for entities whose shequid is "0" and bd1 for every
        // other entity.
        bd1 = BitmapDescriptorFactory
                .fromResource(R.mipmap.red);
        bd2 = BitmapDescriptorFactory
                .fromResource(R.mipmap.red02);
        View view = inflater.inflate(R.layout.fragment_red_matrix, container, false);
        // The street and community ids come from the "depart" preferences and are null if never
        // stored; the street and community buttons send them unchanged as the jiedaoid and shequid
        // parameters.
        SharedPreferences sp = getActivity().getSharedPreferences("depart",Activity.MODE_PRIVATE);
        jiedaoid = sp.getString("jiedaoid", null);
        shequid = sp.getString("shequid", null);

        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // Only driving results are handled, since drivingSearch is the only search this fragment
        // starts; the other callbacks are left empty.
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {

                // A failed or empty search only shows a toast; any route already drawn stays on
                // the map.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(RedMatrixFragment.this.getActivity(), "抱歉，规划路线失败", Toast.LENGTH_SHORT).show();
                }
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    //隐藏气泡
                    mBaiduMap.hideInfoWindow();

                    // The first route line is both kept in route and drawn below; nodeIndex is
                    // reset to -1 alongside it.
                    nodeIndex = -1;
                    route = result.getRouteLines().get(0);

                    //添加路线图层
                    DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                    // Kept so that tapping another marker can remove this route before a new one
                    // is planned; zoomToSpan fits the camera to the whole route.
                    routeOverlay = overlay;
                    overlay.setData(result.getRouteLines().get(0));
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
        });

        mMapView = (MapView)view.findViewById(R.id.nearbymap_mapview);
        btFuJin = (Button)view.findViewById(R.id.btFuJin);
        // All four filter buttons start at alpha 120 of 255; whichever is clicked is raised to 180
        // to mark it as the active filter.
        btFuJin.getBackground().setAlpha(120);
        btQu = (Button)view.findViewById(R.id.btQu);
        btQu.getBackground().setAlpha(120);
        btJieDao = (Button)view.findViewById(R.id.btJieDao);
        btJieDao.getBackground().setAlpha(120);
        btSheQu = (Button)view.findViewById(R.id.btSheQu);
        btSheQu.getBackground().setAlpha(120);
        myLocationBtn = (ImageButton)view.findViewById(R.id.nearby_mylocation_btn);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        mLocationClient = new LocationClient(getContext());
        mLocationClient.registerLocationListener(myListener);

        // GPS on, high-accuracy mode, coordinates in bd09ll (Baidu's latitude/longitude system, as
        // used by the map) and a scan span of 1000 ms, so onReceiveLocation is called about once
        // per second.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);

        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a location fix has set currentLocation.
                if(currentLocation!=null){
                    moveToLocation(currentLocation,18.1f);
                }
            }
        });



        // Starting the client begins the periodic fixes; the first one stores currentLocation,
        // loads nearby data and centres the map.
        mLocationClient.start();

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Taps on overlays that are not in markers, such as a route's start and end icons,
                // fall through to the return below without opening a window.
                if(markers.contains(marker)){
                    // Only one route is shown at a time: the previous one is removed before the
                    // tapped entity's window opens.
                    if(routeOverlay!=null){
                        routeOverlay.removeFromMap();
                        routeOverlay = null;
                    }
                    // The tapped marker's position in markers is used as the index into
                    // nearbyEntities: updateMarkers keeps a null in place of each entity it could
                    // not place.
                    final JuZhen shanghuEntity = nearbyEntities.get(markers.indexOf(marker));
                    View infoContent = LayoutInflater.from(getActivity()).inflate(R.layout.map_infowindow,null);

                    TextView nameText = (TextView) infoContent.findViewById(R.id.infowindow_title);
                    nameText.setText(shanghuEntity.getName());

                    TextView telText = (TextView) infoContent.findViewById(R.id.infowindow_tel);
                    telText.setText(shanghuEntity.getTel());

                    TextView addressText = (TextView) infoContent.findViewById(R.id.infowindow_address);
                    addressText.setText(shanghuEntity.getAddress());

                    ImageButton closeBtn = (ImageButton) infoContent.findViewById(R.id.infowindow_close_btn);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBaiduMap.hideInfoWindow();
                        }
                    });

                    Button navBtn = (Button) infoContent.findViewById(R.id.infowindow_nav_btn);
                    navBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Plans a driving route with a fixed city name, from the stored
                            // currentLocation to this marker's position; the result arrives in
                            // onGetDrivingRouteResult.
                            mSearch.drivingSearch(new DrivingRoutePlanOption()
                                    .currentCity("烟台")
                                    .from(PlanNode.withLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())))
                                    .to(PlanNode.withLocation(marker.getPosition())));
                        }
                    });

                    Button telBtn = (Button) infoContent.findViewById(R.id.infowindow_tel_btn);
                    telBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The dial action opens the dialer with the entity's number filled in;
                            // it does not place the call.
                            intent.setAction("android.intent.action.DIAL");
                            intent.setData(Uri.parse("tel:"+shanghuEntity.getTel()));
                            startActivity(intent);

                        }
                    });

                    Button detail = (Button) infoContent.findViewById(R.id.infowindow_detail_btn);
                    detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), RedMatrixDetailsActivity.class);
                            // Hands the whole tapped entity to the details screen under the
                            // "juzhen" extra.
                            intent.putExtra("juzhen",shanghuEntity);
                            startActivity(intent);
                        }
                    });

                    // The window is anchored at the marker's position with a y offset of -50.
                    mInfoWindow = new InfoWindow(infoContent,marker.getPosition(),-50);

                    LatLng ll = new LatLng(marker.getPosition().latitude,
                            marker.getPosition().longitude);
                    // Only the target is set, so the map pans to the marker while keeping its
                    // current zoom.
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    mBaiduMap.showInfoWindow(mInfoWindow);

                }
                return false;
            }
        });

        btQu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btSheQu.getBackground().setAlpha(120);
                btJieDao.getBackground().setAlpha(120);
                btQu.getBackground().setAlpha(180);
                btFuJin.getBackground().setAlpha(120);
                // The district button jumps to a fixed point at zoom 12 and requests searchtype 4,
                // which adds no filter parameters; the radius of 0 goes unused because only
                // searchtype 1 sends a radius. As with the other buttons, no request is sent while
                // currentLocation is null.
                point = new LatLng(37.5442,121.39856);
                MapStatus mMapStatus = new MapStatus.Builder()
                        .target(point)
                        .zoom(12)
                        .build();

                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
                getNearbyDataByType(currentLocation,0,"4",null,null);
            }
        });

        btJieDao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btSheQu.getBackground().setAlpha(120);
                btJieDao.getBackground().setAlpha(180);
                btQu.getBackground().setAlpha(120);
                btFuJin.getBackground().setAlpha(120);
                // Searchtype 3 sends only the jiedaoid; the 3000 radius is not sent for this type.
                // The map is recentred on the results when they arrive.
                getNearbyDataByType(currentLocation,3000,"3",jiedaoid,null);
            }
        });

        btSheQu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btSheQu.getBackground().setAlpha(180);
                btJieDao.getBackground().setAlpha(120);
                btQu.getBackground().setAlpha(120);
                btFuJin.getBackground().setAlpha(120);
                // Searchtype 2 sends the shequid stored in the "depart" preferences.
                getNearbyDataByType(currentLocation,3000,"2",null,shequid);
            }
        });

        btFuJin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btSheQu.getBackground().setAlpha(120);
                btJieDao.getBackground().setAlpha(120);
                btQu.getBackground().setAlpha(120);
                btFuJin.getBackground().setAlpha(180);
                if(currentLocation!=null){
                    moveToLocation(currentLocation,18.1f);
                }

                // Searchtype 1 sends the current latitude and longitude with a 3000 m radius.
                getNearbyDataByType(currentLocation,3000,"1",null,null);
            }
        });

        // Selects the nearby filter when the view is built. Without a stored fix the click only
        // updates the button alphas and sends nothing; the first fix then runs the same nearby
        // search itself.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btFuJin.performClick();
            }
        });


        return view;
    }

    /**
     * Animates the camera to the given fix; a zoom of 0 or less keeps the current zoom, while
     * every caller here passes 18.1.
     */
    private void moveToLocation(BDLocation location,float zoom){
        LatLng ll = new LatLng(location.getLatitude(),
                location.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll);
        if(zoom>0){
            builder.zoom(zoom);
        }
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }





    /**
     * Behaves as DrivingRouteOverlay but supplies this app's own icons for the route's start and
     * end points.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay{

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

    /**
     * Created for each view in onCreateView and stopped in onDestroyView.
     */
    public LocationClient mLocationClient = null;
    /**
     * Receives each fix, updates the map's location layer and decides when nearby data must be
     * reloaded.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null && mMapView != null){
                // The accuracy circle is fixed at 50 instead of being taken from the fix.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(50)
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(location.getDirection())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                mBaiduMap.setMyLocationData(locData);
                // The first fix is stored, loads nearby data and centres the map at zoom 18.1.
                // Later fixes replace currentLocation only when they are 200 m or more from it:
                // fixes 150 m and then 250 m away from the stored one leave it unchanged and then
                // replace it, causing one reload. The reload always uses searchtype 1, whatever
                // filter button is highlighted.
                if (isFirstLoc) {
                    currentLocation = location;
                    getNearbyDataByType(currentLocation,3000,"1",null,null);
                    isFirstLoc = false;
                    moveToLocation(currentLocation,18.1f);
                }else{
                    double distance = DistanceUtil.getDistance(
                            new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()),
                            new LatLng(location.getLatitude(),location.getLongitude()));
                    if(distance>=200)
                    {
                        currentLocation = location;
                        getNearbyDataByType(currentLocation,3000,"1",null,null);
                    }
                }
            }
        }
    }

    /**
     * Replaced as a whole by each successful response; markers is rebuilt from it by
     * updateMarkers, and the click handler maps a marker back to its entity through the shared
     * index.
     */
    ArrayList<JuZhen> nearbyEntities;
    ArrayList<Marker> markers;
    BDLocation currentLocation;
    //筛选字段
    String jiedaoid,shequid;
     List<String> jiedaojigndu;
    /**
     * Path passed to HttpClient for every search type; the searchtype parameter tells them apart.
     */
    final String SEARCH_NEARBY = "Redmatrix/getlist";
    /**
     * True until the first fix arrives, and nothing sets it back, so a rebuilt view of the same
     * fragment does not recentre on its next fix.
     */
    boolean isFirstLoc = true;
    int nodeIndex;
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    int currentIndex = 0;
    //刷新地图标注
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateMarkers(){
        // Clearing the map removes all overlays, the previous markers included, before the list is
        // rebuilt.
        mBaiduMap.clear();
        markers = new ArrayList<>();
        for(int i =0 ;i<nearbyEntities.size();i++){
            JuZhen nearbyEntity = nearbyEntities.get(i);
            try{
                // Coordinates are parsed here even for searchtypes 1 and 4, whose entities were
                // added without checking them; a value that is not a number lands in the catch
                // below.
                double lat = Double.parseDouble(nearbyEntity.getLat());
                double lon = Double.parseDouble(nearbyEntity.getLng());
                // anchor(0.5, 1) places the bottom centre of the icon on the coordinate, and
                // zIndex 20 sets the markers' drawing order among overlays.
                OverlayOptions option = new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .zIndex(20)
                        .draggable(false)
                        .anchor(0.5f,1f);
                // equals is called on the value returned by getShequid(), so each entity needs a
                // non-null shequid here.
                if (nearbyEntity.getShequid().equals("0")){
                    ((MarkerOptions) option).icon(bd2);
                } else{
                    ((MarkerOptions) option).icon(bd1);
                }
                Marker marker = (Marker)mBaiduMap.addOverlay(option) ;
                markers.add(marker);
            }catch (NumberFormatException  e){
                markers.add(null);
                e.printStackTrace();
            }

        }
    }

    private void getNearbyDataByType(BDLocation location,int radius,final String searchtype,String urljiedaoid, String urlshequid){
        // Nothing is requested, and no dialog shown, while location is null, even for the street
        // and community searches that send no coordinates.
        if(location != null){
            progressDialog.show();//运行ProgressDialog
            // Each request fills its own list, which replaces the old one only on success. Markers
            // from the previous load stay on the map until updateMarkers runs.
            final ArrayList<JuZhen> entities = new ArrayList<>();

            HashMap<String,String> params = new HashMap<String, String>();
            params.put("searchtype",searchtype);
            // Only types 1, 2 and 3 add parameters; any other type, such as 4, sends searchtype
            // alone.
            switch (searchtype){
                case "1":
                    params.put("lat",String.valueOf(location.getLatitude()));
                    params.put("lng",String.valueOf(location.getLongitude()));
                    params.put("radius",""+radius);
                    break;
                case "2":
                    params.put("shequid",urlshequid);
                    break;
                case "3":
                    params.put("jiedaoid",urljiedaoid);
                    break;
            }
            HttpClient.getInstance(getContext()).get(SEARCH_NEARBY, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    progressDialog.dismiss();
                    // Running sums of the parsed coordinates, used for types 2 and 3 to centre the
                    // map on the mean position of the results.
                    double jiedaolat = 0;
                    double jiedaolng = 0;
                    JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                    // A status of 1 means success: nearbyEntities is swapped for this request's
                    // list before the loop, so the loop fills the new list. Any other status keeps
                    // the old list and markers and shows a toast.
                    if(jsonObject.get("status").getAsInt()==1){
                        nearbyEntities = entities;
                        JsonArray jsonArray = jsonObject.get("redmatrix").getAsJsonArray();
                        for(int i=0;i<jsonArray.size();i++){
                            try{
                                JuZhen juZhen = new Gson().fromJson(jsonArray.get(i), JuZhen.class);
                                double lat = 0;
                                double  lon = 0;

                                // Only types 2 and 3 parse coordinates here; an element whose lat
                                // or lng is not a number throws before add, so it is left out of
                                // both the list and the sums. For other types lat and lon stay 0
                                // and each element Gson can read is added.
                                if (searchtype.equals("2") || (searchtype.equals("3"))) {
                                    lat = Double.parseDouble(juZhen.getLat());
                                    lon = Double.parseDouble(juZhen.getLng());

                                }
                                nearbyEntities.add(juZhen);
                                jiedaolat += lat;
                                jiedaolng += lon;
                            }catch (JsonSyntaxException e){
                                e.printStackTrace();
                            }catch (NumberFormatException e ){
                                e.printStackTrace();
                            }

                        }

                        switch (searchtype){
                            case "2":
                                // Mean of the results: two entities at (37.50, 121.40) and (37.52,
                                // 121.42) give sums of 75.02 and 242.82 and a centre of (37.51,
                                // 121.41). With no results the division gives NaN, so the status
                                // is applied only when the list is not empty.
                                point = new LatLng(jiedaolat / nearbyEntities.size(), jiedaolng / nearbyEntities.size());
                                MapStatus mMapStatus2 = new MapStatus.Builder()
                                        .target(point)
                                        .zoom(17)
                                        .build();

                                MapStatusUpdate mMapStatusUpdate2 = MapStatusUpdateFactory.newMapStatus(mMapStatus2);
                                if (nearbyEntities.size() > 0) mBaiduMap.setMapStatus(mMapStatusUpdate2);
                                break;
                            case "3":
                                point1 = new LatLng(jiedaolat / nearbyEntities.size(), jiedaolng / nearbyEntities.size());
                                MapStatus mMapStatus = new MapStatus.Builder()
                                        .target(point1)
                                        .zoom(16)
                                        .build();
                                MapStatusUpdate mMapStatusUpdate1 = MapStatusUpdateFactory.newMapStatus(mMapStatus);

                                // A zero sum in either coordinate, as with an empty result list,
                                // falls back to the current fix at zoom 18.1 instead of the mean.
                                if (jiedaolat==0||jiedaolng==0){
                                    if(currentLocation!=null){
                                        moveToLocation(currentLocation,18.1f);
                                    }
                                }
                                else {
                                    mBaiduMap.setMapStatus(mMapStatusUpdate1);
                                }
                                break;
                        }

                        // Markers are rebuilt only after a successful response, from the new list.
                        updateMarkers();
                    }else{
                        Toast.makeText(getContext(),"获取周边信息失败",Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    // On a network error the dialog is dismissed, and the previous list and
                    // markers stay in place.
                    progressDialog.dismiss();
                    Toast.makeText(getContext(),"获取周边信息失败",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
