/*
 * Drives the activity-record screens with Robolectric as a user would: opening a form's list from
 * the main menu, paging and retrying it, submitting and deleting records, viewing an approved
 * record, and filling or editing a record page by page. Each test starts from main(...) for an
 * account, taps its way to a screen and checks what is shown. Many then check the stored data
 * through call(...) on zzb/getlist or zzb/getdetail. The static helpers chain the taps: records
 * reaches a DataListActivity, field finds the value view beside a label, and pickPhoto and
 * pickDate feed a picture file or a date into a form.
 */
package com.talratix.ytzzb.zzb;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.sdk.android.RecordActivity;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;
import com.talratix.zzb.activities.*;
import com.talratix.zzb.widgets.DepartSelectDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 3 and 4: a form's records (list, check, delete, detail), adding and editing one. */
public class ZzbRecordTest extends ZzbCase {
    /**
     * Suffix on every list row title, so each row lookup below passes the record title plus H.
     */
    static final String H = "-华茂社区党委";

    /**
     * Clicks the menu labels in order on the main screen, then follows the DataListActivity they
     * started, so the last label must open a list.
     */
    static DataListActivity records(MainActivity main, String... menu) {
        for (String item : menu) click(main, item);
        return follow(DataListActivity.class);
    }

    /** The value view of the form field labelled title. */
    static <T extends View> T field(Activity a, String title, int id) throws Exception {
        // Labels end in a colon; the value view is searched for by id among the label's parent's
        // children, so label and value must share a parent.
        waitFor(title, () -> shown(a, title + ":") != null);
        return ((View) shown(a, title + ":").getParent()).findViewById(id);
    }

    /** Picks a photo as a user does (a picture on the device, ticked in the picker); image then shows it. */
    static void pickPhoto(Activity form, View button, ImageView image) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A 40×30 PNG named meeting.png must exist before the picker opens; the add and edit tests
        // later look for that name in the stored record.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "meeting.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Kept so the wait below can tell a new drawable from the old one by reference.
        Drawable before = image.getDrawable();
        button.performClick();
        PhotoPicker picker = follow(PhotoPicker.class);
        ((GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.header_right_btn).performClick();
        answer(form, picker);
        // Passes only once the image holds a different, non-null drawable, so a result that leaves
        // the old image times out here.
        waitFor("photo shown", () -> image.getDrawable() != before && image.getDrawable() != null);
    }

    static void pickDate(TextView view, int year, int month, int day) {
        view.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months here are 1-based and DatePickerDialog's are 0-based, hence month - 1: pickDate(v,
        // 2024, 3, 5) sets 5 March, and the field later reads 2024-03-05.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);
    }

    @Test
    public void recordsPageByTwenty() throws Exception {
        DataListActivity list = records(main("huamao"), "组织建设", "三会一课");
        assertEquals("2024-06-10", text(row(list, "第23次支部委员会" + H), R.id.listdata_item_time));
        // Twenty rows fit the first page, 23 down to 4, so record 3 must be absent until more are
        // loaded.
        assertNull(shown(list, "第3次支部委员会" + H));
        click(list, "点击加载更多");
        row(list, "第1次支部委员会" + H);
        // Once record 1 is listed the footer reads 没有更多了 instead of the load-more text.
        assertNotNull(shown(list, "没有更多了"));
    }

    @Test
    public void failedLoadMoreIsAskedForAgain() throws Exception {
        DataListActivity list = records(main("huamao"), "组织建设", "三会一课");
        row(list, "第23次支部委员会" + H);
        failNext("zzb/getlist");
        click(list, "点击加载更多");
        // After the failed load the toast shows and the load-more row stays, so the same row can
        // be tapped again and must then bring record 3.
        waitFor("load failed", () -> "加载数据失败".equals(lastToast()) && shown(list, "点击加载更多") != null);
        click(list, "点击加载更多");
        row(list, "第3次支部委员会" + H);
    }

    @Test
    public void recordsAreSubmittedForCheckingAndDeletedByStatus() throws Exception {
        DataListActivity list = records(main("huamao"), "主题党日活动");
        // The row's right button shows the review state, e.g. 审核未过 for a rejected record and 审核通过
        // for an approved one.
        assertEquals("审核未过", text(row(list, "志愿服务" + H), R.id.listdata_item_rightbtn1));
        assertEquals("审核通过", text(row(list, "七一主题党日" + H), R.id.listdata_item_rightbtn1));
        click(row(list, "学习党章" + H), "提交审核");
        waitFor("submitted", () -> "提交成功".equals(lastToast()));
        waitFor("waiting", () -> "等待审核".equals(text(row(list, "学习党章" + H), R.id.listdata_item_rightbtn1)));
        // Each pair is a record title and the dialog text expected after confirming its delete: a
        // submitted record is refused, a rejected one is removed.
        String[][] deletes = {{"走访慰问老党员", "已提交审核的记录不能删除"}, {"志愿服务", "删除成功"}};
        for (String[] d : deletes) {
            longPress(list, d[0] + H);
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(d[1], () -> dialogTexts().contains(d[1]));
            // The result dialog is answered with its negative button before the next long press.
            press(DialogInterface.BUTTON_NEGATIVE);
        }
        waitFor("gone", () -> shown(list, "志愿服务" + H) == null && shown(list, "走访慰问老党员" + H) != null);
        // The deletion is checked in the server's list for uid 3 as well as on screen.
        assertFalse(call("zzb/getlist", "tbNum=tb_huodong&uid=3").contains("志愿服务"));
    }

