/*
 * Serializable record with name, tel, address, info, img, shequid, and lat and lng kept as
 * strings, so a map position has to parse them into numbers first.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class JuZhen implements Serializable {
    String name, tel, address, lat, lng, shequid, info, img;

    public String getName() { return name; }
    public String getTel() { return tel; }
    public String getAddress() { return address; }
    public String getLat() { return lat; }
    public String getLng() { return lng; }
    public String getShequid() { return shequid; }
    public String getInfo() { return info; }
    public String getImg() { return img; }
}
