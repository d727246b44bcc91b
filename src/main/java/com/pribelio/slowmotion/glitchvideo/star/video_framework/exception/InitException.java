package com.pribelio.slowmotion.glitchvideo.star.video_framework.exception;

/**
 * Unchecked failure of a framework call. Codes: 0 = illegal state or a call after a failure,
 * 1 = null or bad argument, 2 = not initialised, 3 = missing file.
 */
public class InitException extends RuntimeException {

    public InitException(int code) {
        super("InitException(" + code + ")");
    }
}
