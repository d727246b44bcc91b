/*
 * Lists the audio clip constants; their ordinal() values follow this declaration order, ending
 * with VZNoAudioClip.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum AudioClip {
    VZApplauseAudioClip,
    VZBoingAudioClip,
    VZBooAudioClip,
    VZClapsAudioClip,
    VZFailAudioClip,
    VZGiggleAudioClip,
    VZLaughAudioClip,
    VZTwangAudioClip,
    VZChristmasWishAudioClip,
    VZChristmasSantaAudioClip,
    VZKissAudioClip,
    VZLoveyouAudioClip,
    VZNoAudioClip
}