    @Test
    public void approvedRecordShowsItsFieldsPhotosAndVideo() throws Exception {
        MainActivity main = main("huamao");
        DataListActivity list = records(main, "主题党日活动");
        click(row(list, "七一主题党日" + H), "查看");
        DetailActivity detail = follow(DetailActivity.class);
        waitFor("fields", () -> shown(detail, "七一主题党日") != null);
        assertTrue(shown(detail, "2024-07-01") != null && shown(detail, "重温入党誓词，集体学习党章。") != null);
        // The detail's fields are disabled, so an approved record can't be edited there.
        assertFalse(shown(detail, "七一主题党日").isEnabled());
        click(detail, "下一页");
        field(detail, "活动照片", R.id.type_pic_image1).performClick();
        PicDetailActivity pics = follow(PicDetailActivity.class);
        // The extra carries every photo of the field in order, not just the tapped one, and the
        // pager shows all of them.
        String[] pic = pics.getIntent().getStringArrayExtra("pic");
        assertTrue(pic[0].endsWith("huodong1.jpg") && pic[1].endsWith("huodong2.jpg"));
        assertEquals(2, ((ViewPager) pics.findViewById(R.id.picdetail_viewpager)).getAdapter().getCount());
        detail.findViewById(R.id.type_video_image).performClick();
        Intent video = follow(VideoDetailActivity.class).getIntent();
        // Video file name and field key are joined into one string so both are checked in one
        // assertion.
        assertEquals("huodong1.mp4 hdsp", video.getStringExtra("video") + " " + video.getStringExtra("field"));

        click(detail, "当前部门:华茂社区党委");
        press(DialogInterface.BUTTON_POSITIVE);
        answer(list, detail);
        answer(main, list);
        // After the department dialog is confirmed, results go back from detail to list and list
        // to main, which must then show a DepartSelectDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DepartSelectDialog);
    }

    @Test
    public void organisationDepartmentListsEveryApprovedRecord() throws Exception {
        DataListActivity list = records(main("zzbadmin"), "党建督查", "活动督查", "主题党日活动");
        list.findViewById(R.id.header_right_btn).performClick();
        AllCheckedActivity all = follow(AllCheckedActivity.class);
        row(all, "街道党课");
        row(all, "七一主题党日");
        // A record that is not approved is left out of this list.
        assertNull(shown(all, "学习党章"));
        click(all, "七一主题党日");
        DetailActivity detail = follow(DetailActivity.class);
        assertTrue(detail.getIntent().getBooleanExtra("1257", false));
        waitFor("fields", () -> shown(detail, "重温入党誓词，集体学习党章。") != null);
    }

