/*
 * Tests the merchants map screen on the Baidu map SDK. A category is chosen from the nearby grid
 * or passed as the "index" extra. The screen fetches merchants near the current fix and draws one
 * Marker each. markers() filters the map's overlays down to those markers. Tapping a marker opens
 * a window with dial, route and detail actions. A route adds a Polyline that the next marker tap
 * removes. The last test moves the stub location through a system property and expects the markers
 * to be replaced.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.fragments.NearbyFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The merchants map: categories, a marker's window (dial, drive route, detail) and the merchant's page. */
public class NearbyMapActivityTest extends AppCase {

    /**
     * Overlays can also include route polylines, so only Marker instances are counted.
     */
    static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) markers.add((Marker) o);
        return markers;
    }

    /**
     * Location permission is granted before the screen starts. With index 1 the screen shows the
     * single 红星超市 marker, the same one grid position 0 yields.
     */
    static NearbyMapActivity map(int index) throws Exception {
        grantPermissions();
        return Robolectric.buildActivity(NearbyMapActivity.class,
                new Intent().setClassName("com.talratix.ytzzb", NearbyMapActivity.class.getName()).putExtra("index", index)).setup().get();
    }

    @Test
    public void aCategoryShowsItsMerchantsNearbyAndAWindowLeadsToDialRouteAndDetail() throws Exception {
        NearbyFragmentTest.nearby().<android.widget.GridView>findViewById(R.id.nearby_type_grid).performItemClick(null, 0, 0);
        NearbyMapActivity activity = follow(NearbyMapActivity.class);
        MapView view = activity.findViewById(R.id.nearbymap_mapview);
        BaiduMap map = view.getMap();
        // Markers appear only after the background fetch, so the count is polled.
        waitFor("the 商超 nearby", () -> markers(map).size() == 1);
        Marker marker = markers(map).get(0);
        // Coordinates are compared with a 1e-9 tolerance as doubles.
        assertEquals(37.4650, marker.getPosition().latitude, 1e-9);
        assertEquals(121.4490, marker.getPosition().longitude, 1e-9);
        // All categories: the approved merchants within 3 km (not the one 5 km away, nor the pending one).
        activity.findViewById(R.id.nearbymap_topitem0).performClick();
        waitFor("all nearby", () -> markers(map).size() == 4);

        map.performMarkerClick(markers(map).get(0));
        // texts() joins each text view under the map view with a newline. The window shows the
        // name, phone and address, then the labels of its three actions.
        assertEquals("红星超市\n0535-6600101\n华茂路10号\n导航\n电话\n详情\n", texts(view));
        withText(view, "电话").performClick();
        // The phone action opens the dialer with a tel: URI rather than placing a call.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0535-6600101", dial.getData().toString());
        withText(view, "导航").performClick();
        waitFor("the route", () -> map.getOverlays().stream().anyMatch(o -> o instanceof Polyline));
        Polyline route = (Polyline) map.getOverlays().stream().filter(o -> o instanceof Polyline).findFirst().get();
        // The route runs from the device's fix at 37.4637 to the merchant at 37.4650. Drawing it
        // closes the info window, so no text remains under the map view.
        assertEquals(37.4637, route.getPoints().get(0).latitude, 1e-9);
        assertEquals(37.4650, route.getPoints().get(1).latitude, 1e-9);
        assertEquals("", texts(view));

        map.performMarkerClick(markers(map).get(0));
        // Tapping a marker again clears the earlier route before the window reopens.
        assertTrue(map.getOverlays().stream().noneMatch(o -> o instanceof Polyline));
        withText(view, "详情").performClick();
        ShanghuDetailActivity detail = follow(ShanghuDetailActivity.class);
        ListView youhui = detail.findViewById(R.id.shanghudetail_youhui);
        // The discount and free service lists load separately, so each adapter is awaited.
        waitFor("the discounts", () -> youhui.getAdapter() != null);
        ListView mianfei = detail.findViewById(R.id.shanghudetail_mianfei);
        waitFor("the free services", () -> mianfei.getAdapter() != null);
        String shown = texts(detail.getWindow().getDecorView());
        // Each value must be followed by a newline, so it has to end a text view's content and not
        // just appear inside one.
        for (String s : new String[]{"红星超市", "0535-6600101", "华茂路10号", "商超", "日用百货", "免费测血压", "免费磨刀", "鸡蛋特价"}) {
            assertTrue(s, shown.contains(s + "\n"));
        }
        youhui.performItemClick(null, 0, 0);
        // The discount detail screen reuses the mianfei_detail_title id for its title.
        assertEquals("鸡蛋特价", ((TextView) follow(YouhuixinxiDetailActivity.class).findViewById(R.id.mianfei_detail_title)).getText().toString());
    }

    @Test
    public void aFailedCategoryKeepsTheShownMerchantsTappable() throws Exception {
        MapView view = map(1).findViewById(R.id.nearbymap_mapview);
        BaiduMap map = view.getMap();
        waitFor("红星超市", () -> markers(map).size() == 1);
        // Only the next getnear request fails, which is the one the "all categories" tap sends.
        failNext("gengyun/Shanghu/getnear");
        // getRootView() reaches the screen's top bar from the map view's window.
        view.getRootView().findViewById(R.id.nearbymap_topitem0).performClick();
        waitFor("the failure", () -> "获取周边信息失败".equals(lastToast()));
        // After the failed fetch the earlier marker still opens its full window.
        map.performMarkerClick(markers(map).get(0));
        assertEquals("红星超市\n0535-6600101\n华茂路10号\n导航\n电话\n详情\n", texts(view));
    }

    @Test
    public void aMoveFetchesTheMerchantsNearTheNewFix() throws Exception {
        BaiduMap map = map(1).<MapView>findViewById(R.id.nearbymap_mapview).getMap();
        waitFor("红星超市", () -> markers(map).size() == 1);
        try {
            // The stub location reads this latitude on the next fix.
            System.setProperty("stub.location.lat", "37.5080");
            // Pushes a fix to the location listeners, which triggers a new nearby fetch.
            LocationClient.requestAll();
            // The old marker must be gone and the only one left at 37.51. The exact double
            // comparison needs the server's value to parse to that same double.
            waitFor("滨海超市", () -> markers(map).size() == 1 && markers(map).get(0).getPosition().latitude == 37.51);
        } finally {
            // Cleared in finally so later tests get the default fix even if the wait fails.
            System.clearProperty("stub.location.lat");
        }
    }
}
