/*
 * Robolectric tests of the main screen's nearby tab and the screens it opens, run against a
 * backing server and a community database. nearby() sets up one community, opens the third tab and
 * waits for its sections. pick() chooses a row in the latest popup list by its text, and text()
 * reads a TextView. The tests check what the tab shows for the stored community and how each way
 * of changing the community reloads it: the street and community pickers, an announced change and
 * the use-location button. They also cover the lists and details of free services, discounts and
 * units, including a failed load.
 */
package com.talratix.ytzzb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.MainActivity;
import com.talratix.ytzzb.activities.MianfeiFuwuActivity;
import com.talratix.ytzzb.activities.MianfeifuwuDetailActivity;
import com.talratix.ytzzb.activities.XiaqudanweiActivity;
import com.talratix.ytzzb.activities.XiaqudanweiDetailActivity;
import com.talratix.ytzzb.activities.YouhuiXinxiActivity;
import com.talratix.ytzzb.activities.YouhuixinxiDetailActivity;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.utils.JiedaoShequEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The nearby tab of the stored community, and the free-service, discount and unit screens it opens. */
public class NearbyFragmentTest extends AppCase {

    /** The main screen for 向阳-华茂社区 (as the community choice stores it) on its nearby tab. */
    public static MainActivity nearby() throws Exception {
        // The database and permissions are in place before MainActivity is built, so the screen
        // starts with them.
        installCommunityDb();
        grantPermissions();
        prefs("depart").edit().putString("jiedao", "向阳").putString("jiedaoid", "7")
                .putString("shequ", "华茂社区").putString("shequid", "53").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        // Only the units and discount sections are waited for; the free-service section is read
        // later through its own waits.
        waitFor("the nearby sections", () -> text(main, R.id.nearby_xiaqudanwei_sub1).length() > 0
                && text(main, R.id.nearby_youhuixinxi_sub1).length() > 0);
        return main;
    }

    public static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void pick(String text) throws Exception {
        // The popup may open after the click returns, so the check polls the latest popup window
        // until it is showing and holds a view with the text.
        waitFor("the list of " + text, () -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && w.isShowing() && withText(w.getContentView(), text) != null;
        });
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = withText(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getPositionForView(row);
        // The position is passed as the row id too.
        list.performItemClick(row, position, position);
    }

    @Test
    public void showsTheCommunitysServicesDiscountsAndUnitsAndReloadsOnAChange() throws Exception {
        MainActivity main = nearby();
        // All of the screen's texts are read once. Each is checked with a trailing newline, so
        // "华茂社区" does not match inside "华茂社区居委会".
        String shown = texts(main.getWindow().getDecorView());
        for (String s : new String[]{"向阳", "华茂社区", "老人免费午餐", "免费测血压", "免费磨刀", "鸡蛋特价", "午餐八折",
                "华茂社区居委会", "华茂警务室", "华茂卫生服务站"}) {
            assertTrue(s, shown.contains(s + "\n"));
        }
        // 免费量体温 belongs to 奇山社区, used later on, and 免费送餐上门 appears only in the full list, not on
        // the tab.
        assertTrue(!shown.contains("免费量体温") && !shown.contains("免费送餐上门"));

        // The street picker takes the street's first community and reloads for it.
        main.findViewById(R.id.nearby_top_left_layout).performClick();
        pick("东山");
        // Picking 东山 sets the community to 东山社区, whose units load while its free services stay
        // empty.
        waitFor("东山社区's units", () -> text(main, R.id.nearby_xiaqudanwei_sub1).equals("东山街道办事处"));
        assertEquals("东山社区", text(main, R.id.nearby_top_right_text));
        waitFor("东山社区's free services (none)", () -> text(main, R.id.nearby_mianfeifuwu_sub1).isEmpty());
        main.findViewById(R.id.nearby_top_right_layout).performClick();
        pick("海景社区");
        waitFor("海景社区's free services", () -> text(main, R.id.nearby_mianfeifuwu_sub1).equals("免费熨烫"));

        // A community chosen on another screen (stored, then announced) moves the tab with it.
        prefs("depart").edit().putString("jiedao", "向阳").putString("jiedaoid", "7")
                .putString("shequ", "奇山社区").putString("shequid", "54").commit();
        // The event alone triggers the reload, and the tab takes the community from the
        // preferences, so they must be written before it is posted.
        EventBus.getDefault().post(new JiedaoShequEvent());
        waitFor("奇山社区's free services", () -> text(main, R.id.nearby_mianfeifuwu_sub1).equals("免费量体温"));
        assertEquals("向阳", text(main, R.id.nearby_top_left_text));
        assertEquals("奇山社区", text(main, R.id.nearby_top_right_text));
        ((View) main.findViewById(R.id.nearby_youhuixinxi_sub1).getParent()).performClick();
        // The discount screen receives the current community, id 54, as a ShequEntity extra.
        assertEquals("54", ((ShequEntity) follow(YouhuiXinxiActivity.class).getIntent().getSerializableExtra("depart")).getId());

        // "使用" goes back to the located community.
        waitFor("the location", () -> text(main, R.id.nearby_top_loca).equals("向阳-华茂社区"));
        // Takes the community from the location line, 向阳-华茂社区, and reloads the tab for 华茂社区.
        main.findViewById(R.id.nearby_top_loca_use).performClick();
        waitFor("华茂社区's free services", () -> text(main, R.id.nearby_mianfeifuwu_sub1).equals("老人免费午餐"));
        assertEquals("华茂社区", text(main, R.id.nearby_top_right_text));
    }