    @Test
    public void newRecordIsFilledPageByPageAndListed() throws Exception {
        MainActivity main = main("huamao");
        click(records(main, "主题党日活动"), "新增");
        AddNewActivity add = follow(AddNewActivity.class);
        ((EditText) field(add, "内容摘要", R.id.type_text_valuetv)).setText("社区义诊");
        pickDate(field(add, "活动时间", R.id.type_time_valuetv), 2024, 3, 5);
        ((EditText) field(add, "活动内容", R.id.type_textarea_valuetv)).setText("为居民免费测血压");
        click(add, "下一页");
        ImageView photo = field(add, "活动照片", R.id.type_pic_image1);
        // On a new record the same image view both opens the picker and shows the photo; editing
        // uses a separate modify button.
        pickPhoto(add, photo, photo);
        field(add, "活动视频", R.id.type_video_image).performClick();
        RecordActivity recorder = follow(RecordActivity.class);
        click(recorder, "录制");
        answer(add, recorder);
        // Going back a page must keep the date picked on page one.
        click(add, "上一页");
        assertEquals("2024-03-05", ((TextView) field(add, "活动时间", R.id.type_time_valuetv)).getText().toString());
        click(add, "保存");
        // Each page is saved on its own and reported on its own line of the result dialog.
        waitFor("result", () -> dialogTexts().contains("第1页:提交成功\n第2页:提交成功"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(add.isFinishing());

        assertEquals("提交审核", text(row(records(main, "主题党日活动"), "社区义诊" + H), R.id.listdata_item_rightbtn1));
        // The list reply is cut by text, not parsed; the first id in it is taken as the new
        // record's.
        String id = call("zzb/getlist", "tbNum=tb_huodong&uid=3").split("\"id\": \"")[1].split("\"")[0];
        String detail = call("zzb/getdetail", "tbNum=tb_huodong&id=" + id);
        // The hdzp pattern excludes commas before meeting.png, so exactly one photo is stored;
        // hdsp may be any .mp4 name.
        assertTrue(detail, detail.contains("\"hdsj\": \"2024-03-05\"") && detail.contains("\"hdnr\": \"为居民免费测血压\"")
                && detail.matches(".*\"hdzp\": \"[^\",]*meeting.png\".*") && detail.matches(".*\"hdsp\": \"[^\"]*\\.mp4\".*"));
    }

    @Test
    public void rejectedRecordIsEditedAndCanBeSubmittedAgain() throws Exception {
        MainActivity main = main("huamao");
        click(row(records(main, "主题党日活动"), "志愿服务" + H), "修改");
        EditActivity edit = follow(EditActivity.class);
        waitFor("remark", () -> shown(edit, "照片不清晰，请重新上传") != null);
        assertEquals("2024-07-04", ((TextView) field(edit, "活动时间", R.id.type_time_valuetv)).getText().toString());
        ((EditText) field(edit, "活动内容", R.id.type_textarea_valuetv)).setText("清理小区楼道");
        click(edit, "下一页");
        // When editing, the photo is picked through the modify button of the second slot and
        // appears in image2.
        pickPhoto(edit, field(edit, "活动照片", R.id.type_pic_imagemodify2), field(edit, "活动照片", R.id.type_pic_image2));
        click(edit, "保存");
        waitFor("result", () -> dialogTexts().contains("第1页:提交成功\n第2页:提交成功"));
        press(DialogInterface.BUTTON_NEGATIVE);
        String detail = call("zzb/getdetail", "tbNum=tb_huodong&id=4");
        // The record's existing photo zhiyuan1.jpg stays first and the new one follows after a
        // comma.
        assertTrue(detail, detail.contains("\"hdnr\": \"清理小区楼道\"") && detail.matches(".*\"hdzp\": \"zhiyuan1.jpg,[^\"]*meeting.png\".*"));
        // A saved edit puts the record back to 提交审核, ready to be submitted again.
        assertEquals("提交审核", text(row(records(main, "主题党日活动"), "志愿服务" + H), R.id.listdata_item_rightbtn1));
    }

    @Test
    public void summaryIsRequiredAndARefusedRecordIsReported() throws Exception {
        MainActivity main = main("huamao");
        // Opens the add form directly with the extras it reads: department id and name, table and
        // title.
        Intent intent = new Intent().putExtra("did", "4").putExtra("departname", "华茂社区党委")
                .putExtra("tbNum", "tb_huodong").putExtra("title", "主题党日活动");
        AddNewActivity add = Robolectric.buildActivity(AddNewActivity.class, intent).setup().get();
        pickDate(field(add, "活动时间", R.id.type_time_valuetv), 2024, 3, 5);
        click(add, "保存");
        // Checked at once, without waiting, so the empty summary is caught before any page is
        // saved.
        assertEquals("必须填写内容摘要", lastToast());
        // putExtra changes the shared intent, but add was built earlier with did 4; department 99
        // makes the server refuse page one.
        AddNewActivity stray = Robolectric.buildActivity(AddNewActivity.class, intent.putExtra("did", "99")).setup().get();
        ((EditText) field(stray, "内容摘要", R.id.type_text_valuetv)).setText("社区义诊");
        click(stray, "保存");
        waitFor("refused", () -> dialogTexts().contains("第1页:提交失败"));
        press(DialogInterface.BUTTON_NEGATIVE);
        // A refused or invalid save leaves both forms open.
        assertFalse(add.isFinishing() || stray.isFinishing());

        click(row(records(main, "主题党日活动"), "学习党章" + H), "修改");
        EditActivity edit = follow(EditActivity.class);
        ((EditText) field(edit, "内容摘要", R.id.type_text_valuetv)).setText("");
        click(edit, "保存");
        assertEquals("必须填写内容摘要", lastToast());
        click(edit, "下一页");
        pickPhoto(edit, field(edit, "活动照片", R.id.type_pic_imagemodify2), field(edit, "活动照片", R.id.type_pic_image2));
        field(edit, "活动照片", R.id.type_pic_image2).performClick();
        // The pager now holds two pictures: the record's existing photo and meeting.png.
        assertEquals(2, ((ViewPager) follow(PicDetailActivity.class).findViewById(R.id.picdetail_viewpager)).getAdapter().getCount());
    }
}
