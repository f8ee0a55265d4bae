/*
 * Holds one community's area on a map as a list of Baidu LatLng points, along with a position text
 * and the community id and name.
 */
package com.talratix.ytzzb.entities;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

public class ShequLocation {
    String id, shequid, shequname, position;
    /**
     * This list is not Serializable-typed, and the class itself is not Serializable. setPoints
     * keeps the given list reference, so later changes to that list show up here.
     */
    List<LatLng> points;

    public void setId(String id) { this.id = id; }
    public String getShequid() { return shequid; }
    public void setShequid(String shequid) { this.shequid = shequid; }
    public String getShequname() { return shequname; }
    public void setShequname(String shequname) { this.shequname = shequname; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public List<LatLng> getPoints() { return points; }
    public void setPoints(List<LatLng> points) { this.points = points; }
}
