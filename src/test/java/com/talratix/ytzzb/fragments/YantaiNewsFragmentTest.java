/*
 * Tests the city news page: a banner of three entries above a paged list that refreshes and loads
 * more. row() forces a full window layout so the RecyclerView binds the row asked for. link()
 * follows the detail screen a tap starts and returns the URL its web view loaded. The second test
 * makes one refresh request fail and checks that loading more still continues from the page
 * already shown.
 */
package com.talratix.ytzzb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talratix.ytzzb.DangjianCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.YantaiNewsDetailActivity;
import com.talratix.ytzzb.entities.NewList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class YantaiNewsFragmentTest extends DangjianCase {

    /** Row n of the city news as the laid-out list shows it. */
    private static View row(RecyclerView list, int position) {
        // The whole window is measured and laid out at 1080×1920 first. Before that, the
        // RecyclerView has no bound holders, and findViewHolderForAdapterPosition would return
        // null.
        View root = main.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String link() {
        // Each tap is expected to start YantaiNewsDetailActivity; its web view's last URL is the
        // link the row or banner carried.
        YantaiNewsDetailActivity detail = follow(YantaiNewsDetailActivity.class);
        return web(detail, R.id.webView).getLastLoadedUrl();
    }

    @Test
    public void cityNewsBannerAndPagedListOpenTheirLinks() throws Exception {
        YantaiNewsFragment page = page("烟台新闻", YantaiNewsFragment.class);
        RecyclerView list = page.recyclerView;
        YantaiNewsFragment.NewAdapter adapter = (YantaiNewsFragment.NewAdapter) list.getAdapter();
        // The wait covers both loads: 20 list items and 3 banner entries.
        waitFor("the news", () -> adapter.getItemCount() == 20 && adapter.guideList.size() == 3);
        // Position 0 is the banner, so the first news row is position 1; its text joins title,
        // source, date and time on separate lines.
        assertEquals("烟台新闻第23条\n烟台日报\n4.23\n08:23:00", texts(row(list, 1)).trim());
        List<String> titles = new ArrayList<>();
        for (NewList n : adapter.data) titles.add(n.getTitle());
        // Titles are read from adapter.data, the backing list, not from the views, so rows outside
        // the window are checked too.
        assertFalse(titles.contains("烟台新闻第5条"));  // a kind of news the list does not show

        View banner = row(list, 0);
        assertEquals("烟台新闻第21条", texts(banner).trim());
        ((ViewGroup) ((ViewGroup) banner.findViewById(R.id.newbanner)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("http://api.newsportal.example/news.html?id=1021", link());
        row(list, 2).performClick();
        assertEquals("http://api.newsportal.example/news.html?id=1022", link());

        // Loading more adds 3 items (20 to 23), and the first of them lands at index 21 of data. A
        // refresh then brings the count back to 20, so it replaces the list instead of appending.
        page.twinklingRefreshLayout.startLoadMore();
        waitFor("more news", () -> adapter.getItemCount() == 23);
        assertEquals("烟台新闻第1条", adapter.data.get(21).getTitle());
        page.twinklingRefreshLayout.startRefresh();
        waitFor("the first page again", () -> adapter.getItemCount() == 20);
    }

    @Test
    public void aFailedRefreshKeepsTheCursorOfTheListShown() throws Exception {
        YantaiNewsFragment page = page("烟台新闻", YantaiNewsFragment.class);
        YantaiNewsFragment.NewAdapter adapter = (YantaiNewsFragment.NewAdapter) page.recyclerView.getAdapter();
        waitFor("the news", () -> adapter.getItemCount() == 20);
        // Only the next request to this endpoint fails; OPENED is cleared so that the wait below
        // sees only the refresh's own request.
        failNext("api.newsportal.example/top/V10/News/getNews");
        OPENED.clear();
        page.twinklingRefreshLayout.startRefresh();
        // The wait needs both conditions: the refresh state is back to REFRESH_NONE and a getNews
        // request was actually made.
        waitFor("the failed refresh", () -> page.refreshState == page.REFRESH_NONE
                && OPENED.stream().anyMatch(uri -> uri.getPath().endsWith("/getNews")));
        // After the failed refresh, load more still yields 23 items with 第1条 at index 21, the same
        // as with no failure in between.
        page.twinklingRefreshLayout.startLoadMore();
        waitFor("the next page", () -> adapter.getItemCount() == 23);
        assertEquals("烟台新闻第1条", adapter.data.get(21).getTitle());
    }
}
