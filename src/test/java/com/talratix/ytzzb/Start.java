package com.talratix.ytzzb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
 * (texts separated by "|") clicks the shown view with each text in turn (or "#name" the view with
 * that id name, e.g. an icon; "#android:tabs/2" the main screen's third bottom tab), as a user would; a
 * text in a list row clicks that row. The
 * user grants the permissions the app asks for.
 */
public class Start extends AppCase {
    /** The screens under the shown one: a screen that finishes shows the one under it again. */
    private static final java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<>();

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
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            View view = root == null ? null : find(root, text);
            if (view == null) view = find(screen.getWindow().getDecorView(), text);
            if (view == null) throw new AssertionError("no view shows \"" + text + "\"");
            System.out.println(">>> click \"" + text + "\"");
            click(view);
            settle();
            Activity was = screen;
            screen = next(screen);
            if (screen != was && !was.isFinishing()) below.push(was);
            while (screen.isFinishing() && !below.isEmpty()) screen = below.pop();
            show(screen, step++);
        }
    }

    /** The view showing this text, or "#name" the view with that id ("#name/N": its child N; "#android:name" a platform id). */
    private static View find(View root, String text) {
        if (!text.startsWith("#")) return withText(root, text);
        String[] name = text.substring(1).split("/");
        View view = withId(root, root.getResources().getIdentifier(name[0], "id", root.getContext().getPackageName()));
        return view != null && name.length > 1 ? ((ViewGroup) view).getChildAt(Integer.parseInt(name[1])) : view;
    }

    private static View withId(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withId(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view, or the list row that holds it, or its nearest clickable parent. */
    private static void click(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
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
