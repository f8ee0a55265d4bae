/*
 * Tracks the device position with the Baidu location SDK and finds which community polygon, loaded
 * from the local database, contains it. It then fetches that community's details from the server
 * and reports them through onGetShequCallback. The constructor registers the listener and applies
 * the options, and startLocation starts the updates. Each fix goes to MyLocationListener, which
 * runs checkShequ again only on the first fix or after a move of at least 100 m. The callback must
 * be set before the first accepted fix, because every path through checkShequ calls it.
 */
package com.talratix.ytzzb.utils;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.entities.ShequDetail;
import com.talratix.ytzzb.entities.ShequLocation;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CurrentShequUtil {

    public LocationClient mLocationClient = null;
    public BDLocationListener myListener;
    /**
     * The last accepted fix, used as the reference point; it is replaced only when a new fix is at
     * least 100 m away.
     */
    BDLocation currentLocation;
    Activity mContext;
    ArrayList<ShequLocation> shequLocations;
    ShequLocation currentShequ;
    ShequDetail mShequDetail;
    final String SHEQU_DETAIL = "Shequ/detail";
    onGetShequCallback onGetShequCallback;

    public void setonGetShequCallback(CurrentShequUtil.onGetShequCallback onGetShequCallback) {
        this.onGetShequCallback = onGetShequCallback;
    }

    public CurrentShequUtil(Activity context) {
        mContext = context;
        myListener = new MyLocationListener();
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        // Polygons are read once here, so this instance does not see later changes to the table.
        shequLocations = DBHelper.getInstance(context).getAllShequLocation();
        initLocation();

    }

    public void startLocation() {
        mLocationClient.start();
    }

    private void initLocation() {

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // A fix is requested every 1000 ms while running; the 100 m filter in the listener keeps
        // these fixes from querying the server every second.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔（ms）
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setOpenGps(true);//设置使用gps
        option.setLocationNotify(true);//设置gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置stop时不忽略杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//设置过滤gps仿真结果
        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {

            if (location == null) {
                return;
            }
            // Fixes with a zero or negative latitude or longitude are dropped, including an
            // all-zero result.
            if (location.getLatitude() <= 0 || location.getLongitude() <= 0) {
                return;
            }

            if (currentLocation == null) {
                currentLocation = location;
                checkShequ();
            } else {
                // 移动超过100米才重新判断所在社区
                double distance = DistanceUtil.getDistance(new LatLng(currentLocation.getLatitude
                        (), currentLocation.getLongitude()), new LatLng(location.getLatitude(),
                        location.getLongitude()));
                if (distance >= 100d) {
                    currentLocation = location;
                    checkShequ();
                }
            }
        }
    }

    private void checkShequ() {

        LatLng mine = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        // Reset before the scan so an earlier match is not kept; when polygons overlap, the first
        // one in list order wins.
        currentShequ = null;
        for (int i = 0; i < shequLocations.size(); i++) {
            if (SpatialRelationUtil.isPolygonContainsPoint(shequLocations.get(i).getPoints(),
                    mine)) {
                currentShequ = shequLocations.get(i);
                break;
            }
        }
        if (currentShequ != null) {
            // Copied into a final local so the asynchronous callback names the community matched
            // in this run, even if currentShequ changes before the response arrives.
            final ShequLocation shequ = currentShequ;
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", currentShequ.getShequid());
            HttpClient.getInstance(mContext).get(SHEQU_DETAIL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String result) {
                    super.onHttpSuccess(result);
                    // The response must contain a "project" object; if it is missing or not an
                    // object, the callback gets null. The name from the local database overrides
                    // the name in the returned detail.
                    JsonElement project = new JsonParser().parse(result).getAsJsonObject().get("project");
                    JsonObject object = project != null && project.isJsonObject() ? project
                            .getAsJsonObject() : null;
                    if (object != null) {
                        mShequDetail = new Gson().fromJson(object, ShequDetail.class);
                        mShequDetail.setShequname(shequ.getShequname());
                        onGetShequCallback.onShequ(mShequDetail);
                    } else {
                        onGetShequCallback.onShequ(null);
                    }
                }

                @Override
                public void onHttpError(String err) {
                    super.onHttpError(err);
                    onGetShequCallback.onShequ(null);
                }
            });
        } else {
            onGetShequCallback.onShequ(null);
        }
    }

    /**
     * onShequ receives null when the position is outside every polygon, when the request fails, or
     * when the response has no project object.
     */
    public interface onGetShequCallback {

        void onShequ(ShequDetail shequDetail);
    }
}
