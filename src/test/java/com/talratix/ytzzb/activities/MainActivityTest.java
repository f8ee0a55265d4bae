/*
 * Starts the main screen with a stored community and the community database. It checks that each
 * of its five bottom tabs shows its fragment, and that back must be pressed twice in a row to
 * leave. storeCommunity is public so LiudongTest can set up the same starting state.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TabWidget;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.fragments.CommunityFragment;
import com.talratix.ytzzb.fragments.DangjianFragment;
import com.talratix.ytzzb.fragments.MessageFragment;
import com.talratix.ytzzb.fragments.NearbyFragment;
import com.talratix.ytzzb.fragments.ToolsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppCase {

    /** A stored community, as the community choice leaves it. */
    public static void storeCommunity() {
        // Writes the street and community names and ids under the depart preferences; commit
        // writes synchronously, so they are stored before the activity starts.
        prefs("depart").edit().putString("jiedao", "向阳").putString("jiedaoid", "7")
                .putString("shequ", "华茂社区").putString("shequid", "53").commit();
    }

    @Test
    public void eachBottomTabShowsItsFragment() throws Exception {
        storeCommunity();
        installCommunityDb();
        grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        Class<?>[] fragments = {DangjianFragment.class, CommunityFragment.class, NearbyFragment.class,
                ToolsFragment.class, MessageFragment.class};
        for (int i = 0; i < 5; i++) {
            tabs.getChildTabViewAt(i).performClick();
            final int tab = i;
            // A tab counts as shown only when realtabcontent holds that tab's fragment class,
            // resumed and with a view.
            waitFor("tab " + i, () -> {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
                return fragments[tab].isInstance(shown) && shown.isResumed() && shown.getView() != null;
            });
            assertTrue(tabs.getChildTabViewAt(i).isSelected());
            advance(1000);
        }
        // The message tab, shown last, must be found under the tag xiaoxi.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("xiaoxi"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        storeCommunity();
        installCommunityDb();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        // The first back only warns with a toast.
        assertEquals("请再按一次退出程序", lastToast());
        // Once first clears after the wait, the next back counts as a first press again and only
        // warns; the back right after it finishes the screen.
        waitFor("the two seconds to pass", () -> !activity.first);
        activity.dispatchKeyEvent(back);
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
