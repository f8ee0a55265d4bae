package com.talratix.ytzzb.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.zzb.activities.DataListActivity;
import com.talratix.zzb.activities.LoginActivity;
import com.talratix.zzb.activities.MainActivity;
import com.talratix.zzb.entity.Channel;
import com.talratix.zzb.http.DownloadNewVersionService;
import com.talratix.zzb.widgets.DepartSelectDialog;
import com.talratix.zzb.widgets.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ZzbMainTest extends ZzbCase {

    @Test
    public void menuOfTheUsersDepartmentAndUnreadNotices() throws Exception {
        MainActivity main = main("huamao");
        waitFor("badge", () -> main.findViewById(R.id.main_message_count).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.main_message_count));
        click(main, "组织建设");
        click(main, "三会一课");
        Channel channel = (Channel) follow(DataListActivity.class).getIntent().getSerializableExtra("channel");
        assertEquals("tb_sanhui", channel.getTbNum());
        click(main, "主题党日活动");
        assertEquals("4", follow(DataListActivity.class).getIntent().getStringExtra("did"));
    }

    @Test
    public void threeLevelMenuOpensItsLeaf() throws Exception {
        MainActivity main = main("zzbadmin");
        assertNull(shown(main, "主题党日活动"));
        click(main, "党建督查");
        click(main, "活动督查");
        click(main, "主题党日活动");
        assertEquals("tb_huodong", ((Channel) follow(DataListActivity.class).getIntent().getSerializableExtra("channel")).getTbNum());
    }

    @Test
    public void departmentPickerWalksTheTreeAndReloadsTheMenu() throws Exception {
        MainActivity main = main("zzbadmin");
        main.findViewById(R.id.main_depart_layout).performClick();
        DepartSelectDialog dialog = (DepartSelectDialog) ShadowDialog.getLatestDialog();
        advance(100);
        dialog.findViewById(R.id.selectdepart_confirm).performClick();
        assertEquals("请先选择部门", lastToast());
        pick(dialog, "区委组织部");
        dialog.findViewById(R.id.selectdepart_next).performClick();
        waitFor("streets", () -> pickable(dialog, "东山街道党工委"));
        pick(dialog, "向阳街道党工委");
        dialog.findViewById(R.id.selectdepart_next).performClick();
        waitFor("communities", () -> pickable(dialog, "奇山社区党委"));
        pick(dialog, "华茂社区党委");
        dialog.findViewById(R.id.selectdepart_next).performClick();
        assertEquals("无下级部门", lastToast());
        dialog.findViewById(R.id.selectdepart_pre).performClick();
        pick(dialog, "向阳街道党工委");
        dialog.findViewById(R.id.selectdepart_confirm).performClick();
        advance(0);
        assertFalse(dialog.isShowing());
        assertEquals("向阳街道党工委", text(main, R.id.main_currentdepart));
        waitFor("street menu", () -> shown(main, "主题党日活动") != null);
        assertNull(shown(main, "党建督查"));
        click(main, "主题党日活动");
        assertEquals("2", follow(DataListActivity.class).getIntent().getStringExtra("did"));
    }

    private static boolean pickable(Dialog dialog, String name) {
        return shown(dialog.getWindow().getDecorView(), name) != null;
    }

    private static void pick(Dialog dialog, String name) {
        click(dialog.getWindow().getDecorView(), name);
    }

    @Test
    public void updateIsOfferedDownloadedOrIgnored() throws Exception {
        UpdateDialog update = offered(checked());
        assertTrue(texts(update.getWindow().getDecorView()).contains("新增通知附件下载"));
        update.findViewById(R.id.update_confirm).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://127.0.0.1:18765/zzb/download/zzb_v2.apk", start.getStringExtra("updateUrl"));
        assertEquals(2048, start.getLongExtra("totalSize", 0));
        Robolectric.buildService(DownloadNewVersionService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("a fake APK refused", () -> notice(nm).endsWith("下载出错"));

        offered(checked()).findViewById(R.id.update_ignore).performClick();
        assertEquals("2", prefs("ignore").getString("ignore_version", null));
        Dialog last = ShadowDialog.getLatestDialog();
        checked();
        assertTrue(ShadowDialog.getLatestDialog() == last);
    }

    /** A new login screen, once its update check has been answered. */
    private static LoginActivity checked() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        java.lang.reflect.Field answer = LoginActivity.class.getDeclaredField("versionJson");
        answer.setAccessible(true);
        waitFor("update check", () -> answer.get(login) != null);
        return login;
    }

    private static UpdateDialog offered(LoginActivity login) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpdateDialog && d.isShowing());
        return (UpdateDialog) d;
    }

    private static String notice(NotificationManager nm) {
        android.app.Notification n = shadowOf(nm).getNotification(0);
        View v = n == null ? null : n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return v == null ? "" : ((TextView) v.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void pushChannelIsBoundToTheUser() throws Exception {
        prefs("push").edit().putString("clientid", "cid-huamao").commit();
        main("huamao");
        waitFor("bound", () -> call("zzb/dologin", "username=huamao&password=123456").contains("\"channelid\": \"cid-huamao\""));
    }
}
