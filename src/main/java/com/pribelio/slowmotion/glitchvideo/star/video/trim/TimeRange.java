package com.pribelio.slowmotion.glitchvideo.star.video.trim;

/**
 * Time Range Interface, use to get start, end and duration from classes
 */
public interface TimeRange {
    long getStartTime();

    void setStartTime(long startTime);

    long getEndTime();

    void setEndTime(long endTime);

    void resetRange();

    long getStepDuration();
}
