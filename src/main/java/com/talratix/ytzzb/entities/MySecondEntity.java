/*
 * Pairs an integer status with a list of Goods in a Serializable holder.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;
import java.util.List;

public class MySecondEntity implements Serializable {
    public int status;
    public List<Goods> data;
}
