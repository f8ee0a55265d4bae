/*
 * One form page holding its field entries in order.
 */
package com.talratix.zzb.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单的一页及其字段
 */
public class Step {
    /**
     * Starts empty with no setter; callers add entries through the list that the getter returns.
     */
    private List<ValueEntry> valueEntries = new ArrayList<>();

    public List<ValueEntry> getValueEntries() {
        return valueEntries;
    }
}
