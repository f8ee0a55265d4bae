/*
 * Holds one community project as read-only fields: title, contact name and phone, address,
 * content, time, community, status, and who took it on, by id and by name.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class ShequXiangmu implements Serializable {
    String id, title, tel, name, addr, content, ctime, shequname, status, lingquren, lingqurenname;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getTel() { return tel; }
    public String getName() { return name; }
    public String getAddr() { return addr; }
    public String getContent() { return content; }
    public String getCtime() { return ctime; }
    public String getShequname() { return shequname; }
    public String getStatus() { return status; }
    public String getLingquren() { return lingquren; }
    public String getLingqurenname() { return lingqurenname; }
}
