package com.talratix.ytzzb.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.talratix.ytzzb.R;
import com.talratix.zzb.activities.DepartSelectActivity;
import com.talratix.zzb.activities.MainActivity;
import com.talratix.zzb.activities.NoticeActivity;
import com.talratix.zzb.activities.NoticeDetailActivity;
import com.talratix.zzb.activities.SendMessageActivity;
import com.talratix.zzb.entity.Notice;
import com.talratix.zzb.widgets.DepartSelectDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class ZzbNoticeTest extends ZzbCase {

    static NoticeActivity notices(MainActivity main) {
        click(main, "通知");
        return follow(NoticeActivity.class);
    }

    @Test
    public void noticesPageAndOneIsReadWithItsAttachment() throws Exception {
        MainActivity main = main("xiangyang");
        waitFor("badge", () -> "1".equals(text(main, R.id.main_message_count)));
        NoticeActivity list = notices(main);
        assertTrue(list.findViewById(R.id.header_right_btn).getVisibility() != View.VISIBLE);
        row(list, "第4期学习简报");
        assertNull(shown(list, "第3期学习简报"));
        click(list, "点击加载更多");
        row(list, "第1期学习简报");
        click(list, "关于开展主题党日活动的通知");
        NoticeDetailActivity detail = follow(NoticeDetailActivity.class);
        waitFor("detail", () -> shown(detail, "各基层党组织：请于本月内开展主题党日活动，并及时报送活动记录。") != null);
        assertTrue(shown(detail, "发送部门:区委组织部") != null && shown(detail, "2024-06-30") != null);
        assertEquals("{\"status\": \"success\", \"data\": 0}", call("zzb/getnoticecount", "did=2"));
        click(detail, "下载附件");
        waitFor("downloaded", () -> dialogTexts().contains("附件下载成功"));
        File file = new File(dialogTexts().split("保存路径为:\n")[1].split("\n")[0]);
        assertEquals("huodong_fangan.jpg", file.getName());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("\u0089PNG"));

        click(list, "当前部门:向阳街道党工委");
        press(DialogInterface.BUTTON_POSITIVE);
        answer(main, list);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DepartSelectDialog);
    }

    @Test
    public void missingNoticeOffersARetry() throws Exception {
        main("huamao");
        Notice gone = new Gson().fromJson("{\"id\":\"999\",\"senddepart\":\"区委组织部\"}", Notice.class);
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent().putExtra("notice", gone).putExtra("currentDepartName", "华茂社区党委")).setup().get();
        waitFor("retry", () -> shown(detail, "加载失败\n点击重试") != null);
        detail.findViewById(R.id.noticedetail_loading).performClick();
        assertEquals("正在加载...", text(detail, R.id.noticedetail_loading));
        waitFor("retry again", () -> shown(detail, "加载失败\n点击重试") != null);
    }

    @Test
    public void noticeIsSentToChosenDepartmentsWhoListIt() throws Exception {
        SendMessageActivity send = sendScreen();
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
        longPress(select, "东山街道党工委");
        click(select, "向阳街道党工委");
        row(select, "华茂社区党委").findViewById(R.id.departitem_check).performClick();
        select.findViewById(R.id.header_right_btn).performClick();
        answer(send, select);
        assertEquals("华茂社区党委,东山街道党工委,东山社区党委", text(send, R.id.sendmessage_depart));
        click(send, "发送");
        waitFor("sent", () -> dialogTexts().contains("消息发送成功"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(send.isFinishing());

        NoticeActivity list = notices(main("huamao"));
        row(list, "关于召开党建工作会议的通知");
        assertTrue(call("zzb/getnotices", "did=6").contains("关于召开党建工作会议的通知"));
        assertTrue(!call("zzb/getnotices", "did=5").contains("关于召开党建工作会议的通知"));
    }

    @Test
    public void selectAllTicksTheWholeTree() throws Exception {
        SendMessageActivity send = sendScreen();
        send.findViewById(R.id.sendmessage_depart).performClick();
        DepartSelectActivity select = follow(DepartSelectActivity.class);
        click(select, "全选");
        assertTrue(shown(select, "全不选") != null);
        select.findViewById(R.id.header_right_btn).performClick();
        answer(send, select);
        assertEquals("示例单位,向阳街道党工委,华茂社区党委,奇山社区党委,东山街道党工委,东山社区党委", text(send, R.id.sendmessage_depart));
    }

    private static SendMessageActivity sendScreen() throws Exception {
        NoticeActivity list = notices(main("zzbadmin"));
        list.findViewById(R.id.header_right_btn).performClick();
        return follow(SendMessageActivity.class);
    }
}
