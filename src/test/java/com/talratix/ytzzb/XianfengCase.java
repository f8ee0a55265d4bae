package com.talratix.ytzzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Helpers of the red pioneers tests: screens started by intent, list rows, alerts. */
public abstract class XianfengCase extends AppCase {

    /** The community the community choice leaves stored: 华茂社区 in 向阳 (street 7). */
    public static void storeCommunity() {
        prefs("depart").edit().putString("jiedao", "向阳").putString("jiedaoid", "7")
                .putString("shequ", "华茂社区").putString("shequid", "53").commit();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until every request the app sent has answered and its reply was handled. */
    public static void answered() throws Exception {
        waitFor("the app's requests", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays
                .stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("com.talratix.ytzzb.http."))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown texts of each data row of a list (without an XListView's header and footer). */
    public static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        int skip = adapter instanceof HeaderViewListAdapter ? 1 : 0;
        List<String> rows = new ArrayList<>();
        for (int i = skip; adapter != null && i < adapter.getCount() - skip; i++) {
            rows.add(texts(adapter.getView(i, null, list)).trim());
        }
        return rows;
    }

    /** Taps the row that shows this text. */
    public static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** Taps the load-more footer of an XListView. */
    public static void loadMore(ListView list) {
        ListAdapter adapter = list.getAdapter();
        ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    public static void click(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        if (view == null) fail("no view shows " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The shown alert, after checking its message. */
    public static AlertDialog alert(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
