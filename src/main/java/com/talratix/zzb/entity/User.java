/*
 * Read-only login user made only of string fields and getters, with nothing set after it is built.
 * It holds account names, a mobile number, department fields and defaultpass exactly as received.
 */
package com.talratix.zzb.entity;

/**
 * 登录用户，由 dologin 返回的 data 填充
 */
public class User {
    private String id;
    private String username;
    private String nickname;
    private String mobile;
    private String did;
    private String departname;
    private String departtype;
    private String defaultpass;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDid() {
        return did;
    }

    public String getDepartname() {
        return departname;
    }

    public String getDeparttype() {
        return departtype;
    }

    public String getDefaultpass() {
        return defaultpass;
    }
}
