/*
 * Tests a merchant account: registration from the login screen with the merchant role, the profile
 * screen's status, and later edits. The @Before method stores a community and writes five photos
 * before every test. pickPhotos(), locate() and submit() walk the picker, the map screen and the
 * review notice; results from the picker and map are handed back to the form by hand because
 * Robolectric does not deliver them. Server state is read back through call and checked with the
 * has helper shared from PartyMemberAccountTest.
 */
package com.talratix.ytzzb.activities;

import static com.talratix.ytzzb.activities.PartyMemberAccountTest.click;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.has;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.next;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.pick;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.text;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.toast;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.widget.ShanghuInfoDialog;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** A merchant's account: registration in two steps, its profile screen, and later edits. */
public class ShanghuAccountTest extends AppCase {
    /**
     * FILE holds a closing quote, colon, space, opening quote and the start of an uploaded file's
     * URL, so a field name plus FILE checks that the field holds an uploaded file, and adding a
     * file name checks the exact one.
     */
    private static final String FILE = "\": \"http://127.0.0.1:18765/files/";

    /** Five small photos in the device's Pictures folder. */
    @Before
    public void photos() throws Exception {
        grantPermissions();
        prefs("depart").edit().putString("shequid", "53").putString("shequ", "华茂社区")
                .putString("jiedaoid", "7").putString("jiedao", "向阳").commit();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < 5; i++) {
            // Each of the five files, shop0.png to shop4.png, holds a fresh 40 by 30 bitmap.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "shop" + i + ".png"))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Ticks these rows in the photo picker the screen opened, and answers the screen. */
    private void pickPhotos(Activity caller, int... rows) throws Exception {
        PhotoPicker picker = follow(PhotoPicker.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The photo grid is the last child of the picker's layout root.
        GridView grid = (GridView) root.getChildAt(root.getChildCount() - 1);
        // Each row is passed as both position and id, and rows are ticked in the order given.
        for (int row : rows) grid.performItemClick(null, row, row);
        click(picker, R.id.header_right_btn);
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Picks the location on the map screen and hands it back to the form. */
    private void locate(ShanghuEdit1Activity form) throws Exception {
        click(form, R.id.shanghuedit1_locabtn);
        SelectLocationActivity map = follow(SelectLocationActivity.class);
        // The map screen fills its summary only after resolving an address, so the test waits for
        // the city text before confirming.
        waitFor("the address", () -> text(map, R.id.transfer_info_summary).startsWith("烟台市"));
        click(map, R.id.header_right_btn);
        waitFor("the picked location", map::isFinishing);
        shadowOf(form).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The form sets mapPicPath only after it gets the result, so the form is not ready until
        // then.
        waitFor("the map picture", () -> form.mapPicPath != null);
    }

    private void submit(Activity form) throws Exception {
        click(form, R.id.shanghuedit1_confirm);
        // Submitting shows the review notice, and the form closes only after that dialog is
        // dismissed.
        waitFor("the review notice", () -> ShadowDialog.getLatestDialog() instanceof ShanghuInfoDialog);
        ShadowDialog.getLatestDialog().dismiss();
        waitFor("the form to close", form::isFinishing);
    }

    @Test
    public void merchantRegistersWithLocationAndPhotosOnAFreeAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioGroup) login.findViewById(R.id.login_role_layout)).check(R.id.login_role2);
        click(login, R.id.login_register);
        ShanghuEdit1Activity form = follow(ShanghuEdit1Activity.class);
        // Passwords that differ are the first check the form makes.
        type(form, R.id.shanghuedit1_account, "hongxing", R.id.shanghuedit1_password, "111111",
                R.id.shanghuedit1_password1, "111112");
        click(form, R.id.shanghuedit1_confirm);
        assertEquals("两次输入的密码不一致", lastToast());
        type(form, R.id.shanghuedit1_password1, "111111", R.id.shanghuedit1_name, "新悦餐厅",
                R.id.shanghuedit1_tel, "0535-6600103", R.id.shanghuedit1_address, "华茂路20号");
        click(form, R.id.shanghuedit1_confirm);
        assertEquals("请选择行业", lastToast());
        click(form, R.id.shanghuedit1_type);
        // Row 5 of the trade window shows 餐饮, and the server later stores hangyeid 6 for it.
        pick(() -> form.businessTypeWindow, 5);
        assertEquals("餐饮", text(form, R.id.shanghuedit1_type));
        click(form, R.id.shanghuedit1_confirm);
        assertEquals("请添加地图定位信息", lastToast());
        locate(form);
        click(form, R.id.shanghuedit1_zhizhao);
        pickPhotos(form, 0);
        click(form, R.id.shanghuedit1_idcard1);
        pickPhotos(form, 0);
        waitFor("the photos", () -> form.zhizhaoPath != null && form.idcard1Path != null);
        click(form, R.id.shanghuedit1_confirm);
        // The first account name is already taken, so the form shows that message and stays open.
        toast("用户名已存在");
        type(form, R.id.shanghuedit1_account, "xinyue");
        submit(form);
        // The form finishes with result code 1 and saves the new merchant's id and name in the
        // business preferences.
        assertEquals(1, shadowOf(form).getResultCode());
        String id = prefs("business").getString("businessid", null);
        assertEquals("xinyue", prefs("business").getString("username", null));
        // farenimgb stays empty because only one identity card side was picked.
        has(call("gengyun/Shanghu/getinfo", "shid=" + id), "\"hangyeid\": \"6\"", "\"shequname\": \"华茂社区\"",
                "\"latitude\": \"37.46", "\"status\": \"0\"", "zhizhaoimg" + FILE, "addrimg" + FILE, "\"farenimgb\": \"\"");

        ShanghuInfoActivity info = Robolectric.buildActivity(ShanghuInfoActivity.class).setup().get();
        waitFor("the review status", () -> text(info, R.id.shanghuinfo_editview).equals("正在等待审核"));
        assertEquals("新悦餐厅", text(info, R.id.shanghuinfo_topimgtitle));
        // While the account awaits review the free badge is hidden; the approved merchant below
        // sees it.
        assertEquals(View.GONE, info.findViewById(R.id.shanghuinfo_mianfei).getVisibility());
    }

