/*
 * Process-wide singleton set up in onCreate: it records itself for getInstance, initialises the
 * image loader and the chat SDK, then tries to connect chat with a saved token. It also keeps the
 * current user and the group member and admin lists that screens store and read, configures the
 * video recorder on demand, and hands out storage folders it creates when missing. getInstance
 * returns null until onCreate has run.
 */
package com.talratix.ytzzb;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talratix.ytzzb.entities.ShanghuGroupUser;
import com.talratix.ytzzb.entities.UserEntity;
import com.talratix.zzb.entity.User;
import com.talratix.zzb.utils.Contant;

import java.io.File;
import java.util.ArrayList;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * The application: one instance the screens reach through getInstance(). It sets up the image
 * loader, connects a logged-in user to the chat service, holds the organisation-department user and the chat group's members, connects the chat
 * service and gives the app's storage folders.
 */
public class ZZBApplication extends Application {

    /**
     * Assigned in onCreate, which the platform runs before any activity starts, so screens can
     * reach the application through getInstance without a Context.
     */
    private static ZZBApplication instance;

    /**
     * Held only in memory; it is gone when the process dies and has to be set again through
     * setmUser.
     */
    private User mUser;

    /**
     * Both lists are stored as the caller passes them, with no copy, so later changes the caller
     * makes to them show here too.
     */
    private ArrayList<ShanghuGroupUser> allGroupUsers;
    private ArrayList<UserEntity> admins;

    public static ZZBApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // One-time default configuration that the image loader needs before screens display images
        // with it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // RongIM.init has to come before connectIM, which calls RongIM.connect.
        RongIM.init(this);
        connectIM();
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User user) {
        mUser = user;
    }

    public void setAllGroupUsers(ArrayList<ShanghuGroupUser> allGroupUsers, ArrayList<UserEntity> admins) {
        this.allGroupUsers = allGroupUsers;
        this.admins = admins;
    }

    /**
     * Connects the chat service with the token of the logged-in party member, or else of the
     * logged-in merchant.
     */
    public void connectIM() {
        // The token in the "user" preferences wins; the "business" one is read only when that is
        // null or empty. With neither token, nothing connects and no callback runs.
        String token = getSharedPreferences("user", 0).getString("token", null);
        if (TextUtils.isEmpty(token)) {
            token = getSharedPreferences("business", 0).getString("token", null);
        }
        if (!TextUtils.isEmpty(token)) {
            // Failures are only logged, and success does nothing further, so callers get no signal
            // either way.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.e("ZZBApplication", "IM connect: token incorrect");
                }

                @Override
                public void onSuccess(String userId) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("ZZBApplication", "IM connect failed: " + errorCode);
                }
            });
        }
    }

    /**
     * Prepares the video recorder's session: 480x480, one thumbnail, the app's watermark.
     */
    public void initRecord() {
        // Null when the recorder service cannot be obtained; the session is then simply not set
        // up.
        QupaiService qupaiService = QupaiManager.getQupaiService(this);
        if (qupaiService == null) {
            return;
        }
        // Bitrate, duration limits and watermark path all come from the Contant constants.
        MovieExportOptions movie = new MovieExportOptions.Builder()
                .setVideoBitrate(Contant.DEFAULT_BITRATE)
                .build();
        ProjectOptions project = new ProjectOptions.Builder()
                .setVideoSize(480, 480)
                .setDurationRange(Contant.DEFAULT_MIN_DURATION_LIMIT, Contant.DEFAULT_DURATION_LIMIT)
                .get();
        ThumbnailExportOptions thumbnail = new ThumbnailExportOptions.Builder().setCount(1).get();
        VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                .setWaterMarkPath(Contant.WATER_MARK_PATH)
                .setMovieExportOptions(movie)
                .setThumbnailExportOptions(thumbnail)
                .build();
        // Each UI option returns false, turning off the editor, importer, guide and
        // skin-beautifier screens.
        qupaiService.initRecord(info, project, new UISettings() {
            @Override
            public boolean hasEditor() {
                return false;
            }

            @Override
            public boolean hasImporter() {
                return false;
            }

            @Override
            public boolean hasGuide() {
                return false;
            }

            @Override
            public boolean hasSkinBeautifer() {
                return false;
            }
        });
    }

    /**
     * The cache folder, created when missing (clearing the cache deletes it).
     */
    public File getCachePath() {
        // Lives under the internal cache dir, which the system may clear when storage runs low;
        // mkdirs recreates it on each call, and its false result for an existing folder is
        // harmless.
        File dir = new File(getCacheDir(), "images");
        dir.mkdirs();
        return dir;
    }

    /**
     * Returns a path like ".../files/video/", ready for a file name to be appended.
     */
    public String getVideoPath() {
        return folder("video");
    }

    /**
     * The folder a notice's attachment is saved in.
     */
    public String getNoticeDownloadPath(String url) {
        return folder("notice");
    }

    /**
     * Folders sit under the app's external files dir and are removed with the app. The returned
     * path ends with a separator, so callers append a file name directly.
     */
    private String folder(String name) {
        File dir = new File(getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
