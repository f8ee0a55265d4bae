package com.talratix.ytzzb.zzb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.zzb.activities.LoginActivity;
import com.talratix.zzb.activities.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the zzb part's tests (password 123456); a tall window lays out every list row. */
@Config(qualifiers = "w400dp-h2400dp")
public abstract class ZzbCase extends AppCase {

    @Before
    public void grant() throws Exception {
        grantPermissions();
    }

    /** Logs in on the zzb login screen; returns it (still open when refused). */
    static LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, username);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_confirm).performClick();
        return login;
    }

    /** Logs in as a seeded account and opens the zzb main screen, its menu loaded. */
    static MainActivity main(String username) throws Exception {
        LoginActivity login = login(username, "123456");
        waitFor("login", login::isFinishing);
        MainActivity main = follow(MainActivity.class);
        waitFor("menu", () -> ((ExpandableListView) main.findViewById(R.id.main_list)).getAdapter() != null);
        return main;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static View shown(View root, String text) {
        advance(0);
        return withText(root, text);
    }

    static View shown(Activity a, String text) {
        return shown(a.getWindow().getDecorView(), text);
    }

    /** Taps the shown view with this text: it or its clickable parent, or its row of a list. */
    static void click(View root, String text) {
        View v = shown(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.isClickable()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        advance(0);
    }

    static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** The list row that shows this text, once it is shown. */
    static View row(Activity a, String text) throws Exception {
        waitFor(text, () -> shown(a, text) != null);
        View v = shown(a, text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    static void longPress(Activity a, String text) throws Exception {
        View row = row(a, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        advance(0);
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the latest alert; its listener runs. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        advance(0);
    }

    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** Hands the caller the result the screen it started finished with. */
    static void answer(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }
}
