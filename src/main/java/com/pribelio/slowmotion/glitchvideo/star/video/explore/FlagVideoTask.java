/*
 * Marks one media id as flagged on the server in the background, then reports to an optional
 * listener on the main thread whether any response arrived. The response body is not examined.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.explore;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.YouTubeExplorer.HttpClient;

public class FlagVideoTask extends AsyncTask<String, Void, Boolean> {

    private FlagListener listener;

    public FlagVideoTask(FlagListener listener) {
        this.listener = listener;
    }

    protected Boolean doInBackground(String... mediaId) {

        // The flag value is fixed at 1, so this task can only set the flag, never clear it; only
        // the first argument is used.
        String url = "https://api.videoapp.example/feed/getFlagfromNative.php?mediaId=" + mediaId[0] + "&flag=1";
        String response = HttpClient.fetch(url);

        return (response != null);
    }

    protected void onPostExecute(Boolean result) {

        if (listener == null) {
            return;
        }

        listener.onTaskFinished(result);
    }

    public interface FlagListener {
        void onTaskFinished(boolean success);
    }
}
