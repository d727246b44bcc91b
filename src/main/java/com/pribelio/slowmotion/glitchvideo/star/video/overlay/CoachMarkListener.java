package com.pribelio.slowmotion.glitchvideo.star.video.overlay;

/**
 * Told when the user skips a coach mark overlay.
 */
public interface CoachMarkListener {
    void skipCoachMarkOverlay();
}
