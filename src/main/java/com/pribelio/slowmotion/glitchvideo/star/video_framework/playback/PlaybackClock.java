package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

/**
 * The presentation clock of playback: a frame is shown when the wall clock reaches its time,
 * measured from the first frame after a (re)start. Speed mode 0 plays at half speed, 2 at double
 * speed, anything else at normal speed. Frames more than 100 ms late are dropped.
 */
class PlaybackClock {
    private static final long LATE_US = 100000;

    /** False makes the next frame the new time base. */
    volatile boolean m_whenInitialized;
    private volatile boolean stopped;
    private volatile int speedMode = 1;
    private long baseWallUs;
    private long basePtsUs;

    void setSpeedMode(int speedMode) {
        this.speedMode = speedMode;
        m_whenInitialized = false;
    }

    void start() {
        stopped = false;
        m_whenInitialized = false;
    }

    void stop() {
        stopped = true;
    }

    /** Waits until ptsUs is due; false when the clock is stopped or the frame is too late. */
    boolean shouldRender(long ptsUs) {
        if (stopped) {
            return false;
        }
        long now = System.nanoTime() / 1000;
        if (!m_whenInitialized) {
            baseWallUs = now;
            basePtsUs = ptsUs;
            m_whenInitialized = true;
            return true;
        }
        long delta = ptsUs - basePtsUs;
        if (speedMode == 0) {
            delta *= 2;
        } else if (speedMode == 2) {
            delta /= 2;
        }
        long due = baseWallUs + delta;
        while (!stopped && (now = System.nanoTime() / 1000) < due) {
            try {
                Thread.sleep(Math.min(50, (due - now) / 1000 + 1));
            } catch (InterruptedException e) {
                return false;
            }
        }
        return !stopped && now - due < LATE_US;
    }
}
