/*
 * Paces decoded audio and video frames against the wall clock and against each other, working in
 * microseconds. Video timestamps pass through videoScaler in syncVideoFrame and audio timestamps
 * through audioScaler in syncAudioFrame, so a speed mode stretches both alike. With an audio
 * track, gateVideo compares each video frame with the expected timestamp that canRenderVideo
 * stores, sleeping when video runs ahead and dropping frames when it trails by more than 50 ms.
 * The gap it stores in syncDelta makes syncAudioFrame hold the audio side back until video catches
 * up. Without audio, pacePresentation times video frames against System.nanoTime instead.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.playback.TimeScaler;

import java.util.concurrent.atomic.AtomicLong;

class SyncClock {
    private static final String TAG = "g";

    interface SyncListener {
        void onStall(long waitTime_us);
        void onResume();
    }

    /**
     * Once true, canRenderVideo and syncVideoFrame refuse every frame.
     */
    boolean released = false;
    /**
     * True while syncAudioFrame holds audio back; canRenderVideo then waits on waitLock and
     * syncVideoFrame reports no draw.
     */
    private volatile boolean blocked = false;
    private boolean audioTrackPresent;
    /**
     * One-shot flags: the next audio frame (resetPending) or video frame (seekPending) re-bases
     * timing and clears its flag.
     */
    private boolean resetPending = false;
    private boolean seekPending = false;
    /**
     * Keeps onStall from repeating and makes onResume follow only a stall.
     */
    private volatile boolean throttled;

    /**
     * Media time and wall time of the last paced frame; wallBase 0 means pacing has not started.
     */
    private long lastFrameTs;
    private long wallBase;

    private final AtomicLong videoPosition = new AtomicLong(0);
    private final AtomicLong syncDelta = new AtomicLong(0);
    /**
     * Set half a second past the latest mapped video time; canRenderVideo compares against it.
     */
    private final AtomicLong audioLimit = new AtomicLong(0);
    /**
     * -1 means there is no reference timestamp, and gateVideo then lets frames through unchecked.
     */
    private final AtomicLong expectedTs = new AtomicLong(0);
    private final Object waitLock = new Object();

    private final SyncListener listener;
    private final TimeScaler audioScaler, videoScaler;
    private boolean externalClock;

    public void setExternalClock(boolean externalClock) {
        this.externalClock = externalClock;
    }

    SyncClock(SyncListener listener){
        this.listener = listener;
        this.audioTrackPresent = true;
        this.audioScaler = new TimeScaler(1);
        this.videoScaler = new TimeScaler(1);
    }

    long getVideoPosition() {
        return videoPosition.get();
    }

    void onAudioTrackRemoved() {
        // Disable audio track and stop trying to match audio sync.
        audioTrackPresent = false;
        onAudioSeek();
    }

    void onVideoSeek() {
        markSeekPending();
    }

    void resetSyncDelta() {
        syncDelta.set(0);
    }

    void setSpeedMode(int speedMode){
        videoScaler.setSpeedMode(speedMode);
        audioScaler.setSpeedMode(speedMode);
    }

    void onAudioSeek() {
        resetPending = true;
        expectedTs.set(-1);
        audioScaler.reset();
    }

    void markSeekPending() {
        syncDelta.set(0);
        seekPending = true;
        expectedTs.set(-1);
    }

    /**
     * True when the timestamp is less than 10 ms past audioLimit, e.g. with audioLimit 1,500,000 a
     * timestamp of 1,505,000 passes and 1,510,000 does not. While blocked, it waits up to 100 ms
     * and returns false.
     */
    boolean canRenderVideo(long currentTimestamp, long position) {
        videoPosition.set(position);
        if (released) return false;
        expectedTs.set(currentTimestamp);
        if(blocked) {
            try {
                synchronized(waitLock) {
                    // Bounded so this thread keeps feeding frames that can end the stall.
                    if (blocked) waitLock.wait(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }
        long audioTime = audioLimit.get();
        if(currentTimestamp - audioTime < 10000L) { //10 milliseconds
            return true;
        } else {
            return false;
        }
    }

    boolean syncAudioFrame(long currentTimestamp) {
        currentTimestamp = audioScaler.mapTime(currentTimestamp);
        if(audioTrackPresent) {
                pacePresentation(currentTimestamp, resetPending);
                resetPending = false;
        } else {
            Log.e(TAG, "syncAudioFrame: called after removing audio track");
        }
        // Video trails by over 50 ms: audio blocks until syncDelta is back at 0 or above, which
        // gateVideo, resetSyncDelta or markSeekPending can set; an interrupt forces it to 0. Audio
        // then re-bases, waiting video callers are woken, and this frame reports false.
        if(syncDelta.get() < -50000L) {
            blocked = true;
            listener.onStall(0);
            try {
                while (syncDelta.get() < 0) Thread.sleep(100);
            } catch (InterruptedException e) {
                syncDelta.set(0);
            }
            resetPending = true;
            synchronized (waitLock) {
                blocked = false;
                waitLock.notifyAll();
            }
            listener.onResume();
            return false;
        }
        return true;
    }

    boolean syncVideoFrame(long currentTimestamp) {
        if(!externalClock)videoPosition.set(currentTimestamp);
        if(released) return false;
        currentTimestamp = videoScaler.mapTime(currentTimestamp);
        // Lets canRenderVideo accept timestamps up to about 0.5 s past the latest video frame.
        audioLimit.set(currentTimestamp + 500000);
        boolean shouldDraw = false;
        if(audioTrackPresent) {
                shouldDraw = gateVideo(currentTimestamp, seekPending);
        } else {
            pacePresentation(currentTimestamp, seekPending);
            shouldDraw = true;
        }
        seekPending = false;
        return shouldDraw && !blocked;
    }

    void setVideoPosition(long position) {
        videoPosition.set(position);
    }

    /**
     * E.g. wallBase 1,000,000 and lastFrameTs 0: a frame at 33,333 waits until the clock reads
     * 1,033,333, then both bases advance by 33,333. Resync, or the first call, sets both bases to
     * this frame and returns at once.
     */
    private boolean pacePresentation(long currentTimestamp, boolean resync) {
        if (resync) {
            // Set the render time base to now.
            // Relative to this, we will render frames
            // at their assigned position.
            lastFrameTs = currentTimestamp;
            wallBase = System.nanoTime() / 1000;
            return true;
        }
        // Set the current time base
        if(wallBase == 0) {
            wallBase = System.nanoTime()/1000;
            this.lastFrameTs = currentTimestamp;
            return true;
        }
        // Figure out number of microseconds before this
        // frame should be rendered
        long deltaTs = currentTimestamp - lastFrameTs;
        if(deltaTs < 0) {
            Log.w(TAG, "Weird, Timestamp went backward");
            lastFrameTs=currentTimestamp;
            deltaTs = 0;
        } else if(deltaTs == 0) {
            Log.i(TAG, "Warning: current frame and previous frame had same timestamp");
            return false;
        } else if(deltaTs > 10000000) {
            Log.i(TAG, "Inter-frame pause was " + (deltaTs/1000000)  +"sec, capping at 5 sec");
            deltaTs = 5000000;
            lastFrameTs = currentTimestamp - deltaTs;
        }
        long renderTime = wallBase + deltaTs;
        // Sleep until the frame should be rendered
        long currentTime;
        // Sleeps in chunks of at most 50 ms until within 0.1 ms of the render time.
        while((currentTime = System.nanoTime()/1000) < renderTime-100) { // 0.1 millisec buffer
            long sleepTime = renderTime - currentTime;
            if (sleepTime > 50000) { // sleep no longer than 50 millisec
                sleepTime = 50000;
            } else if (sleepTime < 0) {
                return false;
            }
            try {
                // Splits microseconds into milliseconds and nanoseconds, e.g. 33,333 becomes 33 ms
                // plus 333,000 ns.
                Thread.sleep(sleepTime/1000, (int)(sleepTime%1000)*1000);
            } catch (InterruptedException ignore) {

            }
        }
        wallBase += deltaTs;
        lastFrameTs += deltaTs;
        return true;
    }

    private boolean gateVideo(long currentTimestamp, boolean resync) {
        if(resync) {
            // Reset the expected timestamp to this frame.
            expectedTs.set(currentTimestamp);
            return true;
        }

        long expectedTimestamp = expectedTs.get();
        if (expectedTimestamp == -1L) {
            return true;
        }

        // Includes a 5 ms allowance: expected 1,000,000 and current 1,020,000 give 15,000, a 15 ms
        // sleep; current 940,000 gives -65,000, and the frame is dropped.
        final long async = currentTimestamp - expectedTimestamp - 5000L;
        syncDelta.set(async);

        if(async < -50000L) {
            if(!throttled) {
                throttled = true;
                listener.onStall(0);
            }
            return false;
        }
        // The full 2 s is slept when the gap is larger than that, after reporting a stall.
        long renderTime = 2000000L;
        if(async > 0) {
            if (async > 2000000L) {
                // Sleeping for more than 2 sec: stall instead.
                throttled = true;
                listener.onStall(0);
            } else {
                if(throttled) {
                    throttled = false;
                    listener.onResume();
                }
                renderTime = async;
            }
            try {
                Thread.sleep(renderTime / 1000,(int) (renderTime % 1000) * 1000);
            } catch (InterruptedException ignore) {

            }
        }
        return true;
    }


}
