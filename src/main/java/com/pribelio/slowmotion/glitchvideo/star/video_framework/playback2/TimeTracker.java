package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback2;

public class TimeTracker {
    private TimestampSmoother smoother;
    private boolean changed = false;
    public TimeTracker() {
        // It starts in mode 1, which passes each step through unscaled.
        smoother = new TimestampSmoother(1);
    }

    public void setMode(int mode) {
        smoother.setMode(mode);
    }


    public long smoothTimestamp(long timestamp) {
        long current = smoother.smooth(timestamp);
        return current;
    }
}
