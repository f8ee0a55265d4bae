/*
 * Read-only, serializable notice holding text fields as received, including the send department, a
 * time in seconds and an attachment path.
 */
package com.talratix.zzb.entity;

import java.io.Serializable;

/**
 * 通知，由 getnotices / getnoticedetail 返回；addtime 为秒，file 为相对 image_base_url 的附件路径
 */
public class Notice implements Serializable {
    private String id;
    private String title;
    private String content;
    private String senddepart;
    /**
     * Kept as text, so callers must parse it before doing any arithmetic on it.
     */
    private String addtime;
    private String file;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSenddepart() {
        return senddepart;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getFile() {
        return file;
    }
}
