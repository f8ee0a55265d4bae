/*
 * String fields credit, name, zhibuid and zhibuname, read through getters; credit is a String, not
 * a number.
 */
package com.talratix.ytzzb.entities;

public class JifenRank {
    String credit, name, zhibuid, zhibuname;

    public String getCredit() { return credit; }
    public String getName() { return name; }
    public String getZhibuid() { return zhibuid; }
    public String getZhibuname() { return zhibuname; }
}
