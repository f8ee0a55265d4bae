/*
 * Holds one news list row: id, channel id, title, image, date, keywords, a read flag and an extra
 * flag with its URL. Setters exist only for id, channel, title, image and read, so the other
 * fields keep whatever value they were given when the object was built.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class NewsList implements Serializable {
    String id, channelid, title, image, pub_date, keywords;
    int read, extra;
    String extraurl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /**
     * channelid can be set but has no getter, so nothing in this class hands it back.
     */
    public void setChannelid(String channelid) { this.channelid = channelid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getPub_date() { return pub_date; }
    public String getKeywords() { return keywords; }
    public int getRead() { return read; }
    public void setRead(int read) { this.read = read; }
    public int getExtra() { return extra; }
    public String getExtraurl() { return extraurl; }
}
