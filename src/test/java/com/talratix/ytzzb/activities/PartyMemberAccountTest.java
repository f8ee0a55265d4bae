/*
 * Tests a party member's account screens against the stub server. The static helpers are shared
 * with other tests: type() fills fields, click() taps after the main looper idles, toast() and
 * next() wait on asynchronous answers, and pick() chooses a drop-down row. Registration runs in
 * two steps, an identity check and then EditUserInfoActivity, which register() fills. Each
 * finished screen's result is handed to its caller by hand, so the chain of screens closes in
 * order. The later tests cover local validation before any request, server refusals that keep the
 * screen open, and a logout that clears the "user" prefs.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/** A party member's account: registration (both flows), password reset and the profile screen. */
public class PartyMemberAccountTest extends AppCase {

    /** id, text, id, text... */
    public static void type(Activity a, Object... idsAndTexts) {
        // The arguments must alternate an Integer id and a String and be even in number. An odd
        // count fails on the missing text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** A tap, once earlier taps have settled (ButterKnife drops quick repeats). */
    public static void click(Activity a, int id) {
        // Runs every queued main-thread task first, including work posted by the previous tap.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void toast(String text) throws Exception {
        // For toasts raised after a background reply; synchronous checks read lastToast()
        // directly.
        waitFor(text, () -> text.equals(lastToast()));
    }

    public static void has(String reply, String... parts) {
        // The whole reply is the failure message, so a missing part shows what the server actually
        // sent.
        for (String part : parts) assertTrue(reply, reply.contains(part));
    }

    /** The screen the app starts next, once its background request has answered. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        // Polls until some activity has been started, then lets follow() take it as cls.
        waitFor(cls.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow(cls);
    }

    /** Picks a row of the drop-down list the screen shows once its list has loaded. */
    public static void pick(Supplier<PopupWindow> window, int row) throws Exception {
        // The supplier is read again on each poll, because the screen creates its window only
        // after the list loads. The row position also serves as the item id.
        waitFor("the list", () -> window.get() != null && window.get().isShowing());
        ((ListView) window.get().getContentView()).performItemClick(null, row, row);
    }

    /** Fills the second step (EditUserInfoActivity) and submits it. */
    private EditUserInfoActivity register(String username) throws Exception {
        // Branch and committee are filled from the member found in the first step, so they are
        // checked before typing.
        EditUserInfoActivity edit = next(EditUserInfoActivity.class);
        assertEquals("华茂社区第一党支部", text(edit, R.id.edituser_zhibu_tv));
        assertEquals("向阳街道党工委", text(edit, R.id.edituser_gongwei_tv));
        type(edit, R.id.edituser_username_tv, username, R.id.edituser_password_tv, "111111", R.id.edituser_tel_tv,
                "13800000004", R.id.edituser_work_tv, "向阳小学", R.id.edituser_address_tv, "华茂社区5号楼");
        // Returns without waiting, because callers expect either success or a refusal toast.
        click(edit, R.id.edituser_confirm);
        return edit;
    }

    @Test
    public void registersFromTheLoginScreenAndThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_register);
        DangyuanRegistActivity check = follow(DangyuanRegistActivity.class);
        type(check, R.id.dangyuanregister_useridnumber_tv, "370602199505051234", R.id.dangyuanregister_username_tv, "赵敏");
        click(check, R.id.dangyuanregister_confirm);
        EditUserInfoActivity edit = register("zhaomin");
        waitFor("the registration", edit::isFinishing);
        noPasswordInUrls();
        assertEquals("注册成功", lastToast());
        assertEquals("4", prefs("user").getString("userid", null));
        // No result intent is passed. The result code alone makes the identity screen finish, and
        // its own code then closes the login screen.
        shadowOf(check).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        assertTrue(check.isFinishing());
        shadowOf(login).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), null);
        assertTrue(login.isFinishing());

        // The stored login is cleared so the next login must work with the new account's own
        // password.
        prefs("user").edit().clear().commit();
        login(0, "zhaomin", "111111");
        // The phone typed at registration is stored with the new login.
        assertEquals("13800000004", prefs("user").getString("tel", null));
    }

    @Test
    public void registrationRefusals() throws Exception {
        DangyuanRegistActivity check = Robolectric.buildActivity(DangyuanRegistActivity.class).setup().get();
        type(check, R.id.dangyuanregister_username_tv, "赵敏");
        // An empty ID number is caught locally, so the toast is there right after the tap.
        click(check, R.id.dangyuanregister_confirm);
        assertEquals("请输入身份证号", lastToast());
        type(check, R.id.dangyuanregister_useridnumber_tv, "370602199505059999");
        click(check, R.id.dangyuanregister_confirm);
        // The ID number is unknown to the server, so the refusal arrives asynchronously.
        toast("未找到该党员信息，请联系所在支部");
        type(check, R.id.dangyuanregister_username_tv, "赵敏", R.id.dangyuanregister_useridnumber_tv, "370602199505051234");
        click(check, R.id.dangyuanregister_confirm);
        EditUserInfoActivity edit = register("liqiang");
        // liqiang is already taken, so the edit step stays open and nothing is stored in "user".
        toast("用户名已存在");
        assertTrue(!edit.isFinishing() && prefs("user").getAll().isEmpty());
    }

    @Test
    public void olderFlowPicksCommitteeAndBranch() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.register_depart1);
        // Row 0 of each drop-down is the only committee and branch the test needs, and the second
        // list depends on the first choice.
        pick(() -> reg.departWindow, 0);
        assertEquals("向阳街道党工委", text(reg, R.id.register_depart1_tv));
        click(reg, R.id.register_depart2);
        pick(() -> reg.departWindow, 0);
        assertEquals("华茂社区第一党支部", text(reg, R.id.register_depart2_tv));
        type(reg, R.id.register_username_tv, "赵敏");
        click(reg, R.id.register_confirm);
        EditUserInfoActivity edit = register("zhaomin");
        waitFor("the registration", edit::isFinishing);
        // Result code 1 is the value this older flow accepts as a finished registration.
        shadowOf(reg).receiveResult(edit.getIntent(), 1, null);
        assertTrue(reg.isFinishing());
        // The server lists the new account under id 4, the same id the other registration flow
        // gets.
        has(call("gengyun/User/checklogin", "username=zhaomin&password=111111"), "\"id\": \"4\"");
    }

    @Test
    public void forgottenPasswordIsReplacedForAMemberAndAMerchant() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_forget);
        ForgetActivity forget = follow(ForgetActivity.class);
        type(forget, R.id.forget_username_tv, "zhangwei", R.id.forget_idnum_tv, "370602198001011234", R.id.forget_pwd_tv, "654321");
        click(forget, R.id.forget_confirm);
        waitFor("the reset", forget::isFinishing);
        noPasswordInUrls();
        assertEquals("密码修改成功，请使用新密码登录", lastToast());
        // After the reset the old password is refused with the wrong-password message.
        has(call("gengyun/User/checklogin", "username=zhangwei&password=123456"), "密码错误");
        login(0, "zhangwei", "654321");
        assertEquals("1", prefs("user").getString("userid", null));

        ForgetActivity shop = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        ((RadioGroup) shop.findViewById(R.id.forget_role_layout)).check(R.id.forget_role2);
        // Choosing the merchant role hides the ID-number field. The merchant reset instead needs a
        // shop name and phone.
        assertEquals(View.GONE, shop.findViewById(R.id.forget_idnum).getVisibility());
        type(shop, R.id.forget_username_tv, "hongxing", R.id.forget_pwd_tv, "654321");
        click(shop, R.id.forget_confirm);
        assertEquals("请输入店名", lastToast());
        type(shop, R.id.forget_dianming_tv, "红星超市", R.id.forget_tel_tv, "0535-6600999");
        click(shop, R.id.forget_confirm);
        // The shop name matches but the phone does not, so the server refuses; only the corrected
        // phone passes.
        toast("账号信息不符，无法修改密码");
        type(shop, R.id.forget_tel_tv, "0535-6600101");
        click(shop, R.id.forget_confirm);
        waitFor("the reset", shop::isFinishing);
        has(call("gengyun/Shanghu/checklogin", "username=hongxing&password=654321"), "\"status\": 1");
    }

    @Test
    public void profileScreenShowsTheProfileOrTheStoredCopyAndLogsOut() throws Exception {
        login(0, "zhangwei", "123456");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor("the profile", () -> text(info, R.id.userinfo_username_tv).equals("zhangwei"));
        // The ID number is masked to its first six and last two digits: 370602198001011234 becomes
        // 370602******34.
        assertEquals("370602******34", text(info, R.id.userinfo_idnumber_tv));
        // With branch id 9 stored, the next profile fetch ends in the failure toast, yet the
        // screen still shows the stored masked number.
        prefs("user").edit().putString("zhibuid", "9").commit();
        UserInfoActivity cached = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        toast("获取个人信息失败");
        assertEquals("370602******34", text(cached, R.id.userinfo_idnumber_tv));
        // Only the next getinfo request fails. The screen then fills every field, the branch name
        // included, from the stored copy.
        failNext("gengyun/User/getinfo");
        UserInfoActivity offline = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor("the stored copy", () -> !text(offline, R.id.userinfo_username_tv).isEmpty());
        assertEquals("370602******34", text(offline, R.id.userinfo_idnumber_tv));
        assertEquals("华茂社区第一党支部", text(offline, R.id.userinfo_zhibu_tv));
        // Logout both closes the screen and empties the "user" prefs.
        click(cached, R.id.userinfo_confirm);
        assertTrue(cached.isFinishing() && prefs("user").getAll().isEmpty());
    }
}
