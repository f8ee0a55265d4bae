/*
 * Serializable record with title, price, categoryid, name and tel, info, jiedaoname, shequname and
 * up to nine image strings img1 to img9. Some fields are public and others package-private, but
 * every one has a getter, so code outside the package reads name, tel, info and jiedaoname only
 * through those getters.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class Goods implements Serializable {
    public String title;
    String name, tel;
    public String ctime, categoryid, price;
    String info, jiedaoname;
    public String shequname, img1, img2, img3, img4, img5, img6, img7, img8, img9;

    public String getTitle() { return title; }
    public String getName() { return name; }
    public String getTel() { return tel; }
    public String getCtime() { return ctime; }
    public String getCategoryid() { return categoryid; }
    public String getPrice() { return price; }
    public String getInfo() { return info; }
    public String getJiedaoname() { return jiedaoname; }
    public String getShequname() { return shequname; }
    public String getImg1() { return img1; }
    public String getImg2() { return img2; }
    public String getImg3() { return img3; }
    public String getImg4() { return img4; }
    public String getImg5() { return img5; }
    public String getImg6() { return img6; }
    public String getImg7() { return img7; }
    public String getImg8() { return img8; }
    public String getImg9() { return img9; }
}
