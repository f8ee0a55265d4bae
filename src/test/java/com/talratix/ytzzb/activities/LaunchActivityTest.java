/*
 * Drives the splash screen with Robolectric and simulated time. A first run moves on to the guide,
 * and a stored community moves on to the main screen instead. A splash stopped during the delay
 * waits until it is resumed. The server ad replaces the default image, saves the banner settings
 * and opens its page when tapped.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchActivityTest extends AppCase {

    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void firstRunShowsVersionAndLeadsToGuide() throws Exception {
        LaunchActivity activity = launch();
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.launch_version)).getText().toString());
        // The clock is moved in two 2000 ms steps, 4000 ms in all, before the guide is expected.
        advance(2000);
        advance(2000);
        follow(GuideActivity.class);
    }

    @Test
    public void storedCommunityLeadsToMain() throws Exception {
        // These are the same four depart keys MainActivityTest.storeCommunity writes; with them
        // present, the splash goes to MainActivity rather than the guide.
        prefs("depart").edit().putString("shequid", "53").putString("shequ", "华茂社区")
                .putString("jiedaoid", "7").putString("jiedao", "向阳").commit();
        launch();
        advance(4000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void leftDuringTheSplashItMovesOnOnlyWhenShownAgain() throws Exception {
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Stopped before the delay ends, the splash must start nothing even after 4000 ms; only
        // after restart and resume does a further 4000 ms lead to the guide.
        c.pause().stop();
        advance(4000);
        assertNull(nextStarted());
        c.restart().resume();
        advance(2000);
        advance(2000);
        follow(GuideActivity.class);
    }

    @Test
    public void serverAdReplacesTheDefaultImageAndSettingsAreSaved() throws Exception {
        LaunchActivity activity = launch();
        ImageView image = activity.findViewById(R.id.launch_image);
        // Both a bitmap drawable and the advLoaded flag are waited for before the saved settings
        // are checked.
        waitFor("the ad image", () -> image.getDrawable() instanceof BitmapDrawable && activity.advLoaded);
        waitFor("the settings", () -> prefs("systemConfig").getInt("showbanner", 0) == 1);
        assertTrue(prefs("systemConfig").getString("banner_linkurl", "").endsWith("banner.html"));
        // After another 2000 ms the image must still be set, and tapping it opens AdvWebActivity
        // with the ad page as its url extra.
        advance(2000);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertEquals("http://127.0.0.1:18765/gengyun/page/adv1.html", follow(AdvWebActivity.class).getIntent().getStringExtra("url"));
    }
}
