package com.pribelio.slowmotion.glitchvideo.star.video.utils;

/**
 * Mirrors views for right-to-left languages: a Y rotation of 180 degrees flips them.
 */
public class ViewRotationHelper {

    public static float getRotationY() {
        return AppUtils.isRtl() ? 180f : 0f;
    }
}
