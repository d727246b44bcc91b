/*
 * Hands out the framework's concrete types behind its interfaces: create returns a new
 * VideoPlayerFragment as the VideoPlayer and createTranscoder a new VideoProcessor as the
 * Transcoder, a fresh object on every call.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.api;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.VideoPlayerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.processor.VideoProcessor;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.transcoding.Transcoder;

/**
 * Makes the framework's players and transcoders.
 */
public class MoviePlayerFactory {

    public static VideoPlayer create() {
        return new VideoPlayerFragment();
    }

    public static Transcoder createTranscoder() {
        return new VideoProcessor();
    }
}
