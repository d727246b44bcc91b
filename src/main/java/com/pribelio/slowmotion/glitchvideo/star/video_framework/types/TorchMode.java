/*
 * Two torch constants, off then on, with ordinals 0 and 1.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum TorchMode{
    VZTorchModeOff,
    VZTorchModeOn
}
