// Stand-in for the youth Banner library's BannerConfig.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
}
