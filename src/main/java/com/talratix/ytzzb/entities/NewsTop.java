/*
 * Holds one headline slide: an id, a title and an image URL.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;

public class NewsTop implements Serializable {
    String id, title, image;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getImage() { return image; }
}
