/*
 * Three speed constants; VZNormal is first, with ordinal 0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum PlaybackSpeed {
    VZNormal,
    VZFastForward,
    VZSlowMotion
}
