/*
 * Shows the same Dongtai/detail item as a bundled HTML page in a WebView instead of native views.
 * onCreate sets up the header, the WebView settings and clients, and then requests the item using
 * the dtid intent extra. On success, the parsed ShequGonggao and a JSUtil are exposed to page
 * scripts as news and showimage, and mobile.html is loaded. Whenever a page finishes loading, the
 * client calls setFontSize(18) in it. Errors appear as a toast, and onDestroy releases the
 * WebView.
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

public class DongtaiDetailNewActivity extends UMActivity {

    WebView mWebView;
    ShequGonggao mGonggao;

    final String GONGGAO_URL = "Dongtai/detail";
    /**
     * The only URL this activity loads; the item's data reaches the page through the script
     * interfaces, not through the URL.
     */
    final String BASE_HTML = "file:///android_asset/mobile.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggaodetailnew);
        //获取标题
        TextView titleView = (TextView)findViewById(R.id.header_title);
        titleView.setText(getIntent().getStringExtra("title"));
        //返回按钮
        ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView)findViewById(R.id.newsdetail_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings setting = mWebView.getSettings();
        // JavaScript must be enabled both for the javascript: call in onPageFinished and for page
        // scripts to reach the registered interfaces.
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(false);
        setting.setSupportZoom(false);//不支持缩放
        // The field is declared below, but field initializers run when the activity is
        // constructed, before onCreate, so it is not null here.
        mWebView.setWebViewClient(webViewClient);

        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }
        };
        mWebView.setWebChromeClient(mWebChromeClient);


        getGonggaoDetail();
    }

    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, calling a setFontSize function defined by the loaded
            // page. It uses mWebView, which is the same view passed in as view.
            mWebView.loadUrl("javascript:setFontSize(18)");

        }

        // Cancelling makes any page with a certificate error fail to load instead of continuing.
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    };

    private void getGonggaoDetail()
    {
        Map<String, String> params = new HashMap<>();
        params.put("dtid", getIntent().getStringExtra("dtid"));

        HttpClient.getInstance(this).get(GONGGAO_URL, params,new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                mGonggao = new Gson().fromJson(jsonObject.get("dongtai").getAsJsonObject(), ShequGonggao.class);
                // Both interfaces are added before loadUrl so that the page loaded next can reach
                // them by the names news and showimage.
                mWebView.addJavascriptInterface(mGonggao, "news");
                mWebView.addJavascriptInterface(new JSUtil(DongtaiDetailNewActivity.this), "showimage");
                mWebView.loadUrl(BASE_HTML);
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                Toast.makeText(DongtaiDetailNewActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and must not be used after this point.
        mWebView.destroy();
        super.onDestroy();
    }
}
