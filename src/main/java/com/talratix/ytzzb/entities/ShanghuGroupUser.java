package com.talratix.ytzzb.entities;

/**
 * A member of a community's merchant group (Shanghu/getAllGroupUser); equal when info has the same id.
 */
public class ShanghuGroupUser {
    ShanghuEntity info;

    public ShanghuEntity getInfo() { return info; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShanghuGroupUser && info != null && ((ShanghuGroupUser) o).info != null
                && info.getId() != null && info.getId().equals(((ShanghuGroupUser) o).info.getId());
    }

    @Override
    public int hashCode() { return info == null || info.getId() == null ? 0 : info.getId().hashCode(); }
}
