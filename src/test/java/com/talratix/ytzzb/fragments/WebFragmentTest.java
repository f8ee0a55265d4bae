/*
 * Opens the party-building page titled 17先锋 and checks that its web view loaded the fixed login
 * address.
 */
package com.talratix.ytzzb.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.talratix.ytzzb.DangjianCase;

import org.junit.Test;

public class WebFragmentTest extends DangjianCase {

    @Test
    public void thePioneersWebPageShowsItsAddress() throws Exception {
        WebFragment page = page("17先锋", WebFragment.class);
        assertEquals("http://djxxpt.zhifu.gov.cn/index.php/Public/login/",
                shadowOf((android.webkit.WebView) page.webView.getView()).getLastLoadedUrl());
    }
}
