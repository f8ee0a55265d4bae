/*
 * Shows one article in an X5 web view and, in study mode, runs a countdown before reporting the
 * article as read. onCreate works out the article id from the intent and fetches the article
 * detail. It rewrites the first embedded video into an HTML5 video tag, exposes the detail to the
 * page's JavaScript and loads a bundled HTML page. When the activity was opened for study, a user
 * id is stored and the list entry is unread, a Handler ticks once a second, holds the count while
 * paused, and at zero calls setRead to submit the read record. read_finished and the "完成" text of
 * timeView together decide whether leaving closes at once, offers to retry the submission, or asks
 * to confirm leaving early.
 */
package com.talratix.ytzzb.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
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
import com.talratix.ytzzb.entities.NewsDetail;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.entities.NewsTop;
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

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NewsDetailActivity extends UMActivity{

	/**
	 * Relative endpoint passed to HttpClient with an id parameter; its JSON reply must hold an
	 * "article" object.
	 */
	final String BASE_URL = "Article/getcontent";
	
	/**
	 * Bundled page, loaded only after the news and showimage interfaces have been added.
	 */
	final String BASE_HTML = "file:///android_asset/mobile.html";
	
	/**
	 * Endpoint that records the article as read, given uid and articleid.
	 */
	final String READ_URL = "Article/readarticle";
	WebView mWebView;
	NewsList mNewsList;
	NewsDetail mNewsDetail;
	MyProgressDialog progressDialog;
	TextView timeView;
	/**
	 * Starts true so back closes at once; only learn mode sets it false, and only a parsed reply
	 * to the read submission sets it true again.
	 */
	boolean read_finished = true;
	/**
	 * Seconds left in the countdown, capped at 300; it is also the what code of the pending tick
	 * message, which onDestroy relies on.
	 */
	int readsecond = 0;
	/**
	 * While true, each tick shows the same count again instead of counting down, so the countdown
	 * holds while the activity is in the background.
	 */
	boolean paused = false;
	
	/**
	 * Article id from a push intent, used only when no list entry came with the intent.
	 */
	String pushid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetail);
		
		progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
		progressDialog.setMessageText("正在提交...");
		
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		
		ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Same three-way choice as onBackPressed, so a change to one must be made in both.
				if(read_finished == true){
					NewsDetailActivity.this.finish();
				}else if(timeView.getVisibility() == View.VISIBLE
						&& timeView.getText().toString().equals("完成")){
					new AlertDialog.Builder(NewsDetailActivity.this)
					.setTitle("学习结果")
					.setMessage("已完成学习，但学习结果提交失败，请检查网络连接后重试")
					.setPositiveButton("重试", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							setRead(true);
						}
						
					})
					.setNegativeButton("放弃", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							NewsDetailActivity.this.finish();
						}
						
					})
					.create()
					.show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailActivity.this);
			        builder.setMessage("未达到学习时长，确定要退出么？");
			        builder.setTitle("提醒");
			        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			                NewsDetailActivity.this.finish();
			            }
			        });
			        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			        });
			        AlertDialog dialog = builder.create();
			        dialog.show();
				}
			}
		});
		
		// Top-story entries arrive as NewsTop, so only id, title and image are copied into a fresh
		// NewsList; its read state is whatever NewsList defaults to.
		if(getIntent().getBooleanExtra("top", false) == true){
			mNewsList = new NewsList();
			mNewsList.setId(((NewsTop) getIntent().getSerializableExtra("newslist")).getId());
			mNewsList.setTitle(((NewsTop) getIntent().getSerializableExtra("newslist")).getTitle());
			mNewsList.setImage(((NewsTop) getIntent().getSerializableExtra("newslist")).getImage());
		}else{
			mNewsList = (NewsList) getIntent().getSerializableExtra("newslist");
		}
		
		// With no list entry the id comes from the newsid extra, and learn mode below cannot start
		// because it needs mNewsList.
		if(mNewsList == null){
			pushid = getIntent().getStringExtra("newsid");
		}
		
		timeView = (TextView) findViewById(R.id.newsdetail_time);
		
		mWebView = (WebView) findViewById(R.id.newsdetail_webview);  
		mWebView.setScrollBarStyle(0);
		// webview的设置  
		WebSettings setting = mWebView.getSettings();  
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(false);
		setting.setSupportZoom(false);
		
		// webViewClient is a field initializer, so it already exists here even though it is
		// declared further down.
		mWebView.setWebViewClient(webViewClient);
		
		WebChromeClient wvcc = new WebChromeClient()
	    {

	        // The empty body means full-screen custom views that the page asks for are not shown.
	        @Override
	        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) { 
	           

	        }
 
	        @Override
	        public void onHideCustomView() {
	            super.onHideCustomView();   
	        }
	        

	    };
		mWebView.setWebChromeClient(wvcc);
	
		Map<String, String> params = new HashMap<>();
		if(mNewsList != null){
			params.put("id", mNewsList.getId());
		}else{
			params.put("id", pushid);
		}
		
		HttpClient.getInstance(NewsDetailActivity.this).get(BASE_URL, params, new HttpHandler() {

			@Override
			public void onHttpSuccess(String response) {
				super.onHttpSuccess(response);
				
				// Expects a top-level object holding "article"; another shape makes Gson's
				// accessors throw inside this callback.
				JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject().get("article").getAsJsonObject();
		        mNewsDetail = new Gson().fromJson(jsonObject, NewsDetail.class);
		        
		        
		        // Only the first <embed is rewritten; parse errors are printed and the original
		        // content is kept.
		        if(mNewsDetail.getContent().contains("<embed")){
		        	try {
						mNewsDetail.setContent(parseHtml(mNewsDetail.getContent()));
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}		        	
		        }

				// Both interfaces are registered before loadUrl, so the page's scripts can reach
				// them as news and showimage.
				mWebView.addJavascriptInterface(mNewsDetail, "news");
				mWebView.addJavascriptInterface(new JSUtil(NewsDetailActivity.this), "showimage");
				mWebView.loadUrl(BASE_HTML);
				
				// Learn mode needs the xue extra, a stored userid, a list entry and read == 0, all
				// together.
				if(getIntent().getBooleanExtra("xue", false) == true){
					String userid = getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", null);
					if(userid != null){
						if(mNewsList != null && mNewsList.getRead() == 0){//未学习
							read_finished = false;
							readsecond = Integer.valueOf(mNewsDetail.getReadtime());
							startLearnMode();
						}
					}
				}
			}

			@Override
			public void onHttpError(String response) {
				super.onHttpError(response);
				Toast.makeText(NewsDetailActivity.this, response, Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	@Override
	protected void onPause() {
		// Reloading loads the page again, which fires onPageFinished and the font-size call once
		// more.
		mWebView.reload();
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	private WebViewClient webViewClient = new WebViewClient(){

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Calls the page's setFontSize function with 18 after every finished load.
			mWebView.loadUrl("javascript:setFontSize("+18+")");
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling refuses any page or resource whose certificate check fails, so it does
			// not load.
			handler.cancel();// 拒绝无效证书
		}
		
	};
	
	
	private Handler learnHandler;
	
	/**
	 * Shows the timer and posts the first tick with what equal to readsecond; for example a
	 * readtime of 450 is cut to 300, and a readtime of 0 goes straight to setRead.
	 */
	private void startLearnMode(){
			
			timeView.setVisibility(View.VISIBLE);
			
	        if(readsecond > 300){
	        	readsecond = 300;
	        }
	         
	        learnHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// With readsecond 3, message 3 shows 3, sets readsecond to 2 and posts 2 a
					// second later; if paused when 3 arrives, readsecond stays 3 and 3 is posted
					// again. Negative values, such as the -1 from onDestroy, end the chain.
					if(msg.what > 0){
						timeView.setText(String.valueOf(msg.what));
						
						if(paused == false){
							readsecond = msg.what - 1;
						}
						learnHandler.sendEmptyMessageDelayed(readsecond, 1000);
					}else if(msg.what == 0){
						// The timer path submits without the progress dialog.
						setRead(false);
					}
				}
	        	
	         };
	         learnHandler.sendEmptyMessage(readsecond);
	}
	
	/**
	 * ShareSDK is initialised before the share panel is built; mNewsDetail must already be loaded,
	 * since its title is read here.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		oks.setTitle(mNewsDetail.getTitle());
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText("");
		oks.setUrl("http://sharesdk.cn");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		 
		// 启动分享GUI
		oks.show(this);
	 }

	/**
	 * Replaces the first self-closed embed tag with a video tag that holds its src as an mp4
	 * source; parser errors are thrown to the caller.
	 */
	private String parseHtml(String content) throws XmlPullParserException, IOException{		
		
			String videoTag = "<video width=\"320\" height=\"240\" controls>";
			
			// Cuts from the first <embed to the first "/>" after it, so the tag must be
			// self-closed; for a<embed src="v.mp4"/>b this gives <embed src="v.mp4"/>.
			String oldvideo = content.substring(content.indexOf("<embed"), content.length());
			
			oldvideo = oldvideo.substring(0, oldvideo.indexOf("/>") + 2);
			
			// Text before and after the tag; for the example these are a and b.
			String contentTemp1 = content.substring(0, content.indexOf(oldvideo));
			String contentTemp2 = content.substring(content.indexOf(oldvideo) + oldvideo.length(), content.length());
			
			String videourl = null;
			
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(new StringReader(oldvideo));//设置输入流
	        int eventType = parser.getEventType();  
	        
	        // The fragment is a single element, so the loop just records the src attribute of the
	        // embed start tag.
	        while (eventType != XmlPullParser.END_DOCUMENT) {  		
	            switch (eventType) {	            	
	                case XmlPullParser.START_TAG: 
	                	
	                	String name = parser.getName();  
	                	
	                	if(name.equals("embed")){
	                		videourl = parser.getAttributeValue(null, "src");
	                	}
	                	
	                default:
	                	break;
	            }  
	            eventType = parser.next();  
	        }	
	        
	        // Without a src the content is returned unchanged; otherwise the example becomes a,
	        // the 320x240 video tag with <source src="v.mp4" type="video/mp4"></video>, then b.
	        if(videourl != null){
	        	videourl = "<source src=\"" + videourl + "\" type=\"video/mp4\">";
	        	videoTag += videourl + "</video>";
	        	content = contentTemp1 + videoTag + contentTemp2;
	        }
			
	        return content;
	}

	/**
	 * Submits the read record; showprogress is true only for user-started retries, so the timer
	 * path shows no dialog.
	 */
	private void setRead(final boolean showprogress){

		// Setting this text first is what the back handlers test for when they offer a retry
		// because this submission failed or was never sent.
		timeView.setText("完成");
        
		String userid = getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", null);
		// With no stored userid, or an empty one, nothing is sent, read_finished stays false and
		// back offers a retry.
		if(userid != null && userid.length() != 0){
			Map<String, String> params = new HashMap<>();
			params.put("uid", userid);
			if(mNewsList != null){
				params.put("articleid", mNewsList.getId());
			}else{
				params.put("articleid", pushid);
			}
			
			if(showprogress == true){
				progressDialog.show();
			}
			HttpClient.getInstance(NewsDetailActivity.this)
			.get(READ_URL, params, new HttpHandler() {

				@Override
				public void onHttpSuccess(String response) {
					super.onHttpSuccess(response);
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					
					JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
					// read_finished becomes true for any parsed reply, whether status is 1 or the
					// server's info message is shown instead.
					if(jsonObject.get("status").getAsInt() == 1){
						Toast.makeText(NewsDetailActivity.this, "已完成学习", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(NewsDetailActivity.this, jsonObject.get("info").getAsString(), Toast.LENGTH_LONG).show();
					}							

					read_finished = true;
				}

				@Override
				public void onHttpError(String response) {
					super.onHttpError(response);
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// Retry calls setRead(true) again with the progress dialog; Cancel leaves
					// read_finished false, so the retry choice comes back on the next back press.
					new AlertDialog.Builder(NewsDetailActivity.this)
					.setTitle("学习结果")
					.setMessage("学习结果提交失败，请检查网络连接后重试")
					.setPositiveButton("重试", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							setRead(true);
						}
						
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
						
					})
					.create()
					.show();
				}
			});
		}
	
	}

	@Override
	public void onBackPressed() {
		// read_finished true closes at once; a timer showing "完成" without a recorded read offers
		// retry or give up; otherwise the countdown is still running and leaving needs
		// confirmation.
		if(read_finished == true){
			super.onBackPressed();
		}else if(timeView.getVisibility() == View.VISIBLE
				&& timeView.getText().toString().equals("完成")){
			new AlertDialog.Builder(NewsDetailActivity.this)
			.setTitle("学习结果")
			.setMessage("已完成学习，但学习结果提交失败，请检查网络连接后重试")
			.setPositiveButton("重试", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					setRead(true);
				}
				
			})
			.setNegativeButton("放弃", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					NewsDetailActivity.this.finish();
				}
				
			})
			.create()
			.show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailActivity.this);
	        builder.setMessage("未达到学习时长，确定要退出么？");
	        builder.setTitle("提醒");
	        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                NewsDetailActivity.this.finish();
	            }
	        });
	        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
			
	        AlertDialog dialog = builder.create();
	        dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		if(learnHandler != null){
			// The pending tick carries the current readsecond as its what, so this removes it; the
			// -1 posted next is ignored by handleMessage.
			learnHandler.removeMessages(readsecond);
			learnHandler.sendEmptyMessage(-1);
			learnHandler = null;
		}
		super.onDestroy();
	}

}
