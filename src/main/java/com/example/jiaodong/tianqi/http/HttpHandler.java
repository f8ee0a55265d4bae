/*
 * Receives the Messages posted by HttpClient tasks on this handler's Looper thread and turns them
 * into onHttpSuccess or onHttpError calls, which subclasses override. The default onHttpError only
 * logs a warning.
 */
package com.example.jiaodong.tianqi.http;

import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;

public class HttpHandler extends Handler {


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Unknown what values fall through the switch and are ignored.
        switch (msg.what) {
            case HttpClient.HTTP_SUCCESS:
                String response = (String) msg.obj;
                onHttpSuccess(response);
                break;
            case HttpClient.HTTP_FAIL:
                Exception exception = (Exception) msg.obj;
                exception.printStackTrace();
                String errorMessage;
                // Maps the exception type to a user-facing message, checked in this order; any
                // other type gets the generic message.
                if (exception instanceof ParseException) {
                    errorMessage = "访问服务时发生解析错误";
                } else if (exception instanceof IOException) {
                    errorMessage = "网络连接失败，请重试";
                } else if (exception instanceof JSONException) {
                    errorMessage = "访问服务处理返回的数据时发生错误";
                } else {
                    errorMessage = "发生未知错误";
                }
                onHttpError(errorMessage);
                break;
            case HttpClient.HTTP_ERROR:
                int resCode = msg.arg1;
                // The status code is passed as decimal text, e.g. 404 becomes "404".
                String errorCode = String.valueOf(resCode);
                onHttpError(errorCode);
                break;
        }
    }


    /**
     * Does nothing by default; subclasses override it to use the body.
     */
    public void onHttpSuccess(String response) {

    }

    public void onHttpError(String error) {
        String TAG = "HttpClient";
        Log.w(TAG, error);

    }

}
