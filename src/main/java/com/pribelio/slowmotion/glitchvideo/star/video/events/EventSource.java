package com.pribelio.slowmotion.glitchvideo.star.video.events;

/**
 * Events the movie's editing sends to the views that show it.
 */
public interface EventSource {

    /**
     * A cut was placed where it clashes with another (the cut timeline drops its pending one).
     */
    interface ClipListener {
        void onCutConflict();
    }
}
