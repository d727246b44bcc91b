package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.opengl.GLException;

/**
 * Thrown when a GL call, shader build or texture load fails. Unchecked, like the platform's
 * GLException it extends.
 */
public class GlException extends GLException {

    public GlException(String message) {
        super(0, message);
    }

    public GlException(int error, String message) {
        super(error, message);
    }
}
