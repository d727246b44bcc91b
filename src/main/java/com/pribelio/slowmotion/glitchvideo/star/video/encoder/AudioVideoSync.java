package com.pribelio.slowmotion.glitchvideo.star.video.encoder;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.playback.TimeScaler;

import java.util.concurrent.atomic.AtomicLong;

//class is used to maintain sync between the rendering of audio and the video
class AudioVideoSync {

    /**
     * AudioVideoSync keeps the audio and video render threads in step. The audio thread calls
     * syncAudioFrame, and the video thread calls waitForVideoFrame and syncVideoFrame; they
     * exchange state through the atomics below.
     */
    private static final String TAG = AudioVideoSync.class.getSimpleName();
    private final SyncCallback callback;
    private final TimeScaler videoClock;        //clock to handle the video
    private final TimeScaler audioClock;        //clock to handle the audio
    boolean stopped = false;
    private long lastPts;                       //timestamp of the last paced frame
    private long lastWallClock;                 //absolute time(System.nanoTime()/1000l) of the last paced frame
    private boolean audioTrackActive;           //true if an audio track is currently active
    /**
     * Set by the audio thread while it sleeps waiting for video to catch up. The video thread
     * reads it to drop frames and to block in waitForVideoFrame.
     */
    private volatile boolean audioWaiting = false;
    private boolean pendingAudioSync = false;   //true if the audio pacing restarts with the next frame
    private boolean pendingVideoSync = false;      //true if the video pacing restarts with the next frame
    private boolean timeFrozen;
    private final AtomicLong currentTimeUs = new AtomicLong(0);         //holds currently rendered time
    private final AtomicLong avDrift = new AtomicLong(0);               //offset of the video against the reference time
    /**
     * Mapped video time plus 500 ms. waitForVideoFrame compares the next decoded pts against it.
     */
    private final AtomicLong lookaheadUs = new AtomicLong(0);
    /**
     * Reference time for paceAudio. The value -1 means there is no reference yet, so frames render
     * unpaced.
     */
    private final AtomicLong lastVideoPts = new AtomicLong(0);
    private final Object waitLock = new Object();
    /**
     * True while paceAudio holds the callback paused, so resume() is called once when the offset
     * is back in range.
     */
    private volatile boolean stalled;

    AudioVideoSync(SyncCallback callback) {
        this.callback = callback;
        audioTrackActive = true;
        audioClock = new TimeScaler(1);
        videoClock = new TimeScaler(1);
    }

    public void setTimeFrozen(boolean timeFrozen) {
        this.timeFrozen = timeFrozen;
    }

    long getCurrentTime() {
        return currentTimeUs.get();
    }

    void onAudioTrackRemoved() {
        audioTrackActive = false;
        resetAudio();
    }

    void onVideoTrackRemoved() {
        resetVideo();
    }

    void resetAvDrift() {
        avDrift.set(0);
    }

    void setPlaybackSpeed(int speedMode) {
        videoClock.setSpeedMode(speedMode);
        audioClock.setSpeedMode(speedMode);
    }

    /**
     * With the reference cleared to -1, paceAudio renders frames unpaced until waitForVideoFrame
     * or a reset sets a new reference.
     */
    void resetAudio() {
        pendingAudioSync = true;
        lastVideoPts.set(-1);
        audioClock.reset();
    }

    /**
     * Zeroing the drift also ends the audio thread's catch-up sleep in syncAudioFrame, which loops
     * while the drift is negative.
     */
    void resetVideo() {
        avDrift.set(0);
        pendingVideoSync = true;
        lastVideoPts.set(-1);
    }

