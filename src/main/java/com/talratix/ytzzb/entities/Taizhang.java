/*
 * Holds one ledger entry as read-only text: title, type, content, community, reason, money,
 * publicity and finish time. Money is a string, so callers parse it themselves.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class Taizhang implements Serializable {
    String title, type, content, shequname, reason, money, xuanchuan, finishtime;

    public String getTitle() { return title; }
    public String getType() { return type; }
    public String getContent() { return content; }
    public String getShequname() { return shequname; }
    public String getReason() { return reason; }
    public String getMoney() { return money; }
    public String getXuanchuan() { return xuanchuan; }
    public String getFinishtime() { return finishtime; }
}
