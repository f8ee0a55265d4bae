/*
 * Robolectric tests of the main screen's fifth tab, run against a backing server. They cover
 * logging in there as each of the three roles, refused logins, and the party member's points,
 * ranking, entries and profile edit. They also cover the group chat entry, logout, and the push
 * client id bound to a member. meTab() stores a community, builds the main screen and keeps the
 * tab's root view in the shared field tab, which loginOnTab, text, tap and shown all read. It
 * therefore has to run first, and again whenever a test needs a fresh screen.
 */
package com.talratix.ytzzb.fragments;

import static com.talratix.ytzzb.activities.PartyMemberAccountTest.click;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.has;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.toast;
import static com.talratix.ytzzb.activities.PartyMemberAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.EditUserInfoActivity;
import com.talratix.ytzzb.activities.JifenPaimingActivity;
import com.talratix.ytzzb.activities.MainActivity;
import com.talratix.ytzzb.activities.MessageActivity;
import com.talratix.ytzzb.activities.MyXiangmuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.rong.imkit.RongIM;

/** The fifth tab: the login panel and the three roles' panels; the push client id of a member. */
public class MessageFragmentTest extends AppCase {
    /**
     * Root view of the fifth tab's fragment from the latest meTab() call; every helper finds its
     * views through it.
     */
    private View tab;

    /** Starts the main screen in the community 华茂社区 and shows its fifth tab. */
    private void meTab() throws Exception {
        // Written before MainActivity is built, so the screen starts in this community. Its id 53
        // later shows up in the chat target groupId53.
        prefs("depart").edit().putString("shequid", "53").putString("shequ", "华茂社区")
                .putString("jiedaoid", "7").putString("jiedao", "向阳").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // The tab's fragment may not exist right after the switch, so the test waits for the
        // fragment tagged "xiaoxi" before reading its view.
        waitFor("the fifth tab", () -> main.getSupportFragmentManager().findFragmentByTag("xiaoxi") != null);
        tab = main.getSupportFragmentManager().findFragmentByTag("xiaoxi").getView();
    }

