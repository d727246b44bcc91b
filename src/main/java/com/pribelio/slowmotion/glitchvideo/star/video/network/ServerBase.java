package com.pribelio.slowmotion.glitchvideo.star.video.network;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The server-base setting of the app's HTTP helpers. When a base ("http://127.0.0.1:8080") is set,
 * a request for https://host/path?query goes to base/host/path?query instead, so one local server
 * can answer for every host the code names; the URLs in the code stay as they are. Unset (the
 * default), every URL is used as written. The system property "server.base" gives the first value.
 */
public class ServerBase {
    private static volatile String base = System.getProperty("server.base");

    public static void set(String serverBase) {
        base = serverBase;
    }

    public static String get() {
        return base;
    }

    public static String resolve(String url) {
        String serverBase = base;
        if (serverBase == null || serverBase.isEmpty() || url == null) {
            return url;
        }
        try {
            URL parsed = new URL(url);
            String file = parsed.getFile();
            if (file.isEmpty() || file.charAt(0) != '/') {
                file = "/" + file;
            }
            String trimmed = serverBase.endsWith("/") ? serverBase.substring(0, serverBase.length() - 1) : serverBase;
            return trimmed + "/" + parsed.getHost() + file;
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
