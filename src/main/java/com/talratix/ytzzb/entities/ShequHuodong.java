/*
 * Holds one community activity: title, content, image, time and community name. Only the community
 * name has a setter.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class ShequHuodong implements Serializable {
    String title, content, image, ctime, shequname;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getImage() { return image; }
    public String getCtime() { return ctime; }
    public String getShequname() { return shequname; }
    public void setShequname(String shequname) { this.shequname = shequname; }
}
