/*
 * Shows one ShequGonggao record in a WebView. onCreate sets the header title from the "title"
 * extra, makes the back button finish the activity, configures the WebView and then calls
 * getGonggaoDetail. That method fetches the record by the "ggid" extra, registers it with page
 * script as "news" and a JSUtil as "showimage", then loads the bundled asset page. Each time a
 * page finishes loading, setFontSize(18) is run in it.
 */
package com.talratix.ytzzb.activities;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequGonggao;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.JSUtil;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class GonggaoDetailNewActivity extends UMActivity {

    WebView mWebView;
    ShequGonggao mGonggao;
    final String GONGGAO_URL = "Gonggao/detail";
    /**
     * Loaded only after both script interfaces are added, so the page can reach "news" and
     * "showimage" when it loads.
     */
    final String BASE_HTML = "file:///android_asset/mobile.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggaodetailnew);
        TextView newsDetailTitle = (TextView) findViewById(R.id.header_title);
        newsDetailTitle.setText(getIntent().getStringExtra("title"));
        ImageView leftBtn = (ImageView) findViewById(R.id.header_left_btn);
        leftBtn.setImageResource(R.mipmap.btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GonggaoDetailNewActivity.this.finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.newsdetail_webview);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings setting = mWebView.getSettings();
        // Needed both for the page's own script and for the javascript: URL run in onPageFinished.
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(false);
        setting.setSupportZoom(false);
        mWebView.setWebViewClient(webViewClient);
        WebChromeClient wvcc = new WebChromeClient() {
            // The body is empty and super is not called, so requests to show a custom view are
            // ignored.
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }
        };

        mWebView.setWebChromeClient(wvcc);
        // The request starts at once, and the WebView stays blank until the response arrives.
        getGonggaoDetail();
    }

    private void getGonggaoDetail() {
        Map<String,String> params = new HashMap<>();
        params.put("ggid",getIntent().getStringExtra("ggid"));
        HttpClient.getInstance(this).get(GONGGAO_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                // The response must be a JSON object with a "gonggao" object member; any other
                // shape throws here.
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                mGonggao = new Gson().fromJson(jsonObject.get("gonggao").getAsJsonObject(),ShequGonggao.class);
                mWebView.addJavascriptInterface(mGonggao,"news");
                mWebView.addJavascriptInterface(new JSUtil(GonggaoDetailNewActivity.this),"showimage");
                // This runs after addJavascriptInterface, so the new page load picks up both
                // interfaces.
                mWebView.loadUrl(BASE_HTML);
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // On error the message is shown as received and no page is loaded.
                Toast.makeText(GonggaoDetailNewActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // This runs after every finished load, so the loaded page must define setFontSize.
            mWebView.loadUrl("javascript:setFontSize(18)");
        }

        // On any certificate error the load is cancelled rather than continued.
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    };

    @Override
    protected void onDestroy() {

        // The WebView is released before super.onDestroy tears down the activity.
        mWebView.destroy();
        super.onDestroy();
    }
}