    @Test
    public void approvedMerchantCompletesDetailsThenEditsReviewedData() throws Exception {
        login(2, "hongxing", "123456");
        // The controller is kept so pause().resume() can rerun the screen's resume step, which
        // refreshes the status text.
        ActivityController<ShanghuInfoActivity> controller = Robolectric.buildActivity(ShanghuInfoActivity.class).setup();
        ShanghuInfoActivity info = controller.get();
        waitFor("the status", () -> text(info, R.id.shanghuinfo_editview).equals("完善商户信息"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.shanghuinfo_mianfei).getVisibility());
        click(info, R.id.shanghuinfo_editview);
        ShanghuEdit2Activity details = follow(ShanghuEdit2Activity.class);
        click(details, R.id.shanghuedit2_pic0);
        pickPhotos(details, 0, 1, 2, 3);
        click(details, R.id.shanghuedit2_confirm);
        // Four shop photos are refused; five are required.
        assertEquals("请上传5张店铺照片", lastToast());
        click(details, R.id.shanghuedit2_pic0);
        // Picking only row 4 on a second visit brings the total to five, so the four chosen before
        // were kept.
        pickPhotos(details, 4);
        type(details, R.id.shanghuedit2_tese, "日用百货、生鲜");
        click(details, R.id.shanghuedit2_confirm);
        waitFor("the details", details::isFinishing);
        assertEquals("提交成功", lastToast());
        // Finishing the details moves the status to 3 and stores the cover and the fifth picture.
        has(call("gengyun/Shanghu/getinfo", "shid=1"), "\"status\": \"3\"", "\"tese\": \"日用百货、生鲜\"",
                "cover" + FILE + "cover1.png", "pic5" + FILE);
        controller.pause().resume();
        waitFor("the new status", () -> text(info, R.id.shanghuinfo_editview).equals("修改商户信息"));

        click(info, R.id.shanghuinfo_edit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShanghuEdit1Activity form = next(ShanghuEdit1Activity.class);
        assertEquals("hongxing", text(form, R.id.shanghuedit1_account));
        assertEquals("商超", text(form, R.id.shanghuedit1_type));
        type(form, R.id.shanghuedit1_password, "123456", R.id.shanghuedit1_password1, "123456",
                R.id.shanghuedit1_tel, "0535-6600199");
        locate(form);
        submit(form);
        // Saving edits of reviewed data sets the status back to 0, pending review again.
        has(call("gengyun/Shanghu/getinfo", "shid=1"), "\"status\": \"0\"", "\"tel\": \"0535-6600199\"");
        controller.pause().resume();
        waitFor("back in review", () -> text(info, R.id.shanghuinfo_editview).equals("正在等待审核"));
    }
}