    @Test
    public void freeServicesListAndDetailWithTheMerchant() throws Exception {
        MainActivity main = nearby();
        ((View) main.findViewById(R.id.nearby_mianfeifuwu_sub1).getParent()).performClick();
        MianfeiFuwuActivity list = follow(MianfeiFuwuActivity.class);
        // The list screen shows three services in its top rows and one more in its list, four in
        // all.
        waitFor("the services", () -> text(list, R.id.mianfeifuwu_sub3).equals("免费磨刀"));
        assertEquals("老人免费午餐", text(list, R.id.mianfeifuwu_sub1));
        ListView rest = list.findViewById(R.id.mianfeifuwu_list);
        assertEquals(1, rest.getAdapter().getCount());
        // A null view with position and id 0 is enough to fire the list's item click here.
        rest.performItemClick(null, 0, 0);
        MianfeifuwuDetailActivity detail = follow(MianfeifuwuDetailActivity.class);
        assertEquals("免费送餐上门", text(detail, R.id.mianfei_detail_title));
        assertEquals("行动不便的居民可免费送餐上门。", text(detail, R.id.mianfei_detail_content));
        // The merchant's fields arrive after the title and content, so the first of them is
        // awaited.
        waitFor("the merchant", () -> text(detail, R.id.mianfei_detail_shanghu).equals("商户:华茂饭庄"));
        assertEquals("电话:0535-6600111", text(detail, R.id.mianfei_detail_tel));
        assertEquals("地址:华茂路22号", text(detail, R.id.mianfei_detail_address));
    }

    @Test
    public void discountsListAndDetailWithTheMerchant() throws Exception {
        MainActivity main = nearby();
        ((View) main.findViewById(R.id.nearby_youhuixinxi_sub1).getParent()).performClick();
        YouhuiXinxiActivity list = follow(YouhuiXinxiActivity.class);
        waitFor("the discounts", () -> text(list, R.id.youhuixinxi_sub2).equals("午餐八折"));
        // With only two discounts the third slot stays empty, and a tap on it starts nothing.
        assertEquals("", text(list, R.id.youhuixinxi_sub3));
        list.findViewById(R.id.youhuixinxi_sub1).performClick();
        YouhuixinxiDetailActivity detail = follow(YouhuixinxiDetailActivity.class);
        assertEquals("鸡蛋特价", text(detail, R.id.mianfei_detail_title));
        waitFor("the merchant", () -> text(detail, R.id.mianfei_detail_shanghu).equals("商户:红星超市"));
        assertEquals("地址:华茂路10号", text(detail, R.id.mianfei_detail_address));
        list.findViewById(R.id.youhuixinxi_sub3).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void unitsOfTheCommunityAndADetail() throws Exception {
        MainActivity main = nearby();
        main.findViewById(R.id.nearby_xiaqudanwei_left).performClick();
        XiaqudanweiActivity list = follow(XiaqudanweiActivity.class);
        assertEquals("辖区单位", text(list, R.id.header_title));
        ListView rows = list.findViewById(R.id.xiaqudanwei_list);
        // Four units load, after which the loading view is hidden.
        waitFor("the units", () -> rows.getAdapter().getCount() == 4);
        assertEquals(View.GONE, list.findViewById(R.id.xiaqudanwei_loading).getVisibility());
        // Position 3 is the fourth unit, 向阳小学.
        rows.performItemClick(null, 3, 3);
        XiaqudanweiDetailActivity detail = follow(XiaqudanweiDetailActivity.class);
        String shown = texts(detail.getWindow().getDecorView());
        for (String s : new String[]{"向阳小学", "0535-6601004", "向阳路9号", "华茂社区", "公办小学。"}) {
            assertTrue(s, shown.contains(s + "\n"));
        }
        // The tab's first unit opens its own detail, 华茂社区居委会.
        main.findViewById(R.id.nearby_xiaqudanwei_sub1).performClick();
        assertEquals("华茂社区居委会", text(follow(XiaqudanweiDetailActivity.class), R.id.danwei_detail_title));

        // A failed reload for another community blanks the rows, so a tap opens nothing.
        failNext("gengyun/Danwei/getdw");
        main.findViewById(R.id.nearby_top_right_layout).performClick();
        pick("奇山社区");
        waitFor("the units blanked", () -> text(main, R.id.nearby_xiaqudanwei_sub1).isEmpty());
        main.findViewById(R.id.nearby_xiaqudanwei_sub1).performClick();
        assertNull(nextStarted());
    }
}
