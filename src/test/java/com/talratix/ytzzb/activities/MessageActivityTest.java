/*
 * Tests the message flow for a logged-in party member. On start the main screen shows a dialog
 * with the unread count. The message list marks read rows with a gray title. Opening a row shows
 * the message in a detail screen's web view. The helpers read state shared through Robolectric
 * shadows: unread() finds the showing dialog, and web() and news() read what the detail screen
 * gave its web view. titleColor() renders one list row to read its title colour. The second test
 * chains list, detail, resumed list and a fresh main screen, so the unread count is seen dropping
 * from 2 to 1.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.MessagesList;
import com.talratix.ytzzb.entities.NewsDetail;
import com.talratix.ytzzb.utils.JSUtil;
import com.talratix.ytzzb.widget.NewMessageDialog;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Date;

public class MessageActivityTest extends AppCase {

    /** The main screen, started with a stored community as on every later start. */
    public static MainActivity main() throws Exception {
        MainActivityTest.storeCommunity();
        installCommunityDb();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static NewMessageDialog unread() {
        // Returns the first NewMessageDialog still on screen, or null. The isShowing check skips
        // one that was already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof NewMessageDialog && d.isShowing()) return (NewMessageDialog) d;
        return null;
    }

    static String unreadText() throws Exception {
        // The unread count comes from a background request, so the dialog may appear only after
        // the screen is built.
        waitFor("the unread dialog", () -> unread() != null);
        return ((TextView) unread().findViewById(R.id.message_content)).getText().toString();
    }

    /** What the detail screen handed to its web view (url, the "news" object). */
    public static ShadowWebView web(Activity screen) {
        // The detail screen's view is an SDK web view wrapper. getView() yields the platform
        // WebView that Robolectric can shadow.
        return shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.newsdetail_webview)).getView());
    }

    public static NewsDetail news(Activity screen) {
        // The NewsDetail object the screen registered as the JavaScript interface named "news".
        return (NewsDetail) web(screen).getJavascriptInterface("news");
    }

    static int titleColor(ListView list, int i) {
        // Builds a fresh row view with no recycled view, so the colour reflects the adapter's
        // current data. Gray marks a read message and black an unread one.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message_item_title)).getCurrentTextColor();
    }

    @Test
    public void unreadCountOnStartOpensTheMessages() throws Exception {
        login(0, "zhangwei", "123456");
        main();
        assertEquals("您有2条尚未阅读的消息通知", unreadText());
        NewMessageDialog dialog = unread();
        // Back does not close the dialog; only the confirm button does, and it then starts
        // MessageActivity.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.message_confirm).performClick();
        assertFalse(dialog.isShowing());
        follow(MessageActivity.class);
    }

    @Test
    public void openingAMessageShowsItAndMarksItRead() throws Exception {
        login(0, "zhangwei", "123456");
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        ListView list = c.get().findViewById(R.id.message_listview);
        waitFor("the messages", () -> list.getAdapter().getCount() == 3);
        // Each row's text is title, source label, then date. The third message has no label, so
        // its row goes straight from title to date.
        String[] rows = {"向阳街道环境整治通知\n街道\n", "华茂社区党员大会通知\n社区\n", "请提交季度学习心得\n"};
        for (int i = 0; i < 3; i++) {
            // ctime is in seconds, so it is multiplied by 1000 to get milliseconds before
            // formatting it as a yy-MM-dd date.
            String date = LocalDate.fromDateFields(new Date(Long.parseLong(((MessagesList) list.getAdapter().getItem(i)).getCtime()) * 1000)).toString("yy-MM-dd");
            assertEquals(rows[i] + date + "\n", texts(list.getAdapter().getView(i, null, list)));
        }
        int gray = c.get().getResources().getColor(R.color.gray);
        assertEquals(gray, titleColor(list, 0));
        assertEquals(Color.BLACK, titleColor(list, 1));

        // Opens the second row, the unread one whose title was black.
        list.performItemClick(null, 1, 1);
        MessageDetailActivity detail = follow(MessageDetailActivity.class);
        assertEquals("file:///android_asset/mobile.html", web(detail).getLastLoadedUrl());
        assertEquals("华茂社区党员大会通知", news(detail).getTitle());
        assertEquals("<p>华茂社区定于下周一下午两点在党群服务中心召开党员大会。</p>", news(detail).getContent());
        // The row text split on newlines gives title, label and date at index 2. The detail's
        // pub_date must start with that date plus a space.
        assertTrue(news(detail).getPub_date().startsWith(texts(list.getAdapter().getView(1, null, list)).split("\n")[2] + " "));
        assertTrue(web(detail).getJavascriptInterface("showimage") instanceof JSUtil);

        detail.finish();
        // Pausing and resuming the list makes it reload, so the read state set by the detail
        // screen shows up.
        c.pause().resume();
        waitFor("the message shown read", () -> list.getAdapter().getCount() == 3 && titleColor(list, 1) == gray);
        // A new main screen re-fetches the count: two unread messages minus the one just opened
        // leaves one.
        main();
        assertEquals("您有1条尚未阅读的消息通知", unreadText());
    }

    @Test
    public void aMemberWithoutMessagesAndAMissingMessage() throws Exception {
        login(0, "wangfang", "123456");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        TextView loading = messages.findViewById(R.id.message_loading);
        // This member has no messages, so the loading label switches to the "no messages" text
        // instead of showing rows.
        waitFor("the empty list", () -> "暂无消息通知".contentEquals(loading.getText()));

        // Mimics a push that opens the detail directly with a newsid the server does not have.
        android.content.Intent push = new android.content.Intent().putExtra("newsid", "99");
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, push).setup().get();
        waitFor("the failure", () -> "获取消息通知失败".equals(lastToast()));
        // On failure the web view never loads its page.
        assertNull(web(detail).getLastLoadedUrl());
    }
}
