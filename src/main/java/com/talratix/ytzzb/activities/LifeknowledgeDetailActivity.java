/*
 * Shows the full text of one article in an embedded web view. The article is identified by the
 * list item that the list screen passes under "lifeknowledgelist". onCreate reads that item,
 * requests the article by its id, and copies the returned fields into a NewsDetail. It then
 * exposes that object and a JSUtil to page script as "news" and "showimage" and loads a bundled
 * HTML page whose script reads them. After each page load, a script call sets the font size. The
 * share button depends on mNewsDetail, which stays null until the request succeeds.
 */
package com.talratix.ytzzb.activities;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.LifeknowledgeDetail;
import com.talratix.ytzzb.entities.LifeknowledgeList;
import com.talratix.ytzzb.entities.NewsDetail;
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

public class LifeknowledgeDetailActivity extends UMActivity{

    WebView mWebView;
    LifeknowledgeList mNewsList;
    NewsDetail mNewsDetail;

    final String BASE_URL = "http://api.example/mobileQuery/V12/Data/getArticleByAid";
    final String BASE_HTML = "file:///android_asset/mobile.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);


        TextView title = (TextView)findViewById(R.id.header_title);
        title.setText("生活常识");

        ImageView back = (ImageView)findViewById(R.id.header_left_btn);
        back.setImageResource(R.mipmap.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView share = (ImageView)findViewById(R.id.header_right_btn);
        share.setImageResource(R.mipmap.btn_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });

        // The extra must be present; its id is needed below to build the article request.
        mNewsList = (LifeknowledgeList)getIntent().getSerializableExtra("lifeknowledgelist");

        mWebView = (WebView)findViewById(R.id.newsdetail_webview);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings ws = mWebView.getSettings();
        // JavaScript must stay on, because the bundled page reads the bridge objects and
        // onPageFinished calls setFontSize.
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(false);
        ws.setSupportZoom(false);
        mWebView.setWebViewClient(webViewClient);

        WebChromeClient chromeClient = new WebChromeClient(){

            // The empty body ignores any request from the page to show a custom full-screen view.
            @Override
            public void onShowCustomView(View view,
                                         IX5WebChromeClient.CustomViewCallback customViewCallback) {

            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

            }
        };
        mWebView.setWebChromeClient(chromeClient);

        Map<String,String> maps = new HashMap<>();
        maps.put("aid", mNewsList.getId());

        HttpClient.getInstance(LifeknowledgeDetailActivity.this).get(BASE_URL, maps,new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject object = new JsonParser().parse(response).getAsJsonObject();
                   // The reply's "data" member must be a JSON object; its fields are copied into
                   // NewsDetail in the shape the bundled page reads.
                   object = object.get("data").getAsJsonObject();
                    LifeknowledgeDetail lifeknowledge = new Gson().fromJson(object, LifeknowledgeDetail.class);
                    mNewsDetail = new NewsDetail();
                    mNewsDetail.setContent(lifeknowledge.getContent());
                    mNewsDetail.setId(lifeknowledge.getId());
                    mNewsDetail.setTitle(lifeknowledge.getTitle());
                    mNewsDetail.setPub_date(lifeknowledge.getAddtime());
                    mNewsDetail.setMod_date(lifeknowledge.getModifytime());
                    // Both interfaces are added before loadUrl, so they already exist when the
                    // page's script first runs.
                    mWebView.addJavascriptInterface(mNewsDetail, "news");//与js交互
                    mWebView.addJavascriptInterface(new JSUtil(LifeknowledgeDetailActivity.this),"showimage");
                    mWebView.loadUrl(BASE_HTML);
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                Toast.makeText(LifeknowledgeDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        // Every pause reloads the page, which runs onPageFinished again and re-applies the font
        // size.
        mWebView.reload();
        super.onPause();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // setFontSize must be defined by the bundled page; this call runs after every load,
            // reloads included.
            mWebView.loadUrl("javascript:setFontSize(18)");
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling the handler stops any load that has a certificate error.
            handler.cancel();
        }

    };


    private void showShare() {
        // nothing to share until the article has loaded
        if (mNewsDetail == null) {
            return;
        }
        // The SDK is initialised on each share tap, before the share dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
        oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle(mNewsDetail.getTitle());
// titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
// text是分享文本
        oks.setText("");
// url
        oks.setUrl("http://sharesdk.cn");
// comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
// site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

// 启动分享GUI
        oks.show(this);
    }
}
