package com.pribelio.slowmotion.glitchvideo.star.video.y.d;

import com.pribelio.slowmotion.glitchvideo.star.video.particle.listener.SizeListener;

/**
 * A pointer over time: where it is (x and y from -1 to 1) and what it does (1 press, 2 move,
 * 3 or 4 released) at the time last sought.
 */
public interface PlaybackTimeline extends SizeListener {

    float getX();

    float getY();

    int getType();

    void seek(long miliseconds);
}
