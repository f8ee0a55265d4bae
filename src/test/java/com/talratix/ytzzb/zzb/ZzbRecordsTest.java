package com.talratix.ytzzb.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.talratix.ytzzb.R;
import com.talratix.zzb.activities.AllCheckedActivity;
import com.talratix.zzb.activities.DataListActivity;
import com.talratix.zzb.activities.DetailActivity;
import com.talratix.zzb.activities.MainActivity;
import com.talratix.zzb.activities.PicDetailActivity;
import com.talratix.zzb.activities.VideoDetailActivity;
import com.talratix.zzb.widgets.DepartSelectDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ZzbRecordsTest extends ZzbCase {

    static DataListActivity records(MainActivity main, String... menu) {
        for (String item : menu) click(main, item);
        return follow(DataListActivity.class);
    }

    @Test
    public void recordsPageByTwenty() throws Exception {
        DataListActivity list = records(main("huamao"), "组织建设", "三会一课");
        row(list, "第23次支部委员会-华茂社区党委");
        assertNull(shown(list, "第3次支部委员会-华茂社区党委"));
        click(list, "点击加载更多");
        row(list, "第1次支部委员会-华茂社区党委");
        assertTrue(shown(list, "没有更多了") != null);
        assertEquals("2024-06-10", ((android.widget.TextView) row(list, "第23次支部委员会-华茂社区党委").findViewById(R.id.listdata_item_time)).getText().toString());
    }

    @Test
    public void recordsAreSubmittedForCheckingAndDeletedByStatus() throws Exception {
        DataListActivity list = records(main("huamao"), "主题党日活动");
        assertEquals("审核未过", text(row(list, "志愿服务-华茂社区党委"), R.id.listdata_item_rightbtn1));
        assertEquals("审核通过", text(row(list, "七一主题党日-华茂社区党委"), R.id.listdata_item_rightbtn1));
        click(row(list, "学习党章-华茂社区党委"), "提交审核");
        waitFor("submitted", () -> "提交成功".equals(lastToast()));
        waitFor("waiting", () -> "等待审核".equals(text(row(list, "学习党章-华茂社区党委"), R.id.listdata_item_rightbtn1)));

        longPress(list, "走访慰问老党员-华茂社区党委");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("refused", () -> dialogTexts().contains("已提交审核的记录不能删除"));
        press(DialogInterface.BUTTON_NEGATIVE);
        longPress(list, "志愿服务-华茂社区党委");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("deleted", () -> dialogTexts().contains("删除成功"));
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("gone", () -> shown(list, "志愿服务-华茂社区党委") == null && shown(list, "学习党章-华茂社区党委") != null);
        assertFalse(call("zzb/getlist", "tbNum=tb_huodong&uid=3").contains("志愿服务"));
    }

    @Test
    public void approvedRecordShowsItsFieldsPhotosAndVideo() throws Exception {
        MainActivity main = main("huamao");
        DataListActivity list = records(main, "主题党日活动");
        click(row(list, "七一主题党日-华茂社区党委"), "查看");
        DetailActivity detail = follow(DetailActivity.class);
        waitFor("fields", () -> shown(detail, "七一主题党日") != null);
        assertTrue(shown(detail, "2024-07-01") != null && shown(detail, "重温入党誓词，集体学习党章。") != null);
        assertFalse(((EditText) shown(detail, "七一主题党日")).isEnabled());
        click(detail, "下一页");
        waitFor("photos", () -> shown(detail, "活动照片:") != null);
        detail.findViewById(R.id.type_pic_image1).performClick();
        PicDetailActivity pics = follow(PicDetailActivity.class);
        String[] pic = pics.getIntent().getStringArrayExtra("pic");
        assertTrue(pic.length == 2 && pic[0].endsWith("huodong1.jpg") && pic[1].endsWith("huodong2.jpg"));
        assertEquals(2, ((android.support.v4.view.ViewPager) pics.findViewById(R.id.picdetail_viewpager)).getAdapter().getCount());
        detail.findViewById(R.id.type_video_image).performClick();
        VideoDetailActivity video = follow(VideoDetailActivity.class);
        assertEquals("huodong1.mp4", video.getIntent().getStringExtra("video"));
        assertEquals("hdsp", video.getIntent().getStringExtra("field"));

        click(detail, "当前部门:华茂社区党委");
        press(DialogInterface.BUTTON_POSITIVE);
        answer(list, detail);
        assertTrue(list.isFinishing());
        answer(main, list);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DepartSelectDialog);
    }

    @Test
    public void organisationDepartmentListsEveryApprovedRecord() throws Exception {
        MainActivity main = main("zzbadmin");
        DataListActivity list = records(main, "党建督查", "活动督查", "主题党日活动");
        list.findViewById(R.id.header_right_btn).performClick();
        AllCheckedActivity all = follow(AllCheckedActivity.class);
        row(all, "街道党课");
        row(all, "七一主题党日");
        assertNull(shown(all, "学习党章"));
        click(all, "七一主题党日");
        DetailActivity detail = follow(DetailActivity.class);
        assertTrue(detail.getIntent().getBooleanExtra("1257", false));
        waitFor("fields", () -> shown(detail, "七一主题党日") != null);
        click(all, "当前部门:区委组织部");
        press(DialogInterface.BUTTON_POSITIVE);
        answer(list, all);
        assertTrue(list.isFinishing());
        assertEquals(1, shadowOf(list).getResultCode());
    }

    static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }
}
