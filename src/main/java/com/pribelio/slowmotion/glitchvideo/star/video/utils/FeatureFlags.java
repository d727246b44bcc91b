package com.pribelio.slowmotion.glitchvideo.star.video.utils;

/**
 * Build-time switches for parts of the app.
 */
public class FeatureFlags {
    /**
     * The hip-hop theme is offered behind its share unlock.
     */
    public static final boolean HIPHOP_ENABLED = true;
    /**
     * The store button is shown on the home screen.
     */
    public static final boolean STORE_ENABLED = true;
}
