/*
 * Runs HTTP requests on background threads with HttpURLConnection and reports each outcome to an
 * HttpHandler as a Message. get, post, postNotice, uploadFile and downloadFile each start a new
 * thread and build a connection, mostly through initHttpURLConnection. They then write a
 * URL-encoded or multipart body, read the reply, and in finally set message.what to HTTP_FAIL,
 * HTTP_ERROR or HTTP_SUCCESS before sending it, so the result arrives on the handler's thread.
 * postError sends the same kind of request but reports nothing. MapToParam, writeStringParams and
 * writeFileParams build the request bodies, and the instance holds no per-request state.
 */
package com.talratix.zzb.http;

import android.content.Context;
import android.os.Message;
import android.util.Log;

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
	 * Multipart boundary used by writeStringParams and writeFileParams. postNotice and uploadFile
	 * spell the same text literally in their Content-Type header and part delimiters, so all of
	 * them must change together or the server cannot split the parts.
	 */
	final String boundary = "--------httppostroc123";

	Context mContext;
	static HttpClient mInstance;
	/**
	 * Values for Message.what that HttpHandler switches on. HTTP_FAIL carries the thrown exception
	 * in obj, HTTP_ERROR carries a non-200 status in arg1, and HTTP_SUCCESS carries the result
	 * string in obj.
	 */
	public static final int HTTP_ERROR = 0;
	public static final int HTTP_FAIL = -1;
	public static final int HTTP_SUCCESS = 1;
	
	public HttpClient(Context context){
		mContext = context;
	}
	
	/**
	 * Lazily creates one shared instance; the context from the first call is kept and later
	 * contexts are ignored.
	 */
	public static HttpClient getInstance(Context context){
		if(mInstance == null){
			mInstance = new HttpClient(context);
		}
		return mInstance;
	}

	/**
	 * Sends a GET with params as a query string and posts the outcome to handler; it returns at
	 * once while a new thread does the work.
	 */
	public void get(final String urlString, final Map<String, String> params, final HttpHandler handler){

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				Exception mException = null;
				String response = new String();
				int responseCode = 0;
				HttpURLConnection mURLConnection = null;
				
				try {
					
					// The "?" is appended even when there are no params or MapToParam returns
					// null, so a base "U" becomes "U?", or "U?q=1" with {q="1"}.
					String mUrlString = urlString + "?";
					String paramString = params!=null ? MapToParam(params) : null;
					if(paramString!=null)
						mUrlString += paramString;
					// Connect timeout is 10 seconds; the read timeout set next is also 10 seconds,
					// given in milliseconds.
					mURLConnection = initHttpURLConnection("GET", mUrlString, 10);
					mURLConnection.setReadTimeout(10 * 1000);

					InputStream mInputStream = mURLConnection.getInputStream();
					BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));

					String line;
					// Lines are joined without separators, so a two-line body "a\nb" arrives as
					// "ab".
					while((line = mBufferedReader.readLine()) != null)
						response += line;
					
					mInputStream.close();
					mBufferedReader.close();
					
					// The status is read only after the body was read without an exception. If
					// anything above throws, responseCode stays 0, but the exception branch in
					// finally takes precedence.
					responseCode = mURLConnection.getResponseCode();
					mURLConnection.disconnect();

				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
				}finally{

					// Exactly one outcome is chosen: an exception first, then any status other
					// than 200 (404, for example, goes to arg1), otherwise the collected body.
					// Disconnect runs again below so the connection is released on the failure
					// path too.
					if(mException != null){
						message.what = HTTP_FAIL;
						message.obj = mException;
					}else if(responseCode != 200){
						message.what = HTTP_ERROR;
						message.arg1 = responseCode;
					}else{
						message.what = HTTP_SUCCESS;
						message.obj = response;
					}
					if(mURLConnection != null)
						mURLConnection.disconnect();
					message.sendToTarget();
				}
			}
		}).start();
	}
	/**
	 * Fire-and-forget form POST with params as the body. There is no handler, reading the status
	 * only completes the exchange, and failures are just printed.
	 */
	public void postError(final String urlString, final Map<String, String> params){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection mURLConnection = null;
				try {
					mURLConnection = initHttpURLConnection("POST", urlString, 10);
					mURLConnection.setReadTimeout(10 * 1000);
					
					DataOutputStream outStream = new DataOutputStream(mURLConnection.getOutputStream());
					String paramString = params!=null ? MapToParam(params) : null;
					if(paramString!=null)
						outStream.writeBytes(paramString);
					outStream.flush();
					outStream.close();
					
					mURLConnection.getResponseCode();
					mURLConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(mURLConnection != null)
						mURLConnection.disconnect();
				}
			}
		}).start();
	}
	/**
	 * Same as get, but params go URL-encoded in the request body instead of the URL. The body is
	 * written and closed before getInputStream, so the request is complete before the reply is
	 * read.
	 */
	public void post(final String urlString, final Map<String, String> params, final HttpHandler handler){

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				String response = new String();
				Exception mException = null;
				int responseCode = 0;
				HttpURLConnection mURLConnection = null;
				
				try {
					mURLConnection = initHttpURLConnection("POST", urlString, 10);
					mURLConnection.setReadTimeout(10 * 1000);
					
					DataOutputStream outStream = new DataOutputStream(mURLConnection.getOutputStream());
					String paramString = params!=null ? MapToParam(params) : null;
					if(paramString!=null)outStream.writeBytes(paramString);
					outStream.flush();
					outStream.close();

					InputStream mInputStream = mURLConnection.getInputStream();
					BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));

					String line;
					while((line = mBufferedReader.readLine()) != null){
						Log.w(">>>>>>>>>>>>", "while readline");
						response += line;}
					
					mInputStream.close();
					mBufferedReader.close();
					
					responseCode = mURLConnection.getResponseCode();
					mURLConnection.disconnect();

				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
				}finally{

					if(mException != null){
						message.what = HTTP_FAIL;
						message.obj = mException;
					}else if(responseCode != 200){
						message.what = HTTP_ERROR;
						message.arg1 = responseCode;
					}else{
						message.what = HTTP_SUCCESS;
						message.obj = response;
					}
					if(mURLConnection != null)
						mURLConnection.disconnect();
					message.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Sends a form POST (the method is always POST here) and streams the reply into savePath +
	 * fileName; on success message.obj holds that path instead of a body.
	 */
	public void downloadFile(final String urlString, final Map<String, String> params, final String savePath, final String fileName, final HttpHandler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				Exception mException = null;
				int responseCode = 0;
				
				byte[] buffer = new byte[4096];
				HttpURLConnection mURLConnection = null;
				InputStream mInputStream = null;
				FileOutputStream mFileOutputStream = null;
				
				try {
					mURLConnection = initHttpURLConnection("POST", urlString, 10);
					// The body is written only when MapToParam yields text, so a null map, or a
					// map whose values all encode to empty strings, sends a POST with no body.
					if(params!=null){
						String paramString = MapToParam(params);
						if(paramString!=null){
							DataOutputStream outStream = new DataOutputStream(mURLConnection.getOutputStream());
							outStream.writeBytes(paramString);
							outStream.flush();
							outStream.close();
						}
					}

					mInputStream = mURLConnection.getInputStream();

					// The two strings are joined directly, so savePath must end with a separator:
					// "dir/" + "f.bin" gives "dir/f.bin". Any existing file at that path is
					// deleted and replaced.
					File file = new File(savePath + fileName);
					if(file.exists())
						file.delete();
					file.createNewFile();
					mFileOutputStream = new FileOutputStream(file);
					
					int size = 0;
					// Copies in 4096-byte chunks; read returns -1 only at end of stream, and each
					// pass writes just the size bytes actually read.
					while((size = mInputStream.read(buffer)) != -1)
						mFileOutputStream.write(buffer, 0, size);
					
						mFileOutputStream.flush();
						mFileOutputStream.close();
						mInputStream.close();
						
					responseCode = mURLConnection.getResponseCode();
					mURLConnection.disconnect();

				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
				}finally{

					if(mException != null){
						message.what = HTTP_FAIL;
						message.obj = mException;
					}else if(responseCode != 200){
						message.what = HTTP_ERROR;
						message.arg1 = responseCode;
					}else{
						message.what = HTTP_SUCCESS;
						message.obj = savePath + fileName;
					}
					// These calls cover the case where an exception left the file or network
					// stream open before the normal close calls ran.
					closeQuietly(mFileOutputStream);
					closeQuietly(mInputStream);
					if(mURLConnection != null)
						mURLConnection.disconnect();
					message.sendToTarget();
				}
			}
		}).start();
	}


	
	/**
	 * Sends params as multipart/form-data and reports the reply as post does. The connection is
	 * configured inline here, with a 30-second connect timeout and no read timeout.
	 */
	public void postNotice(final String urlString, final Map<String, String> params, final HttpHandler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				String response = new String();
				Exception mException = null;
				int responseCode = 0;
				HttpURLConnection mURLConnection = null;
				
				try {
					URL url = new URL(urlString);
					mURLConnection = (HttpURLConnection)url.openConnection();
					mURLConnection.setRequestMethod("POST");

					mURLConnection.setDoInput(true);
					mURLConnection.setDoOutput(true);
					mURLConnection.setUseCaches(false);
					mURLConnection.setConnectTimeout(30 * 1000);
					mURLConnection.setInstanceFollowRedirects(false);
					mURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+"--------httppostroc123");

					mURLConnection.connect();
					
					DataOutputStream outStream = new DataOutputStream(mURLConnection.getOutputStream());

					// Each entry becomes one part: delimiter line, Content-Disposition, blank
					// line, UTF-8 value, then CRLF. Names go through writeBytes, which keeps only
					// the low byte of each char, so they must be ASCII.
					if(params!=null){//写入字符参数
						Set<String> keySet = params.keySet();
						for(Iterator<String> it = keySet.iterator(); it.hasNext();){
							String name = (String)it.next();

							String value = params.get(name);

							// The key "receivedid" is sent as an array. Its value is split on
							// commas and each item becomes its own part named "receivedid[]", so
							// "3,7" yields two parts carrying 3 and 7.
							if(name.equals("receivedid")){
								name += "[]";
								String[] items = value.split(",");
								for(int i = 0; i < items.length; i++){
									outStream.writeBytes("--" + "--------httppostroc123" + "\r\n");
									outStream.writeBytes("Content-Disposition: form-data; "+"name=\"" + name + "\"" + "\r\n");
									outStream.writeBytes("\r\n");
									outStream.write(items[i].getBytes("UTF-8"));
									outStream.writeBytes("\r\n");
								}
							}else{
								outStream.writeBytes("--" + "--------httppostroc123" + "\r\n");
								outStream.writeBytes("Content-Disposition: form-data; "+"name=\"" + name + "\"" + "\r\n");
								outStream.writeBytes("\r\n");
								outStream.write(value.getBytes("UTF-8"));
								outStream.writeBytes("\r\n");
							}
						}

					}
					
					
					
					// The closing delimiter is the boundary with "--" on both sides, and it must
					// come after the last part.
					outStream.writeBytes("--" + "--------httppostroc123" + "--" + "\r\n");
					outStream.writeBytes("\r\n");
					outStream.flush();
					outStream.close();

					InputStream mInStream = mURLConnection.getInputStream();
					BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mInStream));

					String line;
					while((line = mBufferedReader.readLine()) != null)
						response += line;
					
					mInStream.close();
					mBufferedReader.close();
					
					responseCode = mURLConnection.getResponseCode();
					mURLConnection.disconnect();

				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
				}finally{

					if(mException != null){
						message.what = HTTP_FAIL;
						message.obj = mException;
					}else if(responseCode != 200){
						message.what = HTTP_ERROR;
						message.arg1 = responseCode;
					}else{
						message.what = HTTP_SUCCESS;
						message.obj = response;
					}
					if(mURLConnection != null)
						mURLConnection.disconnect();
					message.sendToTarget();
				}
			}
		}).start();
	}
	/**
	 * Posts text params and files as multipart/form-data. fileparams maps a field name to one or
	 * more local file paths, and the reply is reported as post does.
	 */
	public void uploadFile(final String urlString, final Map<String, String> params, final Map<String, String[]> fileparams, final HttpHandler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				String response = new String();
				Exception mException = null;
				int responseCode = 0;
				HttpURLConnection mURLConnection = null;
				
				try {
					URL url = new URL(urlString);
					mURLConnection = (HttpURLConnection)url.openConnection();
					mURLConnection.setRequestMethod("POST");

					mURLConnection.setDoInput(true);
					mURLConnection.setDoOutput(true);
					mURLConnection.setUseCaches(false);
					mURLConnection.setConnectTimeout(30 * 1000);
					mURLConnection.setInstanceFollowRedirects(false);
					mURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+"--------httppostroc123");

					mURLConnection.connect();
					
					DataOutputStream outStream = new DataOutputStream(mURLConnection.getOutputStream());
					// Text parts go before file parts; either map may be null and is then skipped.
					if(params!=null)
						writeStringParams(params, outStream);
					if(fileparams!=null)
						writeFileParams(fileparams, outStream);
					
					outStream.writeBytes("--" + "--------httppostroc123" + "--" + "\r\n");
					outStream.writeBytes("\r\n");
					outStream.flush();
					outStream.close();

					InputStream mInStream = mURLConnection.getInputStream();
					BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mInStream));

					String line;
					while((line = mBufferedReader.readLine()) != null)
						response += line;
					
					mInStream.close();
					mBufferedReader.close();
					
					responseCode = mURLConnection.getResponseCode();
					mURLConnection.disconnect();

				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
				}finally{

					if(mException != null){
						message.what = HTTP_FAIL;
						message.obj = mException;
					}else if(responseCode != 200){
						message.what = HTTP_ERROR;
						message.arg1 = responseCode;
					}else{
						message.what = HTTP_SUCCESS;
						message.obj = response;
					}
					if(mURLConnection != null)
						mURLConnection.disconnect();
					message.sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Writes each text entry as a multipart part using boundary. A null value makes getBytes
	 * throw, which the caller reports as HTTP_FAIL.
	 */
	private void writeStringParams(Map<String, String> textParams, DataOutputStream outStream) throws Exception {
		Set<String> keySet = textParams.keySet();
		for(Iterator<String> it = keySet.iterator(); it.hasNext();){
			String name = (String)it.next();
			String value = textParams.get(name);
			
			outStream.writeBytes("--" + boundary + "\r\n");
			outStream.writeBytes("Content-Disposition: form-data; name=\""+ name + "\"" + "\r\n");
			outStream.writeBytes("\r\n");
			outStream.write(value.getBytes("UTF-8"));
			outStream.writeBytes("\r\n");
		}
	}
	/**
	 * Writes one part per non-empty path and skips null or empty ones. A field with more than one
	 * path gets "[]" appended, so {"img": [p1, p2]} is sent as two "img[]" parts, while a single
	 * path keeps the name "img". The disposition line is UTF-8 encoded so non-ASCII file names
	 * survive, and each file is read fully into memory before it is written.
	 */
	private void writeFileParams(Map<String, String[]> fileparams, DataOutputStream outStream) throws Exception {
		Set<String> keySet = fileparams.keySet();
		for(Iterator<String> it = keySet.iterator(); it.hasNext();){
			String name = (String)it.next();
			String[] value = fileparams.get(name);
			
			if(value.length > 1)
				name += "[]";
			
			for(int i = 0; i < value.length; i++){
				if(value[i]!=null&&value[i].length()>0){
					File file = new File(value[i]);
					outStream.writeBytes("--" + boundary + "\r\n");
					outStream.write(("Content-Disposition: form-data; "+"name=\"" + name + "\"" + "; "+"filename=\"" + file.getName() + "\"" + "\r\n").getBytes("UTF-8"));
					outStream.writeBytes("Content-Type: application/octet-stream"+"\r\n");
					outStream.writeBytes("\r\n");
					outStream.write(getBytes(file)); //根据上面的路径得到文件的字节数组
					outStream.writeBytes("\r\n");
				}
			}
		}
	}
	
	/**
	 * Reads the whole file into a byte array in 1 KB chunks, so memory use grows with file size.
	 */
	private byte[] getBytes(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
	
	/**
	 * Closes c if it is non-null and prints any IOException instead of throwing, so it can run in
	 * finally without replacing the outcome already chosen.
	 */
	private void closeQuietly(Closeable c){
		if(c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds "k1=v1&k2=v2" in map iteration order, URL-encoding only the values (as UTF-8) and
	 * using keys as given. Entries whose encoded value is empty are dropped, and null is returned
	 * when no entry is kept; {a="x y", b=""} gives "a=x+y". A null value makes URLEncoder.encode
	 * throw.
	 */
	private String MapToParam(Map<String, String> params) throws UnsupportedEncodingException{
		String paramString = null;
		String encodeValue = null;
		String encodeKey = null;
		Set<Map.Entry<String, String>> entrySet = params.entrySet();
		
		for(Iterator<Map.Entry<String, String>> it = entrySet.iterator(); it.hasNext();){
			
			Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
			encodeValue = URLEncoder.encode(entry.getValue(), "UTF-8");
			encodeKey = entry.getKey();
			
			if(encodeValue != null&&!encodeValue.equals("")){
				if(paramString==null){
					paramString = encodeKey + "=" + encodeValue;
				}else{
					paramString += "&" + encodeKey + "=" + encodeValue;
				}
			}
		}
		return paramString;
	}
	/**
	 * Opens and connects a form-urlencoded connection using method prototal and a timeout in
	 * seconds (10 becomes 10000 ms), enabling output only for "POST". On a malformed URL or an I/O
	 * error it prints the exception and returns the connection built so far, which may be null. An
	 * empty or null urlString leaves url null, so openConnection throws a NullPointerException
	 * that reaches the caller's catch.
	 */
	private HttpURLConnection initHttpURLConnection(String prototal, String urlString, int timeout){
		HttpURLConnection mURLConnection = null;
		URL url = null;
		
		try {
			if(urlString!=null&&urlString.length()>0)
				url = new URL(urlString);
			mURLConnection = (HttpURLConnection)url.openConnection();
			mURLConnection.setRequestMethod(prototal);
			mURLConnection.setDoInput(true);
			if(prototal.equals("POST"))
				mURLConnection.setDoOutput(true);
			mURLConnection.setUseCaches(false);
			mURLConnection.setConnectTimeout(timeout*1000);
			mURLConnection.setInstanceFollowRedirects(false);
			mURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			mURLConnection.connect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	

		return mURLConnection;
	}
}
