package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

/**
 * The presentation clock of playback: frames are paced against the wall clock by the sync
 * clock, at its speed mode, from the first frame after a (re)start.
 */
class PlaybackClock {

    /** False makes the next frame the new time base. */
    volatile boolean timeBaseSet;
    private volatile boolean stopped;
    private final SyncClock sync;

    PlaybackClock(SyncClock sync) {
        this.sync = sync;
    }

    void start() {
        stopped = false;
        timeBaseSet = false;
    }

    void stop() {
        stopped = true;
    }

    /** Waits until ptsUs is due; false once the clock is stopped. */
    boolean shouldRender(long ptsUs) {
        if (stopped) {
            return false;
        }
        if (!timeBaseSet) {
            sync.markSeekPending();
            timeBaseSet = true;
        }
        return sync.syncVideoFrame(ptsUs) && !stopped;
    }
}
