package com.pribelio.slowmotion.glitchvideo.star.video.network;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads file downloads run on. init sets them up (several at once when parallel is set,
 * otherwise one after another); shutdown stops them and drops what is queued.
 */
public class DownloadUtils {

    private static final int PARALLEL_DOWNLOADS = 3;

    private static ExecutorService executor;
    private static Context appContext;

    public static synchronized void init(Context context, boolean parallel) {
        appContext = context.getApplicationContext();
        if (executor == null || executor.isShutdown()) {
            executor = parallel ? Executors.newFixedThreadPool(PARALLEL_DOWNLOADS)
                    : Executors.newSingleThreadExecutor();
        }
    }

    static synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
