/*
 * Stores login details in two places. The user id goes into the calling activity's own preference
 * file. The login flag and a copy of that id, kept as the channel id, go into the shared
 * "explore_sharedprefs" file. Because getPreferences keys its file by activity class, getUserId
 * only sees an id saved from the same activity class.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.explore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {

    private static final String TAG = "d";

    /**
     * Writes the id, then mirrors the same value as the channel id; apply() updates memory at once
     * and writes to disk asynchronously.
     */
    public static void saveUserId(Activity activity, String userId) {
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("key_user_id", userId);
        editor.apply();

        LoginPrefs.saveChannelId(activity, userId);
    }

    public static String getUserId(Activity activity) {
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        // A missing key and a stored empty string both come back as "", and both are turned into
        // null below.
        String val = settings.getString("key_user_id", "");

        if (val.equals(""))
            return null;

        return val;
    }

    public static void setLoggedIn(Activity activity, boolean isLoggedIn) {
        SharedPreferences settings = activity.getSharedPreferences("explore_sharedprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("youtube_login_state", isLoggedIn);
        editor.apply();
    }

    /**
     * Defaults to false when the flag has never been written.
     */
    public static boolean isLoggedIn(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("explore_sharedprefs", Context.MODE_PRIVATE);
        return settings.getBoolean("youtube_login_state", false);
    }

    private static void saveChannelId(Activity activity, String channelId) {
        SharedPreferences settings = activity.getSharedPreferences("explore_sharedprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("youtube_channel_id", channelId);
        editor.apply();
    }
}
