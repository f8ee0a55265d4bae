/*
 * Tests the community project screens: the unclaimed list by scope, street, community and page,
 * the completed list, and the project detail with its masked or full contact fields. One test
 * covers claiming and cancelling, with the claimed project appearing in and leaving the user's own
 * list. Another covers what a visitor without a login sees. unclaimed stores a community, starts
 * DairenlingXiangmuActivity with a fanwei extra and waits for rows. detail taps a row, follows the
 * detail screen and waits for its server reply.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.XianfengCase;
import com.talratix.ytzzb.entities.ShequXiangmu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class XiangmuActivityTest extends XianfengCase {

    private static ListView list(android.app.Activity screen) {
        return screen.findViewById(R.id.dairenling_list);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * storeCommunity runs before start so the screen has a stored community from its first
     * request; judging by the header titles, fanwei 0 is the whole district, 1 a street, and 2 the
     * stored community.
     */
    private static DairenlingXiangmuActivity unclaimed(int fanwei) throws Exception {
        storeCommunity();
        DairenlingXiangmuActivity screen = start(DairenlingXiangmuActivity.class, new Intent().putExtra("fanwei", fanwei));
        waitFor("the unclaimed projects", () -> !rows(list(screen)).isEmpty());
        return screen;
    }

    /** Opens the project of this row and waits for its details from the server. */
    private static XiangmuDetailActivity detail(android.app.Activity screen, ListView list, String title) throws Exception {
        clickRow(list, title);
        XiangmuDetailActivity detail = follow(XiangmuDetailActivity.class);
        // answered() runs after follow so the detail fields are read only once the server reply
        // has filled them.
        answered();
        return detail;
    }

    @Test
    public void unclaimedAndCompletedListsByScopeStreetCommunityAndPage() throws Exception {
        DairenlingXiangmuActivity all = unclaimed(0);
        assertEquals("待认领项目全区", text(all, R.id.header_title));
        // The whole-district scope hides the street and community picker.
        assertEquals(View.GONE, all.findViewById(R.id.dairenling_depart_layout).getVisibility());
        // The first page holds 20 rows, and loadMore appends page 2, bringing the total to 22.
        assertEquals(20, rows(list(all)).size());
        loadMore(list(all));
        waitFor("page 2", () -> rows(list(all)).size() == 22);

        DairenlingXiangmuActivity shequ = unclaimed(2);
        assertEquals(12, rows(list(shequ)).size());
        assertTrue(rows(list(shequ)).stream().allMatch(t -> t.startsWith("华茂社区")));
        // Tapping the street label opens departWindow; item 1 is the second street, 东山, and the
        // list then reloads for its first community, 东山社区, with 4 rows.
        click(shequ, "向阳");
        waitFor("the streets", () -> shequ.departWindow != null);
        ((ListView) shequ.departWindow.getContentView()).performItemClick(null, 1, 1);
        waitFor("东山's first community", () -> rows(list(shequ)).size() == 4);
        assertEquals("东山社区", text(shequ, R.id.dairenling_shequ));
        assertTrue(rows(list(shequ)).stream().allMatch(t -> t.startsWith("东山社区")));

        storeCommunity();
        YiwanchengXiangmuActivity done = start(YiwanchengXiangmuActivity.class, new Intent().putExtra("fanwei", 1));
        waitFor("the completed projects", () -> rows(list(done)).size() == 2);
        assertEquals("已完成项目街道", text(done, R.id.header_title));
        XiangmuDetailActivity detail = detail(done, list(done), "华茂社区便民理发");
        // The completed detail names its claimant with the name masked, and without a login the
        // phone and requester are masked too.
        assertEquals("该项目已被张**完成", text(detail, R.id.xiangmu_detail_button));
        assertEquals("1390000****", text(detail, R.id.xiangmu_detail_tel));
        assertEquals("孙**", text(detail, R.id.xiangmu_detail_requestuser));
        assertEquals("华茂社区", text(detail, R.id.xiangmu_detail_shequ));
    }

    @Test
    public void claimShowsTheClaimantAndMyProjectsAndCancelReturnsIt() throws Exception {
        login(0, "zhangwei", "123456");
        DairenlingXiangmuActivity shequ = unclaimed(2);
        XiangmuDetailActivity detail = detail(shequ, list(shequ), "华茂社区小区绿化补植2");
        // With zhangwei logged in, the phone shows in full, unlike the masked 1390000**** seen
        // without a login.
        assertEquals("13900000012", text(detail, R.id.xiangmu_detail_tel));
        assertEquals("我要认领", text(detail, R.id.xiangmu_detail_button));
        detail.findViewById(R.id.xiangmu_detail_button).performClick();
        // A claim replaces the button text with the claimant's full name and shows the cancel
        // button.
        waitFor("the claim", () -> text(detail, R.id.xiangmu_detail_button).equals("该项目已被张伟认领"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.xiangmu_detail_cancel).getVisibility());

        // The controller is kept so the same MyXiangmuActivity can be paused and resumed later;
        // uid is the userid stored in the user prefs at login.
        ActivityController<MyXiangmuActivity> controller = Robolectric.buildActivity(MyXiangmuActivity.class,
                new Intent().putExtra("uid", prefs("user").getString("userid", null))).setup();
        MyXiangmuActivity mine = controller.get();
        ListView mineList = mine.findViewById(R.id.myxiangmulist_listview);
        waitFor("my projects", () -> rows(mineList).size() == 2);
        assertTrue(rows(mineList).contains("华茂社区小区绿化补植2"));
        XiangmuDetailActivity claimed = detail(mine, mineList, "华茂社区小区绿化补植2");
        claimed.findViewById(R.id.xiangmu_detail_cancel).performClick();
        waitFor("the cancel", () -> text(claimed, R.id.xiangmu_detail_button).equals("我要认领"));
        // Confirming the 已取消认领 alert finishes the detail screen.
        press(alert("已取消认领"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(claimed.isFinishing());

        // Pausing and resuming makes the screen reload, and the list drops to 1 row once the
        // cancelled project is gone.
        controller.pause().resume();
        waitFor("my projects again", () -> rows(mineList).size() == 1);
        List<String> back = rows(list(unclaimed(2)));
        // The cancelled project comes back at the top of the unclaimed community list.
        assertEquals("华茂社区小区绿化补植2", back.get(0));
    }

    @Test
    public void notLoggedInTheClaimAsksForALogin() throws Exception {
        DairenlingXiangmuActivity shequ = unclaimed(2);
        XiangmuDetailActivity detail = detail(shequ, list(shequ), "华茂社区独居老人助餐1");
        assertEquals("1390000****", text(detail, R.id.xiangmu_detail_tel));
        assertEquals("钱**", text(detail, R.id.xiangmu_detail_requestuser));
        detail.findViewById(R.id.xiangmu_detail_button).performClick();
        press(alert("您尚未登录，请先登录。"), AlertDialog.BUTTON_POSITIVE);
        follow(LoginActivity.class);
        // Fetched without a login, the raw detail response for id 1 carries no lingquren key.
        assertFalse(call("gengyun/Project/detail", "id=1").contains("lingquren"));

        // Failing the next detail request leaves the screen with only the intent's project, so an
        // empty name is masked to just "**".
        failNext("gengyun/Project/detail");
        XiangmuDetailActivity nameless = start(XiangmuDetailActivity.class, new Intent().putExtra("newslist", new Gson()
                .fromJson("{\"id\": \"1\", \"tel\": \"13900000011\", \"name\": \"\", \"status\": \"0\"}", ShequXiangmu.class)));
        answered();
        assertEquals("**", text(nameless, R.id.xiangmu_detail_requestuser));
    }
}
