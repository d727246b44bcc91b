/*
 * Starts each pack download, turns the request's listener events into callbacks on the main
 * thread, and writes each id's percentage into the progress map it shares with the screen. The
 * requests map says which ids are downloading and the active set says which have started. An event
 * is passed on only while its id is still in the map, so after cancelDownload or an earlier end
 * the screen hears nothing more for that download. release stops everything and drops the
 * callback, after which no posted event runs.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.model;

import android.os.Handler;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Runs the on-demand pack downloads of a screen, one per id (a flavour or effect id), keeps each
 * one's percentage in the progress map the screen reads, and reports on the main thread.
 * An id is "downloading" from startDownload until it ends, and "active" once its transfer has
 * begun.
 */
public class DownloadHandler {

    public interface DownloadCallback {
        void onStarted(int id);

        void onUpdated(int id);

        void onCompleted(int id);

        void onFailed(int errorCode, int id);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, DownloadRequest> requests = new HashMap<>();
    private final HashSet<Integer> active = new HashSet<>();
    /**
     * Replaced through setProgressList by the screen's own map, so these writes are what the
     * screen reads; entries stay after a download ends, at 100 on success and 0 on failure or
     * cancel.
     */
    private HashMap<Integer, Integer> progressList = new HashMap<>();
    private DownloadCallback callback;

    public DownloadHandler(DownloadCallback callback) {
        this.callback = callback;
    }

    public void setProgressList(HashMap<Integer, Integer> progressList) {
        this.progressList = progressList;
    }

    public boolean isDownloading(int id) {
        return requests.containsKey(id);
    }

    public boolean isActiveDownload(int id) {
        return active.contains(id);
    }

    public void startDownload(DownloadRequest request, final int id) {
        // A null request or an id already running is ignored without any callback, so one id never
        // has two transfers.
        if (request == null || requests.containsKey(id)) {
            return;
        }
        requests.put(id, request);
        progressList.put(id, 0);
        // The listener is set before start so that even the earliest events are caught.
        request.setListener(new DownloadRequest.Listener() {
            @Override
            public void onStart() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (requests.containsKey(id)) {
                            active.add(id);
                            callback.onStarted(id);
                        }
                    }
                });
            }

            @Override
            public void onProgress(final int percent) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (requests.containsKey(id)) {
                            progressList.put(id, percent);
                            callback.onUpdated(id);
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // finish returns true only for the first end of an id, so completion and
                        // error are each reported at most once and never after a cancel.
                        if (finish(id)) {
                            progressList.put(id, 100);
                            callback.onCompleted(id);
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, int requestId) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (finish(id)) {
                            progressList.put(id, 0);
                            callback.onFailed(code, id);
                        }
                    }
                });
            }
        });
        request.start();
    }

    /**
     * Stops the download; the screen hears onFailed with the cancelled code (-4).
     */
    public void cancelDownload(final int id) {
        DownloadRequest request = requests.get(id);
        if (request == null) {
            return;
        }
        // Removing the entry first means any end event the request raises because of cancel finds
        // nothing and is dropped, so the screen hears only the posted -4.
        finish(id);
        request.cancel();
        progressList.put(id, 0);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(-4, id);
            }
        });
    }

    public void release() {
        for (DownloadRequest request : requests.values()) {
            request.cancel();
        }
        requests.clear();
        active.clear();
        // Drops events already posted but not yet run; events posted later are stopped by the
        // callback check in post.
        mainHandler.removeCallbacksAndMessages(null);
        callback = null;
    }

    private boolean finish(int id) {
        active.remove(id);
        return requests.remove(id) != null;
    }

    private void post(Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so work queued before
                // release does nothing once callback is null.
                if (callback != null) {
                    runnable.run();
                }
            }
        });
    }
}
