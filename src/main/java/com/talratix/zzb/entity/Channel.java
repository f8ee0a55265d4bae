/*
 * Serializable menu entry passed between screens as the "channel" extra: a title, a tbNum naming a
 * form, and nested children that make a tree. It has getters only.
 */
package com.talratix.zzb.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 菜单项（表单），由 getmenu 返回
 */
public class Channel implements Serializable {
    private String id;
    private String title;
    private String tbNum;
    /**
     * Has no initial list, so it stays null unless it is filled in.
     */
    private List<Channel> children;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTbNum() {
        return tbNum;
    }

    public List<Channel> getChildren() {
        return children;
    }
}
