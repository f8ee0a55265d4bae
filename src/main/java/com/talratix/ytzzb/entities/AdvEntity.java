package com.talratix.ytzzb.entities;

/**
 * The splash ad ("topadv" of System/getAdv): its image and the page a tap opens.
 */
public class AdvEntity {
    private String path;
    private String targeturl;

    public String getPath() {
        return path;
    }

    public String getTargeturl() {
        return targeturl;
    }
}
