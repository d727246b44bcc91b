/*
 * Receives the new width and height whenever the observed size changes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.listener;

public interface SizeListener {
    void onSizeChanged(int width, int height);
}
