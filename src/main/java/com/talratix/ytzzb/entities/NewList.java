/*
 * Holds one news row: type, id, title, author, link and publish date, with a single guide image
 * plus a list of guide images.
 */
package com.talratix.ytzzb.entities;

import java.io.Serializable;
import java.util.List;

public class NewList implements Serializable {
    int newsType;
    String newsId, title, guideImage;
    /**
     * This list sits beside the single guideImage field, and the getter returns the stored list
     * itself.
     */
    List<String> guideImages;
    String pubDate, author, linkUrl;

    public int getNewsType() { return newsType; }
    public String getNewsId() { return newsId; }
    public String getTitle() { return title; }
    public String getGuideImage() { return guideImage; }
    public List<String> getGuideImages() { return guideImages; }
    public String getPubDate() { return pubDate; }
    public String getAuthor() { return author; }
    public String getLinkUrl() { return linkUrl; }
}
