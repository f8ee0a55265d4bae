/*
 * Tests how push payloads become notifications and where a tap on them leads. push() hands a JSON
 * payload to the SDK's transmit entry and looks up the notification posted under the same number
 * as the payload's id. opens() unpacks the notification's pending intent, which holds two intents:
 * MainActivity with CLEAR_TASK, then the detail screen with the id as a string extra. Whether a
 * type posts anything at all depends on the type and on which account is logged in.
 */
package com.talratix.ytzzb.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.activities.ActiveDetailActivity;
import com.talratix.ytzzb.activities.GonggaoDetailNewActivity;
import com.talratix.ytzzb.activities.MainActivity;
import com.talratix.ytzzb.activities.MessageActivityTest;
import com.talratix.ytzzb.activities.MessageDetailActivity;
import com.talratix.ytzzb.activities.NewsDetailActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class IntentServiceTest extends AppCase {

    /** Pushes a payload as the SDK delivers it; the notification posted for it, or null. */
    static Notification push(String type, int id) {
        // The payload's id doubles as the notification id: id 5 gives title 标题5, body 内容5 and
        // notification 5.
        PushManager.transmit("{\"type\":\"" + type + "\",\"title\":\"标题" + id + "\",\"body\":\"内容" + id + "\",\"id\":" + id + "}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** The screen a tap on the notification opens, over a restarted MainActivity. */
    static Intent opens(Notification n, Class<?> screen, String key, String id) {
        // The content intent is built from an activity stack, so the shadow holds every saved
        // intent, in order.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertTrue((stack[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(screen.getName(), stack[1].getComponent().getClassName());
        assertEquals(id, stack[1].getStringExtra(key));
        return stack[1];
    }

    @Test
    public void aNoticeOpensTheMessageOverTheMainScreen() throws Exception {
        login(0, "zhangwei", "123456");
        // The main screen is opened first, as a tap on the notification would find it.
        MessageActivityTest.main();
        Notification n = push("notice", 5);
        assertEquals("标题5", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("内容5", n.extras.getString(Notification.EXTRA_TEXT));
        opens(n, MessageDetailActivity.class, "newsid", "5");
        // Sending the pending intent really starts the screens: the detail screen is followed
        // first, then MainActivity is the next queued start.
        n.contentIntent.send();
        MessageDetailActivity detail = follow(MessageDetailActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor("the message", () -> MessageActivityTest.news(detail) != null);
        assertEquals("请提交季度学习心得", MessageActivityTest.news(detail).getTitle());
        // The server's date for this message is yesterday, written as yy-MM-dd followed by a
        // space.
        assertTrue(MessageActivityTest.news(detail).getPub_date().startsWith(LocalDate.now().minusDays(1).toString("yy-MM-dd ")));
        assertEquals("file:///android_asset/mobile.html", MessageActivityTest.web(detail).getLastLoadedUrl());
        // The pattern [^}]* keeps the match inside one JSON object, so id 5 and "read": 1 must
        // belong to the same record; the wait polls until the server marks it read.
        waitFor("the message marked read", () -> java.util.regex.Pattern.compile("\"id\": \"5\"[^}]*\"read\": 1")
                .matcher(call("gengyun/Msg/getlistByUid", "uid=1")).find());
    }

    @Test
    public void eachTypeOpensItsScreenWhenItsAccountIsStored() throws Exception {
        MessageActivityTest.main();
        // With no login, the notice, huodong and unknown types post nothing; news and gonggao post
        // without one.
        assertNull(push("notice", 21));
        assertNull(push("huodong", 22));
        assertNull(push("other", 23));
        opens(push("news", 24), NewsDetailActivity.class, "newsid", "24");
        Notification older = push("news", 27);
        push("news", 28);
        // Push 28 is posted after 27, yet 27's notification still opens item 27.
        opens(older, NewsDetailActivity.class, "newsid", "27");  // a newer push leaves the older one's item
        // Besides its id under "ggid", the gonggao screen receives the fixed title 社区公告.
        assertEquals("社区公告", opens(push("gonggao", 25), GonggaoDetailNewActivity.class, "ggid", "25").getStringExtra("title"));
        login(2, "hongxing", "123456");
        // After logging in with account 2, a huodong push does post, and it opens the activity
        // screen.
        opens(push("huodong", 26), ActiveDetailActivity.class, "newsid", "26");
    }
}
