/*
 * Serializable record of title, name, content, ctime, fuwutime, shequname and shequtel, read
 * through getters, so it can be passed in Intent extras.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class Fuwu implements Serializable {
    String title, name, content, ctime, shequname, shequtel, fuwutime;

    public String getTitle() { return title; }
    public String getName() { return name; }
    public String getContent() { return content; }
    public String getCtime() { return ctime; }
    public String getShequname() { return shequname; }
    public String getShequtel() { return shequtel; }
    public String getFuwutime() { return fuwutime; }
}
