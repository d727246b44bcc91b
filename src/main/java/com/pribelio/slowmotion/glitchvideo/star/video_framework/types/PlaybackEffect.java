package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

/**
 * Seventeen constants with ordinals 0 to 16; the inline notes mark the effects applied on top of
 * normal playback.
 */
public enum PlaybackEffect {
    VZNormalPlayback,
    VZBeatsAction,
    VZFluidInstantAction,
    VZLensInstantEffect,
    VZZoomPlayback, //Applies on top of normal playback
    VZInsetPlayback,  //Applies on top of normal playback
    VZSpinInstantEffect,
    VZRGBSplitPlayback, //Applies on top of normal playback
    VZBlackWhiteInstantEffect,
    VZPixelatePlayback,    //Applies on top of normal playback
    VZJitterPlayback,   //Applies on top of normal playback
    VZPulseInstantEffect,
    VZColorsFlickerAction,
    VZMirrorInstantEffect,
    VZShakePlayback,   //Applies on top of normal playback
    VZLineArtInstantAction,
    VZInvertInstantAction
}
