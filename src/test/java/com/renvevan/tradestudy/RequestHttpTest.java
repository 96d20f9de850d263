/*
 * Runs the JDK HttpServer on loopback to check RequesthttpConnection and Call_WebSite. The server
 * records each request's method and body and answers "first\n\nthird". The expected "firstthird"
 * shows that request() joins the response lines without their line breaks. Call_WebSite is
 * expected to send a POST with an empty body.
 */
package com.renvevan.tradestudy;

import static org.junit.Assert.*;

import android.content.ContentValues;

import com.renvevan.tradestudy.libs.MyApplication;
import com.renvevan.tradestudy.libs.tcpClient.RequesthttpConnection;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RequestHttpTest {
    @Test
    public void postsTheFormValuesAndReturnsTheResponseText() throws Exception {
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] response = "first\n\nthird".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, response.length);
            exchange.getResponseBody().write(response);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            ContentValues values = new ContentValues();
            values.put("name", "홍 길동");
            values.put("code", "1&2");
            assertEquals("firstthird", new RequesthttpConnection().request(url, values));
            // substring(5) drops "POST ", and the pairs are compared as a set, so their order does
            // not matter. A space must be encoded as +, & as %26, and the Korean text as
            // percent-escaped UTF-8.
            assertEquals(Set.of("name=%ED%99%8D+%EA%B8%B8%EB%8F%99", "code=1%262"), Set.of(posted.get(0).substring(5).split("&")));
            MyApplication.getInstance().Call_WebSite(url);
            assertEquals("POST ", posted.get(1));
        } finally {
            server.stop(0);
        }
        // The server has already been stopped, so this null result is for a connection that cannot
        // be made, with null values.
        assertNull(new RequesthttpConnection().request(url, null));
    }
}
