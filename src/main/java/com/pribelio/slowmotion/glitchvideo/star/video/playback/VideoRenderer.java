/*
 * Contract for a renderer that draws camera texture content through a SurfaceRenderer with a
 * transform and scale, tracks recording state, and follows a prepare, start, stop, release
 * lifecycle.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.playback;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.SurfaceRenderer;

public interface VideoRenderer {
    void setRenderer(SurfaceRenderer renderer);
    void setTransform(float[] transform, float scale);
    void setCameraTexture(int texture);
    void setRecording(boolean isRecording);
    void prepare();
    void startRendering();
    void stopRendering();
    boolean isReady();
    void release();
}
