package com.pribelio.slowmotion.glitchvideo.star.video.trim;

/**
 * Interface with methods used to control trim playback
 */
public interface TrimControl {

    void seekToStartTime();

    void setEndTime(long endTime);

    void setStartTime(long startTime);
}
