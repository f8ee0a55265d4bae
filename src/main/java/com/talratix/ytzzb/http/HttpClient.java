/*
 * Runs HTTP GET, form-encoded POST, file download and multipart upload requests, each on a new
 * thread, and reports the outcome to an HttpHandler as a Message. Each request method resolves a
 * relative path against a base URL string resource and appends "?". It then sends its query or
 * body, built by MapToParam or the multipart writers, and reads the reply. Each thread's finally
 * block sets what to HTTP_FAIL with the exception, HTTP_ERROR with the status code in arg1, or
 * HTTP_SUCCESS with the body text or saved file path, then sends the message to the handler.
 */
package com.talratix.ytzzb.http;

import android.content.Context;
import android.os.Message;

import com.talratix.ytzzb.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpClient {
	/**
	 * Shared instance created lazily by getInstance; the Context passed on the first call is the
	 * one kept, because later calls return the existing instance and ignore their argument.
	 */
	static HttpClient mInstance;
	Context mContext;
	public static final int HTTP_SUCCESS=1;
	public static final int HTTP_ERROR=0;
	public static final int HTTP_FAIL=-1;
	/**
	 * Multipart boundary sent in the Content-Type header; the body writers prefix it with "--" for
	 * each part delimiter and add a trailing "--" for the closing delimiter.
	 */
	final String boundary = "--------httppostroc123"; 
	
	public HttpClient(Context context){
		mContext=context;
		
	}
	public static HttpClient getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpClient(context);
		}
		return mInstance;
	}

	/**
	 * Sends params as a URL query string, e.g. base + "list" + "?" + "a=1&b=2"; with null params
	 * the URL ends in a bare "?". Connect timeout is 10 s via initHttpURLConnection, and the read
	 * timeout is 10 s.
	 */
	public void get(final String urlString,final Map<String, String> params,
			final HttpHandler handler) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath;
				InputStream is = null;
				BufferedReader reader = null;
				HttpURLConnection urlConnection = null;
				String response = new String();
				String tempLine = null;
				int responseCode = 0;
				Exception mException = null;
				Message message=handler.obtainMessage();
				boolean errorFlag=false;
				
				try {
					// Any string not starting with "http" is treated as a path appended to the
					// base URL resource.
					if(!urlString.startsWith("http")){
						urlPath=mContext.getString(R.string.gengyun_base_url)+urlString+"?";
					}else{
						urlPath=urlString+"?";
					}
					
					if(params!=null){
						urlPath+=MapToParam(params);
					}
					
					urlConnection = initHttpURLConnection("GET", urlPath, 10);
					
					urlConnection.setReadTimeout(10000);
		
					is = urlConnection.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is));
					// readLine strips line terminators, so a multi-line body arrives joined into
					// one string without newlines.
					while ((tempLine = reader.readLine()) != null) {
						response += tempLine;
					}

					is.close();
					reader.close();
					// The status is read after the body. HttpURLConnection throws from
					// getInputStream for error statuses such as 404, so those reach the catch and
					// are reported as HTTP_FAIL; HTTP_ERROR is left for other non-200 codes, such
					// as a redirect that is not followed.
					responseCode = urlConnection.getResponseCode();

					urlConnection.disconnect();
				} catch (Exception e) {
					errorFlag=true;
					mException=e;
					e.printStackTrace();
				}finally{
					closeQuietly(reader);
					closeQuietly(is);
					if(urlConnection!=null){
						urlConnection.disconnect();
					}
					// Exactly one outcome is set: an exception gives HTTP_FAIL with the exception
					// in obj; otherwise status 200 gives HTTP_SUCCESS and any other status gives
					// HTTP_ERROR with the code in arg1.
					if(errorFlag){
						message.what=HTTP_FAIL;
						message.obj=mException;
					}else{
						if(responseCode!=200){
							message.what=HTTP_ERROR;
							message.arg1=responseCode;
						}else{
							message.what=HTTP_SUCCESS;
							message.obj=response;
						}
					}
					// Delivers the message to the handler's looper thread, so the callbacks run
					// there, not on this worker thread.
					message.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * Same flow as get, but MapToParam output is written as the form body instead of the query,
	 * and the URL keeps its trailing "?".
	 */
	public void post(final String urlString,final Map<String, String> params,
			final HttpHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath;
				InputStream is = null;
				BufferedReader reader = null;
				HttpURLConnection urlConnection = null;
				String response = new String();
				String tempLine = null;
				int responseCode = 0;
				Exception mException = null;
				Message message=handler.obtainMessage();
				boolean errorFlag=false;
				
				try {
					if(!urlString.startsWith("http")){
						urlPath=mContext.getString(R.string.gengyun_base_url)+urlString+"?";
					}else{
						urlPath=urlString+"?";
					}
					urlConnection = initHttpURLConnection("POST", urlPath, 10);
					
					urlConnection.setReadTimeout(10000);
					// The output stream is opened even when params is null, so an empty body is
					// still sent.
					DataOutputStream out=new DataOutputStream(urlConnection.getOutputStream());
					if(params!=null){
						out.writeBytes(MapToParam(params));
					}
					out.flush();
					out.close();
					is = urlConnection.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is));
					while ((tempLine = reader.readLine()) != null) {
						response += tempLine;
					}

					is.close();
					reader.close();
					responseCode = urlConnection.getResponseCode();

					urlConnection.disconnect();
				} catch (Exception e) {
					errorFlag=true;
					mException=e;
					e.printStackTrace();
				}finally{
					closeQuietly(reader);
					closeQuietly(is);
					if(urlConnection!=null){
						urlConnection.disconnect();
					}
					if(errorFlag){
						message.what=HTTP_FAIL;
						message.obj=mException;
					}else{
						if(responseCode!=200){
							message.what=HTTP_ERROR;
							message.arg1=responseCode;
						}else{
							message.what=HTTP_SUCCESS;
							message.obj=response;
						}
					}
					message.sendToTarget();
				}
			}
		}).start();

	}
	
	/**
	 * POSTs params as a form body only when non-null, then streams the response in 8 KB chunks to
	 * savePath/fileName, creating missing parent directories. On success obj holds that path
	 * rather than a body. No read timeout is set here.
	 */
	public void downloadFile(final String urlString,final Map<String, String> params,final String savePath,final String fileName,
			final HttpHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath;
				HttpURLConnection urlConnection = null;
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				int len=-1;
				int responseCode = 0;
				Exception mException = null;
				byte[] buf = new byte[1024 * 8];
				Message message=handler.obtainMessage();
				boolean errorFlag=false;
				
				try {
					if(!urlString.startsWith("http")){
						urlPath=mContext.getString(R.string.gengyun_base_url)+urlString+"?";
					}else{
						urlPath=urlString+"?";
					}
					urlConnection = initHttpURLConnection("POST", urlPath, 10);
					if(params!=null){
						DataOutputStream out=new DataOutputStream(urlConnection.getOutputStream());
						out.writeBytes(MapToParam(params));
						out.flush();
						out.close();
					}
					bis = new BufferedInputStream(urlConnection.getInputStream());
					File file=new File(savePath+"/"+ fileName);

					// An existing file is kept and not recreated; FileOutputStream truncates it
					// before writing.
					if (!file.exists()) {
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						file.createNewFile();
					}

					fos = new FileOutputStream(file);

					while ((len=bis.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.close();
					bis.close();
					// As in get, the status is checked only after the file has been fully written,
					// so an HTTP_ERROR outcome can still leave the received body in the file.
					responseCode = urlConnection.getResponseCode();

					urlConnection.disconnect();
				} catch (Exception e) {
					errorFlag=true;
					mException=e;
					e.printStackTrace();
				}finally{
					closeQuietly(fos);
					closeQuietly(bis);
					if(urlConnection!=null){
						urlConnection.disconnect();
					}
					if(errorFlag){
						message.what=HTTP_FAIL;
						message.obj=mException;
					}else{
						if(responseCode!=200){
							message.what=HTTP_ERROR;
							message.arg1=responseCode;
						}else{
							message.what=HTTP_SUCCESS;
							message.obj=savePath+"/"+fileName;
						}
					}
					message.sendToTarget();
				}
			}
		}).start();

	}
	
	/**
	 * Builds a multipart/form-data POST with the text fields from params first, then one part per
	 * file path in fileparams, then the closing delimiter. Connect timeout is 30 s and no read
	 * timeout is set.
	 */
	public void uploadFile(final String urlString,
			final Map<String, String> params,
			final Map<String, String> fileparams,final HttpHandler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String urlPath;
				URL url;
				InputStream is = null;
				BufferedReader reader = null;
				HttpURLConnection conn = null;
				String response = new String();
				String tempLine = null;
				int responseCode = 0;
				Exception mException = null;
				Message message=handler.obtainMessage();
				boolean errorFlag=false;
				
				try {
					if(!urlString.startsWith("http")){
						urlPath=mContext.getString(R.string.gengyun_base_url)+urlString+"?";
					}else{
						urlPath=urlString+"?";
					}
					url = new URL(urlPath);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setConnectTimeout(30 * 1000);
					conn.setInstanceFollowRedirects(false);
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
							+ boundary);
					conn.connect();
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					if (params != null) {
						writeStringParams(params, out);
						
					}
					if (fileparams != null) {
						writeFileParams(fileparams, out);
					}
					// Closing delimiter: "--" + boundary + "--", followed by CRLF and a blank
					// line.
					out.writeBytes("----------httppostroc123--" + "\r\n");
					out.writeBytes("\r\n");
					out.flush();
					out.close();

					is = conn.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is));
					while ((tempLine = reader.readLine()) != null) {
						response += tempLine;
					}

					is.close();
					reader.close();
					responseCode = conn.getResponseCode();

					conn.disconnect();
				} catch (Exception e) {
					errorFlag=true;
					mException=e;
					e.printStackTrace();
				}finally{
					closeQuietly(reader);
					closeQuietly(is);
					if(conn!=null){
						conn.disconnect();
					}
					if(errorFlag){
						message.what=HTTP_FAIL;
						message.obj=mException;
					}else{
						if(responseCode!=200){
							message.what=HTTP_ERROR;
							message.arg1=responseCode;
						}else{
							message.what=HTTP_SUCCESS;
							message.obj=response;
						}
					}
					message.sendToTarget();
				}

			}
		}).start();
	}
	
	/**
	 * Same multipart request as uploadFile, except params go into the query string via MapToParam
	 * and only file parts are written to the body.
	 */
	public void regShanghu(final String urlString,
			final Map<String, String> params,
			final Map<String, String> fileparams,final HttpHandler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String urlPath;
				URL url;
				InputStream is = null;
				BufferedReader reader = null;
				HttpURLConnection conn = null;
				String response = new String();
				String tempLine = null;
				int responseCode = 0;
				Exception mException = null;
				Message message=handler.obtainMessage();
				boolean errorFlag=false;
				
				try {
					if(!urlString.startsWith("http")){
						urlPath=mContext.getString(R.string.gengyun_base_url)+urlString+"?";
					}else{
						urlPath=urlString+"?";
					}
					if (params != null) {
						urlPath+=MapToParam(params);
					}
					url = new URL(urlPath);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setConnectTimeout(30 * 1000);
					conn.setInstanceFollowRedirects(false);
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
							+ boundary);
					conn.connect();
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					
					if (fileparams != null) {
						writeFileParams(fileparams, out);
					}
					out.writeBytes("----------httppostroc123--" + "\r\n");
					out.writeBytes("\r\n");
					out.flush();
					out.close();

					is = conn.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is));
					while ((tempLine = reader.readLine()) != null) {
						response += tempLine;
					}

					is.close();
					reader.close();
					responseCode = conn.getResponseCode();

					conn.disconnect();
				} catch (Exception e) {
					errorFlag=true;
					mException=e;
					e.printStackTrace();
				}finally{
					closeQuietly(reader);
					closeQuietly(is);
					if(conn!=null){
						conn.disconnect();
					}
					if(errorFlag){
						message.what=HTTP_FAIL;
						message.obj=mException;
					}else{
						if(responseCode!=200){
							message.what=HTTP_ERROR;
							message.arg1=responseCode;
						}else{
							message.what=HTTP_SUCCESS;
							message.obj=response;
						}
					}
					message.sendToTarget();
				}

			}
		}).start();
	}

	/**
	 * Writes one part per entry: delimiter line, Content-Disposition with the field name, a blank
	 * line, then the value as UTF-8 bytes and CRLF. The name goes through writeBytes, which keeps
	 * only the low byte of each char. A null value throws NullPointerException.
	 */
	private void writeStringParams(Map<String, String> textParams, DataOutputStream out)
			throws Exception {
		Set<String> keySet = textParams.keySet();
		String name;
		String value;
		for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
			name = it.next();
			value = textParams.get(name);
			out.writeBytes("----------httppostroc123" + "\r\n");
			out
					.writeBytes("Content-Disposition: form-data; name=\"" + name
							+ "\"" + "\r\n");
			out.writeBytes("\r\n");
			out.write(value.getBytes("UTF-8"));
			out.writeBytes("\r\n");
		}
	}

	/**
	 * Each value is a file path, and the part header carries only the file's base name, e.g.
	 * "/sdcard/a/b.jpg" gives filename="b.jpg". The whole file is read into memory by getBytes
	 * before it is written.
	 */
	private void writeFileParams(Map<String, String> fileparams, DataOutputStream out)
			throws Exception {
		Set<String> keySet = fileparams.keySet();
		String name;
		File value;
		for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
			name = it.next();
			value = new File(fileparams.get(name));
			out.writeBytes("----------httppostroc123" + "\r\n");
			out.write(("Content-Disposition: form-data; name=\"" + name
					+ "\"; filename=\"" + value.getName()
					+ "\"" + "\r\n").getBytes("UTF-8"));
			out
					.writeBytes("Content-Type: application/octet-stream\r\n");
			out.writeBytes("\r\n");
			out.write(getBytes(value));
			out.writeBytes("\r\n");
		}
	}

	/**
	 * Reads the entire file into one byte array in 1 KB chunks, so memory use grows with file
	 * size; a missing file throws FileNotFoundException.
	 */
	private byte[] getBytes(File f) throws Exception {

		FileInputStream input = new FileInputStream(f);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
		input.close();
		return output.toByteArray();
	}

	/**
	 * Close errors are only printed, so cleanup in the finally blocks cannot replace the outcome
	 * already chosen for the message.
	 */
	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds "k1=v1&k2=v2", URL-encoding values but not keys, and skips entries whose encoded
	 * value is empty. Example: {a:"1 2", b:""} gives "a=1+2". Returns "" for an empty map or
	 * when every value is empty. A null value throws NullPointerException.
	 */
	private String MapToParam(Map<String, String> params)
			throws UnsupportedEncodingException {

		String key;
		String value;
		String urlstring = null;
		Set<Map.Entry<String, String>> mset = params.entrySet();
		Iterator<Map.Entry<String, String>> mset_it = mset.iterator();
		while(mset_it.hasNext())
		{
			Map.Entry<String, String> map_entry = mset_it.next();
			value=URLEncoder.encode(map_entry.getValue(), "UTF-8");
			key=map_entry.getKey();
			if(value!=null&&!value.equals("")){
				
				if (urlstring == null) {
					urlstring = key + "=" + value;
					
				}else{
					urlstring += "&" + key + "=" + value;
				}
			}
		}
		 
		
		return urlstring == null ? "" : urlstring;

	}
	
	
	
	/**
	 * Opens and connects a connection with the given method, a connect timeout in seconds (10
	 * gives 10000 ms), a form-urlencoded Content-Type and redirects disabled. Output is enabled
	 * only for "POST" so callers can write a body. MalformedURLException and IOException are
	 * printed, not thrown, so the returned connection may be null or may not be connected.
	 */
	private HttpURLConnection initHttpURLConnection(String method,String urlString,int timeout){
		HttpURLConnection _connection=null;
		URL url = null;
		try {
			// A null or empty string leaves url null, so openConnection throws
			// NullPointerException; this method does not catch it, and the caller's catch reports
			// it as HTTP_FAIL.
			if(urlString!=null&&urlString.length()>0){
				url = new URL(urlString);
			}
			_connection = (HttpURLConnection) url.openConnection();
			_connection.setRequestMethod(method);

			_connection.setDoInput(true);

			if(method.equals("POST")){
				_connection.setDoOutput(true);
			}
			_connection.setUseCaches(false);

			_connection.setConnectTimeout(timeout*1000);

			_connection.setInstanceFollowRedirects(false);

			_connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			_connection.connect();
		
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return _connection;
	}

}
