package com.pribelio.slowmotion.glitchvideo.star.video.filter.render;

/**
 * Told by an instant-action filter how its rendering goes on.
 */
public interface RenderType {

    /**
     * The filter still animates and wants another frame drawn.
     */
    void requestRender();

    /**
     * A one-shot filter has shown its last frame.
     */
    void finish();
}
