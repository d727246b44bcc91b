/*
 * Checks free memory once a second on the caller's Handler while monitoring is on. On the first
 * failed check it stops itself, then calls the listener once. handler and listener are set
 * together by startMonitoring and cleared together by stopMonitoring, and checkTask reads both.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

/**
 * Watches the free memory while recording. Memory counts as low when the system says so or when
 * less than MIN_FREE_BYTES are available.
 */
public class MemoryAnalyser {

    public interface MemoryErrorListener {
        void onMemoryError();
    }

    /**
     * 100 MiB, that is 104,857,600 bytes.
     */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;
    private static final long CHECK_INTERVAL_MS = 1000;

    private Handler handler;
    private MemoryErrorListener listener;
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // When monitoring was stopped before this run, it ends without rescheduling.
            if (listener == null) {
                return;
            }
            if (!hasEnoughMemory()) {
                // Kept in a local because stopMonitoring clears the field. Stopping before the
                // call lets the listener start monitoring again without a second loop.
                MemoryErrorListener errorListener = listener;
                stopMonitoring();
                errorListener.onMemoryError();
            } else {
                // Reposts itself, so checks go on every second until memory is low or monitoring
                // stops.
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public boolean hasEnoughMemory() {
        ActivityManager manager = (ActivityManager) AADazzleApplication.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            // Without an ActivityManager, memory counts as enough.
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // For example, 80 MiB available with lowMemory false still fails, since it is under 100
        // MiB.
        return !info.lowMemory && info.availMem >= MIN_FREE_BYTES;
    }

    /**
     * Starts checking on the handler; false (and nothing started) when memory is low already.
     */
    public boolean startMonitoring(Handler handler, MemoryErrorListener listener) {
        // Removes any earlier run, so only one checkTask is queued.
        stopMonitoring();
        if (!hasEnoughMemory()) {
            return false;
        }
        this.handler = handler;
        this.listener = listener;
        // The first repeat comes one interval later; the check above covers the start.
        handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
        return true;
    }

    public void stopMonitoring() {
        if (handler != null) {
            handler.removeCallbacks(checkTask);
        }
        handler = null;
        listener = null;
    }

    public void release() {
        stopMonitoring();
    }
}
