/*
 * Tests the zzb part: its entry from the study tab, login and its refusals, the forced change of a
 * default password, and the menu loaded for the user's department. It also covers the department
 * picker, the update dialog and its download service, binding of the push client id, the user page
 * with its password rules and logout, and notices, from reading with an attachment to sending to
 * chosen departments. Most tests log in through the shared helpers, then tap visible text and
 * check the next started screen, a toast, a dialog or the server's answer read back with call().
 */
package com.talratix.ytzzb.zzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.talratix.ytzzb.R;
import com.talratix.zzb.activities.*;
import com.talratix.zzb.entity.Channel;
import com.talratix.zzb.entity.Notice;
import com.talratix.zzb.http.DownloadNewVersionService;
import com.talratix.zzb.widgets.DepartSelectDialog;
import com.talratix.zzb.widgets.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Jobs 1, 2, 5, 6: entry and login; the main screen (menu, departments, update, push); notices; the user page. */
public class ZzbMainTest extends ZzbCase {

    /**
     * Follows the DataListActivity just started and reads the table name of the Channel it was
     * given.
     */
    static String tbNum(Class<DataListActivity> started) {
        return ((Channel) follow(started).getIntent().getSerializableExtra("channel")).getTbNum();
    }

    @Test
    public void studyTabButtonLeadsToLoginAndMain() throws Exception {
        // The community is written straight into the "depart" preferences instead of being picked
        // in the UI.
        prefs("depart").edit().putString("jiedao", "向阳").putString("jiedaoid", "7")
                .putString("shequ", "华茂社区").putString("shequid", "53").commit();
        installCommunityDb();
        com.talratix.ytzzb.activities.MainActivity app = Robolectric.buildActivity(com.talratix.ytzzb.activities.MainActivity.class).setup().get();
        click(app, "两学一做");
        waitFor("study tab", () -> app.findViewById(R.id.liangxueyizuo_start_layout) != null);
        app.findViewById(R.id.liangxueyizuo_start_layout).performClick();
        follow(LogoActivity.class);
        // Advancing 1000 ms moves past the logo screen, which then starts the login screen.
        advance(1000);
        follow(LoginActivity.class);
        MainActivity main = main("huamao");
        assertEquals("张华 华茂社区党委", text(main, R.id.main_user_text) + " " + text(main, R.id.main_currentdepart));
    }

    @Test
    public void refusedLoginsShowTheirMessage() throws Exception {
        // Columns are username, password and expected toast; every row must leave the login screen
        // open.
        String[][] cases = {{"", "123456", "请输入用户名"}, {"huamao", "", "请输入密码"}, {"nobody", "123456", "账号不存在"},
                {"huamao", "654321", "密码错误"}, {"dongshan", "123456", "账号被禁用"}, {"tongji", "123456", "无APP登录权限"}};
        for (String[] c : cases) {
            LoginActivity login = login(c[0], c[1]);
            waitFor(c[2], () -> c[2].equals(lastToast()));
            assertFalse(login.isFinishing());
        }
        // None of the six attempts starts any screen.
        assertNull(nextStarted());
    }

    @Test
    public void defaultPasswordMustBeChangedFirst() throws Exception {
        login("qishan", "123456");
        waitFor("prompt", () -> dialogTexts().contains("系统检测到您正在使用默认密码"));
        press(DialogInterface.BUTTON_POSITIVE);
        ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
        // The change screen comes with the old password already filled in.
        assertEquals("123456", text(modify, R.id.modify_passwordold));
        type(modify, R.id.modify_password, "Qishan2024");
        type(modify, R.id.modify_password1, "Qishan2024");
        click(modify, "确定");
        waitFor("changed", () -> "密码修改成功".equals(lastToast()));
        follow(MainActivity.class);
        // Logging in again with the new password shows the server now reports defaultpass 0.
        assertTrue(call("zzb/dologin", "username=qishan&password=Qishan2024").contains("\"defaultpass\": \"0\""));
    }

