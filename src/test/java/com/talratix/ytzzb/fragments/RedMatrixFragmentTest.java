/*
 * Robolectric tests of the red matrix map page: its markers, their info windows with details,
 * dialling and a route, and the community, street, district and nearby filters. matrix() opens the
 * page and waits for the five nearby markers. tap() clicks a marker by overlay index and returns
 * the window's texts. filter() presses a filter and waits for the new marker count with the
 * progress dialog closed, and assertCentre() checks the map's centre and zoom.
 */
package com.talratix.ytzzb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.talratix.ytzzb.DangjianCase;
import com.talratix.ytzzb.activities.RedMatrixDetailsActivity;

import org.junit.Test;

public class RedMatrixFragmentTest extends DangjianCase {

    private static RedMatrixFragment matrix() throws Exception {
        RedMatrixFragment page = page("红色矩阵", RedMatrixFragment.class);
        waitFor("the nearby points", () -> page.markers != null && page.markers.size() == 5);
        return page;
    }

    /** Taps the i-th marker on the map; the texts of the window it opens. */
    private static String tap(RedMatrixFragment page, int i) {
        // The index is into the map's overlays, so the overlay at that place must be a Marker for
        // the cast to succeed.
        page.mBaiduMap.performMarkerClick((Marker) page.mBaiduMap.getOverlays().get(i));
        return texts(page.mMapView).trim();
    }

    private static void filter(RedMatrixFragment page, String button, int markers) throws Exception {
        withText(page.getView(), button).performClick();
        // The filter counts as done only when both the marker count matches and the progress
        // dialog has closed.
        waitFor(button, () -> page.markers.size() == markers && !page.progressDialog.isShowing());
    }

    private static void assertCentre(RedMatrixFragment page, double lat, double lng, float zoom) {
        MapStatus status = page.mBaiduMap.getMapStatus();
        // Coordinates may differ by up to 1e-6, while the zoom must match exactly.
        assertEquals(lat, status.target.latitude, 1e-6);
        assertEquals(lng, status.target.longitude, 1e-6);
        assertEquals(zoom, status.zoom, 0);
    }

    @Test
    public void nearbyPointsAreMarkersWhoseWindowOpensDetailsCallsOrPlansARoute() throws Exception {
        RedMatrixFragment page = matrix();
        assertEquals("华茂社区党群服务中心\n0535-6610001\n华茂社区1号楼\n导航\n电话\n详情", tap(page, 0));
        withText(page.mMapView, "详情").performClick();
        RedMatrixDetailsActivity details = follow(RedMatrixDetailsActivity.class);
        assertEquals("华茂社区党群服务中心\n华茂社区1号楼\n0535-6610001\n提供党员学习、志愿服务和便民咨询。",
                texts(details.getWindow().getDecorView()).trim());
        withText(page.mMapView, "电话").performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0535-6610001", dial.getDataString());

        withText(page.mMapView, "导航").performClick();
        // Navigation adds three overlays to the five markers, one of them the route polyline.
        waitFor("the route", () -> page.mBaiduMap.getOverlays().size() == 8);
        Polyline route = (Polyline) page.mBaiduMap.getOverlays().stream().filter(o -> o instanceof Polyline).findFirst().get();
        assertEquals(37.4637, route.getPoints().get(0).latitude, 1e-6);
        // The route runs from a start at latitude 37.4637 to the tapped marker's position.
        assertEquals(page.markers.get(0).getPosition(), route.getPoints().get(1));
        assertNull(withText(page.mMapView, "导航"));
        tap(page, 1);
        assertEquals(5, page.mBaiduMap.getOverlays().size());  // a new window removes the route
    }

    @Test
    public void communityStreetDistrictAndNearbyFilters() throws Exception {
        RedMatrixFragment page = matrix();
        filter(page, "社区", 2);
        // The centre is the points' mean: with 2 points the latitude is (37.4620 + 37.4650) / 2 =
        // 37.4635 at zoom 17. With the street's 4 points it is 37.4615, 121.453625 at zoom 16.
        assertCentre(page, (37.4620 + 37.4650) / 2, (121.4465 + 121.4500) / 2, 17);
        filter(page, "街道", 4);
        assertCentre(page, (37.4620 + 37.4650 + 37.4610 + 37.4580) / 4, (121.4465 + 121.4500 + 121.4620 + 121.4560) / 4, 16);
        filter(page, "全区", 7);
        assertEquals(6, page.mBaiduMap.getOverlays().size());  // one of the 7 points has no position yet
        // The district view uses a fixed centre at zoom 12 rather than the points' mean.
        assertCentre(page, 37.5442, 121.39856, 12);
        assertTrue(tap(page, 2).startsWith("奇山社区党员之家\n"));
        filter(page, "附近", 5);
        failNext("gengyun/Redmatrix/getlist");  // a failed reload keeps the shown points tappable
        withText(page.getView(), "社区").performClick();
        waitFor("the failure", () -> "获取周边信息失败".equals(lastToast()));
        assertTrue(tap(page, 0).startsWith("华茂社区党群服务中心\n"));
    }

    @Test
    public void aCommunityWithoutPointsKeepsTheMapAndAMissingStreetFails() throws Exception {
        storeCommunity();
        // Community 62 has no points, and with jiedaoid removed the street filter has no street to
        // load.
        prefs("depart").edit().remove("jiedaoid").putString("shequid", "62").commit();
        RedMatrixFragment page = matrix();
        MapStatus before = page.mBaiduMap.getMapStatus();
        filter(page, "社区", 0);
        // With no points to show, the map keeps its earlier centre.
        assertEquals(before.target, page.mBaiduMap.getMapStatus().target);
        withText(page.getView(), "街道").performClick();
        waitFor("the failure", () -> "获取周边信息失败".equals(lastToast()));
    }
}
