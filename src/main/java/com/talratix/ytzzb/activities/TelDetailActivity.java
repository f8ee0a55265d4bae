/*
 * Shows a single content item inside an X5 WebView. It requests the item from the convenience
 * endpoint with a fixed channelid, then copies its title and content into a NewsDetail. That
 * object and a JSUtil are made available to page scripts as "news" and "showimage", and then the
 * bundled mobile.html asset is loaded. Both interfaces are added before loadUrl, so the page can
 * reach them when it loads. When a page finishes loading, setFontSize(18) is called in it. The
 * share button works only after the request has succeeded.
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

/**
 * 常用电话
 */
public class TelDetailActivity extends UMActivity {

	WebView mWebView;
	/**
	 * Stays null until the request succeeds; showShare tests it, so tapping share earlier does
	 * nothing.
	 */
	NewsDetail mNewsDetail;

	final String BASE_URL = "http://api.newsportal.example/mobileQuery/V12/Data/convenience";
	/**
	 * This local page is loaded only from the success callback, after the JavaScript interfaces
	 * have been registered.
	 */
	final String BASE_HTML = "file:///android_asset/mobile.html";

	// 生成webview client
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Calls a setFontSize function in the loaded page; this runs after every finished
			// load, including the reload done in onPause.
			mWebView.loadUrl("javascript:setFontSize(18)");
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// On a certificate error the load is cancelled rather than continued.
			handler.cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetail);

		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText("常用电话");
		ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView shareButton = (ImageView) findViewById(R.id.header_right_btn);
		shareButton.setImageResource(R.mipmap.btn_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		mWebView = (WebView) findViewById(R.id.newsdetail_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings setting = mWebView.getSettings();
		// JavaScript must be on both for the setFontSize call and for the page to use the "news"
		// and "showimage" interfaces.
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(false);
		setting.setSupportZoom(false);
		mWebView.setWebViewClient(webViewClient);
		WebChromeClient mWebChromeClient = new WebChromeClient() {

			// Because this override is empty, requests from the page to show a full-screen custom
			// view display nothing.
			@Override
			public void onShowCustomView(View view,
					IX5WebChromeClient.CustomViewCallback callback) {
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
			}
		};
		mWebView.setWebChromeClient(mWebChromeClient);

		Map<String, String> params = new HashMap<String, String>();
		params.put("channelid", "26");
		HttpClient.getInstance(this).get(BASE_URL, params, new HttpHandler() {

			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				// Expects a reply shaped like {"data": {...}}. Its content and title are copied
				// into mNewsDetail.
				JsonObject object = new JsonParser().parse(response)
						.getAsJsonObject().get("data").getAsJsonObject();

				// LifeknowledgeDetail serves only to parse the reply; just its content and title
				// are kept, in a new NewsDetail.
				LifeknowledgeDetail news = new Gson().<LifeknowledgeDetail> fromJson(object,
						LifeknowledgeDetail.class);
				mNewsDetail = new NewsDetail();
				mNewsDetail.setContent(news.getContent());
				mNewsDetail.setTitle(news.getTitle());
		
				// The page's scripts can call methods of mNewsDetail under the name "news"; the
				// object is created anew on each successful reply.
				mWebView.addJavascriptInterface(mNewsDetail, "news");
				mWebView.addJavascriptInterface(
						new JSUtil(TelDetailActivity.this), "showimage");
				mWebView.loadUrl(BASE_HTML);
			}

			@Override
			public void onHttpError(String error) {
				super.onHttpError(error);
				// On failure no page is loaded, mNewsDetail stays null, and only the error text is
				// shown.
				Toast.makeText(TelDetailActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onPause() {
		// Pausing reloads the page, so the font size is applied again when that load finishes.
		mWebView.reload();
		super.onPause();
	}

	private void showShare() {
		// 内容尚未加载
		if (mNewsDetail == null) {
			return;
		}
		// The SDK is initialised on each share tap rather than once in onCreate.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(mNewsDetail.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("");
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
