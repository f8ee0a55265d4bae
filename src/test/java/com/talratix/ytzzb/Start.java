package com.talratix.ytzzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.talratix.ytzzb.activities.LaunchActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start, as its host does it (run by start.sh, not by the test suite): LaunchActivity
 * from the manifest, its timed steps, then the screen it reaches. Each reached screen's texts are
 * printed (with the shown popup, dialog, toast and new notifications) and a screenshot written to
 * target/start-N.png. The system property start.clicks (steps separated by "|") acts as a user
 * would, in turn: a text clicks the shown view with that text, scrolling a list to it ("#name" the
 * view with that id, "#name/N" its child N or a carousel's slide N, "#android:tabs/2" the main
 * screen's third bottom tab); the view or its parent that takes the touch is clicked, else its list
 * row; "~text" long-presses; "#name=text" types into a field; "#back" presses the back key;
 * "#notification" taps the latest notification; "#wait=N" lets N seconds pass; "#push=PAYLOAD"
 * delivers a push; "#restart" starts the app again; "@CLASS?k=v" starts that screen. A first step
 * that the splash shows is taken there. A covered screen is paused and stopped, and restarted (with
 * the result of the one that finished) when it shows again. Started services run. The device
 * grants the permissions the app asks for, knows the Baidu stand-in's location fix and holds three
 * photos.
 */
@Config(qualifiers = "w1080dp-h1920dp", shadows = Start.DeviceGeocoder.class)
public class Start extends AppCase {
    private final Deque<Activity> screens = new ArrayDeque<>();
    private final Map<Activity, Intent> starters = new HashMap<>();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final Map<Integer, String> notified = new HashMap<>();
    private Notification latest;
    private int step, toasts, serviceStarts;

    @Test
    public void run() throws Exception {
        grantPermissions();
        device();
        String clicks = System.getProperty("start.clicks", "");
        List<String> steps = new ArrayList<>(Arrays.asList(clicks.isEmpty() ? new String[0] : clicks.split("\\|")));
        launch(steps);
        update();
        show();
        for (String text : steps) {
            act(text);
            settle();
            update();
            show();
        }
    }

    /** LaunchActivity and its timed steps; a first step that a splash view shows is taken on the way. */
    private void launch(List<String> steps) throws Exception {
        screens.push(open(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)));
        settle();
        show();
        advance(2000);
        if (!steps.isEmpty() && find(screens.peek().getWindow().getDecorView(), steps.get(0)) != null) {
            act(steps.remove(0));
        }
        settle();
        advance(2000);
    }

    private void act(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = screens.peek();
        toasts = ShadowToast.shownToastCount();
        System.out.println(">>> " + text);
        if (text.equals("#back")) {
            View target = popup() != null ? popup().getContentView().getRootView()
                    : dialog() != null ? dialog().getWindow().getDecorView() : null;
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (target != null) target.dispatchKeyEvent(key);
                else screen.dispatchKeyEvent(key);
            }
        } else if (text.equals("#notification")) {
            latest.contentIntent.send();
        } else if (text.startsWith("#wait=")) {
            advance(Long.parseLong(text.substring("#wait=".length())) * 1000);
        } else if (text.startsWith("#push=")) {
            PushManager.transmit(text.substring("#push=".length()));
        } else if (text.equals("#restart")) {
            while (!screens.isEmpty()) leave(screens.pop());
            app.onCreate();
            launch(new ArrayList<String>());
        } else if (text.startsWith("@")) {
            String[] parts = text.substring(1).split("\\?", 2);
            Intent intent = new Intent().setClassName(app, parts[0].startsWith("com.") ? parts[0] : "com.talratix.ytzzb." + parts[0]);
            for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
                intent.putExtra(pair.split("=", 2)[0], pair.split("=", 2)[1]);
            }
            screen.startActivity(intent);
        } else {
            boolean longPress = text.startsWith("~");
            if (longPress) text = text.substring(1);
            String typed = text.contains("=") ? text.substring(text.indexOf('=') + 1) : null;
            if (typed != null) text = text.substring(0, text.indexOf('='));
            View view = null;
            View[] roots = {popup() == null ? null : popup().getContentView().getRootView(),
                    dialog() == null ? null : dialog().getWindow().getDecorView(), screen.getWindow().getDecorView()};
            for (View root : roots) {
                if (view == null && root != null) view = find(root, text);
            }
            for (View root : roots) {
                if (view == null && root != null) view = scrolled(root, root, text);
            }
            if (view == null) throw new AssertionError("no view shows \"" + text + "\"");
            if (typed != null) ((TextView) view).setText(typed);
            else click(view, longPress);
        }
    }

    /** The showing dialog, or null. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The showing popup window, or null. */
    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /**
     * The view showing this text, or "#name" the view with that id ("#name/N": its child N, or a
     * carousel's slide N; "#name/N/inner": the view with id inner in that child, e.g. a list row's
     * check box; "#android:name" a platform id). A carousel named alone gives its shown slide; of
     * several views with the text, the first that takes a touch.
     */
    private static View find(View root, String text) {
        if (!text.startsWith("#")) {
            View touched = withText(root, text, Start::touchable);
            return touched != null ? touched : withText(root, text);
        }
        String[] name = text.substring(1).split("/");
        View view = withId(root, root.getResources().getIdentifier(name[0], "id", root.getContext().getPackageName()));
        if (view instanceof Banner) view = ((Banner) view).getChildAt(0);
        if (view instanceof ViewPager) return slide((ViewPager) view, name.length > 1 ? Integer.parseInt(name[1]) : -1);
        view = view != null && name.length > 1 ? ((ViewGroup) view).getChildAt(Integer.parseInt(name[1])) : view;
        return view != null && name.length > 2 ? withId(view, root.getResources().getIdentifier(name[2], "id", root.getContext().getPackageName())) : view;
    }

    /** Whether the view or a parent takes a touch. */
    private static boolean touchable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.getParent() instanceof AdapterView) return true;
        }
        return false;
    }

    /** The view with this text that a user scrolls a shown list to (null when none holds it). */
    private static View scrolled(View root, View v, String text) {
        if (v == root) layOut(root);
        if (!v.getGlobalVisibleRect(new Rect())) return null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = scrolled(root, ((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        for (int p = 0; v instanceof AbsListView && p < ((AbsListView) v).getCount(); p++) {
            ((AbsListView) v).setSelection(p);
            layOut(root);
            View found = find(v, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The carousel's shown slide, after it shows slide n (n >= 0). */
    private static View slide(ViewPager pager, int n) {
        if (n >= 0) {
            pager.setCurrentItem(n, false);
            layOut(pager.getRootView());
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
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

    /**
     * Clicks (or long-presses) the view as a touch would: the view, or its nearest parent below a
     * list that takes the touch; else the list row that holds it; else the view.
     */
    private static void click(View view, boolean longPress) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (longPress) v.performLongClick();
                else v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (!longPress) list.performItemClick(v, position, list.getItemIdAtPosition(position));
                else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        if (longPress) view.performLongClick();
        else view.performClick();
    }

    /** Lets background requests answer for a moment, and the screen's animations run. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        waitFor("requests", () -> System.currentTimeMillis() > end);
        advance(1000);
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<?> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        starters.put(controller.get(), intent);
        return controller.get();
    }

    /** A screen leaves: paused and stopped where it showed, then destroyed. */
    private void leave(Activity screen) {
        ActivityController<?> controller = controllers.remove(screen);
        if (controller != null && screen == screens.peek()) controller.pause().stop();
        if (controller != null) controller.destroy();
    }

    /**
     * Runs the services the app started; starts the screens it started, pausing and stopping the
     * covered one; drops the finished ones, handing back results, and restarts the one beneath.
     */
    @SuppressWarnings("unchecked")
    private void update() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            ResolveInfo target = intent.getComponent() != null ? null : app.getPackageManager().resolveService(intent, 0);
            if (target != null) intent.setClassName(target.serviceInfo.packageName, target.serviceInfo.name);
            if (intent.getComponent() == null) continue;
            ServiceController<?> service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
                services.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, ++serviceStarts);
        }
        List<Intent> started = new ArrayList<>();
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) started.add(0, intent); // the latest comes first
        for (Intent intent : started) {
            ResolveInfo target = intent.getComponent() != null ? null : app.getPackageManager().resolveActivity(intent, 0);
            if (target != null) intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            if (intent.getComponent() == null) continue;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!screens.isEmpty()) leave(screens.pop());
            }
            Activity below = screens.peek();
            if (below != null) controllers.get(below).pause();
            screens.push(open(intent));
            if (below != null) controllers.get(below).stop();
            settle();
        }
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            Activity done = screens.peek();
            controllers.get(done).pause();
            screens.pop();
            Activity below = screens.peek();
            if (!below.isFinishing()) {
                controllers.get(below).restart();
                try {
                    shadowOf(below).receiveResult(starters.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a result request
                }
                controllers.get(below).resume();
            }
            controllers.remove(done).stop().destroy();
            settle();
            update();
        }
        for (Activity finished : new ArrayList<>(screens)) {
            if (finished.isFinishing() && finished != screens.peek()) {
                screens.remove(finished);
                leave(finished);
            }
        }
    }

    /** A web view's page is not drawn here: its address is printed instead. */
    private static void webPages(View v) {
        if (v instanceof WebView && v.isShown()) System.out.println("[web page " + ((WebView) v).getUrl() + "]");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) webPages(((ViewGroup) v).getChildAt(i));
    }

    private void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = screens.peek();
        if (screen.isFinishing()) {
            System.out.println("=== " + screen.getClass().getSimpleName() + " finished: the app has left");
            return;
        }
        File png = new File("target/start-" + step++ + ".png");
        screenshot(screen, png);
        System.out.println("=== " + screen.getClass().getSimpleName() + " (" + png + ")");
        System.out.print(texts(screen.getWindow().getDecorView()));
        webPages(screen.getWindow().getDecorView());
        if (popup() != null) {
            System.out.println("--- popup");
            System.out.print(texts(popup().getContentView()));
        }
        if (dialog() != null) {
            System.out.println("--- dialog");
            System.out.print(texts(dialog().getWindow().getDecorView()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            Toast toast = ShadowToast.getLatestToast();
            String text = ShadowToast.getTextOfLatestToast();
            System.out.println("--- toast " + (text != null ? text : texts(toast.getView()).trim().replace('\n', ' ')));
            toasts = ShadowToast.shownToastCount();
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            Notification n = posted.getNotification();
            StringBuilder words = new StringBuilder();
            for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
                if (n.extras.getCharSequence(key) != null) words.append(n.extras.getCharSequence(key)).append('\n');
            }
            if (n.contentView != null) words.append(texts(n.contentView.apply(app, new FrameLayout(app))));
            if (!words.toString().equals(notified.put(posted.getId(), words.toString()))) {
                System.out.println("--- notification");
                System.out.print(words);
                latest = n;
            }
        }
    }

    /**
     * The device's state before the app starts: its last known location is the Baidu stand-in's
     * fix, and its Pictures folder holds three photos in plain colours.
     */
    private static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(Double.parseDouble(System.getProperty("stub.location.lat", "37.4637")));
            fix.setLongitude(Double.parseDouble(System.getProperty("stub.location.lng", "121.4479")));
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        int[] colours = {0xFFD32F2F, 0xFF388E3C, 0xFF1976D2};
        for (int i = 0; i < colours.length; i++) {
            Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo" + (i + 1) + ".jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** The device's geocoder: the location fix's point has the stand-in's address (province, city). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Location fix = ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Matcher parts = Pattern.compile("(.*?[省区])?(.*?市)").matcher(System.getProperty("stub.location.addr", "山东省烟台市芝罘区"));
            if (fix == null || fix.getLatitude() != latitude || fix.getLongitude() != longitude || !parts.lookingAt()) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setAdminArea(parts.group(1));
            address.setLocality(parts.group(2));
            return Collections.singletonList(address);
        }
    }
}
