/*
 * Holds one post with a recommend flag, text fields, a publish time, video and live fields and up
 * to nine image URLs. Two helpers derive values from these: the date part of the time, and a list
 * of only the images that are set.
 */
package com.talratix.ytzzb.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mobile member's post (Liudong/getlist). pubDate is "yyyy-MM-dd HH:mm:ss".
 */
public class LiudongEntity implements Serializable {
    int tuijian;
    String title, content, pubDate, video, zhibo, img1, img2, img3, img4, img5, img6, img7, img8, img9;

    public int getTuijian() { return tuijian; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getPubDate() { return pubDate; }
    public String getVideo() { return video; }
    public String getZhibo() { return zhibo; }
    public String getImg1() { return img1; }

    /** The date part of pubDate. */
    public String getYYYYMMDDDate() {
        // The date is everything before the first space, so a value with no space comes back
        // whole.
        return pubDate == null ? "" : pubDate.split(" ")[0];
    }

    /** The non-empty image URLs img1..img9, in order. */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        // Slots are checked in order. TextUtils.isEmpty treats both null and "" as empty, so gaps
        // are skipped and later images move up.
        for (String img : new String[]{img1, img2, img3, img4, img5, img6, img7, img8, img9}) {
            if (!TextUtils.isEmpty(img)) images.add(img);
        }
        return images;
    }
}
