package com.talratix.ytzzb.utils;

/**
 * The banner image loader under the name the news lists import.
 */
public class GlideImageLoader extends com.talratix.ytzzb.myview.GlideImageLoader {
}
