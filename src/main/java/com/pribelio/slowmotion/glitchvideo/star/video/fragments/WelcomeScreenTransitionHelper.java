package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

/**
 * A welcome screen page that follows the page swipes of its host.
 */
public interface WelcomeScreenTransitionHelper {

    void setActiveScreen(boolean active);

    void updateAlpha(float alpha, boolean coverCamera);

    void updatePositioning(float percentage, boolean backward);
}
