package com.pribelio.slowmotion.glitchvideo.star.video.camera;

/**
 * What the camera screen records: a video or a GIF-length clip.
 */
public enum RecordMode {
    RECORD_MODE_VIDEO,
    RECORD_MODE_GIF
}
