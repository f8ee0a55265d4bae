/*
 * Exercises the in-app update path. The main screen checks the version and shows an UpdateDialog,
 * and the dialog's confirm button starts DownloadNewVersionService; the tests replay that start by
 * hand through Robolectric's service controller. In the success case the download path is
 * registered with the shadow package manager as this package, signed like the installed app, so
 * the service hands the file to the installer through a content URI. Without that registration the
 * download ends in an error notification instead. Ignoring a version is stored in preferences, and
 * it keeps the dialog away on the next start.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.http.DownloadNewVersionService;
import com.talratix.ytzzb.widget.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

public class AppUpdateTest extends AppCase {

    /** The main screen's update dialog (null when it does not come). */
    private static UpdateDialog mainUpdateDialog() throws Exception {
        MainActivityTest.storeCommunity();
        installCommunityDb();
        grantPermissions();
        // Dropping the dialogs recorded by earlier calls means the loop below can only find one
        // shown by this start.
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // versionJson turning non-null marks that the version check has answered; only after that
        // is it decided whether a dialog came.
        waitFor("the version check", () -> main.versionJson != null);
        // The isShowing check skips a dialog that was shown and then dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UpdateDialog && d.isShowing()) return (UpdateDialog) d;
        return null;
    }

    /** Taps "update" and runs the download service it starts. */
    private static DownloadNewVersionService update(UpdateDialog dialog) {
        dialog.findViewById(R.id.update_confirm).performClick();
        // Robolectric records started services instead of running them, so the intent is taken
        // from that record and replayed into a built service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The intent carries the expected size, 204800 bytes, and the finished file must have the
        // same length.
        assertEquals(204800, intent.getLongExtra("totalSize", 0));
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(DownloadNewVersionService.class, intent).create().startCommand(0, 1).get();
    }

    private static Notification notification() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void updateDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AppUpdate.apk");
        // Deleting first makes the length checked at the end come from this download alone.
        apk.delete();
        // The device reads the downloaded file as this app's package, signed as the installed one.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The same Signature array is set on the installed package and on the archive, so their
        // signatures match.
        Signature[] signed = {new Signature("0a0b0c")};
        pm.getInternalMutablePackageInfo("com.talratix.ytzzb").signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.talratix.ytzzb";
        archive.signatures = signed;
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        UpdateDialog dialog = mainUpdateDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("V1.1：新增社区活动报名，修复已知问题。"));
        DownloadNewVersionService service = update(dialog);
        // The service stops itself once it has handed the file to the installer, so that is the
        // moment to read the started activity.
        waitFor("the installer", () -> shadowOf(service).isStoppedBySelf());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file stays in the app's own files, which the installer reads through the app's provider.
        assertEquals("content://com.talratix.ytzzb.fileprovider/update/AppUpdate.apk", install.getDataString());
        // The read grant lets the installer open the content URI without access to the app's own
        // files directory.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(204800, apk.length());
        // After a successful download no notification with id 0 is left behind.
        assertNull(notification());
    }

    @Test
    public void ignoredVersionStaysAwayAndAForeignFileIsAnError() throws Exception {
        UpdateDialog dialog = mainUpdateDialog();
        update(dialog);
        // Here no archive info is registered, so the file is not read as this app and the
        // notification's inflated view carries the error text.
        waitFor("the error", () -> notification() != null && texts(content()).contains("下载出错"));
        // assertEquals with a delta widens the ints: the progress must lie within 4 of 100.
        assertEquals(100, ((ProgressBar) content().findViewById(R.id.tv_progress)).getProgress(), 4);
        // The error notification is not marked ongoing, so it can be dismissed.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);

        dialog = mainUpdateDialog();
        dialog.findViewById(R.id.update_ignore).performClick();
        // The ignore button stores the offered version, "2", under "ignore_version" in the
        // "ignore" preferences, and the next start then yields no dialog.
        assertEquals("2", prefs("ignore").getString("ignore_version", null));
        assertNull(mainUpdateDialog());
    }

    @Test
    public void serviceRestartedWithoutItsIntentWaits() {
        // The system restarts the sticky service after its process died with a null intent.
        DownloadNewVersionService service = Robolectric.buildService(DownloadNewVersionService.class).create().get();
        // A null intent, as on a sticky restart, must neither crash nor post a download
        // notification.
        service.onStartCommand(null, 0, 1);
        assertNull(notification());
    }

    private static View content() {
        // RemoteViews.apply inflates the notification's layout into a real view tree, so its texts
        // and progress bar can be read.
        return notification().contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }
}
