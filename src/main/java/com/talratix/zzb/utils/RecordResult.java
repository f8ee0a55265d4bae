/*
 * Reads the extras of a result intent by name. Nothing is copied: each getter reads the intent
 * when it is called.
 */
package com.talratix.zzb.utils;

import android.content.Intent;

/**
 * 录像页返回的结果：extras "path"(视频文件), "thumbnail"(String[] 缩略图文件), "duration"(long 毫秒)
 */
public class RecordResult {
    private final Intent intent;

    public RecordResult(Intent intent) {
        this.intent = intent;
    }

    public String getPath() {
        // null when the intent has no "path" extra.
        return intent.getStringExtra("path");
    }

    public String[] getThumbnail() {
        return intent.getStringArrayExtra("thumbnail");
    }

    public long getDuration() {
        // 0 when the intent has no "duration" extra.
        return intent.getLongExtra("duration", 0);
    }
}
