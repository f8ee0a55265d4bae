package com.talratix.ytzzb.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A page that shows a web address in an X5 WebView; links open in the same view.
 */
public class WebFragment extends Fragment {
    /**
     * All three values are stored, but only the URL is read back.
     */
    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";
    private static final String ARG_URL = "url";

    WebView webView;

    /**
     * Create the fragment through this method: onCreateView reads the URL from the arguments it
     * sets, and getArguments() would be null otherwise.
     */
    public static WebFragment newInstance(String tabId, String tabName, String url) {
        WebFragment f = new WebFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ID, tabId);
        b.putString(ARG_NAME, tabName);
        b.putString(ARG_URL, url);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new WebView is made each time the view is created, so returning to the fragment
        // reloads the URL from scratch.
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes navigation load inside this view instead of going to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the base class tears down the view, which frees its
        // resources each time the view goes.
        webView.destroy();
        super.onDestroyView();
    }
}
