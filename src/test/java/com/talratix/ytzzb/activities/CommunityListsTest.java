/*
 * Tests the community tab's list screens and their detail screens: notices with paging, street
 * news, community activities, and the empty and failed cases. The helpers are shared. start()
 * builds an activity from alternating extra keys and values. data() counts only the data rows of a
 * list. tap() turns a row's text into a list position. page() reads what a web detail screen
 * loaded and the object it exposes to the page script. The newer detail screens render a bundled
 * HTML page in a WebView, while the older ones fill text views directly, and both kinds are
 * checked.
 */
package com.talratix.ytzzb.activities;

import static com.talratix.ytzzb.fragments.CommunityFragmentTest.openTab;
import static com.talratix.ytzzb.fragments.CommunityFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequGonggao;
import com.talratix.ytzzb.fragments.CommunityFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class CommunityListsTest extends AppCase {

    static int data(ListView list) {
        // The adapter count includes header and footer rows, such as the load-more footer; with
        // one of each, 22 adapter rows give 20 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent();
        // Arguments are read as key, value pairs, so "ggid", "20" puts 20 under the ggid extra.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the list row showing this text (list position = data index + 1). */
    static void tap(Activity a, ListView list, String title) {
        // rowTexts gives one line per data row, so index i in this array is data row i.
        String[] rows = CommunityFragmentTest.rowTexts(a, list).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].equals(title)) {
                // Adding 1 skips the header row in front of the data.
                list.performItemClick(list, i + 1, i + 1);
                return;
            }
        }
        // A missing row fails the test at once and names the title that was sought.
        throw new AssertionError("no row " + title);
    }

    /** What the detail page's script reads: the page loaded and its "news" object. */
    static ShequGonggao page(Activity a) throws Exception {
        // The smtt WebView wraps a platform WebView; getView returns that inner view, whose shadow
        // records loaded URLs and JavaScript interfaces.
        com.tencent.smtt.sdk.WebView web = a.findViewById(R.id.newsdetail_webview);
        ShadowWebView shadow = shadowOf((android.webkit.WebView) web.getView());
        // The loaded URL and the "news" object are read only after the screen has registered that
        // object.
        waitFor("the page", () -> shadow.getJavascriptInterface("news") != null);
        assertEquals("file:///android_asset/mobile.html", shadow.getLastLoadedUrl());
        return (ShequGonggao) shadow.getJavascriptInterface("news");
    }

    @Test
    public void noticesPageAndOpen() throws Exception {
        openTab().findViewById(R.id.community_gonggao_layout).performClick();
        ShequgonggaoActivity notices = follow(ShequgonggaoActivity.class);
        assertEquals("社区公告", text(notices, R.id.header_title));
        ListView list = notices.findViewById(R.id.shequgonggao_list);
        // The first page holds 20 notices, newest first, numbered down from 21.
        waitFor("page 1", () -> data(list) == 20);
        assertTrue(CommunityFragmentTest.rowTexts(notices, list).startsWith("华茂社区垃圾分类宣传周第21期\n华茂社区停水通知第20期\n"));
        withText(list, "点击加载更多").performClick();
        // Loading more adds the one remaining notice, 21 in all, and the footer switches to the
        // no-more label.
        waitFor("page 2", () -> data(list) == 21 && CommunityFragmentTest.rowTexts(notices, list).endsWith("第1期\n没有更多了\n"));
        tap(notices, list, "华茂社区垃圾分类宣传周第21期");
        GonggaoDetailNewActivity detail = follow(GonggaoDetailNewActivity.class);
        assertEquals("社区公告", text(detail, R.id.header_title));
        ShequGonggao news = page(detail);
        assertEquals("华茂社区垃圾分类宣传周第21期", news.getTitle());
        assertEquals("2026-01-22", news.getPub_date());
        assertEquals("华茂社区垃圾分类宣传周第21期，请居民相互转告。", news.getContent());

        // The older detail screen takes the notice id under "ggid" and shows the date with a
        // two-digit year.
        GonggaoDetailActivity plain = start(GonggaoDetailActivity.class, "ggid", "20", "title", "社区公告");
        // The loading view is hidden once the notice has arrived, so its visibility marks the end
        // of loading.
        waitFor("the notice", () -> plain.findViewById(R.id.gonggao_detail_loading).getVisibility() == View.GONE);
        assertEquals("华茂社区停水通知第20期", text(plain, R.id.gonggao_detail_title));
        assertTrue(text(plain, R.id.gonggao_detail_time).startsWith("发布时间:26-01-21 "));
        assertEquals("华茂社区停水通知第20期，请居民相互转告。", text(plain, R.id.gonggao_detail_content));
    }

    @Test
    public void streetNewsPageAndOpen() throws Exception {
        openTab().findViewById(R.id.community_dongtai_layout).performClick();
        JiedaodongtaiActivity news = follow(JiedaodongtaiActivity.class);
        assertEquals("街道动态", text(news, R.id.header_title));
        ListView list = news.findViewById(R.id.shequgonggao_list);
        waitFor("page 1 of 向阳's news", () -> data(list) == 20);
        tap(news, list, "向阳街道举办邻里节（20）");
        DongtaiDetailNewActivity detail = follow(DongtaiDetailNewActivity.class);
        assertEquals("街道动态", text(detail, R.id.header_title));
        assertEquals("向阳街道举办邻里节（20），辖区居民踊跃参加。", page(detail).getContent());

        DongtaiDetailActivity plain = start(DongtaiDetailActivity.class, "dtid", "21", "title", "街道动态");
        ImageView image = plain.findViewById(R.id.gonggao_detail_image);
        // Item 21 has an image and item 20 has none; for the second, the image view is hidden
        // rather than left empty.
        waitFor("the news and its image", () -> image.getDrawable() != null);
        assertEquals("向阳街道开展文明创建活动（21）", text(plain, R.id.gonggao_detail_title));
        assertTrue(text(plain, R.id.gonggao_detail_time).startsWith("发布时间:26-02-22 "));
        DongtaiDetailActivity noImage = start(DongtaiDetailActivity.class, "dtid", "20", "title", "街道动态");
        waitFor("news without image", () -> text(noImage, R.id.gonggao_detail_title).equals("向阳街道举办邻里节（20）"));
        assertEquals(View.GONE, noImage.findViewById(R.id.gonggao_detail_image).getVisibility());
    }

    @Test
    public void activitiesListAndOpen() throws Exception {
        // The shequid extra 53 selects 华茂社区's activities.
        ShequhuodongListActivity acts = start(ShequhuodongListActivity.class, "title", "社区活动", "shequid", "53");
        assertEquals("社区活动", text(acts, R.id.header_title));
        ListView list = acts.findViewById(R.id.newslist_list);
        waitFor("华茂社区's activities", () -> data(list) == 3);
        assertTrue(CommunityFragmentTest.rowTexts(acts, list).startsWith("华茂社区读书分享会\n华茂社区亲子运动会\n华茂社区重阳节敬老活动\n"));
        tap(acts, list, "华茂社区读书分享会");
        ShequhuodongDetailActivity detail = follow(ShequhuodongDetailActivity.class);
        // The screen's texts begin with the header, the title and the community name, in that
        // order.
        assertTrue(texts(detail.getWindow().getDecorView()).startsWith("活动详情\n华茂社区读书分享会\n华茂社区\n"));
        assertTrue(text(detail, R.id.huodong_detail_time).startsWith("26-03-03 "));
        assertEquals("华茂社区读书分享会，欢迎居民报名参加。", text(detail, R.id.huodong_detail_content));
        waitFor("its image", () -> ((ImageView) detail.findViewById(R.id.huodong_detail_image)).getDrawable() != null);
        tap(acts, list, "华茂社区亲子运动会");
        // An activity without an image has its image view hidden.
        assertEquals(View.GONE, follow(ShequhuodongDetailActivity.class).findViewById(R.id.huodong_detail_image).getVisibility());
    }

    @Test
    public void emptyListsAndFailedLoads() throws Exception {
        // Community 62 has no notices, so the list ends with no data rows and the screen's only
        // text is its title.
        ShequgonggaoActivity none = start(ShequgonggaoActivity.class, "title", "社区公告", "shequid", "62");
        ListView list = none.findViewById(R.id.shequgonggao_list);
        waitFor("an empty list", () -> none.findViewById(R.id.shequgonggao_loading).getVisibility() == View.GONE);
        assertEquals(0, data(list));
        assertEquals("社区公告\n", texts(none.getWindow().getDecorView()));

        // A notice opened without its id (a push that names none) cannot load: tap to retry.
        GonggaoDetailActivity detail = start(GonggaoDetailActivity.class, "title", "社区公告");
        View loading = detail.findViewById(R.id.gonggao_detail_loading);
        // With no id the load fails, and the loading view turns into a retry label.
        waitFor("the retry label", () -> text(detail, R.id.gonggao_detail_loading).equals("加载失败\n点击重试"));
        loading.performClick();
        // The tap resets the label to the loading text at once, before the retry's result comes
        // back.
        assertEquals("正在加载...", text(detail, R.id.gonggao_detail_loading));
        waitFor("the retry label again", () -> text(detail, R.id.gonggao_detail_loading).equals("加载失败\n点击重试"));
        // The title stays empty because nothing was loaded.
        assertEquals("", text(detail, R.id.gonggao_detail_title));
    }
}
