/*
 * Shared static settings for the app: the app key and secret, an access token that starts null and
 * may be assigned by any code, the service domain, video duration and bitrate defaults,
 * external-storage save folders, a watermark asset path, a space id and default tag, description
 * and share-type values.
 */
package com.talratix.zzb.utils;

import android.os.Environment;

import java.util.UUID;

public class Contant {
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static String accessToken;
    /**
     * 域名
     */
    public static final String domain = "http://qupai-live.s.qupai.me";

    /**
     * 最大视频时长
     */
    public static float DEFAULT_DURATION_LIMIT = 60.0f;

    /**
     * 最小视频时长
     */
    public static float DEFAULT_MIN_DURATION_LIMIT = 2f;

    /**
     * default bitrate
     */
    public static int DEFAULT_BITRATE = 2000000;

    /**
     * 保存路径
     */
    public static String VIDEOPATH = Environment.getExternalStorageDirectory() + "/ZZBVideo/video";
    /**
     * Both folder paths are built once, when the class loads, from the external storage root at
     * that moment.
     */
    public static String THUMBPATH = Environment.getExternalStorageDirectory() + "/ZZBVideo/image";

    /**
     * watermark
     */
    public static String WATER_MARK_PATH = "assets://watermark.png";

    /**
     * 空间id
     */
    public static final String space = UUID.randomUUID().toString().replace("-", "");

    public static String tags="tags";

    public static String description="description";


    /**
     * 视频分享类型
     */
    public static int shareType=1;
}
