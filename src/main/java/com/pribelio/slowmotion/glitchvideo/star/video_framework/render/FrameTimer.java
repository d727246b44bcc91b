package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AppSettings;

/**
 * Timing utility used to throttle frame work to a target frame rate.
 */
public class FrameTimer {
    private static final String EMPTY = "";
    private final long periodMillis;

    private long lastTickMillis;

    private long startMillis;
    private long lastFrameIndex = -1;

    private FrameTimer(int targetFps) {
        this.periodMillis = 1000L / targetFps;
        this.lastTickMillis = -this.periodMillis;
        this.startMillis = now();
    }

    private FrameTimer(long periodMillis) {
        this.periodMillis = periodMillis;
        this.lastTickMillis = -this.periodMillis;
        this.startMillis = now();
    }

    /**
     * Builds a helper that triggers work at a fixed frame rate.
     */
    public static FrameTimer ofFrameRate(int targetFps) {
        return new FrameTimer(targetFps);
    }

    /**
     * Builds a helper that triggers work on a fixed millisecond period.
     */
    public static FrameTimer ofPeriod(long periodMillis) {
        return new FrameTimer(periodMillis);
    }

    /**
     * Returns true once the configured period has elapsed and resets the timer.
     */
    public boolean tickIfDue() {
        long now = AppSettings.getInstance().getCurrentTimeMillis();

        if (now - lastTickMillis >= periodMillis) {
            lastTickMillis = now;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the number of expected ticks that happened since the last tick
     */
    public int countTicks(boolean preview) {
        long now = AppSettings.getInstance().getCurrentTimeMillis();
        if (lastTickMillis < 0) {
            lastTickMillis = now;
            return 0;
        }
        if (now - lastTickMillis >= periodMillis) {
            int numTicks = (int) (((float) (now - lastTickMillis) / periodMillis));
            if (!preview) {
                lastTickMillis = now;
            }
            return numTicks;
        } else
            return 0;
    }

    /**
     * returns fractional value of the tick - if period is 100ms and 120ms has expired since last
     * tick then progress will be 1 and 0.2 fraction part.
     *
     * @return fraction value of the tick progress, fraction part represents the percentage between
     * tick boundaries.
     */
    public float takeProgress() {
        long now = AppSettings.getInstance().getCurrentTimeMillis();
        if (lastTickMillis < 0) {
            lastTickMillis = now;
            return 0;
        }

        float progress = ((float) (now - lastTickMillis) / periodMillis);
        lastTickMillis = now;
        return progress;
    }

    public static FrameTimer create(int targetFps) {
        return ofFrameRate(targetFps);
    }

    public static FrameTimer create(long periodMillis) {
        return ofPeriod(periodMillis);
    }

    public static FrameTimer withFps(int targetFps) {
        return ofFrameRate(targetFps);
    }

    public static FrameTimer withInterval(long periodMillis) {
        return ofPeriod(periodMillis);
    }

    private static long now() {
        return AppSettings.getInstance().getCurrentTimeMillis();
    }

    /**
     * Restarts the timer at the given clock time (ms): frame 0 starts there and the next tick is
     * due at once.
     */
    public void start(long startMillis) {
        this.startMillis = startMillis;
        this.lastTickMillis = -this.periodMillis;
        this.lastFrameIndex = -1;
    }

    public void start() {
        start(now());
    }

    public void setStartTime(long startMillis) {
        start(startMillis);
    }

    public void setTime(long startMillis) {
        start(startMillis);
    }

    public void reset() {
        start();
    }

    public boolean tick() {
        return tickIfDue();
    }

    public boolean isElapsed() {
        return tickIfDue();
    }

    public boolean isFrameDue() {
        return tickIfDue();
    }

    public boolean shouldUpdate() {
        return tickIfDue();
    }

    public float getDelta() {
        return takeProgress();
    }

    public float getFrameTime() {
        return takeProgress();
    }

    public int getElapsedFrames(boolean preview) {
        return countTicks(preview);
    }

    /**
     * Milliseconds since the start.
     */
    public long getElapsed() {
        return now() - startMillis;
    }

    public long getTime() {
        return getElapsed();
    }

    public long currentTimeMs() {
        return getElapsed();
    }

    /**
     * Number of whole periods since the start.
     */
    public long getFrameIndex() {
        long elapsed = getElapsed();
        return elapsed < 0 ? 0 : elapsed / periodMillis;
    }

    public long getFrameCount() {
        return getFrameIndex();
    }

    /**
     * The frame index since the start when it changed since the last call, else -1.
     */
    public long takeNewFrameIndex() {
        long index = getFrameIndex();
        if (index == lastFrameIndex) {
            return -1;
        }
        lastFrameIndex = index;
        return index;
    }
}
