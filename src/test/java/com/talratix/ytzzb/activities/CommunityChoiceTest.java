/*
 * Covers how the user's community is chosen and stored in the "depart" preferences: located
 * automatically on first run, picked by hand from the street and community lists when the position
 * lies outside every community, and changed later from settings. The position comes from the
 * "stub.location.lat" and "stub.location.lng" system properties. at() sets them and home() clears
 * them after each test; tests that do not call at() locate to 华茂社区 here. depart() joins the four
 * stored keys into one string, so each outcome is checked in a single assertion.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequEntity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CommunityChoiceTest extends AppCase {

    @After
    public void home() {
        // System properties last for the whole JVM, so clearing them after every test keeps one
        // test's position out of the next.
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
    }

    private static void at(String lat, String lng) {
        System.setProperty("stub.location.lat", lat);
        System.setProperty("stub.location.lng", lng);
    }

    private static String depart() {
        android.content.SharedPreferences p = prefs("depart");
        // Missing keys read as null, so a state where nothing is stored shows as "null null null
        // null".
        return p.getString("jiedaoid", null) + " " + p.getString("jiedao", null) + " "
                + p.getString("shequid", null) + " " + p.getString("shequ", null);
    }

    private static String shequ(AutoLocationActivity a) throws Exception {
        TextView view = a.findViewById(R.id.autolocation_currentshequ);
        // The label fills in only after locating and the community lookup finish, so an empty text
        // means the work is still pending.
        waitFor("the community", () -> view.length() > 0);
        return view.getText().toString();
    }

    /** Taps a row of a street or community list by its text, once the server has listed it. */
    private static void pick(ListView list, String text) throws Exception {
        // The lambda returns the click's result, so waitFor stops once the row has been found and
        // clicked. While the list is still empty or loading, the lambda returns false and is tried
        // again.
        waitFor(text, () -> {
            for (int i = 0; i < list.getCount(); i++) {
                ShequEntity e = (ShequEntity) list.getItemAtPosition(i);
                // A row matches on either getName or getUsername, so the same helper serves both
                // the street list and the community list.
                if (text.equals(e.getName()) || text.equals(e.getUsername())) return list.performItemClick(null, i, i);
            }
            return false;
        });
    }

    @Test
    public void firstRunLocatesTheCommunityAndOpensMain() throws Exception {
        grantPermissions();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The clock is moved on twice by 2000 ms so the launch screen's timed steps run before the
        // guide screen is looked for.
        advance(2000);
        advance(2000);
        follow(GuideActivity.class).findViewById(R.id.guide_start).performClick();
        AutoLocationActivity auto = follow(AutoLocationActivity.class);
        assertEquals("向阳-华茂社区", shequ(auto));
        assertEquals("山东省烟台市芝罘区", ((TextView) auto.findViewById(R.id.autolocation_currentlocation)).getText().toString());
        // The progress dialog shown while locating must be closed once the community is known.
        assertFalse(auto.progressDialog.isShowing());
        auto.findViewById(R.id.autolocation_confirm).performClick();
        // Confirming stores street 7 向阳 and community 53 华茂社区, then opens the main screen and
        // finishes this one.
        assertEquals("7 向阳 53 华茂社区", depart());
        follow(MainActivity.class);
        assertTrue(auto.isFinishing());
    }

    @Test
    public void theLocatingDialogClosesWhenTheScreenComesBack() throws Exception {
        installCommunityDb();
        grantPermissions();
        ActivityController<AutoLocationActivity> c = Robolectric.buildActivity(AutoLocationActivity.class).setup();
        assertEquals("向阳-华茂社区", shequ(c.get()));
        // Back on the screen at the same spot: locating starts again and must end.
        c.pause().resume();
        advance(1000);
        assertFalse(c.get().progressDialog.isShowing());
    }

    @Test
    public void outsideEveryCommunityTheUserPicksByHand() throws Exception {
        // This point lies outside every community, so the label reads 未知, and confirming only
        // shows a toast and stores nothing.
        at("37.50", "121.50");
        installCommunityDb();
        grantPermissions();
        AutoLocationActivity auto = Robolectric.buildActivity(AutoLocationActivity.class).setup().get();
        assertEquals("未知", shequ(auto));
        auto.findViewById(R.id.autolocation_confirm).performClick();
        assertEquals("您当前位置不属于芝罘区任一社区范围，请手动选择", lastToast());
        assertNull(prefs("depart").getString("shequid", null));
        // First run: a single back press only warns.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Only a key-down event is sent; this first press shows the warning and keeps the screen
        // open.
        auto.dispatchKeyEvent(back);
        assertEquals("请再按一次退出程序", lastToast());
        assertFalse(auto.isFinishing());
        auto.findViewById(R.id.autolocation_select).performClick();
        JiedaoShequSelectActivity select = follow(JiedaoShequSelectActivity.class);
        // 其他市区 / 其他社区 is stored as the default community.
        pick(select.findViewById(R.id.jiedaoshequselect_jiedaolist), "其他市区");
        pick(select.findViewById(R.id.jiedaoshequselect_shequlist), "其他社区");
        select.findViewById(R.id.header_right_btn).performClick();
        assertEquals("7 向阳 53 华茂社区", depart());
        // On first run the hand-picked choice goes on to the main screen, just as the located one
        // does.
        follow(MainActivity.class);
    }

    @Test
    public void aStreetWhoseCommunitiesFailedToLoadCanBeTappedAgain() throws Exception {
        JiedaoShequSelectActivity select = Robolectric.buildActivity(JiedaoShequSelectActivity.class).setup().get();
        // failNext makes the next community-list request fail; the street row must stay tappable
        // so that a second tap loads the list again.
        failNext("gengyun/Shequ/getsq");
        pick(select.findViewById(R.id.jiedaoshequselect_jiedaolist), "东山");
        waitFor("the error", () -> "获取社区列表失败".equals(lastToast()));
        pick(select.findViewById(R.id.jiedaoshequselect_jiedaolist), "东山");
        pick(select.findViewById(R.id.jiedaoshequselect_shequlist), "海景社区");
    }

    @Test
    public void manualChoiceFromSettingsShowsInTheCommunityTab() throws Exception {
        MainActivityTest.storeCommunity();
        installCommunityDb();
        grantPermissions();
        // This point locates to 奇山社区, which differs from the stored 华茂社区, so the screen reached
        // from settings shows a fresh result.
        at("37.46", "121.46");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // The tab's fragment has a view only after the tab switch is processed, hence the wait.
        waitFor("the community tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView() != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        TextView title = tab.getView().findViewById(R.id.community_imagetitle);
        assertEquals("向阳-华茂社区", title.getText().toString());
        tab.getView().findViewById(R.id.header_right_btn).performClick();
        follow(SettingsActivity.class).findViewById(R.id.setting_modifyshequ).performClick();
        AutoLocationActivity auto = follow(AutoLocationActivity.class);
        assertEquals("向阳-奇山社区", shequ(auto));
        auto.findViewById(R.id.autolocation_select).performClick();
        JiedaoShequSelectActivity select = follow(JiedaoShequSelectActivity.class);
        // Back from the picker keeps it a change from settings.
        select.findViewById(R.id.header_left_btn).performClick();
        follow(AutoLocationActivity.class).findViewById(R.id.autolocation_select).performClick();
        select = follow(JiedaoShequSelectActivity.class);
        pick(select.findViewById(R.id.jiedaoshequselect_jiedaolist), "东山");
        View confirm = select.findViewById(R.id.header_right_btn);
        // The confirm button stays invisible while only a street is picked and appears once a
        // community is chosen.
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        ListView shequs = select.findViewById(R.id.jiedaoshequselect_shequlist);
        pick(shequs, "海景社区");
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // 东山 lists two communities here.
        assertEquals(2, shequs.getCount());
        confirm.performClick();
        assertEquals("6 东山 62 海景社区", depart());
        // Coming from settings, confirming starts no new screen: the picker finishes and the tab's
        // title updates in place to the new choice.
        assertNull(nextStarted());
        assertTrue(select.isFinishing());
        assertEquals("东山-海景社区", title.getText().toString());
    }
}
