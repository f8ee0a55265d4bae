/*
 * Holds one message row: id, title, content, time, a read flag and a tag.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class MessagesList implements Serializable {
    String id, title, content, ctime;
    int read;
    String tag;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCtime() { return ctime; }
    public int getRead() { return read; }
    public String getTag() { return tag; }
    /**
     * tag is the only field that has a setter, so callers can relabel a row after it is built.
     */
    public void setTag(String tag) { this.tag = tag; }
}
