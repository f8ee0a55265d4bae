/*
 * Tests the main screen's public-service tab, which shows the street and community stored in the
 * depart prefs: header labels, image title, notice, news list and image. Popup pickers and a
 * JiedaoShequEvent switch the choice, and the tab reloads for the new community. Other tests cover
 * the community intro page, the contact dialog with its dial and call intents, and the six service
 * icons that open channels. openTab is the shared setup: prefs, database and permissions come
 * first, then the activity is built, the second tab is tapped, and the test waits for all three
 * pieces of content.
 */
package com.talratix.ytzzb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.MainActivity;
import com.talratix.ytzzb.activities.NewsListSimpleActivity;
import com.talratix.ytzzb.activities.ShequjianjieActivity;
import com.talratix.ytzzb.utils.JiedaoShequEvent;
import com.talratix.ytzzb.widget.DepartContactDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CommunityFragmentTest extends AppCase {

    /** A user with 向阳-华茂社区 chosen opens the main screen's second tab (公共服务). */
    public static MainActivity openTab() throws Exception {
        // The prefs are written before the activity is built so the tab opens on 向阳-华茂社区 with ids
        // 7 and 53.
        choose("向阳", "7", "华茂社区", "53");
        installCommunityDb();
        grantPermissions();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // All three must hold together: a notice, exactly 4 news rows and a loaded image.
        waitFor("the tab's notice, news and image", () -> text(a, R.id.community_gonggao).length() > 0
                && rows(a.findViewById(R.id.community_dongtai_list)) == 4
                && ((ImageView) a.findViewById(R.id.community_pager_image)).getDrawable() != null);
        return a;
    }

    static void choose(String jiedao, String jiedaoid, String shequ, String shequid) {
        // commit() writes synchronously, so the values can be read as soon as choose returns.
        prefs("depart").edit().putString("jiedao", jiedao).putString("jiedaoid", jiedaoid)
                .putString("shequ", shequ).putString("shequid", shequid).commit();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static int rows(View list) {
        // A list with no adapter yet counts as 0 rows, so waitFor conditions can run before the
        // fragment sets one.
        return ((ListView) list).getAdapter() == null ? 0 : ((ListView) list).getAdapter().getCount();
    }

    /** The row texts of a list, as laid out (a layout pass, as the next frame would run it). */
    public static String rowTexts(Activity a, ListView list) {
        View root = a.getWindow().getDecorView();
        // Measuring and laying out the window at an exact 1080x1920 makes the ListView create its
        // row children, which texts then reads.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return texts(list);
    }

    /** Taps the row showing this text in the open street/community popup. */
    static void pick(String label) {
        // The application shadow keeps the latest popup; checking that it is showing guards
        // against reading a window already dismissed.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView list = (ListView) window.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The texts of a one-label row end in a newline, so only a row whose whole text is the
            // label matches.
            if (texts(list.getAdapter().getView(i, null, list)).equals(label + "\n")) {
                list.performItemClick(list, i, i);
                return;
            }
        }
        // The failure lists every row the popup holds.
        throw new AssertionError("no row " + label + " in " + texts(list));
    }

    @Test
    public void showsTheStoredCommunityAndFollowsTheChoice() throws Exception {
        MainActivity a = openTab();
        assertEquals("向阳", text(a, R.id.community_top_left_text));
        assertEquals("华茂社区", text(a, R.id.community_top_right_text));
        assertEquals("向阳-华茂社区", text(a, R.id.community_imagetitle));
        assertEquals("华茂社区垃圾分类宣传周第21期", text(a, R.id.community_gonggao));
        ListView news = a.findViewById(R.id.community_dongtai_list);
        assertTrue(rowTexts(a, news).startsWith("向阳街道开展文明创建活动（21）\n2-22\n向阳街道举办邻里节（20）\n2-21\n"));

        // The community choice (JiedaoShequSelectActivity) saves the prefs and posts the event.
        choose("东山", "6", "海景社区", "62");
        // The event makes the tab reread the prefs just written.
        EventBus.getDefault().post(new JiedaoShequEvent());
        // Tapped before the new replies arrive, the row still opens the old 向阳 item with dtid 21,
        // while the header labels below have already changed.
        news.performItemClick(news.getChildAt(0), 0, 0); // a row tapped before the replies
        assertEquals("21", nextStarted().getStringExtra("dtid"));
        assertEquals("东山", text(a, R.id.community_top_left_text));
        assertEquals("东山-海景社区", text(a, R.id.community_imagetitle));
        waitFor("东山's news", () -> rows(news) == 2);
        // 东山 has two news items, each title followed by its month-day date.
        assertEquals("东山街道举办邻里节（2）\n2-3\n东山街道召开党建工作会议（1）\n2-2\n", rowTexts(a, news));
        // 海景社区 has no notice, so the notice text ends up empty.
        waitFor("no notice for 海景社区", () -> text(a, R.id.community_gonggao).isEmpty());
    }

    @Test
    public void pickersChangeStreetAndCommunity() throws Exception {
        MainActivity a = openTab();
        a.findViewById(R.id.community_top_left_layout).performClick();
        waitFor("the streets", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // Picking a street clears the community label until that street's first community has
        // loaded.
        pick("东山");
        assertEquals("", text(a, R.id.community_top_right_text));
        waitFor("东山's first community", () -> text(a, R.id.community_gonggao).equals("东山社区垃圾分类宣传周第1期")
                && rows(a.findViewById(R.id.community_dongtai_list)) == 2);
        assertEquals("东山社区", text(a, R.id.community_top_right_text));
        assertEquals("东山-东山社区", text(a, R.id.community_imagetitle));

        a.findViewById(R.id.community_top_right_layout).performClick();
        waitFor("the communities", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pick("海景社区");
        waitFor("no notice for 海景社区", () -> text(a, R.id.community_gonggao).isEmpty());
        // The tab's fragment is found by its tag, gonggong, so its loaded detail can be read.
        CommunityFragment f = (CommunityFragment) a.getSupportFragmentManager().findFragmentByTag("gonggong");
        // Waiting for shequid 62 ensures the pager opens the intro of 海景社区 and not the previous
        // community.
        waitFor("海景社区's details", () -> "62".equals(f.mShequDetail.getShequid()));
        a.findViewById(R.id.community_pager).performClick();
        assertEquals("东山-海景社区", text(follow(ShequjianjieActivity.class), R.id.header_title));

        // community_top_loca shows the located community, and tapping its use button switches the
        // tab back to 向阳-华茂社区 at once, with its notice following.
        waitFor("the located community", () -> text(a, R.id.community_top_loca).equals("向阳-华茂社区"));
        a.findViewById(R.id.community_top_loca_use).performClick();
        assertEquals("向阳-华茂社区", text(a, R.id.community_imagetitle));
        waitFor("华茂社区's notice again", () -> text(a, R.id.community_gonggao).equals("华茂社区垃圾分类宣传周第21期"));
    }

    @Test
    public void communityPageShowsTelInfoAndImage() throws Exception {
        MainActivity a = openTab();
        a.findViewById(R.id.community_pager).performClick();
        ShequjianjieActivity page = follow(ShequjianjieActivity.class);
        assertEquals("向阳-华茂社区", text(page, R.id.header_title));
        assertEquals("华茂社区位于向阳街道，辖区居民约三千户，设有党群服务中心和居民活动室。", text(page, R.id.shequjianjie_content));
        waitFor("the image", () -> ((ImageView) page.findViewById(R.id.shequjianjie_pager_image)).getDrawable() != null);
        // Tapping the image title shows the phone and starts a dial intent with the number,
        // leaving the 联系电话: prefix out.
        page.findViewById(R.id.shequjianjie_imagetitle).performClick();
        assertEquals("联系电话:0535-6600053", text(page, R.id.shequjianjie_imagetitle));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0535-6600053", dial.getDataString());
    }

    @Test
    public void contactDialogShowsTheChosenCommunitysPhone() throws Exception {
        MainActivity a = openTab();
        // The dialog opens on the stored community's phone.
        new DepartContactDialog(a, R.style.DepartDialog).show(); // as RedXianfengFragment's 困难 does
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView contact = d.findViewById(R.id.departcontact_contact);
        waitFor("华茂社区's phone", () -> contact.getText().toString().equals("联系电话:  0535-6600053"));
        d.findViewById(R.id.departcontact_jiedao).performClick();
        waitFor("the streets", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        pick("东山");
        // After a new street is picked, the community label and phone are empty until a community
        // is chosen.
        assertEquals("东山\n联系电话:  \n", texts(d));
        d.findViewById(R.id.departcontact_shequ).performClick();
        waitFor("the communities", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pick("海景社区");
        waitFor("海景社区's phone", () -> contact.getText().toString().equals("联系电话:  0535-6600062"));
        contact.performClick();
        Intent call = nextStarted();
        // The dialog starts ACTION_CALL, whereas the community page only starts ACTION_DIAL.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0535-6600062", call.getDataString());
    }

    @Test
    public void serviceIconsOpenTheirChannels() throws Exception {
        MainActivity a = openTab();
        int[] icons = {R.id.community_jisheng, R.id.community_renshe, R.id.community_minzheng,
                R.id.community_gongan, R.id.community_baozhangfang, R.id.community_more};
        String[] titles = {"计生服务", "人社服务", "民政服务", "公安服务", "保证房申请", "更多便民服务"};
        // The icons map in order to channels 25 to 30; for example, i = 4 gives 29 for 保证房申请.
        for (int i = 0; i < 6; i++) {
            a.findViewById(icons[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(titles[i], intent.getStringExtra("title"));
            assertEquals(String.valueOf(25 + i), intent.getStringExtra("channelid"));
        }
        // The first icon is tapped again so follow can open the started list screen and its rows
        // can be checked.
        a.findViewById(R.id.community_jisheng).performClick();
        NewsListSimpleActivity list = follow(NewsListSimpleActivity.class);
        assertEquals("计生服务", text(list, R.id.header_title));
        ListView rows = list.findViewById(R.id.newslist_list);
        waitFor("channel 25's articles", () -> rowTexts(list, rows).startsWith("便民服务第3篇\n便民服务第2篇\n便民服务第1篇\n"));
    }
}
