/*
 * Runs one video decoding thread that switches between continuous playback and on-demand decoding
 * of single positions. run() prepares the CodecWrapper and decodes time 0, then alternates
 * runLoop, which decodes frames in sequence while running is set and parks on monitor while
 * paused, and decodeLoop, which decodes each time handed over by requestDecode. pause and resume
 * drive playback by setting the flags and interrupting the thread, while requestDecode clears
 * running so runLoop exits. The thread ends when neither mode is requested, then releases the
 * decoder and the surface.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.util.Log;
import android.view.Surface;

import com.globaldelight.multimedia.playback.MoviePlayer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class VideoExtractor implements Runnable {
    private static String TAG  = "i";

    interface Callback extends CodecWrapper.CodecListener {
        void onPaused();
        void onResumed();
    }

    private final Object monitor = new Object();
    private final Lock timeLock = new ReentrantLock();
    private final Thread thread;
    /**
     * idle is true while decodeLoop is not decoding; requestDecode uses it to choose between
     * handing a time over now and leaving it pending.
     */
    private volatile boolean running, decodeRequested, extracting, seekPending, paused, idle;
    /**
     * pendingTimeUs is -1 when nothing is pending.
     */
    private long pendingTimeUs, currentTimeUs, seekPositionUs;
    private final Callback callback;
    private final Surface surface;
    private final SyncClock sync;

    VideoExtractor(MediaSource.Track source, MoviePlayer player,
                          Surface surface, SyncClock syncClock, Callback cb) {
        this.surface = surface;
        this.sync = syncClock;
        this.callback = cb;
        this.decoder = new CodecWrapper(source, player, surface, cb);
        this.thread = new Thread(this, "vExtr");
    }

    /**
     * The thread starts paused, so runLoop parks until resume or requestDecode.
     */
    void start(){
        this.idle = true;
        this.running = true;
        this.paused = true;
        this.pendingTimeUs = -1;
        this.thread.start();
    }

    /**
     * The thread is interrupted only when it was playing, so repeated pauses leave it alone.
     */
    void pause(){
        final boolean wasAlreadyPaused = paused;
        this.paused = true;
        this.decoder.allowPositionDecodes();
        if(!wasAlreadyPaused) {
            thread.interrupt();
        }
    }

    void resume(){
        this.decoder.stopPositionDecodes();
        this.decodeRequested = false;
        this.running = true;
        this.paused = false;
        thread.interrupt();
    }

    public void seekTo(long time_us) {
        seekPositionUs = time_us;
        seekPending = true;
    }

    /**
     * While a decode is in progress the time only replaces pendingTimeUs, so requests 10 and 20
     * arriving during one decode leave just 20; false means the time was queued, not started.
     */
    public boolean requestDecode(long time_us) {
        timeLock.lock();
        if(!idle) {
            pendingTimeUs = time_us;
            timeLock.unlock();
            return false;
        } else {
            currentTimeUs = time_us;
            timeLock.unlock();
            decodeRequested = true;
            running = false;
            synchronized (monitor) {
                monitor.notify();
            }
            return true;
        }
    }

    /**
     * Blocks the caller until the thread has exited and released the decoder and surface.
     */
    void release(){
        extracting = false;
        running = false;
        decodeRequested = false;
        thread.interrupt();
        synchronized (monitor) {
            monitor.notify();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private CodecWrapper decoder;
    @Override
    public void run(){
        try {
            decoder.prepare();
            extracting = true;
            // Decodes position 0 first, so a frame exists before playback or any seek request.
            decoder.decodeAt(0L, true);
        } catch(Exception e) {
            this.callback.onError("Couldn't read video track");
            e.printStackTrace();
            extracting=false;
            // On failure, sync is re-based so its video side does not keep a stale reference.
            sync.onVideoSeek();
        }
        try {
            while (extracting) {
                runLoop();
                decodeLoop();
                // The thread exits once neither playback nor an on-demand decode is requested.
                if(!running && !decodeRequested)extracting=false;
            }
        } catch (Exception e){
            this.callback.onError("Couldn't read video track");
            e.printStackTrace();
            extracting=false;
            sync.onVideoSeek();
        }
        try {
            if (decoder != null) {
                decoder.release();
                surface.release();
            }
        } catch(Exception e){
            e.printStackTrace();
            extracting=false;
        }

        Log.i(TAG, "exit videoExtractorThread");
    }

    private void runLoop(){
        while(running) {
            if(paused) {
                this.callback.onPaused();
                synchronized(monitor) {
                    try {
                        if (running) monitor.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the pending wait(); just continue.
                    }
                }
                // release() clears running, so a paused thread leaves here instead of decoding.
                if (!running) {
                    break;
                }
                // After a pause, the next frame re-bases sync timing instead of being judged
                // against old times.
                sync.markSeekPending();
            }
            if(seekPending) {
                seekPending = false;
                decoder.seekTo(seekPositionUs);
                sync.markSeekPending();
                this.callback.onResumed();
            }
            try {
                if (decoder.decodeFrame()) {
                    this.callback.onEndOfStream();
                }
            } catch (IllegalStateException | IllegalArgumentException e1) {
                e1.printStackTrace();
                this.callback.onError("Couldn't decode video");
                running=false;
                decodeRequested = false;
                extracting = false;
                break;
            }
        }
        // Flushes the decoder whenever playback ends, before any on-demand decode.
        decoder.flush();
    }

    private void decodeLoop() {
        idle = false;
        while(decodeRequested) {
            try {
                // The flush is left to needsFlush, which checks the requested time before
                // decoding.
                if(decoder.needsFlush(currentTimeUs)) {
                    decoder.flush();
                }
                decoder.decodeAt(currentTimeUs, false);
            } catch (Exception e){
                e.printStackTrace();
                this.callback.onError(e.getMessage());
            }

            // Lock and check if we can process more
            // If yes unlock and continue
            timeLock.lock();
            if(!decodeRequested) {
                // Decode flag was unset, go back to previous method
                // and exit
                break;
            }
            if(pendingTimeUs != -1) {
                currentTimeUs = pendingTimeUs;
                pendingTimeUs = -1;
                timeLock.unlock();
            } else {
                // idle is set and timeLock released while holding monitor, so a requester that
                // sees idle can only notify after this thread is waiting, and the wake-up is not
                // lost.
                synchronized (monitor) {
                    idle = true;
                    timeLock.unlock();
                    try {
                        monitor.wait();
                    } catch (InterruptedException e) {
                        // resume clears decodeRequested before interrupting, so the check below
                        // breaks out and playback restarts in runLoop.
                        if(!extracting) {
                            // This thread is exiting
                            return;
                        }
                    }
                    idle = false;
                }
                if(!decodeRequested) {
                    // Decode flag was unset, go back to previous method
                    // and exit
                    break;
                }
            }
        }
        // Back to idle with nothing pending, so the next requestDecode starts a fresh decode.
        idle = true;
        pendingTimeUs = -1;
        try {
            timeLock.unlock();
        } catch(IllegalMonitorStateException ignored) {
            // Explicitly ignored because we may not be holding
            // this lock. Not holding is acceptable is our case.
        }
    }
}
