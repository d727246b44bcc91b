package com.pribelio.slowmotion.glitchvideo.star.video.y.d;

/**
 * One particle. Positions and velocities are in normalised units (-1 to 1 across the frame, per
 * millisecond); rotation is in turns, alpha 0 to 1, life in seconds and duration in milliseconds.
 */
public class Particle {

    public float life;
    public float velocityX;
    public float velocityY;
    public float rotation;
    public float initialRotation;
    public float scale = 1.0f;
    public float alpha = 1.0f;
    public float x;
    public float y;
    public float initialX;
    public float initialY;

    public int imageIndex;
    public int size;

    public long startTime;
    public long age;
    public float duration;
}
