/*
 * Tests the settings screen, which settings() reaches through the gear in the main screen's first
 * tab after storing a community. The main screen raises its own update dialog, which settings()
 * dismisses so that updateDialog() later finds only dialogs the settings screen opens. pushShown()
 * feeds a news payload to PushManager.transmit and reports whether a notification with that id was
 * posted; the test uses a different id on each call, so one notification cannot answer for the
 * next.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Switch;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.ytzzb.widget.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SettingsActivityTest extends AppCase {

    /** The settings screen, opened by the gear in the first tab's header. */
    private SettingsActivity settings() throws Exception {
        MainActivityTest.storeCommunity();
        installCommunityDb();
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab fragment attaches asynchronously, so its view is only read once the fragment
        // manager returns it.
        waitFor("the first tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        tab.getView().findViewById(R.id.header_right_btn).performClick();
        waitFor("the main screen's update dialog", () -> updateDialog() != null);
        updateDialog().dismiss();
        return follow(SettingsActivity.class);
    }

    private static boolean pushShown(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        PushManager.transmit("{\"type\":\"news\",\"title\":\"新闻推送\",\"body\":\"内容\",\"id\":" + id + "}");
        return shadowOf(nm).getNotification(id) != null;
    }

    private static UpdateDialog updateDialog() {
        // Returns the first UpdateDialog still showing, or null when there is none, which the
        // update test uses to prove no dialog appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UpdateDialog && d.isShowing()) return (UpdateDialog) d;
        return null;
    }

    @Test
    public void pushSwitchAndItsRowTurnPushesOffAndOn() throws Exception {
        SettingsActivity activity = settings();
        Switch push = activity.findViewById(R.id.setting_push_switch);
        // With no stored choice, the switch starts checked.
        assertTrue(push.isChecked());
        // The click goes to the row, not to the switch, and must still toggle it.
        activity.findViewById(R.id.setting_push).performClick();
        waitFor("the switch off", () -> !push.isChecked());
        // The default of true means a false reading proves the switch wrote false.
        assertFalse(prefs("push").getBoolean("on_off", true));
        assertFalse(pushShown(11));
        push.performClick();
        // Here the default is false, so true proves the value was written back.
        assertTrue(prefs("push").getBoolean("on_off", false));
        assertTrue(pushShown(12));
    }

    @Test
    public void clearCacheAboutUsVersionAndUpdateCheck() throws Exception {
        SettingsActivity activity = settings();
        File cached = new File(ZZBApplication.getInstance().getCachePath(), "a.png");
        // createNewFile returns false for an existing file, so the assertion proves a fresh file
        // was made before clearing.
        assertTrue(cached.createNewFile());
        activity.findViewById(R.id.setting_clear).performClick();
        waitFor("the cache cleared", () -> "清除缓存成功".equals(lastToast()));
        assertFalse(cached.exists());
        activity.findViewById(R.id.setting_aboutus).performClick();
        assertEquals("http://t.example/gengyun.shtml", follow(ToolsWebActivity.class).getIntent().getStringExtra("url"));
        assertEquals("当前版本:V1.0", ((TextView) activity.findViewById(R.id.setting_version)).getText().toString());
        activity.findViewById(R.id.setting_checkupdate).performClick();
        waitFor("the update dialog", () -> updateDialog() != null);
        assertTrue(texts(updateDialog().getWindow().getDecorView()).contains("V1.1：新增社区活动报名"));
        updateDialog().dismiss();
        // Once version 2 is installed, the server has nothing newer.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        activity.findViewById(R.id.setting_checkupdate).performClick();
        waitFor("the toast", () -> "您当前正在使用最新版本".equals(lastToast()));
        assertNull(updateDialog());
    }
}
