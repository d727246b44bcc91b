package com.pribelio.slowmotion.glitchvideo.star.video.utils;

/**
 * Where the audio that ships with the app is unpacked: the themes' own tracks.
 */
public class AudioPaths {
    public static final String BUNDLED_AUDIO_DIR = "/Themes/";
}
