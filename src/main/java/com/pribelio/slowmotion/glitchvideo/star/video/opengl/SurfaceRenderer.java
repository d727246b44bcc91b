package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

/**
 * Draws into a GL surface on its render thread.
 */
public interface SurfaceRenderer {

    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();
}
