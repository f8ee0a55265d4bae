/*
 * Holds the details of one community: its id and name, its street id and name, a phone, an image
 * and an info text. Only the name can be changed after the object is built.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class ShequDetail implements Serializable {
    String shequid, shequname, jiedaoid, jiedaoname, tel, image, info;

    public String getShequid() { return shequid; }
    public String getShequname() { return shequname; }
    public void setShequname(String shequname) { this.shequname = shequname; }
    public String getJiedaoid() { return jiedaoid; }
    public String getJiedaoname() { return jiedaoname; }
    public String getTel() { return tel; }
    public String getImage() { return image; }
    public String getInfo() { return info; }
}
