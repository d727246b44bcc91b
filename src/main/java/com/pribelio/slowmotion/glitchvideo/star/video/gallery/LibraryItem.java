package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

/**
 * Common return type of the adapters' getItem; MediaFolder values are returned through it.
 */
public interface LibraryItem {
    // Serves as a Marker here
}
