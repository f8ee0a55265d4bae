/*
 * Loads the page of the "url" extra into the bound X5 WebView and tracks it through currentUrl and
 * hasError: each page start clears the flag and shows the web layer, a failure of that exact URL
 * sets the flag, and page finish swaps in the tappable loading view when the flag is set. Tapping
 * that view reloads currentUrl. ButterKnife binds the views in onCreate and unbinds them in
 * onDestroy.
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
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows the page of the "url" extra in an X5 WebView with a progress bar. When the page fails the
 * loading view is shown, and tapping it loads the page again. Back walks the web history first.
 */
public class WebActivity extends UMActivity {
    /**
     * Bound by ButterKnife.bind in onCreate; null before that and after unbind.
     */
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.web)
    RelativeLayout webLayout;
    @BindView(R.id.webview_progressbar)
    ProgressBar bar;

    /**
     * Reset at each page start, so a reload that succeeds hides the error view again.
     */
    boolean hasError = false;
    /**
     * Updated by every page start, including redirects and followed links, so a retry reloads the
     * last page that began loading rather than the original extra.
     */
    String currentUrl;
    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        unbinder = ButterKnife.bind(this);
        ((TextView) findViewById(R.id.header_title)).setText("直播");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides but keeps its space, so the page below does not shift.
                bar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
                bar.setProgress(newProgress);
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
                // Unbound (null) when the page ends after onDestroy.
                if (loading != null && hasError) {
                    loading.setVisibility(View.VISIBLE);
                    webLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only the page itself failing counts, not one of its resources.
                if (failingUrl != null && failingUrl.equals(currentUrl)) {
                    hasError = true;
                }
            }
        });
        currentUrl = getIntent().getStringExtra("url");
        webView.loadUrl(currentUrl);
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
        // The WebView is destroyed first, while the field is still bound; after unbind the fields
        // are null, which is why onPageFinished checks loading.
        webView.destroy();
        super.onDestroy();
        unbinder.unbind();
    }
}
