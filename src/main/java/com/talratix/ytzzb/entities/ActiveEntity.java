/*
 * Serializable record of id, name, info and the ctime, stime and etime strings, read through
 * getters and able to travel in Intent extras.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class ActiveEntity implements Serializable {
    String id, name, ctime, stime, etime, info;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCtime() { return ctime; }
    public String getStime() { return stime; }
    public String getEtime() { return etime; }
    public String getInfo() { return info; }
}
