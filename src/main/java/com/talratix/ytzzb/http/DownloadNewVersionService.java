/*
 * Downloads an update package from the URL in the start intent on a worker thread and saves it in
 * the app's files directory. The worker posts message 0 for progress, 1 for a verified package and
 * 2 for any failure to downloadHandler, which updates the notification on the main thread. A
 * package counts as verified only when its package name and signatures match the installed app;
 * then the installer is launched and the service stops. setUpNotification must run before the
 * download starts, because the handler writes into the notification and views it creates. The
 * downloading flag keeps a second start from launching a parallel download.
 */
package com.talratix.ytzzb.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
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

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class DownloadNewVersionService extends Service {

    /**
     * Set when a download starts and cleared by the handler on message 1 or 2, both on the main
     * thread.
     */
    boolean downloading = false;

    File file;
    /**
     * Expected byte count, taken from the "totalSize" extra rather than the response. It is the
     * denominator of the progress percentage.
     */
    long totalSize;

    Notification mNotification;
    RemoteViews contentView;

    private NotificationManager mNotificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent can be null when the system restarts the service. Each valid start rebuilds
        // the notification, even while a download is still running.
        if (intent != null && intent.getStringExtra("updateUrl")!=null&&intent.getStringExtra("updateUrl").length()>0){
            totalSize = intent.getLongExtra("totalSize",0);
            setUpNotification();

            if (!downloading){
                downloading = true;
                downFile(intent.getStringExtra("updateUrl"));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns right after starting the thread. The outcome reaches the service only through
     * downloadHandler messages.
     */
    private File downFile(final String httpUrl) {
        Log.i(">>>>>>>>>>>>>>", "启动下载线程");
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    url = new URL(httpUrl);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);

                    // Any response other than 200 is reported as a failure through message 2.
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {

                        inputStream = connection.getInputStream();

                        if (inputStream != null) {
                            // Each download overwrites the same AppUpdate.apk in the files
                            // directory.
                            file = getFile();
                            fileOutputStream = new FileOutputStream(file);

                            long total = 0;
                            int temp = 0;
                            int percent = 0;

                            byte[] buffer = new byte[1024];
                            while ((temp = inputStream.read(buffer)) != -1) {
                                total += temp;
                                fileOutputStream.write(buffer, 0, temp);

                                // report progress only in steps of more than 3 percent
                                if ((int) (100.0 * total / totalSize) > percent+3) {
                                    // For example, with totalSize 1,000,000 the first message is
                                    // sent once 40,000 bytes have arrived (4 percent), and the
                                    // next one at 8 percent.
                                    percent = (int) (100.0 * total / totalSize);
                                    Message message = downloadHandler.obtainMessage(0);
                                    message.arg1 = (int) (100.0 * total / totalSize);
                                    message.sendToTarget();
                                }

                            }
                            fileOutputStream.close();
                            fileOutputStream.flush();
                        }
                        inputStream.close();
                        System.out.println("已经下载完成");

                        // The install path is taken only when the saved package passes
                        // isOwnPackage; anything else goes down the error path.
                        if (file != null && isOwnPackage(file)) {
                            downloadHandler.sendEmptyMessage(1);
                        } else {
                            downloadHandler.sendEmptyMessage(2);
                        }
                    } else {
                        downloadHandler.sendEmptyMessage(2);
                    }

                } catch (MalformedURLException e) {
                    downloadHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                } catch (IOException e) {
                    downloadHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                } finally {
                    closeQuietly(fileOutputStream);
                    closeQuietly(inputStream);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        }).start();

        return file;
    }

    /**
     * Created while the service initializes on the main thread, so messages sent from the worker
     * are handled on the main thread, where notifications and the flag are updated.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    contentView.setProgressBar(R.id.tv_progress, 100, msg.arg1, false);
                    mNotification.contentView = contentView;
                    mNotificationManager.notify(0, mNotification);
                    break;
                case 1:
                    downloading = false;
                    // Removes the progress notification before handing the file to the installer.
                    mNotificationManager.cancel(0);
                    installApk();
                    break;
                case 2:
                    downloading = false;
                    contentView.setTextViewText(R.id.name, getString(R.string.app_name) + "    下载出错");
                    // The notification keeps its last progress bar, now with the error text, and
                    // the user can dismiss it.
                    mNotification.flags = 0;
                    mNotificationManager.notify(0, mNotification);
                    break;
            }
        }
    };

    private void installApk() {
        // Clears every entry of the "updating" preferences before the installer starts.
        SharedPreferences updatePreference = getSharedPreferences("updating", 0);
        updatePreference.edit().clear().commit();

        Intent intent = new Intent(Intent.ACTION_VIEW);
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

        // The service stops after launching the installer; a new start command is needed for
        // another download.
        stopSelf();
    }

    /**
     * Returns true only when the archive can be parsed, declares this app's package name, and
     * carries a signature array equal in order to the installed app's.
     */
    private boolean isOwnPackage(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Close errors are ignored. A second close on an already closed stream has no effect, which
     * allows calling this in finally after an explicit close.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Uses the app's private files directory, creating it if needed, with a fixed file name.
     */
    private File getFile() {
        File dirFile = getFilesDir();
        if (!dirFile.exists()){
            dirFile.mkdirs();
        }
        File files = new File(dirFile, "AppUpdate.apk");
        return files;
    }


    /**
     * Builds notification id 0, the same id the handler updates, cancels or marks as failed, with
     * an empty progress bar.
     */
    private void setUpNotification() {
        int icon = R.mipmap.ic_launcher;
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();
        mNotification = new Notification(icon, tickerText, when);
        // The ongoing flag keeps the notification from being dismissed by the user. It is removed
        // by cancel(0) after a successful download, or cleared when the download fails.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        contentView = new RemoteViews(this.getPackageName(), R.layout.download_notification_layout);
        contentView.setTextViewText(R.id.name, getString(R.string.app_name) + "    正在下载");
        contentView.setProgressBar(R.id.tv_progress, 100, 0, false);
        mNotification.contentView = contentView;

        mNotificationManager.notify(0, mNotification);

    }
}
