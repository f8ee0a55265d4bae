/*
 * Holds an article or message body with ids, title, content, publish, modify and read times. Only
 * title, content and publish date can be reached from page script. Unlike most entities here, it
 * is not Serializable.
 */
package com.talratix.ytzzb.entities;

import android.webkit.JavascriptInterface;

/**
 * An article or message body; exposed to mobile.html as "news".
 */
public class NewsDetail {
    String id, msgid, title, content, pub_date, mod_date, readtime;

    public void setId(String id) { this.id = id; }
    public String getMsgid() { return msgid; }
    /**
     * Page JavaScript can call only the methods marked with JavascriptInterface. Adding another
     * getter for the page needs this annotation too.
     */
    @JavascriptInterface
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    @JavascriptInterface
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    @JavascriptInterface
    public String getPub_date() { return pub_date; }
    public void setPub_date(String pub_date) { this.pub_date = pub_date; }
    public void setMod_date(String mod_date) { this.mod_date = mod_date; }
    public String getReadtime() { return readtime; }
}
