/*
 * Holds one merchant account. It keeps the login and contact fields, a trade id, an address with
 * coordinates, licence and owner images, a feature line, a detail text, a cover, five pictures, a
 * status, the community, a token and a group id. Each of the twenty-five fields is a String with a
 * plain getter and setter. Nothing here checks, parses or converts a value. The type is
 * Serializable, so a whole record can travel in an Intent or Bundle.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class ShanghuEntity implements Serializable {
    /**
     * Every field is text, including latitude, longitude and status. Callers must parse them and
     * handle null or bad values themselves.
     */
    String id, username, name, tel, hangyeid, address, latitude, longitude, zhizhaoimg, farenimga, farenimgb, addrimg, tese, detail, cover, pic1, pic2, pic3, pic4, pic5, status, shequid, shequname, token, groupId;

    /**
     * ShanghuGroupUser builds its equals and hashCode from this id. Changing it with setId while a
     * wrapper sits in a set or map breaks lookups there.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getHangyeid() { return hangyeid; }
    public void setHangyeid(String hangyeid) { this.hangyeid = hangyeid; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    /**
     * Latitude and longitude are stored separately as strings. Code that builds a map point must
     * parse both and keep them as a pair.
     */
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getZhizhaoimg() { return zhizhaoimg; }
    public void setZhizhaoimg(String zhizhaoimg) { this.zhizhaoimg = zhizhaoimg; }
    public String getFarenimga() { return farenimga; }
    public void setFarenimga(String farenimga) { this.farenimga = farenimga; }
    public String getFarenimgb() { return farenimgb; }
    public void setFarenimgb(String farenimgb) { this.farenimgb = farenimgb; }
    public String getAddrimg() { return addrimg; }
    public void setAddrimg(String addrimg) { this.addrimg = addrimg; }
    public String getTese() { return tese; }
    public void setTese(String tese) { this.tese = tese; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    /**
     * pic1 to pic5 are separate slots with no list helper, so any of them may be null while later
     * ones are set.
     */
    public String getPic1() { return pic1; }
    public void setPic1(String pic1) { this.pic1 = pic1; }
    public String getPic2() { return pic2; }
    public void setPic2(String pic2) { this.pic2 = pic2; }
    public String getPic3() { return pic3; }
    public void setPic3(String pic3) { this.pic3 = pic3; }
    public String getPic4() { return pic4; }
    public void setPic4(String pic4) { this.pic4 = pic4; }
    public String getPic5() { return pic5; }
    public void setPic5(String pic5) { this.pic5 = pic5; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getShequid() { return shequid; }
    public void setShequid(String shequid) { this.shequid = shequid; }
    public String getShequname() { return shequname; }
    public void setShequname(String shequname) { this.shequname = shequname; }
    /**
     * The token is stored as plain text in the object and goes wherever the object is serialized.
     */
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
}
