package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

/**
 * The quad covers the whole frame, centred.
 */
public class DefaultGeometryHelper extends GeometryHelper {

    public DefaultGeometryHelper() {
        super(1.0f, 0.0f);
    }
}
