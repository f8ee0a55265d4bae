/*
 * Holds one unit in the district: name, phone, address, community, info text and up to five image
 * URLs. Every field is read-only, and the images are separate slots.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class Xiaqudanwei implements Serializable {
    String name, tel, address, shequname, info, img1, img2, img3, img4, img5;

    public String getName() { return name; }
    public String getTel() { return tel; }
    public String getAddress() { return address; }
    public String getShequname() { return shequname; }
    public String getInfo() { return info; }
    public String getImg1() { return img1; }
    public String getImg2() { return img2; }
    public String getImg3() { return img3; }
    public String getImg4() { return img4; }
    public String getImg5() { return img5; }
}
