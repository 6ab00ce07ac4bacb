/*
 * Exercises HttpAsyncTask against a local JDK HttpServer that answers each request with method,
 * raw query, Content-Type and body joined by |, so the reply string shows exactly what the task
 * sent. The tests cover query and form encoding, the thread the callback runs on, and the codes
 * given for a 404 answer.
 */
package com.zalvovan.network;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalvovan.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    private HttpServer server;
    private String url;

    /** Echoes method, raw query, content type and body; /missing answers 404. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndPostSendsFormOnMainThread() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "a b&c");
        // A null value is dropped from both the query and the form body, as the expected strings
        // show.
        params.put("skipped", null);
        final String[] got = new String[2];

        // The callback records whether it runs on the main looper, which TestSupport.await keeps
        // running while it waits.
        new HttpAsyncTask(url + "/echo", "GET").execute(params, (result, response) ->
                got[0] = result.getCode() + " " + (Looper.myLooper() == Looper.getMainLooper()) + " " + response);
        new HttpAsyncTask(url + "/echo", "POST").execute(params, (result, response) ->
                got[1] = result.getCode() + " " + response);
        TestSupport.await(() -> got[0] != null && got[1] != null);

        // Code 0 means success; the space becomes + and & becomes %26, GET carries no
        // Content-Type, and the POST carries no query.
        assertEquals("0 true GET|name=a+b%26c|null|", got[0]);
        assertEquals("0 POST|null|application/x-www-form-urlencoded; charset=UTF-8|name=a+b%26c", got[1]);
    }

    @Test
    public void otherStatusGives65538WithTheBody() {
        final String[] got = new String[1];

        new HttpAsyncTask(url + "/missing", "GET").execute(null, (result, response) ->
                got[0] = result.getCode() + " " + result.getDetailCode() + " " + response);
        TestSupport.await(() -> got[0] != null);

        // The 404 gives code 65538 with the HTTP status as detail code, and the error body still
        // reaches the callback.
        assertEquals("65538 404 GET|null|null|", got[0]);
    }
}
