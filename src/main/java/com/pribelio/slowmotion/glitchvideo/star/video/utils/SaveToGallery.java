package com.pribelio.slowmotion.glitchvideo.star.video.utils;

/**
 * The share target that keeps the video in the device gallery; it is listed first.
 */
public class SaveToGallery {
    public static final String LABEL = "Save to Gallery";
}
