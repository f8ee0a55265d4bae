/*
 * Form field. type and title are read-only, while name and the values can be set.
 */
package com.talratix.zzb.entity;

/**
 * 表单字段：type 和 title 来自表单配置，name 为配置中的字段键，value 为填写的值
 */
public class ValueEntry {
    private String type;
    private String title;
    private String name;
    /**
     * An array, so one field can carry several values; it is null until setValue is called.
     */
    private String[] value;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }
}
