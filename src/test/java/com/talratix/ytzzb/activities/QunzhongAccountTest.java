/*
 * Tests a resident's account: registration from the login screen with the sex and street/community
 * pop-ups, the checks that refuse a registration, and profile edit and display. It reuses
 * PartyMemberAccountTest's helpers, so taps wait for the main looper and pop-ups are picked once
 * their windows show. Results are read on the server through call() and in the "qunzhong" prefs,
 * which stay empty after a refused registration and are cleared again on logout.
 */
package com.talratix.ytzzb.activities;

import static com.talratix.ytzzb.activities.PartyMemberAccountTest.click;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.has;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.pick;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.text;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.toast;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A resident's account: registration with the sex and street/community pop-ups, edit, profile. */
public class QunzhongAccountTest extends AppCase {

    @Test
    public void residentRegistersInAPickedCommunity() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioGroup) login.findViewById(R.id.login_role_layout)).check(R.id.login_role1);
        // With the resident role checked, the register link opens QunzhongRegActivity instead of
        // the party member flow.
        click(login, R.id.login_register);
        QunzhongRegActivity reg = follow(QunzhongRegActivity.class);
        type(reg, R.id.qunzhongreg_username_tv, "chenjing", R.id.qunzhongreg_password_tv, "111111",
                R.id.qunzhongreg_password1_tv, "111111", R.id.qunzhongreg_name_tv, "陈静");
        click(reg, R.id.qunzhongreg_sex_tv);
        // Row 1 of the sex pop-up sets the field to 女.
        pick(() -> reg.sexWindow, 1);
        assertEquals("女", text(reg, R.id.qunzhongreg_sex_tv));
        click(reg, R.id.qunzhongreg_jiedaoshequ_left_layout);
        pick(() -> reg.departWindow, 1);
        // Picking street row 1 fills the community with that street's first community, 东山社区, once
        // its list has loaded.
        waitFor("the street's first community", () -> text(reg, R.id.qunzhongreg_jiedaoshequ_right_text).equals("东山社区"));
        click(reg, R.id.qunzhongreg_jiedaoshequ_right_layout);
        // The community pop-up then lists that street's communities; row 1 replaces the default
        // with 海景社区.
        pick(() -> reg.departWindow, 1);
        assertEquals("海景社区", text(reg, R.id.qunzhongreg_jiedaoshequ_right_text));
        click(reg, R.id.qunzhongreg_confirm);
        waitFor("the registration", reg::isFinishing);
        assertEquals("注册成功", lastToast());
        // Result code 1 tells the caller that registration succeeded.
        assertEquals(1, shadowOf(reg).getResultCode());
        noPasswordInUrls();
        // The server returns the chosen community and sex at login, which shows both were stored.
        has(call("gengyun/User/personLogin", "username=chenjing&password=111111"), "\"shequname\": \"海景社区\"", "\"sex\": \"女\"");
    }

    @Test
    public void registrationNeedsMatchingPasswordsAndAFreeAccount() throws Exception {
        QunzhongRegActivity reg = Robolectric.buildActivity(QunzhongRegActivity.class).setup().get();
        type(reg, R.id.qunzhongreg_username_tv, "liuna", R.id.qunzhongreg_password_tv, "111111",
                R.id.qunzhongreg_password1_tv, "222222");
        click(reg, R.id.qunzhongreg_confirm);
        // Mismatched passwords are caught locally before the community is checked.
        assertEquals("两次输入的密码不符", lastToast());
        type(reg, R.id.qunzhongreg_password1_tv, "111111");
        click(reg, R.id.qunzhongreg_confirm);
        assertEquals("请选择所在社区", lastToast());
        click(reg, R.id.qunzhongreg_jiedaoshequ_left_layout);
        pick(() -> reg.departWindow, 0);
        // Picking a street alone sets currentDepart2 to its first community, which is enough to
        // pass the community check.
        waitFor("the street's first community", () -> reg.currentDepart2 != null);
        click(reg, R.id.qunzhongreg_confirm);
        // liuna already exists, so the server refuses; the screen stays open and nothing is stored
        // in "qunzhong".
        toast("用户名已存在");
        assertTrue(!reg.isFinishing() && prefs("qunzhong").getAll().isEmpty());
    }

    @Test
    public void residentEditsTheProfileAndSeesItMasked() throws Exception {
        login(1, "liuna", "123456");
        // The "modi" extra opens the registration screen in edit mode, filled from the logged-in
        // resident.
        QunzhongRegActivity edit = Robolectric.buildActivity(QunzhongRegActivity.class,
                new Intent().putExtra("modi", true)).setup().get();
        assertEquals("liuna", text(edit, R.id.qunzhongreg_username_tv));
        assertEquals("华茂社区", text(edit, R.id.qunzhongreg_jiedaoshequ_right_text));
        type(edit, R.id.qunzhongreg_tel_tv, "13900000009", R.id.qunzhongreg_work_tv, "华茂小学");
        click(edit, R.id.qunzhongreg_confirm);
        waitFor("the edit", edit::isFinishing);
        assertEquals("修改成功", lastToast());
        // The server must return the new phone at the next login.
        has(call("gengyun/User/personLogin", "username=liuna&password=123456"), "\"tel\": \"13900000009\"");

        QunzhongInfoActivity info = Robolectric.buildActivity(QunzhongInfoActivity.class).setup().get();
        // The profile shows the new phone without a wait, so the edit must also update the stored
        // copy.
        assertEquals("13900000009", text(info, R.id.qunzhonginfo_tel_tv));
        // The ID number is masked the same way as a party member's, keeping the first six and last
        // two digits.
        assertEquals("370602******34", text(info, R.id.qunzhonginfo_idnumber_tv));
        click(info, R.id.qunzhonginfo_confirm);
        // Logout finishes the screen and clears the "qunzhong" prefs.
        assertTrue(info.isFinishing() && prefs("qunzhong").getAll().isEmpty());
    }
}
