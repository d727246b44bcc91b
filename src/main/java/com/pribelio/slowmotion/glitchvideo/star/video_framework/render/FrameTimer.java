package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AppSettings;

/**
 * Timing utility used to throttle frame work to a target frame rate.
 */
public class FrameTimer {
    private static final String EMPTY = "";
    private final long periodMillis;

    private long lastTickMillis;

    private FrameTimer(int targetFps) {
        this.periodMillis = 1000L / targetFps;
        this.lastTickMillis = -this.periodMillis;
    }

    private FrameTimer(long periodMillis) {
        this.periodMillis = periodMillis;
        this.lastTickMillis = -this.periodMillis;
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
            int numTicks = (int) (((float) (now - lastTickMillis) / (float) periodMillis));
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

        float progress = ((float) (now - lastTickMillis) / (float) periodMillis);
        lastTickMillis = now;
        return progress;
    }
}
