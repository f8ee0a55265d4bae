/*
 * Holds a logged-in user: account and password, personal details, post and workplace, branch and
 * parent branch, community, token and type. Equality and hashing use only the id.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class UserEntity implements Serializable {
    String id, username, password, name, idnumber, tel, address, zhiwu, workunit, zhibuid, zhibuname, parentzhibuname, shequid, shequname, token, type;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIdnumber() { return idnumber; }
    public void setIdnumber(String idnumber) { this.idnumber = idnumber; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getZhiwu() { return zhiwu; }
    public void setZhiwu(String zhiwu) { this.zhiwu = zhiwu; }
    public String getWorkunit() { return workunit; }
    public void setWorkunit(String workunit) { this.workunit = workunit; }
    public String getZhibuid() { return zhibuid; }
    public void setZhibuid(String zhibuid) { this.zhibuid = zhibuid; }
    public String getZhibuname() { return zhibuname; }
    public void setZhibuname(String zhibuname) { this.zhibuname = zhibuname; }
    public String getParentzhibuname() { return parentzhibuname; }
    public void setParentzhibuname(String parentzhibuname) { this.parentzhibuname = parentzhibuname; }
    public String getShequid() { return shequid; }
    /**
     * Community, token and type have getters but no setters, so they keep whatever value they were
     * given when the object was built.
     */
    public String getShequname() { return shequname; }
    public String getToken() { return token; }
    public String getType() { return type; }

    /**
     * Two users are equal only when this one has a non-null id and the other has the same id. All
     * other fields are ignored, so copies with different names or tokens but the same id count as
     * one user in lists and sets. With a null id, equals returns false for any argument.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserEntity && id != null && id.equals(((UserEntity) o).id);
    }

    /**
     * This matches equals: equal ids give equal hashes, and a null id hashes to 0.
     */
    @Override
    public int hashCode() { return id == null ? 0 : id.hashCode(); }
}
