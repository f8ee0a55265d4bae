/*
 * Shows one message notification in a WebView that renders a bundled local HTML page. The message
 * comes from a MessagesList passed in the intent, which is converted locally into a NewsDetail.
 * When that extra is absent, it comes instead from a Msg/detail request keyed by the "newsid"
 * extra. Either way, the NewsDetail is exposed to page scripts as "news", together with a JSUtil
 * as "showimage", before the page loads, and setRead then reports the message as read. Each time a
 * page finishes loading, the WebViewClient calls the page's setFontSize script.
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
import com.talratix.ytzzb.entities.MessagesList;
import com.talratix.ytzzb.entities.NewsDetail;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.JSUtil;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MessageDetailActivity extends UMActivity{

	WebView mWebView;
	MessagesList mNewsList;
	/**
	 * Data object handed to the page as "news"; it is set on either load path and is later read by
	 * setRead and showShare.
	 */
	NewsDetail mNewsDetail;
	/** 
	 * 请求URL 
	 */  
	final String BASE_URL = "Msg/detail";

	/** 
	 * 阅读URL 
	 */  
	final String READ_URL = "Msg/hadRead";

	/** 
	 * 要加载的网页文件地址(mobile.html是在assets目录下，可在项目中查看此文件) 
	 */  
	final String BASE_HTML = "file:///android_asset/mobile.html";  

	MyProgressDialog progressDialog;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_newsdetail);  
		progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
		TextView headerTitle = (TextView)findViewById(R.id.header_title);
		headerTitle.setText("消息通知");
		ImageView leftButton = (ImageView)findViewById(R.id.header_left_btn);
		leftButton.setImageResource(R.mipmap.btn_back);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView)findViewById(R.id.newsdetail_webview);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings setting = mWebView.getSettings();  
		setting.setJavaScriptEnabled(true);//设置使用够执行JS脚本  
		setting.setUseWideViewPort(false);
		setting.setSupportZoom(false);
		mWebView.setWebViewClient(webViewClient);
		// The chrome client's onShowCustomView does nothing, so a page's request to show a custom
		// view has no visible effect.
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
			}

			@Override
			public void onHideCustomView() {

				super.onHideCustomView();
			}
		};
		mWebView.setWebChromeClient(chromeClient);



		// getSerializableExtra yields null when the caller passed no "newslist", and that null
		// selects the network path below.
		mNewsList = (MessagesList) getIntent().getSerializableExtra("newslist");
		if (mNewsList == null){
			Map<String , String> params = new HashMap<String , String>();
			params.put("id",getIntent().getStringExtra("newsid"));
			progressDialog.setMessageText("正在加载...");
			progressDialog.show();
			HttpClient.getInstance(this).get(BASE_URL, params, new HttpHandler() {
				@Override
				public void onHttpSuccess(String result) {
					super.onHttpSuccess(result);
					progressDialog.dismiss();
					// The body must be a JSON object for getAsJsonObject to succeed, and its "msg"
					// member must itself be a JSON object; a missing, primitive or array "msg"
					// ends in the failure toast.
					if ( new JsonParser().parse(result).getAsJsonObject().get("msg") != null&&  new JsonParser().parse(result).getAsJsonObject().get("msg") instanceof  JsonObject){
						JsonObject msgJo = new JsonParser().parse(result).getAsJsonObject().get("msg").getAsJsonObject();
						mNewsDetail = new Gson().fromJson(msgJo,NewsDetail.class);
						// The interfaces are registered before loadUrl so the page's scripts can
						// reach "news" and "showimage" once it loads. setRead comes after
						// mNewsDetail is assigned because, with no mNewsList, it takes the id from
						// getMsgid.
						mWebView.addJavascriptInterface(mNewsDetail, "news");
						mWebView.addJavascriptInterface(new JSUtil(MessageDetailActivity.this), "showimage");
						mWebView.loadUrl(BASE_HTML);
						setRead();
					}else{
						Toast.makeText(MessageDetailActivity.this,"获取消息通知失败",Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onHttpError(String errorMsg) {
					super.onHttpError(errorMsg);
					// The dialog is dismissed on failure as well, so it is closed on both
					// outcomes.
					progressDialog.dismiss();
					Toast.makeText(MessageDetailActivity.this,"获取消息通知失败",Toast.LENGTH_LONG).show();
				}
			});
		} else {
			mNewsDetail = new NewsDetail();
			mNewsDetail.setTitle(mNewsList.getTitle());
			mNewsDetail.setId(mNewsList.getId());
			mNewsDetail.setContent(mNewsList.getContent());
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			// ctime is a string of seconds since the epoch; multiplying by 1000 gives
			// milliseconds, so "90" becomes 90000. Formatting uses the device's default time zone,
			// and a null or non-numeric ctime makes Long.valueOf throw.
			Date date=new Date(Long.valueOf(mNewsList.getCtime()).longValue() * 1000);
			String formatStr = sdf.format(date);
			mNewsDetail.setPub_date(formatStr);
			// This can run before the interfaces are registered because mNewsList is non-null on
			// this path and supplies the id.
			setRead();
			mWebView.addJavascriptInterface(mNewsDetail, "news");
			mWebView.addJavascriptInterface(new JSUtil(MessageDetailActivity.this), "showimage");
			mWebView.loadUrl(BASE_HTML);
		}


	}

	/**
	 * Sends a Msg/hadRead request with the user id from the "user" preferences and the message id.
	 * Both callbacks only defer to HttpHandler, so the response is never examined. When mNewsList
	 * is null, mNewsDetail must already be set.
	 */
	private void setRead(){
		String uid = super.getSharedPreferences("user",MODE_PRIVATE).getString("userid",null);
		Map<String , String> params = new HashMap<String , String>();
		params.put("uid",uid);
		params.put("id",mNewsList != null ? mNewsList.getId() : mNewsDetail.getMsgid());
		HttpClient.getInstance(this).get(READ_URL, params, new HttpHandler() {
			@Override
			public void onHttpSuccess(String result) {
				super.onHttpSuccess(result);
			}

			@Override
			public void onHttpError(String errorMsg) {
				super.onHttpError(errorMsg);
			}
		});
	}

	// 新建WebViewClient对象  
	private WebViewClient webViewClient = new WebViewClient() {  
		@Override  
		public void onPageFinished(WebView view, String url) {  
			super.onPageFinished(view, url);
			// Runs setFontSize(18) inside the loaded page, so mobile.html must define that
			// function; this happens after every finished load.
			mWebView.loadUrl("javascript:setFontSize(" + 18 + ")");
		}

		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			// Cancelling makes any page with a certificate error stop loading instead of
			// proceeding.
			sslErrorHandler.cancel();
		}
	};  

	/**
	 * Builds a OnekeyShare dialog titled with the current message, so mNewsDetail must be set
	 * first. ShareSDK.initSDK runs before the dialog is created and shown.
	 */
	private void showShare() {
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
		// url是分享链接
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
