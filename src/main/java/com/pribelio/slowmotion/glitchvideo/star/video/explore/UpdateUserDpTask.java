/*
 * Sends a user's display name and thumbnail link to the server in the background. The result is
 * true whenever any response arrives. No completion callback is overridden, so callers see the
 * result only through get().
 */
package com.pribelio.slowmotion.glitchvideo.star.video.explore;

import android.net.Uri;
import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.YouTubeExplorer.HttpClient;

import java.util.Locale;

public class UpdateUserDpTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Needs three arguments in order: name, thumbnail link, logged-in user id; each is URI-encoded
     * before formatting.
     */
    protected Boolean doInBackground(String... user) {
        // Locale.US keeps the formatted URL the same whatever the device locale.
        String url = String.format(Locale.US,
                "https://api.videoapp.example/feed/updateUserDpName.php?name=%1$s&thumbLink=%2$s&_loggedInUser=%3$s",
                Uri.encode(user[0]), Uri.encode(user[1]), Uri.encode(user[2]));
        String response = HttpClient.fetch(url);
        return (response != null);
    }
}
