/*
 * Tests the red pioneers page of the party-building tab, reached the way a user reaches it.
 * pioneers() stores a community, builds the main screen, taps the tab and waits until the page
 * shows its three preview lists. It then drains every screen started so far. Each test then taps
 * the page's entries, rows or submit button and checks which screen the next queued start names
 * and which extras it carries.
 */
package com.talratix.ytzzb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.talratix.ytzzb.XianfengCase;
import com.talratix.ytzzb.activities.DairenlingXiangmuActivity;
import com.talratix.ytzzb.activities.FuwuDetailActivity;
import com.talratix.ytzzb.activities.FuwuSubmitActivity;
import com.talratix.ytzzb.activities.FuwuXiangmuListActivity;
import com.talratix.ytzzb.activities.LoginActivity;
import com.talratix.ytzzb.activities.MainActivity;
import com.talratix.ytzzb.activities.XiangmuDetailActivity;
import com.talratix.ytzzb.activities.YiwanchengXiangmuActivity;
import com.talratix.ytzzb.entities.ShequXiangmu;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class RedXianfengFragmentTest extends XianfengCase {

    /** The red pioneers page of the party-building tab, reached as a user does, its previews loaded. */
    static RedXianfengFragment pioneers() throws Exception {
        // These three setup steps run before MainActivity is built, so the screen starts with a
        // stored community, its database and granted permissions.
        storeCommunity();
        installCommunityDb();
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "红色先锋行");
        // A one-element array, because the lambda below cannot assign a local variable but can
        // write into an array it captures.
        RedXianfengFragment[] page = new RedXianfengFragment[1];
        waitFor("the pioneers page", () -> {
            Fragment dangjian = main.getSupportFragmentManager().findFragmentByTag("dangjian");
            for (Fragment f : dangjian.getChildFragmentManager().getFragments()) {
                if (f instanceof RedXianfengFragment) page[0] = (RedXianfengFragment) f;
            }
            // The wait ends only once the fragment is found and its lists show 2, 3 and 3 rows; an
            // earlier end would race the asynchronous preview loads.
            return page[0] != null && rows(page[0].kunnanList).size() == 2 && rows(page[0].fuwuList).size() == 3
                    && rows(page[0].dairenlingList).size() == 3;
        });
        // Empties the queue of started screens, so that the next nextStarted() returns whatever
        // the page itself opens.
        while (nextStarted() != null) {
            // only what the page opens from here on is checked
        }
        return page[0];
    }

    /**
     * Asserts that the next started screen is this class and carries this "fanwei" scope.
     */
    private static void opens(Class<?> screen, int fanwei) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail even when the expected scope is 0.
        assertEquals(fanwei, intent.getIntExtra("fanwei", -1));
    }

    @Test
    public void previewsOfTheStoredCommunityOpenTheirListsByScope() throws Exception {
        RedXianfengFragment page = pioneers();
        // Each row reads as its title, a newline, then a short second line, in the order the list
        // shows them.
        assertEquals(Arrays.asList("华茂社区小区绿化补植2\n1-13", "华茂社区残疾人出行陪护2\n1-12", "华茂社区垃圾分类宣传2\n1-11"),
                rows(page.dairenlingList));
        assertEquals(Arrays.asList("周末书法课堂\n1-4", "老年人智能手机教学\n1-3", "家电义务维修\n1-2"), rows(page.fuwuList));
        assertEquals(Arrays.asList("华茂社区便民理发\n1-27", "华茂社区消防演练\n1-26"), rows(page.kunnanList));

        // The same screen can open with different scopes: quanquView opens
        // DairenlingXiangmuActivity with 0, while dairenlingLayout opens it with 2.
        page.quanquView.performClick();
        opens(DairenlingXiangmuActivity.class, 0);
        page.fuwujiedaoView.performClick();
        opens(FuwuXiangmuListActivity.class, 1);
        page.wanchengshequView.performClick();
        opens(YiwanchengXiangmuActivity.class, 2);
        page.dairenlingLayout.performClick();
        opens(DairenlingXiangmuActivity.class, 2);

        clickRow(page.dairenlingList, "华茂社区残疾人出行陪护2");
        // The tapped project row hands the whole ShequXiangmu object to the next screen as the
        // serializable "newslist" extra, so its title is read from there.
        assertEquals("华茂社区残疾人出行陪护2",
                ((ShequXiangmu) nextStarted().getSerializableExtra("newslist")).getTitle());
        clickRow(page.fuwuList, "家电义务维修");
        assertEquals(FuwuDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickRow(page.kunnanList, "华茂社区消防演练");
        assertEquals(XiangmuDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offeringAServiceNeedsALogin() throws Exception {
        RedXianfengFragment page = pioneers();
        // Without a login, tapping submit starts nothing and shows an alert instead.
        click(page.getActivity(), "提交服务");
        assertNull(nextStarted());
        // Only the alert's positive button leads on to LoginActivity.
        press(alert("您尚未登录，请先登录。"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login(0, "zhangwei", "123456");
        // After the login the same tap skips the alert and opens the submit screen directly.
        click(page.getActivity(), "提交服务");
        assertEquals(FuwuSubmitActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
