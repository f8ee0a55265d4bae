/*
 * Serializable, read-only form record, sent to the detail screen as the "listdata" extra. The list
 * screen shows its description, department name and addtime.
 */
package com.talratix.zzb.entity;

import java.io.Serializable;

/**
 * 表单的一条记录，由 getlist 返回；check_status: 0 暂存, 1 待审核, 2 审核通过, 3 审核未过
 */
public class ListData implements Serializable {
    private String id;
    private String description;
    private String departname;
    /**
     * Seconds kept as text; the list screen parses it and multiplies by 1000 before formatting.
     */
    private String addtime;
    private int check_status;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getDepartname() {
        return departname;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getCheck_status() {
        return check_status;
    }
}
