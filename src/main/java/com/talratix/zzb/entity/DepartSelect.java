/*
 * Serializable node of a department tree with a selected flag for multi-select. Its children list
 * is the only way to add subnodes, since there is no setter for it.
 */
package com.talratix.zzb.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 部门树的节点（发送通知时多选），由 getdeparttree 返回
 */
public class DepartSelect implements Serializable {
    private String id;
    private String departname;
    /**
     * false until setSelected is called.
     */
    private boolean selected;
    /**
     * Starts empty and has no setter; getChildren returns this live list, so callers change the
     * tree through it.
     */
    private ArrayList<DepartSelect> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDepartname() {
        return departname;
    }

    public void setDepartname(String departname) {
        this.departname = departname;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<DepartSelect> getChildren() {
        return children;
    }
}
