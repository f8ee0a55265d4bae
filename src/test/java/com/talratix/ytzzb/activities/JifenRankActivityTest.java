/*
 * Checks that the points ranking screen's two tabs list the rows getcreditrank returns, in the
 * same order. The expected text for each tab is first built from the endpoint's JSON. Then one
 * ranking load is made to fail and its retry text is tapped. Finally both tab lists are compared
 * row by row with the expected lists.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.DangjianCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.fragments.JifenRankGerenFragment;
import com.talratix.ytzzb.fragments.JifenRankZhibuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class JifenRankActivityTest extends DangjianCase {

    /**
     * Both tab fragments use the jifen_zhibu_listview id, so a tab is told apart by its fragment
     * class; the result is null when no fragment of that class is attached.
     */
    private static ListView list(JifenRankActivity screen, Class<?> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.jifen_zhibu_listview);
        }
        return null;
    }

    @Test
    public void bothTabsShowTheRankedNamesAndPoints() throws Exception {
        // The two readarticle calls run before the ranking is fetched, so the expected list and
        // the screen both read the ranking as it stands after them.
        call("gengyun/Article/readarticle", "uid=3&articleid=29");
        call("gengyun/Article/readarticle", "uid=3&articleid=28");
        List<String> persons = new ArrayList<>(), branches = new ArrayList<>();
        // Starts at Integer.MAX_VALUE so the first credit always passes the descending-order check
        // below.
        int last = Integer.MAX_VALUE;
        for (JsonElement e : new JsonParser().parse(call("gengyun/User/getcreditrank", "")).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            // Each row is the credit, the name and then the branch. The personal tab ends the row
            // with the branch name and the branch tab with the branch id, so only that last part
            // differs between the two expected lists.
            String head = r.get("credit").getAsString() + "分\n姓名:" + r.get("name").getAsString() + "\n支部:";
            persons.add(head + r.get("zhibuname").getAsString());
            branches.add(head + r.get("zhibuid").getAsString());
            assertTrue(r.get("credit").getAsInt() <= last);
            last = r.get("credit").getAsInt();
        }
        assertEquals(4, persons.size());  // every party member

        failNext("gengyun/User/getcreditrank");  // one of the tabs' loads fails and is retried
        JifenRankActivity screen = Robolectric.buildActivity(JifenRankActivity.class).setup().get();
        // A one-element array lets the waitFor lambda keep the view it found.
        TextView[] failed = new TextView[1];
        waitFor("the failure", () -> (failed[0] = (TextView) withText(screen.getWindow().getDecorView(), "加载失败\n点击重试")) != null);
        failed[0].performClick();
        waitFor("the ranking", () -> rows(list(screen, JifenRankGerenFragment.class)).size() == persons.size()
                && rows(list(screen, JifenRankZhibuFragment.class)).size() == persons.size());
        assertEquals(persons, rows(list(screen, JifenRankGerenFragment.class)));
        assertEquals(branches, rows(list(screen, JifenRankZhibuFragment.class)));
        assertTrue(texts(screen.getWindow().getDecorView()).startsWith("积分排行榜\n个人排行榜\n支部排行榜\n"));
    }
}
