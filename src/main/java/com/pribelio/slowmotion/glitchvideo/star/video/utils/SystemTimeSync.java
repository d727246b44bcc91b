package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps how far the device clock is from the server's: the server's Date header less the local
 * time, in milliseconds. It is refreshed at most once a day unless forced.
 */
public class SystemTimeSync {

    private static final String PREFS_NAME = "system_time";
    private static final String KEY_OFFSET = "server_time_offset";
    private static final String KEY_SYNCED_AT = "server_time_synced_at";
    private static final long SYNC_INTERVAL_MS = 24L * 60 * 60 * 1000;
    private static final int TIMEOUT_MS = 15000;

    private static SystemTimeSync instance;

    public static synchronized SystemTimeSync getInstance() {
        if (instance == null) {
            instance = new SystemTimeSync();
        }
        return instance;
    }

    /**
     * Asks the server for its time (blocking; call it off the main thread) and stores the offset.
     * Nothing changes when the server cannot be reached.
     */
    public void updateSystemTime(Context context, boolean force) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (!force && now - prefs.getLong(KEY_SYNCED_AT, 0) < SYNC_INTERVAL_MS) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerBase.resolve(AppUtils.cloudConfigUrl)).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.getResponseCode();
            long serverTime = connection.getDate();
            if (serverTime > 0) {
                long local = System.currentTimeMillis();
                prefs.edit().putLong(KEY_OFFSET, serverTime - local).putLong(KEY_SYNCED_AT, local).apply();
            }
        } catch (IOException e) {
            // offline: keep the last offset
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
