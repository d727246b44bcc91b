package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.PlaybackTimeline;

/**
 * The live pointer of the preview: the screen's touch handling reports each touch here, and the
 * touch-driven effects read it frame by frame.
 */
public class Playhead implements PlaybackTimeline {

    private static final Playhead instance = new Playhead();

    private float x;
    private float y;
    private int type = 4;
    private int width;
    private int height;

    public static Playhead getInstance() {
        return instance;
    }

    private Playhead() {
    }

    /**
     * Reports a touch in view pixels; action 1 press, 2 move, 3 or 4 release.
     */
    public synchronized void onTouch(float viewX, float viewY, int action) {
        if (width > 0 && height > 0) {
            x = viewX * 2f / width - 1f;
            y = 1f - viewY * 2f / height;
        }
        type = action;
    }

    @Override
    public synchronized float getX() {
        return x;
    }

    @Override
    public synchronized float getY() {
        return y;
    }

    @Override
    public synchronized int getType() {
        return type;
    }

    /**
     * A press is reported once; after it the pointer is moving.
     */
    @Override
    public synchronized void seek(long miliseconds) {
        if (type == 1) {
            type = 2;
        }
    }

    @Override
    public synchronized void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }
}
