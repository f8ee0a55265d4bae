/*
 * Runs HTTP GET, form POST, file download and multipart upload requests on a background thread and
 * reports each outcome to an HttpHandler as a Message. Each public method submits a task to the
 * shared single-thread executor, so requests of one instance run one at a time in submission
 * order. GET, POST and download build their connection through initHttpURLConnection and their
 * query or body through MapToParam. The two multipart methods open their own connections and write
 * parts with writeStringParams and writeFileParams. Every task ends in a finally block that sets
 * what to one of the three status codes, sends the message, then disconnects.
 */
package com.example.jiaodong.tianqi.http;

import android.content.Context;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    /**
     * Values for Message.what: HTTP_FAIL carries the thrown exception in obj, HTTP_ERROR carries
     * the non-200 status code in arg1, and HTTP_SUCCESS carries the body text (or, for downloads,
     * the saved file path) in obj.
     */
    public static final int HTTP_FAIL = -1;
    public static final int HTTP_ERROR = 0;
    public static final int HTTP_SUCCESS = 1;

    /**
     * Shared instance for getInstance, created on the first call with the Context passed then;
     * Contexts passed on later calls are ignored.
     */
    static HttpClient mInstance = null;
    Context mContext;

    /**
     * Boundary announced in the multipart Content-Type header. Delimiter lines in the body are
     * this value with two extra leading dashes and are written as literals in the methods below,
     * so those literals must change together with this field.
     */
    final String boundary = "--------httppostroc123";
    /**
     * One worker thread per instance: a slow or hanging request delays every request submitted
     * after it.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public HttpClient(Context ctx) {
        mContext = ctx;
    }

    public static HttpClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpClient(context);
        }
        return mInstance;
    }

    public void get(final String urlString, final Map<String, String> params,
                    final HttpHandler handler) {
        // Runs on the executor thread; the handler receives the result on its own Looper thread
        // through sendToTarget.
        executorService.submit(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage();
                HttpURLConnection urlConnection = null;
                String string = new String();
                int response = 0;
                Exception mException = null;
                try {
                    String param = urlString + "?";
                    if (params != null) {
                        String extraParam = MapToParam(params);
                        if (extraParam != null) {
                            param += extraParam;
                        }
                    }
                    // Connect timeout is 10 seconds and the connection is already connected on
                    // return. If initHttpURLConnection returned null, the next call throws
                    // NullPointerException, which the catch below reports as HTTP_FAIL.
                    urlConnection = initHttpURLConnection("GET", param, 10);
                    urlConnection.setReadTimeout(10 * 1000);
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String readLine;
                    // readLine drops line terminators, so a multi-line body reaches the handler
                    // joined into one line without newlines.
                    while (((readLine = br.readLine()) != null)) {
                        string += readLine;
                    }
                    is.close();
                    br.close();
                    // The status is read only after the body has been consumed; it stays 0 if
                    // anything above threw.
                    response = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mException = e;
                } finally {
                    // The exception check comes first because response is still 0 after a failure
                    // and would otherwise be reported as HTTP_ERROR with code 0.
                    if (mException != null) {
                        msg.what = HTTP_FAIL;
                        msg.obj = mException;
                    } else if (response != 200) {
                        msg.what = HTTP_ERROR;
                        msg.arg1 = response;
                    } else {
                        msg.what = HTTP_SUCCESS;
                        msg.obj = string;
                    }
                    msg.sendToTarget();
                    // Covers the exception path, where the disconnect inside try was skipped.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    public void post(final String urlString, final Map<String, String> params,
                     final HttpHandler handler) {
        executorService.submit(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage();
                String string = new String();
                int response = 0;
                Exception mException = null;
                HttpURLConnection urlConnection = null;
                try {
                    // initHttpURLConnection enables output for "POST", which getOutputStream below
                    // requires, and sets the form-urlencoded Content-Type matching the body
                    // written here.
                    urlConnection = initHttpURLConnection("POST", urlString, 10);
                    urlConnection.setReadTimeout(10 * 1000);
                    DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                    if (params != null) {
                        String extraParam = MapToParam(params);
                        if (extraParam != null) {
                            // The body is the same key=value&... text a GET would put in the
                            // query; nothing is written when params is null or all values are
                            // empty.
                            out.writeBytes(extraParam);
                        }
                    }
                    out.flush();
                    // The request body must be closed before getInputStream so the request is
                    // complete before the response is read.
                    out.close();
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String readLine;
                    while (((readLine = br.readLine()) != null)) {
                        string += readLine;
                    }
                    is.close();
                    br.close();
                    response = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mException = e;
                } finally {
                    if (mException != null) {
                        msg.what = HTTP_FAIL;
                        msg.obj = mException;
                    } else if (response != 200) {
                        msg.what = HTTP_ERROR;
                        msg.arg1 = response;
                    } else {
                        msg.what = HTTP_SUCCESS;
                        msg.obj = string;
                    }
                    msg.sendToTarget();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    public void downloadFile(final String urlString, final Map<String, String> params,
                             final String savePath, final String fileName, final HttpHandler handler) {
        executorService.submit(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage();
                FileOutputStream fos = null;
                int response = 0;
                Exception mException = null;
                HttpURLConnection urlConnection = null;
                try {
                    // Always a POST, even with no params; the body is written only when params is
                    // non-null.
                    urlConnection = initHttpURLConnection("POST", urlString, 10);
                    if (params != null) {
                        DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                        String extraParam = MapToParam(params);
                        if (extraParam != null) {
                            out.writeBytes(extraParam);
                        }
                        out.flush();
                        out.close();
                    }
                    BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                    // Target path is savePath and fileName joined with "/", e.g. "/sdcard/x" and
                    // "a.txt" give "/sdcard/x/a.txt".
                    File file = new File(savePath + "/" + fileName);
                    // Missing parent directories are created first; an existing file is not
                    // deleted, but opening FileOutputStream on it truncates it, so it is
                    // overwritten.
                    if (!file.exists()) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    // Streams the response to disk in 8 KB chunks, so the file is never held in
                    // memory whole.
                    byte[] buf = new byte[8192];
                    int len;
                    while (((len = bis.read(buf)) != (-1))) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    bis.close();
                    response = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mException = e;
                } finally {
                    if (mException != null) {
                        msg.what = HTTP_FAIL;
                        msg.obj = mException;
                    } else if (response != 200) {
                        msg.what = HTTP_ERROR;
                        msg.arg1 = response;
                    } else {
                        msg.what = HTTP_SUCCESS;
                        // On success the handler receives the saved path, not the file contents.
                        msg.obj = savePath + "/" + fileName;
                    }
                    msg.sendToTarget();
                    // Closes the file if an exception skipped the close inside try; closing an
                    // already closed FileOutputStream has no effect.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    public void uploadFile(final String urlString, final Map<String, String> params,
                           final Map<String, String> fileparams, final HttpHandler handler) {
        executorService.submit(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage();
                String string = new String();
                int response = 0;
                Exception mException = null;
                HttpURLConnection urlConnection = null;
                try {
                    // Opened here instead of through initHttpURLConnection because the
                    // Content-Type must be multipart; the connect timeout is 30 seconds and no
                    // read timeout is set.
                    URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data;"
                            + "boundary=" + boundary);
                    urlConnection.connect();
                    DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                    // Text parts are written before file parts; both maps may be null, leaving
                    // only the closing delimiter.
                    if (params != null) {
                        writeStringParams(params, out);
                    }
                    if (fileparams != null) {
                        writeFileParams(fileparams, out);
                    }
                    // Closing delimiter: two dashes, the boundary, then two trailing dashes,
                    // ending the multipart body.
                    out.writeBytes("----------httppostroc123--\r\n");
                    out.writeBytes("\r\n");
                    out.flush();
                    out.close();
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String readLine;
                    while (((readLine = br.readLine()) != null)) {
                        string += readLine;
                    }
                    is.close();
                    br.close();
                    response = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mException = e;
                } finally {
                    if (mException != null) {
                        msg.what = HTTP_FAIL;
                        msg.obj = mException;
                    } else if (response != 200) {
                        msg.what = HTTP_ERROR;
                        msg.arg1 = response;
                    } else {
                        msg.what = HTTP_SUCCESS;
                        msg.obj = string;
                    }
                    msg.sendToTarget();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    public void regShanghu(final String urlString, final Map<String, String> params,
                           final Map<String, String> fileparams, final HttpHandler handler) {
        executorService.submit(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage();
                String string = new String();
                int response = 0;
                Exception mException = null;
                HttpURLConnection urlConnection = null;
                try {
                    // Here the text params go into the URL query (same rules as get), and only
                    // file parts go into the multipart body.
                    String param = urlString + "?";
                    if (params != null) {
                        String extraParam = MapToParam(params);
                        if (extraParam != null) {
                            param += extraParam;
                        }
                    }
                    // A malformed URL throws MalformedURLException here, reported to the handler
                    // as HTTP_FAIL.
                    URL url = new URL(param);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data;"
                            + "boundary=" + boundary);
                    urlConnection.connect();
                    DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                    if (fileparams != null) {
                        writeFileParams(fileparams, out);
                    }
                    out.writeBytes("----------httppostroc123--\r\n");
                    out.writeBytes("\r\n");
                    out.flush();
                    out.close();
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String readLine;
                    while (((readLine = br.readLine()) != null)) {
                        string += readLine;
                    }
                    is.close();
                    br.close();
                    response = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    mException = e;
                } finally {
                    if (mException != null) {
                        msg.what = HTTP_FAIL;
                        msg.obj = mException;
                    } else if (response != 200) {
                        msg.what = HTTP_ERROR;
                        msg.arg1 = response;
                    } else {
                        msg.what = HTTP_SUCCESS;
                        msg.obj = string;
                    }
                    msg.sendToTarget();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Writes each entry as one multipart part: delimiter line, Content-Disposition naming the key,
     * blank line, value, CRLF. Iteration order of the map decides part order.
     */
    private void writeStringParams(Map<String, String> textParams, DataOutputStream out) throws Exception {
        Set<String> keySet = textParams.keySet();
        for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
            String key = it.next();
            String value = textParams.get(key);
            out.writeBytes("----------httppostroc123" + "\r\n");
            // writeBytes keeps only the low eight bits of each char, so the key is sent as single
            // bytes.
            out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
            out.writeBytes("\r\n");
            // The value is encoded as UTF-8 bytes so non-ASCII text survives; a null value throws
            // NullPointerException, ending the request as HTTP_FAIL.
            out.write(value.getBytes("UTF-8"));
            out.writeBytes("\r\n");
        }
    }

    /**
     * Maps each form field name to a local file path; each file becomes one part whose filename is
     * only the last path segment, e.g. "/sdcard/a/p.jpg" is sent as "p.jpg".
     */
    private void writeFileParams(Map<String, String> fileparams, DataOutputStream out) throws Exception {
        Set<String> keySet = fileparams.keySet();
        for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
            String name = it.next();
            String filename = fileparams.get(name);
            File value = new File(filename);
            out.writeBytes("----------httppostroc123" + "\r\n");
            // This header is encoded as UTF-8 through getBytes instead of writeBytes, so non-ASCII
            // file names keep all their bytes.
            out.write(("Content-Disposition: form-data; " + "name=\"" + name + "\"; filename=\""
                    + value.getName() + "\"" + "\r\n").getBytes("UTF-8"));
            out.writeBytes("Content-Type: " + "application/octet-stream" + "\r\n");
            out.writeBytes("\r\n");
            // The whole file is loaded into memory before writing, so memory use grows with file
            // size; a missing file throws and ends the request as HTTP_FAIL.
            out.write(getBytes(value));
            out.writeBytes("\r\n");
        }
    }

    /**
     * Reads the file in 1 KB chunks into a growing buffer and returns every byte.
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
     * Builds an application/x-www-form-urlencoded string from the map, e.g. {a: "x y", b: "", c:
     * "1"} gives "a=x+y&c=1" in map iteration order. Returns null, not "", when no entry has a
     * non-empty value.
     */
    private String MapToParam(Map<String, String> params)
            throws UnsupportedEncodingException {
        String param = null;
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            // Values are URL-encoded as UTF-8 but keys are used exactly as given.
            String value = URLEncoder.encode(entry.getValue(), "UTF-8");
            String encName = entry.getKey();
            // Entries whose encoded value is empty are left out entirely.
            if (value != null && !value.equals("")) {
                if (param == null) {
                    param = encName + "=" + value;
                } else {
                    param += "&" + encName + "=" + value;
                }
            }
        }
        return param;
    }

    /**
     * Opens and connects a connection with a form-urlencoded Content-Type and a connect timeout
     * given in seconds. On MalformedURLException or IOException it prints the trace and returns
     * null. With a null or empty urlString, url stays null and openConnection throws
     * NullPointerException, which is not caught here and reaches the caller's catch.
     */
    private HttpURLConnection initHttpURLConnection(String method,
                                                    String urlString, int timeout) {
        HttpURLConnection urlConnection = null;
        URL url = null;
        try {
            if (urlString != null && urlString.length() > 0) {
                url = new URL(urlString);
            }
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);
            // Output is enabled only for POST; a GET must not open a request body.
            if (method.equals("POST")) {
                urlConnection.setDoOutput(true);
            }
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(timeout * 1000);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // Connects before returning, so callers can set only properties that are still allowed
            // after connecting, such as the read timeout.
            urlConnection.connect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return urlConnection;
    }
}
