/*
 * Holds one free or discount offer: title, time, info text, the shanghuid it belongs to and up to
 * five image URLs.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class MianfeiYouhui implements Serializable {
    /**
     * The images are five separate fields with no list helper, so callers must check each one for
     * null or empty.
     */
    String title, ctime, info, img1, img2, img3, img4, img5, shanghuid;

    public String getTitle() { return title; }
    public String getCtime() { return ctime; }
    public String getInfo() { return info; }
    public String getImg1() { return img1; }
    public String getImg2() { return img2; }
    public String getImg3() { return img3; }
    public String getImg4() { return img4; }
    public String getImg5() { return img5; }
    public String getShanghuid() { return shanghuid; }
}
