/*
 * Tests the four pioneer-area screens by starting each activity, waiting for its server-fed lists
 * to settle, then checking row texts and where each tap leads. page finds a tab's fragment view by
 * class, and streets and list wait for an exact row count before any row is read. article and
 * opensList take the intent from nextStarted, check which activity it targets, and return or
 * compare its extras. The tab, row and click helpers (start, waitFor, rows, texts, click,
 * clickRow, follow) come from XianfengCase.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.XianfengCase;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.fragments.BumenqiyeFragment;
import com.talratix.ytzzb.fragments.BumenxiangmuFragment;
import com.talratix.ytzzb.fragments.JiedaoxiangmuFragment;
import com.talratix.ytzzb.fragments.JiedaoyuanquFragment;
import com.talratix.ytzzb.fragments.XiangmutaizhangFragment;
import com.talratix.ytzzb.fragments.YouxiuxiangmuFragment;

import org.junit.Test;

import java.util.Arrays;

/** The screens behind the four buttons of the red pioneers page. */
public class XianfengScreensTest extends XianfengCase {

    /**
     * Searches only the fragments the support fragment manager holds now, returns the view of the
     * first one that is an instance of tab, and throws an AssertionError naming the class if there
     * is none.
     */
    private static View page(FragmentActivity screen, Class<?> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The 13 street rows of a ledger or street-project tab, once every street has answered. */
    private static ListView streets(FragmentActivity screen, Class<?> tab) throws Exception {
        ListView list = page(screen, tab).findViewById(R.id.jiedaoxiangmu_listview);
        // The row checks below index into the adapter up to row 7, so the count must be exactly 13
        // before any getView call.
        waitFor("13 streets", () -> list.getAdapter().getCount() == 13);
        return list;
    }

    /**
     * Finds the list under page by id and waits until rows reports exactly count entries; a list
     * that settles on any other count never meets the condition.
     */
    private static ListView list(View page, int id, int count) throws Exception {
        ListView list = page.findViewById(id);
        waitFor(count + " rows", () -> rows(list).size() == count);
        return list;
    }

    /** The id of the article the app opened last. */
    private static String article() {
        Intent intent = nextStarted();
        // The target class is checked first because the cast of the "newslist" extra to NewsList
        // only holds for intents aimed at NewsDetailActivity.
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        return ((NewsList) intent.getSerializableExtra("newslist")).getId();
    }

    private static void opensList(String channel, String title) {
        Intent intent = nextStarted();
        assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
        // Joining both extras with a space lets one assertion compare channel and title, and a
        // failure shows both values.
        assertEquals(channel + " " + title, intent.getStringExtra("channelid") + " " + intent.getStringExtra("title"));
    }

    @Test
    public void projectFundsLedgersOfEachStreetAndKeyProjects() throws Exception {
        XiangmujingfeiActivity funds = start(XiangmujingfeiActivity.class, new Intent());
        ListView streets = streets(funds, XiangmutaizhangFragment.class);
        // A street with no projects shows only its name, as 只楚 and 毓璜顶 do; 东山 has one project line
        // and 向阳 has three, each line after the name.
        assertEquals("只楚", texts(streets.getAdapter().getView(0, null, streets)).trim());
        assertEquals("东山\n东山社区:活动室修缮", texts(streets.getAdapter().getView(5, null, streets)).trim());
        assertEquals("毓璜顶", texts(streets.getAdapter().getView(7, null, streets)).trim());
        View xiangyang = streets.getAdapter().getView(6, null, streets);
        assertEquals("向阳\n华茂社区:楼道照明更新\n奇山社区:社区文化广场建设\n华茂社区:老年食堂运营补贴", texts(xiangyang).trim());
        // Tapping the sub1 view of the 向阳 row opens TaizhangDetailActivity, whose text must
        // include the amount 6000元.
        xiangyang.findViewById(R.id.jiedaoxiangmu_item_sub1).performClick();
        assertTrue(texts(follow(TaizhangDetailActivity.class).getWindow().getDecorView()).contains("6000元"));

        // The street name opens the full ledger list, which holds 4 entries against the 3 on the
        // row, among them 党群服务中心改造, which the row does not show.
        xiangyang.findViewById(R.id.jiedaoxiangmu_item_left).performClick();
        TaizhangListActivity ledgers = follow(TaizhangListActivity.class);
        assertEquals("项目台账-向阳街道", ((TextView) ledgers.findViewById(R.id.header_title)).getText().toString());
        ListView list = list(ledgers.getWindow().getDecorView(), R.id.shequgonggao_list, 4);
        clickRow(list, "华茂社区:党群服务中心改造");
        String detail = texts(follow(TaizhangDetailActivity.class).getWindow().getDecorView());
        assertTrue(detail, detail.contains("党群服务中心改造\n类型\n基础设施\n") && detail.contains("50000元"));

        // The key-projects tab lists newest first, so row 0 is 第3篇, while 第1篇 opens article 56.
        click(funds, "重点项目");
        ListView key = list(page(funds, YouxiuxiangmuFragment.class), R.id.bumenxiangmu_listview, 3);
        assertTrue(rows(key).get(0).startsWith("重点项目第3篇"));
        clickRow(key, "重点项目第1篇");
        assertEquals("56", article());
    }

    @Test
    public void secretaryProjectsOfStreetsAndDepartments() throws Exception {
        ShujixiangmuActivity shuji = start(ShujixiangmuActivity.class, new Intent());
        ListView streets = streets(shuji, JiedaoxiangmuFragment.class);
        View xiangyang = streets.getAdapter().getView(6, null, streets);
        assertEquals("向阳\n街道书记项目9第3篇\n街道书记项目9第2篇\n街道书记项目9第1篇", texts(xiangyang).trim());
        // sub2 of the 向阳 row opens article 102, and the street name opens channel 39 titled with
        // the street name plus 街道.
        xiangyang.findViewById(R.id.jiedaoxiangmu_item_sub2).performClick();
        assertEquals("102", article());
        xiangyang.findViewById(R.id.jiedaoxiangmu_item_left).performClick();
        opensList("39", "向阳街道");

        click(shuji, "部门项目");
        ListView departments = list(page(shuji, BumenxiangmuFragment.class), R.id.bumenxiangmu_listview, 3);
        // The department list is newest first, and its middle row, 第2篇, opens article 39.
        assertEquals(Arrays.asList("城区动态第3篇", "城区动态第2篇", "城区动态第1篇"), rows(departments));
        clickRow(departments, "城区动态第2篇");
        assertEquals("39", article());
    }

    @Test
    public void bimonthlyReviewsOfStreetsAndDepartments() throws Exception {
        ShuangyueActivity reviews = start(ShuangyueActivity.class, new Intent());
        View streets = page(reviews, JiedaoyuanquFragment.class);
        ListView list = list(streets, R.id.jiedaoyuanqu_listview, 3);
        // Each row pairs a title with a month-day date, newest first.
        assertEquals(Arrays.asList("街道园区第3篇\n9-26", "街道园区第2篇\n8-25", "街道园区第1篇\n7-24"), rows(list));
        clickRow(list, "街道园区第1篇");
        assertEquals("50", article());
        // The list's top layout opens the whole channel: 21 for the street tab, and 22 for the
        // department and enterprise tab below.
        streets.findViewById(R.id.jiedaoyuanqu_listtop_layout).performClick();
        opensList("21", "街道园区");

        // click matches the tab label as written, including the space.
        click(reviews, "部门 企业");
        View departments = page(reviews, BumenqiyeFragment.class);
        clickRow(list(departments, R.id.jiedaoyuanqu_listview, 3), "部门企业第3篇");
        assertEquals("55", article());
        departments.findViewById(R.id.jiedaoyuanqu_listtop_layout).performClick();
        opensList("22", "部门企业");
    }

    @Test
    public void seventeenPioneersTeamsNoticeCarouselAndArticles() throws Exception {
        ShiqixianfengActivity pioneers = start(ShiqixianfengActivity.class, new Intent());
        // The test reads the activity's gonggaoView and mAutoPagerDatas fields directly, waiting
        // for the newest notice and for the carousel to hold one slide.
        waitFor("the newest notice", () -> pioneers.gonggaoView.getText().toString().equals("先锋公告第3篇"));
        ListView articles = pioneers.findViewById(R.id.shiqi_wengao_list);
        // Only non-emptiness is awaited because the list shows as many articles as fit.
        waitFor("the newest articles, as many as fit", () -> !rows(articles).isEmpty());
        assertEquals("先锋风采第3篇\n11-17", rows(articles).get(0));
        waitFor("the carousel", () -> pioneers.mAutoPagerDatas.size() == 1);
        View slide = pioneers.mAutoPagerDatas.get(0);
        assertEquals("先锋活动第3篇\n先锋活动第2篇\n先锋活动第1篇", texts(slide).trim());
        // The shiqi_jianying_image_two view of the slide opens article 45.
        slide.findViewById(R.id.shiqi_jianying_image_two).performClick();
        assertEquals("45", article());
        clickRow(articles, "先锋风采第3篇");
        assertEquals("43", article());
        // The 班组活动通报 button opens channel 16 under the same title.
        click(pioneers, "班组活动通报");
        opensList("16", "班组活动通报");

        click(pioneers, "三班");
        BanzuDetailActivity team = follow(BanzuDetailActivity.class);
        // The header, title and content are checked only once the title has arrived, since all
        // three come from the same team reply.
        waitFor("the team", () -> team.titleView.getText().toString().equals("三班班组设置情况"));
        assertEquals("班组设置情况-三班", ((TextView) team.findViewById(R.id.header_title)).getText().toString());
        assertEquals("三班由4名先锋党员组成，负责片区走访和志愿服务。", team.contentView.getText().toString());
    }
}
