/*
 * Tests the group chat reached from the account tab: which users see a group entry, the IM
 * connection after login, the conversation intent that resolves to ConversationActivity, and the
 * members list behind the chat's right button. The RongIM instance persists between tests, so
 * @Before disconnects it and each test waits for CONNECTED itself. A merchant's group target id is
 * "shanghu53" and an admin's is "groupId53"; both lead to the same 华茂社区 group title and members.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

public class GroupChatTest extends AppCase {

    /** A fresh start: the IM not connected yet (the stand-in lives on between tests). */
    @Before
    public void offline() {
        // Without this, a connection left from an earlier test would end the connected wait before
        // this login's own connect.
        RongIM.getInstance().disconnect();
    }

    /** The fifth tab of the main screen (the account), as the logged-in user sees it. */
    static View accountTab() throws Exception {
        MainActivity main = MessageActivityTest.main();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        // The fragment tagged "xiaoxi" is the fifth tab's, and its view exists only after the tab
        // switch is processed.
        waitFor("the account tab", () -> main.getSupportFragmentManager().findFragmentByTag("xiaoxi") != null
                && main.getSupportFragmentManager().findFragmentByTag("xiaoxi").getView() != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("xiaoxi");
        return tab.getView();
    }

    static boolean connected() {
        return RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED;
    }

    /** The chat screen the IM's conversation intent opens (the manifest routes rong:// to it). */
    static ConversationActivity conversation(String targetId) {
        // The chat opens through an implicit intent, so the intent is taken from the started list
        // and resolved through the package manager, as the manifest declares.
        Intent intent = nextStarted();
        assertEquals(targetId, intent.getData().getQueryParameter("targetId"));
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ConversationActivity.class.getName(), to.activityInfo.name);
        // After resolving, the class is set explicitly so Robolectric can build that activity from
        // the same intent.
        return Robolectric.buildActivity(ConversationActivity.class, intent.setClassName(to.activityInfo.packageName, to.activityInfo.name)).setup().get();
    }

    /** The members list opened by the chat's right button: the admin, then the community's approved merchants. */
    static void members(ConversationActivity chat) throws Exception {
        assertEquals("华茂社区交流群", ((TextView) chat.findViewById(R.id.header_title)).getText().toString());
        chat.findViewById(R.id.header_right_btn).performClick();
        // The right button starts ContactsActivity, which is built from the intent that was
        // recorded.
        ActivityController<ContactsActivity> c = Robolectric.buildActivity(ContactsActivity.class, nextStarted()).setup();
        ListView list = c.get().findViewById(R.id.contacts_listview);
        waitFor("the members", () -> list.getAdapter().getCount() == 3);
        String shown = "";
        // getView with no recycled view inflates each row separately, so its texts can be joined.
        for (int i = 0; i < 3; i++) shown += texts(list.getAdapter().getView(i, null, list));
        assertTrue(shown, shown.startsWith("张伟\n社区管理员\n") && shown.contains("红星超市\n华茂路10号\n")
                && shown.contains("华茂饭庄\n华茂路22号\n"));
        // Pausing and resuming makes the screen load its members again.
        c.pause().resume();
        // The wait uses >= so that a list that grew would also end it; the exact check that
        // follows then requires the count to still be 3.
        waitFor("the members again", () -> list.getAdapter().getCount() >= 3);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aMerchantOpensItsGroupAndItsMembers() throws Exception {
        login(2, "hongxing", "123456");
        View tab = accountTab();
        // The merchant's group button is tapped only once the IM is connected.
        waitFor("the IM connected", GroupChatTest::connected);
        tab.findViewById(R.id.shanghuinfo_qun_btn).performClick();
        members(conversation("shanghu53"));
    }

    @Test
    public void aCommunityAdminConnectsAtLoginThenOpensTheGroupWithOneTap() throws Exception {
        login(0, "zhangwei", "123456");
        View qun = accountTab().findViewById(R.id.fragment_userinfo_qun);
        waitFor("the IM connected", GroupChatTest::connected);
        // For an admin the connection starts at login, and a single tap then opens the group.
        qun.performClick();
        members(conversation("groupId53"));
    }

    @Test
    public void aPlainMemberHasNoGroupAndAnUnapprovedMerchantIsRefused() throws Exception {
        login(0, "liqiang", "123456");
        // A plain member's account tab hides the group entry altogether.
        assertEquals(View.GONE, accountTab().findViewById(R.id.fragment_userinfo_qun).getVisibility());
        login(2, "anxin", "123456");
        accountTab().findViewById(R.id.shanghuinfo_qun_btn).performClick();
        // An unapproved merchant's tap is refused with this toast.
        assertEquals("资料尚未通过审核，商户群未开放", lastToast());
    }

    @Test
    public void conversationListAndMerchantChatOpenByTheirIntents() {
        Robolectric.buildActivity(ConversationListActivity.class).setup();
        JiaoliuqunActivity chat = Robolectric.buildActivity(JiaoliuqunActivity.class).setup().get();
        // The merchant chat screen lists the three group kinds in this order.
        assertTrue(texts(chat.getWindow().getDecorView()).startsWith("商户交流群\n社区交流群\n行业交流群\n"));
    }
}
