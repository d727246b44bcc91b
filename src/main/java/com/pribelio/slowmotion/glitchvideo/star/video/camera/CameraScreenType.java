package com.pribelio.slowmotion.glitchvideo.star.video.camera;

/**
 * How the camera screen was opened: GIF only, or video with a switch to GIF.
 */
public enum CameraScreenType {
    CAMERA_SCREEN_TYPE_GIF,
    CAMERA_SCREEN_TYPE_VIDEO_GIF
}
