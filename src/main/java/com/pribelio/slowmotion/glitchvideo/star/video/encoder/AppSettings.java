/*
 * A lazily created singleton that reports SystemClock.uptimeMillis(). All four getters return the
 * same fresh reading, so getStartTime gives the current time, not a stored start.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.encoder;

import android.os.SystemClock;

/**
 * The clock the effects animate by, in milliseconds since boot (not counting deep sleep).
 */
public class AppSettings {

    private static AppSettings instance;

    /**
     * The method is synchronized so that two threads calling it first cannot create two instances.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private AppSettings() {
    }

    public long getCurrentTimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public long getCurrentTime() {
        return getCurrentTimeMillis();
    }

    public long getTime() {
        return getCurrentTimeMillis();
    }

    public long getStartTime() {
        return getCurrentTimeMillis();
    }
}