    @Test
    public void menuOfTheUsersDepartmentAndUnreadNotices() throws Exception {
        MainActivity main = main("huamao");
        // The unread badge shows 2 for this user; the 党建督查 group is absent from their department's
        // menu.
        waitFor("badge", () -> "2".equals(text(main, R.id.main_message_count)));
        assertNull(shown(main, "党建督查"));
        // The group is expanded first so that its child 三会一课 is shown and can be tapped.
        click(main, "组织建设");
        click(main, "三会一课");
        assertEquals("tb_sanhui", tbNum(DataListActivity.class));
        click(main, "主题党日活动");
        // The department id travels as the string extra "did".
        assertEquals("4", follow(DataListActivity.class).getIntent().getStringExtra("did"));
    }

    @Test
    public void departmentPickerWalksTheTreeAndReloadsTheMenu() throws Exception {
        MainActivity main = main("zzbadmin");
        click(main, "党建督查");
        click(main, "活动督查");
        click(main, "主题党日活动");
        assertEquals("tb_huodong", tbNum(DataListActivity.class));
        main.findViewById(R.id.main_depart_layout).performClick();
        DepartSelectDialog dialog = (DepartSelectDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Confirming before any department is picked only toasts.
        advance(100);
        dialog.findViewById(R.id.selectdepart_confirm).performClick();
        assertEquals("请先选择部门", lastToast());
        String[] path = {"区委组织部", "向阳街道党工委", "华茂社区党委"};
        // Each step selects a department, then goes one level down; at the third, a leaf, "next"
        // toasts 无下级部门.
        for (String depart : path) {
            waitFor(depart, () -> shown(root, depart) != null);
            click(root, depart);
            dialog.findViewById(R.id.selectdepart_next).performClick();
        }
        assertEquals("无下级部门", lastToast());
        // "Previous" goes back one level, so the street can be picked and confirmed.
        dialog.findViewById(R.id.selectdepart_pre).performClick();
        click(root, "向阳街道党工委");
        dialog.findViewById(R.id.selectdepart_confirm).performClick();
        advance(0);
        assertEquals("向阳街道党工委", text(main, R.id.main_currentdepart));
        // The menu reloads for the street: 主题党日活动 stays, 党建督查 goes, and the item now carries did
        // 2.
        waitFor("street menu", () -> shown(main, "主题党日活动") != null && shown(main, "党建督查") == null);
        click(main, "主题党日活动");
        assertEquals("2", follow(DataListActivity.class).getIntent().getStringExtra("did"));
    }

    @Test
    public void departmentPickerAfterAFailedFetchAsksForAChoice() throws Exception {
        MainActivity main = main("zzbadmin");
        main.findViewById(R.id.main_depart_layout).performClick();
        DepartSelectDialog dialog = (DepartSelectDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        waitFor("root", () -> shown(root, "区委组织部") != null);
        click(root, "区委组织部");
        // Only the next child-department request fails; after its toast no choice is left, so
        // confirm asks for one and the current department is unchanged.
        failNext("zzb/getchilddepartsbybid");
        dialog.findViewById(R.id.selectdepart_next).performClick();
        waitFor("fetch failed", () -> "获取下级部门失败，请重试".equals(lastToast()));
        dialog.findViewById(R.id.selectdepart_confirm).performClick();
        assertEquals("请先选择部门", lastToast());
        assertEquals("区委组织部", text(main, R.id.main_currentdepart));
    }

    /** The latest dialog once a new login screen's update check is answered. */
    static Dialog checked() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The private versionJson field is read by reflection, and the wait ends once the update
        // check has stored its answer.
        java.lang.reflect.Field answer = LoginActivity.class.getDeclaredField("versionJson");
        answer.setAccessible(true);
        waitFor("update check", () -> answer.get(login) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateIsOfferedDownloadedOrIgnored() throws Exception {
        Dialog update = checked();
        assertTrue(update instanceof UpdateDialog && texts(update.getWindow().getDecorView()).contains("新增通知附件下载"));
        update.findViewById(R.id.update_confirm).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Confirming starts the download service with the update URL; the service is then created
        // and started by hand.
        assertEquals("http://127.0.0.1:18765/zzb/download/zzb_v2.apk", start.getStringExtra("updateUrl"));
        Robolectric.buildService(DownloadNewVersionService.class, start).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notification 0 is inflated from its remote view, and its name line must
        // end with 下载出错.
        waitFor("a fake APK refused", () -> text(shadowOf(nm).getNotification(0).contentView.apply(app, null), R.id.name).endsWith("下载出错"));

        // A new login screen offers a new dialog; ignoring it stores version "2", so the next
        // check shows none and the latest dialog is still this one.
        Dialog again = checked();
        assertTrue(again != update && again instanceof UpdateDialog);
        again.findViewById(R.id.update_ignore).performClick();
        assertEquals("2", prefs("ignore").getString("ignore_version", null));
        assertSame(again, checked());
    }

    @Test
    public void updateServiceRestartedWithoutItsIntentWaits() {
        // The system restarts the sticky service after its process died with a null intent.
        Robolectric.buildService(DownloadNewVersionService.class).create().get().onStartCommand(null, 0, 1);
        Context app = RuntimeEnvironment.getApplication();
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
    }

    @Test
    public void pushChannelIsBoundToTheUser() throws Exception {
        // The client id must be stored before login for the server to record it as the user's
        // channel.
        prefs("push").edit().putString("clientid", "cid-huamao").commit();
        main("huamao");
        waitFor("bound", () -> call("zzb/dologin", "username=huamao&password=123456").contains("\"channelid\": \"cid-huamao\""));
    }

    @Test
    public void userPageChangesThePasswordOnlyWhenStrongAndRightAndLogsOut() throws Exception {
        MainActivity main = main("huamao");
        click(main, "张华");
        UserActivity user = follow(UserActivity.class);
        assertEquals("huamao 13805350003 张华 华茂社区党委", text(user, R.id.user_account) + " " + text(user, R.id.user_tel)
                + " " + text(user, R.id.user_name) + " " + text(user, R.id.user_depart));
        click(user, "修改密码");
        ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
        // Two passwords count as weak: huamaodangwei has no capitals or digits, and Hm2024 has
        // only 6 characters.
        String old = "123456", ok = "huamao2024", weak = "密码必须包含小写字母a-z,大写字母A-Z,及数字0-9，且至少10位";
        // Columns are old, new, repeated new and expected toast; after the success row, ok is the
        // old password, so the last row is refused as unchanged.
        String[][] cases = {{"", "", "", "请输入原密码"}, {old, "", "", "请输入新密码"}, {old, ok, "", "请再次输入新密码"},
                {old, ok, "Huamao2025", "两次输入的新密码不一致"}, {old, "huamaodangwei", "huamaodangwei", weak},
                {old, "Hm2024", "Hm2024", weak}, {"654321", ok, ok, "原密码错误"}, {old, ok, ok, "密码修改成功"}, {ok, ok, ok, "新旧密码相同"}};
        boolean changed = false;
        for (String[] c : cases) {
            type(modify, R.id.modify_passwordold, c[0]);
            type(modify, R.id.modify_password, c[1]);
            type(modify, R.id.modify_password1, c[2]);
            click(modify, "确定");
            waitFor(c[3], () -> c[3].equals(lastToast()));
            // changed becomes true at the success row and stays true, and the screen must be
            // finishing exactly from then on.
            changed |= c[3].equals("密码修改成功");
            assertEquals(changed, modify.isFinishing());
        }
        assertFalse(call("zzb/dologin", "username=huamao&password=123456").contains("success"));
        assertTrue(call("zzb/dologin", "username=huamao&password=huamao2024").contains("success"));
        click(user, "退出登录");
        follow(LoginActivity.class);
        // The main screen receives the user page's result, and that is what finishes it.
        answer(main, user);
        assertTrue(main.isFinishing());
    }

    /**
     * Taps 通知 on the main screen and returns the notice list it opens.
     */
    static NoticeActivity notices(MainActivity main) {
        click(main, "通知");
        return follow(NoticeActivity.class);
    }

    @Test
    public void noticesPageAndOneIsReadWithItsAttachment() throws Exception {
        MainActivity main = main("xiangyang");
        waitFor("badge", () -> "1".equals(text(main, R.id.main_message_count)));
        NoticeActivity list = notices(main);
        // For this user the header's send button is hidden.
        assertFalse(list.findViewById(R.id.header_right_btn).isShown());
        // The first page ends at 第4期; 第1期 appears only after 点击加载更多.
        row(list, "第4期学习简报");
        assertNull(shown(list, "第3期学习简报"));
        click(list, "点击加载更多");
        row(list, "第1期学习简报");
        click(list, "关于开展主题党日活动的通知");
        NoticeDetailActivity detail = follow(NoticeDetailActivity.class);
        waitFor("detail", () -> shown(detail, "各基层党组织：请于本月内开展主题党日活动，并及时报送活动记录。") != null);
        assertTrue(shown(detail, "发送部门:区委组织部") != null && shown(detail, "2024-06-30") != null);
        // After the notice is read, the server's unread count for did 2 is 0.
        assertTrue(call("zzb/getnoticecount", "did=2").endsWith("\"data\": 0}"));
        click(detail, "下载附件");
        waitFor("downloaded", () -> dialogTexts().contains("附件下载成功"));
        // The saved path is the line that follows 保存路径为: in the success dialog.
        File file = new File(dialogTexts().split("保存路径为:\n")[1].split("\n")[0]);
        assertEquals("huodong_fangan.jpg", file.getName());
        // ISO-8859-1 maps each byte to one char, so the file must begin with the PNG signature
        // bytes 0x89 P N G.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("\u0089PNG"));
    }

    @Test
    public void missingNoticeOffersARetry() throws Exception {
        main("huamao");
        // A notice carrying only id 999 is built with Gson and handed straight to the detail
        // screen.
        Notice gone = new Gson().fromJson("{\"id\":\"999\"}", Notice.class);
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent().putExtra("notice", gone).putExtra("currentDepartName", "华茂社区党委")).setup().get();
        waitFor("retry", () -> shown(detail, "加载失败\n点击重试") != null);
        // Tapping the failure text retries: it first shows 正在加载..., then fails again.
        detail.findViewById(R.id.noticedetail_loading).performClick();
        assertEquals("正在加载...", text(detail, R.id.noticedetail_loading));
        waitFor("retry again", () -> shown(detail, "加载失败\n点击重试") != null);
    }

    @Test
    public void noticeIsSentToChosenDepartmentsWhoListIt() throws Exception {
        notices(main("zzbadmin")).findViewById(R.id.header_right_btn).performClick();
        SendMessageActivity send = follow(SendMessageActivity.class);
        // Sending checks, in order, the title, the content and then the target departments.
        click(send, "发送");
        assertEquals("请输入通知标题", lastToast());
        type(send, R.id.sendmessage_title, "关于召开党建工作会议的通知");
        click(send, "发送");
        assertEquals("请输入通知内容", lastToast());
        type(send, R.id.sendmessage_content, "请各单位书记周一上午参会。");
        click(send, "发送");
        assertEquals("请选择目标部门", lastToast());

        send.findViewById(R.id.sendmessage_depart).performClick();
        DepartSelectActivity select = follow(DepartSelectActivity.class);
        click(select, "全选");
        assertTrue(((CheckBox) row(select, "东山街道党工委").findViewById(R.id.departitem_check)).isChecked());
        click(select, "全不选");
        // After 全不选, the long press and the checkbox tap below are the only selections, and they
        // yield the three names checked afterwards.
        longPress(select, "东山街道党工委");
        click(select, "向阳街道党工委");
        row(select, "华茂社区党委").findViewById(R.id.departitem_check).performClick();
        select.findViewById(R.id.header_right_btn).performClick();
        // The send screen receives the picker's result, and its field lists the chosen departments
        // joined by commas.
        answer(send, select);
        assertEquals("华茂社区党委,东山街道党工委,东山社区党委", text(send, R.id.sendmessage_depart));
        click(send, "发送");
        waitFor("sent", () -> dialogTexts().contains("消息发送成功"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(send.isFinishing());

        row(notices(main("huamao")), "关于召开党建工作会议的通知");
        // The server lists the notice for did 6 but not for did 5.
        assertTrue(call("zzb/getnotices", "did=6").contains("关于召开党建工作会议的通知"));
        assertFalse(call("zzb/getnotices", "did=5").contains("关于召开党建工作会议的通知"));
    }
}
