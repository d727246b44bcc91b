package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

/**
 * Implemented by GroupedFileList; it declares no methods.
 */
public interface GroupingStrategy {
    // Serves as a marker here
}
