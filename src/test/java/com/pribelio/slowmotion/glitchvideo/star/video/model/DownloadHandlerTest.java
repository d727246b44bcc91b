/*
 * Checks DownloadHandler using a stub request whose start does nothing. The stub only keeps the
 * listener the handler gives it and records a cancel, so the test fires every download event by
 * hand. A started id counts as downloading, becomes active only once its request reports onStart,
 * and writes progress into the map the test passes in. After cancelDownload, that request's error
 * is expected to be reported once as failed, and both ids end up no longer downloading.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {

    /**
     * The stub never emits events on its own, so the test decides the exact order in which they
     * arrive.
     */
    private static class Pack implements DownloadRequest {
        Listener listener;
        boolean cancelled;

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public void start() {
        }

        public void cancel() {
            cancelled = true;
        }
    }

    @Test
    public void tracksEachPackUntilItEndsAndReportsACancelOnce() {
        final ArrayList<String> calls = new ArrayList<>();
        DownloadHandler handler = new DownloadHandler(new DownloadHandler.DownloadCallback() {
            public void onStarted(int id) {
                calls.add("started " + id);
            }

            public void onUpdated(int id) {
                calls.add("updated " + id);
            }

            public void onCompleted(int id) {
                calls.add("completed " + id);
            }

            public void onFailed(int errorCode, int id) {
                calls.add("failed " + errorCode + " " + id);
            }
        });
        // The handler writes each id's progress into this map, which the test owns and reads back.
        HashMap<Integer, Integer> progress = new HashMap<>();
        handler.setProgressList(progress);
        Pack chaplin = new Pack();
        Pack haunted = new Pack();
        handler.startDownload(chaplin, 401);
        handler.startDownload(haunted, 402);
        assertTrue(handler.isDownloading(401));
        // The id is downloading but not yet active, because the request has not reported onStart.
        assertFalse(handler.isActiveDownload(401));

        chaplin.listener.onStart();
        chaplin.listener.onProgress(40);
        // Idling runs any callbacks the handler posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handler.isActiveDownload(401));
        assertEquals(40, (int) progress.get(401));

        handler.cancelDownload(402);
        // An error that arrives after the cancel is expected to reach the callback exactly once,
        // as "failed -4 402".
        haunted.listener.onError(-4, 0);
        chaplin.listener.onComplete();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(haunted.cancelled);
        assertFalse(handler.isDownloading(401));
        assertFalse(handler.isDownloading(402));
        // A single onProgress call yields one "updated" entry, and the callbacks are expected in
        // the order their events were fired.
        assertEquals("[started 401, updated 401, failed -4 402, completed 401]", calls.toString());
    }
}
