/*
 * Serializable list item holding id, title, summary and mpic, read through getters and passable in
 * Intent extras.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class LifeknowledgeList implements Serializable {
    String id, title, summary, mpic;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getSummary() { return summary; }
    public String getMpic() { return mpic; }
}
