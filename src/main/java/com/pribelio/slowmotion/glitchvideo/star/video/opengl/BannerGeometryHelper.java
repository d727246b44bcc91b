package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

/**
 * A banner across the top part of the frame.
 */
public class BannerGeometryHelper extends GeometryHelper {

    public BannerGeometryHelper() {
        super(0.9f, 1.0f);
    }
}
