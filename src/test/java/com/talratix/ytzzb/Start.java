package com.talratix.ytzzb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talratix.ytzzb.activities.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start, as its host does it (run by start.sh, not by the test suite): LaunchActivity
 * from the manifest, its timed steps, then the screen it reaches. Each reached screen's texts are
 * printed and a screenshot written to target/start-N.png. The system property start.clicks
 * (texts separated by "|") clicks the shown view with each text in turn, as a user would. The
 * user grants the permissions the app asks for.
 */
public class Start extends AppCase {

    @Test
    public void run() throws Exception {
        grantPermissions();
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        settle();
        show(screen, 0);
        advance(2000);
        settle();
        advance(2000);
        String clicks = System.getProperty("start.clicks", "");
        int step = 1;
        screen = next(screen);
        show(screen, step++);
        for (String text : clicks.isEmpty() ? new String[0] : clicks.split("\\|")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            if (view == null) view = withText(screen.getWindow().getDecorView(), text);
            if (view == null) throw new AssertionError("no view shows \"" + text + "\"");
            System.out.println(">>> click \"" + text + "\"");
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else view.performClick();
            settle();
            screen = next(screen);
            show(screen, step++);
        }
    }

    /** Lets background requests answer for a moment. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        waitFor("requests", () -> System.currentTimeMillis() > end);
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity current) throws Exception {
        Intent intent = nextStarted();
        if (intent == null || intent.getComponent() == null) return current;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return started;
    }

    private static void show(Activity screen, int step) throws Exception {
        File png = new File("target/start-" + step + ".png");
        screenshot(screen, png);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("=== " + screen.getClass().getSimpleName() + " (" + png + ")");
        System.out.print(texts(screen.getWindow().getDecorView()));
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            System.out.print(texts(dialog.getWindow().getDecorView()));
        }
    }
}
