/*
 * Checks that HttpClient.fetch sends requests to the base set with ServerBase.set rather than to
 * the host in the URL. A local HttpServer on a free port echoes each request URI back as the body,
 * so the returned string shows which path and query arrived. A 404 answer makes fetch return null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.YouTubeExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // ServerBase is static, so it is reset to null. The server is stopped without delay, and
        // only if it was created.
        ServerBase.set(null);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void requestsGoToTheConfiguredServerBase() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.videoapp.example/feed/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestURI().toString().getBytes("UTF-8");
                // Paths ending in missing.php get status 404 even though the body is still
                // written.
                int status = exchange.getRequestURI().getPath().endsWith("missing.php") ? 404 : 200;
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        ServerBase.set("http://127.0.0.1:" + server.getAddress().getPort() + "/");

        // The https host becomes the first path segment under the local base, and the query
        // mediaid=7 is kept.
        assertEquals("/api.videoapp.example/feed/getdeletevideo.php?mediaid=7",
                HttpClient.fetch("https://api.videoapp.example/feed/getdeletevideo.php?mediaid=7"));
        assertNull(HttpClient.fetch("https://api.videoapp.example/feed/missing.php"));
    }
}
