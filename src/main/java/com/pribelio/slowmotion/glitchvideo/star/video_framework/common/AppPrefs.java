/*
 * Keeps app-wide settings in static fields. init copies the files directory, package name and a
 * private SharedPreferences handle from a Context, and the static helpers read them afterwards.
 * Boolean reads and writes need init to have run first, and the files directory falls back to a
 * fixed path until then.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;

public class AppPrefs {
    private static SharedPreferences prefs;
    private static String packageName;
    private static String filesDir;
    /**
     * Kept only in memory by setEnabled and isEnabled; it is not written to the preferences.
     */
    private static boolean enabled;

    public static void setEnabled(boolean state) {
        AppPrefs.enabled = state;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Plain concatenation with no separator added, so baseDir must end with one: "/x/" and "a.mp4"
     * give "/x/a.mp4".
     */
    public static String buildPath( String baseDir, MediaSource source) {
        return baseDir + source.getFileName();
    }

    public static int getTypeId(MediaSource source) {
        return source.getTypeId();
    }


    public static String getFilesDir() {
        if (filesDir == null) return "/data/data/com.example.videoeditor/files";
        return filesDir;
    }

    /**
     * This is an instance method but it sets static fields, so one call on any instance sets what
     * every static helper reads.
     */
    public void init(Context context) {
        filesDir = context.getFilesDir().getAbsolutePath();
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences("vizmato_prefs", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        // prefs is still null until init has run, so writing before init throws instead of being
        // lost.
        if (prefs == null) throw new InitException(2);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background, so the call returns before the value is
        // persisted.
        editor.apply();
    }

    public static boolean getBoolean(String key) {
        if (prefs == null) throw new InitException(2);
        // A key that was never written reads as false.
        return prefs.getBoolean(key, false);
    }

}
