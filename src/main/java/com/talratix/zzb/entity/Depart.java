/*
 * Serializable department with an id, a name, a type and a childExist flag as received. parent and
 * children link nodes into a tree while a department is being picked, and every field has a getter
 * and a setter.
 */
package com.talratix.zzb.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 部门，由 getchilddepartsbybid 返回；parent 和 children 在选择部门时填入
 */
public class Depart implements Serializable {
    private String id;
    private String departname;
    private String departtype;
    private int childExist;
    /**
     * Java serialization follows references, so writing one node also writes its parent and,
     * through the children lists, every node reachable from it.
     */
    private Depart parent;
    /**
     * Starts as an empty list, so getChildren returns non-null unless setChildren has been given
     * null.
     */
    private List<Depart> children = new ArrayList<>();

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

    public String getDeparttype() {
        return departtype;
    }

    public void setDeparttype(String departtype) {
        this.departtype = departtype;
    }

    public int getChildExist() {
        return childExist;
    }

    public void setChildExist(int childExist) {
        this.childExist = childExist;
    }

    public Depart getParent() {
        return parent;
    }

    public void setParent(Depart parent) {
        this.parent = parent;
    }

    public List<Depart> getChildren() {
        return children;
    }

    /**
     * Accepts an ArrayList although the field is a List, and keeps the given list itself rather
     * than a copy.
     */
    public void setChildren(ArrayList<Depart> children) {
        this.children = children;
    }
}
