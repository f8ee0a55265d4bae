/*
 * Checks that a service channel list opened with "channelid" 25 loads its three articles, and that
 * tapping a row by title opens the matching article. rows(), clickRow(), article() and news() come
 * from DangjianCase.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.talratix.ytzzb.DangjianCase;
import com.talratix.ytzzb.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsListSimpleActivityTest extends DangjianCase {

    @Test
    public void aServiceChannelsTitleOpensTheArticle() throws Exception {
        Intent intent = new Intent().putExtra("channelid", "25").putExtra("title", "计生服务");
        NewsListSimpleActivity screen = Robolectric.buildActivity(NewsListSimpleActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.newslist_list);
        waitFor("the channel", () -> rows(list).size() == 3);
        clickRow(list, "便民服务第2篇");
        NewsDetailActivity detail = article();
        assertEquals("便民服务第2篇", news(detail).getTitle());
        assertEquals("<p>便民服务第2篇的正文。</p>", news(detail).getContent());
    }
}
