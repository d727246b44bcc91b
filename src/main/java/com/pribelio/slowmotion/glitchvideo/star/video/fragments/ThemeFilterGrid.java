package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

/**
 * The camera screen's theme and filter grids.
 */
public interface ThemeFilterGrid {

    /**
     * Told of the grid's item size once it is laid out; FilterGridFragment fades its grid in
     * while one is set.
     */
    interface ItemDimensionsListener {
    }
}
