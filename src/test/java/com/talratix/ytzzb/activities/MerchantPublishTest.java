/*
 * Drives the merchant publishing screens end to end under Robolectric and checks that the server
 * stored each new post and that the community's list shows it. fill() opens a publish screen and
 * types a title and content. A test then taps submit and waits for the screen to close itself,
 * which marks a finished upload. It then reads the post back through call() and opens a listing
 * screen with list(), where the new post must be the first row. The photo test also walks the
 * picker's view tree with findGrid() and passes the picker's result back to the publish screen by
 * hand.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertArrayEquals;
import static com.talratix.ytzzb.fragments.NearbyFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** A merchant publishes free services and discounts (as ShanghuInfoActivity opens them); they then list. */
public class MerchantPublishTest extends AppCase {

    /**
     * setup() runs the activity through create, start and resume, so its views exist before they
     * are typed into. Both publish screens are filled through the same two view ids,
     * R.id.mianfei_pub_title and R.id.mianfei_pub_content.
     */
    static <T extends Activity> T fill(Class<T> screen, String title, String info) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        ((TextView) activity.findViewById(R.id.mianfei_pub_title)).setText(title);
        ((TextView) activity.findViewById(R.id.mianfei_pub_content)).setText(info);
        return activity;
    }

    /**
     * The listing screen reads the community from the "depart" extra. Id "53" matches the
     * shequid=53 the tests query on the server, so the list shows the same posts.
     */
    static <T extends Activity> T list(Class<T> screen) {
        ShequEntity depart = new ShequEntity();
        depart.setId("53");
        return Robolectric.buildActivity(screen, new Intent().putExtra("depart", depart)).setup().get();
    }


    @Test
    public void anApprovedMerchantPublishesAFreeServiceWithAPhotoAndItIsListed() throws Exception {
        // Role index 2 with the merchant account; every successful publish below needs this login
        // first.
        login(2, "hongxing", "123456");
        grantPermissions();
        // The photo is written to the shared Pictures directory so the picker can offer it. Its
        // bytes are compared later with what the server serves back.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shop.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The title is left empty on purpose, so the first submit must stop at the local check
        // with the "please enter a title" toast.
        MianfeiPubActivity pub = fill(MianfeiPubActivity.class, "", "每周日为老人免费理发。");
        pub.findViewById(R.id.mianfei_pub_submit).performClick();
        assertEquals("请输入标题", lastToast());
        ((TextView) pub.findViewById(R.id.mianfei_pub_title)).setText("免费理发");

        pub.findViewById(R.id.mianfei_pub_img1).performClick();
        PhotoPicker picker = follow(PhotoPicker.class);
        // Clicks the first tile of the picker's grid, then confirms the choice with the header's
        // right button.
        findGrid(picker.getWindow().getDecorView()).performItemClick(null, 0, 0);
        picker.findViewById(R.id.header_right_btn).performClick();
        // The picker's result does not reach the publish screen by itself here, so its result code
        // and intent are handed to the publish screen by hand.
        shadowOf(pub).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pub.findViewById(R.id.mianfei_pub_submit).performClick();
        // The screen finishes itself only after the upload succeeds, so isFinishing() doubles as
        // the completion signal.
        waitFor("the upload", pub::isFinishing);
        assertEquals("提交成功", lastToast());

        // The first element of the "mianfei" array is expected to be the post just made, since the
        // list screen below must also show it first.
        JsonObject stored = new JsonParser().parse(call("gengyun/Mianfei/getMfByShequId", "shequid=53"))
                .getAsJsonObject().get("mianfei").getAsJsonArray().get(0).getAsJsonObject();
        // "1" is the id the server holds for the merchant logged in above.
        assertEquals("1", stored.get("shanghuid").getAsString());
        // img1 holds a URL. The download must match the local PNG byte for byte, so the upload
        // must not re-encode the image.
        try (InputStream in = new URL(stored.get("img1").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        MianfeiFuwuActivity services = list(MianfeiFuwuActivity.class);
        // Polls until the first row's title shows the new service, because the list loads in the
        // background.
        waitFor("the new service first", () -> text(services, R.id.mianfeifuwu_sub1).equals("免费理发"));
    }

    @Test
    public void anApprovedMerchantPublishesADiscountAndItIsListed() throws Exception {
        login(2, "hongxing", "123456");
        // Unlike the photo test, no image is attached and both fields are filled at once, so a
        // single submit goes straight to the upload.
        YouhuiPubActivity pub = fill(YouhuiPubActivity.class, "牛奶买一送一", "本周牛奶买一送一。");
        pub.findViewById(R.id.mianfei_pub_submit).performClick();
        waitFor("the upload", pub::isFinishing);
        assertEquals("提交成功", lastToast());
        YouhuiXinxiActivity discounts = list(YouhuiXinxiActivity.class);
        waitFor("the new discount first", () -> text(discounts, R.id.youhuixinxi_sub1).equals("牛奶买一送一"));
        // The existing discount moves to the second row, which shows the new post is put ahead of
        // older ones rather than replacing them.
        assertEquals("鸡蛋特价", text(discounts, R.id.youhuixinxi_sub2));
    }

    @Test
    public void publishingIsRefusedWithoutContentLoginOrApproval() throws Exception {
        // Checks run in order: empty content, then no login, then the server's refusal. Each step
        // fixes only the previous cause.
        YouhuiPubActivity pub = fill(YouhuiPubActivity.class, "新店开业", "");
        pub.findViewById(R.id.mianfei_pub_submit).performClick();
        assertEquals("请输入内容", lastToast());
        ((TextView) pub.findViewById(R.id.mianfei_pub_content)).setText("全场九折。");
        pub.findViewById(R.id.mianfei_pub_submit).performClick();
        // No one is logged in yet, so the local merchant check refuses before any request is sent.
        assertEquals("无法识别商户信息，请重新登录", lastToast());

        // The same screen stays open across the login, so it must read the login state at submit
        // time rather than when it was created.
        login(2, "xinkai", "123456");
        pub.findViewById(R.id.mianfei_pub_submit).performClick();
        // This refusal arrives asynchronously, hence the wait instead of a direct toast check.
        waitFor("the refusal", () -> "提交失败，请稍后重试".equals(lastToast()));
        // On failure the screen stays open so the user can retry.
        assertFalse(pub.isFinishing());
        // The server's discount list for community 53 must not contain the refused title.
        assertFalse(call("gengyun/Youhui/getYhByShequId", "shequid=53").contains("新店开业"));
    }

    /**
     * Depth-first search that returns the first GridView found under v, or null if there is none.
     * The grid is located by type, not by id.
     */
    static GridView findGrid(android.view.View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }
}
