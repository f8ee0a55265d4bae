/*
 * Downloads an application update in a background service and hands it to the system installer.
 * onStartCommand takes the "updateUrl" and "totalSize" extras, shows an ongoing notification and
 * starts a worker thread, guarded by the downloading flag. The thread writes the response into the
 * app's files directory and sends messages to downloadHandler, which updates notification id 0:
 * what 0 carries a percentage in arg1, 1 means success and 2 means failure. On success installApk
 * clears the "updating" preferences, opens the installer and stops the service.
 */
package com.talratix.zzb.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.talratix.ytzzb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * 下载最新版本
 */
public class DownloadNewVersionService extends Service {
    private NotificationManager mNotificationManager;
    Notification mNotification;
    RemoteViews contentView;
    /**
     * Expected size in bytes from the "totalSize" extra, defaulting to 0. It is used only to turn
     * bytes read into a percentage.
     */
    long totalSize;
    /**
     * True while a worker thread is running. Messages 1 and 2 reset it, so a later start can
     * download again after completion or failure.
     */
    boolean downloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without a non-empty updateUrl does nothing. A valid start during a running
        // download still rebuilds the notification and updates totalSize but begins no second
        // thread, so later progress messages draw into the new contentView.
        if(intent != null && intent.getStringExtra("updateUrl") != null && intent.getStringExtra("updateUrl").length() > 0){
            totalSize = intent.getLongExtra("totalSize", 0);
            setUpNotification();
            if (!downloading) {
                downloading = true;
                downFile(intent.getStringExtra("updateUrl"));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Created without a Looper argument, so it delivers on the thread that constructs the service.
     * The worker thread therefore touches the notification only through messages.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The bar's maximum of 100 matches the percentage the worker puts in arg1.
                    contentView.setProgressBar(R.id.tv_progress, 100, msg.arg1, false);
                    mNotification.contentView = contentView;
                    mNotificationManager.notify(0, mNotification);
                    break;
                case 1:
                    // Clearing the flag before installing lets a later start command download
                    // again.
                    downloading = false;
                    mNotificationManager.cancel(0);
                    installApk();
                    break;
                case 2:
                    downloading = false;
                    contentView.setTextViewText(R.id.name, getString(com.wang.avi.R.string.app_name) + "    下载出错");
                    mNotificationManager.notify(0, mNotification);
                    break;
            }
        }
    };
    /**
     * Set by the worker thread from getFile and read afterwards by the signature check and by
     * installApk.
     */
    File file;

    /**
     * 下载文件
     */
    private File downFile(final String httpUrl) {
        Log.i(">>>>>>>>>>>>>>", "启动下载线程");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    URL url = new URL(httpUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // The connect and read timeouts are both set to 10 seconds.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // On any status other than 200 nothing is written. On a first download file is
                    // then still null, so the check below reports an error.
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                        if (is != null) {
                            file = getFile();
                            os = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            long process = 0;
                            int precent = 0;
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                process += len;
                                os.write(buffer, 0, len);
                                // A progress message goes out only when the percentage rises more
                                // than three points past the last one sent, which limits
                                // notification updates. With totalSize 1000, 50 bytes gives 5 > 0
                                // + 3, so 5 is sent. The next message needs more than 8, so at
                                // least 90 bytes.
                                if ((int) (100.0 * process / totalSize) > precent + 3) {
                                    precent = (int) (100.0 * process / totalSize);
                                    Message msg = downloadHandler.obtainMessage(0);
                                    msg.arg1 = (int) (100.0 * process / totalSize);
                                    msg.sendToTarget();
                                }
                            }
                            os.close();
                            os.flush();
                        }
                        is.close();
                    }
                    System.out.println("已经下载完成");
                    // The downloaded APK is installed only if it has this app's package name and
                    // the same signatures as the installed copy. Otherwise it is deleted and
                    // reported as an error, as is a failed download.
                    if (file == null || !isSignedLikeInstalledApp(file)) {
                        if (file != null) file.delete();
                        downloadHandler.sendEmptyMessage(2);
                        return;
                    }
                    downloadHandler.sendEmptyMessage(1);
                } catch (MalformedURLException e) {
                    downloadHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                } catch (IOException e) {
                    downloadHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                } finally {
                    // Closing again in finally covers streams left open when an exception
                    // interrupts the copy. conn.disconnect releases the connection whether the
                    // download succeeded or failed.
                    try {
                        if (os != null) os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
        return file;
    }

    private void installApk() {
        // Clears every entry in the "updating" preferences before the installer opens.
        SharedPreferences updatePreference = getSharedPreferences("updating", Context.MODE_PRIVATE);
        updatePreference.edit().clear().commit();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent is started from a service rather than an activity, so it needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package lies in the app's own files, where no other app can replace it after the
        // check. From Android 7 the installer reads it through the app's FileProvider, before that
        // by its path, which the file is made readable for.
        file.setReadable(true, false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file) : Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
        // The service stops after handing off to the installer. Message 1 has already cancelled
        // the notification.
        stopSelf();
    }

    /**
     * Reads the archive's package name and signatures without installing it. Returns false when
     * the file cannot be parsed, has no signatures, names another package, or the installed
     * package info cannot be found. Otherwise Arrays.equals requires the same signatures in the
     * same order.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each download reuses the same file name in getFilesDir, and FileOutputStream truncates it,
     * so a new download overwrites the previous package.
     */
    private File getFile() {
        File dir = getFilesDir();
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, "Firefighters.apk");
        return file;
    }


    /**
     * Builds a fresh notification on each call, and FLAG_ONGOING_EVENT keeps the user from
     * dismissing it while the download runs. Id 0 is also used in downloadHandler, so every update
     * replaces this notification.
     */
    private void setUpNotification() {
        int icon = R.mipmap.ic_launcher;
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();
        mNotification = new Notification(icon, tickerText, when);
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(getPackageName(), R.layout.zzb_download_notification_layout);
        contentView.setTextViewText(R.id.name, getString(com.wang.avi.R.string.app_name) + "    正在下载");
        contentView.setProgressBar(R.id.tv_progress, 100, 0, false);
        mNotification.contentView = contentView;

        mNotificationManager.notify(0, mNotification);
    }
}
