package com.talratix.ytzzb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talratix.ytzzb.activities.LoginActivity;
import com.talratix.ytzzb.utils.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's tests: the backend stand-in (stubs/server) up on 127.0.0.1 and reset to its
 * seed data before each test, the outside hosts reached through it as a proxy, and helpers to run
 * the main looper until the app's background requests have answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    public static final int PORT = 18765;
    public static final String SERVER = "http://127.0.0.1:" + PORT + "/";

    /** Each URL the app and the tests have opened since the test began, as a proxy is chosen for it. */
    public static final List<URI> OPENED = new CopyOnWriteArrayList<>();

    @Before
    public void backend() throws Exception {
        startServer();
        final ProxySelector system = ProxySelector.getDefault();
        if (system.getClass().getEnclosingClass() != AppCase.class) {
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    OPENED.add(uri);
                    return system.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                    system.connectFailed(uri, address, e);
                }
            });
        }
        OPENED.clear();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        call("__reset", "");
        // A fresh install: the community database that the splash copies is not there yet.
        new File(DBHelper.DATABASE_PATH, "shequ.db").delete();
        DBHelper.mInstance = null;
    }

    /** Runs what the test left queued (e.g. ButterKnife re-enabling clicks, which is app-wide). */
    @After
    public void drain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Copies the community database asset where the splash puts it on first start. */
    public static void installCommunityDb() throws Exception {
        File file = new File(DBHelper.DATABASE_PATH, "shequ.db");
        file.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("shequ.db");
             FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
    }

    static synchronized void startServer() throws Exception {
        if (listening()) return;
        final Process p = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
        if (!listening()) fail("backend stand-in did not start: see target/stub-server.log");
    }

    static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A request to the stand-in, as the app would make it (for checking what it stored). */
    public static String call(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path + "?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Fails if a URL opened since the test began carries a password in its query. */
    public static void noPasswordInUrls() {
        for (URI uri : OPENED) {
            if (String.valueOf(uri.getRawQuery()).matches("(.*&)?(password|pwd)=.*")) fail("a password in the URL " + uri);
        }
    }

    /** The stand-in's next answer on this path (e.g. "gengyun/User/checklogin") is a server error. */
    public static void failNext(String path) throws Exception {
        call("__fail", "path=" + path);
    }

    /** Runs the main looper (and lets background requests answer) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper's clock run on, firing the timed messages that fall due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** The intent the app started last (null when none), taken off the queue. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the app started last, with its intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        if (intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Logs in through the app's login screen, as a user would: radio 0 党员 (prefs "user"),
     * 1 群众 (prefs "qunzhong"), 2 商户 (prefs "business"). The seeded users' password is 123456.
     */
    public static void login(int radio, String username, String password) throws Exception {
        OPENED.clear();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] radios = {R.id.login_role0, R.id.login_role1, R.id.login_role2};
        ((android.widget.RadioGroup) activity.findViewById(R.id.login_role_layout)).check(radios[radio]);
        ((android.widget.EditText) activity.findViewById(R.id.login_username_tv)).setText(username);
        ((android.widget.EditText) activity.findViewById(R.id.login_password_tv)).setText(password);
        activity.findViewById(R.id.login_confirm).performClick();
        String[] prefs = {"user", "qunzhong", "business"};
        waitFor("login", () -> prefs(prefs[radio]).getString("username", null) != null || activity.isFinishing());
        noPasswordInUrls();
    }

    /** The user grants every permission the manifest asks for. */
    public static void grantPermissions() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown views under root, one per line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The shown view whose text is exactly this (null when none). */
    public static View withText(View v, String text) {
        return withText(v, text, view -> true);
    }

    /** The first shown view whose text is exactly this and that passes the test (null when none). */
    public static View withText(View v, String text, java.util.function.Predicate<View> test) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && test.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the window out on the screen's 1080x1920 pixels. */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Writes a PNG of the activity's window. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        layOut(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
