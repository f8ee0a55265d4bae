/*
 * Serializable record of string fields with plain getters and setters. getPub_date, getTitle and
 * getContent carry @JavascriptInterface, so a WebView page can call them only when an instance is
 * registered as a JavaScript object. The other getters stay hidden from scripts. getPub_date reads
 * ctime as Unix seconds and returns it as a yyyy-MM-dd string.
 */
package com.talratix.ytzzb.entities;

import android.webkit.JavascriptInterface;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShequGonggao implements Serializable{



    String id,title,content,image,shequid,ctime,stat;

    @JavascriptInterface
    public String getPub_date() {
        // SimpleDateFormat uses the device's default time zone, so the same ctime can give a
        // different day on devices in different zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Long.valueOf throws NumberFormatException on a null or non-numeric ctime. The times 1000
        // turns seconds into the milliseconds that Date expects: "86400" becomes 86400000 ms,
        // which formats as 1970-01-02 in UTC.
        Date date = new Date(Long.valueOf(ctime)*1000);
        return format.format(date);
    }


    public String getCtime() {
        return ctime;
    }


    public void setCtime(String ctime) {
        this.ctime = ctime;
    }


    public String getStat() {
        return stat;
    }


    public void setStat(String stat) {
        this.stat = stat;
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }

    @JavascriptInterface
    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    @JavascriptInterface
    public String getContent() {
        return content;
    }


    public void setContent(String content) {
        this.content = content;
    }


    public String getShequid() {
        return shequid;
    }


    public void setShequid(String shequid) {
        this.shequid = shequid;
    }


    public String getImage() {
        return image;
    }


    public void setImage(String image) {
        this.image = image;
    }


}
