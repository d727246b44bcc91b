/*
 * Declares the callback pair for a profile-image upload outcome and a background task that sends
 * an image URL and user id to the server to change the user's picture. uploadImage has an empty
 * body, so calling it does nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.explore;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.YouTubeExplorer.HttpClient;

public class ImageUploader {


    private static final String TAG = "c";

    public interface UploadListener {
        void onUploadComplete();

        void onError(String errorMsg);
    }

    private static final class ChangeDpTask extends AsyncTask<String, Void, Boolean> {

        private UploadListener listener;

        ChangeDpTask(UploadListener listener) {
            this.listener = listener;
        }

        /**
         * Expects two arguments in order: the image URL, then the user id.
         */
        protected Boolean doInBackground(String... params) {
            // Both values are URI-encoded so characters such as '&' or spaces in them cannot split
            // the query string.
            String url = "https://api.videoapp.example/feed/changeuserdp.php?userdpurl=" + Uri.encode(params[0]) + "&userid=" + Uri.encode(params[1]);

            String response = HttpClient.fetch(url);
            // The listener is called from the background thread, not from onPostExecute, so
            // implementations must not touch views directly.
            if (response == null) {
                listener.onError("failed to upload image");
            } else {
                listener.onUploadComplete();
            }

            // Returns true in every case; success or failure reaches callers only through the
            // listener.
            return true;
        }
    }

    public void uploadImage(Context context, final String imagePath, final String userId, final UploadListener listener) {
    }
}
