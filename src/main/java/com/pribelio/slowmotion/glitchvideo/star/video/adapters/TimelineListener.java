package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

/**
 * Callbacks from a timeline while it is dragged. They report thumb positions, touch state, start
 * and end time changes, and when to play or pause the gif player.
 */
public interface TimelineListener {

    /**
     * Callback when a timeline is dragging
     *
     * @param startPosition The start thumb index
     */
    void onTimeLineDrag(int startPosition);

    /**
     * update the image start position
     *
     * @param start image start position when time line drag
     */
    void startLocation(int start);

    /**
     * update the image end position
     *
     * @param end image end position when time line drag
     */
    void endLocation(int end);

    /**
     * check the touch status of the time line which is on active or not
     *
     * @param status time line on active status
     */
    void touchActive(boolean status);

    /**
     * play the gif player when thumbs or image time line dragg
     */
    void playGifPlayer();

    /**
     * Counterpart to playGifPlayer.
     */
    void pauseGifPlayer();

    /**
     * Change the start time of image
     *
     * @param time start time value
     */
    void onStartTimeChanged(long time);

    /**
     * Change the end time of image
     *
     * @param time end time value
     */
    void onEndTimeChanged(long time);
}
