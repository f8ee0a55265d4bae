/*
 * Exercises the mobile party members page reached from the main screen's party tab. It covers the
 * paged post list and post details, member login, and creating a post with a photo, a recorded
 * video and scored participants. It also checks the points ranking. Robolectric only records
 * screens started for a result, so started builds such a screen from the caller's pending intent
 * and answer hands its result back. The two must be called in that order for each screen. Views
 * are measured at 1080 by 1920 before text is searched, so only rows a screen of that size lays
 * out are found.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.sdk.android.RecordActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.LiudongUser;
import com.talratix.ytzzb.fragments.LiudongDangyuanFragment;
import com.talratix.ytzzb.widget.WordsNavigation;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;
import com.talratix.ytzzb.widget.photopicker.PhotoPreview;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import cn.jzvd.JZVideoPlayerStandard;

public class LiudongTest extends AppCase {

    /** The party-building tab's last page 流动党员之家, its first posts shown. */
    private static LiudongDangyuanFragment tab() throws Exception {
        // Prepares the same state MainActivityTest gives the main screen: a stored community, the
        // community database and granted permissions.
        MainActivityTest.storeCommunity();
        installCommunityDb();
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment in realtabcontent is kept, because the members page is looked up among its
        // child fragments.
        waitFor("the party tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
        Fragment dangjian = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        tap(main, "流动党员之家");
        // Done only once the page fragment has a view and its post 结对帮扶 is laid out on screen.
        waitFor("the posts", () -> page(dangjian) != null && shows(main, "结对帮扶"));
        return page(dangjian);
    }

    private static LiudongDangyuanFragment page(Fragment dangjian) {
        // Returns the first LiudongDangyuanFragment child that already has a view, or null while
        // none does.
        for (Fragment f : dangjian.getChildFragmentManager().getFragments()) {
            if (f instanceof LiudongDangyuanFragment && f.getView() != null) return (LiudongDangyuanFragment) f;
        }
        return null;
    }

    /** Lays the screen out at the screenshot size and tells whether it shows the text. */
    private static boolean shows(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        // A ListView only creates row views for the rows that fit, so the measured height decides
        // which posts withText can find.
        layout(root, 1920);
        return withText(root, text) != null;
    }

    private static void layout(View v, int height) {
        // Width is fixed at exactly 1080; the height varies so that a list can be made short, as
        // the member list is at 120.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
    }

    private static String screen(Activity a) {
        // Called with an empty text only for its layout pass, so texts reads the screen at the
        // same size.
        shows(a, "");
        return texts(a.getWindow().getDecorView());
    }

    /** Taps the shown text (its nearest clickable parent), then lets the app run. */
    private static void tap(Activity a, String text) {
        assertTrue("no view shows " + text, shows(a, text));
        // Walks up from the text view to its nearest clickable ancestor, since a row's click
        // listener may sit on the row rather than its label; the walk stops at the root, whose
        // parent is not a View.
        View v = withText(a.getWindow().getDecorView(), text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    private static void click(View v) {
        v.performClick();
        // Idling the main looper runs whatever the click posted, so the next step sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void item(AdapterView<?> list, int i) {
        // The row is built fresh from the adapter with no recycled view, and its position doubles
        // as its id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first, checking the view itself before its children; returns the first match, or
        // null.
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Starts the screen the caller started for a result, with its intent. */
    private static <T extends Activity> T started(Activity caller, Class<T> cls) {
        // The intent is peeked, not taken, so answer can later take the same entry and send the
        // result back.
        ShadowActivity.IntentForResult r = shadowOf(caller).peekNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        // The screen is built with the caller's own intent, so it sees the extras the caller set.
        return Robolectric.buildActivity(cls, r.intent).setup().get();
    }

    /** Hands the finished screen's result back to its caller. */
    private static void answer(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        // Delivers the screen's result code and data to the caller as the answer to the recorded
        // request.
        shadowOf(caller).receiveResult(r.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static LiudongLoginActivity loginScreen(LiudongDangyuanFragment tab) {
        click(tab.getView().findViewById(R.id.liudong_create));
        return follow(LiudongLoginActivity.class);
    }

    private static void logIn(LiudongLoginActivity login, String username, String password) {
        type(login, R.id.login_username_tv, username);
        type(login, R.id.login_password_tv, password);
        click(login.findViewById(R.id.login_confirm));
    }

    private static LiudongCreateActivity create() {
        // Gson builds a member with id 1 and 12 points and passes it as the liudong_user extra, so
        // the create screen is tested without logging in.
        LiudongUser user = new Gson().fromJson("{id:'1',name:'王明',jifen:12}", LiudongUser.class);
        return Robolectric.buildActivity(LiudongCreateActivity.class,
                new Intent().putExtra("liudong_user", user)).setup().get();
    }

    /** A photo in the device's Pictures folder, where the photo picker finds it. */
    private static File photo(String name) throws Exception {
        // The Pictures folder is created first in case it does not exist yet; an 8 by 8 PNG is
        // enough for the picker to list.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void pickPhoto(LiudongCreateActivity create) {
        // Cell 0 of the image grid opens the picker; cell 0 of the picker's grid is ticked, and
        // the header's right button confirms.
        item(create.findViewById(R.id.liudong_create_imagegrid), 0);
        PhotoPicker picker = started(create, PhotoPicker.class);
        item(find(picker.getWindow().getDecorView(), GridView.class), 0);
        click(picker.findViewById(R.id.header_right_btn));
        answer(create, picker);
    }

    /** The member list the create screen opens for the participants, loaded. */
    private static LiudongSelectUserActivity members(LiudongCreateActivity create) throws Exception {
        click(create.findViewById(R.id.liudong_canyu));
        LiudongSelectUserActivity select = started(create, LiudongSelectUserActivity.class);
        // A set adapter marks the members as loaded; the empty-text layout pass then creates the
        // rows that box and tap look for.
        waitFor("the members", () -> select.liudongselectList.getAdapter() != null);
        shows(select, "");
        return select;
    }

    private static CheckBox box(LiudongSelectUserActivity select, String name) {
        // The checkbox is looked up in the row holding the name, through the name view's parent.
        return ((View) withText(select.liudongselectList, name).getParent()).findViewById(R.id.select_checkbox);
    }

    /** Ticks the members, picks the score from the popup and taps 完成. */
    private static void choose(LiudongCreateActivity create, LiudongSelectUserActivity select, int score, String... names) {
        for (String name : names) click(box(select, name));
        click(select.findViewById(R.id.liudongselect_jifen));
        // The score popup is found as the application's latest popup window; its list starts at 1,
        // so score 2 is position 1.
        item((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), score - 1);
        assertTrue(shows(select, "积分：" + score + "分"));
        tap(select, "完成");
        answer(create, select);
    }

    @Test
    public void pageListsPostsAndAPostShowsPhotosVideoAndLiveLink() throws Exception {
        LiudongDangyuanFragment tab = tab();
        Activity main = tab.getActivity();
        assertTrue(shows(main, "流动党员之家成立"));
        // Posts show title then time, newest first.
        assertTrue(screen(main).contains("结对帮扶\n2024-04-15 09:30:00\n主题党日直播\n2024-04-10 15:00:00\n党课学习\n"));
        assertFalse(shows(main, "防汛志愿服务"));
        ((TwinklingRefreshLayout) tab.getView().findViewById(R.id.liudong_refreshlayout)).startLoadMore();
        // startLoadMore asks the refresh layout for the next page, and the post 社区环境清扫 from that
        // page must then be laid out.
        waitFor("the next page", () -> shows(main, "社区环境清扫"));
        assertTrue(screen(main).contains("党课学习\n2024-03-20 19:00:00\n义务植树\n"));

        tap(main, "主题党日直播");
        LiudongItemDetailActivity detail = follow(LiudongItemDetailActivity.class);
        assertTrue(screen(detail).startsWith("活动\n主题党日直播\n上传时间：2024-04-10\n在外地的党员一起观看主题党日。\n视频\n观看直播\n"));
        GridView photos = detail.findViewById(R.id.liudong_detail_imagegrid);
        // Three photos are in the grid; opening the second shows 2/3, its position counted from 1.
        assertEquals(3, photos.getCount());
        item(photos, 1);
        PhotoPreview preview = follow(PhotoPreview.class);
        assertTrue(screen(preview).contains("2/3"));
        click(detail.findViewById(R.id.liudong_detail_video));
        // The player's URL is the test server address followed by the post's video path.
        assertEquals(SERVER + "files/liudong_6.mp4", find(detail.getWindow().getDecorView(), JZVideoPlayerStandard.class).getCurrentUrl());
        detail.onBackPressed();
        click(detail.findViewById(R.id.liudong_detail_liveurl));
        WebActivity web = follow(WebActivity.class);
        assertEquals("http://live.example/room/6", web.getIntent().getStringExtra("url"));
        assertTrue(screen(web).startsWith("直播"));

        tap(main, "党课学习");
        // A post without a video or a live link shows only its header, title, date and text.
        assertEquals("活动\n党课学习\n上传时间：2024-03-20\n线上集中学习党章。\n", screen(follow(LiudongItemDetailActivity.class)));
    }

    @Test
    public void memberLogsInToPostAndIsRemembered() throws Exception {
        LiudongDangyuanFragment tab = tab();
        LiudongLoginActivity login = loginScreen(tab);
        assertEquals("", ((EditText) login.findViewById(R.id.login_username_tv)).getText().toString());
        logIn(login, "lihua", "123456");
        waitFor("the login", login::isFinishing);
        noPasswordInUrls();
        LiudongCreateActivity create = follow(LiudongCreateActivity.class);
        // The logged-in member, id 2, reaches the create screen as liudongUser.
        assertEquals("2", create.liudongUser.getId());
        assertEquals("李华", create.liudongUser.getName());

        LiudongLoginActivity again = loginScreen(tab);
        // A second visit prefills both fields from the first login, password included.
        assertEquals("lihua", ((EditText) again.findViewById(R.id.login_username_tv)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.login_password_tv)).getText().toString());
    }

    @Test
    public void postWithPhotoVideoAndParticipantsIsListedAndPointsGrow() throws Exception {
        // The photo is written before the picker opens so that the picker can list it.
        photo("p1.png");
        LiudongDangyuanFragment tab = tab();
        LiudongLoginActivity login = loginScreen(tab);
        logIn(login, "wangming", "123456");
        waitFor("the login", login::isFinishing);
        LiudongCreateActivity create = follow(LiudongCreateActivity.class);
        type(create, R.id.liudong_create_title, "清明祭扫");
        type(create, R.id.liudong_create_content, "到烈士陵园祭扫。");
        type(create, R.id.liudong_create_liveurl, "http://live.example/room/9");
        pickPhoto(create);
        // After one photo is picked, the grid holds two cells.
        assertEquals(2, ((GridView) create.findViewById(R.id.liudong_create_imagegrid)).getCount());

        item(create.findViewById(R.id.liudong_create_videogrid), 0);
        RecordActivity recorder = started(create, RecordActivity.class);
        tap(recorder, "录制");
        answer(create, recorder);
        // Tapping 录制 and handing the recorder's result back leaves exactly one selected video.
        assertEquals(1, create.selectedVideos.size());

        LiudongSelectUserActivity select = members(create);
        // Members are listed under letter headers in the order 陈刚, 李华, 刘洋, 王明, 张丽, 赵敏.
        assertEquals("参与人员\n完成\n请选择积分\nC\n陈刚\nL\n李华\n刘洋\nW\n王明\nZ\n张丽\n赵敏\n", screen(select));
        WordsNavigation words = select.findViewById(R.id.liudongselect_words);
        ListView list = select.liudongselectList;
        layout(list, 120);  // short, so the jump to 王明 shows
        // A touch five eighths of the way down the letter bar must scroll the list so that
        // position 3 is first; 王明 is the fourth member listed. The list is laid out again so the
        // new first position takes effect.
        words.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, words.getHeight() * 5 / 8f, 0));
        layout(list, 120);
        assertEquals(3, list.getFirstVisiblePosition());
        shows(select, "");
        choose(create, select, 2, "李华", "张丽");
        // Two members at 2 points each show on the participant button as the count and the score.
        assertEquals("已选2人    积分2分", ((TextView) create.findViewById(R.id.liudong_canyu)).getText().toString());

        click(create.findViewById(R.id.liudong_confirm));
        // On success the toast shows and the create screen closes, and the page list then shows
        // the new post.
        waitFor("the post sent", () -> "提交成功".equals(lastToast()) && create.isFinishing());
        waitFor("the list shows it", () -> shows(tab.getActivity(), "清明祭扫"));
        // The saved post is read back from page 1 of getlist, where it comes first, to check what
        // was uploaded.
        JsonObject post = new JsonParser().parse(call("gengyun/Liudong/getlist", "p=1")).getAsJsonObject()
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("到烈士陵园祭扫。", post.get("content").getAsString());
        // The publish date is today's date, from joda LocalDate, followed by a space and a time.
        assertTrue(post.get("pubDate").getAsString().startsWith(LocalDate.now() + " "));
        assertEquals("http://live.example/room/9", post.get("zhibo").getAsString());
        assertTrue(post.get("img1").getAsString().endsWith("p1.png"));
        assertTrue(post.get("video").getAsString().endsWith(".mp4"));

        click(tab.getView().findViewById(R.id.liudong_jifen));
        LiudongJifenActivity points = follow(LiudongJifenActivity.class);
        waitFor("the points", () -> shows(points, "32分"));
        // Compared with pointsRankMembersHighestFirst, 张丽 goes from 30 to 32 and 李华 from 9 to 11,
        // the 2 points the post gave each, which leaves 李华 below 王明's 12.
        assertTrue(screen(points).contains("1.\n张丽\n32分\n2.\n赵敏\n21分\n3.\n王明\n12分\n4.\n李华\n11分\n"));
    }

    @Test
    public void pointsRankMembersHighestFirst() throws Exception {
        LiudongDangyuanFragment tab = tab();
        click(tab.getView().findViewById(R.id.liudong_jifen));
        LiudongJifenActivity points = follow(LiudongJifenActivity.class);
        // The loading text disappears once the ranking has arrived.
        waitFor("the points", () -> !shows(points, "正在加载..."));
        // All six members are listed by points, highest first and numbered from 1, down to one
        // with 0 points.
        assertEquals("活动积分\n1.\n张丽\n30分\n2.\n赵敏\n21分\n3.\n王明\n12分\n4.\n李华\n9分\n5.\n陈刚\n5分\n6.\n刘洋\n0分\n",
                screen(points));
    }

    @Test
    public void loginIsRefusedWithAWrongPasswordOrEmptyFields() throws Exception {
        LiudongLoginActivity login = Robolectric.buildActivity(LiudongLoginActivity.class).setup().get();
        // An empty username and then an empty password are refused at once, since their toasts are
        // read without waiting. A wrong password and an unknown user are refused through a reply,
        // so those toasts are waited for.
        click(login.findViewById(R.id.login_confirm));
        assertEquals("请输入账号", lastToast());
        logIn(login, "wangming", "");
        assertEquals("请输入密码", lastToast());
        logIn(login, "wangming", "654321");
        waitFor("the refusal", () -> "密码错误".equals(lastToast()));
        logIn(login, "nobody", "123456");
        waitFor("the refusal", () -> "用户名不存在".equals(lastToast()));
        assertFalse(login.isFinishing());
        // No refused login leaves a username in the liudong_user preferences.
        assertNull(prefs("liudong_user").getString("username", null));
        click(login.findViewById(R.id.login_register));
        assertTrue(login.isFinishing());
    }

    @Test
    public void postIsRefusedUntilCompleteAndAFailedUploadKeepsTheScreen() throws Exception {
        grantPermissions();
        File photo = photo("p2.png");
        // Built with a ready-made member, so no login is needed.
        LiudongCreateActivity create = create();
        View confirm = create.findViewById(R.id.liudong_confirm);
        // Missing parts are refused in turn: the title, then the content, the photo and the
        // participants. A video is not required, since the upload below runs without one.
        click(confirm);
        assertEquals("请输入标题", lastToast());
        type(create, R.id.liudong_create_title, "清明祭扫");
        click(confirm);
        assertEquals("请输入内容", lastToast());
        type(create, R.id.liudong_create_content, "祭扫");
        click(confirm);
        assertEquals("请选择照片", lastToast());
        pickPhoto(create);
        click(confirm);
        assertEquals("请选择参与党员和积分", lastToast());

        item(create.findViewById(R.id.liudong_create_videogrid), 0);
        RecordActivity recorder = started(create, RecordActivity.class);
        // Finishing the recorder without a result counts as a cancelled recording.
        recorder.finish();
        answer(create, recorder);
        assertEquals("视频拍摄已取消", lastToast());

        choose(create, members(create), 1, "李华");
        // With the picked photo deleted, the upload fails, the screen stays open and the server
        // list has no such post.
        assertTrue(photo.delete());
        click(confirm);
        waitFor("the failure", () -> "网络连接失败，请重试".equals(lastToast()));
        assertFalse(create.isFinishing());
        assertFalse(call("gengyun/Liudong/getlist", "p=1").contains("清明祭扫"));
    }

    @Test
    public void backWhileTheMembersLoadLeavesTheScreen() throws Exception {
        // Back is tapped while the member list is still loading, and the screen is destroyed at
        // once.
        ActivityController<LiudongSelectUserActivity> screen = Robolectric.buildActivity(LiudongSelectUserActivity.class).setup();
        click(screen.get().findViewById(R.id.header_left_btn));
        screen.pause().stop().destroy();
        // One second of wall-clock time passes so that any late reply and sorting run after the
        // destroy.
        long end = System.currentTimeMillis() + 1000;
        waitFor("the members' reply and sorting", () -> System.currentTimeMillis() > end);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void participantsNeedAScoreAndAMemberAndBackKeepsTheChoice() throws Exception {
        LiudongSelectUserActivity select = Robolectric.buildActivity(LiudongSelectUserActivity.class).setup().get();
        waitFor("the members", () -> select.liudongselectList.getAdapter() != null);
        // Tapping 完成 with no score picked is refused first.
        tap(select, "完成");
        assertEquals("请选择积分", lastToast());

        LiudongCreateActivity create = create();
        choose(create, members(create), 2, "李华", "张丽");
        // Reopening the member list keeps the earlier score and ticks.
        LiudongSelectUserActivity again = members(create);
        assertTrue(shows(again, "积分：2分"));
        for (String name : new String[]{"李华", "张丽"}) {
            assertTrue(box(again, name).isChecked());
            // Unticking both members leaves a score with no member, which 完成 refuses.
            click(box(again, name));
        }
        tap(again, "完成");
        assertEquals("请选择参与党员", lastToast());
        // Leaving with the header's back button keeps the create screen's earlier choice of 2
        // members at 2 points.
        click(again.findViewById(R.id.header_left_btn));
        answer(create, again);
        assertEquals("已选2人    积分2分", ((TextView) create.findViewById(R.id.liudong_canyu)).getText().toString());
    }
}
