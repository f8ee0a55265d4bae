/*
 * Checks the living-knowledge list and detail screens and the phone-number page. The list pages
 * with a load-more row. An article's fields reach the page script through the news interface, and
 * the article can be shared. Failed loads recover when retried. The helpers page and share read a
 * detail screen's web view and share dialog, and the tests use them in turn. The list helpers come
 * from CommunityListsTest and CommunityFragmentTest.
 */
package com.talratix.ytzzb.activities;

import static com.talratix.ytzzb.activities.CommunityListsTest.data;
import static com.talratix.ytzzb.activities.CommunityListsTest.start;
import static com.talratix.ytzzb.activities.CommunityListsTest.tap;
import static com.talratix.ytzzb.fragments.CommunityFragmentTest.rowTexts;
import static com.talratix.ytzzb.fragments.CommunityFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.NewsDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class LifeknowledgeTest extends AppCase {

    /** What the page's script reads: mobile.html and its "news" object. */
    static NewsDetail page(Activity a) throws Exception {
        // The layout holds a wrapping web view; getView unwraps it to the platform WebView so
        // Robolectric's shadow can report the loaded URL and the registered script interfaces.
        ShadowWebView web = shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.newsdetail_webview)).getView());
        // Polls until the bundled mobile.html asset is the last page loaded, and only then reads
        // the interfaces.
        waitFor("the page", () -> "file:///android_asset/mobile.html".equals(web.getLastLoadedUrl()));
        assertTrue(web.getJavascriptInterface("showimage") != null);
        // The object registered as news is cast to NewsDetail, so the test reads the same title,
        // date and content the page script gets.
        return (NewsDetail) web.getJavascriptInterface("news");
    }

    /** Taps share; the share sheet's title and text (null when none shows). */
    static String share(Activity a) {
        // The header's right button opens the share dialog, which is then read back as the latest
        // dialog.
        a.findViewById(R.id.header_right_btn).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // No dialog, or one not showing, counts as no share, as in the failed-article test below.
        if (d == null || !d.isShowing()) return null;
        // Title and message are joined with a bar, such as the article title and the share link,
        // so one string can be compared.
        return shadowOf(d).getTitle() + "|" + ((TextView) d.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void listPagesOpenArticleAndShareIt() throws Exception {
        LifeknowledgeActivity list = start(LifeknowledgeActivity.class);
        ListView rows = list.findViewById(R.id.lifeknowledge_listview);
        // The first page holds 20 rows, and the loading view must be hidden once they arrive.
        waitFor("page 1", () -> data(rows) == 20);
        assertEquals("生活常识", text(list, R.id.header_title));
        assertEquals(View.GONE, list.findViewById(R.id.lifeknowledge_loading).getVisibility());
        assertTrue(rowTexts(list, rows).startsWith("台风来临前要做哪些准备\n收好阳台上的花盆和杂物，关紧门窗。\n暖气片不热的常见原因\n"));
        withText(rows, "点击加载更多").performClick();
        // Loading more adds 2 rows, 22 in all, and the footer changes from the load-more text to
        // the no-more text.
        waitFor("page 2", () -> data(rows) == 22 && rowTexts(list, rows).endsWith("冬季室内如何科学加湿\n室内湿度保持在40%到60%之间最为适宜。\n没有更多了\n"));
        // The second row's thumbnail is waited for separately, after the rows themselves.
        waitFor("a thumbnail", () -> ((ImageView) rows.getChildAt(1).findViewById(R.id.life_item_image)).getDrawable() != null);

        tap(list, rows, "台风来临前要做哪些准备");
        LifeknowledgeDetailActivity detail = follow(LifeknowledgeDetailActivity.class);
        assertEquals("生活常识", text(detail, R.id.header_title));
        NewsDetail news = page(detail);
        assertEquals("台风来临前要做哪些准备", news.getTitle());
        assertEquals("2026-02-22 09:00:00", news.getPub_date());
        assertEquals("<p>收好阳台上的花盆和杂物，关紧门窗。</p><p>备好手电筒、饮用水和食品。</p>", news.getContent());
        assertEquals("台风来临前要做哪些准备|http://sharesdk.cn", share(detail));
    }

    @Test
    public void phoneNumbersPageAndShare() throws Exception {
        TelDetailActivity tel = start(TelDetailActivity.class);
        assertEquals("常用电话", text(tel, R.id.header_title));
        NewsDetail news = page(tel);
        assertTrue(news.getContent().startsWith("<p>匪警：110</p><p>火警：119</p>"));
        assertEquals("常用电话|http://sharesdk.cn", share(tel));
    }

    @Test
    public void failedListRetriesAndNoShareWithoutTheArticle() throws Exception {
        // Only the first getArticles request fails; tapping the loading view retries, and the
        // retry gets the first page and hides that view.
        failNext("api.example/mobileQuery/V12/Data/getArticles");
        LifeknowledgeActivity list = start(LifeknowledgeActivity.class);
        TextView loading = list.findViewById(R.id.lifeknowledge_loading);
        waitFor("the failure", () -> loading.getText().toString().equals("加载失败\n点击重试"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        loading.performClick();
        ListView rows = list.findViewById(R.id.lifeknowledge_listview);
        waitFor("page 1", () -> data(rows) == 20 && loading.getVisibility() == View.GONE);

        // With the article request failing, the detail screen has nothing to share, so share
        // returns null.
        failNext("api.example/mobileQuery/V12/Data/getArticleByAid");
        tap(list, rows, "暖气片不热的常见原因");
        LifeknowledgeDetailActivity detail = follow(LifeknowledgeDetailActivity.class);
        assertNull(share(detail));
    }

    @Test
    public void aFailedLoadMoreLoadsTheSamePageAgain() throws Exception {
        LifeknowledgeActivity list = start(LifeknowledgeActivity.class);
        ListView rows = list.findViewById(R.id.lifeknowledge_listview);
        TextView loading = list.findViewById(R.id.lifeknowledge_loading);
        waitFor("page 1", () -> data(rows) == 20);
        // Set up before the tap so that the load-more request is the one that fails. The footer
        // keeps its load-more text, and a second tap loads page 2, 22 rows in all.
        failNext("api.example/mobileQuery/V12/Data/getArticles");
        assertTrue(rowTexts(list, rows).endsWith("点击加载更多\n"));
        withText(rows, "点击加载更多").performClick();
        waitFor("the failure", () -> loading.getText().toString().equals("加载失败\n点击重试"));
        assertTrue(rowTexts(list, rows).endsWith("点击加载更多\n"));
        withText(rows, "点击加载更多").performClick();
        waitFor("page 2", () -> data(rows) == 22);
    }
}
