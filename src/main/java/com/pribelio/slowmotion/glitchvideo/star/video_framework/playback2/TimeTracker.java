/*
 * Wraps a TimeScaler created with 1, passing mode changes to setSpeedMode and mapping each
 * timestamp through mapTime.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback2;

import com.pribelio.slowmotion.glitchvideo.star.video.playback.TimeScaler;

public class TimeTracker {
    private TimeScaler smoother;
    private boolean changed = false;
    public TimeTracker() {
        smoother = new TimeScaler(1);
    }

    public void setMode(int mode) {
        smoother.setSpeedMode(mode);
    }


    public long smoothTimestamp(long timestamp) {
        return smoother.mapTime(timestamp);
    }
}
