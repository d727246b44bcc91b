/*
 * Holds DownloadRequests keyed by an integer id. Each request is prepared on enqueue and all are
 * started together by startAll. The queue acts as every request's listener and forwards events to
 * a QueueListener, recording percent progress in an optional caller-supplied map. queuedIds and
 * tasks are parallel lists: index i in one matches index i in the other. Completion or failure
 * removes both entries, so the id can be enqueued again.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.network;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadQueue implements DownloadRequest.Listener {

    private final QueueListener listener;
    // download progress per queued id
    private HashMap<Integer, Integer> progress;
    private ArrayList<Integer> queuedIds = new ArrayList<>();
    private ArrayList<DownloadRequest> tasks = new ArrayList<>();
    private static final String TAG = "d";

    /**
     * The caller's map is stored and written into directly; entries for finished ids stay in it.
     */
    public void setProgressMap(HashMap<Integer, Integer> progress) {
        this.progress = progress;
    }

    public interface QueueListener {
        void onStarted(int id);

        void onFailed(int status, int id);

        void onAdvanced(int id);

        void onCompleted(int id);
    }

    public DownloadQueue(QueueListener listener) {
        this.listener = listener;
    }

    public void enqueue(DownloadRequest request, int id) {
        // A duplicate id is ignored, so the first request for an id stays until it completes or
        // fails.
        if (queuedIds.contains(id)) {
            return;
        }
        queuedIds.add(id);
        request.setListener(this);
        tasks.add(request);
        if (progress != null) {
            // Seeds progress at 0 so the id shows up in the map before any advance arrives.
            progress.put(id, 0);
        }
        request.prepare();
    }

    /**
     * Starts every request still held, including ones started by an earlier call.
     */
    public void startAll() {
        for (DownloadRequest task : tasks) {
            task.start();
        }
    }

    public boolean isQueued(int id) {
        return queuedIds.contains(id);
    }

    @Override
    public void onStarted(int id) {

        if (listener == null)
            return;

        listener.onStarted(id);

    }

    @Override
    public void onAdvanced(int percent, int id) {
        // With no listener, progress is not recorded either.
        if (listener == null)
            return;
        if (progress != null) {
            progress.put(id, percent);
        }
        listener.onAdvanced(id);
    }

    @Override
    public void onCompleted(int id) {
        // With no listener the lists are left untouched, so this id stays queued and enqueue keeps
        // rejecting it.
        if (listener == null)
            return;
        // The id's position is the same in both parallel lists; an id that is not queued gives -1,
        // and remove(-1) throws.
        int pos = queuedIds.indexOf(id);
        tasks.remove(pos);
        // remove(int) removes by index here and returns the stored id; it does not remove by
        // value.
        int completedId = queuedIds.remove(pos);
        listener.onCompleted(completedId);
    }

    @Override
    public void onFailed(int status, int id) {
        if (listener == null)
            return;
        int pos = queuedIds.indexOf(id);
        tasks.remove(pos);
        int failedId = queuedIds.remove(pos);
        listener.onFailed(status, failedId);
    }
}