    boolean waitForVideoFrame(long pts, long currentVideoTime) {
        currentTimeUs.set(currentVideoTime);                //update currently rendered time

        // Checked after recording the time so the current time still updates once stopped.
        if(stopped) return false;

        lastVideoPts.set(pts);                             //update the pts of the frame to be rendered

        if (audioWaiting) {                                 // if audio has been waiting then wait for it to resume
            try {
                synchronized (waitLock) {                   //wait till audio thread notifies
                    // Blocks until syncAudioFrame clears audioWaiting after its stall; the drift is
                    // cleared first so that stall can end while this thread is blocked.
                    avDrift.set(0);
                    while (audioWaiting) waitLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;                                   //the frame is dropped while the audio was waiting
        }

        //returns true if the pts is less than 10 ms past the lookahead time
        return (pts - lookaheadUs.get()) < 10000;

    }

    //paces an audio frame
    boolean syncAudioFrame(long pts) {

        long ptsElapsed = audioClock.mapTime(pts);                                  //scales the audio point to the time line
        if (audioTrackActive) {                                                     // if audioTrack is present
            // lastPts and lastWallClock are shared with the video path. The video thread only uses
            // paceFrame when there is no audio track, so the two never pace together.
            paceFrame(ptsElapsed, pendingAudioSync);                                    //paces the audio frame
            pendingAudioSync = false;
        } else {
            android.util.Log.e(TAG, "syncAudioFrame: called after removing audio track");
        }
        //if video is behind, stalls the audio thread
        if (avDrift.get() < -50000) {
            audioWaiting = true;
            callback.pauseAt(0);
            try {
                while (avDrift.get() < 0)                                           //sleep till the video catches up
                    Thread.sleep(100);
            } catch (InterruptedException ignored) {
                // Zeroing the drift ends the wait loop when the thread is interrupted.
                avDrift.set(0);
            }
            // Re-anchors paceFrame on the next frame. Without it the wall-clock baseline would
            // predate the stall and frames would not be paced.
            pendingAudioSync = true;
            //wake the waiting video thread
            synchronized (waitLock) {
                audioWaiting = false;
                waitLock.notify();
            }
            callback.resume();
            audioWaiting = false;
            return false;
        }
        return true;
    }

    //blocks the video thread if it is ahead of the reference time
    //waits at most 2 sec
    boolean syncVideoFrame(long pts) {
        if (!timeFrozen) currentTimeUs.set(pts);
        if (stopped) return false;
        long ptsElapsed = videoClock.mapTime(pts);                                  //scales the video point to the timeline
        // Example: a mapped time of 2,000,000 µs gives a lookahead of 2,500,000 µs, so
        // waitForVideoFrame accepts pts below 2,510,000.
        lookaheadUs.set(ptsElapsed + 500000);
        boolean shouldRender = true;

        // Without an audio track, paceFrame's return value is ignored, so a duplicate timestamp
        // still renders.
        if (audioTrackActive) shouldRender = paceAudio(ptsElapsed, pendingVideoSync);   //paces the video with respect to audio
        else paceFrame(ptsElapsed, pendingVideoSync);                               //or paces the video frames

        pendingVideoSync = false;
        // Frames are dropped while the audio thread is stalled, even if pacing allowed them.
        return shouldRender && !audioWaiting;
    }

    //paces the frames depending on presentation time stamp
    //returns true if the frame is to be rendered
    private boolean paceFrame(long pts, boolean reset) {

        // Re-anchoring maps this pts to the current wall clock, and the frame renders immediately.
        if (reset) {
            lastPts = pts;
            lastWallClock = System.nanoTime() / 1000L;
            return true;
        }
        if (lastWallClock == 0L) {
            lastWallClock = System.nanoTime() / 1000l;
            lastPts = pts;
            return true;
        }

        long deltaPresentationUs = pts - lastPts;
        // On a backward step the frame renders at once. lastWallClock is kept, so the following
        // frames are paced from the old wall time.
        if (deltaPresentationUs < 0L) {
            Log.w(TAG, "Weird, Timestamp went backward");
            lastPts = pts;
            deltaPresentationUs = 0L;
        } else if (deltaPresentationUs == 0L) {
            Log.i(TAG, "Warning: current frame and previous frame had same timestamp");
            return false;
        } else if (deltaPresentationUs > 10000000L) {
            Log.i(TAG, "Inter-frame pause was " + deltaPresentationUs / 1000000L + "sec, capping at 5 sec");
            deltaPresentationUs = 5000000L;
        }
        long expectedWallClock = lastWallClock + deltaPresentationUs;
        // Sleeps in chunks of at most 50 ms until within 100 µs of the target. Example: 12,345 µs
        // left gives sleep(12 ms, 345,000 ns).
        for (long currentWallClock = System.nanoTime() / 1000l; currentWallClock < expectedWallClock - 100L; currentWallClock = System.nanoTime() / 1000L) {
            long sleepTimeDelta = expectedWallClock - currentWallClock;
            if (sleepTimeDelta > 50000l)
                sleepTimeDelta = 50000l;
            else if (sleepTimeDelta < 0l)
                return false;
            try {
                Thread.sleep(sleepTimeDelta / 1000l, (int) (sleepTimeDelta % 1000l) * 1000);
            } catch (InterruptedException ignored) {
            }
        }
        // Advancing by the delta instead of reading the clock keeps sleep overshoot from
        // accumulating across frames.
        lastWallClock += deltaPresentationUs;
        lastPts = pts;
        return true;
    }

    void setCurrentTime(long currentTime) {
        currentTimeUs.set(currentTime);
    }

    //paces the video frame with respect to the reference time
    //returns true if the frame is to be rendered
    private boolean paceAudio(long pts, boolean reset) {

        if (reset) {
            lastVideoPts.set(pts);
            return true;
        }

        //no reference time yet
        long audioPlaybackStampUs = lastVideoPts.get();
        if (audioPlaybackStampUs == -1) return true;

        //delta between the current reference and current video are calculated
        //video has 5 millisecs lesser offset
        long videoOffsetUs = pts - audioPlaybackStampUs - 5000;
        // Published so syncAudioFrame can stall audio when the drift drops below -50 ms.
        avDrift.set(videoOffsetUs);

        // More than 50 ms behind: the frame is dropped and audio is paused once. Offsets from -50
        // ms to 0 render at once with no sleep and leave the stall state unchanged.
        if (videoOffsetUs < -50000) {
            if (!stalled) {
                stalled = true;
                callback.pauseAt(0);
            }
            return false;
        } else if (videoOffsetUs > 0) {
            // Beyond 2 s ahead, audio is paused and the sleep is capped at 2 s.
            if (videoOffsetUs > 2000000) {
                stalled = true;
                callback.pauseAt(0);
                videoOffsetUs = 2000000;
            } else {
                if (stalled) {
                    stalled = false;
                    callback.resume();
                }
            }
            try {
                Thread.sleep(videoOffsetUs / 1000, (int) (videoOffsetUs % 1000) * 1000);
            } catch (InterruptedException ignored) {
            }
        }
        return true;
    }

    //interface to pause and resume the audio processor
    //used to handle negative offset between video and audio
    interface SyncCallback {
        void pauseAt(long time);

        void resume();
    }

}
