/*
 * Shows a news item's link URL in the com.tencent.smtt WebView. onCreate binds views with
 * ButterKnife, and init then configures JavaScript, a progress bar and a client that tracks the
 * current URL and an error flag. When a page finishes, either the web layout or the loading
 * overlay is shown, depending on that flag. Tapping the overlay reloads currentUrl, back steps
 * through web history first, and onDestroy tears down the WebView before unbinding.
 */
package com.talratix.ytzzb.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.NewList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class YantaiNewsDetailActivity extends UMActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.web)
    RelativeLayout webLayout;
    @BindView(R.id.webview_progressbar)
    ProgressBar bar;

    private NewList newList;
    /**
     * Reset at each page start and set only by an error for currentUrl, so a failed sub-resource
     * does not switch the page to the overlay.
     */
    boolean hasError = false;
    String currentUrl = null;
    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_new);
        unbinder = ButterKnife.bind(this);
        newList = (NewList) getIntent().getSerializableExtra("newslist");

        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    /**
     * 初始化WebView
     */
    public void init() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again as soon as a later load reports less.
                if (newProgress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                hasError = false;
                loading.setVisibility(View.GONE);
                webLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Guards against callbacks arriving after unbind has nulled these fields.
                if (webLayout != null && loading != null) {
                    if (hasError) {
                        loading.setVisibility(View.VISIBLE);
                        webLayout.setVisibility(View.GONE);
                    } else {
                        loading.setVisibility(View.GONE);
                        webLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Compares against the URL recorded in onPageStarted so that only the main page's
                // failure counts.
                if (failingUrl.equals(currentUrl)) {
                    hasError = true;
                }
            }
        });
        // Set before loading so that a tap on the overlay has a URL even if onPageStarted never
        // ran.
        currentUrl = newList.getLinkUrl();
        webView.loadUrl(newList.getLinkUrl());
    }

    @OnClick(R.id.loading)
    void onLoadingClicked() {
        webView.loadUrl(currentUrl);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before unbind nulls the webView field.
        webView.destroy();
        super.onDestroy();
        unbinder.unbind();
    }
}
