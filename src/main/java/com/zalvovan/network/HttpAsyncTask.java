/*
 * Runs one HTTP request per execute call on a fresh thread and hands the outcome back through a
 * main-looper Handler. execute builds the target URL and body with encode, opens an
 * HttpURLConnection and applies the headers collected by addHeader. It writes the form body for
 * non-GET methods, then reads the reply with read. Headers live in the instance and are read when
 * the worker thread runs, so add them before calling execute. The result and body are copied into
 * finals and posted for the listener to receive on the main thread.
 */
package com.zalvovan.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Log;
import com.zalvovan.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request, made on its own thread. GET sends the parameters in the query string, any
 * other method sends them as a form-encoded body; entries with a null value are left out, and a
 * null map sends none. The listener is called once, on the main thread: Result 0 on status 200,
 * 65538 with the status as detail code on any other status (the body is still given), 65539 with
 * a null body when the request fails.
 */
public class HttpAsyncTask {
    private static final String TAG = HttpAsyncTask.class.getSimpleName();

    private final String url;
    private final String method;
    /**
     * Insertion-ordered, so headers are set in the order they were added; adding the same name
     * again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void execute(final Map<String, String> params, final HttpAsyncTaskListener listener) {
        // Built on the main looper whatever thread calls execute, so the listener always runs on
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result;
                String response = null;
                try {
                    String query = encode(params);
                    // The comparison is case-sensitive: "get" is treated as a body-carrying
                    // method.
                    boolean isGet = "GET".equals(method);
                    String target = url;
                    // An empty query adds no "?"; e.g. {q: "a b", n: "1"} gives url +
                    // "?q=a+b&n=1".
                    if (isGet && !query.isEmpty()) {
                        target = url + "?" + query;
                    }

                    HttpURLConnection http = (HttpURLConnection) new URL(target).openConnection();
                    http.setRequestMethod(method);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        http.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (!isGet) {
                        http.setDoOutput(true);
                        // Set after the caller's headers, so it replaces any Content-Type given to
                        // addHeader.
                        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = http.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }

                    int responseCode = http.getResponseCode();
                    // A 2xx status reads the normal stream and any other status reads the error
                    // stream, which can be null and then yields a null body. E.g. a 204 still
                    // reads its body but gets Result 65538 with detail 204, since only 200 counts
                    // as success below.
                    response = read(responseCode / 100 == 2 ? http.getInputStream() : http.getErrorStream());
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        result = new Result(0, "Success");
                    } else {
                        result = new Result(65538, responseCode, "responseCode: " + responseCode);
                    }
                    http.disconnect();
                } catch (IOException e) {
                    Log.w(TAG, method + " " + url + ": " + e);
                    result = new Result(65539, e.toString());
                    response = null;
                }

                // Final copies are needed so the posted Runnable can capture them.
                final Result finalResult = result;
                final String finalResponse = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the request still runs and its result is dropped.
                        if (listener != null) {
                            listener.onReceive(finalResult, finalResponse);
                        }
                    }
                });
            }
        }).start();
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            // The separator goes before every written entry except the first, so skipped null
            // values leave no stray "&".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Buffers the whole stream in memory and decodes it as UTF-8, whatever charset the reply
     * declares.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String response);
    }
}
