/*
 * Stateless static helpers that convert dp to pixels, read the screen width, measure and fit label
 * text, and take a thumbnail from a video.
 */
package com.talratix.zzb.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.widget.TextView;

import java.util.HashMap;

public class DensityUtil {

    /**
     * Uses the system display density rather than a context's, and the +0.5 rounds to the nearest
     * pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 文字在 sp 字号下的宽度(px)
     */
    public static float getTextWidth(Context context, String text, int sp) {
        Paint paint = new Paint();
        // Multiplies sp by scaledDensity to get pixels, so the user's font scale is included.
        paint.setTextSize(sp * context.getResources().getDisplayMetrics().scaledDensity);
        return paint.measureText(text);
    }

    /**
     * 字段名标签宽 96dp：缩小字号使"标题:"排在一行内，最大 16sp
     */
    public static void resetTextSize(Context context, TextView textView, String title) {
        // The +1 leaves room for the colon: a 2-character title gives 96/3 = 32, capped at 16 sp,
        // and an 11-character title gives 8 sp. An empty title gets 16 sp, and a null title
        // throws.
        textView.setTextSize(Math.min(16f, 96f / (title.length() + 1)));
    }

    /**
     * 取视频第一帧作缩略图；url 为网络地址或 file:// 路径，失败返回 null
     */
    public static Bitmap createVideoThumbnailFFMPEG(String url, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("file://")) {
                retriever.setDataSource(url.substring(7));
            } else {
                retriever.setDataSource(url, new HashMap<String, String>());
            }
            // Called with no time argument; a null frame returns null instead of a thumbnail.
            Bitmap bitmap = retriever.getFrameAtTime();
            return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Release always runs, and any exception from it is swallowed so it cannot replace the
            // value being returned.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
