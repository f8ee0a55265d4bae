package com.talratix.ytzzb.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.sdk.android.RecordActivity;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;
import com.talratix.zzb.activities.AddNewActivity;
import com.talratix.zzb.activities.DataListActivity;
import com.talratix.zzb.activities.EditActivity;
import com.talratix.zzb.activities.MainActivity;
import com.talratix.zzb.activities.PicDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ZzbFormTest extends ZzbCase {

    /** The value view of the form field labelled title. */
    static <T extends View> T field(Activity a, String title, int id) throws Exception {
        waitFor(title, () -> shown(a, title + ":") != null);
        return ((View) shown(a, title + ":").getParent()).findViewById(id);
    }

    /** Picks a photo as a user does: a picture on the device, ticked in the picker; image shows it. */
    static void pickPhoto(Activity form, View button, ImageView image) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "meeting.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        android.graphics.drawable.Drawable before = image.getDrawable();
        button.performClick();
        PhotoPicker picker = follow(PhotoPicker.class);
        ((GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.header_right_btn).performClick();
        answer(form, picker);
        waitFor("photo shown", () -> image.getDrawable() != before && image.getDrawable() != null);
    }

    static void pickDate(TextView view, int year, int month, int day) {
        view.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);
    }

    @Test
    public void newRecordIsFilledPageByPageAndListed() throws Exception {
        MainActivity main = main("huamao");
        DataListActivity list = ZzbRecordsTest.records(main, "主题党日活动");
        click(list, "新增");
        AddNewActivity add = follow(AddNewActivity.class);
        ((EditText) field(add, "内容摘要", R.id.type_text_valuetv)).setText("社区义诊");
        pickDate(field(add, "活动时间", R.id.type_time_valuetv), 2024, 3, 5);
        ((EditText) field(add, "活动内容", R.id.type_textarea_valuetv)).setText("为居民免费测血压");
        click(add, "下一页");
        ImageView photo = field(add, "活动照片", R.id.type_pic_image1);
        pickPhoto(add, photo, photo);
        field(add, "活动视频", R.id.type_video_image).performClick();
        RecordActivity recorder = follow(RecordActivity.class);
        click(recorder, "录制");
        answer(add, recorder);
        click(add, "上一页");
        assertEquals("2024-03-05", ((TextView) field(add, "活动时间", R.id.type_time_valuetv)).getText().toString());
        click(add, "保存");
        waitFor("result", () -> dialogTexts().contains("第1页:提交成功\n第2页:提交成功"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(add.isFinishing());

        DataListActivity again = ZzbRecordsTest.records(main, "主题党日活动");
        View row = row(again, "社区义诊-华茂社区党委");
        assertEquals("提交审核", ZzbRecordsTest.text(row, R.id.listdata_item_rightbtn1));
        String id = call("zzb/getlist", "tbNum=tb_huodong&uid=3").split("\"id\": \"")[1].split("\"")[0];
        String detail = call("zzb/getdetail", "tbNum=tb_huodong&id=" + id);
        assertTrue(detail, detail.contains("\"hdsj\": \"2024-03-05\"") && detail.contains("\"hdnr\": \"为居民免费测血压\"")
                && detail.matches(".*\"hdzp\": \"[^\",]*meeting.png\".*") && detail.matches(".*\"hdsp\": \"[^\"]*\\.mp4\".*"));
    }

    @Test
    public void rejectedRecordIsEditedAndCanBeSubmittedAgain() throws Exception {
        MainActivity main = main("huamao");
        DataListActivity list = ZzbRecordsTest.records(main, "主题党日活动");
        click(row(list, "志愿服务-华茂社区党委"), "修改");
        EditActivity edit = follow(EditActivity.class);
        waitFor("remark", () -> shown(edit, "照片不清晰，请重新上传") != null);
        assertEquals("2024-07-04", ((TextView) field(edit, "活动时间", R.id.type_time_valuetv)).getText().toString());
        ((EditText) field(edit, "活动内容", R.id.type_textarea_valuetv)).setText("清理小区楼道");
        click(edit, "下一页");
        pickPhoto(edit, field(edit, "活动照片", R.id.type_pic_imagemodify2), field(edit, "活动照片", R.id.type_pic_image2));
        field(edit, "活动照片", R.id.type_pic_image2).performClick();
        assertEquals(2, follow(PicDetailActivity.class).getIntent().getStringArrayExtra("pic").length);
        click(edit, "保存");
        waitFor("result", () -> dialogTexts().contains("第1页:提交成功\n第2页:提交成功"));
        press(DialogInterface.BUTTON_NEGATIVE);
        String detail = call("zzb/getdetail", "tbNum=tb_huodong&id=4");
        assertTrue(detail, detail.contains("\"hdnr\": \"清理小区楼道\"") && detail.matches(".*\"hdzp\": \"zhiyuan1.jpg,[^\"]*meeting.png\".*"));
        row(ZzbRecordsTest.records(main, "主题党日活动"), "志愿服务-华茂社区党委");
        assertTrue(call("zzb/getlist", "tbNum=tb_huodong&uid=3").contains("\"description\": \"志愿服务\", \"departname\": \"华茂社区党委\", \"addtime\": \"1720051200\", \"check_status\": 0"));
    }

    @Test
    public void summaryIsRequiredAndARefusedRecordIsReported() throws Exception {
        MainActivity main = main("huamao");
        Intent intent = new Intent().putExtra("did", "4").putExtra("departname", "华茂社区党委")
                .putExtra("tbNum", "tb_huodong").putExtra("title", "主题党日活动");
        AddNewActivity add = Robolectric.buildActivity(AddNewActivity.class, intent).setup().get();
        pickDate(field(add, "活动时间", R.id.type_time_valuetv), 2024, 3, 5);
        click(add, "保存");
        assertEquals("必须填写内容摘要", lastToast());
        assertFalse(add.isFinishing());

        intent.putExtra("did", "99");
        AddNewActivity stray = Robolectric.buildActivity(AddNewActivity.class, intent).setup().get();
        ((EditText) field(stray, "内容摘要", R.id.type_text_valuetv)).setText("社区义诊");
        click(stray, "保存");
        waitFor("refused", () -> dialogTexts().contains("第1页:提交失败"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(stray.isFinishing());

        DataListActivity list = ZzbRecordsTest.records(main, "主题党日活动");
        click(row(list, "学习党章-华茂社区党委"), "修改");
        EditActivity edit = follow(EditActivity.class);
        ((EditText) field(edit, "内容摘要", R.id.type_text_valuetv)).setText("");
        click(edit, "保存");
        assertEquals("必须填写内容摘要", lastToast());
        click(edit, "下一页");
        field(edit, "活动照片", R.id.type_pic_image1).performClick();
        assertEquals("请先选择图片", lastToast());
        pickPhoto(edit, field(edit, "活动照片", R.id.type_pic_imagemodify2), field(edit, "活动照片", R.id.type_pic_image2));
        field(edit, "活动照片", R.id.type_pic_image2).performClick();
        PicDetailActivity pics = follow(PicDetailActivity.class);
        assertEquals(2, ((android.support.v4.view.ViewPager) pics.findViewById(R.id.picdetail_viewpager)).getAdapter().getCount());
    }
}
