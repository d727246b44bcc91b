/*
 * Runs audio extraction on its own thread. The control methods only set volatile flags and values,
 * and the loop in run applies them between extraction steps in a fixed order: seek, params, one
 * extraction step, reset, output file. Pausing parks the loop in a wait on the worker object after
 * it reports audio end; resume and stop wake it. start must be called once first, and stop ends
 * the loop and joins the thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.util.Log;

import com.globaldelight.multimedia.b.e;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class AudioExtractor implements Runnable {
    private static final String TAG = "b";
    private final ExtractionListener listener;
    private final AudioSampleExtractor worker;
    private final Thread thread;

    private volatile boolean pendingSeek;
    private volatile boolean paused;
    private volatile boolean running;
    private volatile boolean pendingOutput;
    private volatile boolean hasPendingParams;
    private volatile boolean pendingReset;
    private long seekPosition;
    private HashMap<String, Object> extraData;
    private File outputFile;

    /**
     * Creates and sets up the worker and the thread named aExtr but starts neither; start must
     * follow.
     */
    AudioExtractor(ExtractionListener listener, PlaybackController controller, PlaybackClock clock, HashMap<String, Object> extraData, e decoderContext) {
        this.listener = listener;
        worker = new AudioSampleExtractor(listener, controller, clock, extraData);
        worker.setup(decoderContext, extraData);
        thread = new Thread(this, "aExtr");
    }

    void start() {
        // The loop begins paused, so its first pass reports audio end and then waits for resume.
        paused = true;
        running = true;
        thread.start();
    }

    void stop() {
        running = false;
        thread.interrupt();

        // notify needs the worker's monitor. Together with the interrupt, it wakes the loop
        // whether it is already waiting or about to wait, and join then blocks until run has
        // released the worker.
        synchronized (worker) {
            worker.notify();
        }

        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
        pendingOutput = true;
    }

    void requestReset() {
        pendingReset = true;
    }

    void seek(long seekPosition) {
        // The plain field is written before the volatile flag, so the loop that sees the flag also
        // sees this position.
        this.seekPosition = seekPosition;
        pendingSeek = true;
    }

    void pause() {
        boolean wasPaused = this.paused;
        this.paused = true;
        // Interrupts only on a change from running to paused; repeated pause calls send no extra
        // interrupts.
        if (!wasPaused) {
            thread.interrupt();
        }
    }

    void resume() {
        this.paused = false;
        thread.interrupt();
    }

    void setExtraData(HashMap<String, Object> data) {
        worker.setExtraData(data);
    }

    void setStreamIndex(int audioStreamIndex) {
        worker.setStreamIndex(audioStreamIndex);
    }

    void setParams(HashMap<String, Object> extraParams) {
        this.extraData = extraParams;
        this.hasPendingParams = true;
    }

    @Override
    public void run() {
        for (; running; ) {
            if (paused) {
                // Called once each time the loop enters the paused state, before it waits.
                listener.onAudioEnded();

                // Waits until resume() or stop(); a pending interrupt alone only repeats the wait.
                // running is rechecked afterwards, so stop() exits without another extraction.
                synchronized (worker) {
                    while (paused && running) {
                        try {
                            worker.wait();
                        } catch (InterruptedException e) {
                            // interrupted by pause/resume/stop
                        }
                    }
                }
                worker.resync();
                if (!running) {
                    break;
                }
            }
            if (pendingSeek) {
                pendingSeek = false;
                worker.seekTo(seekPosition);
                worker.resync();
                worker.flush();
                // After a seek, the worker is repositioned, resynced and flushed, and only then
                // does the listener get onVideoEnded.
                listener.onVideoEnded();
            }
            try {
                if (hasPendingParams) {
                    hasPendingParams = false;
                    try {
                        worker.applyParams(extraData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // An index error from a single step is printed and skipped. Any other
                    // exception in this block goes to onAudioFailed, and the loop keeps running.
                    worker.extractNext();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (pendingReset) {
                    pendingReset = false;
                    worker.reset();
                }
                if (pendingOutput) {
                    pendingOutput = false;
                    worker.setOutputFile(outputFile);
                }
            } catch (Exception e) {
                listener.onAudioFailed();
            }
        }

        // Reached only after stop clears running; the worker is released first, then flushed.
        worker.release();
        worker.flush();
        Log.i(TAG, "exit DZAudioExtractionThread");
    }

    /**
     * Receives onAudioEnded on each pause entry and onVideoEnded after each handled seek, along
     * with the inherited callbacks such as onAudioFailed.
     */
    interface ExtractionListener extends AudioDecoder.Listener {

        void onAudioEnded();

        void onVideoEnded();
    }
}
