package com.pribelio.slowmotion.glitchvideo.star.video_framework.model;

/**
 * Video sizes offered by the camera screen.
 */
public class VideoDimensions {

    public static class CameraPresetSize {
        public int width;
        public int height;

        public CameraPresetSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
