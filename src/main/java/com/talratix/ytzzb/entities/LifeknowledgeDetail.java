/*
 * Holds id, title, content and the addtime and modifytime strings, read through getters; unlike
 * LifeknowledgeList it is not Serializable.
 */
package com.talratix.ytzzb.entities;

public class LifeknowledgeDetail {
    String id, title, content, addtime, modifytime;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getAddtime() { return addtime; }
    public String getModifytime() { return modifytime; }
}
