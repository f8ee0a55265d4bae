/*
 * Holds uid, name and num, all strings, through read-only getters.
 */
package com.talratix.ytzzb.entities;

public class FenshuEntity {
    String uid, name, num;

    public String getUid() { return uid; }
    public String getName() { return name; }
    public String getNum() { return num; }
}
