package com.talratix.ytzzb;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tab specs in a list and never adds the indicator views,
 * so MainActivity's bottom tabs would not exist. These shadows implement nothing: the platform's
 * real TabHost and TabSpec run (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
