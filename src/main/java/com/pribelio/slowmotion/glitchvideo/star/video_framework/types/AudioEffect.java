/*
 * Lists the audio effect constants, ending with VZNoAudioEffect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum AudioEffect {
    VZBabyAudioEffect,
    VZScaryAudioEffect,
    VZEchoAudioEffect,
    VZChipmunkAudioEffect,
    VZNoAudioEffect
}
