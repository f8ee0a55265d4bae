/*
 * Tests the tools tab (百宝箱) of the main screen and the web pages it opens. openTools selects a
 * community, builds MainActivity, taps the fourth tab and returns the tools grid. web() reaches
 * the platform WebView shadow under the SDK view, so tests can read the last loaded URL and drive
 * the chrome and page clients by hand. Together the tests cover each grid entry, the progress bar,
 * error and retry handling, back navigation, and where the ad page leads back to.
 */
package com.talratix.ytzzb.fragments;

import static com.talratix.ytzzb.fragments.CommunityFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.example.jiaodong.tianqi.KonaQiActivity;
import com.example.jiaodong.tianqi.TianQiMainActivity;
import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.AdvWebActivity;
import com.talratix.ytzzb.activities.MainActivity;
import com.talratix.ytzzb.activities.SettingsActivity;
import com.talratix.ytzzb.activities.ShebaoActivity;
import com.talratix.ytzzb.activities.ToolsWebActivity;
import com.talratix.ytzzb.activities.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class ToolsFragmentTest extends AppCase {

    /** The main screen with its fourth tab (百宝箱) shown; returns the tools grid. */
    public static GridView openTools() throws Exception {
        // The community has to be chosen before the main screen is built.
        CommunityFragmentTest.choose("向阳", "7", "华茂社区", "53");
        installCommunityDb();
        grantPermissions();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        // The grid is looked up only after the tab's content exists; the header title then
        // confirms which tab is shown.
        waitFor("the tools tab", () -> a.findViewById(R.id.tools_grid) != null);
        assertEquals("百宝箱", text(a, R.id.header_title));
        return a.findViewById(R.id.tools_grid);
    }

    /** The platform web view inside the page's X5 view. */
    static ShadowWebView web(Activity a, int id) {
        // getView() on the SDK WebView yields the platform view, and the cast assumes it is an
        // android.webkit.WebView, as it is under these tests.
        return shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(id)).getView());
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachToolOpensItsPage() throws Exception {
        GridView grid = openTools();
        // There are 12 entries: positions 0 to 8 open ToolsWebActivity, and 9, 10 and 11 each open
        // their own screen, as checked below.
        assertEquals(12, grid.getAdapter().getCount());
        String[] titles = {"驾驶证记分", "航班查询", "轮船查询", "快递查询", "违章查询", "重名查询", "火车班次", "长途汽车", "公交查询"};
        for (int i = 0; i < titles.length; i++) {
            // The position is passed twice, as the position and the id; the view is null because
            // no row view is needed to start the page.
            grid.performItemClick(null, i, i);
            ToolsWebActivity page = follow(ToolsWebActivity.class);
            assertEquals(titles[i], text(page, R.id.header_title));
            // Only the train entry (i == 6) has its address pinned down; for every entry the
            // loaded URL must equal the intent's "url" extra.
            if (i == 6) assertEquals("http://m.ctrip.com/webapp/train/", page.getIntent().getStringExtra("url"));
            assertEquals(page.getIntent().getStringExtra("url"), web(page, R.id.webView).getLastLoadedUrl());
        }
        // Positions 9, 11 and then 10 are tapped; each is checked against the next queued start,
        // so the order of taps does not matter.
        grid.performItemClick(null, 9, 9);
        assertEquals(TianQiMainActivity.class.getName(), className(nextStarted()));
        grid.performItemClick(null, 11, 11);
        assertEquals(KonaQiActivity.class.getName(), className(nextStarted()));
        grid.performItemClick(null, 10, 10);
        ShebaoActivity shebao = follow(ShebaoActivity.class);
        // The 社保 page is checked by the start of its whole visible text: the header, then the
        // first lines of its instructions.
        assertTrue(texts(shebao.getWindow().getDecorView()).startsWith("社保查询\n社保查询方式：\n1. 拨打人力资源和社会保障咨询电话 12333"));
        ((View) grid.getParent()).findViewById(R.id.header_right_btn).performClick();
        // The header's right button, found beside the grid, opens the settings screen.
        assertEquals(SettingsActivity.class.getName(), className(nextStarted()));
    }

    @Test
    public void pageShowsProgressAndRetriesAfterAnError() throws Exception {
        // WebActivity is built straight from an intent whose "url" extra it loads, with no tools
        // grid involved.
        Intent intent = new Intent().putExtra("url", "http://m.ctrip.com/webapp/bus/");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView web = web(page, R.id.webView);
        android.webkit.WebView inner = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
        assertEquals("http://m.ctrip.com/webapp/bus/", web.getLastLoadedUrl());
        ProgressBar bar = page.findViewById(R.id.webview_progressbar);
        // The chrome client is driven by hand: progress 40 shows the bar at 40; after the page
        // loads, 100 hides it as INVISIBLE rather than GONE.
        web.getWebChromeClient().onProgressChanged(inner, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        web.performSuccessfulPageLoadClientCallbacks();
        web.getWebChromeClient().onProgressChanged(inner, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // A link that fails: an image's error keeps the page; the page's own error shows the retry view.
        WebViewClient client = web.getWebViewClient();
        String link = "http://m.ctrip.com/webapp/bus/list";
        client.onPageStarted(inner, link, null);
        // The failing URL is a sub-resource of the page (link plus "/a.png"), not the page itself,
        // so the loading view stays GONE.
        client.onReceivedError(inner, -2, "net::ERR_NAME_NOT_RESOLVED", link + "/a.png");
        client.onPageFinished(inner, link);
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        client.onPageStarted(inner, link, null);
        // This time the failing URL equals the page URL, so after onPageFinished the retry view
        // shows and the web container is GONE.
        client.onReceivedError(inner, -2, "net::ERR_NAME_NOT_RESOLVED", link);
        client.onPageFinished(inner, link);
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web).getVisibility());
        // Tapping the retry view reloads the failed link, not the address the activity started
        // with.
        page.findViewById(R.id.loading).performClick();
        assertEquals(link, web.getLastLoadedUrl());
        // A clean start and finish of the same link swaps the views back: retry GONE, web VISIBLE.
        client.onPageStarted(inner, link, null);
        client.onPageFinished(inner, link);
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web).getVisibility());

        // Back walks the page's history first, then leaves.
        web.setCanGoBack(true);
        // With history available, back calls goBack once and leaves the activity open; with none,
        // the same call finishes the activity.
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void adPageLeavesToTheScreenTheSplashWouldOpen() throws Exception {
        // SERVER is the test server's base address, so the ad page loads from it.
        Intent intent = new Intent().putExtra("url", SERVER + "gengyun/page/adv1.html");
        AdvWebActivity ad = Robolectric.buildActivity(AdvWebActivity.class, intent).setup().get();
        assertEquals(SERVER + "gengyun/page/adv1.html", web(ad, R.id.webView).getLastLoadedUrl());
        ad.findViewById(R.id.header_left_btn).performClick();
        // With no community stored, the back button leads to GuideActivity, which is named by
        // string rather than by class.
        assertEquals("com.talratix.ytzzb.activities.GuideActivity", className(nextStarted()));
        // Once a community is stored, a freshly built ad page leads to MainActivity instead.
        CommunityFragmentTest.choose("向阳", "7", "华茂社区", "53");
        ad = Robolectric.buildActivity(AdvWebActivity.class, intent).setup().get();
        ad.findViewById(R.id.header_left_btn).performClick();
        assertEquals(MainActivity.class.getName(), className(nextStarted()));
    }
}