    private void loginOnTab(int radio, String username, String password) {
        // radio picks the role: 0, 1 or 2 checks the matching radio button, and any other value
        // throws ArrayIndexOutOfBoundsException.
        int[] radios = {R.id.login_role0, R.id.login_role1, R.id.login_role2};
        ((RadioGroup) tab.findViewById(R.id.login_role_layout)).check(radios[radio]);
        ((EditText) tab.findViewById(R.id.login_username_tv)).setText(username);
        ((EditText) tab.findViewById(R.id.login_password_tv)).setText(password);
        tap(R.id.login_confirm);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        tab.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return tab.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachRoleLogsInOnTheTabAndSeesItsPanel() throws Exception {
        meTab();
        // While logged out, the tab shows the login panel.
        assertTrue(shown(R.id.fragment_userinfo_nonelayout));
        RongIM.getInstance().disconnect();
        loginOnTab(0, "zhangwei", "123456");
        waitFor("the party member's panel", () -> shown(R.id.fragment_userinfo_dangyuanlayout)
                && text(R.id.fragment_userinfo_name).equals("姓名:张伟"));
        // The member's login stores userid 1 in the "user" preferences.
        assertEquals("1", prefs("user").getString("userid", null));
        assertEquals("登录成功", lastToast());
        tap(R.id.fragment_userinfo_qun);
        // The chat entry starts a conversation whose title is the stored community name followed
        // by 交流群.
        assertEquals("华茂社区交流群", nextStarted().getData().getQueryParameter("title"));

        // Clearing the member's preferences logs out before the next role, and meTab() then
        // rebuilds the screen so the tab is read fresh.
        prefs("user").edit().clear().commit();
        meTab();
        loginOnTab(1, "liuna", "123456");
        waitFor("the resident's panel", () -> shown(R.id.fragment_userinfo_qunzhonglayout)
                && text(R.id.qunzhonginfo_fragment_name_tv).equals("刘娜"));
        // The resident's community line joins the stored street and community with a dash.
        assertEquals("向阳-华茂社区", text(R.id.qunzhonginfo_fragment_shequ_tv));
        // A resident login leaves the member's preferences empty.
        assertTrue(prefs("user").getAll().isEmpty());

        meTab();
        // The resident panel's logout returns to the login panel before the merchant logs in.
        tap(R.id.qunzhonginfo_fragment_logout);
        waitFor("the login panel", () -> shown(R.id.fragment_userinfo_nonelayout));
        loginOnTab(2, "hongxing", "123456");
        waitFor("the merchant's panel", () -> shown(R.id.fragment_userinfo_businesslayout)
                && text(R.id.shanghuinfo_imgtitle).equals("红星超市"));
        // The merchant login stores businessid 1 in the "business" preferences and leaves the
        // "qunzhong" preferences empty.
        assertEquals("1", prefs("business").getString("businessid", null));
        assertTrue(prefs("qunzhong").getAll().isEmpty());
        noPasswordInUrls();
    }

    @Test
    public void refusedLoginShowsTheServersReason() throws Exception {
        meTab();
        loginOnTab(0, "zhangwei", "");
        // An empty password is rejected on the spot: its toast is already there without any wait.
        // The server's refusals below are waited for through toast() instead.
        assertEquals("请输入密码", lastToast());
        loginOnTab(0, "zhangwei", "654321");
        toast("密码错误");
        loginOnTab(2, "nobody", "123456");
        toast("用户名不存在");
        // None of the refused logins stores a member or a merchant.
        assertTrue(prefs("user").getAll().isEmpty() && prefs("business").getAll().isEmpty());
    }

    @Test
    public void partyPanelShowsPointsAndRankAndOpensItsEntries() throws Exception {
        login(0, "liqiang", "123456");
        meTab();
        // All three values come from the server, so they are awaited together: 95 points, 10 this
        // month and rank 2.
        waitFor("points and rank", () -> text(R.id.fragment_userinfo_jifen).equals("95")
                && text(R.id.fragment_userinfo_jifenmonth).equals("10") && text(R.id.fragment_userinfo_jifenpaiming).equals("2"));
        assertEquals("身份证号:370602******34", text(R.id.fragment_userinfo_idnum));

        tap(R.id.fragment_userinfo_jifenpaiminglayout);
        JifenPaimingActivity rank = follow(JifenPaimingActivity.class);
        waitFor("the branch ranking", () -> texts(rank.findViewById(R.id.jifen_geren_list)).contains("李强"));
        // The ranking lists three members, each with a number, a name and points, highest first;
        // the logged-in member 李强 is second.
        assertEquals("1.\n张伟\n120分\n2.\n李强\n95分\n3.\n赵敏\n30分\n", texts(rank.findViewById(R.id.jifen_geren_list)));

        tap(R.id.fragment_userinfo_xiangmu);
        // The project list opens for the logged-in member's id, which is 2 for this account.
        assertEquals("2", follow(MyXiangmuActivity.class).getIntent().getStringExtra("uid"));
        tap(R.id.fragment_userinfo_xiaoxi);
        follow(MessageActivity.class);
        // This member's panel does not show the group chat entry.
        assertTrue(!shown(R.id.fragment_userinfo_qun));
    }

    @Test
    public void profileEditKeepsTheGroupChatAndLogoutShowsTheLoginPanel() throws Exception {
        login(0, "zhangwei", "123456");
        meTab();
        waitFor("the profile", () -> text(R.id.fragment_userinfo_tel).equals("电话:13800000001"));
        tap(R.id.fragment_userinfo_edit);
        EditUserInfoActivity edit = follow(EditUserInfoActivity.class);
        // A 10-digit number fails the check and the edit screen stays open; the 11-digit number
        // below passes.
        type(edit, R.id.edituser_tel_tv, "1391234567");
        click(edit, R.id.edituser_confirm);
        assertEquals("输入的手机号码不合法", lastToast());
        type(edit, R.id.edituser_tel_tv, "13912345678", R.id.edituser_work_tv, "向阳街道办");
        click(edit, R.id.edituser_confirm);
        waitFor("the edit", edit::isFinishing);
        assertEquals("修改成功", lastToast());
        // The panel picks up the edited values after the edit screen finishes, and the server
        // record holds the new number as well.
        waitFor("the new profile", () -> text(R.id.fragment_userinfo_tel).equals("电话:13912345678"));
        assertEquals("单位:向阳街道办", text(R.id.fragment_userinfo_danwei));
        has(call("gengyun/User/getinfo", "name=%E5%BC%A0%E4%BC%9F&zhibuid=1"), "\"tel\": \"13912345678\"");
        assertTrue(shown(R.id.fragment_userinfo_qun));
        // With the chat client disconnected, the first tap only toasts the failure. After
        // advancing 10 ms, the second tap opens the conversation for target groupId53, built from
        // community id 53.
        RongIM.getInstance().disconnect();
        tap(R.id.fragment_userinfo_qun);
        assertEquals("通讯组件初始化失败，请稍后再试", lastToast());
        advance(10);
        tap(R.id.fragment_userinfo_qun);
        assertEquals("groupId53", nextStarted().getData().getQueryParameter("targetId"));

        tap(R.id.fragment_userinfo_logout);
        waitFor("the login panel", () -> shown(R.id.fragment_userinfo_nonelayout));
        // Logout clears the "user" preferences.
        assertTrue(prefs("user").getAll().isEmpty());
    }

    @Test
    public void pushClientIdIsBoundToTheMemberAndSentWithTheNextLogin() throws Exception {
        login(0, "zhangwei", "123456");
        meTab();
        // The client id reaches the "push" preferences some time after login, hence the wait.
        waitFor("the client id", () -> prefs("push").getString("clientid", null) != null);
        String clientId = "\"clientid\": \"" + prefs("push").getString("clientid", null) + "\"";
        has(call("gengyun/User/checklogin", "username=zhangwei&password=123456"), clientId);
        // The other member's server record holds no client id until that member logs in on this
        // device.
        assertTrue(!call("gengyun/User/checklogin", "username=liqiang&password=123456").contains("clientid"));
        prefs("user").edit().clear().commit();
        login(0, "liqiang", "123456");
        // After the next login as liqiang, that member's record carries the same client id.
        has(call("gengyun/User/checklogin", "username=liqiang&password=123456"), clientId);
    }
}
