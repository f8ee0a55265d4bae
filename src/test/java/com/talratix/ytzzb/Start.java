package com.talratix.ytzzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talratix.ytzzb.activities.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's start, as its host does it (run by start.sh, not by the test suite): LaunchActivity
 * from the manifest, its timed steps, then the screen it reaches. Each reached screen's texts are
 * printed and a screenshot written to target/start-N.png. The system property start.clicks
 * (texts separated by "|") clicks the shown view with each text in turn (or "#name" the view with
 * that id name, e.g. an icon; "#android:tabs/2" the main screen's third bottom tab), as a user would; a
 * text in a list row clicks that row; "#name=text" types the text into that field; "#back"
 * presses back. A screen that finishes hands its result back to the one beneath it. The user
 * grants the permissions the app asks for.
 */
public class Start extends AppCase {
    private final Deque<Activity> screens = new ArrayDeque<>();
    private final Map<Activity, Intent> starters = new HashMap<>();
    private int step;

    @Test
    public void run() throws Exception {
        grantPermissions();
        screens.push(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        settle();
        show();
        advance(2000);
        settle();
        advance(2000);
        String clicks = System.getProperty("start.clicks", "");
        update();
        show();
        for (String text : clicks.isEmpty() ? new String[0] : clicks.split("\\|")) {
            Activity screen = screens.peek();
            if (text.equals("#back")) {
                System.out.println(">>> back");
                screen.onBackPressed();
            } else {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
                String typed = text.contains("=") ? text.substring(text.indexOf('=') + 1) : null;
                if (typed != null) text = text.substring(0, text.indexOf('='));
                View view = root == null ? null : find(root, text);
                if (view == null) view = find(screen.getWindow().getDecorView(), text);
                if (view == null) throw new AssertionError("no view shows \"" + text + "\"");
                if (typed != null) {
                    ((TextView) view).setText(typed);
                    continue;
                }
                System.out.println(">>> click \"" + text + "\"");
                click(view);
            }
            settle();
            update();
            show();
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

    /** Lets background requests answer for a moment, and the screen's animations run. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        waitFor("requests", () -> System.currentTimeMillis() > end);
        advance(1000);
    }

    /** Starts the screens the app started and drops the finished ones, handing back results. */
    @SuppressWarnings("unchecked")
    private void update() throws Exception {
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            ResolveInfo target = intent.getComponent() != null ? null
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (target != null) intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            if (intent.getComponent() == null) continue;
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity started = Robolectric.buildActivity(cls, intent).setup().get();
            starters.put(started, intent);
            screens.push(started);
            settle();
        }
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            Activity done = screens.pop();
            Activity below = screens.peek();
            if (!below.isFinishing() && starters.containsKey(done)) {
                try {
                    shadowOf(below).receiveResult(starters.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a result request
                }
                settle();
                update();
            }
        }
        screens.removeIf(a -> a.isFinishing() && a != screens.peek());
    }

    /** A web view's page is not drawn here: its address is printed instead. */
    private static void webPages(View v) {
        if (v instanceof WebView && v.isShown()) System.out.println("[web page " + ((WebView) v).getUrl() + "]");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) webPages(((ViewGroup) v).getChildAt(i));
    }

    private void show() throws Exception {
        Activity screen = screens.peek();
        File png = new File("target/start-" + step++ + ".png");
        screenshot(screen, png);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("=== " + screen.getClass().getSimpleName() + " (" + png + ")");
        System.out.print(texts(screen.getWindow().getDecorView()));
        webPages(screen.getWindow().getDecorView());
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            System.out.print(texts(dialog.getWindow().getDecorView()));
        }
    }
}
