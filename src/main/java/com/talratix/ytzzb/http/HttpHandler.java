/*
 * Receives the result Messages posted by HttpClient and dispatches them on this handler's thread
 * to onHttpSuccess or onHttpError, which subclasses override.
 */
package com.talratix.ytzzb.http;

import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;

public class HttpHandler extends Handler{

	public void onHttpSuccess(String response){
		
	}
	
	public void onHttpError(String errormsg){
		Log.w("HttpClient",errormsg);
	}
	
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		
		switch(msg.what){
		// HTTP_FAIL: the exception is turned into a fixed user-facing message chosen by its type,
		// checked in this order.
		case -1:
			Exception e=(Exception)msg.obj;
			e.printStackTrace();
			String turlString="";
			if(e instanceof ParseException){
				turlString="访问服务时发生解析错误";
			}else if(e instanceof IOException){
				turlString="网络连接失败，请重试";
			}else if(e instanceof JSONException){
				turlString="访问服务处理返回的数据时发生错误";
			}else{
				turlString="发生未知错误";
			}
			onHttpError(turlString);
			break;
		// HTTP_ERROR: the status code is passed as its decimal string, e.g. "302".
		case 0:
			int errorcode=msg.arg1;
			onHttpError(String.valueOf(errorcode));
			break;
		case 1:
			String response=(String)msg.obj;
			onHttpSuccess(response);
			break;
		}
	}

}
