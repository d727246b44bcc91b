/*
 * Sends a delete request for one media id off the main thread and tells an optional listener on
 * the main thread whether any response came back. Success means only that the fetch returned
 * non-null; the reply content is never inspected.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.explore;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.YouTubeExplorer.HttpClient;

public class DeleteVideoTask extends AsyncTask<String, Void, Boolean> {

    private DeleteListener listener;

    public DeleteVideoTask(DeleteListener listener) {
        this.listener = listener;
    }

    protected Boolean doInBackground(String... mediaId) {

        // Only the first argument is read, so execute() with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String url = "https://api.videoapp.example/feed/getdeletevideo.php?mediaid=" + mediaId[0];
        String response = HttpClient.fetch(url);

        return (response != null);
    }

    protected void onPostExecute(Boolean result) {

        // With a null listener the outcome is simply dropped.
        if (listener == null) {
            return;
        }

        listener.onTaskFinished(result);
    }

    public interface DeleteListener {
        void onTaskFinished(boolean success);
    }
}
