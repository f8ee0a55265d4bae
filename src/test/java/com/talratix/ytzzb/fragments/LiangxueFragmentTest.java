/*
 * Robolectric tests of the study page and its article screen, run against a backing server through
 * the case's helpers. study() opens the page and waits until each of its three preview lists has
 * three rows. open() taps a row and builds the article screen from the intent that tap started,
 * and time() reads that screen's countdown. The tests check row order, the learned icon, the
 * per-article countdown and its pausing, the read report with its credit change, the exit
 * confirmations, the logged-out prompt and the newer page's channel lists. Time is moved on with
 * advance() rather than waited out.
 */
package com.talratix.ytzzb.fragments;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.DangjianCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.LiangxueNewsListActivity;
import com.talratix.ytzzb.activities.LoginActivity;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.activities.NewsListActivity;
import com.talratix.zzb.activities.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class LiangxueFragmentTest extends DangjianCase {

    private static LiangxueFragment study() throws Exception {
        LiangxueFragment page = page("两学一做", LiangxueFragment.class);
        // All three counts must reach 3 together, so a page whose lists are still loading is never
        // returned.
        waitFor("the previews", () -> page.dangguiList.getCount() == 3 && page.jianghuaList.getCount() == 3
                && page.yizuoList.getCount() == 3);
        return page;
    }

    private static int icon(ListView list, String title) {
        // Passing null as the convertView makes the adapter inflate a fresh row for the titled
        // position. The shadow of that row's learn icon drawable reports the resource id it came
        // from, which the tests compare with R.mipmap values.
        return shadowOf(((ImageView) list.getAdapter().getView(position(list, title), null, list).findViewById(R.id.liangxue_item_learn)).getDrawable()).getCreatedFromResId();
    }

    private static int credit(String name) throws Exception {
        // Scans the whole ranking returned by the server for the given display name; with no such
        // entry the loop falls through to -1.
        for (JsonElement e : new JsonParser().parse(call("gengyun/User/getcreditrank", "")).getAsJsonArray()) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject().get("credit").getAsInt();
        }
        return -1;
    }

    private static ActivityController<NewsDetailActivity> open(ListView list, String title) throws Exception {
        clickRow(list, title);
        // The click only records the started intent, so the test builds and sets up the detail
        // activity from it, then waits until its article is loaded.
        ActivityController<NewsDetailActivity> c = Robolectric.buildActivity(NewsDetailActivity.class, nextStarted()).setup();
        waitFor("the article", () -> news(c.get()) != null);
        return c;
    }

    private static String time(NewsDetailActivity detail) {
        TextView time = detail.findViewById(R.id.newsdetail_time);
        // A hidden time view yields null, which the tests read as no countdown, as for a learned
        // article or for plain reading.
        return time.getVisibility() == View.VISIBLE ? time.getText().toString() : null;
    }

    @Test
    public void aStudyArticleCountsDownReportsTheReadAndIsShownLearned() throws Exception {
        login(0, "zhangwei", "123456");
        LiangxueFragment page = study();
        // Each list holds three titles in descending part number: parts 4 to 2 here and in the
        // yizuo list, parts 3 to 1 in the talks list.
        assertEquals(Arrays.asList("党规党章第4篇", "党规党章第3篇", "党规党章第2篇"), rows(page.dangguiList));
        assertEquals(Arrays.asList("系列讲话第3篇", "系列讲话第2篇", "系列讲话第1篇"), rows(page.jianghuaList));
        assertEquals(Arrays.asList("两学一做第4篇", "两学一做第3篇", "两学一做第2篇"), rows(page.yizuoList));
        assertEquals(R.mipmap.danggui_learn, icon(page.dangguiList, "党规党章第4篇"));
        // Read before the article is studied, so the report can be checked as raising the credit
        // by exactly one.
        int credit = credit("张伟");

        NewsDetailActivity detail = open(page.dangguiList, "党规党章第4篇").get();
        // The countdown starts at 10 and drops one per second, so 4000 ms later it reads 6. After
        // 6000 ms more it reaches 0, the read is reported, and it shows "完成".
        assertEquals("10", time(detail));
        advance(4000);
        assertEquals("6", time(detail));
        advance(6000);
        waitFor("the read reported", () -> "已完成学习".equals(lastToast()));
        assertEquals("完成", time(detail));
        assertEquals(credit + 1, credit("张伟"));
        // Once the countdown is done, back finishes the screen without any confirmation.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        // Pausing and resuming the main screen reloads the page. After the reload the studied
        // row's icon becomes danggui_done, while the next row keeps danggui_learn.
        main.pause().resume();
        waitFor("shown learned", () -> page.dangguiList.getAdapter().getCount() == 3 && icon(page.dangguiList, "党规党章第4篇") == R.mipmap.danggui_done);
        assertEquals(R.mipmap.danggui_learn, icon(page.dangguiList, "党规党章第3篇"));
    }

    @Test
    public void aLoginWhileTheResumeReloadRunsShowsEachPreviewOnce() throws Exception {
        LiangxueFragment page = study();
        main.pause().resume();
        // Delivers a login broadcast straight to the page's receiver while the resume reload is
        // still in flight, so two loads overlap.
        page.receiver.onReceive(main.get(), new Intent("login_success"));
        // At least 3 is enough here. The exact assertions below, made after the late replies are
        // handled, check that neither load added its rows twice.
        waitFor("the previews", () -> page.dangguiList.getCount() >= 3 && page.jianghuaList.getCount() >= 3
                && page.yizuoList.getCount() >= 3);
        Thread.sleep(500);  // the second load's replies
        // Runs the main looper's pending tasks, so the replies that arrived during the sleep reach
        // the lists before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("党规党章第4篇", "党规党章第3篇", "党规党章第2篇"), rows(page.dangguiList));
        assertEquals(Arrays.asList("系列讲话第3篇", "系列讲话第2篇", "系列讲话第1篇"), rows(page.jianghuaList));
        assertEquals(Arrays.asList("两学一做第4篇", "两学一做第3篇", "两学一做第2篇"), rows(page.yizuoList));
    }

    @Test
    public void learnModeRules() throws Exception {
        login(0, "zhangwei", "123456");
        // Records a read of article 32 for user 1 on the server before the page loads, so the
        // first article opened below counts as already learned.
        call("gengyun/Article/readarticle", "uid=1&articleid=32");
        LiangxueFragment page = study();
        // Already learned: no countdown, leaving is free.
        NewsDetailActivity learned = open(page.jianghuaList, "系列讲话第3篇").get();
        assertEquals(null, time(learned));
        learned.onBackPressed();
        assertTrue(learned.isFinishing());

        // The countdown stands still while the screen is in the background.
        ActivityController<NewsDetailActivity> c = open(page.jianghuaList, "系列讲话第2篇");
        c.pause();
        advance(5000);
        // The value reads 9, not 10, after the 5000 ms spent paused. After resume, 3000 ms bring
        // it only to 7, so just 3 of the 8 seconds advanced were counted.
        assertEquals("9", time(c.get()));
        c.resume();
        advance(3000);
        assertEquals("7", time(c.get()));
        // Leaving early asks first.
        c.get().onBackPressed();
        answer("未达到学习时长，确定要退出么？", BUTTON_NEGATIVE);
        // The negative answer keeps the screen open with the countdown still running.
        assertFalse(c.get().isFinishing());
        // A read the server refuses (learned meanwhile) shows its reason.
        call("gengyun/Article/readarticle", "uid=1&articleid=31");
        // 7 more seconds take the countdown from 7 to 0, so the read is reported for an article
        // the direct call above has just marked as read.
        advance(7000);
        waitFor("the refusal", () -> "您已学习过该文章".equals(lastToast()));
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());

        ActivityController<NewsDetailActivity> early = open(page.jianghuaList, "系列讲话第1篇");
        // The header's left button asks the same question as back, and the positive answer leaves
        // at once.
        early.get().findViewById(R.id.header_left_btn).performClick();
        answer("未达到学习时长，确定要退出么？", BUTTON_POSITIVE);
        assertTrue(early.get().isFinishing());
        early.destroy();  // its countdown ends with it

        // A report that fails on the way can be sent again.
        NewsDetailActivity failed = open(page.jianghuaList, "系列讲话第1篇").get();
        // Makes the next read report fail, so the end of the countdown shows the retry dialog
        // instead of the success toast.
        failNext("gengyun/Article/readarticle");
        advance(10000);
        waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Dismissing the dialog keeps the screen. The next back press offers to send the result
        // again, and the positive answer resends it, ending in the success toast.
        answer("学习结果提交失败，请检查网络连接后重试", BUTTON_NEGATIVE);
        failed.onBackPressed();
        answer("已完成学习，但学习结果提交失败，请检查网络连接后重试", BUTTON_POSITIVE);
        waitFor("the read reported", () -> "已完成学习".equals(lastToast()));
        // After the resent report has succeeded, back no longer asks and finishes the screen.
        failed.onBackPressed();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void withoutLoginATapOffersLoginOrPlainReading() throws Exception {
        LiangxueFragment page = study();
        clickRow(page.jianghuaList, "系列讲话第3篇");
        // Without a login, the positive answer to the prompt leads to the login screen.
        answer("您尚未登录，要进入学习模式，请先登录。", BUTTON_POSITIVE);
        follow(LoginActivity.class);
        clickRow(page.jianghuaList, "系列讲话第3篇");
        // The negative answer opens the same article for plain reading, with no countdown.
        answer("您尚未登录，要进入学习模式，请先登录。", BUTTON_NEGATIVE);
        NewsDetailActivity plain = article();
        assertEquals("系列讲话第3篇", news(plain).getTitle());
        assertEquals(null, time(plain));
        // Rows of the yizuo list open the article straight away, with no login prompt in between.
        clickRow(page.yizuoList, "两学一做第3篇");
        assertEquals("两学一做第3篇", news(article()).getTitle());

        page.dangguiLayout.performClick();
        NewsListActivity list = follow(NewsListActivity.class);
        ListView rows = list.findViewById(R.id.newslist_list);
        waitFor("the channel", () -> rows(rows).size() == 4);
        // A channel row's text joins its title, its channel name and the value 8.3 with newlines.
        assertEquals("党规党章第4篇\n党规党章\n8.3", rows(rows).get(0));
        clickRow(rows, "党规党章第1篇");
        answer("您尚未登录，要进入学习模式，请先登录。", BUTTON_NEGATIVE);
        assertEquals("党规党章第1篇", news(article()).getTitle());

        page.liangxueyizuoStartButton.performClick();
        follow(LogoActivity.class);
    }

    @Test
    public void theNewStudyPageOpensChannelListsThatStudyWhenLoggedIn() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LiangxueNewFragment.newInstance("", "两学一做")).commitNow();
        host.findViewById(R.id.jianghua).performClick();
        LiangxueNewsListActivity list = follow(LiangxueNewsListActivity.class);
        ListView rows = list.findViewById(R.id.newslist_list);
        waitFor("the channel", () -> rows(rows).size() == 4);
        assertEquals("学系列讲话", ((TextView) list.findViewById(R.id.header_title)).getText().toString());
        assertEquals("系列讲话第3篇\n系列讲话\n11.6", rows(rows).get(0));
        clickRow(rows, "系列讲话第3篇");
        answer("您尚未登录，要进入学习模式，请先登录。", BUTTON_POSITIVE);
        follow(LoginActivity.class);

        login(0, "zhangwei", "123456");
        clickRow(rows, "系列讲话第3篇");
        Intent intent = nextStarted();
        // Once logged in, the tap starts the article with study mode on and carries the list's
        // title along.
        assertTrue(intent.getBooleanExtra("xue", false));
        assertEquals("学系列讲话", intent.getStringExtra("title"));

        host.findViewById(R.id.zuo).performClick();
        Intent plain = nextStarted();
        // The zuo entry opens channel 9 with study mode off.
        assertEquals("9", plain.getStringExtra("channelid"));
        assertFalse(plain.getBooleanExtra("xue", false));
    }
}
