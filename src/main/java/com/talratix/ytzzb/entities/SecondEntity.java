/*
 * Serializable status-plus-Goods holder; its fixed serialVersionUID keeps serialized forms
 * compatible when the class changes.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;
import java.util.List;

public class SecondEntity implements Serializable {



    private static final long serialVersionUID = -7060210544600464481L;
    public int status;
    public List<Goods> goods;

}
