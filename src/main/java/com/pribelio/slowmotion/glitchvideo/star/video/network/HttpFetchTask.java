/*
 * Runs one HTTP GET on the AsyncTask background thread and hands the UTF-8 body to a FetchCallback
 * on the main thread. The setters must be called before execute, because doInBackground reads the
 * secure and contentType fields. Every failure becomes a null result, which onPostExecute turns
 * into onFailure, so a caller never sees why a fetch failed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET off the main thread; the body goes to the callback on the main thread, or onFailure
 * for a network error or a status other than 200. A secure task asks for the https form of the
 * URL. The URL goes through the server-base setting.
 */
public class HttpFetchTask extends AsyncTask<String, Void, String> {

    public interface FetchCallback {
        void onSuccess(String result);

        void onFailure();
    }

    private static final int TIMEOUT_MS = 15000;

    private boolean secure;
    private String contentType;
    private FetchCallback callback;

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCallback(FetchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is read; any further arguments are ignored.
        String url = urls[0];
        if (secure && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerBase.resolve(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The same value is sent as both Content-Type and Accept; a null value sends neither
            // header.
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
                connection.setRequestProperty("Accept", contentType);
            }
            // getResponseCode sends the request. Every status except 200, including other 2xx
            // codes such as 204, yields null and so onFailure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // A 200 with an empty body returns "", which is not null, so it reaches onSuccess.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            // Runs on every path, including the non-200 return and the catch.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a callback the result is dropped silently.
        if (callback == null) {
            return;
        }
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onFailure();
        }
    }
}
