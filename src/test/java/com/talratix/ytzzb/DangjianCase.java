package com.talratix.ytzzb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.talratix.ytzzb.activities.MainActivity;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.entities.NewsDetail;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the party-building tab's tests: its pages as a user reaches them, list rows, alerts, web views. */
public abstract class DangjianCase extends AppCase {
    public static ActivityController<MainActivity> main;

    /** The community the first run leaves stored: 华茂社区 (53) in 向阳 (7). */
    public static void storeCommunity() {
        prefs("depart").edit().putString("jiedao", "向阳").putString("jiedaoid", "7")
                .putString("shequ", "华茂社区").putString("shequid", "53").commit();
    }

    /** The main screen started with the stored community (stored here if none is), and its party-building sub-tab chosen. */
    public static <T extends Fragment> T page(String tab, Class<T> type) throws Exception {
        if (!prefs("depart").contains("shequid")) storeCommunity();
        installCommunityDb();
        grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        withText(main.get().getWindow().getDecorView(), tab).performClick();
        List<T> found = new ArrayList<>();
        waitFor(tab, () -> {
            for (Fragment f : main.get().getSupportFragmentManager().findFragmentByTag("dangjian").getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The shown texts of each data row of a list (headers and footers left out). */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /** The list position of the row whose first shown text is this title. */
    public static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).startsWith(title + "\n")) return i;
        }
        fail("no row shows " + title);
        return -1;
    }

    /** Taps the row whose first shown text is this title. */
    public static void clickRow(ListView list, String title) {
        int i = position(list, title);
        list.performItemClick(null, i, list.getItemIdAtPosition(i));
    }

    /** Answers the alert shown last, after checking its message, with one of its buttons. */
    public static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || !message.equals(String.valueOf(shadowOf(dialog).getMessage()))) {
            fail("no alert \"" + message + "\", last: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What an X5 web view of the screen was handed (loaded url, JS objects). */
    public static ShadowWebView web(Activity screen, int id) {
        return shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(id)).getView());
    }

    /** The article screen the app started last, once its article is handed to mobile.html. */
    public static NewsDetailActivity article() throws Exception {
        NewsDetailActivity screen = follow(NewsDetailActivity.class);
        waitFor("the article", () -> news(screen) != null);
        return screen;
    }

    /** The article object mobile.html reads as "news". */
    public static NewsDetail news(Activity screen) {
        return (NewsDetail) web(screen, R.id.newsdetail_webview).getJavascriptInterface("news");
    }
}
