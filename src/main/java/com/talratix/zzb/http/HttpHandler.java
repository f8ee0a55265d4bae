/*
 * Receives the messages HttpClient sends and turns each into a call to onHttpSuccess or
 * onHttpError on the handler's own thread; subclasses override those two methods.
 */
package com.talratix.zzb.http;

import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;

public class HttpHandler extends Handler{
	
	public void onHttpSuccess(String response){}
	public void onHttpError(String errorMessage){
		Log.w("HttpClient", errorMessage);
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch(msg.what){
		case HttpClient.HTTP_ERROR:
			// The status code becomes the message text, so 404 gives "404".
			String errorMessage = String.valueOf(msg.arg1);
			onHttpError(errorMessage);
			break;
		case HttpClient.HTTP_FAIL:
			Exception mException = (Exception)(msg.obj);
			
			mException.printStackTrace();
			String errorMessage2;
			// The exception type picks a fixed message. ParseException is tested first, then
			// IOException, then JSONException, and any other exception gets a generic one.
			if(mException instanceof ParseException){  
				errorMessage2 = "访问服务时发生解析错误";  
	        }else if (mException instanceof IOException){  
	  
	        	errorMessage2 = "网络连接失败，请重试";  
	        }else if (mException instanceof JSONException){  
	        	errorMessage2 = "访问服务处理返回的数据时发生错误";  
	        }else {  
	        	errorMessage2 = "发生未知错误";  
	        }  
			onHttpError(errorMessage2);
			break;
		case HttpClient.HTTP_SUCCESS:
			String response = (String)msg.obj;
			onHttpSuccess(response);
			break;
		}
	}
}
