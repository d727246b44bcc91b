package com.pribelio.slowmotion.glitchvideo.star.video.customui.listeners;

/**
 * The cut timeline's player side: playback pauses while a cut is placed, and follows the cut
 * header as it is dragged (times on the movie timeline).
 */
public interface PlaybackCutListener {
    void pausePlayer();

    void onCutHeaderMove(long time);

    void onCutHeaderDragUp(long time);
}
