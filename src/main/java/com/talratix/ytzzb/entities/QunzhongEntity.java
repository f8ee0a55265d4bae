/*
 * Holds one resident record: login name, real name, phone, address, ID number, sex, work, and the
 * ids and names of the community and street the resident belongs to.
 */
package com.talratix.ytzzb.entities;

public class QunzhongEntity {
    /**
     * Each of these twelve fields has both a getter and a setter, and none is checked or derived.
     * The class is not Serializable, so it cannot be put into an Intent or Bundle as a
     * Serializable extra.
     */
    String id, username, name, tel, address, idnumber, shequid, shequname, jiedaoid, jiedaoname, sex, work;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getIdnumber() { return idnumber; }
    public void setIdnumber(String idnumber) { this.idnumber = idnumber; }
    public String getShequid() { return shequid; }
    public void setShequid(String shequid) { this.shequid = shequid; }
    public String getShequname() { return shequname; }
    public void setShequname(String shequname) { this.shequname = shequname; }
    public String getJiedaoid() { return jiedaoid; }
    public void setJiedaoid(String jiedaoid) { this.jiedaoid = jiedaoid; }
    public String getJiedaoname() { return jiedaoname; }
    public void setJiedaoname(String jiedaoname) { this.jiedaoname = jiedaoname; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getWork() { return work; }
    public void setWork(String work) { this.work = work; }
}
