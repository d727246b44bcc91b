/*
 * Runs one HTTP GET on a new thread for each fetch call and hands the response to the callback on
 * that worker thread, not on the caller's thread. Any exception from the request or from the
 * callback is swallowed, so when the request fails the callback is never called.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.ads;

import com.pribelio.slowmotion.glitchvideo.star.video.YouTubeExplorer.HttpClient;

public class RemoteFetcher {
    private static class FetchThread extends Thread {
        private FetchCallback callback;
        private String url;

        private FetchThread(String url, FetchCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            String response;
            try {
                response = HttpClient.get(url);
                callback.onResult(response);
            } catch (Exception ignore) {}

            // Cleared once the run ends, so the finished thread no longer references the callback.
            callback = null;
        }
    }

    public void fetch(String url, FetchCallback callback) {
        new FetchThread(url, callback).start();
    }

    public interface FetchCallback {
        void onResult(String response);
    }
}
