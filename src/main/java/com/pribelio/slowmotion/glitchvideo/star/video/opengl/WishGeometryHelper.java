package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

/**
 * A greeting in the middle of the frame, smaller than the frame.
 */
public class WishGeometryHelper extends GeometryHelper {

    public WishGeometryHelper() {
        super(0.8f, 0.0f);
    }
}
