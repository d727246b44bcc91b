/*
 * Keeps one shared trim range, where -1 at both ends means nothing is selected yet, and derives a
 * step duration from the loaded movie or from the stored duration depending on mode.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.trim;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

/**
 * Represent the current trim selection (singleton).
 */
public class TrimSelection implements TimeRange {

    private long startTime = -1;
    private long endTime = -1;
    private long duration;

    private static TrimSelection instance;
    private int mode;

    public static TrimSelection getInstance() {
        if (instance == null)
            instance = new TrimSelection();
        return instance;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setStartTime(long start) {
        startTime = start;
    }

    @Override
    public void setEndTime(long end) {
        endTime = end;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void applyDefaultRange() {
        startTime = 0;
        // The end is the movie duration capped at 3000000: a duration of 2000000 gives 2000000,
        // one of 5000000 gives 3000000.
        endTime = Math.min(AADazzleApplication.getMovie().getDuration(), 3000000);
    }

    @Override
    public void resetRange() {
        // A range with only one end set is left unchanged.
        if (startTime == -1 && endTime == -1) {   // set default selection if none set
            applyDefaultRange();
        }
    }

    @Override
    public long getStepDuration() {
        if (mode == 0) {
            int count = AppUtils.getTimelineFrameCount(AADazzleApplication.getAppContext());
            // Integer division: duration 6000000 with 10 frames gives 600000 / 1000 = 600. A zero
            // frame count would throw ArithmeticException.
            return AADazzleApplication.getMovie().getDuration() / count / 1000;
        } else {
            // Stored duration 8000000 gives 8, so 2000; 12000000 gives 12, so 2500.
            return (duration / 1000000) <= 10 ? 2000 : 2500;
        }

    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
