/*
 * Drives the merchant activity screens under Robolectric. In the first test a logged-in merchant
 * opens the fifth main tab, waits for the current and past activity lists to fill, opens details
 * by item clicks, joins one and then opens the full past list. The second test starts the detail
 * screen from an intent with a "newsid" extra and checks three cases: a failed load, a join with
 * no session and a join on an ended activity. The steps in the first test depend on their order,
 * because the second join on the same activity must be refused.
 */
package com.talratix.ytzzb.activities;

import static com.talratix.ytzzb.fragments.NearbyFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Merchant activities: the merchant panel's current and past ones, the past list, a detail and joining. */
public class ActiveDetailActivityTest extends AppCase {


    /**
     * Builds the detail screen the way a push would: an explicit intent naming the package and
     * class, carrying the activity id under "newsid". setup() takes it through create, start and
     * resume before the instance is returned.
     */
    static ActiveDetailActivity pushed(String id) {
        return Robolectric.buildActivity(ActiveDetailActivity.class,
                new Intent().setClassName("com.talratix.ytzzb", ActiveDetailActivity.class.getName()).putExtra("newsid", id)).setup().get();
    }

    @Test
    public void thePanelListsTheCommunitysActivitiesAndAMerchantJoinsACurrentOne() throws Exception {
        // The panel and the join step need this merchant session; the second test shows that a
        // join made before login is refused.
        login(2, "hongxing", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(4).performClick();
        waitFor("the merchant panel", () -> main.findViewById(R.id.shanghuinfo_currenthuodong_list) != null);
        ListView current = main.findViewById(R.id.shanghuinfo_currenthuodong_list);
        ListView past = main.findViewById(R.id.shanghuinfo_huodong_list);
        // Both counts are checked in one condition because the two lists load separately, and
        // waiting on only one could read the other while it is still empty.
        waitFor("the activities", () -> current.getAdapter().getCount() == 2 && past.getAdapter().getCount() == 3);
        assertEquals("消防安全培训\n商户联合义诊\n", texts(current));
        assertEquals("元宵灯谜会\n重阳敬老活动\n诚信经营座谈\n", texts(past));

        // Position and id 1 select the second row, 商户联合义诊, whose end date in 2100 keeps it open
        // for joining.
        current.performItemClick(null, 1, 1);
        ActiveDetailActivity detail = follow(ActiveDetailActivity.class);
        assertEquals("商户联合义诊", text(detail, R.id.active_detail_title));
        assertEquals("社区商户联合开展义诊。", text(detail, R.id.active_detail_content));
        assertTrue(text(detail, R.id.active_detail_endtime).startsWith("结束时间:2100年01月01日"));
        detail.findViewById(R.id.active_detail_join).performClick();
        // A successful join closes the detail screen, so isFinishing marks the end of the request
        // before the toast is read.
        waitFor("joined", detail::isFinishing);
        assertEquals("参与成功", lastToast());
        // Opening the same activity again tests the duplicate case: this merchant has already
        // joined, so the screen stays open and only shows a refusal.
        current.performItemClick(null, 1, 1);
        ActiveDetailActivity again = follow(ActiveDetailActivity.class);
        again.findViewById(R.id.active_detail_join).performClick();
        waitFor("the refusal", () -> "您已参与该活动".equals(lastToast()));
        assertFalse(again.isFinishing());

        // Past ones: all of them on their own page, each shown without the join button.
        main.findViewById(R.id.shanghuinfo_oldhuodong_layout).performClick();
        OldActivesActivity old = follow(OldActivesActivity.class);
        assertEquals("往期活动", text(old, R.id.header_title));
        ListView oldList = old.findViewById(R.id.shequgonggao_list);
        waitFor("the past activities", () -> texts(oldList).contains("春节商户联欢会"));
        // Position 4 is the fifth past activity, a row beyond the three that the panel's own past
        // list shows.
        oldList.performItemClick(null, 4, 4);
        ActiveDetailActivity ended = follow(ActiveDetailActivity.class);
        assertEquals("春节商户联欢会", text(ended, R.id.active_detail_title));
        assertEquals(View.GONE, ended.findViewById(R.id.active_detail_join).getVisibility());
        // The panel's shorter past list leads to the same detail screen, and the join button is
        // hidden there too.
        past.performItemClick(null, 0, 0);
        assertEquals(View.GONE, follow(ActiveDetailActivity.class).findViewById(R.id.active_detail_join).getVisibility());
    }

    @Test
    public void anActivityOpenedByItsIdLoadsAndJoiningFollowsTheRules() throws Exception {
        // An id the server does not know gives a failure toast rather than an empty detail.
        pushed("99");
        waitFor("the failure", () -> "获取活动内容失败".equals(lastToast()));

        ActiveDetailActivity detail = pushed("2");
        waitFor("the activity", () -> text(detail, R.id.active_detail_title).equals("消防安全培训"));
        // With no session stored the refusal comes at once, so the toast is read without waiting.
        detail.findViewById(R.id.active_detail_join).performClick();
        assertEquals("获取商户信息失败，请重新登录", lastToast());

        login(2, "hongxing", "123456");
        // Id 3 has ended: the join tap is refused with a toast and, unlike a successful join, the
        // screen stays open.
        ActiveDetailActivity ended = pushed("3");
        waitFor("the activity", () -> text(ended, R.id.active_detail_title).equals("春节商户联欢会"));
        ended.findViewById(R.id.active_detail_join).performClick();
        waitFor("the refusal", () -> "活动已结束".equals(lastToast()));
        assertFalse(ended.isFinishing());
    }
}
