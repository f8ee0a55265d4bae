/*
 * Tests the 芝罘党建 news fragment: its list with an empty ad row, the carousel, and articles that
 * open in the bundled mobile.html page. The load-more footer is tested for failure, retry and
 * reaching the end, and link items and the ad row are shown to open ToolsWebActivity with their
 * URLs. news stores a banner URL, opens the fragment and waits for 21 rows and a carousel title.
 * footer returns the last adapter row, whose first child starts the next page.
 */
package com.talratix.ytzzb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talratix.ytzzb.DangjianCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.activities.ToolsWebActivity;
import com.talratix.ytzzb.entities.NewsTop;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class DangjianNewsFragmentTest extends DangjianCase {

    private static DangjianNewsFragment news() throws Exception {
        // The banner URL is stored before the page opens, and the ad row later opens it.
        prefs("systemConfig").edit().putString("banner_linkurl", "http://127.0.0.1:18765/files/banner.html").commit();
        DangjianNewsFragment page = page("芝罘党建", DangjianNewsFragment.class);
        waitFor("the news", () -> rows(page.mListView).size() == 21 && page.mImageTitle.getText().length() > 0);
        return page;
    }

    private static ViewGroup footer(DangjianNewsFragment page) {
        // The last adapter position is the footer, built fresh by getView.
        return (ViewGroup) page.mListView.getAdapter().getView(page.mListView.getCount() - 1, null, page.mListView);
    }

    @Test
    public void newsListAndCarouselOpenTheArticleInMobileHtml() throws Exception {
        DangjianNewsFragment page = news();
        List<String> rows = rows(page.mListView);
        assertEquals("党建要闻第21篇\n党建要闻\n11.22\n09:21:00", rows.get(0));
        // The ad row at index 2 renders no text.
        assertEquals("", rows.get(2));  // the ad row
        assertEquals("党建要闻第1篇", page.mImageTitle.getText().toString());

        clickRow(page.mListView, "党建要闻第20篇");
        NewsDetailActivity detail = article();
        // The article renders through the bundled mobile.html asset, with title and content read
        // from the news the detail screen holds.
        assertEquals("file:///android_asset/mobile.html", web(detail, R.id.newsdetail_webview).getLastLoadedUrl());
        assertNotNull(RuntimeEnvironment.getApplication().getAssets().open("mobile.html"));
        assertEquals("党建要闻第20篇", news(detail).getTitle());
        assertEquals("<p>党建要闻第20篇的正文。</p>", news(detail).getContent());
        assertNotNull(web(detail, R.id.newsdetail_webview).getJavascriptInterface("showimage"));
        assertEquals(View.GONE, detail.findViewById(R.id.newsdetail_time).getVisibility());

        page.mAutoPagerDatas.get(0).performClick();
        NewsDetailActivity top = article();
        // A carousel item marks its intent with top=true and passes a NewsTop in place of a
        // NewsList.
        assertTrue(top.getIntent().getBooleanExtra("top", false));
        assertEquals("1", ((NewsTop) top.getIntent().getSerializableExtra("newslist")).getId());
        assertEquals("党建要闻第1篇", news(top).getTitle());
    }

    @Test
    public void moreNewsLinksTheAdRowAndAHiddenCarousel() throws Exception {
        DangjianNewsFragment page = news();
        failNext("gengyun/Article/getlist");
        footer(page).getChildAt(0).performClick();
        waitFor("the failure", () -> "加载失败\n点击重试".contentEquals(page.mLoadingView.getText()));
        // Tapping the failure view reloads from page 1, which brings the list back to 21 rows and
        // hides the view.
        page.mLoadingView.performClick();  // reloads from page 1
        waitFor("page 1", () -> page.mLoadingView.getVisibility() == View.GONE && rows(page.mListView).size() == 21);
        footer(page).getChildAt(0).performClick();
        // Page 2 adds 5 rows, and the footer then reads 没有更多了.
        waitFor("page 2", () -> rows(page.mListView).size() == 26);
        assertEquals("没有更多了", texts(footer(page)).trim());

        clickRow(page.mListView, "党建要闻第2篇");  // a link item
        assertEquals("http://127.0.0.1:18765/files/page2.html", follow(ToolsWebActivity.class).getIntent().getStringExtra("url"));
        // performItemClick positions count header rows, so the ad row at index 2 sits at the
        // header count plus 2.
        int ad = page.mListView.getHeaderViewsCount() + 2;
        page.mListView.performItemClick(null, ad, ad);
        assertEquals("http://127.0.0.1:18765/files/banner.html", follow(ToolsWebActivity.class).getIntent().getStringExtra("url"));

        // With no recommended article the carousel is hidden but stays a header row.
        page.newsView.setVisibility(View.GONE);
        clickRow(page.mListView, "党建要闻第21篇");
        assertEquals("党建要闻第21篇", news(article()).getTitle());
    }

    @Test
    public void aFailedPageComesOnTheNextTry() throws Exception {
        DangjianNewsFragment page = news();
        failNext("gengyun/Article/getlist");
        footer(page).getChildAt(0).performClick();
        waitFor("the failure", () -> "加载失败\n点击重试".contentEquals(page.mLoadingView.getText()));
        // A second footer tap after the failure retries page 2, which arrives and ends the list at
        // 26 rows.
        footer(page).getChildAt(0).performClick();
        waitFor("the end", () -> "没有更多了".equals(texts(footer(page)).trim()));
        assertEquals(26, rows(page.mListView).size());
    }
}
